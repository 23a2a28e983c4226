package unnamed;

/**
 * Values of Actor.phase: what a pickup or projectile is doing.
 */
public final class Phase {
   public static final int BONUS = 1;
   public static final int AFTER_ENEMY_HIT = 2;
   public static final int AFTER_PLAYER_HIT = 3;
}
