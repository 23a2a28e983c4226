/*
 * Drives the title menu as a two-level state machine. In state 0 a four-entry list is shown, with
 * a sliding arrow, and the cursor wraps over entries 0 to 3. Confirming entry 0 starts the
 * mission. Entries 1 to 3 move to state 1 and open help, settings or a quit dialog. keyPressed
 * makes every transition, paint and update dispatch on the same state and selection, and load must
 * run first because it creates the sprite, the arrow image, the panel and the selection array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends BaseScreen
{
    /**
     * 0 is the entry list and 1 is an opened entry. Only keyPressed changes it.
     */
    private int state;
    /**
     * Indexed by state. selection[0] follows the cursor as it moves, and selection[1] records
     * which entry was opened. load makes it three long.
     */
    private int[] selection;
    /**
     * Always 0 to 3. Moving past either end wraps to the other.
     */
    private int cursor;
    /**
     * Vertical pixels between rows, used to place the arrow beside the highlighted entry.
     */
    private int itemSpacing;
    /**
     * Cycles 0 to 5 once per state 0 paint and shifts the arrow right by that many pixels.
     */
    private int animFrame;
    private Image arrowImage;
    private int centerX;
    private int centerY;
    private int arrowBaseX;
    private int arrowBaseY;
    private AnimSprite menuSprite;
    private DialogBox menuPanel;
    
    public MainMenu(final GameMain owner) {
        super(owner);
        this.state = 0;
        this.selection = null;
        this.cursor = 0;
        this.itemSpacing = 22;
        this.animFrame = 0;
        this.arrowImage = null;
        this.centerX = 0;
        this.centerY = 0;
        this.arrowBaseX = 0;
        this.arrowBaseY = 0;
        this.menuSprite = null;
        this.menuPanel = null;
    }
    
    public final void load() {
        try {
            this.cursor = 0;
            this.state = 0;
            this.selection = new int[3];
            this.arrowImage = GraphicsUtil.loadImage("/menu/Arrow_tiny.png");
            this.centerX = 160;
            this.centerY = 222;
            // With a centre of (160, 222) the arrow base is (72, 18). For example, cursor 2 puts
            // the arrow top at 18 + 2*22 + 75 = 137.
            this.arrowBaseX = this.centerX - 88;
            this.arrowBaseY = this.centerY - 204;
            // step is called before each loading step, and finish once after the last one.
            game.currentScreen.loadingBar.step();
            this.menuPanel = new DialogBox(this.game);
            game.currentScreen.loadingBar.step();
            game.currentScreen.loadHelpAssets();
            game.currentScreen.loadingBar.step();
            game.currentScreen.loadSettingsAssets();
            game.currentScreen.loadingBar.step();
            this.menuSprite = new AnimSprite(ResourceLoader.load("/menu/GW_UI_SystemMenu.anu", true, this), 160, 240);
            this.menuSprite.setAnimation(0);
            this.menuSprite.loopCount = -1;
            game.currentScreen.loadingBar.step();
            game.currentScreen.loadingBar.finish();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void paint(final Graphics graphics) {
        GraphicsUtil.fillBackground(graphics, 0);
        switch (this.state) {
            case 0: {
                // Six values 0,1,2,3,4,5 and then back to 0, so the arrow slides 5 pixels and
                // snaps back every six paints.
                if (this.animFrame >= 5) {
                    this.animFrame = 0;
                }
                else {
                    ++this.animFrame;
                }
                GraphicsUtil.resetClip(graphics);
                this.menuSprite.draw(graphics, this.centerX, this.centerY);
                // Draws only the left half of the arrow image (width >> 1) at the highlighted row,
                // offset by animFrame. Anchor 20 is TOP|LEFT in lcdui Graphics.
                GraphicsUtil.drawRegion(graphics, this.arrowImage, 0, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), 2, this.arrowBaseX + this.animFrame + 50, this.arrowBaseY + this.cursor * this.itemSpacing + 75, 20);
                ButtonRenderer.drawDefaultSoftKeys(graphics, 0, true, (byte) 1, true, (byte) 3);
                break;
            }
            case 1: {
                // selection[1] is never 0 here, because confirming entry 0 starts the mission
                // without entering state 1.
                switch (this.selection[this.state]) {
                    case 1: {
                        game.currentScreen.paintHelp(graphics);
                        break;
                    }
                    case 2: {
                        game.currentScreen.paintSettings(graphics);
                        break;
                    }
                    case 3: {
                        this.menuPanel.draw(graphics, true, GameMain.langStrings[29], 0, true, (byte) 1, true, (byte) 2);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    public final void pointerPressed(final int x, final int y) {
    }
    
    public final void pointerReleased(final int x, final int y) {
    }
    
    public final void keyPressed(final int keyCode) {
        // The first key after a suspension only clears the flag and is otherwise ignored.
        if (MenuScreen.suspended) {
            MenuScreen.suspended = false;
            return;
        }
        switch (this.state) {
            case 0: {
                switch (keyCode) {
                    // These three codes confirm the entry recorded in selection[0].
                    case -6:
                    case -5:
                    case 103: {
                        switch (this.selection[this.state]) {
                            case 0: {
                                this.startMission();
                                break;
                            }
                            case 1: {
                                // The pre-increment moves state to 1 and then stores the cursor
                                // into selection[1], so paint and keyPressed see the opened entry
                                // at once.
                                this.selection[++this.state] = this.cursor;
                                MenuScreen.helpOpen = true;
                                break;
                            }
                            case 2: {
                                this.selection[++this.state] = this.cursor;
                                game.currentScreen.openSettings();
                                break;
                            }
                            case 3: {
                                this.selection[++this.state] = this.cursor;
                                this.menuPanel.open();
                                break;
                            }
                        }
                        break;
                    }
                    case -1:
                    case 116: {
                        // Example: Up at cursor 0 wraps to 3. Up at cursor 2 gives 1.
                        this.cursor = ((this.cursor > 0) ? (--this.cursor) : 3);
                        this.selection[this.state] = this.cursor;
                        break;
                    }
                    case -2:
                    case 98: {
                        this.cursor = ((this.cursor < 3) ? (++this.cursor) : 0);
                        this.selection[this.state] = this.cursor;
                        break;
                    }
                    // Starts the mission straight away, whatever entry is highlighted.
                    case -7: {
                        this.startMission();
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.selection[this.state]) {
                    case 1: {
                        // A false return from handleHelpKey means leave help. The menu drops back
                        // to state 0 and clears helpOpen, and selection[1] keeps its stale value
                        // until the next entry is opened.
                        if (!game.currentScreen.handleHelpKey(keyCode)) {
                            --this.state;
                            MenuScreen.helpOpen = false;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (!game.currentScreen.handleSettingsKey(keyCode)) {
                            --this.state;
                            break;
                        }
                        break;
                    }
                    // In the quit dialog, -7 returns to the list. -6 unloads and drops the game
                    // scene, saves preferences, then switches scene with (1, 0).
                    case 3: {
                        switch (keyCode) {
                            case -7: {
                                --this.state;
                                break;
                            }
                            case -6: {
                                game.currentScreen.gameScene.unload();
                                game.currentScreen.gameScene = null;
                                Preferences.save();
                                game.currentScreen.switchScene((byte) 1, (byte) 0, false, false);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    
    public final void keyReleased(final int keyCode) {
    }
    
    public final void update() {
        switch (this.state) {
            case 0: {
                break;
            }
            case 1: {
                switch (this.selection[this.state]) {
                    case 1: {
                        break;
                    }
                    case 2: {
                        break;
                    }
                    case 3: {
                        // The panel is ticked only while DialogBox.showing is false.
                        if (!DialogBox.showing) {
                            this.menuPanel.update();
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Releases the references and the help and settings assets and clears the loader cache. state
     * is left as is, since load sets it back to 0.
     */
    public final void unload() {
        this.cursor = 0;
        this.menuSprite = null;
        this.menuPanel = null;
        this.selection = null;
        this.arrowImage = null;
        game.currentScreen.unloadHelpAssets();
        game.currentScreen.releaseSettings();
        ResourceLoader.clear();
    }
    
    public final void pause() {
    }
    
    /**
     * Sets skipLoadRequested before switching to scene (1, 3) and starts the mission music loop
     * when sound is on.
     */
    private void startMission() {
        MenuScreen.skipLoadRequested = true;
        // Mission music plays if either the sound manager or MenuScreen reports sound on.
        if (MusicPlayer.getInstance().isSoundOn()) {
            MusicPlayer.getInstance().playLoop("/music/mission.mid");
        }
        else if (MenuScreen.isSoundOn()) {
            MusicPlayer.getInstance().playLoop("/music/mission.mid");
        }
        game.currentScreen.switchScene((byte) 1, (byte) 3, false, false);
    }
    
    /**
     * Maps the image index of the system menu .anu to a PNG path. Any other path, or an index
     * outside 0 to 2, returns null.
     */
    public final String resolvePath(final String anuPath, final int imageIndex) {
        String imagePath = null;
        if (anuPath.equals("/menu/GW_UI_SystemMenu.anu")) {
            switch (imageIndex) {
                case 0: {
                    imagePath = "/menu/UI_01.png";
                    break;
                }
                case 1: {
                    imagePath = "/menu/text_01.png";
                    break;
                }
                case 2: {
                    imagePath = "/menu/text_03.png";
                    break;
                }
            }
        }
        return imagePath;
    }
}
