package unnamed;

/**
 * Battle state of the level being played. enemyTable is /data/enemy.dat, one row per enemy type:
 * hp, attack, defense, speed, reach, gold, name row, projectile variant (0 for none), boss (1).
 */
public final class BattleData {
   public static short[][] enemyTable = null;
   /** The animation of each type in the level's GameState.enemyTypes row, in that order. */
   public static FrameAnimation[] enemySprites = null;
   /** Projectiles: 0 the hero's fire and every hit spark, 4 an enemy's shot, 10 bullKing's wave. */
   public static FrameAnimation bullet = null;
   /** Level time of the last hit on an enemy, -1 for none; its HP left in percent; its name row. */
   public static long hitTime = -1L;
   public static int hitHpPercent = 0;
   public static int hitNameRow = 0;
   /** Where bajie's returning rake stops, and whether it got back. */
   public static int stopX = 0;
   public static boolean reachedEnd = false;

   public static void reset() {
      // Clears the hit readout and the rake flag. The tables, sprites, bullet and stopX are kept.
      hitTime = -1L;
      hitHpPercent = 0;
      hitNameRow = 0;
      reachedEnd = false;
   }

   /** The animation of an enemy type of this level, or null. */
   public static FrameAnimation spriteOf(int type) {
      // enemySprites follows the order of this level's type row. A type not in the row gets null,
      // so it draws nothing and uses the default box.
      int[] types = GameState.enemyTypes[GameState.stage];
      for (int i = 0; i < types.length; i++) {
         if (types[i] == type) {
            return enemySprites[i];
         }
      }
      return null;
   }
}
