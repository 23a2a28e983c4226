/*
 * Plays the ending scene from the main menu and checks it holds on the first key, then returns to
 * the main menu after at most five more FIRE presses.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {

   @Test
   public void endingShowsItsTextThenAKeyReturnsToTheMainMenu() {
      Phone.toMainMenu();
      Phone.game.currentScreen.switchScene((byte) 1, (byte) 8, false, false);
      Phone.waitFor(ResultState.class);
      // The first key only completes the typed text.
      Phone.press(Phone.FIRE);
      assertTrue(Phone.scene() instanceof ResultState);
      // The text may take more than one page, so FIRE is pressed until the scene changes.
      for (int i = 0; i < 5 && Phone.scene() instanceof ResultState; ++i) {
         Phone.press(Phone.FIRE);
      }
      Phone.waitFor(MainMenuScreen.class);
   }
}
