/*
 * Reads the sharpening amount and passes it to the view's previewSharpen or applySharpen.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * シャープ: sharpens by the amount against the eight neighbours.
 */
public final class SharpenDialog extends EffectDialog {
   private final TextField amount = addField("量", 0.3);

   public SharpenDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // The amount is a double held within 0..10.
      double amount = doubleValue(this.amount, 0, 10);
      if(preview) {
         this.view.previewSharpen(amount);
      } else {
         this.view.applySharpen(amount);
      }
   }
}
