package app.image.viewer.dialog;

import app.image.MainFrame;

public final class DropShadowDialog {
   public DropShadowDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
