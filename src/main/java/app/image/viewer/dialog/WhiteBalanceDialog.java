package app.image.viewer.dialog;

import app.image.MainFrame;

public final class WhiteBalanceDialog {
   public WhiteBalanceDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
