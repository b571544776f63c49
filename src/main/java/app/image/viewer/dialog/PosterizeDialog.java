package app.image.viewer.dialog;

import app.image.MainFrame;

public final class PosterizeDialog {
   public PosterizeDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
