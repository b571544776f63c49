package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ThinningDialog {
   public ThinningDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
