package app.image.viewer.dialog;

import app.image.MainFrame;

public final class BilateralDialog {
   public BilateralDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
