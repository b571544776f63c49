/*
 * Collects two displacement amounts, a fade and two switches, and passes them unchanged to the
 * diffusion preview or apply of the canvas; the numbers are range-checked and the checkboxes taken
 * as they are.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Checkbox;
import java.awt.TextField;

/**
 * 拡散: moves each pixel at random by up to the amounts; fade 0 is the full effect and 20 none.
 */
public final class DiffusionDialog extends EffectDialog {
   private final TextField amountX = addField("X量", 4.0);
   private final TextField amountY = addField("Y量", 4.0);
   private final TextField fade = addField("フェード", 0.0);
   private final Checkbox wrap = addCheckbox("折り返し", false);
   private final Checkbox single = addCheckbox("行・列ごと", false);

   public DiffusionDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // The amounts may be fractional or zero; 0 for Y with 4.0 for X is accepted, each within
      // 0..100.
      double amountX = doubleValue(this.amountX, 0, 100);
      double amountY = doubleValue(this.amountY, 0, 100);
      double fade = doubleValue(this.fade, 0, 20);
      // The checkbox states are read after the numbers, so a refused number stops run before
      // either is looked at.
      boolean wrap = this.wrap.getState();
      boolean single = this.single.getState();
      if(preview) {
         this.view.previewDiffusion(amountX, amountY, fade, wrap, single);
      } else {
         this.view.applyDiffusion(amountX, amountY, fade, wrap, single);
      }
   }
}
