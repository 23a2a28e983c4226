package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The village (scene 2): walking, the four shops, the chatter, the stage stories, quitting,
 * leaving by the right edge and suspend, driven by key presses through the running game.
 */
public class VillageTest {

   /** Opens the village at the given story stage; the first key ends the loading screen. */
   static VillageScene2 enter(int stage) {
      GameMain game = Phone.start();
      // Up to 60 presses through the intro, stopping at the main menu or the village.
      for (int i = 0; i < 60 && !(Phone.scene() instanceof MainMenuScreen) && !(Phone.scene() instanceof VillageScene2); i++) {
         Phone.press(Phone.LEFT_SOFT);
      }
      GameState.storyStage = stage;
      game.currentScreen.switchScene((byte)1, (byte)2, false, true);
      Phone.waitFor(VillageScene2.class);
      Phone.press(Phone.FIRE);
      return (VillageScene2)Phone.scene();
   }

   static boolean is(Object o, String name) {
      return ((Boolean)Phone.field(o, name)).booleanValue();
   }

   static int num(Object o, String name) {
      return ((Number)Phone.field(o, name)).intValue();
   }

   /** Walks to the NPC of hotspot h and opens its dialogue, then pages it to its end. */
   static void talk(VillageScene2 v, int h) {
      // Compares the hotspot's x with the player's place in the world, playerX minus worldOffsetX.
      int key = ((int[][])Phone.field(v, "hotspots"))[h][0] > num(v, "playerX") - num(v, "worldOffsetX") ? Phone.RIGHT : Phone.LEFT;
      Phone.game.keyPressed(key);
      // The key stays held until hotspot h is hit, at most 2000 x 5 ms, about 10 s.
      for (int i = 0; i < 2000 && !(is(v, "hotspotHit") && num(v, "selectedHotspot") == h); i++) {
         Phone.sleep(5);
      }
      Phone.game.keyReleased(key);
      Phone.sleep(300);
      assertTrue(is(v, "hotspotHit"));
      Phone.press(Phone.FIRE);
      assertTrue(is(v, "subMenuActive"));
      skip(v);
   }

   /** Pages the open dialogue to its end. */
   static void skip(VillageScene2 v) {
      // At most 30 pages.
      for (int i = 0; i < 30 && is(v, "subMenuActive"); i++) {
         Phone.press(Phone.FIRE);
      }
      assertFalse(is(v, "subMenuActive"));
   }

   @Test
   public void village() {
      VillageScene2 v = enter(0);
      // walking: held right moves 8 px a tick, the camera follows past x 240, release stops
      Phone.game.keyPressed(Phone.RIGHT);
      // About 45 ticks of 8 px, 360 px, well past 240, so the camera has scrolled and worldOffsetX
      // is negative.
      Phone.sleep(4500);
      Phone.game.keyReleased(Phone.RIGHT);
      Phone.sleep(200);
      int x = num(v, "playerX") - num(v, "worldOffsetX");
      // x % 8 == 0 holds only while the start position is a multiple of 8.
      assertTrue(num(v, "worldOffsetX") < 0 && x % 8 == 0);
      Phone.sleep(300);
      // Still the same 300 ms later: the release stopped the walk.
      assertEquals(x, num(v, "playerX") - num(v, "worldOffsetX"));
      // Dragon: forge items 1 and 2 (ranks 2 and 2) into a rank 3 weapon for 9 * 200 gold
      GameData.setGold(5000);
      GameData.inventory.add(new Item(3));
      GameData.inventory.add(new Item(4));
      // Two items used and one forged: the inventory ends one smaller.
      int size = GameData.inventory.items.size();
      talk(v, 1);
      assertTrue(is(v, "shopOpen"));
      int[] keys = {Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.FIRE};
      for (int i = 0; i < keys.length; i++) {
         Phone.press(keys[i]);
      }
      assertEquals(3200, GameData.getGold());
      Phone.sleep(8000);
      Phone.press(Phone.FIRE);
      assertEquals(size - 1, GameData.inventory.items.size());
      assertEquals(6, GameData.equipped.id);
      // Guanyin: holding fire pours gold into spell 0 until it reaches power 1, the 5 past it
      // given back and the bar of the next power empty
      GameData.setGold(3205);
      skip(v);
      talk(v, 2);
      assertTrue(is(v, "weaponOpen"));
      Phone.game.keyPressed(Phone.FIRE);
      Phone.sleep(3000);
      Phone.game.keyReleased(Phone.FIRE);
      assertEquals(1, GameData.getSpellPower(0));
      assertEquals(3105, GameData.getGold());
      assertEquals(0, num(v, "progressX"));
      Phone.press(Phone.RIGHT_SOFT);
      skip(v);
      // Earth God: two points on row 2 (strength), applied
      GameData.setPoints(3);
      int str = GameData.getStats()[3];
      talk(v, 3);
      assertTrue(is(v, "statOpen"));
      keys = new int[]{Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.FIRE};
      for (int i = 0; i < keys.length; i++) {
         Phone.press(keys[i]);
      }
      assertEquals(str + 2, GameData.getStats()[3]);
      assertEquals(1, GameData.getPoints());
      // a point added after that and not confirmed is given back on leaving
      for (int i = 0; i < 50 && is(v, "resultOverlay"); i++) {
         Phone.sleep(100);
      }
      Phone.press(Phone.RIGHT);
      assertEquals(0, GameData.getPoints());
      Phone.press(Phone.RIGHT_SOFT);
      assertEquals(1, GameData.getPoints());
      // Laozi: learn skill 0 for its price
      skip(v);
      talk(v, 5);
      assertTrue(is(v, "skillOpen"));
      Phone.press(Phone.FIRE);
      Phone.press(Phone.FIRE);
      assertEquals(1, GameData.learned.levelOf(0));
      // 3105 - 2105: skill 0 costs 1000.
      assertEquals(2105, GameData.getGold());
      Phone.press(Phone.RIGHT_SOFT);
      skip(v);
      // Earth, Longnv and Sanzang just talk
      talk(v, 6);
      talk(v, 4);
      talk(v, 0);
      assertFalse(is(v, "overlayActive"));
      // suspend: the pause box, then the first key only resumes
      Phone.game.hideNotify();
      assertTrue(MenuScreen.suspended);
      // The key that ends the pause must not move the player.
      x = num(v, "playerX");
      Phone.press(Phone.RIGHT);
      assertFalse(MenuScreen.suspended);
      assertEquals(x, num(v, "playerX"));
      // the right end asks to leave; confirm saves and opens the level map
      Phone.game.keyPressed(Phone.RIGHT);
      // Up to 30 s holding right to reach the end.
      for (int i = 0; i < 300 && !is(v, "leaveShown"); i++) {
         Phone.sleep(100);
      }
      Phone.game.keyReleased(Phone.RIGHT);
      assertTrue(is(v, "leaveShown"));
      Phone.press(Phone.FIRE);
      Phone.waitFor(LevelMapScreen.class);
   }

   @Test
   public void storiesAndQuit() {
      VillageScene2 v = enter(2);
      assertTrue(is(v, "subMenuActive"));
      skip(v);
      // after the first story the help opens at page 7; the right soft key closes it
      assertEquals(3, GameState.storyStage);
      assertTrue(is(v, "helpShown"));
      Phone.press(Phone.RIGHT_SOFT);
      assertFalse(is(v, "overlayActive"));
      // Each pair is the stage entered and the stage its story leaves.
      int[][] stages = {{4, 5}, {6, 7}, {9, 10}};
      for (int i = 0; i < stages.length; i++) {
         v = enter(stages[i][0]);
         assertTrue(is(v, "subMenuActive"));
         assertEquals(stages[i][1], GameState.storyStage);
         Phone.press(Phone.RIGHT_SOFT);
         assertFalse(is(v, "overlayActive"));
      }
      // Stage 10 has 6 hotspots, while village() at stage 0 talks to hotspots 0 to 6.
      assertEquals(6, ((int[][])Phone.field(v, "hotspots")).length);
      // the right soft key asks to quit; confirm opens the main menu
      Phone.press(Phone.RIGHT_SOFT);
      assertTrue(is(v, "confirmShown"));
      Phone.press(Phone.FIRE);
      Phone.waitFor(MainMenuScreen.class);
   }
}
