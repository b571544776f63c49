package app.image.util;

import java.awt.Dialog;
import java.awt.Frame;

public class MessageDialog extends Dialog {
   public MessageDialog(Frame owner, String title, String message) {
      super(owner, title, true);
      throw new UnsupportedOperationException();
   }
}
