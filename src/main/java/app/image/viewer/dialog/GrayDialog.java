package app.image.viewer.dialog;

import app.image.MainFrame;

public final class GrayDialog {
   public GrayDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
