package app.image.viewer.dialog;

import app.image.MainFrame;

public final class MedianFilterDialog {
   public MedianFilterDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
