package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

   @Test
   public void logosSoundQuestionSplashThenMainMenu() {
      Phone.start();
      assertTrue(Phone.scene() instanceof IntroScreen);
      for (int i = 0; i < 100 && Phone.scene() instanceof IntroScreen; ++i) {
         Phone.press(Phone.LEFT_SOFT);
      }
      Phone.waitFor(SplashScreen.class);
      assertEquals(Phone.game.currentScreen.sceneManager.stage, 1);
      Phone.press(Phone.FIRE);
      Phone.waitFor(MainMenuScreen.class);
   }
}
