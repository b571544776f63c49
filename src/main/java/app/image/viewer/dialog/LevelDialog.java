package app.image.viewer.dialog;

import app.image.MainFrame;

public final class LevelDialog {
   public LevelDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
