package app.image.viewer.dialog;

import app.image.MainFrame;

public final class GaussianBlurDialog {
   public GaussianBlurDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
