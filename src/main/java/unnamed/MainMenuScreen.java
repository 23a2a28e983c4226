/*
 * Runs the main menu. load() reads images, builds the single row of action codes and prepares the
 * menu music, stepping the loading bar between groups. The framework then calls update, paint and
 * the key methods, which all branch on state. State 0 shows the scrolling list. State 1 shows the
 * page for selectedAction: help, settings, a text page, the two-entry sub-list for action 0, or
 * the two portal pages. State 2 follows a sub-list choice and branches on subState. The key
 * handlers change state, selectedAction, subState and pendingAction, and paint reads them on the
 * next frame. Every list frame also slides the character image in and advances the drifting
 * particles.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
    /**
     * 0 draws the action list, 1 a page for selectedAction, 2 a follow-up step chosen by subState;
     * resetToMenu returns to 0.
     */
    private byte state = 0;
    /**
     * Code taken from menuItems[0] at selectedIndex; paint and keyPressed in state 1 switch on it.
     */
    private int selectedAction = 0;
    /**
     * Choice in the two-entry sub-list: 22 for the upper entry, 11 for the lower one; handleSubKey
     * acts on it when confirmed.
     */
    private int pendingAction = 0;
    /**
     * Set to 13 by handleSubKey when pendingAction 11 is confirmed.
     */
    private int subState = 0;
    /**
     * Only row 0 is ever indexed, because state is 0 whenever menuItems is read; it holds the
     * action codes in display order.
     */
    private int[][] menuItems = null;
    private int selectedIndex = 0;
    /**
     * Highlighted row of the sub-list, kept within 0..1.
     */
    private int subIndex = 0;
    private DialogBox messageBox = null;
    private Image background = null;
    private boolean hasPending = false;
    private boolean holdDialog = false;
    private Image selectedText = null;
    private Image unselectedText = null;
    private int textWidth = 0;
    /**
     * Height of one label row; each label sheet stacks 8 rows, so the image height is divided by 8
     * in load.
     */
    private int selectedHeight = 0;
    private int unselectedHeight = 0;
    private Image character = null;
    /**
     * Left edge of the character image; it starts at 320, off the right side, and moves left each
     * list frame until characterMinX.
     */
    private int characterX = 0;
    private int characterMinX = 0;
    /**
     * Pixels moved on the next frame; grows by one after every move.
     */
    private int scrollSpeed = 20;
    /**
     * One row per visible list entry: x, y, width, height and the item index shown there.
     */
    private int[][] itemBounds;
    private Image arrowImage = null;
    /**
     * For action 10, false shows the message box first; true shows the info page.
     */
    private boolean webPageShown = false;
    /**
     * Loaded lazily on the first paint of action 10 or 127, then reused until unload.
     */
    private Image lastImage = null;
    private Particle currentParticle;
    private Vector particles;
    private Random random;
    /**
     * Shared with Particle, which creates a new one if this is null.
     */
    private static Random sharedRandom;
    private Image snowImage1;
    private Image snowImage2;
    /**
     * Counts list frames; every third one spawns a particle.
     */
    private static int frameCount;

    public MainMenuScreen(GameMain gameMain) {
        super(gameMain);
        stateId = 3L;
    }

    @Override
    public final void load() {
        this.game.currentScreen.loadSettingsAssets();
        this.game.currentScreen.loadingBar.step();
        this.game.currentScreen.loadHelpAssets();
        this.game.currentScreen.loadingBar.step();
        try {
            this.background = GraphicsUtil.loadImage("/menu/mainmenu_bg.png");
            this.game.currentScreen.loadingBar.step();
            this.selectedText = GraphicsUtil.loadImage("/menu/Text_mainmenu_sele.png");
            this.unselectedText = GraphicsUtil.loadImage("/menu/Text_mainmenu_unsele.png");
            this.arrowImage = GraphicsUtil.loadImage("/menu/Arrow_tiny.png");
            this.game.currentScreen.loadingBar.step();
            this.character = GraphicsUtil.loadImage("/menu/mainmenu_char_1.png");
            this.characterX = 320;
            // With anchor 36 (bottom-left) the image stops once its right edge reaches x 320.
            this.characterMinX = 320 - this.character.getWidth();
            this.game.currentScreen.loadingBar.step();
            this.messageBox = new DialogBox(this.game);
            this.game.currentScreen.loadingBar.step();
            this.menuItems = new int[][]{{0, 8, 9, 127, 3, 10}};
            this.textWidth = this.selectedText.getWidth();
            // Example: a sheet 400 px tall gives 50 px per label.
            this.selectedHeight = this.selectedText.getHeight() / 8;
            this.unselectedHeight = this.unselectedText.getHeight() / 8;
            this.game.currentScreen.loadingBar.step();
            // One bounds row per action code, six in all.
            this.itemBounds = new int[this.menuItems[0].length][5];
            this.game.currentScreen.loadingBar.step();
            this.particles = new Vector();
            this.random = new Random();
            sharedRandom = new Random();
            this.game.currentScreen.loadingBar.step();
            this.snowImage1 = GraphicsUtil.loadImage("/menu/menu_feihua1.png");
            this.snowImage2 = GraphicsUtil.loadImage("/menu/menu_feihua2.png");
            this.game.currentScreen.loadingBar.step();
            frameCount = 0;
            this.state = 0;
            // Highlights the code under selectedIndex, which is 0 on a fresh screen.
            this.selectedAction = this.menuItems[this.state][this.selectedIndex];
            this.game.currentScreen.loadingBar.step();
            // prepare only realizes and prefetches the player; restartIfNotPlaying in update
            // starts it on the first frame, because a prefetched player is below STARTED.
            MusicPlayer.getInstance().prepare("/music/mainmenu.mid");
            this.game.currentScreen.loadingBar.step();
            this.game.currentScreen.loadingBar.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        // Anchor 20 used below is top-left, so the background covers the full 320×240 area.
        switch (this.state) {
            case 0:
                this.renderMain(graphics);
                break;
            case 2:
                graphics.drawImage(
                        this.background, 0, 0, 20);
                switch (this.subState) {
                    case 46:
                        DialogBox.drawBox(graphics, 0, 0, 320, 240);
                        // -1 sets every color bit, giving white.
                        graphics.setColor(-1);
                        this.game.uiHelper.drawPage(graphics, -1, -1);
                        ButtonRenderer.drawLabels(graphics, this.game.uiHelper, 0, false,
                                GameMain.langStrings[24], true, GameMain.langStrings[41]);
                        break;
                    case 13:
                        this.messageBox.draw(graphics, true, GameMain.langStrings[13], 0, true, (byte) 1, true, (byte) 3);
                }
                break;
            case 1:
                graphics.drawImage(
                        this.background, 0, 0, 20);
                switch (this.selectedAction) {
                    case 46:
                        DialogBox.drawBox(graphics, 0, 0, 320, 240);
                        graphics.setColor(-1);
                        this.game.uiHelper.drawPage(graphics, -1, -1);
                        ButtonRenderer.drawLabels(graphics, this.game.uiHelper, 0, false,
                                GameMain.langStrings[24], true, GameMain.langStrings[41]);
                        break;
                    case 9:
                        DialogBox.drawBox(graphics, 0, 0, 320, 240);
                        graphics.setColor(-1);
                        this.game.uiHelper.drawPage(graphics, -1, -1);
                        ButtonRenderer.drawDefaultSoftKeys(graphics, 16711680, false, (byte) 1, true, (byte) 3);
                        break;
                    case 8:
                        this.game.currentScreen.paintHelp(graphics);
                        break;
                    case 3:
                        this.game.currentScreen.paintSettings(graphics);
                        break;
                    case 0:
                        this.renderSub(graphics);
                        break;
                    case 10:
                        // The message box comes first; the page appears only after the first
                        // confirm key.
                        if (!this.webPageShown) {
                            this.messageBox.draw(graphics, true, GameMain.langStrings[29], 0, true, (byte) 1, true, (byte) 3);
                            break;
                        }
                        // The frame that loads the image draws only the background; the page shows
                        // from the next frame.
                        if (this.lastImage == null) {
                            try {
                                this.lastImage = GraphicsUtil.loadImage("/Gplus/last.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            GraphicsUtil.resetClip(graphics);
                            graphics.drawImage(this.lastImage, 0, 0, 20);
                            // Anchor 17 centers each line horizontally at x 160, so the three
                            // lines straddle y 120.
                            FontUtil.drawString(graphics, "更多精彩游戏", -1, 160, 120 - FontUtil.lineHeight(),
                                    17);
                            FontUtil.drawString(graphics, "尽在游戏频道", -1, 160, 120, 17);
                            FontUtil.drawString(graphics, "wap.games.example", -1, 160,
                                    120 + FontUtil.lineHeight(), 17);
                            // Left label 5 px from the left edge, right label right-aligned 5 px
                            // from the right edge, both on the bottom text line.
                            FontUtil.drawString(graphics, "确定", -1, 5, 240 - FontUtil.lineHeight(), 20);
                            FontUtil.drawString(graphics, "退出", -1,
                                    320 - FontUtil.textWidth("退出") - 5, 240 - FontUtil.lineHeight(), 20);
                        }
                        break;
                    case 127:
                        if (this.lastImage == null) {
                            try {
                                this.lastImage = GraphicsUtil.loadImage("/Gplus/last.png");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            GraphicsUtil.resetClip(graphics);
                            graphics.drawImage(this.lastImage, 0, 0, 20);
                            FontUtil.drawString(graphics, "你确定要访问游戏频道", -1, 160,
                                    120 - FontUtil.lineHeight(), 17);
                            FontUtil.drawString(graphics, "并退出游戏吗？", -1, 160, 120, 17);
                            FontUtil.drawString(graphics, "确定", -1, 5, 240 - FontUtil.lineHeight(), 20);
                            FontUtil.drawString(graphics, "返回", -1,
                                    320 - FontUtil.textWidth("返回") - 5, 240 - FontUtil.lineHeight(), 20);
                        }
                }
        }
    }

    @Override
    public final void pointerPressed(int x, int y) {
    }

    @Override
    public final void pointerReleased(int x, int y) {
    }

    @Override
    public final void keyPressed(int keyCode) {
        // The first key after a suspend only clears the flag and restarts the music; the key
        // itself is swallowed.
        if (MenuScreen.suspended) {
            MenuScreen.suspended = false;
            MusicPlayer.getInstance().replay();
            return;
        }
        switch (this.state) {
            case 0:
                this.handleStartKey(keyCode);
                break;
            case 2:
                switch (this.subState) {
                    case 46:
                        switch (keyCode) {
                            // -7 is the back key throughout this class; -6, -5 and 103 confirm; -2
                            // and 98 move down; -1 and 116 move up.
                            case -7:
                                this.game.uiHelper.close();
                                this.game.currentScreen.switchScene((byte) 1, (byte) 3, false, true);
                                break;
                        }
                        break;
                    case 13:
                        switch (keyCode) {
                            case -7:
                                // Back from the new-game confirmation returns to the list without
                                // changing any game state.
                                this.resetToMenu();
                                break;
                            case -6:
                            case -5:
                            case 103:
                                this.game.uiHelper.close();
                                // Confirm wipes progress first, then switches to the same scene a
                                // new game uses in handleStartKey.
                                this.resetSettings();
                                this.game.currentScreen.switchScene((byte) 1, (byte) 6, false, true);
                        }
                }
                break;
            case 1:
                switch (this.selectedAction) {
                    case 3:
                        // A false result is taken as leaving settings; the menu music is restarted
                        // only if sound is on.
                        if (!this.game.currentScreen.handleSettingsKey(keyCode)) {
                            this.resetToMenu();
                            if (MenuScreen.isSoundOn()) {
                                MusicPlayer.getInstance().playLoop("/music/mainmenu.mid");
                            }
                        }
                        break;
                    case 8:
                        if (!this.game.currentScreen.handleHelpKey(keyCode)) {
                            this.resetToMenu();
                        }
                        break;
                    case 0:
                        // Without a save, handleStartKey has already switched scene, so keys here
                        // are ignored.
                        if (GameState.hasSave) {
                            this.handleSubKey(keyCode);
                        }
                        break;
                    case 10:
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case 103:
                                // First confirm reveals the info page; the second opens the web
                                // request and stops the game.
                                if (!this.webPageShown) {
                                    this.webPageShown = true;
                                    break;
                                }
                                this.game.midlet.WebRequest("http://portal.example/go/game");
                                GameMain.stopGame();
                                break;
                            case -7:
                                // Before the page is shown, back returns to the menu; after, back
                                // stops the game.
                                if (!this.webPageShown) {
                                    this.resetToMenu();
                                    break;
                                }
                                GameMain.stopGame();
                                break;
                        }
                        break;
                    case 127:
                        switch (keyCode) {
                            case -7:
                                this.resetToMenu();
                                break;
                            case -6:
                            case -5:
                            case 103:
                                this.game.midlet.WebRequest("http://portal.example/go/game");
                                GameMain.stopGame();
                        }
                        break;
                    case 46:
                        break;
                    case 9:
                        switch (keyCode) {
                            case -7:
                                this.resetToMenu();
                                break;
                            case 98:
                            case -2:
                                this.game.uiHelper.moveDown(true);
                                break;
                            case 116:
                            case -1:
                                this.game.uiHelper.moveUp(true);
                        }
                }
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        // Any key release clears the helper's input state.
        this.game.uiHelper.clearInput();
    }

    @Override
    public final void update() {
        // Runs every frame, so music that was prepared or stopped after a finite loop restarts at
        // once.
        MusicPlayer.getInstance().restartIfNotPlaying();
        switch (this.state) {
            case 0:
                // The list needs no per-frame work here; its animation advances inside paint.
                return;
            case 1:
                switch (this.selectedAction) {
                    case 0:
                    case 3:
                    case 8:
                    case 9:
                        break;
                    case 1:
                        if (this.hasPending) {
                            if (!DialogBox.showing) {
                                this.messageBox.update();
                            }
                            break;
                        }
                        if (this.holdDialog) {
                            break;
                        }
                        break;
                    case 2:
                        if (this.hasPending) {
                            if (!DialogBox.showing) {
                                this.messageBox.update();
                            }
                            break;
                        }
                        if (this.holdDialog) {
                            break;
                        }
                        break;
                    case 10:
                        // The message box advances only while DialogBox.showing is false.
                        if (!DialogBox.showing) {
                            this.messageBox.update();
                        }
                        break;
                }
                break;
            case 2:
                switch (this.subState) {
                    case 13:
                        if (!DialogBox.showing) {
                            this.messageBox.update();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public final void unload() {
        // Resetting the static counter and nulling sharedRandom make the next load begin particle
        // timing anew.
        frameCount = 0;
        this.menuItems = null;
        this.messageBox = null;
        this.background = null;
        this.selectedText = null;
        this.unselectedText = null;
        this.character = null;
        this.particles = null;
        this.random = null;
        sharedRandom = null;
        this.snowImage1 = null;
        this.snowImage2 = null;
        this.itemBounds = null;
        this.lastImage = null;
        ResourceCleaner.clean();
        this.game.currentScreen.unloadHelpAssets();
        this.game.currentScreen.releaseSettings();
        // stop also clears currentUrl, so replay does nothing until music is prepared or played
        // again.
        MusicPlayer.getInstance().stop();
        System.gc();
    }

    @Override
    public final void pause() {
        // closePlayer keeps currentUrl, so the replay in keyPressed can rebuild the player after a
        // suspend.
        MusicPlayer.getInstance().closePlayer();
    }

    /**
     * Order matters: background, box, list, then a clip reset before the character, because
     * drawMenuItems leaves a narrow clip set.
     */
    private void renderMain(Graphics graphics) {
        graphics.drawImage(
                this.background, 0, 0, 20);
        DialogBox.drawBox(graphics, -5, 60, 320, 120);
        this.drawMenuItems(graphics, 60, 0);
        GraphicsUtil.resetClip(graphics);
        // The step grows each frame. Example with a 100 px image: 320 becomes 300, 279, 257, 234,
        // then 210, which is clamped to 220, so it settles in five frames.
        this.characterX -= this.scrollSpeed++;
        if (this.characterX < this.characterMinX) {
            this.characterX = this.characterMinX;
        }
        // Anchor 36 is bottom-left, so the image stands on the bottom edge.
        graphics.drawImage(this.character, this.characterX, 240, 36);
        this.updateParticles(graphics);
        ButtonRenderer.drawDefaultSoftKeys(graphics, 16711680, true, (byte) 1, false, (byte) 3);
    }

    private void handleStartKey(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            case 103:
                // Confirm always resets the sub-list cursor and enters state 1; the inner switch
                // then prepares that action's page.
                this.subIndex = 0;
                this.state = 1;
                switch (this.selectedAction) {
                    case 9:
                        this.game.uiHelper.setText(GameMain.langStrings[21], 0, 5, 320,
                                FontUtil.rowsFitting(240 - FontUtil.lineHeight() - 1));
                        break;
                    case 8:
                        MenuScreen.helpOpen = true;
                        break;
                    case 0:
                        // Without a save, the game is reset and the new-game scene starts at once;
                        // with one, the sub-list opens with the upper entry (22) pending.
                        if (!GameState.hasSave) {
                            this.resetSettings();
                            this.game.currentScreen.switchScene((byte) 1, (byte) 6, false,
                                    true);
                        } else {
                            this.pendingAction = 22;
                        }
                        break;
                    case 10:
                        this.messageBox.open();
                        break;
                    case 3:
                        this.game.currentScreen.openSettings();
                }
                break;
            case 98:
            case -2: {
                // Clamped, no wrap: at the last of six items, index 5 stays 5.
                this.selectedIndex = this.selectedIndex >= this.menuItems[0].length - 1 ? this.menuItems[0].length - 1
                        : ++this.selectedIndex;
                this.selectedAction = this.menuItems[0][this.selectedIndex];
                break;
            }
            case 116:
            case -1: {
                // Clamped at 0; pressing up on the first item keeps it selected.
                this.selectedIndex = this.selectedIndex <= 0 ? 0 : --this.selectedIndex;
                this.selectedAction = this.menuItems[0][this.selectedIndex];
            }
        }
    }

    /**
     * selectedIndex is kept, so the same row is still highlighted on return.
     */
    private void resetToMenu() {
        this.state = 0;
        this.selectedAction = this.menuItems[this.state][this.selectedIndex];
    }

    /**
     * Same as renderMain, except that the list draws the two sub-list labels and the soft keys use
     * a different flag.
     */
    private void renderSub(Graphics graphics) {
        graphics.drawImage(
                this.background, 0, 0, 20);
        DialogBox.drawBox(graphics, -5, 60, 320, 120);
        this.drawMenuItems(graphics, 60, 6);
        GraphicsUtil.resetClip(graphics);
        this.characterX -= this.scrollSpeed++;
        if (this.characterX < this.characterMinX) {
            this.characterX = this.characterMinX;
        }
        graphics.drawImage(this.character, this.characterX, 240, 36);
        this.updateParticles(graphics);
        ButtonRenderer.drawDefaultSoftKeys(graphics, 16711680, true, (byte) 1, true, (byte) 3);
    }

    private void handleSubKey(int keyCode) {
        switch (keyCode) {
            case -7:
                this.resetToMenu();
                break;
            case -6:
            case -5:
            case 103:
                // Confirm always enters state 2, then acts on whichever entry pendingAction holds.
                this.state = 2;
                switch (this.pendingAction) {
                    case 11:
                        // Entry 11 opens a confirmation dialog; its keys are handled under state
                        // 2, subState 13 in keyPressed.
                        this.subState = 13;
                        this.messageBox.open();
                        break;
                    case 22:
                        if (GameState.hasSave) {
                            // Entry 22 loads saved data, writes preferences, resumes and unpauses
                            // before switching to scene 1, 1.
                            SavedSettings.data = SoundCache.load();
                            Preferences.save();
                            GameData.resume();
                            GameData.setPaused(false);
                        }
                        this.game.currentScreen.switchScene((byte) 1, (byte) 1, false,
                                true);
                        break;
                }
                break;
            case 98:
            case -2: {
                // Moving down selects entry 11 and moving up selects entry 22, so pendingAction
                // always follows the cursor.
                this.subIndex = this.subIndex >= 1 ? 1 : ++this.subIndex;
                this.pendingAction = 11;
                break;
            }
            case 116:
            case -1: {
                this.subIndex = this.subIndex <= 0 ? 0 : --this.subIndex;
                this.pendingAction = 22;
            }
        }
    }

    /**
     * Puts GameState back to new-game values and resets game data and story chapter.
     */
    private void resetSettings() {
        GameState.hasSave = false;
        GameState.playTime = 0;
        GameState.storyStage = 1;
        GameState.stage = 0;
        GameState.pendingUnlock = -1;
        GameState.secondUnlock = -1;
        // Twenty rows of three flags: row 0 all true, row 1 true, true, false, and every later row
        // false, true, false.
        GameState.levelFlags = new boolean[][] { { true, true, true }, { true, true, false },
                { false, true, false }, { false, true, false },
                { false, true, false }, { false, true, false },
                { false, true, false }, { false, true, false },
                { false, true, false }, { false, true, false },
                { false, true, false }, { false, true, false },
                { false, true, false }, { false, true, false },
                { false, true, false }, { false, true, false },
                { false, true, false }, { false, true, false },
                { false, true, false }, { false, true, false } };
        GameData.reset();
        StoryFlow.chapter = 0;
        // Drops the reference to the current game scene.
        this.game.currentScreen.gameScene = null;
    }

    @Override
    public final String resolvePath(String path, int index) {
        String imagePath = null;
        if (path.equals("/menu/Mainmenu_skull.anu"))
            switch (index) {
                case 0:
                    imagePath = "/menu/mainmenu_char_2.png";
                    break;
            }
        return imagePath;
    }

    /**
     * firstLabel 6 draws the two-entry sub-list and offsets the label sheet by six rows;
     * firstLabel 0 draws the main list.
     */
    private void drawMenuItems(Graphics graphics, int y, int firstLabel) {
        // The highlight bar is a third of a selected row's height, centered on that row.
        int barHeight = this.selectedHeight / 3;
        int startY = y + 5;
        // Selected labels are diff px taller; shifting them up by half of diff keeps both sizes on
        // the same center line.
        int diff = this.selectedHeight - this.unselectedHeight;
        // Rows overlap by 3 px; the i * 3 terms below keep the label sheets in step with this
        // spacing.
        int spacing = this.selectedHeight - 3;
        int max = this.menuItems[0].length;
        int selected = this.selectedIndex;
        if (firstLabel == 6) {
            max = 2;
            selected = this.subIndex;
        }
        // number of rows drawn at once, limited by the menu area height
        int visibleCount = max;
        // Example: startY 65, rows 50 px, spacing 47: row 0 ends at 115 and row 1 at 162, but row
        // 2 would end at 209, past 180, so two rows show.
        int i = 0;
        while (i < max) {
            // Rows from the first one that would pass y*3 are cut off; with y 60 that limit is 180.
            if (startY + i * spacing + this.selectedHeight > y * 3) {
                visibleCount = i;
                break;
            }
            ++i;
        }
        i = 0;
        while (i < visibleCount) {
            // Pages are visibleCount rows long. Example: selected 3 with two visible rows gives
            // slot 1 and firstIndex 2, so items 2 and 3 are shown.
            int slot = selected % visibleCount;
            int firstIndex = selected - slot;
            // Moves the sheet up so the label for item firstIndex + i lands on row i; the clip
            // then shows only that one label.
            int baseY = startY - (firstIndex * this.selectedHeight);
            if (i == slot) {
                GraphicsUtil.fillBar(graphics, 4790050, 0, startY + i * spacing
                        + (this.selectedHeight - barHeight >> 1) - (diff >> 1), 320, barHeight);
                graphics.setClip(this.textWidth >> 2, startY + i * spacing - (diff >> 1),
                        this.textWidth, this.selectedHeight);
                // firstLabel * selectedHeight skips sheet rows, so the sub-list shows sheet rows 6
                // and 7.
                graphics.drawImage(this.selectedText, this.textWidth >> 2,
                        baseY + i * -3 - (diff >> 1) - firstLabel * this.selectedHeight, 20);
            } else if (firstIndex + i < max) {
                graphics.setClip(this.textWidth >> 2, startY + i * spacing, this.textWidth,
                        this.unselectedHeight);
                graphics.drawImage(this.unselectedText, this.textWidth >> 2,
                        baseY + (firstIndex + i) * diff - i * 3 - firstLabel * this.unselectedHeight, 20);
            }
            // When the list size changes, the array is reallocated to max rows; the row that
            // triggered it gets its values on a later pass.
            if (this.itemBounds.length == max) {
                this.itemBounds[i][0] = this.textWidth >> 2;
                this.itemBounds[i][1] = startY + i * spacing;
                this.itemBounds[i][2] = this.textWidth;
                this.itemBounds[i][3] = this.selectedHeight;
                this.itemBounds[i][4] = firstIndex + i;
            } else {
                this.itemBounds = new int[max][5];
            }
            ++i;
        }
        // Arrows appear only on the main list, and only when it does not all fit; they use the
        // right half of the arrow image.
        if (firstLabel != 6 && this.menuItems[0].length > visibleCount) {
            // Past the first page the arrow is drawn at the top; otherwise it is drawn with
            // transform 3 below the last visible row.
            if (this.selectedIndex > visibleCount - 1) {
                GraphicsUtil.drawRegion(graphics, this.arrowImage,
                        this.arrowImage.getWidth() >> 1, 0,
                        this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(),
                        0, 10, y + 7,
                        20);
            } else {
                GraphicsUtil.drawRegion(graphics, this.arrowImage,
                        this.arrowImage.getWidth() >> 1, 0,
                        this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(),
                        3, 10,
                        y + 7 + (visibleCount - 1) * spacing + (spacing >> 1), 20);
            }
        }
    }

    private void updateParticles(Graphics graphics) {
        // frameCount rises only while the list is painted, so particles spawn only then.
        ++frameCount;
        if (frameCount % 3 == 0) {
            // nextInt() % 2 can be -1, so the first image is picked only for even values, about
            // half the time.
            if (this.random.nextInt() % 2 == 0) {
                // The constructor adds the particle to the vector, so the new object needs no
                // variable here.
                new Particle(this, this.particles, this.snowImage1);
            } else {
                new Particle(this, this.particles, this.snowImage2);
            }
        }
        int i = 0;
        while (i < this.particles.size()) {
            this.currentParticle = (Particle) this.particles.elementAt(i);
            this.currentParticle.draw(graphics);
            // Removing here shifts the next particle into slot i, so i stays for it.
            if (this.currentParticle.posX < 0 || this.currentParticle.posY < 0) {
                this.currentParticle = null;
                this.particles.removeElementAt(i);
                continue;
            }
            ++i;
        }
    }

    /**
     * Used by Particle for its start position and speed.
     */
    public static Random getSharedRandom() {
        return sharedRandom;
    }

    public static Random setSharedRandom(Random random) {
        return sharedRandom = random;
    }
}
