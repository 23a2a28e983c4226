package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import HG.Main.Midlet;

public class MainMenuTest {

   @Test
   public void helpAboutSettingsExitAndMoreGames() throws Exception {
      Phone.toMainMenu();
      BaseScreen menu = Phone.scene();
      // Help: 11 pages turned with left/right, closed by the right soft key.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      assertTrue(MenuScreen.helpOpen);
      // Twelve presses over 11 pages: the page stops at the last, 10, and does not wrap.
      for (int i = 0; i < 12; ++i) {
         Phone.press(Phone.RIGHT);
      }
      assertEquals(10, MenuScreen.helpPage);
      Phone.press(Phone.RIGHT_SOFT);
      assertFalse(MenuScreen.helpOpen);
      assertEquals((byte)0, Phone.field(menu, "state"));
      // About: the text box opens, up/down scroll it, the right soft key goes back.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      assertEquals(9, Phone.field(menu, "selectedAction"));
      assertTrue(Phone.field(Phone.game.uiHelper, "lines") != null);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals((byte)0, Phone.field(menu, "state"));
      // Settings: volume in steps of 25, applied when closed.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      assertTrue(MenuScreen.settingsOpen);
      // One step of 25 leaving 25 means the volume stood at 50.
      Phone.press(Phone.LEFT);
      Phone.press(Phone.RIGHT_SOFT);
      assertFalse(MenuScreen.settingsOpen);
      assertEquals(25, MusicPlayer.getInstance().volume);
      // 0 stops the music.
      Phone.press(Phone.FIRE);
      // Two more steps from 25: the volume stops at 0 instead of going negative.
      Phone.press(Phone.LEFT);
      Phone.press(Phone.LEFT);
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(0, MusicPlayer.getInstance().volume);
      assertEquals(null, MusicPlayer.getInstance().currentUrl);
      // Exit: the question, cancelled by the right soft key.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      assertEquals(10, Phone.field(menu, "selectedAction"));
      assertEquals((byte)1, Phone.field(menu, "state"));
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals((byte)0, Phone.field(menu, "state"));
      // More games: confirming hands the link to the phone and ends the game.
      Phone.press(Phone.UP);
      Phone.press(Phone.UP);
      Phone.press(Phone.FIRE);
      assertEquals(127, Phone.field(menu, "selectedAction"));
      Phone.press(Phone.FIRE);
      // Gives the game time to stop before is_gamerun is read.
      Phone.sleep(500);
      assertFalse(Midlet.is_gamerun);
   }
}
