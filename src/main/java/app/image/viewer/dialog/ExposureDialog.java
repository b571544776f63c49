package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;
import java.awt.TextField;

/**
 * 露光量: the channel's levels are multiplied by 2 to the power of the factor, in stops.
 */
public final class ExposureDialog extends EffectDialog {
   private final Choice channel = addChannelChoice();
   private final TextField factor = addField("露光量", 0.5);

   public ExposureDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      double value = doubleValue(this.factor, -5, 5);
      if(preview) {
         this.view.previewExposure(value, this.channel.getSelectedIndex());
      } else {
         this.view.applyExposure(value, this.channel.getSelectedIndex());
      }
   }
}
