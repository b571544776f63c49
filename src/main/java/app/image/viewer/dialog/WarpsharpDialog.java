package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * ワープシャープ: moves the pixels along the grey gradient taken over the radius, as far as the depth
 * sets; blur smooths the grey first.
 */
public final class WarpsharpDialog extends EffectDialog {
   private final TextField depth = addField("深さ", 10);
   private final TextField radius = addField("半径", 5);
   private final TextField blur = addField("ぼかし", 2);

   public WarpsharpDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int depth = intValue(this.depth, 1, 100);
      int radius = intValue(this.radius, 2, 20);
      int blur = intValue(this.blur, 0, 10);
      if(preview) {
         this.view.previewWarpsharp(depth, radius, blur);
      } else {
         this.view.applyWarpsharp(depth, radius, blur);
      }
   }
}
