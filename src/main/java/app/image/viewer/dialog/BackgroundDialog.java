package app.image.viewer.dialog;

import app.image.MainFrame;

public final class BackgroundDialog {
   public BackgroundDialog(MainFrame frame, String title, int baseColor, int secondColor, int borderColor, int latticeSize) {
      throw new UnsupportedOperationException();
   }

   public boolean isAccepted() { throw new UnsupportedOperationException(); }
   public int getBaseColor() { throw new UnsupportedOperationException(); }
   public int getSecondColor() { throw new UnsupportedOperationException(); }
   public int getBorderColor() { throw new UnsupportedOperationException(); }
   public int getLatticeSize() { throw new UnsupportedOperationException(); }
}
