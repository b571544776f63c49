package app.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings kept as key=value lines in a UTF-8 text file; set writes the whole file at once.
 */
public class IniFile {
   private final Path path;
   private final Map<String, String> values = new LinkedHashMap<String, String>();

   /** Reads the file; a missing or unreadable file holds no keys. */
   public IniFile(String path) {
      this.path = Paths.get(path);
      try {
         for(String line : Files.readAllLines(this.path, StandardCharsets.UTF_8)) {
            int equals = line.indexOf('=');
            if(equals > 0) {
               this.values.put(line.substring(0, equals), line.substring(equals + 1));
            }
         }
      } catch (IOException e) {
      }
   }

   /** The key's value, or null when the file has none. */
   public String get(String key) {
      return this.values.get(key);
   }

   public void set(String key, String value) {
      this.values.put(key, value);
      StringBuilder text = new StringBuilder();
      for(Map.Entry<String, String> entry : this.values.entrySet()) {
         text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
      }
      try {
         Files.write(this.path, text.toString().getBytes(StandardCharsets.UTF_8));
      } catch (IOException e) {
         e.printStackTrace();
      }
   }
}
