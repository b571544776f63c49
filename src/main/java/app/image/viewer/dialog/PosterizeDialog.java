/*
 * Reads a level count and a channel and passes them to the view's previewPosterize or
 * applyPosterize.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;
import java.awt.TextField;

/**
 * ポスタリゼーション: reduces the chosen channel to the number of levels.
 */
public final class PosterizeDialog extends EffectDialog {
   private final Choice channel = addChannelChoice();
   private final TextField levels = addField("階調数", 4);

   public PosterizeDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Levels run 2..256; with 4, the chosen channel keeps four distinct values.
      int value = intValue(this.levels, 2, 256);
      if(preview) {
         this.view.previewPosterize(value, this.channel.getSelectedIndex());
      } else {
         this.view.applyPosterize(value, this.channel.getSelectedIndex());
      }
   }
}
