/*
 * Reads the radius and colour sigma, checks their ranges and passes them to the bilateral preview
 * or apply of the canvas.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * バイラテラル: a mean within the radius weighted by distance and by colour difference (sigma).
 */
public final class BilateralDialog extends EffectDialog {
   private final TextField radius = addField("半径", 3);
   private final TextField sigma = addField("色のシグマ", 30.0);

   public BilateralDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // The radius is capped at 20 and sigma kept within 1..255; a value outside either range is
      // refused before the canvas is touched.
      int radius = intValue(this.radius, 1, 20);
      double sigma = doubleValue(this.sigma, 1, 255);
      if(preview) {
         this.view.previewBilateral(radius, sigma);
      } else {
         this.view.applyBilateral(radius, sigma);
      }
   }
}
