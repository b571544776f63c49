package app.image.viewer.dialog;

import app.image.MainFrame;

public final class TextDialog {
   public TextDialog(MainFrame frame, String title, String fontName, int fontStyle, int fontSize, int antialias, int letterSpacing, int lineHeight, int textColor) {
      throw new UnsupportedOperationException();
   }

   public String getFontName() { throw new UnsupportedOperationException(); }
   public int getFontStyle() { throw new UnsupportedOperationException(); }
   public int getFontSize() { throw new UnsupportedOperationException(); }
   public int getAntialias() { throw new UnsupportedOperationException(); }
   public int getLetterSpacing() { throw new UnsupportedOperationException(); }
   public int getLineHeight() { throw new UnsupportedOperationException(); }
   public int getTextColor() { throw new UnsupportedOperationException(); }
}
