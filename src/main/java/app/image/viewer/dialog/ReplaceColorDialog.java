/*
 * Parses two RRGGBB colours and a per-channel tolerance and passes them to the view's preview or
 * apply call.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 色の置き換え: the colours within the tolerance (per channel) of one colour become another; the
 * colours are typed as hexadecimal RRGGBB.
 */
public final class ReplaceColorDialog extends EffectDialog {
   private final TextField from = addField("置き換える色", "000000");
   private final TextField to = addField("置き換え後の色", "FF0000");
   private final TextField tolerance = addField("許容範囲", 32);

   public ReplaceColorDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Both colours are parsed before the tolerance, so a bad colour throws before any range
      // check on the tolerance.
      int fromRgb = rgb(this.from);
      int toRgb = rgb(this.to);
      int value = intValue(this.tolerance, 0, 255);
      if(preview) {
         this.view.previewReplaceColor(fromRgb, toRgb, value);
      } else {
         this.view.applyReplaceColor(fromRgb, toRgb, value);
      }
   }

   /**
    * Accepts exactly six hex digits after trimming and returns 0x00RRGGBB with no alpha bits, so
    * FF0000 gives 16711680; any other text throws, naming the field.
    */
   private static int rgb(TextField field) {
      String text = field.getText().trim();
      if(text.matches("[0-9A-Fa-f]{6}")) {
         return Integer.parseInt(text, 16);
      }
      throw new IllegalArgumentException(field.getName() + "には000000からFFFFFFまでの16進数(RRGGBB)を入力してください。");
   }
}
