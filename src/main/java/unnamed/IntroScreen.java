/*
 * Plays the start-up sequence as a state machine over the states listed in stateSequence: 0, 3 and
 * 5 in turn. advanceState unloads the state being left, steps stepIndex and loads the next. After
 * the last state it releases every image, stops the music and has the current screen switch scene.
 * State 0 shows the logo for a timed spell, state 3 waits for a soft key that chooses sound on or
 * off, and state 5 plays a scripted three-column logo animation inside a single update call.
 * paint, update and keyPressed each branch on the current state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends BaseScreen {
   private byte[] stateSequence = null;
   private short stepIndex = 0;
   private short stepTicks = 0;
   private Image logoImage = null;
   private Image clipImage = null;
   private Image finalLogoImage = null;
   private AnimSprite hornAnimation = null;
   private boolean inputLocked = false;
   private byte state;
   private Image backgroundImage;
   /**
    * Used as y offsets from 100 in the value slot of script rows; the first and last rows use
    * yOffsets[6], which is 2.
    */
   private int[] yOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
   /**
    * drawAnimFrame compares script values against variantIds at draw time. Changing these entries
    * changes both the built script and that matching.
    */
   private int[] variantIds = new int[]{18, 15, -2, 0};
   private int frameIndex = 0;
   /**
    * 0 means no frame has been timed yet, so the first pass of the state 5 loop only records the
    * time.
    */
   private long lastFrameTime;
   private Image[] logoFrames;
   private int[][] animScript;
   private boolean animating = true;
   /**
    * Minimum gap in ms between frames in the state 5 loop, and the delay of most script rows.
    */
   private int frameDuration = 40;
   private Image askImage;
   private Image logo51Image;
   private Image logo52Image;
   private Image transparentBackground;
   /**
    * Column centres before paint translates by (72, 16), so on screen they fall at 107, 160 and
    * 212.
    */
   private int[] columnX = new int[]{35, 88, 140};

   public IntroScreen(GameMain canvas) {
      super(canvas);
      this.stateId = 1L;
      // The constructor enters state 0 directly with stepIndex 0, so entry 0 must stay 0 for the
      // two to agree.
      this.stateSequence = new byte[]{0, 3, 5};
      // state must be set first, since load only loads for the current state.
      this.state = 0;
      this.load();
      this.initAnimationScript();
   }

   public final void load() {
      switch(this.state) {
      case 0:
         try {
            // Both images are also painted in state 3, so unload case 0 keeps them; releaseAll
            // frees them.
            this.logoImage = Image.createImage("/Gplus/gamelogo.png");
            this.clipImage = Image.createImage("/Gplus/clip.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
         break;
      case 1:
         try {
            this.finalLogoImage = Image.createImage("/Gplus/logo4.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
         break;
      case 2:
         try {
            this.hornAnimation = new AnimSprite(ResourceLoader.load("/logo/hornlogo.anu", false, this), 0, 0);
            this.hornAnimation.setAnimation(0);
            this.hornAnimation.loopCount = -1;
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 3:
         // Opened here and released in unload case 3, so the two must stay paired. It then
         // falls into the empty cases.
         this.game.currentScreen.openSettings();
      case 4:
      default:
      }
   }

   public final void paint(Graphics g) {
      switch(this.state) {
      case 0:
         GraphicsUtil.fillBackground(g, 0);
         // Anchor 17 centres the image on x 160 with its top at y 10; the clip image sits directly
         // below the logo.
         g.drawImage(this.logoImage, 160, 10, 17);
         g.drawImage(this.clipImage, 160, this.logoImage.getHeight() + 10, 17);
         break;
      case 1:
         GraphicsUtil.fillBackground(g, -1);
         g.drawImage(this.finalLogoImage, 160, 120, 3);
         break;
      case 2:
         GraphicsUtil.fillBackground(g, -1);
         this.hornAnimation.draw(g, 160, 120);
         this.hornAnimation.nextFrame();
         break;
      case 3:
         GraphicsUtil.fillBackground(g, 0);
         g.drawImage(this.logoImage, 160, 10, 17);
         g.drawImage(this.clipImage, 160, this.logoImage.getHeight() + 10, 17);
         // x is (320 - width) >> 1, because minus binds tighter than the shift. A 200 px prompt
         // therefore starts at 60, with its bottom on y 240.
         g.drawImage(this.askImage, 320 - this.askImage.getWidth() >> 1, 240 - this.askImage.getHeight(), 20);
         break;
      case 4:
      default:
         break;
      case 5:
         if (this.animating) {
            GraphicsUtil.fillBackground(g, 0);
            g.drawImage(this.transparentBackground, 0, 16, 20);
            // The translate shifts the whole animation and is undone right after, so later drawing
            // is not offset.
            g.translate(72, 16);
            this.drawAnimFrame(g);
            g.translate(-72, -16);
         } else {
            // Once the animation ends, the screen is cleared to black.
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
         }
         break;
      case 6:
         GraphicsUtil.fillBackground(g, 0);
         g.drawImage(this.clipImage, 160, 60, 17);
         FontUtil.drawString(g, "手机游戏", -1, 160, 60 + this.clipImage.getHeight() + 10, 17);
      }

   }

   public final void keyPressed(int key) {
      // One key flagged by MenuScreen.suspended is swallowed and never reaches the state.
      if (MenuScreen.suspended) {
         MenuScreen.suspended = false;
      } else {
         switch(this.state) {
         case 3:
            switch(key) {
            case -7:
               // inputLocked is private and never cleared, so only the first soft key press in
               // this state takes effect.
               if (!this.inputLocked) {
                  this.inputLocked = true;
                  // The right soft key mutes; the left one instead starts looping music.
                  MusicPlayer.getInstance().setVolume(0);
                  ++this.stepIndex;
                  this.stepTicks = 0;
                  this.advanceState();
               }
               break;
            case -6:
               if (!this.inputLocked) {
                  this.inputLocked = true;
                  MusicPlayer.getInstance().playWithLoop("/Gplus/sound1.mid", 1, 50);
                  ++this.stepIndex;
                  this.stepTicks = 0;
                  this.advanceState();
               }
            default:
            }
            break;
         // In state 4 any key advances.
         case 4:
            ++this.stepIndex;
            this.stepTicks = 0;
            this.advanceState();
         default:
         }
      }
   }

   public final void keyReleased(int key) {
   }

   public final void update() {
      switch(this.state) {
      case 0:
         ++this.stepTicks;
         break;
      case 1:
         ++this.stepTicks;
         break;
      case 2:
         ++this.stepTicks;
         break;
      case 4:
         ++this.stepTicks;
         break;
      case 5:
         // plays the whole logo animation in one go, pacing frames by sleeping
         // Row 0 is painted before its wait; the key press that enters this state painted none.
         this.game.repaintNow();
         // Each pass sleeps the current row's delay, steps frameIndex, tops the gap since the last
         // frame up to frameDuration, and repaints, so row k stays on screen for row k's delay.
         // The 34 rows sleep 500 + 32 × 40 + 1000 = 2780 ms in all. Nothing else in tick runs
         // until the loop ends.
         while(this.animating) {
            try {
               Thread.sleep(this.animScript[this.frameIndex][6]);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            ++this.frameIndex;
            if (this.lastFrameTime == 0L) {
               this.lastFrameTime = System.currentTimeMillis();
            } else {
               long elapsed;
               if ((elapsed = System.currentTimeMillis() - this.lastFrameTime) < this.frameDuration) {
                  try {
                     Thread.sleep(this.frameDuration - elapsed);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }

               this.lastFrameTime = System.currentTimeMillis();
            }

            // After the last row, advanceState runs while still inside the loop; animating false
            // ends the loop after one more repaint.
            if (this.frameIndex >= this.animScript.length) {
               this.animating = false;
               ++this.stepIndex;
               this.stepTicks = 0;
               this.advanceState();
            }

            this.game.repaintNow();
         }
         break;
      case 6:
         ++this.stepTicks;
         break;
      default:
      }

      // States 0, 1 and 6 advance once stepTicks passes 30, which is on the 31st update. State 2
      // must also have an invisible horn animation. States 3, 4 and 5 advance only through keys or
      // the loop above.
      if (this.state != 0 && this.state != 1 && this.state != 6) {
         if (this.state == 2 && !this.hornAnimation.visible && this.stepTicks > 30) {
            ++this.stepIndex;
            this.stepTicks = 0;
            this.advanceState();
         }
      } else if (this.stepTicks > 30) {
         ++this.stepIndex;
         this.stepTicks = 0;
         this.advanceState();
      }

   }

   private void advanceState() {
      // unload has to run before state changes, since it switches on the state being left.
      this.unload();
      if (this.stepIndex < this.stateSequence.length) {
         this.state = this.stateSequence[this.stepIndex];
         this.load();
      } else {
         // After the last entry the sequence is dropped and the screen hands over through
         // switchScene.
         this.state = 0;
         this.stepTicks = 0;
         this.stateSequence = null;
         this.releaseAll();
         System.gc();
         this.game.currentScreen.switchScene((byte)1, (byte)7, false, true);
      }

   }

   public final void unload() {
      switch(this.state) {
      // State 0 keeps its images, since state 3 draws them too.
      case 0:
         return;
      case 1:
         this.finalLogoImage = null;
         return;
      case 2:
         this.hornAnimation = null;
         return;
      case 3:
         // Pairs with openSettings in load case 3.
         this.game.currentScreen.releaseSettings();
      case 4:
      case 5:
      default:
         break;
      case 6:
         this.clipImage = null;
      }

   }

   public final void pause() {
   }

   public final void pointerPressed(int x, int y) {
   }

   public final void pointerReleased(int x, int y) {
   }

   /**
    * Returns the image file for the horn animation file and null for any other path.
    */
   public final String resolvePath(String path, int mode) {
      String result = null;
      if (path.equals("/logo/hornlogo.anu")) {
         result = "/logo/horngame.png";
      }

      return result;
   }

   /**
    * Called from the constructor after the field initialisers, so yOffsets, variantIds and
    * frameDuration are already set. Each row holds three (type, value) pairs, one per column, then
    * the delay in ms at index 6.
    */
   private void initAnimationScript() {
      // Resets frame timing and image fields before the script is built and the images are loaded.
      this.lastFrameTime = 0L;
      this.logo51Image = null;
      this.logo52Image = null;
      this.backgroundImage = null;
      this.animScript = new int[][]{{2, this.yOffsets[6], 0, this.yOffsets[6], 1, this.yOffsets[6], 500}, {2, this.yOffsets[2], 0, this.yOffsets[2], 1, this.yOffsets[2], this.frameDuration}, {2, this.yOffsets[1], 0, this.yOffsets[1], 1, this.yOffsets[1], this.frameDuration}, {2, this.yOffsets[0], 0, this.yOffsets[0], 1, this.yOffsets[0], this.frameDuration, 2}, {-1, this.variantIds[0], -1, this.variantIds[0], -1, this.variantIds[0], this.frameDuration}, {-1, this.variantIds[0], 5, this.variantIds[0], -1, this.variantIds[0], this.frameDuration}, {-1, this.variantIds[0], 5, this.variantIds[1], -1, this.variantIds[0], this.frameDuration}, {-1, this.variantIds[0], 5, this.variantIds[2], -1, this.variantIds[0], this.frameDuration}, {-1, this.variantIds[0], 5, this.variantIds[3], -1, this.variantIds[0], this.frameDuration}, {-1, this.variantIds[0], 5, this.variantIds[0], -1, this.variantIds[0], this.frameDuration}, {-1, this.variantIds[0], 5, this.variantIds[1], 5, this.variantIds[0], this.frameDuration, 1}, {-1, this.variantIds[0], 5, this.variantIds[2], 5, this.variantIds[1], this.frameDuration}, {5, this.variantIds[0], 5, this.variantIds[3], 5, this.variantIds[2], this.frameDuration}, {5, this.variantIds[1], 5, this.variantIds[0], 5, this.variantIds[3], this.frameDuration}, {5, this.variantIds[2], 5, this.variantIds[1], 5, this.variantIds[0], this.frameDuration}, {5, this.variantIds[3], 5, this.variantIds[2], 5, this.variantIds[1], this.frameDuration}, {5, this.variantIds[0], 5, this.variantIds[3], 5, this.variantIds[2], this.frameDuration}, {5, this.variantIds[1], 5, this.variantIds[0], 5, this.variantIds[3], this.frameDuration}, {5, this.variantIds[2], 2, this.yOffsets[0], 5, this.variantIds[0], this.frameDuration}, {5, this.variantIds[3], 2, this.yOffsets[1], 5, this.variantIds[1], this.frameDuration}, {5, this.variantIds[0], 2, this.yOffsets[2], 5, this.variantIds[2], this.frameDuration}, {5, this.variantIds[1], 2, this.yOffsets[3], 5, this.variantIds[3], this.frameDuration}, {5, this.variantIds[2], 2, this.yOffsets[4], 5, this.variantIds[0], this.frameDuration}, {5, this.variantIds[3], 2, this.yOffsets[5], 5, this.variantIds[1], this.frameDuration}, {3, this.yOffsets[0], 2, this.yOffsets[6], 5, this.variantIds[2], this.frameDuration}, {3, this.yOffsets[1], 2, this.yOffsets[6], 5, this.variantIds[3], this.frameDuration}, {3, this.yOffsets[2], 2, this.yOffsets[6], 5, this.variantIds[0], this.frameDuration}, {3, this.yOffsets[3], 2, this.yOffsets[6], 5, this.variantIds[1], this.frameDuration}, {3, this.yOffsets[4], 2, this.yOffsets[6], 5, this.variantIds[2], this.frameDuration}, {3, this.yOffsets[5], 2, this.yOffsets[6], 5, this.variantIds[3], this.frameDuration}, {4, this.yOffsets[0], 2, this.yOffsets[6], 3, this.yOffsets[6], this.frameDuration}, {4, this.yOffsets[1], 2, this.yOffsets[6], 3, this.yOffsets[6], this.frameDuration}, {4, this.yOffsets[2], 2, this.yOffsets[6], 3, this.yOffsets[6], this.frameDuration}, {4, this.yOffsets[6], 2, this.yOffsets[6], 3, this.yOffsets[6], 1000}};
      this.loadImages();
   }

   private void loadImages() {
      try {
         this.askImage = Image.createImage("/Gplus/soundAsk.png");
         this.backgroundImage = Image.createImage("/Gplus/bg.png");
         // Frames come from logo0 to logo5, matching the logoFrames[type] lookups in
         // drawAnimFrame.
         this.logoFrames = new Image[6];

         for(int i = 0; i < 6; ++i) {
            this.logoFrames[i] = Image.createImage("/Gplus/logo" + i + ".png");
         }

         this.logo51Image = Image.createImage("/Gplus/logo51.png");
         this.logo52Image = Image.createImage("/Gplus/logo52.png");
         this.transparentBackground = Image.createImage("/Gplus/transbk.png");
      } catch (IOException e) {
         // One failed load skips all the loads after it, leaving those images null.
         System.out.println("there is a error when init");
         e.printStackTrace();
      }

   }

   /**
    * Per column: type -1 leaves it empty, and 3 or 4 pin the sprite to the left or right column x.
    * Type 5 draws logo51, logoFrames[5] or logo52, depending on which variantIds entry the value
    * equals, and nothing for variantIds[3]. Any other type draws logoFrames[type] centred, with its
    * value as a y offset from 100. For example, {2, 16, ...} in column 0 draws logo2 at (35, 116).
    */
   private void drawAnimFrame(Graphics g) {
      g.drawImage(this.backgroundImage, 0, 0, 0);

      // Example, row 31 {4, 16, 2, 2, 3, 2}: column 0 draws logo4 at x 140, y 116; column 1 draws
      // logo2 at (88, 102); column 2 draws logo3 at x 35, y 102. All are centred and shifted by
      // the translate in paint.
      for(int column = 0; column < 3; ++column) {
         if (this.animScript[this.frameIndex][column * 2] != -1) {
            int x = this.columnX[column];
            if (this.animScript[this.frameIndex][column * 2] == 3) {
               x = this.columnX[0];
            } else if (this.animScript[this.frameIndex][column * 2] == 4) {
               x = this.columnX[2];
            }

            if (this.animScript[this.frameIndex][column * 2] == 5) {
               // A per-column x nudge for logo51 and logo52: 0 for column 0 and -1 for the others.
               // These two images are top-centred at a fixed y of 73 or 72, not offset by the
               // value.
               int[] offsets = new int[]{0, -1, -1};
               // Entries are matched by value, so if two variantIds entries were equal, the
               // earlier branch would win.
               if (this.animScript[this.frameIndex][column * 2 + 1] == this.variantIds[0]) {
                  g.drawImage(this.logo51Image, x + offsets[column], 73, 17);
               } else if (this.animScript[this.frameIndex][column * 2 + 1] == this.variantIds[1]) {
                  g.drawImage(this.logoFrames[this.animScript[this.frameIndex][column * 2]], x, 100, 3);
               } else if (this.animScript[this.frameIndex][column * 2 + 1] == this.variantIds[2]) {
                  g.drawImage(this.logo52Image, x + offsets[column], 72, 17);
               }
            } else {
               g.drawImage(this.logoFrames[this.animScript[this.frameIndex][column * 2]], x, this.animScript[this.frameIndex][column * 2 + 1] + 100, 3);
            }
         }
      }

   }

   private void releaseAll() {
      // Clears all animation state and images, and stops any music started in state 3.
      this.frameIndex = 0;
      this.lastFrameTime = 0L;
      this.backgroundImage = null;
      this.yOffsets = null;
      this.variantIds = null;
      this.logoFrames = null;
      this.animScript = null;
      this.askImage = null;
      this.logo51Image = null;
      this.logo52Image = null;
      this.transparentBackground = null;
      this.columnX = null;
      this.logoImage = null;
      this.clipImage = null;
      MusicPlayer.getInstance().stop();
   }
}
