package app.image.viewer.dialog;

import app.image.MainFrame;

public final class LocalColorAverageDialog {
   public LocalColorAverageDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
