package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * メディアンカット: reduces the image to the number of colours by median cut.
 */
public final class MedianCutDialog extends EffectDialog {
   private final TextField colors = addField("色数", 16);

   public MedianCutDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int value = intValue(this.colors, 2, 256);
      if(preview) {
         this.view.previewMedianCut(value);
      } else {
         this.view.applyMedianCut(value);
      }
   }
}
