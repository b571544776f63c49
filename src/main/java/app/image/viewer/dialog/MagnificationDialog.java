package app.image.viewer.dialog;

import app.image.MainFrame;

public final class MagnificationDialog {
   public MagnificationDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
