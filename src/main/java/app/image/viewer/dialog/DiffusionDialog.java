package app.image.viewer.dialog;

import app.image.MainFrame;

public final class DiffusionDialog {
   public DiffusionDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
