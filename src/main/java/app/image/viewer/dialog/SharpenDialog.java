package app.image.viewer.dialog;

import app.image.MainFrame;

public final class SharpenDialog {
   public SharpenDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
