package app.image.viewer.dialog;

import app.image.MainFrame;

public final class InsertBlankDialog {
   public InsertBlankDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
