package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rest of a combat level, run in name order on level 0: pickups, projectiles, spells,
 * in-level dialogue, suspend and death; then the bosses of levels 16 and 19. Each test hands
 * the level script its own slots (type minimap icon ms a ...), so that no script enemy walks in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatExtrasTest {
   /**
    * A travel slot of 32000 ms placed after each test's own slots, so the script does not run out
    * during a test.
    */
   static final short[] TRAVEL = {0, 1, 0, 32000};
   static GameScene level;
   static GameData hero;

   /** Holds the level, clears the field, heals the hero and gives the script the slots. */
   static void script(short[]... slots) {
      // Holding the level and waiting 300 ms lets a tick in progress end before the actors are
      // cleared.
      level.paused = true;
      Phone.sleep(300);
      // Slot 0 is left alone; only the other actors are switched off.
      for (int i = 1; i < GameScene.actors.length; ++i) {
         if (GameScene.actors[i] != null) {
            GameScene.actors[i].active = false;
         }
      }
      level.levelData.progress = 0;
      level.levelData.slots = slots;
      // Restarts the script from the first slot given.
      level.levelData.reset();
      // Each test starts at full HP and with no cooldown, whatever the previous test left behind.
      hero.hp = hero.maxHp;
      hero.cooldown = 0;
      level.paused = false;
   }

   static Actor enemy(int type, int x) {
      Actor a = new Actor(Phone.game);
      a.spawnEnemy(type, x, hero.getY(), level.elapsedMillis);
      a.addTo(GameScene.actors);
      return a;
   }

   /** The first active actor of the class (of the enemy type, unless -1). */
   static Actor find(Class type, int typeId) throws Exception {
      final Actor[] found = {null};
      until(() -> {
         for (Actor a : GameScene.actors) {
            found[0] = type.isInstance(a) && a.active && (typeId < 0 || a.typeId == typeId) ? a : found[0];
         }
         return found[0] != null;
      });
      return found[0];
   }

   /** Waits up to 10 s for the condition. */
   static void until(Callable<Boolean> c) throws Exception {
      // Checks 100 times, 100 ms apart. The final call turns a timeout into a failed assertion.
      for (int t = 0; t < 100 && !c.call(); ++t) {
         Phone.sleep(100);
      }
      assertTrue(c.call());
   }

   static void moveTo(Actor a, Actor b) {
      a.setX(b.getX());
      a.setY(b.getY());
   }

   @Test
   public void a_pickupsBounceAndApplyTheirEffect() throws Exception {
      level = InLevelMenuTest.toLevel();
      hero = GameScene.getActor();
      int items = GameData.inventory.items.size();
      for (int kind = 0; kind < 4; ++kind) {
         // A pickup slot whose last value is the kind. Setting 10 HP leaves room to see a refill.
         script(new short[]{1, 1, 1, 0, (short)kind}, TRAVEL);
         hero.hp = 10;
         final Actor p = find(BouncingEnemy.class, -1);
         assertEquals(kind, p.kind);
         // Thrown at the right wall, it comes back off it.
         p.setVx(4);
         until(() -> p.getVx() < 0);
         // It stays inside the field: x up to 320, y from 55 to 295.
         assertTrue(p.getX() <= 320 && p.getY() >= 55 && p.getY() <= 295);
         // Touching the hero collects it.
         moveTo(p, hero);
         until(() -> !p.active);
         // Its name box slides in: 134 bottle, 135 cooldown, 136 item, 137 message.
         int slot = kind == 0 ? 0 : 1;
         assertTrue(level.slotFlags[slot]);
         assertEquals(134 + kind, level.slotLabels[slot]);
         until(() -> level.slotOffsets[slot] == 0);
         // Only kind 2 adds an item, and only kind 1 starts a cooldown.
         assertEquals(kind == 2 ? items + 1 : items, GameData.inventory.items.size());
         // Carried over so the next kind is compared against this count.
         items = GameData.inventory.items.size();
         assertEquals(kind == 1, hero.cooldown > 0);
         if (kind == 0) {
            // HP refills for three seconds.
            until(() -> hero.hp == hero.maxHp);
            until(() -> level.elapsedMillis > (Long)Phone.field(hero, "healEnd"));
         } else {
            assertEquals(10, hero.hp);
         }
      }
      // An item of level 0.
      assertTrue(GameData.inventory.get(items - 1).id <= 5);
      // None in a boss fight.
      GameScene.bossActive = true;
      // Kind 3 would be collected outside a boss fight, but after 500 ms on the hero it is still
      // there.
      script(new short[]{1, 1, 1, 0, 3}, TRAVEL);
      Actor p = find(BouncingEnemy.class, -1);
      moveTo(p, hero);
      Phone.sleep(500);
      assertTrue(p.active);
      GameScene.bossActive = false;
   }

   @Test
   public void b_projectilesHitTheFirstInTheirWayAndLeave() throws Exception {
      script(TRAVEL);
      // Two type 2 enemies in the hero's line, 90 and 170 px ahead.
      final Actor near = enemy(2, hero.getX() + 90), far = enemy(2, hero.getX() + 170);
      // Slot B's spell is the hero's fire.
      Phone.press(48);
      until(() -> near.hp < near.maxHp);
      Phone.sleep(1000);
      // The shot stops at the first enemy, so the far one still has full HP a second later.
      assertEquals(far.maxHp, far.hp);
      // The shots of bajie, bonelady, bullKing, rulai and the snake, and what they leave on the hero.
      for (final int type : new int[]{25, 42, 44, 45, 30}) {
         script(TRAVEL);
         Phone.sleep(600);
         final int hp = hero.hp;
         Actor shooter = enemy(type, hero.getX() + 100);
         final Actor shot = find(SlidingEnemy.class, type);
         // Switching the shooter off leaves a single shot in the air.
         shooter.active = false;
         until(() -> hero.hp < hp);
         assertEquals(type == 42, GameData.curseStruck);
         assertEquals(type == 30, hero.venomTimer > 0);
         if (type == 44 || type == 45) {
            assertEquals(type == 44 ? 10 : 12, hero.state);
         }
         until(() -> !shot.active);
         // The curse lasts only while its shot is on screen.
         assertFalse(GameData.curseStruck);
         GameScene.bossActive = false;
         // Waits for the hero to stand again, so the next shot starts from the same state.
         until(() -> hero.state == 0);
      }
      // A shot that misses flies off the screen.
      script(TRAVEL);
      Actor shooter = enemy(30, hero.getX() + 100);
      final Actor shot = find(SlidingEnemy.class, 30);
      shooter.active = false;
      int hp = hero.hp;
      // Moving 80 px down takes the hero out of the shot's row, so the shot flies past to the left
      // edge.
      hero.setY(hero.getY() + 80);
      until(() -> !shot.active);
      assertTrue(shot.getX() < 0);
      assertEquals(hp, hero.hp);
   }

   /** The cut-in shows over the frozen level, then the spell strikes. */
   static void cast(Actor foe, int key, int row) throws Exception {
      int mp = GameData.getMp(), hp = foe.hp;
      Phone.press(key);
      // The press puts the hero in state 2 plus the spell's row and takes the MP at once.
      assertEquals(2 + row, hero.state);
      assertTrue(level.paused);
      assertNotNull(level.spellText);
      assertEquals(mp - GameData.spellCosts[row], GameData.getMp());
      int x = foe.getX();
      // An unchanged x after 400 ms shows that the level is frozen during the cut-in.
      Phone.sleep(400);
      assertEquals(x, foe.getX());
      until(() -> !level.paused);
      assertNull(level.spellText);
      until(() -> foe.hp < hp);
      // The hero stands again once the spell has struck.
      assertEquals(0, hero.state);
   }

   @Test
   public void c_spellsOfTheThreeSlotsCostMpAndStrike() throws Exception {
      script(TRAVEL);
      GameData.setLevel(6);
      // Slots A and C get spells 1 and 2; slot B keeps spell 0.
      GameData.equipSlotA = 1;
      GameData.equipSlotC = 2;
      java.lang.reflect.Field mp = GameData.class.getDeclaredField("mp");
      mp.setAccessible(true);
      // mp is private, so it is set by reflection. 45 is exactly the cost of the three casts, as
      // the 0 MP left at the end shows.
      mp.setInt(null, 45);
      Actor foe = enemy(2, 300);
      // Key 42 is * for slot A, 35 is # for slot C and 48 is 0 for slot B.
      cast(foe, 42, 1);
      cast(foe, 35, 2);
      cast(foe, 48, 0);
      // No MP left for slot A's spell.
      Phone.press(42);
      assertEquals(0, GameData.getMp());
      // With too little MP the press neither freezes the level nor changes the hero's state.
      assertFalse(level.paused);
      assertEquals(0, hero.state);
   }

   @Test
   public void d_dialogueOfTheScriptFreezesTheLevel() throws Exception {
      // A dialogue slot whose last value, 10, is the chapter to play.
      script(new short[]{2, 1, 2, 0, 10}, TRAVEL);
      until(() -> level.storyShowing);
      assertEquals(10, StoryFlow.chapter);
      ChoiceMenu menu = (ChoiceMenu)Phone.field(level, "storyPanel");
      Actor foe = enemy(2, 300);
      int x = hero.getX();
      // While the dialogue shows, keys move neither the hero nor the enemy.
      Phone.press(Phone.RIGHT);
      assertEquals(x, hero.getX());
      assertEquals(300, foe.getX());
      // The first press shows the whole line, the next turns to the next one.
      for (int t = 0; t < 10 && menu.index == 0; ++t) {
         Phone.press(Phone.FIRE);
      }
      assertEquals(1, menu.index);
      for (int t = 0; t < 10 && menu.index == 1; ++t) {
         Phone.press(Phone.DOWN);
      }
      assertEquals(2, menu.index);
      // The right soft key closes the dialogue and hands the keys back to the level.
      Phone.press(Phone.RIGHT_SOFT);
      assertFalse(level.storyShowing);
      assertSame(level, Phone.scene());
      Phone.press(Phone.RIGHT);
      assertTrue(hero.getX() > x);
      assertTrue(foe.getX() < 300);
   }

   @Test
   public void e_suspendShowsThePauseBoxThenTheSystemMenu() {
      script(TRAVEL);
      Actor foe = enemy(2, 300);
      // Acts as if the phone had hidden the game.
      Phone.game.hideNotify();
      assertTrue(MenuScreen.suspended);
      int x = foe.getX();
      Phone.sleep(500);
      // The level stays frozen while suspended.
      assertEquals(x, foe.getX());
      // The first key only clears the pause box; the system menu follows.
      Phone.press(Phone.DOWN);
      assertFalse(MenuScreen.suspended);
      Phone.waitFor(MainMenu.class);
      Phone.press(Phone.RIGHT_SOFT);
      assertSame(level, Phone.waitFor(GameScene.class));
   }

   /** An enemy's blow at 1 HP, the fade to black, the lose animation, then the right soft key. */
   static void die(Class next) throws Exception {
      script(TRAVEL);
      hero.hp = 1;
      // A type 1 enemy 40 px away lands the killing blow.
      enemy(1, hero.getX() + 40);
      until(() -> hero.state == 13);
      until(() -> level.loseShowing);
      // 255 is a full fade to black.
      assertEquals(255, hero.fadeLevel);
      final TextEffect lose = (TextEffect)Phone.field(level, "loseText");
      // While the lose animation plays, the key is ignored.
      if (lose.playing) {
         Phone.press(Phone.RIGHT_SOFT);
         assertSame(level, Phone.scene());
      }
      until(() -> !lose.playing);
      Phone.press(Phone.RIGHT_SOFT);
      Phone.waitFor(next);
      // A screen that opens with a transition prompt needs LEFT to end it, as toLevel does.
      if ((Boolean)Phone.field(Phone.game.currentScreen, "transitioning")) {
         Phone.press(Phone.LEFT);
      }
   }

   @Test
   public void f_deathLeavesToTheMainMenuFromLevelZeroAndToTheMapFromOthers() throws Exception {
      die(MainMenuScreen.class);
      // A save that unlocks node 1 from node 0, so the main menu's keys lead to the map.
      GameState.pendingUnlock = 1;
      GameState.pendingUnlockSource = 0;
      Preferences.save();
      InLevelMenuTest.keys(Phone.FIRE, Phone.FIRE);
      Phone.waitFor(LevelMapScreen.class);
      // The prompt, node 1 and its question.
      InLevelMenuTest.keys(Phone.FIRE, Phone.FIRE, Phone.FIRE);
      level = (GameScene)Phone.waitFor(GameScene.class);
      Phone.press(Phone.LEFT);
      // The level now running is stage 1.
      assertEquals(1, GameState.stage);
      die(LevelMapScreen.class);
   }

   @Test
   public void g_bossesOfLevels16And19CanBeStruckBetweenTheirShots() throws Exception {
      int[] stats = GameData.getStats();
      stats[0] = 3000;
      stats[2] = 100;
      stats[3] = 300;
      for (int n : new int[]{19, 16}) {
         level = LevelEndTest.enter(n);
         hero = GameScene.getActor();
         // Replays the level's last slot, followed by travel.
         script(level.levelData.slots[level.levelData.slots.length - 1], TRAVEL);
         Actor boss = find(Actor.class, n == 16 ? 44 : 45);
         // Closes in on the boss's row and side, the other way while confused, then strikes;
         // the boss's shots make the hero dizzy (16) or hold him (19) meanwhile.
         boolean stunned = false;
         // Up to 200 moves of 150 ms each, about 30 s, or until the boss is hit.
         for (int t = 0; t < 200 && boss.hp == boss.maxHp; ++t) {
            stunned |= hero.state == (n == 16 ? 10 : 12);
            int dx = boss.getX() - hero.getX(), dy = boss.getY() - hero.getY();
            // While effect 7 lasts, the direction chosen below is flipped.
            boolean confused = level.elapsedMillis < (Long)Phone.field(hero, "effectEnd") && (Integer)Phone.field(hero, "effect") == 7;
            // First match the boss's row to within 6 px, then get within 60 px facing it, then
            // strike with key 53, the 5 key.
            int key = Math.abs(dy) > 6 ? (dy > 0 == confused ? Phone.UP : Phone.DOWN)
                  : Math.abs(dx) > 60 || dx > 0 != hero.facing ? (dx > 0 == confused ? Phone.LEFT : Phone.RIGHT) : 53;
            Phone.game.keyPressed(key);
            Phone.sleep(150);
            Phone.game.keyReleased(key);
         }
         assertTrue("level " + n, stunned && boss.hp < boss.maxHp);
      }
   }
}
