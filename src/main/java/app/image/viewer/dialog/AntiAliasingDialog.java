package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.TextField;

/**
 * アンチジャギ: smooths jagged edges by blending a blur of the strength and repeats in by the mode;
 * flatten lays the image on white first.
 */
public final class AntiAliasingDialog extends EffectDialog {
   private final TextField strength = addField("強さ", 0.7);
   private final TextField repeats = addField("回数", 1);
   private final Choice mode = addChoice("モード", new String[]{"通常", "暗く", "明るく"}, 0);
   private final Checkbox flatten = addCheckbox("白で平坦化", false);

   public AntiAliasingDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      double strength = doubleValue(this.strength, 0.1, 10);
      int repeats = intValue(this.repeats, 1, 10);
      int mode = this.mode.getSelectedIndex();
      boolean flatten = this.flatten.getState();
      if(preview) {
         this.view.previewAntiAliasing(strength, repeats, mode, flatten);
      } else {
         this.view.applyAntiAliasing(strength, repeats, mode, flatten);
      }
   }
}
