/*
 * Reads four multipliers and passes them to the view's preview or apply call in the order red,
 * green, blue, alpha.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 倍率: multiplies red, green, blue and alpha each by its factor.
 */
public final class MagnificationDialog extends EffectDialog {
   private final TextField red = addField("赤", 1.2);
   private final TextField green = addField("緑", 1.0);
   private final TextField blue = addField("青", 0.8);
   private final TextField alpha = addField("透明度", 1.0);

   public MagnificationDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Each factor is held to 0..10; the defaults 1.2, 1.0, 0.8 and 1.0 raise red, lower blue and
      // leave green and alpha unchanged.
      double r = doubleValue(this.red, 0, 10);
      double g = doubleValue(this.green, 0, 10);
      double b = doubleValue(this.blue, 0, 10);
      double a = doubleValue(this.alpha, 0, 10);
      if(preview) {
         this.view.previewMagnification(r, g, b, a);
      } else {
         this.view.applyMagnification(r, g, b, a);
      }
   }
}
