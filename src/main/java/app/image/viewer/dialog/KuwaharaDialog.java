package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * クワハラ: each pixel takes the mean of the calmest square around it, repeated for the passes.
 */
public final class KuwaharaDialog extends EffectDialog {
   private final TextField radius = addField("半径", 2);
   private final TextField passes = addField("回数", 1);

   public KuwaharaDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int radius = intValue(this.radius, 1, 20);
      int passes = intValue(this.passes, 1, 10);
      if(preview) {
         this.view.previewOilPaint(radius, passes);
      } else {
         this.view.applyOilPaint(radius, passes);
      }
   }
}
