package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * ボケ: a strength of 1 is a plain blur of the radius; above it the disc of an out-of-focus lens,
 * in which bright points bloom.
 */
public final class BokehDialog extends EffectDialog {
   private final TextField radius = addField("半径", 6);
   private final TextField strength = addField("強さ", 3.0);

   public BokehDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int radius = intValue(this.radius, 1, 50);
      double strength = doubleValue(this.strength, 1, 10);
      if(preview) {
         this.view.previewBokeh(radius, strength);
      } else {
         this.view.applyBokeh(radius, strength);
      }
   }
}
