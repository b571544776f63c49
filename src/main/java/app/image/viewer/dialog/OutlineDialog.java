/*
 * Collects the operator, output style, pre-blur, strength and posterize levels and forwards them
 * in that order to the view's previewEdgeDetect or applyEdgeDetect.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;
import java.awt.TextField;

/**
 * 輪郭抽出: the edges found by the operator, drawn as the output chooses; blur above 1 smooths first and
 * levels above 0 posterize the edges.
 */
public final class OutlineDialog extends EffectDialog {
   /**
    * Both choices pass their index: operator 0..5 and output 0..3, each in list order and each
    * defaulting to the first entry.
    */
   private final Choice operator = addChoice("演算子", new String[]{"ソーベル", "ラプラシアン", "プレウィット", "ロバーツ", "コンパス", "シャー"}, 0);
   private final Choice output = addChoice("出力", new String[]{"白地に黒の輪郭", "黒地に白の輪郭", "画像に加算", "画像から減算"}, 0);
   private final TextField blur = addField("ぼかし", 2);
   private final TextField strength = addField("強さ", 0.3);
   private final TextField levels = addField("階調", 0);

   public OutlineDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int operator = this.operator.getSelectedIndex();
      int output = this.output.getSelectedIndex();
      int blur = intValue(this.blur, 0, 50);
      double strength = doubleValue(this.strength, 0, 10);
      // Levels may be 0, which by the class note leaves the edges unposterized; the upper bound of
      // 256 matches the other level dialogs.
      int levels = intValue(this.levels, 0, 256);
      if(preview) {
         this.view.previewEdgeDetect(operator, output, blur, strength, levels);
      } else {
         this.view.applyEdgeDetect(operator, output, blur, strength, levels);
      }
   }
}
