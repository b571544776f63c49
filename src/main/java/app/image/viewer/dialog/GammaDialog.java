/*
 * Reads a gamma and a channel and passes them to the view on each run, either as a preview or as a
 * lasting change.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;
import java.awt.TextField;

/**
 * ガンマ補正: the channel's levels become 255 * (i / 255) ^ (1 / gamma); above 1 brightens.
 */
public final class GammaDialog extends EffectDialog {
   private final Choice channel = addChannelChoice();
   private final TextField gamma = addField("ガンマ", 1.5);

   public GammaDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Gamma is taken within 0.1 to 10; at 2, level 64 comes to about 128 by the formula above.
      double value = doubleValue(this.gamma, 0.1, 10);
      if(preview) {
         this.view.previewGamma(value, this.channel.getSelectedIndex());
      } else {
         this.view.applyGamma(value, this.channel.getSelectedIndex());
      }
   }
}
