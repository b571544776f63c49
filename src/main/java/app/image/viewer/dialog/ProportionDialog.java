package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 比率: red, green and blue are weighted by the ratio of their weights (divided by their mean, so
 * grey keeps its level); alpha is multiplied by its own.
 */
public final class ProportionDialog extends EffectDialog {
   private final TextField red = addField("赤", 1.2);
   private final TextField green = addField("緑", 1.0);
   private final TextField blue = addField("青", 0.8);
   private final TextField alpha = addField("透明度", 1.0);

   public ProportionDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      double r = doubleValue(this.red, 0, 10);
      double g = doubleValue(this.green, 0, 10);
      double b = doubleValue(this.blue, 0, 10);
      double a = doubleValue(this.alpha, 0, 10);
      if(preview) {
         this.view.previewProportion(r, g, b, a);
      } else {
         this.view.applyProportion(r, g, b, a);
      }
   }
}
