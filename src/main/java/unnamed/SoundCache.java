package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the game's resource files: raw bytes, UTF-8 text tables of one entry per line, and the
 * save record.
 */
public final class SoundCache {

   public final byte[] load(String path) {
      InputStream in = this.getClass().getResourceAsStream(path);
      if (in == null) {
         GameMain.log("missing resource " + path);
         return null;
      }
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];
         // read returns -1 at the end of the stream, which ends the loop.
         for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
         }
         in.close();
         return out.toByteArray();
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   public final String[] loadStrings(String path) {
      byte[] bytes = this.load(path);
      if (bytes == null) {
         return null;
      }
      String text;
      try {
         // Falls back to the platform encoding when UTF-8 is not supported.
         text = new String(bytes, "UTF-8");
      } catch (IOException e) {
         text = new String(bytes);
      }
      // Drops one final newline so the table does not end in an empty entry.
      if (text.endsWith("\n")) {
         text = text.substring(0, text.length() - 1);
      }
      String[] lines = ResourceLoader.split(text, '\n');
      for (int i = 0; i < lines.length; ++i) {
         // Strips the carriage return left by files with CRLF line ends.
         if (lines[i].endsWith("\r")) {
            lines[i] = lines[i].substring(0, lines[i].length() - 1);
         }
      }
      return lines;
   }

   /**
    * A table of numbers: one row a line, the values split by spaces (the /data/*.dat files).
    */
   public final short[][] loadData(String path) {
      String[] lines = this.loadStrings(path);
      short[][] rows = new short[lines.length][];
      for (int i = 0; i < lines.length; ++i) {
         // Trimming stops leading or trailing spaces from adding empty values. Each value must fit
         // a short, -32768 to 32767.
         String[] v = ResourceLoader.split(lines[i].trim(), ' ');
         rows[i] = new short[v.length];
         for (int j = 0; j < v.length; ++j) {
            rows[i][j] = Short.parseShort(v[j]);
         }
      }
      return rows;
   }

   /**
    * Reads the save record back into the progress table and the player record; null when there
    * is no save.
    */
   public static byte[] load() {
      return Preferences.load();
   }
}
