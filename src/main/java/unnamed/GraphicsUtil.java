package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers for the 320x240 screen.
 */
public final class GraphicsUtil {

   public static Image loadImage(String path) throws IOException {
      return Image.createImage(path);
   }

   public static void resetClip(Graphics g) {
      g.setClip(0, 0, 320, 240);
   }

   public static void clipRect(Graphics g, int x, int y, int w, int h) {
      g.setClip(x, y, w, h);
   }

   public static void fillBackground(Graphics g, int rgb) {
      resetClip(g);
      g.setColor(rgb);
      g.fillRect(0, 0, 320, 240);
   }

   public static void fillBar(Graphics g, int rgb, int x, int y, int w, int h) {
      g.setColor(rgb);
      g.fillRect(x, y, w, h);
   }

   public static void drawRect(Graphics g, int rgb, int x, int y, int w, int h) {
      resetClip(g);
      g.setColor(rgb);
      g.drawRect(x, y, w, h);
   }

   /**
    * Darkens the area with translucent black.
    */
   public static void fillRect(Graphics g, int x, int y, int w, int h) {
      int[] row = new int[w];
      for (int i = 0; i < w; ++i) {
         row[i] = 0xA0000000;
      }
      for (int i = y; i < y + h; ++i) {
         g.drawRGB(row, 0, w, x, i, w, 1, true);
      }
   }

   public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
      g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
   }

   /**
    * The buffer for a fade over the frame being drawn: the frame stays under it, so it holds
    * the black that applyAlpha lays over it.
    */
   public static int[] captureRegion(int x, int y, int w, int h) {
      return new int[w * h];
   }

   public static void applyAlpha(int[] argb, int alpha, int w, int h) {
      for (int i = w * h - 1; i >= 0; --i) {
         argb[i] = alpha << 24 | argb[i] & 0xFFFFFF;
      }
   }

   public static void drawRegion(Graphics g, int[] argb, int x, int y, int w, int h) {
      g.drawRGB(argb, 0, w, x, y, w, h, true);
   }
}
