/*
 * Thinning dialog: reads two choice indices, the line colouring and the connectivity, and hands
 * them to the view as a preview while the dialog is open or as the applied edit.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;

/**
 * 細線化: thins the lines of a black-and-white drawing to one pixel.
 */
public final class ThinningDialog extends EffectDialog {
   private final Choice mode = addChoice("線", new String[]{"白地に黒線", "黒地に白線"}, 0);
   /**
    * Connectivity starts at index 1, the second of its two entries.
    */
   private final Choice direction = addChoice("連結", new String[]{"4連結", "8連結"}, 1);

   public ThinningDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // Both indices pass through unchanged, so the view's numbering must follow the order of the
      // entries listed above.
      int mode = this.mode.getSelectedIndex();
      int direction = this.direction.getSelectedIndex();
      if(preview) {
         this.view.previewThinning(mode, direction);
      } else {
         this.view.applyThinning(mode, direction);
      }
   }
}
