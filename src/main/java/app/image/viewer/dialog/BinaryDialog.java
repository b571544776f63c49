package app.image.viewer.dialog;

import app.image.MainFrame;

public final class BinaryDialog {
   public BinaryDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
