package app.image.viewer.dialog;

import app.image.MainFrame;

public final class BackgroundPaintDialog {
   public BackgroundPaintDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
