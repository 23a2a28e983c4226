package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A combat level (scene 3), run in name order on one level 0: loading, the level script's
 * enemies against the hero, the scrolling view and its HUD minimap, and the hero's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
   static GameScene level;

   static Actor enemy() {
      Actor near = null;
      GameData hero = GameScene.getActor();
      // Skips slot 0 and enemies in state 7, and keeps the one nearest the hero in x.
      for (int i = 1; i < GameScene.actors.length; ++i) {
         Actor a = GameScene.actors[i];
         if (a != null && a.active && a.kind == 1 && a.state != 7
               && (near == null || Math.abs(a.getX() - hero.getX()) < Math.abs(near.getX() - hero.getX()))) {
            near = a;
         }
      }
      return near;
   }

   static int i(String name) {
      return InLevelMenuTest.i(level, name);
   }

   @Test
   public void a_enteringLoadsTheLevelBehindTheLoadingBar() {
      level = InLevelMenuTest.toLevel();
      SceneManager bar = Phone.game.currentScreen.loadingBar;
      // Stage 1 means loading finished; more than ten steps shows the bar grew while it ran.
      assertEquals(1, bar.stage);
      assertTrue(InLevelMenuTest.i(bar, "steps") > 10);
      // Level 0's script has four slots, and one sprite is loaded per enemy type of the level.
      assertEquals(4, level.levelData.slots.length);
      assertEquals(GameState.enemyTypes[0].length, BattleData.enemySprites.length);
      for (int k = 0; k < BattleData.enemySprites.length; ++k) {
         assertNotNull(BattleData.enemySprites[k]);
      }
      assertNotNull(Phone.field(level, "backLayer"));
      assertNotNull(Phone.field(level, "foreLayer"));
      assertEquals("/music/mission.mid", MusicPlayer.getInstance().currentUrl);
   }

   @Test
   public void b_enemiesComeHurtTheHeroAndDieOfItsBlows() {
      GameData hero = GameScene.getActor();
      Actor e = null;
      // Waits up to 5 s for the first enemy.
      for (int t = 0; t < 50 && (e = enemy()) == null; ++t) {
         Phone.sleep(100);
      }
      assertNotNull(e);
      assertTrue(e.typeId == GameState.enemyTypes[0][0] || e.typeId == GameState.enemyTypes[0][1]);
      // Column 0 of the enemy table is the enemy's maximum HP.
      assertEquals(BattleData.enemyTable[e.typeId][0], e.maxHp);
      for (int t = 0; t < 100 && hero.hp == hero.maxHp; ++t) {
         Phone.sleep(100);
      }
      assertTrue(hero.hp < hero.maxHp);
      // Column 4 is the reach from which it hit the hero.
      assertTrue(Math.abs(e.getX() - hero.getX()) <= BattleData.enemyTable[e.typeId][4]);
      int gold = GameData.getGold();
      boolean shown = false;
      for (int t = 0; t < 80 && (e = enemy()) != null; ++t) {
         // Turns toward the enemy before each blow with key 53.
         if (e.getX() > hero.getX() != hero.facing) {
            Phone.press(e.getX() > hero.getX() ? Phone.RIGHT : Phone.LEFT);
         }
         Phone.press(53);
         if (BattleData.hitTime >= 0 && e.hp > 0) {
            // The hit bar shows the HP share for one second after the hit: 30 of 40 HP gives 75.
            shown |= BattleData.hitHpPercent == e.hp * 100 / e.maxHp && level.elapsedMillis - BattleData.hitTime <= 1000L;
         }
      }
      assertNull(enemy());
      assertTrue(shown);
      // Killing the enemies pays 10 gold in all.
      assertEquals(gold + 10, GameData.getGold());
   }

   @Test
   public void c_theViewScrollsWhileTravellingAndFollowsTheHero() {
      // The next slot travels long enough for the rest of this class.
      level.levelData.slots[level.levelData.progress][3] = 30000;
      // The last enemy may still be dying; travel waits for it.
      for (int t = 0; t < 50 && level.bgSpeed == 0; ++t) {
         Phone.sleep(100);
      }
      int bg = i("bgScroll"), back = i("backScroll"), fore = i("foreScroll");
      Phone.sleep(400);
      assertTrue(level.levelData.progress < level.levelData.slots.length);
      // All three layers have moved while travelling.
      assertTrue(i("bgScroll") != bg && i("backScroll") != back && i("foreScroll") != fore);
      // The minimap marker has slid to the node of the slots run.
      assertEquals(level.levelData.progress * level.stageStep, level.markerPos);
      GameData hero = GameScene.getActor();
      Phone.game.keyPressed(Phone.DOWN);
      // Two seconds of DOWN reach the lowest row, 280, where the view offset is at its maximum of
      // 80.
      Phone.sleep(2000);
      Phone.game.keyReleased(Phone.DOWN);
      assertEquals(280, hero.getY());
      assertEquals(80, GameState.viewOffset);
      Phone.press(Phone.UP);
      // After one step up, the offset is y - 120, capped at 80: at y 190 it is 70.
      assertEquals(Math.min(80, hero.getY() - 120), GameState.viewOffset);
      // The enemy's bar and name are gone a second after the last hit.
      assertTrue(level.elapsedMillis - BattleData.hitTime > 1000L);
   }

   /** The key held through one whole tick puts the hero in the state, playing the action. */
   static void act(GameData hero, int key, int state, int action) {
      Phone.game.keyPressed(key);
      Phone.sleep(150);
      assertEquals(state, hero.state);
      assertEquals(action, hero.action);
      Phone.game.keyReleased(key);
   }

   @Test
   public void d_theHeroWalksStrikesSpinsAndGuards() {
      GameData hero = GameScene.getActor();
      int x = hero.getX();
      Phone.game.keyPressed(Phone.RIGHT);
      Phone.sleep(200);
      // Walking right turns the hero and moves him. The action is 0 while moving and 10 once he
      // stops.
      assertTrue(hero.facing);
      assertTrue(hero.getX() > x);
      assertEquals(0, hero.action);
      Phone.game.keyReleased(Phone.RIGHT);
      Phone.sleep(200);
      assertEquals(10, hero.action);
      // Key 53 strikes: state 1, action 4.
      act(hero, 53, 1, 4);
      Phone.sleep(1000);
      // Spin and guard need their skills.
      Phone.press(55);
      Phone.press(57);
      // Without their skills, keys 55 and 57 leave the hero in state 0.
      assertEquals(0, hero.state);
      GameData.learned.learn(0);
      GameData.learned.learn(1);
      // Key 55 spins and key 57 guards.
      act(hero, 55, 9, 11);
      Phone.sleep(1500);
      act(hero, 57, 11, 1);
      assertTrue(hero.animation.duration(hero.action) > 0);
   }
}
