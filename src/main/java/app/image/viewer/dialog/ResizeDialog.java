package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Checkbox;
import java.awt.TextField;

/**
 * リサイズ: scales the image to the percentage of its size, smoothly or by nearest pixels.
 */
public final class ResizeDialog extends EffectDialog {
   private final TextField percent = addField("倍率(%)", 50);
   private final Checkbox smooth = addCheckbox("スムージング", true);

   public ResizeDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      double factor = doubleValue(this.percent, 1, 1000) / 100.0D;
      if(preview) {
         this.view.previewScale(factor, this.smooth.getState());
      } else {
         this.view.applyScale(factor, this.smooth.getState());
      }
   }
}
