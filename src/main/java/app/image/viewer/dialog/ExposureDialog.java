package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ExposureDialog {
   public ExposureDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
