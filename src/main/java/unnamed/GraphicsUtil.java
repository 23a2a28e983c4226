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
      // The clip is reset first, so the whole screen is filled even if a smaller clip was set.
      resetClip(g);
      g.setColor(rgb);
      g.fillRect(0, 0, 320, 240);
   }

   public static void fillBar(Graphics g, int rgb, int x, int y, int w, int h) {
      g.setColor(rgb);
      g.fillRect(x, y, w, h);
   }

   public static void drawRect(Graphics g, int rgb, int x, int y, int w, int h) {
      // This also resets the clip, so a clip set by clipRect does not hold for the outline.
      resetClip(g);
      g.setColor(rgb);
      g.drawRect(x, y, w, h);
   }

   private static Image shade = null;

   /**
    * Darkens the area with translucent black. The phone blends alpha only when it draws an
    * image, so the shade is one.
    */
   public static void shadeRect(Graphics g, int x, int y, int w, int h) {
      // Built once at full screen size, so any rectangle on the screen can be shaded by clipping
      // it; it is kept for later calls.
      if (shade == null) {
         int[] argb = new int[320 * 240];
         for (int i = 0; i < argb.length; ++i) {
            // Black with alpha 0xA0, about 63% opaque.
            argb[i] = 0xA0000000;
         }
         shade = Image.createRGBImage(argb, 320, 240, true);
      }
      g.setClip(x, y, w, h);
      // Anchor 20 is TOP | LEFT, so the image covers the whole screen and the clip limits the
      // shade to the rectangle.
      g.drawImage(shade, 0, 0, 20);
      // Restores the full-screen clip so later drawing is not confined to the shaded area.
      resetClip(g);
   }

   public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
      g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
   }

   /**
    * The buffer for a fade over the frame being drawn: the frame stays under it, so it holds
    * the black that applyAlpha lays over it.
    */
   public static int[] captureRegion(int x, int y, int w, int h) {
      // A new int array is all zeros, which after applyAlpha is black at the given alpha.
      return new int[w * h];
   }

   public static void applyAlpha(int[] argb, int alpha, int w, int h) {
      for (int i = w * h - 1; i >= 0; --i) {
         // Keeps each pixel's RGB and replaces its alpha; alpha is taken as 0..255. For example,
         // alpha 128 on 0x00FF0000 gives 0x80FF0000.
         argb[i] = alpha << 24 | argb[i] & 0xFFFFFF;
      }
   }

   public static void drawRegion(Graphics g, int[] argb, int x, int y, int w, int h) {
      g.drawImage(Image.createRGBImage(argb, w, h, true), x, y, 20);
   }
}
