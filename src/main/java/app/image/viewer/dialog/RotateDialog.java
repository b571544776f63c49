package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 角度指定: turns the image by any angle in degrees; the canvas grows to hold it.
 */
public final class RotateDialog extends EffectDialog {
   private final TextField degrees = addField("角度", 45);

   public RotateDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      double value = doubleValue(this.degrees, -360, 360);
      if(preview) {
         this.view.previewRotation(value);
      } else {
         this.view.applyRotation(value);
      }
   }
}
