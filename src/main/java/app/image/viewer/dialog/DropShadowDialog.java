package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * ドロップシャドウ: a blurred shadow of the image's shape, offset by x and y; the canvas grows to hold it.
 */
public final class DropShadowDialog extends EffectDialog {
   private final TextField dx = addField("X", 6);
   private final TextField dy = addField("Y", 6);
   private final TextField radius = addField("ぼかし", 4);
   private final TextField opacity = addField("不透明度", 60);

   public DropShadowDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int dx = intValue(this.dx, -100, 100);
      int dy = intValue(this.dy, -100, 100);
      int radius = intValue(this.radius, 0, 50);
      int opacity = intValue(this.opacity, 0, 100);
      if(preview) {
         this.view.previewDropShadow(dx, dy, radius, opacity);
      } else {
         this.view.applyDropShadow(dx, dy, radius, opacity);
      }
   }
}
