package app.image.viewer.dialog;

import app.image.MainFrame;

public final class SbContrastDialog {
   public SbContrastDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
