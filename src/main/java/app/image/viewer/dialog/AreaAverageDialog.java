package app.image.viewer.dialog;

import app.image.MainFrame;

public final class AreaAverageDialog {
   public AreaAverageDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
