/*
 * Sends the selected channel's index to the view on each run, as a preview or applied; the dialog
 * has no other setting.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;

/**
 * 色の反転: inverts the chosen channel (level i becomes 255 - i).
 */
public final class InvertDialog extends EffectDialog {
   private final Choice channel = addChannelChoice();

   public InvertDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      if(preview) {
         this.view.previewInvert(this.channel.getSelectedIndex());
      } else {
         this.view.applyInvert(this.channel.getSelectedIndex());
      }
   }
}
