package app.image.viewer.dialog;

import app.image.MainFrame;

public final class ModeFilterDialog {
   public ModeFilterDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
