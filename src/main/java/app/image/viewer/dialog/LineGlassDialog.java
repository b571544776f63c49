package app.image.viewer.dialog;

import app.image.MainFrame;

public final class LineGlassDialog {
   public LineGlassDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
