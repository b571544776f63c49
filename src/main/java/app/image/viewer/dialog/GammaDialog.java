package app.image.viewer.dialog;

import app.image.MainFrame;

public final class GammaDialog {
   public GammaDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
