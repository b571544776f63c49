package app.image.viewer.dialog;

import app.image.MainFrame;

public final class OutlineDialog {
   public OutlineDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
