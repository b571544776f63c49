package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * エッジ保持: the mean of the neighbours within the radius whose colour lies within the threshold.
 */
public final class LocalColorAverageDialog extends EffectDialog {
   private final TextField radius = addField("半径", 3);
   private final TextField threshold = addField("しきい値", 40);

   public LocalColorAverageDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int radius = intValue(this.radius, 1, 20);
      int threshold = intValue(this.threshold, 0, 255);
      if(preview) {
         this.view.previewLocalColorAverage(radius, threshold);
      } else {
         this.view.applyLocalColorAverage(radius, threshold);
      }
   }
}
