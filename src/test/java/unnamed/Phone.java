package unnamed;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import HG.Main.Midlet;

/**
 * Starts the game in MicroEmulator, as the README's start command does, and presses its keys.
 * It needs a display (.ci/run starts Xvfb).
 */
final class Phone {
   /**
    * The key codes the emulated device sends for these keys.
    */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
   static GameMain game;

   static GameMain start() {
      // The emulator starts once per JVM, so every test class shares one running game and its
      // state.
      if (game == null) {
         // Records are kept in memory, so no save outlives the JVM.
         org.microemu.app.Main.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "320", "240", "HG.Main.Midlet"});
         // Polls up to 300 x 100 ms, about 30 s, for a game with a current screen; returns null if
         // none appears.
         for (int i = 0; i < 300 && game == null; ++i) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof Midlet && ((Midlet)midlet).gameMain != null && ((Midlet)midlet).gameMain.currentScreen != null) {
               game = ((Midlet)midlet).gameMain;
            }
            sleep(100);
         }
      }
      return game;
   }

   /** From start-up to the main menu, answering the sound question with music on. */
   static void toMainMenu() {
      start();
      // The left soft key goes through the logos and the sound question, at most 100 presses.
      for (int i = 0; i < 100 && scene() instanceof IntroScreen; ++i) {
         press(LEFT_SOFT);
      }
      waitFor(SplashScreen.class);
      press(FIRE);
      waitFor(MainMenuScreen.class);
   }

   /** A field of a scene that keeps it private. */
   static Object field(Object o, String name) {
      try {
         java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   static BaseScreen scene() {
      return game.currentScreen.currentState;
   }

   /** Waits until the scene is of the given class and has finished loading. */
   static BaseScreen waitFor(Class type) {
      for (int i = 0; i < 300; ++i) {
         // A scene of the right class still loading does not count; after a match, 300 ms more
         // lets it settle.
         if (type.isInstance(scene()) && !game.currentScreen.loadingBar.active) {
            sleep(300);
            return scene();
         }
         sleep(100);
      }
      // After about 30 s, fails naming the scene actually shown.
      throw new AssertionError("no " + type.getName() + " but " + scene());
   }

   /** One press and release, delivered on the next ticks of the game loop. */
   static void press(int key) {
      // 250 ms on each side is longer than a 100 ms tick, so the game loop sees both the press and
      // the release.
      game.keyPressed(key);
      sleep(250);
      game.keyReleased(key);
      sleep(250);
   }

   static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }
}
