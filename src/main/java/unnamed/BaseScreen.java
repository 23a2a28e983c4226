package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scene run by MenuScreen. The loading bar covers load(); the .anu loader asks resolvePath for
 * the PNG of each image slot.
 */
public abstract class BaseScreen {
   public GameMain game = null;
   /** Screen kind; 1 gives the settings screen the intro's soft keys. */
   public long stateId = 0L;

   public BaseScreen(GameMain game) {
      this.game = game;
   }

   public void load() {
   }

   public void paint(Graphics g) {
   }

   public void update() {
   }

   public void keyPressed(int keyCode) {
   }

   public void keyReleased(int keyCode) {
   }

   public void pointerPressed(int x, int y) {
   }

   public void pointerReleased(int x, int y) {
   }

   public void unload() {
   }

   public void pause() {
   }

   /**
    * Names the PNG for one image slot of an .anu file. The base returns null for every slot.
    */
   public String resolvePath(String anuPath, int imageIndex) {
      return null;
   }
}
