package app.image.viewer.dialog;

import app.image.MainFrame;

public final class GlowDialog {
   public GlowDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
