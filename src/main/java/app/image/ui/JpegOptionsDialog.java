package app.image.ui;

import java.awt.Dialog;
import java.awt.Frame;

public class JpegOptionsDialog extends Dialog {
   public JpegOptionsDialog(Frame owner, String title) {
      super(owner, title, true);
   }

   public double getQuality() {
      throw new UnsupportedOperationException();
   }

   public boolean useStandardWriter() {
      throw new UnsupportedOperationException();
   }
}
