/*
 * Builds the game on the first start and runs it on a thread of its own; pause and resume only
 * toggle GameMain.running. The thread calls initGame once, then tick until is_gamerun is false,
 * and then tears the app down itself.
 */
package HG.Main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMain;
import unnamed.MusicPlayer;

/**
 * Start class: shows the game canvas and runs its loop on a thread of its own until
 * GameMain.stopGame clears is_gamerun.
 */
public final class Midlet extends MIDlet implements Runnable {
   public static boolean is_gamerun = false;
   public GameMain gameMain = null;

   protected final void startApp() {
      // startApp also runs after each resume, so this guard keeps a single GameMain and a single
      // loop thread.
      if (this.gameMain == null) {
         this.gameMain = new GameMain(this);
         Display.getDisplay(this).setCurrent(this.gameMain);
         // Set before the thread starts, so its loop does not end at once.
         is_gamerun = true;
         new Thread(this).start();
      }
      this.gameMain.running = true;
   }

   protected final void pauseApp() {
      this.gameMain.running = false;
   }

   protected final void destroyApp(boolean unconditional) {
      is_gamerun = false;
      MusicPlayer.getInstance().stop();
   }

   public final void run() {
      this.gameMain.initGame();
      while (is_gamerun) {
         this.gameMain.tick();
      }
      // Leaving the loop by itself stops the music and ends the app.
      this.destroyApp(true);
      this.notifyDestroyed();
   }

   public final void WebRequest(String url) {
      try {
         // A URL the platform cannot handle is only printed.
         this.platformRequest(url);
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }
   }
}
