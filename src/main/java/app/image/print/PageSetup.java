package app.image.print;

import java.awt.image.BufferedImage;

public class PageSetup {
   public void show() {
      throw new UnsupportedOperationException();
   }

   public void print(BufferedImage image, String jobName) {
      throw new UnsupportedOperationException();
   }
}
