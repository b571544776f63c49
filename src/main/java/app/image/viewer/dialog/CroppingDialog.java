package app.image.viewer.dialog;

import app.image.MainFrame;

public final class CroppingDialog {
   public CroppingDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
