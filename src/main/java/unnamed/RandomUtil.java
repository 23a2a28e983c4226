package unnamed;

import java.util.Random;

public final class RandomUtil {
   private static final Random random = new Random();

   /**
    * A number from lo to hi, both included.
    */
   public static int range(int lo, int hi) {
      // >>> 1 makes the value non-negative; hi must be at least lo. For example, range(100, 270)
      // picks from 171 values.
      return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
   }
}
