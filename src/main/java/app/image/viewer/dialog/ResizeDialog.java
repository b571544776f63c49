package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ResizeDialog {
   public ResizeDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
