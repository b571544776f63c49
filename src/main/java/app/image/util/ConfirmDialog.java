package app.image.util;

import java.awt.Frame;

/**
 * A modal question with OK and キャンセル; accepted is true when OK closed it.
 */
public class ConfirmDialog extends MessageDialog {
   public boolean accepted;

   public ConfirmDialog(Frame owner, String title, String message) {
      super(owner, title, message, "OK", "キャンセル");
      this.accepted = "OK".equals(this.pressed);
   }
}
