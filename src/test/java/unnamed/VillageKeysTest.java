/*
 * Runs the opening story's dialogue keys on one shared scene, each test starting from the state
 * the previous test left. The shared scene and its dialog field are read by reflection, and the
 * tests depend on running in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The opening story's keys, run in name order on one story: the dialogue keys, suspend and resume,
 * then the skip to level 0.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VillageKeysTest {
   /**
    * Set by the first test and reused by the later ones.
    */
   static VillageScene scene;

   static ChoiceMenu dialogue() {
      return (ChoiceMenu)Phone.field(scene, "dialog");
   }

   @Test
   public void a_fireCompletesThenTurnsDownTurnsRightSoftKeyEnds() {
      scene = VillageStoryTest.openStory();
      // The first line's text reaches uiHelper when begin() clears starting.
      for (int i = 0; i < 100 && (dialogue().finished || dialogue().starting); ++i) {
         Phone.sleep(100);
      }
      assertEquals(9, StoryFlow.chapter);
      assertEquals(0, dialogue().index);
      assertFalse(Phone.game.uiHelper.isTextComplete());
      Phone.press(Phone.FIRE);
      assertTrue(Phone.game.uiHelper.isTextComplete());
      assertEquals(0, dialogue().index);
      Phone.press(Phone.FIRE);
      assertEquals(1, dialogue().index);
      // With two presses the index moves from 1 to 2 only, which fits the fire pattern: the first
      // press completes the line and the second turns it.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      assertEquals(2, dialogue().index);
      Phone.press(Phone.RIGHT_SOFT);
      assertTrue(dialogue().finished);
      assertTrue(Phone.scene() == scene);
   }

   @Test
   public void b_suspendShowsPauseThenFirstKeyResumesMusic() {
      Phone.game.hideNotify();
      assertTrue(MenuScreen.suspended);
      // While suspended, the music player's private player is null; resuming must create it again
      // on the same track.
      assertNull(Phone.field(MusicPlayer.getInstance(), "player"));
      Phone.sleep(300);
      Phone.press(Phone.LEFT);
      assertFalse(MenuScreen.suspended);
      assertNotNull(Phone.field(MusicPlayer.getInstance(), "player"));
      assertEquals("/music/begin_story.mid", MusicPlayer.getInstance().currentUrl);
      assertTrue(Phone.scene() == scene);
   }

   @Test
   public void c_rightSoftKeyOutsideDialogueSkipsToLevelZero() {
      // This relies on the first test having ended the dialogue.
      assertTrue(dialogue().finished);
      Phone.press(Phone.RIGHT_SOFT);
      Phone.waitFor(GameScene.class);
      assertEquals(0, GameState.stage);
   }
}
