/*
 * Reads a radius and passes it to the view's previewModeFilter or applyModeFilter, chosen by the
 * preview flag.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 最頻値: each pixel takes the most frequent colour within the radius.
 */
public final class ModeFilterDialog extends EffectDialog {
   private final TextField radius = addField("半径", 1);

   public ModeFilterDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // The radius is kept between 1 and 20 pixels.
      int radius = intValue(this.radius, 1, 20);
      if(preview) {
         this.view.previewModeFilter(radius);
      } else {
         this.view.applyModeFilter(radius);
      }
   }
}
