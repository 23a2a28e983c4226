package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Framed panels: the question box with its soft keys, which grows open over a few frames, and
 * boxed text.
 */
public final class DialogBox {
   /** True once the opened box has reached its full size. */
   public static boolean showing = false;
   private GameMain game = null;
   /**
    * openStep runs 0..4, and 4 is full size, so a box never opened draws at full size at once.
    */
   private int openStep = 4;
   private int textOffset = 0;

   public DialogBox(GameMain game) {
      this.game = game;
   }

   public static void drawBox(Graphics g, int x, int y, int w, int h) {
      GraphicsUtil.resetClip(g);
      g.setColor(0x102040);
      g.fillRect(x, y, w, h);
      g.setColor(0xC0A060);
      g.drawRect(x + 1, y + 1, w - 3, h - 3);
   }

   public final void open() {
      showing = false;
      this.openStep = 0;
   }

   public final void update() {
      if (++this.openStep >= 4) {
         this.openStep = 4;
         showing = true;
      }
   }

   /**
    * The question in a box across the middle, with the soft keys below; dim darkens the screen
    * around it first.
    */
   public final void draw(Graphics g, boolean dim, String text, int color, boolean drawLeft, byte leftLabel, boolean drawRight, byte rightLabel) {
      if (dim) {
         GraphicsUtil.shadeRect(g, 0, 0, 320, 240);
      }
      // The height grows by fifths of three lines. With a 20 px line the steps are 12, 24, 36, 48
      // and 60 px.
      int h = (FontUtil.lineHeight() * 3) * (this.openStep + 1) / 5;
      drawBox(g, 0, 120 - h / 2, 320, h);
      if (this.openStep >= 4) {
         // Colour 0 becomes -1. setColor keeps only the low 24 bits, so that draws white.
         this.drawText(g, text, color == 0 ? -1 : color, 10, 120 - FontUtil.lineHeight(), 300, FontUtil.lineHeight() * 2);
      }
      ButtonRenderer.drawDefaultSoftKeys(g, 0, drawLeft, leftLabel, drawRight, rightLabel);
   }

   /**
    * Text wrapped to w and clipped to the box; text taller than the box scrolls up slowly.
    */
   public final void drawText(Graphics g, String text, int color, int x, int y, int w, int h) {
      FontUtil.beginFrame(g);
      String[] lines = FontUtil.wrap(text, w);
      int overflow = lines.length * FontUtil.lineHeight() - h;
      int offset = 0;
      if (overflow > 0) {
         // The offset advances one pixel per call and wraps every overflow + h calls. The first
         // h/2 calls of each cycle hold the text at its top.
         this.textOffset = (this.textOffset + 1) % (overflow + h);
         offset = Math.max(0, this.textOffset - h / 2);
      }
      g.setClip(x, y, w, h);
      g.setColor(color);
      for (int i = 0; i < lines.length; ++i) {
         g.drawString(lines[i], x, y + i * FontUtil.lineHeight() - offset, 20);
      }
      GraphicsUtil.resetClip(g);
   }

   public final void reset() {
      // The next text starts scrolling from its top.
      this.textOffset = 0;
   }
}
