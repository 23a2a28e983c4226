/*
 * Runs a host screen that holds one current state, hands drawing, per-frame updates and input to
 * it, and swaps it for a new one through a loading bar and an optional transition. switchScene
 * records the outgoing state and builds or reuses the incoming one; the next update spends one
 * frame loading it and may release the old one; paint then layers old state, loading bar and new
 * state to suit the flags set at the switch. The same object also runs an eleven-page help viewer
 * and a volume settings panel, both gated by static open flags. It also maps each animation file
 * and image index to the image path to load.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Key and pointer events reach currentState only while no loading frame is pending and no
 * transition is showing, so a state never gets input before its load call has run.
 */
public final class MenuScreen extends BaseScreen {
    /**
     * Replaced by switchScene. It is the only state whose update runs, and only after the loading
     * frame and any transition have ended.
     */
    public BaseScreen currentState = null;
    /**
     * The outgoing state from the last switchScene. It becomes null once update releases it,
     * unless keepPrevious is set or the scene type cleared clearPrevious.
     */
    public BaseScreen previousState = null;
    /**
     * Its mode picks the layout while loading: 0 paints the previous state under the bar, 1 draws
     * the bar alone. Its active flag marks the one update that loads the new state.
     */
    public SceneManager loadingBar = null;
    /**
     * Built on the first switch to scene type 3 and handed back on every later one, so play state
     * carries across switches. The HUD reload in update also goes through it.
     */
    public GameScene gameScene = null;
    /**
     * Static and read once per loading frame. When true, that frame steps and finishes the loading
     * bar instead of calling the new state's load. update clears it afterwards.
     */
    public static boolean skipLoadRequested = false;
    /**
     * Only honoured inside the skip-load branch of update, and it calls gameScene, so gameScene
     * must already exist when both flags are set.
     */
    public static boolean reloadHudRequested = false;
    private boolean keepPrevious = false; //跳转场景切换时，控制之前遗留的图片是否保持, before call switchScene( ), this parameter
    //is set to show whether the last GameState will be showed in the next GameState
    private boolean transitioning = false;  //before call switchScene( ), this parameter is set to show whether there is a transitioning between the switch
    /**
     * Cycles 0 to 9 while a transition shows. The hint text is drawn on counts 6 to 9 only, so it
     * blinks four frames in every ten.
     */
    private int frameCounter = 0;
    private boolean clearPrevious = true; //controls whether the last GameState will be released
    /**
     * Static. While true, paint shows only the pause box and update returns at once. pause() sets
     * it.
     */
    public static boolean suspended = false;

    //GW_UI_Help.anu
    public static boolean helpOpen = true; //游戏开始时会打开帮助
    /**
     * Kept between 0 and 10 by handleHelpKey. paintHelp, drawWukong and drawHelpSprite all branch
     * on it.
     */
    public static int helpPage = 0;
    /**
     * Backdrop sprite for the help pages. Sequences 0 to 2 serve pages 0 to 2, sequence 3 serves
     * pages 3 to 6, 4 serves pages 7 to 9, and 5 serves page 10.
     */
    private AnimSprite helpAnim = null;
    /**
     * Either loaded fresh or the hero actor's own animation, so it may be shared with the running
     * game scene.
     */
    private FrameAnimation wukongAnim = null;
    private AnimSprite dragonAnim = null;
    private AnimSprite guanyinAnim = null;
    private AnimSprite earthGodAnim = null;
    private AnimSprite laoziAnim = null;
    private AnimSprite eatItemAnim = null;
    /**
     * A vertical strip of twelve equal frames. Pages 7 to 10 show frames 8 to 11 of it through a
     * clip one frame high.
     */
    private Image helpTextImage = null;
    private Image keyImage = null;
    /**
     * Glyph k in the row shows digit k, which drawPageNumber relies on to place digits by offset.
     */
    private Image numberImage = null;
    /**
     * This and the layout fields below are set in loadHelpAssets. With centerX 160 and centerY 222
     * they give leftX 72, topY 18, digitX 152, digitY 194 and barY 55.
     */
    private int centerX = 0;
    private int centerY = 0;
    private int leftX = 0;
    private int topY = 0;
    private int digitWidth = 0;
    private int digitX = 0;
    private int digitY = 0;
    private int barY = 0;
    /**
     * The help layout starts from these values. loadHelpAssets overwrites them with 88, 160 and
     * 142, taken from leftX and topY.
     */
    private int pageX = 64;
    private int pageY = 150;
    private int pageWidth = 192; //帮助文字的宽度
    /**
     * Frame index of the hero demo. Each skin owns a block of 13 frames starting at GameData.skin
     * × 13, and the help pages add 1, 4, 10 or 11 to that base.
     */
    private static int animFrame = 0;
    /**
     * Start time of the current hero frame. drawWukong measures elapsed playback from it.
     */
    private long animStartTime = 0L;
    private static int wukongX = 0;
    /**
     * Drops each help figure 15 pixels below screen centre, to y 135.
     */
    private static int figureOffsetY = 15;
    private int helpTextWidth = 0;
    private int frameHeight = 0;


    private AnimSprite settingsAnim = null;
    private Image volumeImage = null;
    /**
     * Working copy of the music volume, in steps of 25 from 0 to 100. It is read from MusicPlayer
     * when the panel opens and written back only when the panel closes.
     */
    private int volumeLevel = 0;
    public static boolean settingsOpen = false;
    /**
     * Cached result of refreshSoundState, or false after closing the panel at zero volume.
     * isSoundOn returns this flag without querying the player.
     */
    private static boolean soundOn = false;

    public MenuScreen(GameMain game) {
        super(game);
        init();
    }

    /**
     * Builds the loading bar before the first state so paint and update can test it from the first
     * frame. IntroScreen becomes the first state, and the settings assets load once here so the
     * panel can open from any state.
     */
    public final void init() {
        ButtonRenderer.loadSoftKeys();
        loadingBar = new SceneManager(game);
        currentState = new IntroScreen(game);
        this.loadSettingsAssets();
        SavedSettings.data = SoundCache.load();
    }

    /**
     * This is essentially the way of "pasting" two screens together
     * keepPrevious: controls whether the last GameState is still painted under the new one
     * transitioning: before call switchScene( ), this parameter is set to show whether
     * there is a transitioning between the switch
     * @param barMode byte
     * @param sceneType byte
     * @param stayOnOldScene boolean
     * @param transitioning boolean
     */
    public final void switchScene(byte barMode, byte sceneType, boolean stayOnOldScene, boolean transitioning) {
        // The outgoing state is kept so it can still be painted under the new one or beside the
        // transition. update() stops and drops it once the loading bar has run its frame.
        this.previousState = this.currentState;
        // Mode is set before reset so the reset bar starts in the layout that paint and update
        // will read.
        this.loadingBar.mode = barMode;
        this.loadingBar.reset();
        this.keepPrevious = stayOnOldScene;
        this.transitioning = transitioning;
        // Reset on every switch. Only scene types 4 and 5 clear it, which keeps the outgoing state
        // alive after the loading frame.
        this.clearPrevious = true;
        // Restarts the hint blink so every transition begins with the hint hidden.
        this.frameCounter = 0;
        switch (sceneType) {
            case 0: //主菜单
                currentState = new MainMenuScreen(game);
                break;
            case 1: //关卡地图
                currentState = new LevelMapScreen(game);
                break;
            case 2: //新手村
                currentState = new VillageScene2(game);
                break;
            case 3:  //游戏关卡玩法
                // Created only once. Later switches to this scene type reuse the same GameScene
                // instead of building a new one.
                if (gameScene == null) {
                    gameScene = new GameScene(game);
                }
                currentState = gameScene;
                break;
            case 4: //选技能菜单场景
                currentState = new SkillMenuScreen(game);
                clearPrevious = false;
                break;
            case 5: //游戏开头情节
                currentState = new MainMenu(game);
                clearPrevious = false;
                break;
            case 6: //普通村
                currentState = new VillageScene(game);
                break;
            case 7:
                currentState = new SplashScreen(game);
                break;
            case 8:
                currentState = new ResultState(game);
                break;
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        // The box is centred on y 120 with height 2 × (lineHeight + 5). The first text line sits
        // one ascent above 120 and the second starts at 120.
        if (suspended) {
            GraphicsUtil.fillBackground(g, 0);
            DialogBox.drawBox(g, 0, 120 - FontUtil.lineHeight() - 5, 320, (FontUtil.lineHeight() + 5) << 1);
            g.setColor(-1);
            FontUtil.drawString(g, "\u6e38\u620f\u6682\u505c", 160, 120 - FontUtil.getAscent(), Graphics.HCENTER | Graphics.TOP);
            FontUtil.drawString(g, "\u4efb\u610f\u952e\u89e3\u9501", 160, 120, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        // Only during the single loading update cycle. update clears the active flag at the end of
        // that frame.
        if (loadingBar.active) {
            switch (loadingBar.mode) {
                // In mode 0 the old state is painted first and then falls through, so the loading
                // bar draws over it. Mode 1 draws only the loading bar.
                case 0:
                    previousState.paint(g);
                    // fall through
                case 1:
                    loadingBar.render(g);
                    break;
                default:
                    break;
            }
        } else if (transitioning) {
            switch (loadingBar.mode) {
                case 0:
                    if (previousState != null) {
                        previousState.paint(g);
                    }
                    loadingBar.render(g);
                    break;
                case 1:
                    loadingBar.render(g);
                    break;
                default:
                    break;
            }
            frameCounter++; //进度条闪烁控制
            frameCounter %= 10;
            if (frameCounter > 5 && loadingBar.stage == 1) {
                // The blinking hint appears only while the loading bar reports stage 1, drawn
                // centred at x 160 plus FontUtil.getWidth(), y 165.
                FontUtil.drawString(g, GameMain.langStrings[40], -1, 0x585858, 160 + FontUtil.getWidth(), 165, Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            // keepPrevious lets the outgoing state stay visible beneath the new one, for overlays
            // such as menus opened over a scene.
            if (keepPrevious) {
                previousState.paint(g);
            }
            currentState.paint(g);
        }
    }

    /**
     * Example: switchScene(1, 1, false, true) followed by update. Mode is not 0, so the old state
     * is released first. LevelMapScreen.load() then runs, and the active flag is cleared. Later
     * updates return early until a press ends the transition, after which LevelMapScreen.update
     * runs each frame.
     */
    public final void update() {
        if (suspended) {
            return;
        } else if (loadingBar.active) {
            // The previous state is released before the frame when the mode is not 0. In mode 0 it
            // is still painted under the loading bar, so it is released after the frame instead,
            // further below.
            if (!keepPrevious && clearPrevious && previousState != null) {
                if (loadingBar.mode != 0) {
                    previousState.unload();
                    previousState = null;
                }
            }
            // With no pending skip-load request, the frame is spent initialising the new state.
            // Otherwise the loading bar frame runs, and a pending HUD reload reloads the HUD images.
            if (!skipLoadRequested) {
                currentState.load();
            } else {
                loadingBar.step();
                if (reloadHudRequested) {
                    reloadHudRequested = false;
                    try {
                        // An IOException here is printed and the loading frame still completes, so
                        // the HUD images stay as they were.
                        gameScene.loadHudImages();
                    } catch (IOException error) {
                        error.printStackTrace();
                    }
                }
                loadingBar.finish();
            }
            if (!keepPrevious && clearPrevious && previousState != null) {
                if (loadingBar.mode == 0) {
                    previousState.unload();
                    previousState = null;
                }
            }
            // Both flags reset, so the skip-load request covers exactly one loading frame and the
            // loading phase never lasts past this update.
            skipLoadRequested = false;
            loadingBar.active = false;
        } else if (transitioning) {
            // No state updates while the transition shows, so the new state's logic is frozen
            // until input dismisses it.
            return;
        } else {
            currentState.update();
        }
    }

    public final void keyPressed(int keyCode) {
        if (!loadingBar.active && !transitioning) {
            this.currentState.keyPressed(keyCode);
        } else {
            // The dismissing press is used up by ending the transition and is not passed on. Its
            // release arrives after transitioning is false, so keyReleased does forward it.
            if (transitioning) {
                transitioning = false;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (!loadingBar.active && !transitioning) {
            this.currentState.keyReleased(keyCode);
        }
    }

    public final void pointerPressed(int x, int y) {
        if (!loadingBar.active && !transitioning) {
            this.currentState.pointerPressed(x, y);
        } else {
            if (transitioning) {
                transitioning = false;
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        if (!loadingBar.active && !transitioning) {
            this.currentState.pointerReleased(x, y);
        }
    }

    public final void stop() {
        // Only the current state is released. A kept previousState is not touched here.
        this.currentState.unload();
    }

    public final void pause() {
        this.currentState.pause();
        MenuScreen.suspended = true;
        // The host takes the paused state's id so code reading this screen's stateId sees the
        // active state.
        this.stateId = this.currentState.stateId;
    }

    //****************************************************************
    //GW_UI_Help.anu
    /**
     * reset parameters of the help image
     */
    public final void loadHelpAssets() {
        helpOpen = true;
        helpPage = 0;
        // Starts the hero on frame base + 4, matching page 4's starting frame.
        animFrame = 4 + GameData.skin * 13;
        try {
            keyImage = GraphicsUtil.loadImage("/menu/UI_PhoneKey.png");
            numberImage = GraphicsUtil.loadImage("/menu/g_num_7h_red.png");
            helpTextImage = GraphicsUtil.loadImage("/menu/Text_HelpUI.png");
            // step is called between batches of loading, presumably to keep the loading
            // bar ticking during the long load.
            loadingBar.step();
            // Layout is fixed for a 320 × 240 screen. The help panel is anchored at (160, 222), 18
            // pixels above the bottom edge.
            centerX = 160;
            centerY = 240 - 18;
            leftX = centerX - 88;
            topY = centerY - 204;
            digitWidth = numberImage.getWidth() / 15; //一行有15个数字
            // The .anu paths loaded here are the ones resolvePath maps to image files, and this
            // screen is passed along with each path.
            helpAnim = new AnimSprite(ResourceLoader.load("/menu/GW_UI_Help.anu", true, this), 160, 120);

            loadingBar.step();
            dragonAnim = new AnimSprite(ResourceLoader.load("/village/Dragon.anu", false, this), 160, 120);
            guanyinAnim = new AnimSprite(ResourceLoader.load("/village/Guanyin.anu", false, this), 160, 120);
            earthGodAnim = new AnimSprite(ResourceLoader.load("/village/EarthGod.anu", false, this), 160, 120);
            laoziAnim = new AnimSprite(ResourceLoader.load("/village/Laozi.anu", false, this), 160, 120);
            loadingBar.step();
            eatItemAnim = new AnimSprite(ResourceLoader.load("/menu/effect_EatItem.anu", false, this), 0, 0);
            // Reusing the actor's animation avoids loading the hero twice when a game scene is
            // already running.
            if (GameScene.getActor() == null) {
                wukongAnim = new FrameAnimation(GameMain.resourceLoader.load("/Animation/wukong.aej"), 0, true);
            } else { //主角孙悟空的动画已经加载过
                wukongAnim = GameScene.getActor().animation;
            }
            loadingBar.step();
            helpTextWidth = helpTextImage.getWidth();
            // With twelve frames, a 240-pixel-tall strip gives a frame height of 20.
            frameHeight = helpTextImage.getHeight() / 12;            //图占12帧插图
            digitX = leftX + 80;
            digitY = topY + 176;
            barY = topY + 37;
            pageX = leftX + 16; //菜单位置
            pageY = topY + 142;
            wukongX = leftX + 124;
            pageWidth = 142;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops the help references, but helpOpen and the settings assets are left alone. The borrowed
     * actor animation is only dereferenced here.
     */
    public final void unloadHelpAssets() {
        helpPage = 0;
        animFrame = 0;
        helpAnim = null;
        wukongAnim = null;
        eatItemAnim = null;
        dragonAnim = null;
        guanyinAnim = null;
        earthGodAnim = null;
        laoziAnim = null;
        keyImage = null;
        numberImage = null;
        helpTextImage = null;
        // Clears the ResourceLoader after the help references are dropped.
        ResourceLoader.clear();
    }


    /**
     * Returns whether help is still open after the key, so a close key returns false. Other keys
     * are ignored while help is open. Pressing back on page 0 or forward on page 10 clamps the
     * page and still restarts that page's animations.
     */
    public final boolean handleHelpKey(int keyCode) {
        if (helpOpen) {
            switch (keyCode) {
                case -7: //关闭帮助
                    helpPage = 0;
                    helpOpen = false;
                    break;
                case -3:
                case 102:
                    helpPage--;
                    if (helpPage < 0) {
                        helpPage = 0;
                    }
                    showHelpPage(helpPage);
                    break;
                case -4:
                case 104:
                    helpPage++;
                    if (helpPage > 10) {
                        helpPage = 10;
                    }
                    showHelpPage(helpPage);
                    break;
                default:
                    break;
            }
        }
        return helpOpen;
    }

    public final void paintHelp(Graphics g) {
        // The full 320 × 240 screen is blacked out first, so help hides everything drawn before
        // it.
        if (helpOpen) {
            GraphicsUtil.resetClip(g);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(0xFFFFFF);
            drawHelpSprite(g);
            switch (helpPage) {
                case 0:
                case 1:
                case 2:
                    drawPageNumber(g);
                    break;
                case 3:
                    drawPageNumber(g);
                    drawWukong(g);
                    // Pages 3 to 6 each draw their own entry from GameMain.langStrings, 121 to 124.
                    // Pages 7 to 10 continue with 125 to 128.
                    ChoiceMenu.drawCenteredText(g, GameMain.langStrings[121], 0xFFFFFF, pageX, pageY, pageWidth);
                    break;
                case 4:
                    drawPageNumber(g);
                    drawEffectFrame(g);
                    drawWukong(g);
                    ChoiceMenu.drawCenteredText(g, GameMain.langStrings[122], 0xFFFFFF, pageX, pageY, pageWidth);
                    break;
                case 5:
                    drawPageNumber(g);
                    drawEffectFrame(g);
                    drawWukong(g);
                    ChoiceMenu.drawCenteredText(g, GameMain.langStrings[123], 0xFFFFFF, pageX, pageY, pageWidth);
                    break;
                case 6:
                    drawPageNumber(g);
                    drawEffectFrame(g);
                    drawWukong(g);
                    ChoiceMenu.drawCenteredText(g, GameMain.langStrings[124], 0xFFFFFF, pageX, pageY, pageWidth);
                    break;
                case 7:
                    drawPageNumber(g);
                    dragonAnim.draw(g, 160, 120 + figureOffsetY);
                    dragonAnim.nextFrame();
                    // When the sprite is not playing, it is reset to sequence 0 with loopCount
                    // -1. The same pattern appears for all the looping help sprites.
                    if (!dragonAnim.playing) {
                        dragonAnim.setAnimation(0);
                        dragonAnim.loopCount = 0xFFFFFFFF;
                    }
                    ChoiceMenu.drawCenteredText(g, GameMain.langStrings[125], 0xFFFFFF, pageX, pageY, pageWidth);
                    // The clip is one strip frame tall. Drawing the strip frameHeight × 8 higher
                    // puts frame 8 in the window. For example, frameHeight 20 and barY 55 place
                    // the strip top at −105, so its rows 160 to 180 show.
                    g.setClip(160 - (helpTextWidth >> 1), barY, helpTextWidth, frameHeight);
                    g.drawImage(helpTextImage, 160 - (helpTextWidth >> 1), barY - (frameHeight << 3), Graphics.TOP | Graphics.LEFT);
                    break;
                case 8:
                    drawPageNumber(g);
                    guanyinAnim.draw(g, 160, 120 + figureOffsetY);
                    guanyinAnim.nextFrame();
                    if (!guanyinAnim.playing) {
                        guanyinAnim.setAnimation(0);
                        guanyinAnim.loopCount = 0xFFFFFFFF;
                    }
                    ChoiceMenu.drawCenteredText(g, GameMain.langStrings[126], 0xFFFFFF, pageX, pageY, pageWidth);
                    g.setClip(160 - (helpTextWidth >> 1), barY, helpTextWidth, frameHeight);
                    g.drawImage(helpTextImage, 160 - (helpTextWidth >> 1), barY - (frameHeight * 9), Graphics.TOP | Graphics.LEFT);
                    break;
                case 9:
                    drawPageNumber(g);
                    earthGodAnim.draw(g, 160, 120 + figureOffsetY);
                    earthGodAnim.nextFrame();
                    if (!earthGodAnim.playing) {
                        earthGodAnim.setAnimation(0);
                        earthGodAnim.loopCount = 0xFFFFFFFF;
                    }
                    ChoiceMenu.drawCenteredText(g, GameMain.langStrings[127], 0xFFFFFF, pageX, pageY, pageWidth);
                    g.setClip(160 - (helpTextWidth >> 1), barY, helpTextWidth, frameHeight);
                    g.drawImage(helpTextImage, 160 - (helpTextWidth >> 1), barY - (frameHeight * 10), Graphics.TOP | Graphics.LEFT);
                    break;
                case 10:
                    drawPageNumber(g);
                    laoziAnim.draw(g, 160, 120 + figureOffsetY);
                    laoziAnim.nextFrame();
                    if (!laoziAnim.playing) {
                        laoziAnim.setAnimation(0);
                        laoziAnim.loopCount = 0xFFFFFFFF;
                    }
                    ChoiceMenu.drawCenteredText(g, GameMain.langStrings[128], 0xFFFFFF, pageX, pageY, pageWidth);
                    g.setClip(160 - (helpTextWidth >> 1), barY, helpTextWidth, frameHeight);
                    g.drawImage(helpTextImage, 160 - (helpTextWidth >> 1), barY - (frameHeight * 11), Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
            // The soft-key bar is drawn last, over every help page.
            ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte) 11, true, (byte) 3);
        }
    }

    /**
     * Picks the backdrop sequence with the same page ranges drawHelpSprite uses for looping. It
     * restarts any companion figure or demo that the page shows, then starts the backdrop.
     */
    private void showHelpPage(int page) {
        if (page < 3) {
            helpAnim.setAnimation(page);
        } else if (page > 6) {
            if (page == 10) {
                helpAnim.setAnimation(5);
            } else {
                helpAnim.setAnimation(4);
            }
            switch (page) { //显示配角
                case 7: //龙
                    dragonAnim.setAnimation(0);
                    dragonAnim.start();
                    break;
                case 8: //观音
                    guanyinAnim.setAnimation(0);
                    guanyinAnim.start();
                    break;
                case 9: //土地
                    earthGodAnim.setAnimation(0);
                    earthGodAnim.start();
                    break;
                case 10: //老子
                    laoziAnim.setAnimation(0);
                    laoziAnim.start();
                    break;
                default:
                    break;
            }
        } else {
            switch (page) {
                case 3:
                    // Pages 3 to 5 restart the hero clock and choose a starting frame. The frame
                    // is the hero's base (GameData.skin × 13) plus 10, 4 or 11.
                    animStartTime = System.currentTimeMillis();
                    animFrame = 10 + GameData.skin * 13;
                    break;
                case 4:
                    animStartTime = System.currentTimeMillis();
                    animFrame = 4 + GameData.skin * 13;
                    break;
                case 5:  //回旋攻击
                    animStartTime = System.currentTimeMillis();
                    animFrame = 11 + GameData.skin * 13;
                    break;
                case 6: //防御吃道具
                    // Page 6 starts the item-eating effect and shows the hero on frame base + 1
                    // instead of restarting the hero clock.
                    eatItemAnim.setAnimation(0);
                    eatItemAnim.start();
                    animFrame = 1 + GameData.skin * 13;
                    break;
                default:
                    break;
            }
            helpAnim.setAnimation(3);
        }
        helpAnim.start();
    }

    /**
     * 1 ~ 3 直接在插图中显示游戏文字， 4页以后则显示帮助文字
     * @param g
     */
    private void drawHelpSprite(Graphics g) {
        // Each call draws and advances one frame. When a sequence ends, it is reset to the page's
        // sequence with loopCount −1, so the backdrop loops.
        helpAnim.draw(g, 160, 120);
        helpAnim.nextFrame();
        if (helpPage < 3) {
            if (!helpAnim.playing) {
                helpAnim.setAnimation(helpPage);
                helpAnim.loopCount = 0xFFFFFFFF;
            }
        } else if (helpPage > 6) {
            if (!helpAnim.playing) {
                if (helpPage == 10) {
                    helpAnim.setAnimation(5);
                } else {
                    helpAnim.setAnimation(4);
                }
                helpAnim.loopCount = 0xFFFFFFFF;
            }
        } else {
            if (!helpAnim.playing) {
                helpAnim.setAnimation(3);
                helpAnim.loopCount = 0xFFFFFFFF;
            }
        }
    }

    /**
     * 绘制孙悟空的演示动画
     * @param g
     */
    private void drawWukong(Graphics g) {
        // Elapsed time since animStartTime selects the sub-frame of animFrame. Page 4 draws the
        // hero mirrored to face left.
        long time = System.currentTimeMillis() - animStartTime;
        boolean facingRight = true;
        if (helpPage == 4) {
            facingRight = false;
        }
        wukongAnim.draw(g, animFrame, time, wukongX, 120 + figureOffsetY, facingRight);
        // The code below runs only once the current hero frame has finished playing.
        if (wukongAnim.isDone(animFrame, (int) time)) {
            switch (helpPage) {
                case 3: //重复同一帧
                    // Page 3 resets the frame but not the clock.
                    animFrame = 10 + GameData.skin * 13;
                    break;
                case 4:
                    // Page 4 walks frames base + 4 through base + 9 and restarts the clock for
                    // each. With skin 1 that is frames 17 to 22, then back to 17.
                    animFrame++;
                    animStartTime = System.currentTimeMillis();
                    if (animFrame > 9 + GameData.skin * 13) {
                        animFrame = 4 + GameData.skin * 13;
                    }
                    break;
                case 5: //回旋攻击
                    // Any value from base + 12 up drops back to base + 11, so page 5 stays on
                    // frame base + 11. The clock is not restarted.
                    animFrame++;
                    if (animFrame >= 12 + GameData.skin * 13) {
                        animFrame = 11 + GameData.skin * 13;
                    }
                    break;
                case 6: //吃道具
                    // The item effect is drawn only while the hero frame reports done, positioned
                    // at the hero's x and y 130.
                    eatItemAnim.draw(g, wukongX, 130);
                    eatItemAnim.nextFrame();
                    if (!eatItemAnim.playing) {
                        eatItemAnim.setAnimation(0);
                        eatItemAnim.loopCount = 0xFFFFFFFF;
                    }
                    animFrame = 1 + GameData.skin * 13;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 按键闪烁
     * @param g
     */
    private void drawEffectFrame(Graphics g) {
        // Frames whose millisecond timestamp is a multiple of 4 skip the key highlight, which
        // makes it flicker.
        if (System.currentTimeMillis() % 4 != 0) {
            switch (helpPage) {
                case 4:
                    // Each clip opens a small window over one key. keyImage is drawn twice at
                    // different offsets, and only the parts that fall inside the window appear.
                    g.setClip(leftX + 44, topY + 86, 14, 14);
                    g.drawImage(keyImage, leftX - 15, topY + 75, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(keyImage, leftX - 14, topY + 46, Graphics.TOP | Graphics.LEFT);
                    break;
                case 5: //回旋
                    g.setClip(leftX + 44, topY + 116, 13, 14);
                    g.drawImage(keyImage, leftX - 15, topY + 103, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(keyImage, leftX + 2, topY + 46, Graphics.TOP | Graphics.LEFT);

                    g.setClip(leftX + 30, topY + 116, 12, 14);
                    g.drawImage(keyImage, leftX - 29, topY + 103, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(keyImage, leftX - 22, topY + 47, Graphics.TOP | Graphics.LEFT);

                    g.setClip(leftX + 57, topY + 116, 14, 14);
                    g.drawImage(keyImage, leftX - 1, topY + 103, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(keyImage, leftX - 4, topY + 46, Graphics.TOP | Graphics.LEFT);
                    break;
                case 6: //防御吃道具
                    g.setClip(leftX + 29, topY + 101, 14, 14);
                    g.drawImage(keyImage, leftX - 29, topY + 89, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(keyImage, leftX - 13, topY + 47, Graphics.TOP | Graphics.LEFT);

                    g.setClip(leftX + 57, topY + 101, 14, 14);
                    g.drawImage(keyImage, leftX - 1, topY + 89, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(keyImage, leftX - 16, topY + 47, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
            // The clip is restored so later drawing on the page is not cut to the last key window.
            GraphicsUtil.resetClip(g);
        }
    }

    /**
     * The page shown is helpPage + 1. Glyph k lands in a one-glyph clip when the image is shifted
     * left by k + 1 glyph widths. For example, helpPage 4 shows page 5, with the image at digitX −
     * 6 × digitWidth.
     */
    private void drawPageNumber(Graphics g) {
        int page = helpPage + 1; //从0开始，需要加1
        if (page < 10) {
            g.setClip(digitX - digitWidth, digitY, digitWidth, 10);
            g.drawImage(numberImage, digitX - (digitWidth * (page + 1)), digitY, Graphics.TOP | Graphics.LEFT);
        } else {
            // Pages 10 and above need two digits. For page 11: ones = 1 and tens = 1, so the tens
            // digit is drawn one glyph further left.
            int ones = page % 10;
            int tens = (page - ones) / 10;                             //第2位
            g.setClip(digitX - (digitWidth << 1), digitY, digitWidth, 10);
            g.drawImage(numberImage, digitX - digitWidth * (tens + 2), digitY, Graphics.TOP | Graphics.LEFT);
            //个位
            g.setClip(digitX - digitWidth, digitY, digitWidth, 10);
            g.drawImage(numberImage, digitX - digitWidth * (ones + 1), digitY, Graphics.TOP | Graphics.LEFT);
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * Sets the page directly, with no clamping and no call to showHelpPage. Only page 7 switches
     * the backdrop, to sequence 4.
     */
    public final void setHelpPage(int page) {
        helpPage = page;
        if (helpPage == 7) {
            helpAnim.setAnimation(4);
        }
    }

    //****************************************************************
    //GW_UI_Set.anu 声音控制
    public final void loadSettingsAssets() {
        try {
            volumeImage = GraphicsUtil.loadImage("/menu/Volunm_Iocn.png");
            settingsAnim = new AnimSprite(ResourceLoader.load("/menu/GW_UI_Set.anu", true, this), 0, 0);
            settingsAnim.setAnimation(0);
            // A loopCount of 0, unlike the −1 the help sprites use.
            settingsAnim.loopCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openSettings() {
        settingsOpen = true;
        // Sets the ChoiceMenu draw position to (107, 100) for the panel.
        ChoiceMenu.setDrawX(107, 100);
        volumeLevel = MusicPlayer.getInstance().volume;
    }


    public final void paintSettings(Graphics g) {
        GraphicsUtil.fillBackground(g, 0);
        settingsAnim.draw(g, 320 / 2, 240 - 18);
        // At zero volume, a 32 × 32 muted icon is taken from the image's second row, which is
        // drawn 32 pixels above the clip. Otherwise the clip reveals volumeLevel / 25 × 8 pixels
        // of the top row. Because of integer division, 25 gives 8, 50 gives 16 and 100 gives 32.
        if (volumeLevel == 0) {
            g.setClip(148, 120, 32, 32);
            g.drawImage(volumeImage, 148, 88, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(144, 104, volumeLevel / 25 * 8, 32);
            g.drawImage(volumeImage, 144, 104, Graphics.TOP | Graphics.LEFT);
        }
        ChoiceMenu.drawCenteredText(g, GameMain.langStrings[160], -1, 112, 160, 90);
        // States with id 1 get a different soft-key layout. handleSettingsKey matches it by
        // closing on a different key for those states.
        if (currentState.stateId == 1L) {
            ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte) 1, false, (byte) 3);
        } else {
            ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte) 11, true, (byte) 3);
        }
    }

    public final boolean handleSettingsKey(int keyCode) {
        if (settingsOpen) {
            // While the panel is open, every key is taken by the panel and the method reports
            // true. The volume steps by 25, clamped so that +25 at 100 and −25 at 0 leave it
            // unchanged.
            switch (keyCode) {
                case -7:
                    if (currentState.stateId != 1L) {
                        closeSettings();
                    }
                    break;
                case -6:
                case -5:
                case 103:
                    if (currentState.stateId == 1L) {
                        closeSettings();
                    }
                    break;
                case -4:
                case 104:
                    volumeLevel = volumeLevel >= 100 ? 100 : volumeLevel + 25;
                    break;
                case -3:
                case 102:
                    volumeLevel = volumeLevel <= 0 ? 0 : volumeLevel - 25;
                    break;
                default:
                    break;
            }
        }
        return settingsOpen;
    }

    /**
     * The new volume reaches MusicPlayer only here. Zero stops the music and marks sound off, and
     * any other level recomputes the cached flag.
     */
    private void closeSettings() {
        settingsOpen = false;
        MusicPlayer.getInstance().setVolume(volumeLevel);
        if (volumeLevel == 0) {
            MusicPlayer.getInstance().stop();
            soundOn = false;
        } else {
            refreshSoundState();
        }
    }

    /**
     * Drops the settings assets. loadSettingsAssets must run again before paintSettings can draw
     * the panel.
     */
    public final void releaseSettings() {
        settingsOpen = false;
        volumeImage = null;
        settingsAnim = null;
    }

    /**
     * soundOn ends true only when MusicPlayer.isSoundOn() returns false, and false otherwise.
     */
    public static void refreshSoundState() {
        soundOn = false;
        if (!MusicPlayer.getInstance().isSoundOn()) {
            soundOn = true;
        }
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    //****************************************************************
    /**
     * 通过path和index值映射到具体的图片文件名
     *
     * @param path  文件
     * @param index int
     * @return string
     */
    public final String resolvePath(String path, int index) {
        String fileName = null;
        if (path.equals("/menu/GW_UI_Help.anu")) {
            switch (index) {
                case 0:
                    fileName = "/menu/UI_01.png";
                    break;
                case 1:
                    fileName = "/menu/text_03.png";
                    break;
                case 2:
                    fileName = "/menu/EnemyFace_Bg.png";
                    break;
                case 3:
                    fileName = "/menu/Hero_Face.png";
                    break;
                case 4:
                    fileName = "/menu/MiniMap_Icon.png";
                    break;
                case 5:
                    fileName = "/menu/UI_InFighting.png";
                    break;
                case 6:
                    fileName = "/menu/g_num_7h_white.png";
                    break;
                case 7:
                    fileName = "/menu/g_num_7h_blue.png";
                    break;
                case 8:
                    fileName = "/menu/g_num_7h_red.png";
                    break;
                case 9:
                    fileName = "/menu/g_num_yellow.png";
                    break;
                case 10:
                    fileName = "/menu/UI_PhoneKey.png";
                    break;
                case 11:
                    fileName = "/menu/bloodline.png";
                    break;
                case 12:
                    fileName = "/menu/Text_HelpUI.png";
                    break;
                case 13:
                    fileName = "/menu/gameSoftkey.png";
                    break;
                case 14:
                    fileName = "/menu/UI_03_icon.png";
                    break;
                case 15:
                    fileName = "/menu/Icon_Bottle.png";
                    break;
                case 16:
                    fileName = "/menu/Tower_Lv.png";
                    break;
            }
        } else if (path.equals("/village/Dragon.anu")) {
            switch (index) {
                case 0:
                    fileName = "/village/Dragon.png";
                    break;
            }
        } else if (path.equals("/village/Guanyin.anu")) {
            switch (index) {
                case 0:
                    fileName = "/village/Guanyin.png";
                    break;
            }
        } else if (path.equals("/village/EarthGod.anu")) {
            switch (index) {
                case 0:
                    fileName = "/village/EarthGod.png";
                    break;
            }
        } else if (path.equals("/village/Laozi.anu")) {
            fileName = "/village/Laozi.png";
        } else if (path.equals("/menu/effect_EatItem.anu")) { //吃道具
            switch (index) {
                case 0:
                    fileName = "/menu/Icon_Bottle.png";
                    break;
                case 1:
                    fileName = "/menu/Effect_newskill1.png";
                    break;
                case 2:
                    fileName = "/menu/Pop_Frame.png";
                    break;
            }
        } else if (path.equals("/menu/GW_UI_Set.anu")) { //设置
            switch (index) {
                case 0:
                    fileName = "/menu/UI_01.png";
                    break;
                case 1:
                    fileName = "/menu/text_03.png";
                    break;
            }
        }
        return fileName;
    }

}
