/*
 * Drives the two in-level menus by simulated key presses and reads their private fields by name to
 * check cursors, tabs and open panels. toLevel reaches level 0 once, and the later tests build on
 * the state each earlier one leaves, so the name order matters. Every test except the quitting
 * ones opens a menu and ends with backInLevel, which checks that the very same GameScene object
 * comes back with its released HUD images reloaded. The last two tests quit to the main menu, and
 * k then re-enters a level to check that quitting saved the gold.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-level menus, run in name order on one level 0: the system menu (left soft key, scene 5)
 * and the character menu (right soft key, scene 4) with its five tabs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InLevelMenuTest {
   /**
    * Set by toLevel and compared by identity in backInLevel.
    */
   static GameScene level;

   /** The opening story from the main menu (a confirmed new game when a save exists), skipped. */
   static GameScene toLevel() {
      // With a save, New Game asks for confirmation first, so the extra presses confirm it before
      // the village opens.
      if (GameState.hasSave) {
         Phone.press(Phone.FIRE);
         Phone.press(Phone.DOWN);
         Phone.press(Phone.FIRE);
         Phone.press(Phone.FIRE);
         Phone.press(Phone.LEFT);
         Phone.waitFor(VillageScene.class);
      } else {
         VillageStoryTest.openStory();
      }
      // The right soft key ends an open dialogue, then skips the story.
      for (int i = 0; i < 10 && !(Phone.scene() instanceof GameScene); ++i) {
         Phone.press(Phone.RIGHT_SOFT);
      }
      level = (GameScene)Phone.waitFor(GameScene.class);
      Phone.press(Phone.LEFT); // ends the transition prompt
      return level;
   }

   /**
    * Presses the key and waits until the current screen is an instance of type.
    */
   static BaseScreen open(int key, Class type) {
      Phone.press(key);
      return Phone.waitFor(type);
   }

   /**
    * Reads a private numeric field through Phone.field, so a renamed field fails here at run time.
    */
   static int i(Object o, String name) {
      return ((Number)Phone.field(o, name)).intValue();
   }

   static boolean b(Object o, String name) {
      return ((Boolean)Phone.field(o, name)).booleanValue();
   }

   /** Back in the same level, with the HUD images the menu released loaded again. */
   static void backInLevel(int key) {
      Phone.press(key);
      assertSame(level, Phone.waitFor(GameScene.class));
      assertNotNull(Phone.field(level, "numWhite"));
      assertNotNull(Phone.field(level, "foreLayer"));
   }

   static void keys(int... ks) {
      for (int k : ks) {
         Phone.press(k);
      }
   }

   @Test
   public void a_systemMenuArrowHelpSettingsQuitNoContinue() {
      toLevel();
      int x = GameScene.getActor().getX();
      MainMenu m = (MainMenu)open(Phone.LEFT_SOFT, MainMenu.class);
      assertNull(MusicPlayer.getInstance().currentUrl);
      keys(Phone.UP);
      assertEquals(3, i(m, "cursor"));
      keys(Phone.DOWN, Phone.DOWN);
      assertEquals(1, i(m, "cursor"));
      // FIRE on entry 1 opens help, and two RIGHT presses turn it to page 2.
      keys(Phone.FIRE, Phone.RIGHT, Phone.RIGHT);
      assertTrue(MenuScreen.helpOpen);
      assertEquals(2, MenuScreen.helpPage);
      keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
      assertFalse(MenuScreen.helpOpen);
      assertTrue(MenuScreen.settingsOpen);
      // One RIGHT in settings raises the volume to 75.
      keys(Phone.RIGHT, Phone.RIGHT_SOFT);
      assertFalse(MenuScreen.settingsOpen);
      assertEquals(75, MusicPlayer.getInstance().volume);
      // Entry 3 asks to quit (state 1), and the right soft key answers no (state 0).
      keys(Phone.DOWN, Phone.FIRE);
      assertEquals(1, i(m, "state"));
      keys(Phone.RIGHT_SOFT);
      assertEquals(0, i(m, "state"));
      // DOWN wraps from 3 to 0, the resume entry, which FIRE picks in backInLevel.
      keys(Phone.DOWN);
      assertSame(m, Phone.scene());
      backInLevel(Phone.FIRE);
      assertEquals("/music/mission.mid", MusicPlayer.getInstance().currentUrl);
      // The level stood still while the menu was open.
      assertEquals(x, GameScene.getActor().getX());
   }

   @Test
   public void b_suspendInSystemMenuFirstKeyOnlyResumes() {
      MainMenu m = (MainMenu)open(Phone.LEFT_SOFT, MainMenu.class);
      Phone.game.hideNotify();
      assertTrue(MenuScreen.suspended);
      keys(Phone.DOWN);
      assertFalse(MenuScreen.suspended);
      assertEquals(0, i(m, "cursor"));
      backInLevel(Phone.RIGHT_SOFT);
      assertEquals("/music/mission.mid", MusicPlayer.getInstance().currentUrl);
   }

   @Test
   public void c_tabsWrapWithHashAndStar() {
      // Key 42 is star and 35 is hash: star from tab 0 wraps to 4, and hash from 4 wraps to 0.
      SkillMenuScreen s = (SkillMenuScreen)open(Phone.RIGHT_SOFT, SkillMenuScreen.class);
      keys(42);
      assertEquals(4, i(s, "tabIndex"));
      keys(35);
      assertEquals(0, i(s, "tabIndex"));
      for (int t = 1; t <= 5; ++t) {
         keys(35);
         assertEquals(t % 5, i(s, "tabIndex"));
         // The tab header plays sequence tab + 1.
         assertEquals(t % 5 + 1, ((AnimSprite)Phone.field(s, "pauseMenu")).currentAnim);
      }
      backInLevel(Phone.RIGHT_SOFT);
   }

   @Test
   public void d_statusTabWalksTheSixAttributes() {
      SkillMenuScreen s = (SkillMenuScreen)open(Phone.RIGHT_SOFT, SkillMenuScreen.class);
      // LEFT from cell 0 wraps to the last of the six cells, 5.
      keys(Phone.LEFT);
      assertEquals(5, i(s, "selectedCell"));
      keys(Phone.UP);
      assertEquals(3, i(s, "selectedCell"));
      keys(Phone.DOWN, Phone.DOWN, Phone.RIGHT);
      assertEquals(2, i(s, "selectedCell"));
      backInLevel(Phone.RIGHT_SOFT);
   }

   @Test
   public void e_weaponsTabEquipsWithTheFlight() {
      Item axe = new Item(4);
      GameData.inventory.add(axe);
      SkillMenuScreen s = (SkillMenuScreen)open(Phone.RIGHT_SOFT, SkillMenuScreen.class);
      // Hash moves to the weapons tab, where the cursor starts on the equipped weapon.
      keys(35, Phone.FIRE);
      // The equipped weapon asks nothing.
      assertFalse(b(s, "equipConfirmOpen"));
      keys(Phone.RIGHT, Phone.FIRE);
      assertTrue(b(s, "equipConfirmOpen"));
      keys(Phone.RIGHT_SOFT);
      assertFalse(b(s, "equipConfirmOpen"));
      assertSame(s, Phone.scene());
      // The assertion below expects defence to change by +12 - 3, a net +9, once the axe is
      // equipped.
      int def = GameData.getDefense();
      keys(Phone.FIRE, Phone.FIRE);
      // The swap lands only after the flight animation, so this polls for up to five seconds.
      for (int t = 0; t < 50 && GameData.equipped != axe; ++t) {
         Phone.sleep(100);
      }
      assertSame(axe, GameData.equipped);
      assertEquals(4, GameData.getStats()[10]);
      assertEquals(def + 12 - 3, GameData.getDefense());
      backInLevel(Phone.RIGHT_SOFT);
   }

   @Test
   public void f_spellsTabSetsAQuickSlot() {
      SkillMenuScreen s = (SkillMenuScreen)open(Phone.RIGHT_SOFT, SkillMenuScreen.class);
      // Two hash presses reach the spells tab, where spell 0 is open and spell 4 is locked.
      keys(35, 35);
      assertFalse(GameData.isSpellLocked(0));
      assertTrue(GameData.isSpellLocked(4));
      // UP leaves spell 0 for an entry that FIRE cannot assign, so no slot choice opens.
      keys(Phone.UP, Phone.FIRE);
      assertFalse(b(s, "choosingSlot"));
      keys(Phone.DOWN, Phone.FIRE);
      assertTrue(b(s, "choosingSlot"));
      // LEFT picks slot C, and spell 0 goes into it.
      keys(Phone.LEFT, Phone.FIRE);
      for (int t = 0; t < 50 && b(s, "choosingSlot"); ++t) {
         Phone.sleep(100);
      }
      assertEquals(0, GameData.equipSlotC);
      backInLevel(Phone.RIGHT_SOFT);
   }

   @Test
   public void g_missionAndTreasuresTab() {
      GameData.treasuresFound[6] = true;
      SkillMenuScreen s = (SkillMenuScreen)open(Phone.RIGHT_SOFT, SkillMenuScreen.class);
      // Star twice from tab 0 goes 0 to 4 to 3.
      keys(42, 42);
      assertEquals(3, i(s, "tabIndex"));
      // Left from the first treasure scrolls to the seventh.
      keys(Phone.LEFT);
      // The treasure index is cursorIndex plus scrollOffset; LEFT from the first wraps to index 6,
      // and RIGHT wraps back to 0.
      assertEquals(6, i(s, "cursorIndex") + i(s, "scrollOffset"));
      keys(Phone.RIGHT);
      assertEquals(0, i(s, "cursorIndex") + i(s, "scrollOffset"));
      backInLevel(Phone.RIGHT_SOFT);
   }

   @Test
   public void h_suspendInCharacterMenuFirstKeyResumesMusic() {
      SkillMenuScreen s = (SkillMenuScreen)open(Phone.RIGHT_SOFT, SkillMenuScreen.class);
      Phone.game.hideNotify();
      assertTrue(MenuScreen.suspended);
      // Suspending drops the music player.
      assertNull(Phone.field(MusicPlayer.getInstance(), "player"));
      // This hash is used up by resuming, so the tab stays at 0.
      keys(35);
      assertFalse(MenuScreen.suspended);
      assertEquals(0, i(s, "tabIndex"));
      assertEquals("/music/mission.mid", MusicPlayer.getInstance().currentUrl);
      backInLevel(Phone.RIGHT_SOFT);
   }

   @Test
   public void i_systemTabResumeHelpSettingsQuitNo() {
      SkillMenuScreen s = (SkillMenuScreen)open(Phone.RIGHT_SOFT, SkillMenuScreen.class);
      // Star from tab 0 wraps to the system tab, and DOWN moves from resume to help.
      keys(42, Phone.DOWN, Phone.FIRE);
      assertTrue(MenuScreen.helpOpen);
      keys(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE);
      assertFalse(MenuScreen.helpOpen);
      assertTrue(MenuScreen.settingsOpen);
      // LEFT lowers the volume from 75 to 50 while the music keeps playing.
      keys(Phone.LEFT, Phone.RIGHT_SOFT);
      assertEquals(50, MusicPlayer.getInstance().volume);
      assertEquals("/music/mission.mid", MusicPlayer.getInstance().currentUrl);
      keys(Phone.DOWN, Phone.FIRE);
      assertTrue(b(s, "confirmActive"));
      keys(Phone.RIGHT_SOFT);
      assertFalse(b(s, "submenuActive"));
      // DOWN wraps the submenu from quit back to resume, which FIRE then picks.
      keys(Phone.DOWN);
      assertEquals(0, i(s, "submenuIndex"));
      backInLevel(Phone.FIRE);
   }

   @Test
   public void j_systemTabQuitDropsTheLevel() {
      open(Phone.RIGHT_SOFT, SkillMenuScreen.class);
      // UP wraps to quit, and the second FIRE confirms it.
      keys(42, Phone.UP, Phone.FIRE, Phone.FIRE);
      Phone.waitFor(MainMenuScreen.class);
      assertNull(Phone.game.currentScreen.gameScene);
      assertEquals("/music/mainmenu.mid", MusicPlayer.getInstance().currentUrl);
      assertTrue(GameState.hasSave);
   }

   @Test
   public void k_systemMenuQuitSavesAndDropsTheLevel() {
      toLevel();
      GameData.setGold(1234);
      open(Phone.LEFT_SOFT, MainMenu.class);
      // UP wraps to quit, FIRE asks, and the left soft key confirms.
      keys(Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
      Phone.waitFor(MainMenuScreen.class);
      assertNull(Phone.game.currentScreen.gameScene);
      // Gold is cleared so that only reading the save back can restore 1234.
      GameData.setGold(0);
      SoundCache.load();
      assertEquals(1234, GameData.getGold());
   }
}
