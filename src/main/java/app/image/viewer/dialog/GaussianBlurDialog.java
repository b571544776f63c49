package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * ガウシアンブラー: a Gaussian blur of the radius whose strength is the sigma of the bell.
 */
public final class GaussianBlurDialog extends EffectDialog {
   private final TextField radius = addField("半径", 3);
   private final TextField sigma = addField("強さ", 1.5);

   public GaussianBlurDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int radius = intValue(this.radius, 1, 100);
      double sigma = doubleValue(this.sigma, 0.1, 100);
      if(preview) {
         this.view.previewGaussianBlur(radius, sigma, 0, false);
      } else {
         this.view.applyGaussianBlur(radius, sigma, 0, false);
      }
   }
}
