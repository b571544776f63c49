package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ToneCurveDialog {
   public ToneCurveDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
