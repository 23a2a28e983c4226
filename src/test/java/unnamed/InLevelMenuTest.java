package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class InLevelMenuTest {

   static GameScene level() {
      VillageStoryTest.openStory();
      // The right soft key ends an open dialogue, then skips the story.
      for (int i = 0; i < 10 && !(Phone.scene() instanceof GameScene); ++i) {
         Phone.press(Phone.RIGHT_SOFT);
      }
      GameScene lv = (GameScene)Phone.waitFor(GameScene.class);
      // Any key ends the transition prompt.
      Phone.press(Phone.LEFT);
      return lv;
   }

   @Test
   public void explore() {
      GameScene lv = level();
      System.out.println("LEVEL " + GameState.stage+" rs="+Phone.field(lv,"resultShowing")+" dlg="+Phone.field(lv,"dialogOpen")+" inMenu="+Phone.field(lv,"inMenu")+" hp="+GameScene.getActor().hp+" susp="+MenuScreen.suspended);
      Phone.press(Phone.LEFT_SOFT);
      MainMenu mm = (MainMenu)Phone.waitFor(MainMenu.class);
      System.out.println("MM ok");
      Phone.press(Phone.RIGHT_SOFT);
      assertSame(lv, Phone.waitFor(GameScene.class));
      Phone.press(Phone.RIGHT_SOFT);
      SkillMenuScreen sm = (SkillMenuScreen)Phone.waitFor(SkillMenuScreen.class);
      for (int t = 0; t < 5; ++t) { Phone.press(35); Phone.sleep(500); }
      Phone.press(Phone.RIGHT_SOFT);
      assertSame(lv, Phone.waitFor(GameScene.class));
      Phone.sleep(1000);
   }
}
