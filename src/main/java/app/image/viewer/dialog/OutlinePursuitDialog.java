package app.image.viewer.dialog;

import app.image.MainFrame;

public final class OutlinePursuitDialog {
   public OutlinePursuitDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
