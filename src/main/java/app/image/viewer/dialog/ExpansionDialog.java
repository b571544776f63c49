package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ExpansionDialog {
   public ExpansionDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
