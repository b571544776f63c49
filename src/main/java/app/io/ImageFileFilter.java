package app.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Accepts the names of image files by extension: mode 0 those ImageIO reads, mode 1 those it
 * writes.
 */
public class ImageFileFilter implements FilenameFilter {
   private final int mode;

   public ImageFileFilter(int mode) {
      this.mode = mode;
   }

   public boolean accept(File directory, String name) {
      return isSupported(name, this.mode);
   }

   /** The readable files as a FileDialog name pattern, e.g. "*.bmp;*.gif;*.jpg". */
   public static String getFilePattern() {
      StringBuilder pattern = new StringBuilder();
      for(String suffix : suffixes(0)) {
         pattern.append(pattern.length() == 0 ? "*." : ";*.").append(suffix);
      }
      return pattern.toString();
   }

   public static boolean isSupported(String path, int mode) {
      int dot = path.lastIndexOf('.');
      return dot >= 0 && suffixes(mode).contains(path.substring(dot + 1).toLowerCase());
   }

   private static TreeSet<String> suffixes(int mode) {
      TreeSet<String> suffixes = new TreeSet<String>();
      for(String suffix : mode == 0 ? ImageIO.getReaderFileSuffixes() : ImageIO.getWriterFileSuffixes()) {
         suffixes.add(suffix.toLowerCase());
      }
      return suffixes;
   }
}
