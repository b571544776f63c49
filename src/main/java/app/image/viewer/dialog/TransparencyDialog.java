package app.image.viewer.dialog;

import app.image.MainFrame;

public final class TransparencyDialog {
   public TransparencyDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
