package app.image.viewer.dialog;

import app.image.MainFrame;

public final class OutlineBlurDialog {
   public OutlineBlurDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
