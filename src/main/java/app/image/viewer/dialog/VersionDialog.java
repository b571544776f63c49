package app.image.viewer.dialog;

import app.image.MainFrame;

public final class VersionDialog {
   public VersionDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
