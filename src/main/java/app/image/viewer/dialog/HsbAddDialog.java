package app.image.viewer.dialog;

import app.image.MainFrame;

public final class HsbAddDialog {
   public HsbAddDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
