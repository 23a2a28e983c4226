package unnamed;

public final class Collision {

   /**
    * True when the point lies inside the rectangle.
    */
   public static boolean intersects(int px, int py, int x, int y, int w, int h) {
      // Right and bottom edges are exclusive: a point at x + w or y + h is outside.
      return px >= x && px < x + w && py >= y && py < y + h;
   }
}
