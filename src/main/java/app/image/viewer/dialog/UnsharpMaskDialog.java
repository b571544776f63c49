package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * アンシャープ: adds strength times the difference between the image and its blur of the radius.
 */
public final class UnsharpMaskDialog extends EffectDialog {
   private final TextField radius = addField("半径", 3);
   private final TextField strength = addField("強さ", 0.5);

   public UnsharpMaskDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int radius = intValue(this.radius, 1, 50);
      double strength = doubleValue(this.strength, 0, 10);
      if(preview) {
         this.view.previewUnsharpMask(radius, strength);
      } else {
         this.view.applyUnsharpMask(radius, strength);
      }
   }
}
