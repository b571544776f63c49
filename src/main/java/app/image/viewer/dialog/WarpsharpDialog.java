package app.image.viewer.dialog;

import app.image.MainFrame;

public final class WarpsharpDialog {
   public WarpsharpDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
