package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Choice;
import java.awt.TextField;

/**
 * コントラスト: a positive amount cuts that many levels off both ends of the channel's range, a
 * negative one flattens it.
 */
public final class ContrastDialog extends EffectDialog {
   private final Choice channel = addChannelChoice();
   private final TextField amount = addField("量", 20);

   public ContrastDialog(MainFrame frame, String title) {
      super(frame, title);
      open();
   }

   @Override
   protected void run(boolean preview) {
      int value = intValue(this.amount, -128, 127);
      if(preview) {
         this.view.previewContrast(value, this.channel.getSelectedIndex());
      } else {
         this.view.applyContrast(value, this.channel.getSelectedIndex());
      }
   }
}
