package app.image.viewer.dialog;

import app.image.MainFrame;

public final class DensityLineDialog {
   public DensityLineDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
