/*
 * Reads three channel values and hands them to the canvas, to preview or to apply, through the
 * buttons of EffectDialog.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 背景の塗り潰し: the image is drawn over an opaque colour, which fills its transparent parts.
 */
public final class BackgroundPaintDialog extends EffectDialog {
   private final TextField red = addField("赤", 255);
   private final TextField green = addField("緑", 255);
   private final TextField blue = addField("青", 255);

   public BackgroundPaintDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // The channels are checked in order, so with two bad fields only the first, red before
      // green, is reported.
      int r = intValue(this.red, 0, 255);
      int g = intValue(this.green, 0, 255);
      int b = intValue(this.blue, 0, 255);
      if(preview) {
         this.view.previewBackgroundPaint(r, g, b);
      } else {
         this.view.applyBackgroundPaint(r, g, b);
      }
   }
}
