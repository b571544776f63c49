package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ReplaceColorDialog {
   public ReplaceColorDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
