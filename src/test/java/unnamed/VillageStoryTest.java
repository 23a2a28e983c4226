package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/**
 * The opening story (scene 6): chapters 9, 10 and 11 in order, the narration texts, the dialogue
 * keys, and the way into level 0.
 */
public class VillageStoryTest {

   /** From the main menu, Start with no save opens the story. */
   static VillageScene openStory() {
      Phone.toMainMenu();
      Phone.press(Phone.FIRE);
      // Up to 5 s for the story scene to appear.
      for (int i = 0; i < 50 && !(Phone.scene() instanceof VillageScene); ++i) {
         Phone.sleep(100);
      }
      // Any key ends the transition prompt.
      Phone.press(Phone.LEFT);
      return (VillageScene)Phone.waitFor(VillageScene.class);
   }

   @Test
   public void playsChaptersInOrderThenLevelZero() {
      VillageScene scene = openStory();
      assertEquals("/music/begin_story.mid", MusicPlayer.getInstance().currentUrl);
      String seen = "";
      String steps = "";
      // At most 1200 passes, then the chapters seen are checked.
      for (int i = 0; i < 1200 && Phone.scene() == scene; ++i) {
         ChoiceMenu menu = (ChoiceMenu)Phone.field(scene, "dialog");
         // Phase and subPhase are joined as text, so phase 1 subPhase 0 reads " 10"; a step is
         // added only when it differs from the last one, leaving the order of steps.
         String step = " " + Phone.field(scene, "phase") + Phone.field(scene, "subPhase");
         if (!steps.endsWith(step)) {
            steps += step;
         }
         if (!menu.finished) {
            String ch = "," + StoryFlow.chapter;
            if (!seen.endsWith(ch)) {
               seen += ch;
            }
            // Fire completes the text first, then turns to the next line.
            Phone.press(Phone.FIRE);
         } else {
            Phone.sleep(100);
         }
      }
      assertEquals(",9,10,11", seen);
      // The cloud flight, the fade with text 43, the walk-in, the demons, and text 48 in order.
      int cloud = steps.indexOf(" 03"), text43 = steps.indexOf(" 04"), walk = steps.indexOf(" 10");
      int demons = steps.indexOf(" 14"), text48 = steps.indexOf(" 17");
      // cloud must be above 0, so the cloud flight is never the first step.
      assertTrue(steps, 0 < cloud && cloud < text43 && text43 < walk && walk < demons && demons < text48);
      Phone.waitFor(GameScene.class);
      assertEquals(0, GameState.stage);
      assertEquals(1, GameState.storyStage);
   }
}
