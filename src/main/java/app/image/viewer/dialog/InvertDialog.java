package app.image.viewer.dialog;

import app.image.MainFrame;

public final class InvertDialog {
   public InvertDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
