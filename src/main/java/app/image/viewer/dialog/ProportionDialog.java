package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ProportionDialog {
   public ProportionDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
