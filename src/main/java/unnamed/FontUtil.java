package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text drawing in the game font, and the typewriter text box of dialogue and long texts
 * (GameMain.uiHelper).
 */
public final class FontUtil {
   private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   /** Set while a new text waits to be laid out; setText clears it. */
   public boolean busy = false;
   private String[] lines = null;
   private int boxX = 0;
   private int boxY = 0;
   private int rows = 0;
   private int top = 0;
   private int shown = 0;
   private int scroll = 0;

   public static void beginFrame(Graphics g) {
      g.setFont(font);
   }

   public static int lineHeight() {
      return font.getHeight();
   }

   public static int getAscent() {
      return font.getBaselinePosition();
   }

   /**
    * Width of one glyph cell.
    */
   public static int getWidth() {
      // Measured on one CJK ideograph, a full-width glyph.
      return font.charWidth('\u6c49');
   }

   public static int getMargin() {
      return 2;
   }

   public static int textWidth(String text) {
      return font.stringWidth(text);
   }

   /**
    * Whole text lines that fit in px pixels.
    */
   public static int rowsFitting(int px) {
      return px / font.getHeight();
   }

   public static void drawString(Graphics g, String text, int x, int y, int anchor) {
      g.setFont(font);
      if ((anchor & Graphics.VCENTER) != 0) {
         // MIDP text anchors do not accept VCENTER. It is turned into TOP, with y raised by half a
         // line.
         y -= font.getHeight() >> 1;
         anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
      }
      g.drawString(text, x, y, anchor);
   }

   public static void drawString(Graphics g, String text, int color, int x, int y, int anchor) {
      g.setColor(color);
      drawString(g, text, x, y, anchor);
   }

   /**
    * Text in color with a one pixel outline.
    */
   public static void drawString(Graphics g, String text, int color, int outlineColor, int x, int y, int anchor) {
      g.setColor(outlineColor);
      // Nine copies at offsets -1..1, the centre included, make the outline. The coloured text is
      // then drawn on top.
      for (int dx = -1; dx <= 1; ++dx) {
         for (int dy = -1; dy <= 1; ++dy) {
            drawString(g, text, x + dx, y + dy, anchor);
         }
      }
      drawString(g, text, color, x, y, anchor);
   }

   /**
    * The text in lines of at most width pixels, broken also at each newline.
    */
   public static String[] wrap(String text, int width) {
      java.util.Vector wrapped = new java.util.Vector();
      int start = 0;
      for (int i = 0; i < text.length(); ++i) {
         if (text.charAt(i) == '\n') {
            wrapped.addElement(text.substring(start, i));
            start = i + 1;
         } else if (font.substringWidth(text, start, i - start + 1) > width) {
            wrapped.addElement(text.substring(start, i));
            start = i;
         }
      }
      // The remainder is always added. Empty text gives one empty line, and a trailing newline
      // gives an empty last line.
      wrapped.addElement(text.substring(start));
      String[] lines = new String[wrapped.size()];
      wrapped.copyInto(lines);
      return lines;
   }

   /**
    * Lays the text out in lines of at most width pixels, shown rows at a time.
    */
   public final void setText(String text, int x, int y, int width, int rows) {
      this.lines = wrap(text, width);
      this.boxX = x;
      this.boxY = y;
      this.rows = rows;
      this.top = 0;
      this.shown = 0;
      this.scroll = 0;
      this.busy = false;
   }

   private int pageLength() {
      // Counts the characters, not pixels, of the rows on the current page.
      int length = 0;
      for (int i = this.top; i < this.top + this.rows && i < this.lines.length; ++i) {
         length += this.lines[i].length();
      }
      return length;
   }

   public final boolean isTextComplete() {
      // True only on the last page once it is fully shown. With no text it is always true.
      return this.lines == null || this.top + this.rows >= this.lines.length && this.shown >= this.pageLength();
   }

   /**
    * Shows the rest of the page, or turns to the next page once it is all shown.
    */
   public final void dismissLine() {
      if (this.lines == null) {
         return;
      }
      if (this.shown < this.pageLength()) {
         this.shown = this.pageLength();
      } else if (this.top + this.rows < this.lines.length) {
         this.top += this.rows;
         this.shown = 0;
      }
   }

   public final void moveDown(boolean held) {
      this.scroll = held ? 1 : 0;
   }

   public final void moveUp(boolean held) {
      this.scroll = held ? -1 : 0;
   }

   public final void clearInput() {
      this.scroll = 0;
   }

   public final void close() {
      this.lines = null;
   }

   /**
    * Draws the page, two more characters each call; hiColor marks that another page follows.
    */
   public final void drawPage(Graphics g, int textColor, int hiColor) {
      if (this.lines == null) {
         return;
      }
      if (this.scroll != 0) {
         // Holding scroll moves one line per frame, clamped so that the last page stays full, or
         // to 0 when the text has fewer lines than rows. A scrolled page shows whole.
         this.top = Math.max(0, Math.min(this.top + this.scroll, this.lines.length - this.rows));
         this.shown = this.pageLength();
      }
      // The typewriter effect: two more characters each frame.
      this.shown = Math.min(this.shown + 2, this.pageLength());
      g.setFont(font);
      g.setColor(textColor);
      int left = this.shown;
      // left spends the shown characters row by row, so the row it runs out in is drawn cut short.
      for (int i = 0; i < this.rows && this.top + i < this.lines.length && left > 0; ++i) {
         String line = this.lines[this.top + i];
         g.drawString(line.substring(0, Math.min(left, line.length())), this.boxX, this.boxY + i * font.getHeight(), 20);
         left -= line.length();
      }
      if (this.shown >= this.pageLength() && this.top + this.rows < this.lines.length) {
         g.setColor(hiColor);
         // The marker sits at a fixed place near the bottom right of the 320 x 240 screen.
         g.fillTriangle(306, 230, 314, 230, 310, 235);
      }
   }

   /**
    * Draws value from a digit strip of cells glyphs side by side (glyph n is digit n, symbols
    * follow the 9) with its right edge at x; with glyph set, the single cell value instead.
    */
   public static void drawNumber(Graphics g, Image strip, int cells, boolean glyph, int value, int x, int y) {
      int w = strip.getWidth() / cells;
      // Digits are drawn right to left. The do-while draws a single 0 for value 0.
      do {
         x -= w;
         g.setClip(x, y, w, strip.getHeight());
         // The clip shows one cell while the strip is shifted n cells left. For a 120 px strip of
         // 12 cells, value 47 draws 7 at x - 10 and 4 at x - 20.
         g.drawImage(strip, x - (glyph ? value : value % 10) * w, y, 20);
         value /= 10;
      } while (value > 0 && !glyph);
      GraphicsUtil.resetClip(g);
   }
}
