/*
 * Shows the splash screen: loadAssets loads a background and an animated text sprite and sets
 * state 7, which is the only state paint draws in. Each paint redraws the background, advances and
 * restarts the sprite animation, and blinks a prompt string. Any key press, except one that only
 * clears the suspension flag, switches to the menu scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen
{
    /**
     * Becomes 7 in loadAssets and 0 in unload. paint draws nothing in any other state.
     */
    private int state;
    private Image background;
    private AnimSprite splashSprite;
    /**
     * Paint counter wrapped into 0 to 9, which sets the blink phase of the prompt.
     */
    private short blinkTick;

    public SplashScreen(GameMain owner) {
        super(owner);
        this.state = 0;
        this.background = null;
        this.splashSprite = null;
        this.blinkTick = 0;
    }
    
    public final void load() {
        try {
            this.loadAssets();
            // finish runs even when loadAssets caught a failure of its own, so the bar still
            // completes.
            game.currentScreen.loadingBar.finish();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void paint(final Graphics graphics) {
        if (this.state == 7) {
            this.drawSplash(graphics);
        }
    }
    
    private void drawSplash(final Graphics graphics) {
        GraphicsUtil.fillBackground(graphics, 0);
        // Anchor 20 is TOP|LEFT in lcdui Graphics, so the background covers the screen from the
        // origin.
        graphics.drawImage(this.background, 0, 0, 20);
        GraphicsUtil.resetClip(graphics);
        this.splashSprite.draw(graphics, 195, 160);
        // The animation advances inside paint, so it plays at the repaint rate, since update does
        // nothing.
        this.splashSprite.nextFrame();
        // Restarts animation 0 with repeat -1 once the sprite stops playing.
        if (!this.splashSprite.playing) {
            this.splashSprite.setAnimation(0);
            this.splashSprite.loopCount = -1;
        }
        // Blink the prompt: shown for 5 of every 10 frames
        this.blinkTick %= 10;
        if (this.blinkTick < 5) {
            // Anchor 17 is HCENTER|TOP, centring the prompt at x 160, two line heights above y
            // 240.
            FontUtil.drawString(graphics, GameMain.langStrings[40], 16776960, 16711680, 160, 240 - 2 * FontUtil.lineHeight(), 17);
        }
        ++this.blinkTick;
    }
    
    private void loadAssets() {
        this.state = 7;
        try {
            this.background = GraphicsUtil.loadImage("/CG/splashBk.png");
            GraphicsUtil.loadImage("/CG/splashEye.png");
            this.splashSprite = new AnimSprite(ResourceLoader.load("/CG/splashFont.anu", false, this), 160, 240);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void enterMenu() {
        // Uses the same scene arguments as the menu's quit confirmation.
        game.currentScreen.switchScene((byte) 1, (byte) 0, false, false);
    }
    
    public final void pointerPressed(final int x, final int y) {
    }
    
    public final void pointerReleased(final int x, final int y) {
    }
    
    public final void keyPressed(final int keyCode) {
        // The first key after a suspension only clears the flag and does not leave the splash.
        if (MenuScreen.suspended) {
            MenuScreen.suspended = false;
        }
        else {
            this.enterMenu();
        }
    }
    
    public final void keyReleased(final int keyCode) {
    }
    
    public final void update() {
    }
    
    public final void unload() {
        this.state = 0;
        this.background = null;
        this.splashSprite = null;
        // Runs garbage collection after the image and sprite references are dropped.
        System.gc();
    }
    
    public final void pause() {
    }
    
    /**
     * Only index 0 of splashFont.anu resolves. Every other path or index returns null.
     */
    public final String resolvePath(final String path, final int index) {
        String result = null;
        if (path.equals("/CG/splashFont.anu")) {
            switch (index) {
                case 0: {
                    result = "/CG/splashFont.png";
                    break;
                }
            }
        }
        return result;
    }
}
