/*
 * Passes three signed offsets to the view's preview or apply call: hue in degrees, and saturation
 * and brightness in levels.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 色相彩度明度: adds degrees to the hue, and levels (0..255 scale) to the saturation and brightness.
 */
public final class HsbAddDialog extends EffectDialog {
   private final TextField hue = addField("色相", 30);
   private final TextField saturation = addField("彩度", 0);
   private final TextField brightness = addField("明度", 0);

   public HsbAddDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Hue spans -180..180, one half turn either way; the other two span -255..255.
      int h = intValue(this.hue, -180, 180);
      int s = intValue(this.saturation, -255, 255);
      int b = intValue(this.brightness, -255, 255);
      if(preview) {
         this.view.previewHsbAdd(h, s, b);
      } else {
         this.view.applyHsbAdd(h, s, b);
      }
   }
}
