package app.io;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFileFilter implements FilenameFilter {
   public ImageFileFilter(int mode) {
   }

   public boolean accept(File directory, String name) {
      throw new UnsupportedOperationException();
   }

   public static String getFilePattern() {
      throw new UnsupportedOperationException();
   }

   public static boolean isSupported(String path, int mode) {
      throw new UnsupportedOperationException();
   }
}
