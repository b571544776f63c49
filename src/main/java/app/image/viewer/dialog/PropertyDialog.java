package app.image.viewer.dialog;

import app.image.MainFrame;

public final class PropertyDialog {
   public PropertyDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
