package app.image.viewer.dialog;

import app.image.MainFrame;

public final class LocalAverageDialog {
   public LocalAverageDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
