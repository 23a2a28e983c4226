package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Story dialog scripts for ChoiceMenu. steps[chapter] is one script; each row holds [0] an index
 * into sceneHeads (-1 for none), [1] side 0 or 1, [2] an index into texts, [3] a name id into
 * GameMain.langStrings or -1, and [4] the face expression that VillageScene plays.
 * /txt/story.data holds one chapter a line, the row numbers separated by any non-digit.
 */
public final class StoryFlow {
   public static int chapter = 0;
   public int[][][] steps = null;
   public String[] texts = null;
   public Image[] sceneHeads = null;

   public StoryFlow(GameMain game) {
      // The lines live in the string table.
      this.texts = GameMain.langStrings;
      String[] lines = GameMain.resourceLoader.loadStrings("/txt/story.data");
      this.steps = new int[lines.length][][];
      for (int c = 0; c < lines.length; c++) {
         // A number is stored only when a non-digit follows it, so the added space ends the last
         // number of the line.
         String s = lines[c] + " ";
         // A separator follows each number, so the line length bounds how many numbers it can
         // hold.
         int[] v = new int[s.length()];
         int n = 0;
         int x = 0;
         boolean neg = false;
         boolean in = false;
         for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= '0' && ch <= '9') {
               x = x * 10 + ch - '0';
               in = true;
            } else if (ch == '-') {
               // A minus marks the number being read as negative; the flag resets once that number
               // is stored.
               neg = true;
            } else if (in) {
               v[n++] = neg ? -x : x;
               x = 0;
               neg = in = false;
            }
         }
         // Five values make one row, so a line must hold a whole number of rows.
         this.steps[c] = new int[n / 5][5];
         for (int i = 0; i < n; i++) {
            this.steps[c][i / 5][i % 5] = v[i];
         }
      }
      try {
         this.sceneHeads = new Image[]{
            GraphicsUtil.loadImage("/game/WuKong.png"), GraphicsUtil.loadImage("/game/SanZang.png"), GraphicsUtil.loadImage("/village/head_guanyin.png")
         };
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Selects the script that steps[chapter] gives. */
   public final void start(int n) {
      // chapter is static, so there is one for the whole program, not one per instance.
      chapter = n;
   }

   /** Called when the dialog ends. */
   public final void reset() {
      chapter = 0;
   }
}
