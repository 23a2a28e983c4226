package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The font of speaker names. The font file holds face, style and size as three numbers.
 */
public final class FontSet {
   private Font font = null;

   public FontSet(String path) {
      // Only the first line is read. Its three numbers are passed to Font.getFont as face, style
      // and size; a non-number throws NumberFormatException.
      String[] values = ResourceLoader.split(GameMain.resourceLoader.loadStrings(path)[0].trim(), ' ');
      this.font = Font.getFont(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]));
   }

   public final void drawString(Graphics g, String text, int x, int y, int anchor) {
      g.setFont(this.font);
      g.drawString(text, x, y, anchor);
   }
}
