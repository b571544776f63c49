package app.image.viewer.dialog;

import app.image.MainFrame;

public final class TrimmingDialog {
   public TrimmingDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
