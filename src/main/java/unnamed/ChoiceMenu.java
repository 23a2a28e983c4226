/*
 * Plays a scripted dialogue one row at a time. Each row holds an image index, a side (0 or 1), a
 * text index and a speaker name id or -1. start stores the script and sets starting. begin then
 * loads the row's text into the game's shared text helper and picks the box animation, name spot
 * and portrait start for that side. draw does nothing while starting, so begin must run between a
 * row change and its drawing. handleKey moves to the next row or sets finished, which the owner
 * reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceMenu {
   private BaseScreen owner = null;
   private AnimSprite dialogSprite = null;
   private AnimSprite skipSprite = null;
   private int tickCounter = 0;
   private AnimSprite pushSprite = null;
   private int boxX = 0;
   public int boxY = 0;
   private int nameX = 0;
   private int nameY = 0;
   private int scrollX = 0;
   private int scrollY = 0;
   private int lineX = 0;
   private int lineY = 0;
   /**
    * Rows are read as [image index, side, text index, name string id]; side 0 slides the portrait
    * in from the left, side 1 from the right.
    */
   private int[][] script = null;
   public String[] texts = null;
   private Image[] images = null;
   public int index = 0;
   private boolean hasImage = false;
   public boolean starting = false;
   public boolean finished = true;
   /**
    * Shared by every caller of drawCenteredText, which moves it 3 px per call while scrolling;
    * setDrawX sets it directly.
    */
   private static int drawX = 0;


   public ChoiceMenu(BaseScreen screen, DialogBox dialogBox) {
      try {
         this.owner = screen;
         this.dialogSprite = new AnimSprite(ResourceLoader.load("/menu/dialog.anu", false, this.owner), 0, 0);
         this.dialogSprite.setAnimation(0);
         this.dialogSprite.loopCount = -1;
         this.skipSprite = new AnimSprite(ResourceLoader.load("/menu/Text_skip.anu", false, this.owner), 0, 0);
         this.skipSprite.setAnimation(0);
         this.skipSprite.loopCount = -1;
         this.pushSprite = new AnimSprite(ResourceLoader.load("/menu/DialogPush5.anu", false, this.owner), 0, 0);
         this.pushSprite.setAnimation(0);
         this.pushSprite.loopCount = -1;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void start(int[][] script, String[] texts, Image[] images) {
      this.script = script;
      this.texts = texts;
      this.images = images;
      this.finished = false;
      this.starting = true;
      // handleKey will not advance a row while busy is true.
      this.owner.game.uiHelper.busy = true;
      this.index = 0;
      this.tickCounter = 0;
      this.boxX = 160;
      this.boxY = 240;
      this.nameX = 10;
      this.nameY = 168;
      this.lineX = 7;
      this.lineY = 195;
   }

   public final void draw(Graphics g) {
      if (!this.starting) {
         if (this.hasImage) {
            // Slides the portrait 10 px per frame until it is flush with its edge. On side 0 a 95
            // px image goes -95, -85 … -5, then clamps to 0. On side 1 a 100 px image goes 320,
            // 310 … and stops at 220.
            switch(this.script[this.index][1]) {
            case 0:
               this.scrollX = this.scrollX + 10 >= 0 ? 0 : this.scrollX + 10;
               break;
            case 1:
               this.scrollX = this.scrollX - 10 <= 320 - this.images[this.script[this.index][0]].getWidth() ? 320 - this.images[this.script[this.index][0]].getWidth() : this.scrollX - 10;
            }

            g.setClip(this.scrollX, this.scrollY, this.images[this.script[this.index][0]].getWidth(), this.images[this.script[this.index][0]].getHeight());
            g.drawImage(this.images[this.script[this.index][0]], this.scrollX, this.scrollY, 20);
         }

         // Without this reset the box and text would be cut to the portrait's clip.
         GraphicsUtil.resetClip(g);
         GraphicsUtil.shadeRect(g, 0, 186, 320, 240);
         this.dialogSprite.draw(g, this.boxX, this.boxY);
         this.dialogSprite.nextFrame();
         int nameId;
         // A name id of -1 shows no speaker name; any other value indexes the language strings.
         if ((nameId = this.script[this.index][3]) != -1) {
            g.setColor(-1);
            GameMain.fontSet.drawString(g, GameMain.langStrings[nameId], this.nameX + 25, this.nameY, 17);
         }

         FontUtil.beginFrame(g);
         this.owner.game.uiHelper.drawPage(g, -1, 16776960);
         // The counter runs 0 to 9, so the skip marker shows on the last 5 of every 10 frames and
         // blinks.
         ++this.tickCounter;
         this.tickCounter %= 10;
         if (this.tickCounter >= 5) {
            GraphicsUtil.resetClip(g);
            this.skipSprite.draw(g, 300, 238);
         }

      }
   }

   public final void begin() {
      if (this.starting) {
         this.owner.game.uiHelper.setText(this.texts[this.script[this.index][2]], this.lineX, this.lineY, 260, 2);
         // A portrait is shown only when the array exists, the index is in range and the entry is
         // not null; otherwise only the box animation and name position change.
         if (this.images != null && this.script[this.index][0] >= 0 && this.script[this.index][0] < this.images.length && this.images[this.script[this.index][0]] != null) {
            this.hasImage = true;
            switch(this.script[this.index][1]) {
            case 0:
               this.dialogSprite.setAnimation(0);
               this.dialogSprite.loopCount = -1;
               // draw puts the name at nameX + 25.
               this.nameX = 256;
               this.nameY = 175;
               // The portrait starts just off the left edge, with its bottom at y 186, the top of
               // the strip that draw shades.
               this.scrollX = -this.images[this.script[this.index][0]].getWidth();
               this.scrollY = 186 - this.images[this.script[this.index][0]].getHeight();
               break;
            case 1:
               this.dialogSprite.setAnimation(1);
               this.dialogSprite.loopCount = -1;
               this.nameX = 14;
               this.nameY = 175;
               this.scrollX = 320;
               this.scrollY = 186 - this.images[this.script[this.index][0]].getHeight();
            }
         } else {
            this.hasImage = false;
            switch(this.script[this.index][1]) {
            case 0:
               this.dialogSprite.setAnimation(0);
               this.dialogSprite.loopCount = -1;
               this.nameX = 258;
               this.nameY = 175;
               break;
            case 1:
               this.dialogSprite.setAnimation(1);
               this.dialogSprite.loopCount = -1;
               this.nameX = 14;
               this.nameY = 175;
            }
         }

         this.starting = false;
      }
   }

   /**
    * Key -7 ends the dialogue at once. The other three keys move on only when the helper reports
    * the text complete and is not busy. dismissLine is called for them either way, after the index
    * check.
    */
   public final void handleKey(int key) {
      switch(key) {
      case -7:
         this.finished = true;
         return;
      case -5:
      case -2:
      case 103:
         if (this.owner.game.uiHelper.isTextComplete() && !this.owner.game.uiHelper.busy) {
            ++this.index;
            // Past the last row the dialogue is finished; otherwise starting makes the next begin
            // load the new row.
            if (this.index < this.script.length) {
               this.starting = true;
            } else {
               this.finished = true;
            }
         }

         this.owner.game.uiHelper.dismissLine();
      default:
      }
   }

   /**
    * Only drops the references; finished and index keep their values.
    */
   public final void reset() {
      this.script = null;
      this.texts = null;
      this.images = null;
   }

   /**
    * If the text width plus a margin on each side fills the box, the text scrolls left 3 px per
    * call and jumps back to the right edge once it is fully past the left. Shorter text is
    * centred: x 10, width 100 and text 40 give drawX 40. The clip keeps it inside the box, two
    * lines high.
    */
   public static void drawCenteredText(Graphics g, String text, int color, int x, int y, int width) {
      int textWidth = FontUtil.textWidth(text);
      boolean scrolling;
      if (textWidth + FontUtil.getMargin() * 2 >= width) {
         scrolling = true;
      } else {
         scrolling = false;
      }

      // text too wide for the box scrolls left and wraps around
      if (scrolling) {
         drawX = drawX - 3 <= x - textWidth ? x + width : drawX - 3;
      } else {
         drawX = x + (width - textWidth >> 1);
      }

      g.setClip(x, y, width, FontUtil.lineHeight() * 2);
      g.setColor(color);
      g.drawString(text, drawX, y, 20);
   }

   public static void setDrawX(int base, int offset) {
      drawX = base + offset;
   }
}
