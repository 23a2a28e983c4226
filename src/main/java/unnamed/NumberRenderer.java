package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The character menu's name for FontUtil.drawNumber (83 calls there).
 */
public final class NumberRenderer {
   public static void drawNumber(Graphics g, Image strip, int cells, boolean glyph, int value, int x, int y) {
      FontUtil.drawNumber(g, strip, cells, glyph, value, x, y);
   }
}
