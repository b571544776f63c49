package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 中央値: each pixel takes the median of the size x size square around it.
 */
public final class MedianFilterDialog extends EffectDialog {
   private final TextField size = addField("サイズ", 3);

   public MedianFilterDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int size = intValue(this.size, 3, 15);
      if(preview) {
         this.view.previewMedian(size);
      } else {
         this.view.applyMedian(size);
      }
   }
}
