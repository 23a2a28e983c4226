/*
 * Holds game progress and per-level tables as static fields shared by the whole program, with no
 * instances. mapLayers, timeOffsets and enemyTypes each have twenty rows, so one row index fits
 * all three. Rows of mapLayers use only four patterns.
 */
package unnamed;

public final class GameState {
   public static boolean hasSave = false;
   public static int stage = 0;
   public static int level = 0;
   public static long playTime = 0L;
   public static final byte[][] mapLayers = new byte[][]{{0, 0, 1}, {0, 0, 1}, {3, 5, 6}, {0, 0, 1}, {2, 3, 4}, {2, 3, 4}, {3, 5, 6}, {0, 0, 1}, {0, 0, 1}, {3, 5, 6}, {2, 3, 4}, {3, 5, 6}, {2, 3, 4}, {2, 3, 4}, {2, 3, 4}, {0, 0, 1}, {3, 5, 6}, {2, 3, 4}, {3, 5, 6}, {3, 5, 6}};
   /**
    * The first eleven entries rise by 5 from 10 to 60; the last nine are -1.
    */
   public static final byte[] timeOffsets = new byte[]{10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   public static int count = 0;
   /**
    * Rows have two to six entries, so readers must use each row's own length.
    */
   public static final int[][] enemyTypes = new int[][]{{1, 20, 16, 14, 29}, {14, 10, 20, 1, 5}, {14, 5, 23, 25}, {14, 5, 20, 16, 23}, {21, 22, 14, 1, 23}, {14, 21, 22, 5, 10, 30}, {30, 20, 14, 16, 23}, {14, 34, 20, 42}, {10, 20, 34, 30}, {14, 5, 20, 16, 23, 42}, {14, 1, 23}, {1, 16, 21, 22, 43}, {23, 21, 22, 20}, {14, 5, 34, 20, 38}, {30, 10, 21, 22, 14}, {20, 1, 43}, {38, 30, 23, 44}, {34, 10, 21, 22, 20}, {38, 23, 34, 42}, {45, 34}};
   public static int storyStage = 1;
   public static int choiceB = 0;
   public static int secondUnlock = -1;
   public static int secondUnlockSource = -1;
   /** The newly opened node of the main route and the node its path starts from; -1 for none. */
   public static int pendingUnlock = -1;
   public static int pendingUnlockSource = -1;
   /** Vertical camera offset of the level, 0..80. */
   public static int viewOffset = 0;
   /**
    * Row 0 starts with all three flags set, row 1 with the first two, and every later row with
    * only the middle one.
    */
   public static boolean[][] levelFlags = new boolean[][]{{true, true, true}, {true, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}, {false, true, false}};

}
