/*
 * Reads the angle, strip width, kept share and wrap option, and passes them in that order to the
 * view's preview or apply call.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Checkbox;
import java.awt.TextField;

/**
 * ラインガラス: glass strips of the width at the angle; percent is the share of the original kept.
 */
public final class LineGlassDialog extends EffectDialog {
   private final TextField angle = addField("角度", 45.0);
   private final TextField width = addField("幅", 12.0);
   private final TextField percent = addField("元画像の割合", 0.0);
   private final Checkbox wrap = addCheckbox("折り返し", false);

   public LineGlassDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // The angle spans -360..360 degrees, the width is at least 1, and the percent is held to
      // 0..100.
      double angle = doubleValue(this.angle, -360, 360);
      double width = doubleValue(this.width, 1, 1000);
      double percent = doubleValue(this.percent, 0, 100);
      boolean wrap = this.wrap.getState();
      if(preview) {
         this.view.previewLineGlass(angle, width, percent, wrap);
      } else {
         this.view.applyLineGlass(angle, width, percent, wrap);
      }
   }
}
