package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads .anu sprite files. Line 1 is the number of image slots, each later line one sequence:
 * frames split by ';', each "image x y w h dx dy". Images are shared by path until clear().
 */
public final class ResourceLoader {
   private static final Hashtable sprites = new Hashtable();
   private static final Hashtable images = new Hashtable();

   /**
    * A cached hit returns the same object at once, ignoring this call's resolver and shared flag.
    */
   public static SpriteData load(String anuPath, boolean shared, BaseScreen resolver) throws IOException {
      SpriteData data = (SpriteData)sprites.get(anuPath);
      if (data != null) {
         return data;
      }
      String[] lines = GameMain.resourceLoader.loadStrings(anuPath);
      if (lines == null) {
         throw new IOException(anuPath);
      }
      data = new SpriteData();
      data.images = new Image[Integer.parseInt(lines[0].trim())];
      for (int i = 0; i < data.images.length; ++i) {
         String path = resolver.resolvePath(anuPath, i);
         // A null path leaves that slot empty.
         if (path != null) {
            Image image = (Image)images.get(path);
            if (image == null) {
               image = GraphicsUtil.loadImage(path);
               images.put(path, image);
            }
            data.images[i] = image;
         }
      }
      // There is one sequence for each line after the first. A line "0 1 2 3 4 5 6;0 1 2 3 4 5 6"
      // gives 2 frames.
      data.frames = new int[lines.length - 1][][];
      for (int s = 1; s < lines.length; ++s) {
         String[] frames = split(lines[s], ';');
         data.frames[s - 1] = new int[frames.length][];
         for (int f = 0; f < frames.length; ++f) {
            String[] values = split(frames[f].trim(), ' ');
            data.frames[s - 1][f] = new int[7];
            for (int v = 0; v < 7; ++v) {
               data.frames[s - 1][f][v] = Integer.parseInt(values[v]);
            }
         }
      }
      // An unshared sprite still shares its images through the images table.
      if (shared) {
         sprites.put(anuPath, data);
      }
      return data;
   }

   public static void clear() {
      sprites.clear();
      images.clear();
   }

   /**
    * Empty parts are kept: "1 2  3" split on ' ' gives "1", "2", "", "3". A trailing separator
    * adds a final "".
    */
   static String[] split(String text, char separator) {
      int count = 1;
      for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, i + 1)) {
         ++count;
      }
      String[] parts = new String[count];
      int start = 0;
      for (int i = 0; i < count; ++i) {
         int end = text.indexOf(separator, start);
         if (end < 0) {
            end = text.length();
         }
         parts[i] = text.substring(start, end);
         start = end + 1;
      }
      return parts;
   }
}
