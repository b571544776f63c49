/*
 * Trimming dialog: turns four margins into the corners x1, y1 and x2, y2 of the kept rectangle and
 * passes them to the view's crop or its preview.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * トリミング: cuts the given number of pixels off each side.
 */
public final class TrimmingDialog extends EffectDialog {
   private final TextField top = addField("上", 0);
   private final TextField left = addField("左", 0);
   private final TextField bottom = addField("下", 0);
   private final TextField right = addField("右", 0);

   public TrimmingDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int width = this.view.getImageWidth();
      int height = this.view.getImageHeight();
      // At least one pixel is kept each way.
      int y1 = intValue(this.top, 0, height - 1);
      int x1 = intValue(this.left, 0, width - 1);
      int y2 = height - intValue(this.bottom, 0, height - 1 - y1);
      // The right margin's upper bound shrinks by the left one: with width 100 and left 10 it is
      // 89, so x2 is at least 11, one column past x1.
      int x2 = width - intValue(this.right, 0, width - 1 - x1);
      if(preview) {
         this.view.previewCrop(x1, y1, x2, y2);
      } else {
         this.view.crop(x1, y1, x2, y2);
      }
   }
}
