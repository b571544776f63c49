package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ScrollDialog {
   public ScrollDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
