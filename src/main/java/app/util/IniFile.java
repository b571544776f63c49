package app.util;

public class IniFile {
   public IniFile(String path) {
   }

   public String get(String key) {
      return null;
   }

   public void set(String key, String value) {
   }
}
