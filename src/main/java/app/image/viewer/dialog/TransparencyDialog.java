/*
 * Colour-to-transparent dialog: reads red, green and blue, each bounded to 0..255, and passes them
 * to the view to preview or apply; all three fields start at 255.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 指定色の透明化: the pixels of exactly the colour become transparent.
 */
public final class TransparencyDialog extends EffectDialog {
   private final TextField red = addField("赤", 255);
   private final TextField green = addField("緑", 255);
   private final TextField blue = addField("青", 255);

   public TransparencyDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // All three values are read before the branch, so preview and apply get the same colour.
      int r = intValue(this.red, 0, 255);
      int g = intValue(this.green, 0, 255);
      int b = intValue(this.blue, 0, 255);
      if(preview) {
         this.view.previewTransparentColor(r, g, b);
      } else {
         this.view.applyTransparentColor(r, g, b);
      }
   }
}
