package app.image.viewer.dialog;

import app.image.MainFrame;

public final class BokehDialog {
   public BokehDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
