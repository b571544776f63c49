/*
 * Gathers five glow settings from the fields and the checkbox and sends them unchanged to the
 * view's previewGlow or applyGlow, chosen by the preview flag.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Checkbox;
import java.awt.TextField;

/**
 * グロー: the parts brighter than the level, blurred and added to the image as a glow.
 */
public final class GlowDialog extends EffectDialog {
   private final TextField level = addField("レベル", 220);
   private final TextField gamma = addField("ガンマ", 1.0);
   private final TextField blur = addField("ぼかし", 10);
   private final TextField alpha = addField("不透明度", 80);
   private final Checkbox grey = addCheckbox("グレー", false);

   public GlowDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // The level is a 0..255 brightness threshold, blur and opacity are capped at 100, and gamma
      // is kept within 0.1 to 10.
      int level = intValue(this.level, 0, 255);
      double gamma = doubleValue(this.gamma, 0.1, 10);
      int blur = intValue(this.blur, 0, 100);
      int alpha = intValue(this.alpha, 0, 100);
      boolean grey = this.grey.getState();
      if(preview) {
         this.view.previewGlow(level, gamma, blur, alpha, grey);
      } else {
         this.view.applyGlow(level, gamma, blur, alpha, grey);
      }
   }
}
