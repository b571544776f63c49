package app.image.util;

import java.awt.Dialog;
import java.awt.Frame;

public class ConfirmDialog extends Dialog {
   public boolean accepted;

   public ConfirmDialog(Frame owner, String title, String message) {
      super(owner, title, true);
      throw new UnsupportedOperationException();
   }
}
