package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The two staff skills: Laozi's shop list and the hero's learned ones (GameData.learned), each
 * with its level (-1 not in the list, 0 listed but not learned).
 */
public final class SkillList {
   /** 14 px skill icons in a row, indexed by skill id. */
   public static Image icon = null;
   /**
    * Only ids 0 and 1 exist; any other id throws.
    */
   private final int[] levels = {-1, -1};

   static {
      try {
         icon = GraphicsUtil.loadImage("/menu/Skill_Icon.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void add(int id) {
      this.levels[id] = 0;
   }

   public final int levelOf(int id) {
      return this.levels[id];
   }

   public final void learn(int id) {
      // From -1 or 0 this gives level 1, so learning a skill also puts it in the list.
      this.levels[id] = Math.max(this.levels[id], 0) + 1;
   }

   /** True when the skill can be bought: it is below the top level, 3. */
   public final boolean canLearn(int id) {
      // Also true for a skill not in the list (-1).
      return this.levels[id] < 3;
   }

   /** The gold price, shown and charged. */
   public final int costOf(int id) {
      // The price depends on the skill, not its level: 1000 for id 0 and 1500 for id 1.
      return 1000 + id * 500;
   }
}
