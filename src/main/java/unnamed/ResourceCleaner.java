package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tiled map layer, a strip of tileCount columns tileSize wide. Its file <dataPath><id>.dat holds
 * the tile sheet's name in imageDir, then "tileSize top", then the sheet cell of each column
 * (-1 for none). The cells of the sheet sit side by side; a column is drawn top pixels below y.
 * The sheets are shared until clean().
 */
public final class ResourceCleaner {
   /**
    * Keyed by the full image path and shared by every layer until clean().
    */
   private static final Hashtable sheets = new Hashtable();
   private Image sheet = null;
   private int[] cells = null;
   private int top = 0;
   public int tileSize = 0;
   public int tileCount = 0;

   /** Layer layerId of the combat maps: /map/layer<layerId>.dat. */
   public ResourceCleaner(GameMain game, int layerId, boolean shared) {
      this(game, "/map/layer", "/map", layerId, shared);
   }

   public ResourceCleaner(GameMain game, String dataPath, String imageDir, int id, boolean shared) {
      String[] lines = GameMain.resourceLoader.loadStrings(dataPath + id + ".dat");
      String path = imageDir + "/" + lines[0].trim();
      try {
         this.sheet = (Image) sheets.get(path);
         if (this.sheet == null) {
            this.sheet = GraphicsUtil.loadImage(path);
            sheets.put(path, this.sheet);
         }
      } catch (Exception e) {
         // A failed sheet load is only printed.
         e.printStackTrace();
      }
      String[] v = ResourceLoader.split(lines[1].trim(), ' ');
      this.tileSize = Integer.parseInt(v[0]);
      this.top = Integer.parseInt(v[1]);
      v = ResourceLoader.split(lines[2].trim(), ' ');
      // One column per number on the third line.
      this.tileCount = v.length;
      this.cells = new int[v.length];
      for (int i = 0; i < v.length; i++) {
         this.cells[i] = Integer.parseInt(v[i]);
      }
   }

   /** Draws the columns that fall on the 320 px screen, the strip starting at x. */
   public final void render(Graphics g, int x, int y) {
      for (int i = 0; i < this.tileCount; i++) {
         int cx = x + i * this.tileSize;
         // Skips empty cells and columns wholly off screen. With tileSize 32, a column at cx -31
         // still shows one pixel.
         if (this.cells[i] >= 0 && cx > -this.tileSize && cx < 320) {
            g.setClip(cx, y + this.top, this.tileSize, this.sheet.getHeight());
            // The sheet is shifted left so that cell n lands at cx, and the clip shows only that
            // cell. For example, cell 2 at size 32 draws the sheet at cx - 64.
            g.drawImage(this.sheet, cx - this.cells[i] * this.tileSize, y + this.top, 20);
         }
      }
      GraphicsUtil.resetClip(g);
   }

   public static void clean() {
      // Only empties the cache; layers already built keep their sheet.
      sheets.clear();
   }
}
