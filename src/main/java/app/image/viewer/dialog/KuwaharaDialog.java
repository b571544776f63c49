package app.image.viewer.dialog;

import app.image.MainFrame;

public final class KuwaharaDialog {
   public KuwaharaDialog(MainFrame frame, String title) {
      throw new UnsupportedOperationException();
   }
}
