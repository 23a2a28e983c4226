/*
 * Drives the game from launch past the intro and splash screens to the main menu, then checks the
 * menu music, the pace of the game loop and a resume after suspend. The tick count samples
 * GameMain.lastTickTime every 2 ms for two seconds and counts each change as one tick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

   @Test
   public void startsWithLogosSoundQuestionSplashThenMainMenuAndResumesAfterSuspend() {
      Phone.start();
      assertTrue(Phone.scene() instanceof IntroScreen);
      // The left soft key answers the sound question with music on.
      for (int i = 0; i < 100 && Phone.scene() instanceof IntroScreen; ++i) {
         Phone.press(Phone.LEFT_SOFT);
      }
      Phone.waitFor(SplashScreen.class);
      assertEquals(1, Phone.game.currentScreen.loadingBar.stage);
      Phone.press(Phone.FIRE);
      Phone.waitFor(MainMenuScreen.class);
      assertTrue(MusicPlayer.getInstance().volume > 0);
      assertEquals("/music/mainmenu.mid", MusicPlayer.getInstance().currentUrl);
      // A tick takes 100 ms, however short its work: about 20 in two seconds.
      int ticks = 0;
      for (long t = System.currentTimeMillis(), last = GameMain.lastTickTime; System.currentTimeMillis() - t < 2000; Phone.sleep(2)) {
         ticks += GameMain.lastTickTime != last ? 1 : 0;
         last = GameMain.lastTickTime;
      }
      // 21 rather than 20 allows one extra tick caught at the edge of the two-second window.
      assertTrue(ticks <= 21);

      // hideNotify is the MIDP call made when the game loses the screen; here it must set the
      // suspended flag.
      Phone.game.hideNotify();
      assertTrue(MenuScreen.suspended);
      Phone.sleep(300);
      Phone.press(Phone.DOWN);
      assertFalse(MenuScreen.suspended);
      assertTrue(Phone.scene() instanceof MainMenuScreen);
      assertEquals("/music/mainmenu.mid", MusicPlayer.getInstance().currentUrl);
   }
}
