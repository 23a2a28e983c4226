/*
 * Scene 8 shows language string 200 as paged text over black, and a key press returns to scene 1
 * once the text is complete.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 8, the ending after the last level: its text over black, then any key returns to the
 * main menu.
 */
public final class ResultState extends BaseScreen {

   public ResultState(GameMain game) {
      super(game);
   }

   public final void load() {
      // The text is laid out 10, 40 with a width of 300, in as many rows as fit 160 px.
      this.game.uiHelper.setText(GameMain.langStrings[200], 10, 40, 300, FontUtil.rowsFitting(160));
      this.game.currentScreen.loadingBar.finish();
   }

   public final void paint(Graphics g) {
      GraphicsUtil.fillBackground(g, 0);
      this.game.uiHelper.drawPage(g, -1, -1);
      ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte) 0, true, (byte) 3);
   }

   /**
    * A key press after a suspend only clears the flag. Until the text is complete, each key
    * dismisses one line, and only then does a key leave the scene.
    */
   public final void keyPressed(int keyCode) {
      if (MenuScreen.suspended) {
         MenuScreen.suspended = false;
      } else if (!this.game.uiHelper.isTextComplete()) {
         this.game.uiHelper.dismissLine();
      } else {
         this.game.currentScreen.switchScene((byte) 1, (byte) 0, false, false);
      }
   }

   public final void unload() {
      this.game.uiHelper.close();
   }
}
