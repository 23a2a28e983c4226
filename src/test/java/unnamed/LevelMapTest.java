package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelMapTest {

   /**
    * getDeclaredField looks only at fields declared in o's own class, not inherited ones.
    */
   static void set(Object o, String name, int value) throws Exception {
      java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      f.setInt(o, value);
   }

   @Test
   public void continueOpensTheMapWhereNodesAreChosenAndQuitGoesBack() throws Exception {
      Phone.toMainMenu();
      // A saved game whose newest unlock is level 1, reached from level 0.
      GameState.pendingUnlock = 1;
      GameState.pendingUnlockSource = 0;
      Preferences.save();
      GameState.pendingUnlock = -1;
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
      Phone.waitFor(LevelMapScreen.class);
      Phone.press(Phone.FIRE);
      BaseScreen map = Phone.scene();
      // Continue read the save back: the cursor starts on the new node 1, which is selected.
      assertEquals(1, GameState.pendingUnlock);
      assertNotNull(SoundCache.load());
      assertEquals(72 + 41 + 8, Phone.field(map, "cursorX"));
      assertEquals(Boolean.TRUE, Phone.field(map, "nodeSelected"));
      assertEquals(1, Phone.field(map, "selectedNode"));
      assertEquals("/music/bigmap.mid", MusicPlayer.getInstance().currentUrl);
      // A held key moves the cursor 5 px a tick.
      Phone.game.keyPressed(Phone.UP);
      // Held 450 ms, about four 100 ms ticks; the check asks for at least three ticks' 15 px
      // upward.
      Phone.sleep(450);
      Phone.game.keyReleased(Phone.UP);
      Phone.sleep(200);
      assertTrue((Integer)Phone.field(map, "cursorY") <= 28 + 143 + 8 - 15);
      // Locked boss node 2: the info text and the sliding portrait.
      set(map, "cursorX", 72 + 70 + 8);
      set(map, "cursorY", 28 + 130 + 8);
      Phone.sleep(500);
      assertEquals(2, Phone.field(map, "selectedNode"));
      assertEquals(Boolean.TRUE, Phone.field(map, "infoOpen"));
      assertTrue((Integer)Phone.field(map, "bossSlideX") > 0);
      // Node 1: confirm asks, the right soft key only closes the question.
      set(map, "cursorX", 72 + 41 + 8);
      set(map, "cursorY", 28 + 143 + 8);
      Phone.sleep(300);
      Phone.press(Phone.FIRE);
      assertEquals(Boolean.TRUE, Phone.field(map, "dialogOpen"));
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(Boolean.FALSE, Phone.field(map, "dialogOpen"));
      assertEquals(Boolean.FALSE, Phone.field(map, "exitConfirmOpen"));
      // Suspend: the pause box, then the first key resumes.
      Phone.game.hideNotify();
      assertTrue(MenuScreen.suspended);
      Phone.press(Phone.DOWN);
      assertFalse(MenuScreen.suspended);
      // The right soft key asks to quit; confirm goes to the main menu.
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(Boolean.TRUE, Phone.field(map, "exitConfirmOpen"));
      Phone.press(Phone.FIRE);
      Phone.waitFor(MainMenuScreen.class);
   }
}
