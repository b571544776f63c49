package app.image.viewer.dialog;

import app.image.MainFrame;

public final class RotateDialog {
   public RotateDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
