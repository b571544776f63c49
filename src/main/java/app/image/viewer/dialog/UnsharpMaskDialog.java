package app.image.viewer.dialog;

import app.image.MainFrame;

public final class UnsharpMaskDialog {
   public UnsharpMaskDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
