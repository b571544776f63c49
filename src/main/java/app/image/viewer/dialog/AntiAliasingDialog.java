package app.image.viewer.dialog;

import app.image.MainFrame;

public final class AntiAliasingDialog {
   public AntiAliasingDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
