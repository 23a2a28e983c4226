package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The timed actions of an actor, from a .aej text file: line 1 lists the image paths split by
 * spaces; each later line is one action, frames split by ';', each frame "image x y w h dx dy ms":
 * the region x, y, w, h of the image, drawn with its top-left at the position plus (dx, dy) for
 * ms milliseconds (mirrored about the position when not facing right). Images load on first
 * use, or for a whole cache group with loadCache.
 */
public final class FrameAnimation {
   /**
    * Every animation built stays here until clearCache removes its group.
    */
   private static final Vector cache = new Vector();
   private int group = 0;
   private String[] paths = null;
   private Image[] images = null;
   private int[][][] frames = null;

   public FrameAnimation(byte[] data, int group, boolean shared) {
      // The bytes are decoded in the platform default encoding. Each frame needs eight numbers, or
      // parsing throws.
      String[] lines = ResourceLoader.split(new String(data).trim(), '\n');
      this.group = group;
      this.paths = ResourceLoader.split(lines[0].trim(), ' ');
      this.frames = new int[lines.length - 1][][];
      for (int a = 1; a < lines.length; a++) {
         String[] f = ResourceLoader.split(lines[a].trim(), ';');
         this.frames[a - 1] = new int[f.length][8];
         for (int i = 0; i < f.length; i++) {
            String[] v = ResourceLoader.split(f[i].trim(), ' ');
            for (int j = 0; j < 8; j++) {
               this.frames[a - 1][i][j] = Integer.parseInt(v[j]);
            }
         }
      }
      cache.addElement(this);
   }

   private void loadImages() {
      // A failed load leaves images null, and the next draw tries again.
      if (this.images == null) {
         try {
            Image[] list = new Image[this.paths.length];
            for (int i = 0; i < list.length; i++) {
               list[i] = GraphicsUtil.loadImage(this.paths[i]);
            }
            this.images = list;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /** Loads the images of every animation of the group. */
   public static void loadCache(int group) {
      for (int i = 0; i < cache.size(); i++) {
         FrameAnimation a = (FrameAnimation) cache.elementAt(i);
         if (a.group == group) {
            a.loadImages();
         }
      }
   }

   /** Frees the images of the group; they load again when next drawn. */
   public static void clearCache(int group) {
      for (int i = cache.size() - 1; i >= 0; i--) {
         FrameAnimation a = (FrameAnimation) cache.elementAt(i);
         if (a.group == group) {
            // Off the list, loadCache no longer reaches this animation, but draw still loads its
            // images on demand.
            a.images = null;
            cache.removeElementAt(i);
         }
      }
   }

   public final int getActionCount() {
      return this.frames.length;
   }

   /** Length of an action in ms. */
   public final int duration(int action) {
      int ms = 0;
      for (int i = 0; i < this.frames[action].length; i++) {
         ms += this.frames[action][i][7];
      }
      return ms;
   }

   public final boolean isDone(int action, int time) {
      return time >= this.duration(action);
   }

   /** The frame shown time ms into the action; the action repeats. */
   private int[] frameAt(int action, long time) {
      int[][] f = this.frames[action];
      // For example, with frames of 100 and 50 ms: at 170 ms t is 20, so frame 0 shows; at 120 ms
      // it is frame 1, 20 ms in.
      int t = (int) (time % this.duration(action));
      int i = 0;
      while (t >= f[i][7]) {
         t -= f[i++][7];
      }
      return f[i];
   }

   public final void draw(Graphics g, int action, long time, int x, int y, boolean right) {
      this.loadImages();
      int[] f = this.frameAt(action, time);
      // Transform 2 is TRANS_MIRROR. The mirrored region's left edge is x - dx - w: with dx 5 and
      // w 30 at x 100 it spans 65..95 instead of 105..135.
      g.drawRegion(this.images[f[0]], f[1], f[2], f[3], f[4], right ? 0 : 2, right ? x + f[5] : x - f[5] - f[3], y + f[6], 20);
   }

   /** Fills box with the drawn region of the frame, relative to the position. */
   public final void box(int action, long time, boolean right, Hitbox box) {
      int[] f = this.frameAt(action, time);
      // The same placement as draw, so the box matches the drawn region.
      box.x = right ? f[5] : -f[5] - f[3];
      box.y = f[6];
      box.w = f[3];
      box.h = f[4];
   }
}
