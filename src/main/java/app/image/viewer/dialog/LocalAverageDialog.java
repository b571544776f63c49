package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 局所平均値: the mean of each size x size square, blended over the image at the opacity.
 */
public final class LocalAverageDialog extends EffectDialog {
   private final TextField size = addField("サイズ", 3);
   private final TextField opacity = addField("不透明度", 100);

   public LocalAverageDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int size = intValue(this.size, 1, 50);
      int opacity = intValue(this.opacity, 0, 100);
      if(preview) {
         this.view.previewLocalAverage(size, opacity);
      } else {
         this.view.applyLocalAverage(size, opacity);
      }
   }
}
