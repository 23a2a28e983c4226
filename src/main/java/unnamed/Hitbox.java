package unnamed;

/**
 * A box in world pixels: x, y is the top-left corner.
 */
public final class Hitbox {
   public int x = 0;
   public int y = 0;
   public int w = 0;
   public int h = 0;

   /**
    * Makes this box a copy of src, whose x and y are offsets from the position (px, py).
    */
   public final void place(int px, int py, Hitbox src) {
      this.x = px + src.x;
      this.y = py + src.y;
      this.w = src.w;
      this.h = src.h;
   }

   public static boolean intersects(Hitbox a, Hitbox b) {
      // Edges are exclusive: boxes that only touch along an edge do not intersect.
      return a.x < b.x + b.w && b.x < a.x + a.w && a.y < b.y + b.h && b.y < a.y + a.h;
   }
}
