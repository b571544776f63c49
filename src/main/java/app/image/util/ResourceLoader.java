package app.image.util;

import java.awt.Image;

public class ResourceLoader {
   public Image load(String name) {
      return null;
   }
}
