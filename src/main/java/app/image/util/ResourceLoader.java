package app.image.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Loads images kept on the class path, such as the window icon.
 */
public class ResourceLoader {
   /** The resource's image, or null when the class path has no such resource. */
   public Image load(String name) {
      URL url = ResourceLoader.class.getResource("/" + name);
      return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
   }
}
