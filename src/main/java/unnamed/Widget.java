package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the sequences of one .anu sprite. playing is true while the sequence runs. With
 * loopCount -1 the sequence plays once and then clears playing; 0 cycles it without end.
 */
public abstract class Widget {
   public SpriteData data = null;
   public int currentAnim = 0;
   public int frame = 0;
   public int frameCount = 0;
   public int loopCount = 0;
   public boolean playing = true;

   public Widget(SpriteData data) {
      this.data = data;
      // Runs before any subclass field is set, and needs the data to hold at least sequence 0.
      this.setAnimation(0);
   }

   public abstract int getX();

   public abstract int getY();

   public final void setAnimation(int seq) {
      this.currentAnim = seq;
      this.frameCount = this.data.frames[seq].length;
      this.setFrame(0);
   }

   public final void setFrame(int frame) {
      this.frame = frame;
      // Any frame change restarts a sequence that had stopped.
      this.playing = true;
   }

   public final void start() {
      this.setFrame(0);
   }

   public final int getSequenceCount() {
      return this.data.frames.length;
   }

   public final void nextFrame() {
      if (!this.playing) {
         return;
      }
      // A one-frame sequence with loopCount -1 stops on the first call.
      if (this.frame + 1 < this.frameCount) {
         ++this.frame;
      } else if (this.loopCount == -1) {
         this.playing = false;
      } else {
         this.frame = 0;
      }
   }

   public final void drawAt(Graphics g) {
      this.data.drawFrame(g, this.currentAnim, this.frame, this.getX(), this.getY());
   }
}
