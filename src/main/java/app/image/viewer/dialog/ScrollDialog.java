package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Checkbox;
import java.awt.TextField;

/**
 * スクロール: moves the image by dx, dy; what leaves one edge comes back at the other, or the
 * edge is left blank.
 */
public final class ScrollDialog extends EffectDialog {
   private final TextField dx = addField("X方向", 10);
   private final TextField dy = addField("Y方向", 10);
   private final Checkbox wrap = addCheckbox("折り返し", true);

   public ScrollDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int width = this.view.getImageWidth();
      int height = this.view.getImageHeight();
      int x = intValue(this.dx, -width, width);
      int y = intValue(this.dy, -height, height);
      int mode = this.wrap.getState() ? 1 : 0;
      if(preview) {
         this.view.previewScroll(x, y, mode);
      } else {
         this.view.applyScroll(x, y, mode);
      }
   }
}
