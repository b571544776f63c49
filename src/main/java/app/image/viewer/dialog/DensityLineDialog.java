package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 等濃度線: the image in grey levels, with the boundaries between the levels drawn as lines.
 */
public final class DensityLineDialog extends EffectDialog {
   private final TextField levels = addField("階調", 6);

   public DensityLineDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int levels = intValue(this.levels, 2, 256);
      if(preview) {
         this.view.previewDensityLine(levels);
      } else {
         this.view.applyDensityLine(levels);
      }
   }
}
