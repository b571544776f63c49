/*
 * White-balance dialog: reads a signed offset for each of red, green and blue, bounded to
 * -255..255, and passes them to the view to preview or apply.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * ホワイトバランス: adds an offset to each of red, green and blue.
 */
public final class WhiteBalanceDialog extends EffectDialog {
   /**
    * Red starts at +16 and blue at -16, with green unchanged.
    */
   private final TextField red = addField("赤", 16);
   private final TextField green = addField("緑", 0);
   private final TextField blue = addField("青", -16);

   public WhiteBalanceDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int r = intValue(this.red, -255, 255);
      int g = intValue(this.green, -255, 255);
      int b = intValue(this.blue, -255, 255);
      if(preview) {
         this.view.previewColorBalance(r, g, b);
      } else {
         this.view.applyColorBalance(r, g, b);
      }
   }
}
