package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 大域平均値: a box blur of the radius, blended over the image at the opacity.
 */
public final class AreaAverageDialog extends EffectDialog {
   private final TextField radius = addField("半径", 3);
   private final TextField opacity = addField("不透明度", 100);

   public AreaAverageDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int radius = intValue(this.radius, 1, 100);
      int opacity = intValue(this.opacity, 0, 100);
      if(preview) {
         this.view.previewAreaAverage(radius, opacity);
      } else {
         this.view.applyAreaAverage(radius, opacity);
      }
   }
}
