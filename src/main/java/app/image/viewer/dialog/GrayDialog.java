/*
 * Reads the number of grey levels and gives it to the view's preview or apply call.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 階調化: grey, then reduced to the number of levels.
 */
public final class GrayDialog extends EffectDialog {
   private final TextField levels = addField("階調数", 8);

   public GrayDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Two is the fewest levels allowed and 256 the most.
      int value = intValue(this.levels, 2, 256);
      if(preview) {
         this.view.previewGrayLevels(value);
      } else {
         this.view.applyGrayLevels(value);
      }
   }
}
