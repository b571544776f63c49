package app.image.viewer.dialog;

import app.image.MainFrame;

public final class MedianCutDialog {
   public MedianCutDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
