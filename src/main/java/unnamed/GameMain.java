/*
 * Runs the game loop on an MIDP canvas. Input callbacks on the event thread only store the latest
 * key press, key release and tap in synchronized fields, with 1024 or -1 meaning none. tick
 * repaints, takes and clears that input, passes it to currentScreen, then calls update and pads
 * the frame to 100 ms. initGame must run before the first tick, since tick uses currentScreen
 * without a null check.
 */
package unnamed;

import HG.Main.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameMain extends Canvas {
   public Midlet midlet = null;
   public FontUtil uiHelper = null;
   public static SoundCache resourceLoader = null;
   public static FontSet fontSet = null;
   public MenuScreen currentScreen = null;
   public boolean running = true;
   /**
    * Each new press overwrites the last, so at most one press, one release and one tap reach the
    * screen per tick.
    */
   public int pendingKey = 1024;
   public int pendingReleaseKey = 1024;
   private int pendingX = -1;
   private int pendingY = -1;
   public static long totalTime = 0L;
   public static long lastTickTime = 0L;
   public static String[] langStrings = null;

   public GameMain(Midlet midlet) {
      this.setFullScreenMode(true);
      this.midlet = midlet;
   }

   public final void initGame() {
      this.uiHelper = new FontUtil();
      resourceLoader = new SoundCache();
      fontSet = new FontSet("/txt/font.dat");
      this.currentScreen = new MenuScreen(this);
      langStrings = resourceLoader.loadStrings("/txt/lang.data");
   }

   public final void paint(Graphics g) {
      if (this.currentScreen != null) {
         FontUtil.beginFrame(g);
         this.currentScreen.paint(g);
      } else {
         GraphicsUtil.fillBackground(g, 0);
      }

   }

   public final synchronized void keyPressed(int keyCode) {
      this.pendingKey = keyCode;
   }

   public final synchronized void keyReleased(int keyCode) {
      this.pendingReleaseKey = keyCode;
   }

   /**
    * One frame: repaint, deliver queued input, then update. The tick is padded to 100 ms from its
    * own start, so if its work took 30 ms it sleeps 70.
    */
   public final void tick() {
      long now = System.currentTimeMillis();
      long elapsed = now - lastTickTime;
      lastTickTime = now;
      totalTime += elapsed;
      if (this.running) {
         this.repaintNow();
      }

      int key;
      int releaseKey;
      int x;
      int y;
      // The queued input is taken and cleared in one step, so that the event thread cannot queue
      // a press or tap in between that is then cleared unseen.
      synchronized (this) {
         key = this.pendingKey;
         releaseKey = this.pendingReleaseKey;
         x = this.pendingX;
         y = this.pendingY;
         this.resetInput();
      }

      if (key != 1024) {
         this.currentScreen.keyPressed(key);
      }

      if (releaseKey != 1024) {
         this.currentScreen.keyReleased(releaseKey);
      }

      // A tap is delivered only when both coordinates were set.
      if (x != -1 && y != -1) {
         this.currentScreen.pointerPressed(x, y);
      }

      this.currentScreen.update();
      elapsed = System.currentTimeMillis() - now;
      if (elapsed < 100L) {
         sleepMillis(100L - elapsed);
      }

   }

   /**
    * Bottom strip split: x below 80 becomes -6, 80 to 240 stays a tap, over 240 becomes -7; a tap
    * at (250, 230) queues -7.
    */
   public final synchronized void pointerPressed(int x, int y) {
      // taps on the bottom strip act as the left/right soft keys
      if (y >= 220) {
         if (x < 80) {
            this.pendingKey = -6;
         } else if (x <= 240) {
            this.pendingX = x;
            this.pendingY = y;
         } else {
            this.pendingKey = -7;
         }
      } else {
         this.pendingX = x;
         this.pendingY = y;
      }

   }

   public final void pointerDragged(int x, int y) {
   }

   /**
    * Releases split the strip at 160 instead. Releases above the strip go straight to the screen
    * on the event thread rather than through tick.
    */
   public final synchronized void pointerReleased(int x, int y) {
      if (y >= 220) {
         if (x < 160) {
            this.pendingReleaseKey = -6;
         } else {
            this.pendingReleaseKey = -7;
         }
      } else {
         this.currentScreen.pointerReleased(x, y);
      }

   }

   public final void showNotify() {
   }

   /**
    * The current screen is paused whenever the canvas is hidden.
    */
   public final void hideNotify() {
      this.currentScreen.pause();
   }

   public final void resetInput() {
      this.pendingKey = 1024;
      this.pendingReleaseKey = 1024;
      this.pendingX = -1;
      this.pendingY = -1;
   }

   /**
    * serviceRepaints waits until paint has run, so each frame is drawn before the queued input and
    * update change state.
    */
   public final void repaintNow() {
      this.repaint();
      this.serviceRepaints();
   }

   public static void sleepMillis(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         e.printStackTrace();
         System.out.println("Thread sleep error!");
      }

   }

   public static void stopGame() {
      Midlet.is_gamerun = false;
   }

   public static void log(String message) {
      System.out.println(message);
   }
}
