package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading screen: a bar that grows one notch per step while a scene loads. Loading runs
 * inside one update, so each step repaints at once.
 */
public final class SceneManager {
   private GameMain game = null;
   /** 0 draws the previous scene under the bar, 1 the bar alone. */
   public int mode = 1;
   public boolean active = false;
   /** 1 once loading has finished. */
   public int stage = 0;
   private int steps = 0;

   public SceneManager(GameMain game) {
      this.game = game;
   }

   public final void reset() {
      this.active = true;
      this.stage = 0;
      this.steps = 0;
   }

   /**
    * Each call widens the bar and repaints at once, because loading blocks the normal frame
    * updates.
    */
   public final void step() {
      ++this.steps;
      this.game.repaintNow();
   }

   public final void finish() {
      this.stage = 1;
      this.game.repaintNow();
   }

   public final void render(Graphics g) {
      if (this.mode == 1) {
         GraphicsUtil.fillBackground(g, 0);
      }
      GraphicsUtil.resetClip(g);
      g.setColor(0x808080);
      // The outline sits one pixel outside the 200 by 8 fill on every side.
      g.drawRect(59, 199, 201, 9);
      g.setColor(0xE0B030);
      // Until finish is called the width only approaches 200: 8 steps give 100 px and 24 give 150.
      g.fillRect(60, 200, this.stage == 1 ? 200 : this.steps * 200 / (this.steps + 8), 8);
   }
}
