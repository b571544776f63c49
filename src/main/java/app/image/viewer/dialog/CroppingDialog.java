package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * クリッピング: keeps the rectangle from the corner x1, y1 (inclusive) to x2, y2 (exclusive).
 */
public final class CroppingDialog extends EffectDialog {
   private final TextField x1 = addField("x1", 0);
   private final TextField y1 = addField("y1", 0);
   private final TextField x2 = addField("x2", this.view.getImageWidth());
   private final TextField y2 = addField("y2", this.view.getImageHeight());

   public CroppingDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // The ranges refuse a rectangle outside the image or an empty one.
      int left = intValue(this.x1, 0, this.view.getImageWidth() - 1);
      int top = intValue(this.y1, 0, this.view.getImageHeight() - 1);
      int right = intValue(this.x2, left + 1, this.view.getImageWidth());
      int bottom = intValue(this.y2, top + 1, this.view.getImageHeight());
      if(preview) {
         this.view.previewCrop(left, top, right, bottom);
      } else {
         this.view.crop(left, top, right, bottom);
      }
   }
}
