/*
 * Reads four margins and the wrap option and hands them to the view in the order top, left,
 * bottom, right.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Checkbox;
import java.awt.TextField;

/**
 * 余白挿入: grows the canvas by margins on each side, left blank (transparent) or filled by
 * wrapping the image round.
 */
public final class InsertBlankDialog extends EffectDialog {
   private final TextField top = addField("上", 10);
   private final TextField left = addField("左", 10);
   private final TextField bottom = addField("下", 10);
   private final TextField right = addField("右", 10);
   private final Checkbox wrap = addCheckbox("折り返し", false);

   public InsertBlankDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // y1 and y2 are the top and bottom margins and x1 and x2 the left and right ones; each is
      // taken within 0..1000 pixels, so zero adds nothing on that side.
      int y1 = intValue(this.top, 0, 1000);
      int x1 = intValue(this.left, 0, 1000);
      int y2 = intValue(this.bottom, 0, 1000);
      int x2 = intValue(this.right, 0, 1000);
      if(preview) {
         this.view.previewInsertBlank(y1, x1, y2, x2, this.wrap.getState());
      } else {
         this.view.applyInsertBlank(y1, x1, y2, x2, this.wrap.getState());
      }
   }
}
