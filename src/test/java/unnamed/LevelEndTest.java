package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The end of a won level, run in name order on one game: the result screen over level 0, leaving it
 * (cleared, unlocked, saved, on to the village story, the map or the ending), the gains in the
 * village and the character menu, and the treasures and hidden levels of GameScene's table.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {
   /**
    * Shared by all four tests: each continues from the scene and game state the one before left,
    * so they only pass when run from a_ in name order.
    */
   static GameScene level;

   static int i(String name) {
      return InLevelMenuTest.i(level, name);
   }

   /** The script run out and its enemies gone: the game loop then wins the level. */
   static void win() {
      // Progress equal to the slot count marks the script as run out.
      level.levelData.progress = level.levelData.slots.length;
      // Kind 1 actors are switched off on every pass, not once, so any that appear during the wait
      // are cleared too; the wait gives up after 50 passes of 100 ms, about 5 s.
      for (int t = 0; t < 50 && !level.inMenu; ++t) {
         for (Actor a : GameScene.actors) {
            if (a != null && a.kind == 1) {
               a.active = false;
            }
         }
         Phone.sleep(100);
      }
      assertTrue(level.inMenu);
   }

   /** Waits for the result screen to reach the phase (the title gone for phase 0). */
   static void phase(int p) {
      // Waits up to 1500 x 10 ms, about 15 s, and keeps waiting while resultIntro is set even if
      // the phase is already reached, so phase(0) returns only once the title is gone.
      for (int t = 0; t < 1500 && (i("resultPhase") < p || InLevelMenuTest.b(level, "resultIntro")); ++t) {
         Phone.sleep(10);
      }
      assertTrue(i("resultPhase") >= p);
   }

   /** Enters level n as the level map does, past the transition prompt. */
   static GameScene enter(int n) {
      GameState.stage = n;
      Phone.game.currentScreen.switchScene((byte) 1, (byte) 3, false, true);
      level = (GameScene)Phone.waitFor(GameScene.class);
      Phone.press(Phone.LEFT);
      return level;
   }

   /** Enters level n, wins it with the hero's HP at hp (0: full), skips to the OK key and leaves. */
   static BaseScreen clear(int n, int hp, Class next) {
      enter(n);
      win();
      // Set after the win and before phase 0, so the result screen counts this HP.
      if (hp > 0) {
         GameScene.getActor().hp = hp;
      }
      phase(0);
      // Fire skips the counting, at most 10 presses up to phase 6; phase(7) then waits for the
      // rest, since the left soft key only leaves at phase 7.
      for (int t = 0; t < 10 && i("resultPhase") < 6; ++t) {
         Phone.press(Phone.FIRE);
      }
      phase(7);
      Phone.press(Phone.LEFT_SOFT);
      return Phone.waitFor(next);
   }

   @Test
   public void a_resultCountsUpRaisesTheLevelAndStampsTheGrade() {
      level = InLevelMenuTest.toLevel();
      // Taken before the win: lv and pts to measure the gains, x to show the hero stays frozen
      // under the result screen.
      int lv = GameData.getLevel(), pts = GameData.getPoints(), x = GameScene.getActor().getX();
      win();
      assertTrue(InLevelMenuTest.b(level, "resultIntro"));
      phase(0);
      assertEquals(-30, i("introY"));
      // Attack x 20, defense x 30 and HP count up 10 a frame, one line after the other.
      int[] bonus = {GameData.getAtk() * 20, GameData.getDefense() * 30, GameScene.getActor().hp};
      boolean[] counted = new boolean[3];
      for (int t = 0; t < 1000 && i("resultPhase") < 3; ++t) {
         int p = i("resultPhase"), n = i("resultTimer");
         // A line counts as seen only when caught strictly between 0 and its target and on a
         // multiple of 10, which proves it counted up by tens; attack 5 gives a target of 100, so
         // any of 10 to 90 marks it.
         counted[p % 3] |= p < 3 && n > 0 && n < bonus[p % 3] && n % 10 == 0;
         Phone.sleep(10);
      }
      assertArrayEquals(new boolean[]{true, true, true}, counted);
      // Counting the total: the left soft key does nothing yet, fire skips to the EXP bar.
      Phone.press(Phone.LEFT_SOFT);
      assertSame(level, Phone.scene());
      assertEquals(3, i("resultPhase"));
      Phone.press(Phone.FIRE);
      assertEquals(4, i("resultPhase"));
      // Up to 5 s for the EXP bar to raise the level.
      for (int t = 0; t < 500 && GameData.getLevel() == lv; ++t) {
         Phone.sleep(10);
      }
      assertEquals(lv + 1, GameData.getLevel());
      assertTrue(((AnimSprite)Phone.field(level, "levelUpEffect")).playing);
      phase(5);
      assertTrue(InLevelMenuTest.b(level, "shaking"));
      phase(7);
      assertFalse(InLevelMenuTest.b(level, "shaking"));
      // Committed: 2 points a level gained, the rest of the gain carried into the next level.
      int gained = GameData.getLevel() - lv;
      assertTrue(gained >= 2);
      // Two points for each level, so 3 levels gained means pts + 6.
      assertEquals(pts + 2 * gained, GameData.getPoints());
      int need = GameData.getStats()[9];
      // Stat 9 must lie within one level's span of levelThresholds: thresholds of 100 and 250
      // allow 1 to 150.
      assertTrue(need > 0 && need <= GameData.levelThresholds[GameData.getLevel()] - GameData.levelThresholds[GameData.getLevel() - 1]);
      // The level stays frozen underneath.
      Phone.press(Phone.RIGHT);
      assertEquals(x, GameScene.getActor().getX());
      assertEquals(7, i("resultPhase"));
   }

   @Test
   public void b_leavingClearsUnlocksSavesAndGoesOn() {
      // The end of chapter 1 (level 0 at story stage 1): the village story.
      Phone.press(Phone.LEFT_SOFT);
      Phone.waitFor(VillageScene2.class);
      assertEquals(2, GameState.storyStage);
      assertTrue(GameState.levelFlags[0][2]);
      assertTrue(GameState.levelFlags[1][0]);
      assertEquals(1, GameState.pendingUnlock);
      assertEquals(0, GameState.pendingUnlockSource);
      // The in-memory values are cleared so that load() can only get them back from the save
      // written on leaving.
      GameState.pendingUnlock = -1;
      GameState.levelFlags[0][2] = false;
      Preferences.load();
      assertEquals(1, GameState.pendingUnlock);
      assertTrue(GameState.levelFlags[0][2]);
      // Not a chapter end: the level map, the next node on the route opened.
      clear(1, 0, LevelMapScreen.class);
      assertTrue(GameState.levelFlags[1][2]);
      assertEquals(2, GameState.pendingUnlock);
      assertEquals(1, GameState.pendingUnlockSource);
      // Level 8 skips hidden level 9.
      clear(8, 0, LevelMapScreen.class);
      assertEquals(10, GameState.pendingUnlock);
      assertFalse(GameState.levelFlags[9][0]);
      // The last level at story stage 10: the ending, nothing left to unlock.
      GameState.storyStage = 10;
      clear(19, 0, ResultState.class);
      assertEquals(11, GameState.storyStage);
      assertTrue(GameState.levelFlags[19][2]);
      assertEquals(-1, GameState.pendingUnlock);
   }

   @Test
   public void c_gainsShowInTheVillageAndTheCharacterMenu() {
      VillageScene2 v = VillageTest.enter(11);
      int str = GameData.getStats()[3], lv = GameData.getLevel();
      assertTrue(lv >= 3);
      assertEquals(2 * (lv - 1), GameData.getPoints());
      // The Earth God spends two of the points on strength.
      VillageTest.talk(v, 3);
      assertTrue(VillageTest.is(v, "statOpen"));
      InLevelMenuTest.keys(Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE);
      assertEquals(str + 2, GameData.getStats()[3]);
      assertEquals(2 * (lv - 1) - 2, GameData.getPoints());
      // In the next level the character menu lets spell 1 (player level 3) be set.
      enter(1);
      SkillMenuScreen s = (SkillMenuScreen)InLevelMenuTest.open(Phone.RIGHT_SOFT, SkillMenuScreen.class);
      InLevelMenuTest.keys(35, 35, Phone.DOWN, Phone.FIRE);
      assertTrue(InLevelMenuTest.b(s, "choosingSlot"));
      InLevelMenuTest.keys(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
      assertSame(level, Phone.waitFor(GameScene.class));
   }

   @Test
   public void d_treasuresAndHiddenLevelsFollowTheTable() {
      // No level-ups from here: the totals, and so the grades, stay put.
      GameData.getStats()[9] = 1 << 20;
      // {level, strength, hero HP (0 full), treasure found (-1 none), queued hidden level}
      // Strength 100 gives every level grade 6; strength 0 and 1 HP stay below grade 4 on level 11.
      int[][] rows = {
         {2, 100, 0, 0, 3}, {2, 100, 0, -1, 3}, {3, 100, 0, -1, -1}, {7, 100, 1, -1, -1}, {7, 100, 0, 1, 9},
         {9, 100, 0, 2, -1}, {11, 0, 1, -1, -1}, {11, 100, 0, 4, 12}, {12, 0, 1, 3, -1},
         {16, 100, 0, -1, -1}, {14, 100, 0, 5, 15}, {16, 100, 0, 6, 18}};
      // Row order matters: each row sees the treasures earlier rows found, so level 2 gives
      // treasure 0 only the first time, and level 16 gives treasure 6 only after level 14 has
      // given 5.
      for (int[] r : rows) {
         String at = "level " + r[0] + " with treasure " + r[3];
         // Treasures are counted before and after, so a reward row must add exactly one and any
         // other row none.
         int owned = 0;
         for (boolean b : GameData.treasuresFound) {
            owned += b ? 1 : 0;
         }
         // Strength is set before entering, so the grade of this clear is computed from it.
         GameData.getStats()[3] = r[1];
         clear(r[0], r[2], LevelMapScreen.class);
         assertEquals(at, r[3] >= 0, InLevelMenuTest.b(level, "rewardGiven"));
         assertTrue(at, r[3] < 0 || GameData.treasuresFound[r[3]]);
         int now = 0;
         for (boolean b : GameData.treasuresFound) {
            now += b ? 1 : 0;
         }
         assertEquals(at, owned + (r[3] >= 0 ? 1 : 0), now);
         assertEquals(at, r[4], GameState.secondUnlock);
         assertTrue(at, r[4] < 0 || GameState.levelFlags[r[4]][0]);
      }
      // All seven treasures queue level 18 as if reached from 17.
      assertEquals(17, GameState.secondUnlockSource);
   }
}
