package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.TextField;

/**
 * 二値化: grey, then black below the threshold and white at or above it.
 */
public final class BinaryDialog extends EffectDialog {
   private final TextField threshold = addField("しきい値", 128);

   public BinaryDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int value = intValue(this.threshold, 0, 255);
      if(preview) {
         this.view.previewThreshold(value);
      } else {
         this.view.applyThreshold(value);
      }
   }
}
