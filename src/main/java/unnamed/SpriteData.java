package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A parsed .anu file: its image slots and, per sequence, frames of
 * {image, x, y, w, h, dx, dy}: a region of the image drawn with its top-left at the position
 * plus (dx, dy).
 */
public final class SpriteData {
   public Image[] images = null;
   public int[][][] frames = null;

   public final void drawFrame(Graphics g, int seq, int frame, int x, int y) {
      int[] f = this.frames[seq][frame];
      // Transform 0 draws the region unturned, and anchor 20 is TOP | LEFT, so (x + dx, y + dy) is
      // its top-left corner.
      g.drawRegion(this.images[f[0]], f[1], f[2], f[3], f[4], 0, x + f[5], y + f[6], 20);
   }
}
