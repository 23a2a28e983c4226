package unnamed;

/**
 * The key latch of a combat level. Each key sets a bit: 1 up, 2 down, 4 left, 8 right (held while
 * down), 16 '7', 32 '9', 64 '*', 128 '0', 256 '#', 512 '5', 262144 fire, 65536 left soft key,
 * 131072 right soft key (these count once per press, so a menu left on a press is not re-entered).
 */
public final class Input {
   /**
    * KEYS and MASKS pair up by index and must stay the same length. A key not listed maps to 0 and
    * is ignored.
    */
   private static final int[] KEYS = {-1, 50, 116, -2, 56, 98, -3, 52, 102, -4, 54, 104, 55, 57, 42, 48, 35, 53, 103, -5, -6, -7};
   private static final int[] MASKS = {1, 1, 1, 2, 2, 2, 4, 4, 4, 8, 8, 8, 16, 32, 64, 128, 256, 512, 512, 262144, 65536, 131072};
   private static int held = 0;
   private static int pressed = 0;
   private static int state = 0;

   private static int mask(int keyCode) {
      for (int i = 0; i < KEYS.length; i++) {
         if (KEYS[i] == keyCode) {
            return MASKS[i];
         }
      }
      return 0;
   }

   public static void clearKeys() {
      held = 0;
      pressed = 0;
      state = 0;
   }

   public static void press(int keyCode) {
      int m = mask(keyCode);
      pressed |= m;
      // Only the direction bits (below 16) are held; the other keys count only through pressed.
      if (m < 16) {
         held |= m;
      }
   }

   public static void release(int keyCode) {
      // Clears only the held bit, so a press earlier in the frame still shows at the next poll.
      held &= ~mask(keyCode);
   }

   /**
    * Takes the keys of this frame: those held, and those pressed since the last poll.
    */
   public static void poll() {
      state = held | pressed;
      // Cleared, so a one-shot key counts for exactly one poll.
      pressed = 0;
   }

   public static boolean isHeld(int mask) {
      return (state & mask) != 0;
   }
}
