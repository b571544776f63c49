package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * SBコントラスト: a linear contrast curve on the HLS lightness and on the saturation; positive
 * steeper, negative flatter.
 */
public final class SbContrastDialog extends EffectDialog {
   private final TextField lightness = addField("明度", 20);
   private final TextField saturation = addField("彩度", 20);

   public SbContrastDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int l = intValue(this.lightness, -128, 127);
      int s = intValue(this.saturation, -128, 127);
      if(preview) {
         this.view.previewSbContrast(l, s);
      } else {
         this.view.applySbContrast(l, s);
      }
   }
}
