package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the sequences of an ImageFont at a given place.
 */
public final class TextEffect extends Widget {
   private int x = 0;
   private int y = 0;

   public TextEffect(ImageFont font) {
      super(font.data);
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   /**
    * Plays sequence seq; times 1 plays it once (playing then turns false), 0 repeats it.
    */
   public final void start(int seq, int times) {
      this.setAnimation(seq);
      // Widget stops only at loopCount -1. times 0 gives 0, and any other value also repeats.
      this.loopCount = -times;
   }

   public final void draw(Graphics g, int x, int y) {
      // Kept for getX and getY, which drawAt reads.
      this.x = x;
      this.y = y;
      this.drawAt(g);
   }
}
