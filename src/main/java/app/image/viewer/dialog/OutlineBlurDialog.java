/*
 * Reads the output style, edge operator, strength and blur radius and forwards them to the view's
 * preview or apply call.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;
import java.awt.TextField;

/**
 * 輪郭以外をぼかす: blurs the image by the radius except where the operator finds outlines.
 */
public final class OutlineBlurDialog extends EffectDialog {
   /**
    * Output indices run 0..3 in list order and default to 1, white outlines on black; operator
    * indices run 0..5 in list order.
    */
   private final Choice output = addChoice("出力", new String[]{"白地に黒の輪郭", "黒地に白の輪郭", "画像に加算", "画像から減算"}, 1);
   private final Choice operator = addChoice("演算子", new String[]{"ソーベル", "ラプラシアン", "プレウィット", "ロバーツ", "コンパス", "シャー"}, 0);
   private final TextField strength = addField("強さ", 0.5);
   private final TextField radius = addField("半径", 4);

   public OutlineBlurDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int output = this.output.getSelectedIndex();
      int operator = this.operator.getSelectedIndex();
      double strength = doubleValue(this.strength, 0, 10);
      int radius = intValue(this.radius, 0, 50);
      if(preview) {
         // Output comes before operator here, the reverse of the order in OutlineDialog's edge
         // call.
         this.view.previewOutlineBlur(output, operator, strength, radius);
      } else {
         this.view.applyOutlineBlur(output, operator, strength, radius);
      }
   }
}
