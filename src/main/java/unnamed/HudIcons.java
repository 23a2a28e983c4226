package unnamed;

import java.io.IOException;

/**
 * The combat HUD's quick-slot icons: the staff skills' (SkillList.icon). They stay loaded when
 * the HUD is freed, as the menus draw them too.
 */
public final class HudIcons {
   public static void load() throws IOException {
      // Loads only once; release leaves the image in place.
      if (SkillList.icon == null) {
         SkillList.icon = GraphicsUtil.loadImage("/menu/Skill_Icon.png");
      }
   }

   /**
    * Does nothing: the icons stay loaded for the menus.
    */
   public static void release() {
   }
}
