package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ReductionDialog {
   public ReductionDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
