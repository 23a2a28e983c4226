/*
 * Runs one playable level and its end-of-level result screen. load builds the level script, enemy
 * sprites, HUD images and overlay widgets. Each frame, update advances the level script, every
 * active actor and effect, and the hero. paint layers scrolling backgrounds, actors, effects and
 * the foreground, then the HUD, or the result sequence when inMenu is set. The hero sits in an
 * actor slot of kind 0, is found by getActor and survives unload. The result sequence is a phase
 * counter that drawResult advances per frame and updateResult advances by key; resetResult seeds
 * it, and the last key press picks the next level and saves.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends BaseScreen, whose game reference, stateId and current screen's loading bar this class
 * uses throughout.
 */
public final class GameScene extends BaseScreen {
    /**
     * Background image, tiled horizontally by paint; loadMap sets it.
     */
    private Image mapImage = null;
    /**
     * Optional foreground layer drawn over actors and effects; null when the stage's fore layer id
     * is -1.
     */
    private ResourceCleaner foreLayer = null;
    /**
     * Optional back layer drawn right after the background; null when the stage's back layer id is
     * -1.
     */
    private ResourceCleaner backLayer = null;
    /**
     * Horizontal scroll of the back layer, wrapped at the layer's full width tileSize * tileCount;
     * backSpeed is added once per painted frame.
     */
    private int backScroll = 0;
    /**
     * Vertical offset of the back layer, the negated camera offset computed at the start of paint.
     */
    private int layerY = 0;
    public int backSpeed = 0;
    /**
     * Foreground scroll and speed work like the back layer's; scrollY is the foreground's vertical
     * offset.
     */
    private int foreScroll = 0;
    private int scrollY = 0;
    public int foreSpeed = 0;
    /**
     * Background scroll, wrapped below twice the map image width; bgSpeed is added per painted
     * frame and mapY is the vertical offset.
     */
    private int bgScroll = 0;
    private int mapY = 0;
    public int bgSpeed = 0;
    /**
     * Cached slot index of the hero, tried first by getActor before it scans the array.
     */
    private static int actorIndex = 0;
    /**
     * Fixed 50-slot arrays created by the constructor and held as statics. actors holds the hero
     * and enemies; the three effect arrays are updated in the order A, C, B and drawn in that same
     * order above the actors.
     */
    public static Actor[] actors = null;
    public static Actor[] effectsA = null;
    public static Actor[] effectsB = null;
    public static Actor[] effectsC = null;
    /**
     * Level script: its slots build the stage track, its progress moves the marker, and update
     * feeds it the elapsed time and the actors.
     */
    public LevelData levelData = null;
    /**
     * Wall-clock time taken near the end of load; every elapsed value in update is measured from
     * it.
     */
    private long lastTime = 0L;
    /**
     * Milliseconds since load; passed to every render call and compared with BattleData.hitTime to
     * time the enemy health display.
     */
    public long elapsedMillis = 0L;
    /**
     * When set, paint offsets the whole frame by a random nonzero amount and undoes it at the end;
     * the grade stamp of the result screen turns it on while it shows.
     */
    public boolean shaking = false;
    /**
     * Stops scrolling and makes paint black out the backgrounds and draw only enemies, effectsB
     * and the hero, with no foreground layer.
     */
    public boolean paused = false;
    /**
     * One-frame flash flags; paint clears both right after drawing the flash.
     */
    private boolean flashWhite = false;
    private boolean flashBlack = false;
    /**
     * Stops scrolling in paint and makes getBackSpeed return 0.
     */
    public boolean frozen = false;
    /**
     * Result mode: update only runs updateResult, and paint draws the result sequence instead of
     * the HUD.
     */
    public boolean inMenu = false;
    private Image bossBloodline = null;
    /**
     * Boss bar state read by drawHud; the bar shows only while bossActive is set and both
     * bossLocked and bossDone are clear.
     */
    public static boolean bossActive = false;
    public static boolean bossDone = false;
    public static boolean bossLocked = false;
    /**
     * Boss health that drawHud splits into thirds; a bossMaxHp below 3 gives zero thresholds and a
     * full blue bar.
     */
    public static int bossHp = 0;
    public static int bossMaxHp = 0;
    private AnimSprite battleUI = null;
    private Image bloodline = null;
    private Image bloodlineBlue = null;
    private Image numWhite = null;
    private Image numBlue = null;
    private Image numRed = null;
    private Image numYellow = null;
    private Image enemyFaceBg = null;
    private Image enemyName = null;
    private Image heroFace = null;
    private Image hpmpExp = null;
    private Image softkey = null;
    private Image miniMapIcon = null;
    /**
     * Stage-track geometry; initNodePositions overrides the base x to 80 and the track width to
     * 150. Node icons sit 8 px above iconY and the progress marker 5 px below it.
     */
    public int iconBaseX = 46;
    public int iconY = 43;
    public int iconTrackWidth = 145;
    /**
     * Number of level-data slots and the pixel distance between them on the track; 10 slots on a
     * 150 px track give 15 px.
     */
    public int stageCount = 0;
    public int stageStep = 0;
    /**
     * Copy of levelData.progress taken on the last HUD frame.
     */
    public int clearedStages = 0;
    /**
     * Marker offset in pixels, moved 1 px per frame toward clearedStages * stageStep.
     */
    public int markerPos = 0;
    /**
     * Index into nodeTable of the last node already passed, and of the one whose blink has
     * finished; a difference between the two starts a blink.
     */
    private int pendingNode = -1;
    private int lastNode = -1;
    /**
     * Frame counter of the current blink, reset after 16 frames.
     */
    private int blinkTimer = 0;
    public int mapNodeCount = 0;
    /**
     * Rows of {slot index, icon type} for every level-data slot whose column 1 is 1; mapNodeCount
     * is the row count.
     */
    public int[][] nodeTable = null;
    private DialogBox storyBox = null;
    private ChoiceMenu storyPanel = null;
    private StoryFlow story = null;
    /**
     * While set, update runs the story panel instead of the level, paint shades the screen under
     * it, and key presses go to it.
     */
    public boolean storyShowing = false;
    private AnimSprite levelResultUI = null;
    private AnimSprite levelResultFont = null;
    private AnimSprite levelUpEffect = null;
    private AnimSprite addDoneEffect = null;
    private Image numImage3 = null;
    private Image resultName = null;
    /**
     * Result step: 0 attack, 1 defence, 2 health, 3 total, 4 experience bar, 5 grade stamp, 6
     * reward; 7 and above wait for the confirm key.
     */
    private int resultPhase = 0;
    /**
     * Counter for the current result step: it counts up by 10 in phases 0 to 4 and by one per
     * frame in phase 5.
     */
    private int resultTimer = 0;
    /**
     * Experience already poured into the bar in phase 4; set to the full total afterwards and used
     * as the graded score.
     */
    private int resultAcc = 0;
    /**
     * Experience still needed for the next level while the bar fills; resetResult seeds it from
     * stats[9].
     */
    private int resultTarget = 0;
    /**
     * Level when the result began; phase 5 recomputes the final level from it.
     */
    private int resultBase = 0;
    /**
     * Set once the final level and stats[9] have been written, so that write happens on one frame
     * only.
     */
    private boolean resultCounted = false;
    private boolean addDoneToggle = false;
    /**
     * True while the result title plays and slides away; updateResult ignores keys meanwhile.
     */
    private boolean resultIntro = false;
    private int introX = 0;
    private int introY = 0;
    private int introTimer = 0;
    /**
     * Set on the first frame a treasure is granted in this result, so the grant branch keeps being
     * chosen after treasuresFound has become true.
     */
    private boolean rewardGiven = false;
    /**
     * Lose overlay: paint blacks out the frame and plays loseText, and keyPressed reacts only to
     * key code -7 while it shows.
     */
    public boolean loseShowing = false;
    private TextEffect loseText = null;
    /**
     * Two sliding name boxes, each with a visible flag, an x offset, a timer and a langStrings
     * index; drawHud animates them.
     */
    public boolean[] slotFlags = null;
    public int[] slotOffsets = null;
    public int[] slotTimers = null;
    public int[] slotLabels = null;
    /**
     * Box size, fixed in load: eight character widths wide and one line plus 10 px high.
     */
    public int slotWidth = 0;
    public int slotHeight = 0;
    /**
     * Top of the bottom row of 14 px skill and spell icons.
     */
    private int iconRowY = 222;
    /**
     * Played at screen centre while paused and the hero is in states 2 to 6, restarting whenever
     * it finishes.
     */
    public TextEffect spellText = null;

    /**
     * Builds the hero in slot 0 with kind 0, which is how getActor finds it, and resets the three
     * equip slots.
     */
    public GameScene(GameMain gameMain) {
        super(gameMain);
        this.stateId = 4L;
        // The arrays are static, so these four 50-slot arrays replace any left by an earlier
        // instance.
        actors = new Actor[50];
        effectsA = new Actor[50];
        effectsB = new Actor[50];
        effectsC = new Actor[50];
        // Slot 0 holds a GameData, which is the type getActor casts to.
        actors[0] = new GameData(this.game);
        actors[0].kind = 0;
        actors[0].active = true;
        actors[0].animation = new FrameAnimation(GameMain.resourceLoader.load("/Animation/wukong.aej"), 0, true);
        getActor().loadResources();
        // Spell slot B starts on row 0 of spellIcons; -1 leaves A and C empty, so drawHud skips
        // them.
        GameData.equipSlotB = 0;
        GameData.equipSlotA = -1;
        GameData.equipSlotC = -1;
    }

    /**
     * Builds everything for GameState.stage, stepping the current screen's loading bar after each
     * part. Any exception is printed and ends loading at that point. Later fields then keep their
     * previous values, and the bar's finish is not called.
     */
    public final void load() {
        try {
            // The hero is prepared for the level before anything else is loaded.
            getActor().startLevel(0L, 0);
            this.game.currentScreen.loadingBar.step();
            // Level data is loaded before initNodePositions, which reads its slots.
            this.levelData = new LevelData(this.game);
            this.levelData.load("/data/lv" + GameState.stage + ".dat");
            this.game.currentScreen.loadingBar.step();
            initNodePositions();
            this.game.currentScreen.loadingBar.step();
            BattleData.enemyTable = GameMain.resourceLoader.loadData("/data/enemy.dat");
            this.game.currentScreen.loadingBar.step();
            // One sprite per enemy type listed for this stage, indexed like
            // GameState.enemyTypes[stage]; createAnimation gives null for any type it does not
            // list.
            BattleData.enemySprites = new FrameAnimation[GameState.enemyTypes[GameState.stage].length];
            for (int i = 0; i < BattleData.enemySprites.length; i++) {
                BattleData.enemySprites[i] = createAnimation(GameState.enemyTypes[GameState.stage][i]);
            }
            this.game.currentScreen.loadingBar.step();
            // Also loads the map and its layers through loadMap; an IOException lands in the catch
            // below.
            loadHudImages();
            FrameAnimation.loadCache(0);
            this.game.currentScreen.loadingBar.step();
            // ResourceLoader.load receives this scene; resolvePath lists the image behind each
            // frame of these .anu files.
            this.battleUI = new AnimSprite(ResourceLoader.load("/menu/battleUI.anu", true, this), 0, 0);
            this.battleUI.setFrame(0);
            this.battleUI.loopCount = 0;
            this.game.currentScreen.loadingBar.step();
            this.levelResultUI = new AnimSprite(ResourceLoader.load("/menu/LevelResult.anu", true, this), 0, 0);
            this.levelResultUI.setFrame(0);
            this.levelResultUI.loopCount = -1;
            this.game.currentScreen.loadingBar.step();
            this.levelResultFont = new AnimSprite(ResourceLoader.load("/menu/LevelResultFont.anu", false, this), 0, 0);
            this.levelResultFont.setFrame(0);
            this.levelResultFont.loopCount = -1;
            this.game.currentScreen.loadingBar.step();
            this.levelUpEffect = new AnimSprite(ResourceLoader.load("/menu/effect_levelup.anu", false, this), 0, 0);
            this.levelUpEffect.start();
            this.levelUpEffect.loopCount = -1;
            this.game.currentScreen.loadingBar.step();
            this.addDoneEffect = new AnimSprite(ResourceLoader.load("/menu/effect_AddDone.anu", false, this), 0, 0);
            this.addDoneEffect.start();
            this.addDoneEffect.loopCount = -1;
            this.game.currentScreen.loadingBar.step();
            ImageFont loseFont = new ImageFont("/game/UI_Lose_Font.anu", new String[]{"/game/UI_lose.png"});
            loseFont.load();
            this.loseText = new TextEffect(loseFont);
            this.loseText.start(0, 1);
            this.game.currentScreen.loadingBar.step();
            this.storyBox = new DialogBox(this.game);
            this.game.currentScreen.loadingBar.step();
            this.storyPanel = new ChoiceMenu(this, this.storyBox);
            this.game.currentScreen.loadingBar.step();
            this.story = new StoryFlow(this.game);
            this.game.currentScreen.loadingBar.step();
            // Both name boxes start hidden, with zero offsets and timers.
            this.slotFlags = new boolean[]{false, false};
            this.slotOffsets = new int[]{0, 0};
            this.slotTimers = new int[]{0, 0};
            this.slotLabels = new int[]{0, 0};
            this.slotWidth = FontUtil.getWidth() << 3;
            this.slotHeight = FontUtil.lineHeight() + 10;
            this.loseShowing = false;
            // Boss, battle, scroll and overlay state are reset here, so a new level does not
            // inherit the last one's.
            bossActive = false;
            bossLocked = false;
            bossHp = 0;
            bossMaxHp = 0;
            BattleData.reset();
            this.inMenu = false;
            this.foreScroll = 0;
            this.foreSpeed = 0;
            this.backScroll = 0;
            this.backSpeed = 0;
            this.bgScroll = 0;
            this.bgSpeed = 0;
            this.frozen = false;
            this.paused = false;
            this.shaking = false;
            this.flashWhite = false;
            this.flashBlack = false;
            this.game.currentScreen.loadingBar.step();
            MusicPlayer.getInstance().prepare("/music/mission.mid");
            this.game.currentScreen.loadingBar.step();
            // Start of the level clock; update measures elapsedMillis from here.
            this.lastTime = System.currentTimeMillis();
            this.elapsedMillis = 0L;
            this.game.currentScreen.loadingBar.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the stage's map and layers from GameState.mapLayers as {map, back layer, fore layer},
     * then every HUD and result image. releaseLevelAssets drops exactly these images.
     */
    public final void loadHudImages() throws IOException {
        loadMap(GameState.mapLayers[GameState.stage][0], GameState.mapLayers[GameState.stage][1], GameState.mapLayers[GameState.stage][2]);
        HudIcons.load();
        this.bloodline = GraphicsUtil.loadImage("/menu/bloodline.png");
        this.bloodlineBlue = GraphicsUtil.loadImage("/menu/igm_bloodline.png");
        this.numWhite = GraphicsUtil.loadImage("/menu/g_num_7h_white.png");
        this.numBlue = GraphicsUtil.loadImage("/menu/g_num_7h_blue.png");
        this.numRed = GraphicsUtil.loadImage("/menu/g_num_7h_red.png");
        this.numYellow = GraphicsUtil.loadImage("/menu/g_num_yellow.png");
        this.numImage3 = GraphicsUtil.loadImage("/menu/imgNumber3.png");
        this.resultName = GraphicsUtil.loadImage("/menu/Result_name.png");
        this.hpmpExp = GraphicsUtil.loadImage("/menu/hpmpexp.png");
        this.softkey = GraphicsUtil.loadImage("/menu/gameSoftkey.png");
        this.miniMapIcon = GraphicsUtil.loadImage("/menu/MiniMap_Icon.png");
        this.bossBloodline = GraphicsUtil.loadImage("/game/bossbloodline.png");
        this.heroFace = GraphicsUtil.loadImage("/menu/Hero_Face.png");
        this.enemyFaceBg = GraphicsUtil.loadImage("/menu/EnemyFace_Bg.png");
        this.enemyName = GraphicsUtil.loadImage("/game/enemyName.png");
    }

    /**
     * Draws one frame back to front. It also advances scrolling, the fade and the HUD and result
     * animations, so each of these moves once per paint.
     */
    public final void paint(Graphics g) {
        GraphicsUtil.fillBackground(g, 0);
        // The camera keeps the hero 120 px from the top of the 240 px screen, clamped to 0..80.
        // Hero y 150 gives 30, y 300 gives 80 and y 90 gives 0.
        GameState.viewOffset = getActor().getY() - 120;
        if (GameState.viewOffset <= 0) {
            GameState.viewOffset = 0;
        } else if (GameState.viewOffset >= 80) {
            GameState.viewOffset = 80;
        }
        // All three layers share the same vertical offset.
        this.scrollY = -GameState.viewOffset;
        this.layerY = -GameState.viewOffset;
        this.mapY = -GameState.viewOffset;
        int shakeX = 0;
        int shakeY = 0;
        // Each axis gets a random offset pushed one step away from zero, so a shake always moves
        // the frame. The same values are undone at the end of paint.
        if (this.shaking) {
            shakeX = RandomUtil.range(-1, 1);
            shakeY = RandomUtil.range(-1, 1);
            if (shakeX < 0) {
                shakeX--;
            } else {
                shakeX++;
            }
            if (shakeY < 0) {
                shakeY--;
            } else {
                shakeY++;
            }
            g.translate(shakeX, shakeY);
        }
        // Scrolling advances only in normal play, never while frozen or paused.
        if (!this.frozen && !this.paused) {
            this.bgScroll += this.bgSpeed;
            // Wraps bgScroll below twice the image width, the reach of the copies drawn below. A
            // width of 200 and a scroll of 410 give 410 % 400 = 10.
            if (this.bgScroll % this.mapImage.getWidth() * 2 != this.bgScroll) {
                this.bgScroll %= this.mapImage.getWidth() << 1;
            }
            if (this.backLayer != null) {
                this.backScroll += this.backSpeed;
                // The back layer wraps at its full width, tileSize * tileCount.
                if (this.backScroll % (this.backLayer.tileSize * this.backLayer.tileCount) != this.backScroll) {
                    this.backScroll %= this.backLayer.tileSize * this.backLayer.tileCount;
                }
            }
            if (this.foreLayer != null) {
                this.foreScroll += this.foreSpeed;
                if (this.foreScroll % (this.foreLayer.tileSize * this.foreLayer.tileCount) != this.foreScroll) {
                    this.foreScroll %= this.foreLayer.tileSize * this.foreLayer.tileCount;
                }
            }
        }
        GraphicsUtil.resetClip(g);
        // Copies at offsets 0 and 2 widths are always drawn. The copies at 1 and 3 widths are
        // drawn only when the copy before them ends inside the 320 px screen. Anchor 20 is TOP |
        // LEFT.
        g.drawImage(this.mapImage, -this.bgScroll, this.mapY, 20);
        if (this.mapImage.getWidth() - this.bgScroll < 320) {
            g.drawImage(this.mapImage, (-this.bgScroll) + this.mapImage.getWidth(), this.mapY, 20);
        }
        g.drawImage(this.mapImage, (-this.bgScroll) + (this.mapImage.getWidth() * 2), this.mapY, 20);
        if ((this.mapImage.getWidth() * 3) - this.bgScroll < 320) {
            g.drawImage(this.mapImage, (-this.bgScroll) + (this.mapImage.getWidth() * 3), this.mapY, 20);
        }
        // The back layer is drawn a second time, one layer width to the right, when its right edge
        // is on screen.
        if (this.backLayer != null) {
            this.backLayer.render(g, -this.backScroll, this.layerY);
            if ((this.backLayer.tileSize * this.backLayer.tileCount) - this.backScroll < 320) {
                this.backLayer.render(g, (-this.backScroll) + (this.backLayer.tileSize * this.backLayer.tileCount), this.layerY);
            }
        }
        // Paused: the backgrounds are blacked out, and in hero states 2 to 6 spellText loops in
        // the middle. Enemies are then drawn from the highest slot down, skipping the hero.
        if (this.paused) {
            GraphicsUtil.fillBackground(g, 0);
            if (getActor().state == 2 || getActor().state == 4 || getActor().state == 3 || getActor().state == 5 || getActor().state == 6) {
                GraphicsUtil.resetClip(g);
                this.spellText.draw(g, 160, 120);
                this.spellText.nextFrame();
                if (!this.spellText.playing) {
                    this.spellText.start(0, 1);
                }
            }
            for (int i = actors.length - 1; i >= 0; i--) {
                if (actors[i] != null && actors[i].active && actors[i].kind != 0) {
                    actors[i].render(g, this.elapsedMillis);
                }
            }
        }
        // Flash frame: a white fill goes under the enemies, or a black fill over them; both flags
        // clear after this one frame.
        if (this.flashWhite || this.flashBlack) {
            if (this.flashWhite) {
                GraphicsUtil.fillBackground(g, 16777215);
            }
            for (int i = actors.length - 1; i >= 0; i--) {
                if (actors[i] != null && actors[i].active && actors[i].kind != 0) {
                    actors[i].render(g, this.elapsedMillis);
                }
            }
            if (this.flashBlack) {
                GraphicsUtil.fillBackground(g, 0);
            }
            this.flashWhite = false;
            this.flashBlack = false;
        }
        // The flash flags were cleared just above, so only paused reaches this branch; it adds
        // effectsB and the hero over the paused frame.
        if (this.flashWhite || this.flashBlack || this.paused) {
            for (int i = 0; i < effectsB.length; i++) {
                if (effectsB[i] != null && effectsB[i].active) {
                    effectsB[i].render(g, this.elapsedMillis);
                }
            }
            getActor().render(g, this.elapsedMillis);
        } else {
            // Normal order: enemies from the highest slot down, the hero, effects A, C and B, then
            // the foreground layer over everything.
            for (int i = actors.length - 1; i >= 0; i--) {
                if (actors[i] != null && actors[i].active && actors[i].kind != 0) {
                    actors[i].render(g, this.elapsedMillis);
                }
            }
            getActor().render(g, this.elapsedMillis);
            for (int i = 0; i < effectsA.length; i++) {
                if (effectsA[i] != null && effectsA[i].active) {
                    effectsA[i].render(g, this.elapsedMillis);
                }
            }
            for (int i = 0; i < effectsC.length; i++) {
                if (effectsC[i] != null && effectsC[i].active) {
                    effectsC[i].render(g, this.elapsedMillis);
                }
            }
            for (int i = 0; i < effectsB.length; i++) {
                if (effectsB[i] != null && effectsB[i].active) {
                    effectsB[i].render(g, this.elapsedMillis);
                }
            }
            // The foreground repeats one layer width to the right when its right edge is on
            // screen, like the back layer.
            if (this.foreLayer != null) {
                this.foreLayer.render(g, -this.foreScroll, this.scrollY);
                if ((this.foreLayer.tileSize * this.foreLayer.tileCount) - this.foreScroll < 320) {
                    this.foreLayer.render(g, (-this.foreScroll) + (this.foreLayer.tileSize * this.foreLayer.tileCount), this.scrollY);
                }
            }
        }
        // The HUD and the result screen exclude each other; the result replaces the HUD while
        // inMenu is set.
        if (this.inMenu) {
            drawResult(g);
        } else {
            drawHud(g);
        }
        // At most one overlay is drawn: the story panel, the lose screen, or the hero's fade while
        // the hero is in state 13.
        if (this.storyShowing) {
            GraphicsUtil.shadeRect(g, 0, 0, 320, 240);
            this.storyPanel.draw(g);
        } else if (this.loseShowing) {
            GraphicsUtil.fillBackground(g, 0);
            this.loseText.draw(g, 160, 140);
            this.loseText.nextFrame();
            if (!this.loseText.playing) {
                // Soft keys appear only after the lose text finishes, which is also when
                // keyPressed starts accepting the exit key.
                ButtonRenderer.drawDefaultSoftKeys(g, 16711680, false, (byte) 1, true, (byte) 3);
            }
        } else if (getActor().state == 13) {
            // The fade rises by 6 per frame and stops at 255; starting from 0 it caps on the 43rd
            // frame.
            getActor().fadeLevel = getActor().fadeLevel + 6 >= 255 ? 255 : getActor().fadeLevel + 6;
            GraphicsUtil.applyAlpha(getActor().fadeImage, getActor().fadeLevel, 320, 240);
            GraphicsUtil.drawRegion(g, getActor().fadeImage, 0, 0, 320, 240);
        }
        // Undoes the shake offset, or otherwise removes any leftover translation so the next frame
        // starts at the origin.
        if (this.shaking) {
            g.translate(-shakeX, -shakeY);
        } else {
            if (g.getTranslateX() != 0) {
                g.translate(-g.getTranslateX(), 0);
            }
            if (g.getTranslateY() != 0) {
                g.translate(0, -g.getTranslateY());
            }
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    /**
     * Releasing the pointer clears all held keys.
     */
    public final void pointerReleased(int x, int y) {
        Input.clearKeys();
    }

    /**
     * Routes a key to whatever holds input: a resume after suspension, the story panel, the lose
     * screen, or play.
     */
    public final void keyPressed(int keyCode) {
        // The first key after a suspension only resumes. In play it switches with scene id 5; in
        // the result screen it replays the music.
        if (MenuScreen.suspended) {
            MenuScreen.suspended = false;
            if (!this.inMenu) {
                this.game.currentScreen.switchScene((byte) 1, (byte) 5, false, false);
                return;
            } else {
                MusicPlayer.getInstance().replay();
                return;
            }
        }
        if (this.storyShowing) {
            // The panel closes as soon as it reports finished.
            this.storyPanel.handleKey(keyCode);
            if (this.storyPanel.finished) {
                closePanel();
            }
        } else if (this.loseShowing) {
            switch (keyCode) {
                // The exit key works only after the lose text has played. It clears the hero's
                // fade, stops the music, and switches stage 0 with scene id 0 and every other
                // stage with scene id 1.
                case -7:
                    if (!this.loseText.playing) {
                        this.loseShowing = false;
                        getActor().fadeLevel = 0;
                        getActor().fadeImage = null;
                        MusicPlayer.getInstance().stop();
                        if (GameState.stage == 0) {
                            this.game.currentScreen.switchScene((byte) 1, (byte) 0, false, true);
                            return;
                        } else {
                            this.game.currentScreen.switchScene((byte) 1, (byte) 1, false, true);
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        } else {
            // Clearing first means only the most recently pressed key is held.
            Input.clearKeys();
            Input.press(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        Input.release(keyCode);
    }

    /**
     * Advances one step. Result mode runs only updateResult. Otherwise the story panel or the
     * level runs, followed by the two scene-switch key checks.
     */
    public final void update() {
        MusicPlayer.getInstance().restartIfNotPlaying();
        Input.poll();
        if (this.inMenu) {
            updateResult();
            return;
        }
        long now = System.currentTimeMillis();
        // Elapsed time is measured from lastTime, which only load sets here. Each value is
        // therefore time since the level loaded, not a per-frame delta; the play time takes the
        // difference to the last frame's.
        GameState.playTime += now - this.lastTime - this.elapsedMillis;
        this.elapsedMillis = now - this.lastTime;
        if (this.storyShowing) {
            this.storyPanel.begin();
        } else {
            // The level script runs first, so actors it spawns or changes are updated in the same
            // step.
            this.levelData.update(this.elapsedMillis, actors);
            // The hero is in actors too, so its general update runs in this loop before updateHero
            // below.
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null && actors[i].active) {
                    // Each actor gets the time since load, the same value as elapsedMillis.
                    actors[i].update(now - this.lastTime, actors);
                }
            }
            for (int i = 0; i < effectsA.length; i++) {
                if (effectsA[i] != null && effectsA[i].active) {
                    effectsA[i].update(now - this.lastTime, actors);
                }
            }
            for (int i = 0; i < effectsC.length; i++) {
                if (effectsC[i] != null && effectsC[i].active) {
                    effectsC[i].update(now - this.lastTime, actors);
                }
            }
            for (int i = 0; i < effectsB.length; i++) {
                if (effectsB[i] != null && effectsB[i].active) {
                    effectsB[i].update(now - this.lastTime, actors);
                }
            }
            getActor().updateHero(now - this.lastTime, actors);
        }
        // Two held keys leave play, both only outside a story and while the hero has hp left. The
        // first drops the level images, resets the level script and switches with scene id 4. The
        // second resets the script, stops the music and switches with scene id 5.
        if (Input.isHeld(131072) && !this.storyShowing && getActor().hp > 0) {
            releaseLevelAssets();
            this.levelData.reset();
            this.game.currentScreen.switchScene((byte) 1, (byte) 4, false, false);
        } else if (Input.isHeld(65536) && !this.storyShowing && getActor().hp > 0) {
            this.levelData.reset();
            MusicPlayer.getInstance().stop();
            MenuScreen.refreshSoundState();
            this.game.currentScreen.switchScene((byte) 1, (byte) 5, false, false);
        }
    }

    /**
     * Releases what load built and empties the static arrays, keeping only the hero object. Load
     * must have reached the enemy sprites, because their array is walked here.
     */
    public final void unload() {
        for (int i = 0; i < actors.length; i++) {
            // Enemy slots are released and cleared. The hero slot (kind 0) is released but kept,
            // so the object built in the constructor survives between levels.
            if (actors[i] != null && actors[i].kind != 0) {
                actors[i].release();
                actors[i] = null;
            } else if (actors[i] != null && actors[i].kind == 0) {
                actors[i].release();
            }
        }
        for (int i = 0; i < effectsA.length; i++) {
            if (effectsA[i] != null) {
                effectsA[i].release();
                effectsA[i] = null;
            }
        }
        for (int i = 0; i < effectsB.length; i++) {
            if (effectsB[i] != null) {
                effectsB[i].release();
                effectsB[i] = null;
            }
        }
        for (int i = 0; i < effectsC.length; i++) {
            if (effectsC[i] != null) {
                effectsC[i].release();
                effectsC[i] = null;
            }
        }
        // A static clean-up of layer resources runs first, then the scene drops its own
        // references.
        ResourceCleaner.clean();
        this.mapImage = null;
        this.foreLayer = null;
        this.backLayer = null;
        this.levelData.release();
        this.levelData = null;
        this.bossBloodline = null;
        this.battleUI = null;
        this.bloodline = null;
        this.bloodlineBlue = null;
        this.numWhite = null;
        this.numBlue = null;
        this.numRed = null;
        this.numYellow = null;
        this.enemyFaceBg = null;
        this.enemyName = null;
        this.heroFace = null;
        this.hpmpExp = null;
        this.softkey = null;
        this.miniMapIcon = null;
        this.nodeTable = null;
        this.storyBox = null;
        this.story = null;
        this.levelResultUI = null;
        this.levelUpEffect = null;
        this.addDoneEffect = null;
        this.numImage3 = null;
        this.resultName = null;
        this.loseText = null;
        this.slotFlags = null;
        this.slotOffsets = null;
        this.slotTimers = null;
        this.slotLabels = null;
        this.spellText = null;
        // The panel is reset before its reference is dropped.
        this.storyPanel.reset();
        this.storyPanel = null;
        BattleData.enemyTable = null;
        // Sprite slots are cleared before the array itself is dropped.
        for (int i = 0; i < BattleData.enemySprites.length; i++) {
            BattleData.enemySprites[i] = null;
        }
        BattleData.enemySprites = null;
        HudIcons.release();
        FrameAnimation.clearCache(0);
        ResourceLoader.clear();
        System.gc();
    }

    /**
     * Drops the map, its layers and the 15 images that loadHudImages loads, but keeps actors,
     * level data and widgets. loadHudImages must run again before the HUD is painted.
     */
    private void releaseLevelAssets() {
        ResourceCleaner.clean();
        this.mapImage = null;
        this.foreLayer = null;
        this.backLayer = null;
        this.bloodline = null;
        this.bloodlineBlue = null;
        this.numWhite = null;
        this.numBlue = null;
        this.numRed = null;
        this.numYellow = null;
        this.numImage3 = null;
        this.resultName = null;
        this.enemyFaceBg = null;
        this.enemyName = null;
        this.heroFace = null;
        this.hpmpExp = null;
        this.softkey = null;
        this.miniMapIcon = null;
        this.bossBloodline = null;
        HudIcons.release();
        System.gc();
    }

    /**
     * In result mode only the music player is closed. In play, an open story panel gets key code
     * -7 and closes if that finishes it. Then the level script is reset and the music stops.
     */
    public final void pause() {
        if (this.inMenu) {
            MusicPlayer.getInstance().closePlayer();
            return;
        }
        if (this.storyShowing) {
            this.storyPanel.handleKey(-7);
            if (this.storyPanel.finished) {
                closePanel();
            }
        }
        this.levelData.reset();
        MusicPlayer.getInstance().stop();
        MenuScreen.refreshSoundState();
    }

    /**
     * Draws the box at offsetX with the label centred in slotWidth and then shifted 10 px left. A
     * width of 80 and a text width of 40 put the text at offsetX + 10.
     */
    private void drawNameBox(Graphics g, int labelIdx, int offsetX, int posY) {
        DialogBox.drawBox(g, offsetX, posY, this.slotWidth, this.slotHeight);
        FontUtil.drawString(g, GameMain.langStrings[labelIdx], -1, offsetX + ((this.slotWidth - FontUtil.textWidth(GameMain.langStrings[labelIdx])) / 2) - 10, posY + 5, 20);
    }

    /**
     * Draws the battle UI, hero bars and numbers, the stage track, name boxes, skill and spell
     * icons, enemy face and health, the boss bar and the soft keys. The clip is reset first and
     * left narrowed to the last soft key.
     */
    private void drawHud(Graphics g) {
        int firstSkillLevel;
        int secondSkillLevel;
        GraphicsUtil.resetClip(g);
        this.battleUI.draw(g, 160, 120);
        this.battleUI.nextFrame();
        FontUtil.drawNumber(g, this.numYellow, 10, false, GameData.getLevel(), 30, 37);
        // heroFace holds 3 columns by 2 rows of faces. Pose 4 shows column 1, row 1, and pose 0
        // draws nothing.
        if (GameData.facePose != 0) {
            g.setClip(9, 6, this.heroFace.getWidth() / 3, this.heroFace.getHeight() >> 1);
            g.drawImage(this.heroFace, 9 - ((GameData.facePose % 3) * (this.heroFace.getWidth() / 3)), 6 - ((GameData.facePose / 3) * (this.heroFace.getHeight() >> 1)), 20);
        }
        // The bars are clips of one bloodline image: hp reveals image rows from 5, mp from 8, and
        // exp from 0. Width scales with the value, so hp 50 of 100 gives 41 of 82 px.
        g.setClip(42, 11, (getActor().hp * 82) / getActor().maxHp, 3);
        g.drawImage(this.bloodline, 42, 6, 20);
        g.setClip(42, 18, (GameData.getMp() * 82) / GameData.getMaxMp(), 3);
        g.drawImage(this.bloodline, 42, 10, 20);
        // stats[9] holds the experience still missing for the next level. The span comes from
        // levelThresholds, so the level must be at least 1. A span of 100 with 30 missing fills 70
        // * 90 / 100 = 63 px.
        int maxExp = GameData.levelThresholds[GameData.getLevel()] - GameData.levelThresholds[GameData.getLevel() - 1];
        int remainingExp = maxExp - GameData.getStats()[9];
        g.setClip(48, 25, (remainingExp * 90) / maxExp, 5);
        g.drawImage(this.bloodline, 48, 25, 20);
        FontUtil.drawNumber(g, this.numRed, 15, false, getActor().hp, 40, 8);
        FontUtil.drawNumber(g, this.numBlue, 15, false, GameData.getMp(), 40, 15);
        FontUtil.drawNumber(g, this.numWhite, 15, false, GameData.getStats()[9], 40, 23);
        FontUtil.drawNumber(g, this.numYellow, 10, false, GameData.getGold(), 175, 5);
        drawStageNodes(g);
        // name boxes slide in, wait, then slide out
        for (int i = 0; i < 2; i++) {
            if (this.slotFlags[i]) {
                drawNameBox(g, this.slotLabels[i], this.slotOffsets[i], 55 + (this.slotHeight * i));
                // An offset below -5 grows by 5 per frame, then snaps to 0 and starts the timer.
                // The box waits until the timer passes 20, then slides left by 5 until offset +
                // slotWidth - 5 is at most 5, and hides. A width of 80 ends at offset -70.
                if (this.slotTimers[i] <= 0) {
                    if (this.slotOffsets[i] + 5 < 0) {
                        this.slotOffsets[i] += 5;
                    } else {
                        this.slotTimers[i]++;
                        this.slotOffsets[i] = 0;
                    }
                } else if (this.slotTimers[i] <= 20) {
                    this.slotTimers[i]++;
                } else if (this.slotOffsets[i] + this.slotWidth - 5 > 5) {
                    this.slotOffsets[i] -= 5;
                } else {
                    this.slotTimers[i] = 0;
                    this.slotOffsets[i] = 0;
                    this.slotFlags[i] = false;
                }
            }
        }
        // levelOf returns -1 for an unlearned skill. Both icons come from SkillList.icon: the
        // first shows its left 14 px, the second the next 14 px, because the image is drawn 14 px
        // left of its clip.
        if ((firstSkillLevel = GameData.learned.levelOf(0)) != -1) {
            g.setClip(120, this.iconRowY, 14, 14);
            g.drawImage(SkillList.icon, 120, this.iconRowY, 20);
            FontUtil.drawNumber(g, this.numWhite, 15, false, firstSkillLevel, 126, 240 - this.numWhite.getHeight() - 2);
        }
        if ((secondSkillLevel = GameData.learned.levelOf(1)) != -1) {
            g.setClip(188, this.iconRowY, 14, 14);
            g.drawImage(SkillList.icon, 174, this.iconRowY, 20);
            FontUtil.drawNumber(g, this.numWhite, 15, false, secondSkillLevel, 193, 240 - this.numWhite.getHeight() - 2);
        }
        // spellIcons is a column of rows, one per entry in spellCosts. Each slot shows its row
        // through a 14×14 clip.
        int rowHeight = getActor().spellIcons.getHeight() / GameData.spellCosts.length;
        // An empty slot is -1. Row n of spellIcons is shifted up n rows into the 14 px clip.
        if (GameData.equipSlotA != -1) {
            g.setClip(136, this.iconRowY, 14, 14);
            g.drawImage(getActor().spellIcons, 136, this.iconRowY - (GameData.equipSlotA * rowHeight), 20);
        }
        if (GameData.equipSlotB != -1) {
            g.setClip(153, this.iconRowY, 14, 14);
            g.drawImage(getActor().spellIcons, 153, this.iconRowY - (GameData.equipSlotB * rowHeight), 20);
        }
        if (GameData.equipSlotC != -1) {
            g.setClip(170, this.iconRowY, 14, 14);
            g.drawImage(getActor().spellIcons, 170, this.iconRowY - (GameData.equipSlotC * rowHeight), 20);
        }
        // The enemy face frame is drawn twice, the second copy through drawRegion with transform 2
        // at x = width + 278.
        g.setClip(278, 5, this.enemyFaceBg.getWidth(), this.enemyFaceBg.getHeight());
        g.drawImage(this.enemyFaceBg, 278, 5, 20);
        GraphicsUtil.drawRegion(g, this.enemyFaceBg, 0, 0, this.enemyFaceBg.getWidth(), this.enemyFaceBg.getHeight(), 2, this.enemyFaceBg.getWidth() + 212 + 66, 5, 20);
        // Enemy health and name show for 1000 ms after BattleData.hitTime, measured on the same
        // clock as elapsedMillis. The clip starts further right as health drops: 100 percent
        // starts at x 243, 50 percent at 263.
        if (BattleData.hitTime != -1L && this.elapsedMillis - BattleData.hitTime <= 1000L) {
            int xOffset = 177 + (39 - ((BattleData.hitHpPercent * 39) / 100)) + 66;
            g.setClip(xOffset, 25, 39, 5);
            g.drawImage(this.bloodline, 243, 14, 20);
            // enemyName holds 16 rows; hitNameRow picks the row that lines up with the clip at y
            // 9.
            int frameH = this.enemyName.getHeight() / 16;
            g.setClip(241, 9, this.enemyName.getWidth(), frameH);
            g.drawImage(this.enemyName, 241, 12 - (BattleData.hitNameRow * frameH) - 3, 20);
        }
        if (bossActive && !bossLocked && !bossDone) {
            // The boss HP bar has three stages, red, green and blue, each a third of bossMaxHp and
            // each filling 292 px. Example: max 90 and HP 45 draws full red and a green bar of
            // (45-30)*292/30 = 146 px.
            int redThreshold = bossMaxHp / 3;
            int greenThreshold = (bossMaxHp * 2) / 3;
            // A bossMaxHp below 3 makes the thresholds 0. A full blue bar is drawn instead, so the
            // divisions below never run with 0.
            if (redThreshold != 0) {
                if (bossHp < redThreshold) {
                    GraphicsUtil.fillBar(g, 16711680, 14, 199, (bossHp * 292) / redThreshold, 12);
                } else if (bossHp > 0) {
                    GraphicsUtil.fillBar(g, 16711680, 14, 199, 292, 12);
                }
                // Green is drawn full from greenThreshold up and partial between the two
                // thresholds; blue grows over it above greenThreshold. Max 90 and HP 75 give full
                // red and green bars and a 146 px blue bar.
                if (bossHp < redThreshold || bossHp >= greenThreshold) {
                    if (bossHp >= redThreshold) {
                        GraphicsUtil.fillBar(g, 65280, 14, 199, 292, 12);
                    }
                } else {
                    GraphicsUtil.fillBar(g, 65280, 14, 199, ((bossHp - redThreshold) * 292) / redThreshold, 12);
                }
                if (bossHp >= greenThreshold) {
                    GraphicsUtil.fillBar(g, 255, 14, 199, ((bossHp - greenThreshold) * 292) / redThreshold, 12);
                }
            } else {
                GraphicsUtil.fillBar(g, 255, 14, 199, 292, 12);
            }
            // Frame: 14 segments of 20 px from x 19 cover up to x 299, then end caps are drawn at
            // both sides.
            for (int i = 0; i < 14; i++) {
                g.setClip(19 + (i * 20), 199, 20, 12);
                g.drawImage(this.bossBloodline, (19 + (i * 20)) - 22, 195, 20);
            }
            g.setClip(0, 195, 21, 20);
            g.drawImage(this.bossBloodline, 0, 195, 20);
            g.setClip(299, 195, 21, 20);
            g.drawImage(this.bossBloodline, 256, 195, 20);
        }
        // The soft key image holds two halves: its right half is shown in the bottom-left corner
        // and its left half in the bottom-right.
        int sy = 240 - this.softkey.getHeight();
        int sw = this.softkey.getWidth() >> 1;
        g.setClip(0, sy, sw, this.softkey.getHeight());
        g.drawImage(this.softkey, -sw, sy, 20);
        g.setClip(320 - sw, sy, sw, this.softkey.getHeight());
        g.drawImage(this.softkey, 320 - sw, sy, 20);
    }

    /**
     * Builds the stage track from levelData.slots. It counts the slots whose column 1 is 1, sizes
     * nodeTable, then fills it in a second pass with the slot index and the icon type from column
     * 2. Needs at least one slot, since stageStep divides by the count.
     */
    private void initNodePositions() {
        this.iconBaseX = 80;
        this.iconTrackWidth = 150;
        this.stageCount = this.levelData.slots.length;
        this.stageStep = this.iconTrackWidth / this.stageCount;
        this.mapNodeCount = 0;
        for (int i = 0; i < this.stageCount; i++) {
            if (this.levelData.slots[i][1] == 1) {
                this.mapNodeCount++;
            }
        }
        this.nodeTable = new int[this.mapNodeCount][2];
        int nextIdx = 0;
        for (int i = 0; i < this.stageCount; i++) {
            if (this.levelData.slots[i][1] == 1) {
                this.nodeTable[nextIdx][0] = i;
                this.nodeTable[nextIdx][1] = this.levelData.slots[i][2];
                nextIdx++;
            }
        }
        // Marker and blink state restart at the start of the track.
        this.clearedStages = 0;
        this.markerPos = 0;
        this.pendingNode = -1;
        this.lastNode = -1;
    }

    /**
     * Draws the nodes not yet passed. A passed node disappears and becomes pendingNode, the last
     * passed one in table order.
     */
    private void drawStageNodes(Graphics g) {
        for (int i = 0; i < this.mapNodeCount; i++) {
            if (this.nodeTable[i][0] >= this.levelData.progress) {
                drawMapIcon(g, this.nodeTable[i][1], this.iconBaseX + (this.nodeTable[i][0] * this.stageStep), this.iconY - 8);
            } else {
                this.pendingNode = i;
            }
        }
        // A newly passed node blinks for 16 frames, shown on frames whose counter is not a
        // multiple of 3, then is marked done. Both indices start at -1, so nothing blinks before
        // the first pass.
        if (this.pendingNode != this.lastNode) {
            this.blinkTimer++;
            if (this.blinkTimer % 3 != 0) {
                drawMapIcon(g, this.nodeTable[this.pendingNode][1], this.iconBaseX + (this.nodeTable[this.pendingNode][0] * this.stageStep), this.iconY - 8);
            }
            if (this.blinkTimer > 15) {
                this.lastNode = this.pendingNode;
                this.blinkTimer = 0;
            }
        }
        // The marker moves 1 px per frame toward progress * stageStep and snaps back if it is
        // beyond. A step of 15 and progress 2 take 30 frames from 0.
        this.clearedStages = this.levelData.progress;
        if (this.markerPos >= this.clearedStages * this.stageStep) {
            this.markerPos = this.clearedStages * this.stageStep;
        } else {
            this.markerPos++;
        }
        drawMapIcon(g, 4, this.iconBaseX + this.markerPos, this.iconY + 5);
    }

    /**
     * Picks a cell of miniMapIcon. Types 0 to 3 are 12 px cells of the top row; 4 is the 13 by 14
     * marker at y 12; 5 is a 16 px cell at x 13, y 12. Any other type draws nothing.
     */
    private void drawMapIcon(Graphics g, int mapType, int drawX, int drawY) {
        switch (mapType) {
            case 0:
                g.setClip(drawX, drawY, 12, 12);
                g.drawImage(this.miniMapIcon, drawX, drawY, 20);
                break;
            case 1:
                g.setClip(drawX, drawY, 12, 12);
                g.drawImage(this.miniMapIcon, drawX - 12, drawY, 20);
                break;
            case 2:
                g.setClip(drawX, drawY, 12, 12);
                g.drawImage(this.miniMapIcon, drawX - 24, drawY, 20);
                break;
            case 3:
                g.setClip(drawX, drawY, 12, 12);
                g.drawImage(this.miniMapIcon, drawX - 36, drawY, 20);
                break;
            case 4:
                g.setClip(drawX, drawY, 13, 14);
                g.drawImage(this.miniMapIcon, drawX, drawY - 12, 20);
                break;
            case 5:
                g.setClip(drawX, drawY, 16, 16);
                g.drawImage(this.miniMapIcon, drawX - 13, drawY - 12, 20);
                break;
        }
    }

    /**
     * Seeds the result sequence. It deactivates effectsA, records the current level and the
     * missing experience from stats[9], and restarts the title at the screen centre. drawResult
     * depends on resultBase and resultTarget set here.
     */
    public final void resetResult() {
        clearEffects();
        this.resultBase = GameData.getLevel();
        this.resultTarget = GameData.getStats()[9];
        this.resultPhase = 0;
        this.resultTimer = 0;
        this.resultAcc = 0;
        this.introTimer = 0;
        this.introX = 160;
        this.introY = 120;
        this.resultIntro = true;
        this.resultCounted = false;
        this.addDoneToggle = false;
        this.rewardGiven = false;
        this.levelResultFont.setFrame(0);
        this.levelResultFont.loopCount = -1;
    }

    /**
     * Draws one frame of the result and advances it: title intro, counted bonuses, experience bar
     * with level-ups, grade stamp, treasure reward, then the soft keys. Each phase counts over its
     * own frames, and finished rows stay drawn with their final values.
     */
    private void drawResult(Graphics g) {
        // The title plays, waits 5 frames, then rises 10 px per frame. From y 120 it reaches -30
        // in 15 frames and ends the intro.
        if (this.resultIntro) {
            GraphicsUtil.shadeRect(g, 0, this.introY - 25, 320, 25);
            GraphicsUtil.resetClip(g);
            this.levelResultFont.draw(g, this.introX, this.introY);
            this.levelResultFont.nextFrame();
            if (!this.levelResultFont.playing) {
                this.introTimer++;
                if (this.introTimer > 5) {
                    this.introY -= 10;
                    if (this.introY <= -30) {
                        this.introY = -30;
                        this.resultIntro = false;
                    }
                }
            }
            return;
        }
        GraphicsUtil.shadeRect(g, 0, this.introY - 25, 320, 25);
        GraphicsUtil.resetClip(g);
        this.levelResultFont.draw(g, this.introX, this.introY);
        this.levelResultFont.nextFrame();
        DialogBox.drawBox(g, 0, 0, 320, 240);
        // The reveal clip grows with the phase. resultRevealHeight subtracts 18 and this line adds
        // it back, so the height runs from 75 in phase 0 up to 240.
        g.setClip(0, 0, 320, 18 + resultRevealHeight(18));
        this.levelResultUI.draw(g, 160, 120);
        // The attack bonus is attack times 20, counted up by 10 per frame. Attack 7 gives 140,
        // reached on the 14th frame.
        int atkBonus = GameData.getAtk() * 20;
        if (this.resultPhase <= 0) {
            FontUtil.drawNumber(g, this.numImage3, 11, false, GameData.getAtk(), 176, 60);
            FontUtil.drawNumber(g, this.numWhite, 15, false, 20, 209, 63);
            this.resultTimer += 10;
            if (this.resultTimer < atkBonus) {
                FontUtil.drawNumber(g, this.numImage3, 11, false, this.resultTimer, 249, 60);
            } else {
                FontUtil.drawNumber(g, this.numImage3, 11, false, atkBonus, 249, 60);
                this.resultTimer = 0;
                this.resultPhase++;
            }
        } else {
            FontUtil.drawNumber(g, this.numImage3, 11, false, GameData.getAtk(), 176, 60);
            FontUtil.drawNumber(g, this.numWhite, 15, false, 20, 209, 63);
            FontUtil.drawNumber(g, this.numImage3, 11, false, atkBonus, 249, 60);
        }
        // The defence bonus is defence times 30, counted the same way in phase 1.
        int defBonus = GameData.getDefense() * 30;
        if (this.resultPhase > 0 && this.resultPhase <= 1) {
            FontUtil.drawNumber(g, this.numImage3, 11, false, GameData.getDefense(), 176, 77);
            FontUtil.drawNumber(g, this.numWhite, 15, false, 30, 209, 80);
            this.resultTimer += 10;
            if (this.resultTimer < defBonus) {
                FontUtil.drawNumber(g, this.numImage3, 11, false, this.resultTimer, 249, 77);
            } else {
                FontUtil.drawNumber(g, this.numImage3, 11, false, defBonus, 249, 77);
                this.resultTimer = 0;
                this.resultPhase++;
            }
        } else if (this.resultPhase > 1) {
            FontUtil.drawNumber(g, this.numImage3, 11, false, GameData.getDefense(), 176, 77);
            FontUtil.drawNumber(g, this.numWhite, 15, false, 30, 209, 80);
            FontUtil.drawNumber(g, this.numImage3, 11, false, defBonus, 249, 77);
        }
        // The health bonus is the remaining hp, shown with a multiplier of 1.
        int hpBonus = getActor().hp;
        if (this.resultPhase > 1 && this.resultPhase <= 2) {
            FontUtil.drawNumber(g, this.numImage3, 11, false, getActor().hp, 176, 94);
            FontUtil.drawNumber(g, this.numWhite, 15, false, 1, 209, 97);
            this.resultTimer += 10;
            if (this.resultTimer < hpBonus) {
                FontUtil.drawNumber(g, this.numImage3, 11, false, this.resultTimer, 249, 94);
            } else {
                FontUtil.drawNumber(g, this.numImage3, 11, false, hpBonus, 249, 94);
                this.resultTimer = 0;
                this.resultPhase++;
            }
        } else if (this.resultPhase > 2) {
            FontUtil.drawNumber(g, this.numImage3, 11, false, getActor().hp, 176, 94);
            FontUtil.drawNumber(g, this.numWhite, 15, false, 1, 209, 97);
            FontUtil.drawNumber(g, this.numImage3, 11, false, hpBonus, 249, 94);
        }
        // Total experience gained. Phase 3 counts it up, and later frames show the part not yet
        // poured into the bar.
        int totalExp = atkBonus + defBonus + hpBonus;
        if (this.resultPhase > 2 && this.resultPhase <= 3) {
            this.resultTimer += 10;
            if (this.resultTimer < totalExp) {
                FontUtil.drawNumber(g, this.numImage3, 11, false, this.resultTimer, 249, 111);
            } else {
                FontUtil.drawNumber(g, this.numImage3, 11, false, totalExp, 249, 111);
                this.resultTimer = 0;
                this.resultPhase++;
            }
        } else if (this.resultPhase > 3) {
            FontUtil.drawNumber(g, this.numImage3, 11, false, totalExp - this.resultAcc, 249, 111);
        }
        if (this.resultPhase > 3 && this.resultPhase <= 4) {
            // experience bar fills up, levelling up whenever it overflows
            this.resultTimer += 10;
            this.resultAcc += 10;
            if (totalExp - this.resultAcc > 0) {
                // Overflow carries into the next level. A target of 25 with the counter at 30
                // levels up and leaves a target of the new span minus 5.
                if (this.resultTarget <= this.resultTimer) {
                    int overflow = this.resultTimer - this.resultTarget;
                    GameData.setLevel(GameData.getLevel() + 1);
                    this.resultTarget = (GameData.levelThresholds[GameData.getLevel()] - GameData.levelThresholds[GameData.getLevel() - 1]) - overflow;
                    this.resultTimer = 0;
                    if (!this.levelUpEffect.playing) {
                        this.levelUpEffect.setFrame(0);
                        this.levelUpEffect.loopCount = -1;
                    }
                }
                // The bar shows experience inside the current level: the span minus what is still
                // needed, plus this frame's count, scaled to 69 px.
                int maxExp = GameData.levelThresholds[GameData.getLevel()] - GameData.levelThresholds[GameData.getLevel() - 1];
                int gainedExp = maxExp - this.resultTarget;
                g.setClip(186, 139, ((gainedExp + this.resultTimer) * 69) / maxExp, 3);
                g.drawImage(this.bloodlineBlue, 186, 133, 20);
            } else {
                this.resultAcc = totalExp;
                this.resultTimer = 0;
                this.resultPhase++;
            }
        } else if (this.resultPhase > 4) {
            // From phase 5 on, the final level is recomputed once from resultBase, overwriting the
            // levels raised during the bar animation. Skipping phase 4 therefore gives the same
            // outcome.
            this.resultAcc = totalExp;
            if (!this.resultCounted) {
                // Example: base level 3, 20 missing, total 150. 130 remain after reaching level 4;
                // a span of 100 at index 4 lifts to level 5 with 30 left. With a span of 120 at
                // index 5, stats[9] becomes 90. Too little experience only lowers stats[9].
                int leftoverExp = totalExp - GameData.getStats()[9];
                if (leftoverExp >= 0) {
                    int levelDelta = 1;
                    while (leftoverExp >= GameData.levelThresholds[this.resultBase + levelDelta] - GameData.levelThresholds[(this.resultBase + levelDelta) - 1]) {
                        leftoverExp -= GameData.levelThresholds[this.resultBase + levelDelta] - GameData.levelThresholds[(this.resultBase + levelDelta) - 1];
                        levelDelta++;
                        if (!this.levelUpEffect.playing) {
                            this.levelUpEffect.setFrame(0);
                            this.levelUpEffect.loopCount = -1;
                        }
                        if (leftoverExp < GameData.levelThresholds[this.resultBase + levelDelta] - GameData.levelThresholds[(this.resultBase + levelDelta) - 1]) {
                            break;
                        }
                    }
                    GameData.setLevel(this.resultBase + levelDelta);
                    // stats[8] mirrors the new level.
                    GameData.getStats()[8] = GameData.getLevel();
                    // Each level gained adds 2 to the value kept through setPoints.
                    GameData.setPoints(GameData.getPoints() + (levelDelta * 2));
                    GameData.getStats()[9] = (GameData.levelThresholds[GameData.getLevel()] - GameData.levelThresholds[GameData.getLevel() - 1]) - leftoverExp;
                } else {
                    GameData.getStats()[9] = GameData.getStats()[9] - totalExp;
                }
                this.resultCounted = true;
            }
            int barWidth = GameData.levelThresholds[GameData.getLevel()] - GameData.levelThresholds[GameData.getLevel() - 1];
            int fillWidth = barWidth - GameData.getStats()[9];
            g.setClip(186, 139, (fillWidth * 69) / barWidth, 3);
            g.drawImage(this.bloodlineBlue, 186, 133, 20);
        }
        // From phase 4 the level number is shown, with the level-up effect over it while the
        // effect plays.
        if (this.resultPhase >= 4) {
            FontUtil.drawNumber(g, this.numYellow, 10, false, GameData.getLevel(), 234, 125);
            g.setClip(179, 136, 22, 8);
            g.drawImage(this.hpmpExp, 148, 136, 20);
            if (this.levelUpEffect.playing) {
                GraphicsUtil.resetClip(g);
                this.levelUpEffect.draw(g, 234, 136);
                this.levelUpEffect.nextFrame();
            }
        }
        // grade (0..6) from the accumulated score, thresholds per level
        int gradeLevel = 0;
        // The graded score is resultAcc, which holds the full total only once phase 4 ends; stages
        // not listed grade 0.
        int acc = this.resultAcc;
        switch (GameState.stage) {
            case 0:
                if (acc >= 500) {
                    gradeLevel = 6;
                } else if (acc >= 400 && acc < 500) {
                    gradeLevel = 5;
                } else if (acc >= 350 && acc < 400) {
                    gradeLevel = 4;
                } else if (acc >= 300 && acc < 350) {
                    gradeLevel = 3;
                } else if (acc >= 200 && acc < 300) {
                    gradeLevel = 2;
                } else if (acc >= 100 && acc < 200) {
                    gradeLevel = 1;
                }
                break;
            case 1:
                if (acc >= 1800) {
                    gradeLevel = 6;
                } else if (acc >= 1300 && acc < 1800) {
                    gradeLevel = 5;
                } else if (acc >= 1000 && acc < 1300) {
                    gradeLevel = 4;
                } else if (acc >= 700 && acc < 1000) {
                    gradeLevel = 3;
                } else if (acc >= 500 && acc < 700) {
                    gradeLevel = 2;
                } else if (acc >= 300 && acc < 500) {
                    gradeLevel = 1;
                }
                break;
            case 2:
                if (acc >= 1600) {
                    gradeLevel = 6;
                } else if (acc >= 1200 && acc < 1600) {
                    gradeLevel = 5;
                } else if (acc >= 900 && acc < 1200) {
                    gradeLevel = 4;
                } else if (acc >= 600 && acc < 900) {
                    gradeLevel = 3;
                } else if (acc >= 400 && acc < 600) {
                    gradeLevel = 2;
                } else if (acc >= 250 && acc < 400) {
                    gradeLevel = 1;
                }
                break;
            case 3:
                if (acc >= 1500) {
                    gradeLevel = 6;
                } else if (acc >= 1100 && acc < 1500) {
                    gradeLevel = 5;
                } else if (acc >= 800 && acc < 1100) {
                    gradeLevel = 4;
                } else if (acc >= 650 && acc < 800) {
                    gradeLevel = 3;
                } else if (acc >= 400 && acc < 650) {
                    gradeLevel = 2;
                } else if (acc >= 250 && acc < 500) {
                    gradeLevel = 1;
                }
                break;
            case 4:
                if (acc >= 2000) {
                    gradeLevel = 6;
                } else if (acc >= 1400 && acc < 2000) {
                    gradeLevel = 5;
                } else if (acc >= 1250 && acc < 1400) {
                    gradeLevel = 4;
                } else if (acc >= 1000 && acc < 1250) {
                    gradeLevel = 3;
                } else if (acc >= 800 && acc < 1000) {
                    gradeLevel = 2;
                } else if (acc >= 500 && acc < 800) {
                    gradeLevel = 1;
                }
                break;
            case 5:
                if (acc >= 1400) {
                    gradeLevel = 6;
                } else if (acc >= 1200 && acc < 1400) {
                    gradeLevel = 5;
                } else if (acc >= 1000 && acc < 1200) {
                    gradeLevel = 4;
                } else if (acc >= 800 && acc < 1000) {
                    gradeLevel = 3;
                } else if (acc >= 600 && acc < 800) {
                    gradeLevel = 2;
                } else if (acc >= 400 && acc < 600) {
                    gradeLevel = 1;
                }
                break;
            case 6:
                if (acc >= 1400) {
                    gradeLevel = 6;
                } else if (acc >= 1200 && acc < 1400) {
                    gradeLevel = 5;
                } else if (acc >= 1000 && acc < 1200) {
                    gradeLevel = 4;
                } else if (acc >= 900 && acc < 1000) {
                    gradeLevel = 3;
                } else if (acc >= 700 && acc < 900) {
                    gradeLevel = 2;
                } else if (acc >= 500 && acc < 700) {
                    gradeLevel = 1;
                }
                break;
            case 7:
                if (acc >= 1800) {
                    gradeLevel = 6;
                } else if (acc >= 1500 && acc < 1800) {
                    gradeLevel = 5;
                } else if (acc >= 1300 && acc < 1500) {
                    gradeLevel = 4;
                } else if (acc >= 1000 && acc < 1300) {
                    gradeLevel = 3;
                } else if (acc >= 800 && acc < 1000) {
                    gradeLevel = 2;
                } else if (acc >= 600 && acc < 800) {
                    gradeLevel = 1;
                }
                break;
            case 8:
                if (acc >= 1800) {
                    gradeLevel = 6;
                } else if (acc >= 1600 && acc < 1800) {
                    gradeLevel = 5;
                } else if (acc >= 1250 && acc < 1600) {
                    gradeLevel = 4;
                } else if (acc >= 1100 && acc < 1250) {
                    gradeLevel = 3;
                } else if (acc >= 900 && acc < 1100) {
                    gradeLevel = 2;
                } else if (acc >= 700 && acc < 900) {
                    gradeLevel = 1;
                }
                break;
            case 9:
                if (acc >= 600) {
                    gradeLevel = 6;
                } else if (acc >= 500 && acc < 600) {
                    gradeLevel = 5;
                } else if (acc >= 400 && acc < 500) {
                    gradeLevel = 4;
                } else if (acc >= 300 && acc < 400) {
                    gradeLevel = 3;
                } else if (acc >= 200 && acc < 300) {
                    gradeLevel = 2;
                } else if (acc >= 100 && acc < 200) {
                    gradeLevel = 1;
                }
                break;
            case 10:
                if (acc >= 2000) {
                    gradeLevel = 6;
                } else if (acc >= 1800 && acc < 2000) {
                    gradeLevel = 5;
                } else if (acc >= 1600 && acc < 1800) {
                    gradeLevel = 4;
                } else if (acc >= 1400 && acc < 1600) {
                    gradeLevel = 3;
                } else if (acc >= 1200 && acc < 1400) {
                    gradeLevel = 2;
                } else if (acc >= 1000 && acc < 1200) {
                    gradeLevel = 1;
                }
                break;
            case 11:
                if (acc >= 1200) {
                    gradeLevel = 6;
                } else if (acc >= 1000 && acc < 1200) {
                    gradeLevel = 5;
                } else if (acc >= 800 && acc < 1000) {
                    gradeLevel = 4;
                } else if (acc >= 600 && acc < 800) {
                    gradeLevel = 3;
                } else if (acc >= 500 && acc < 600) {
                    gradeLevel = 2;
                } else if (acc >= 350 && acc < 500) {
                    gradeLevel = 1;
                }
                break;
            case 12:
                if (acc >= 1200) {
                    gradeLevel = 6;
                } else if (acc >= 1050 && acc < 1200) {
                    gradeLevel = 5;
                } else if (acc >= 900 && acc < 1050) {
                    gradeLevel = 4;
                } else if (acc >= 750 && acc < 900) {
                    gradeLevel = 3;
                } else if (acc >= 600 && acc < 750) {
                    gradeLevel = 2;
                } else if (acc >= 500 && acc < 600) {
                    gradeLevel = 1;
                }
                break;
            case 13:
                if (acc >= 1800) {
                    gradeLevel = 6;
                } else if (acc >= 1600 && acc < 1800) {
                    gradeLevel = 5;
                } else if (acc >= 1400 && acc < 1600) {
                    gradeLevel = 4;
                } else if (acc >= 1200 && acc < 1400) {
                    gradeLevel = 3;
                } else if (acc >= 1000 && acc < 1200) {
                    gradeLevel = 2;
                } else if (acc >= 800 && acc < 1000) {
                    gradeLevel = 1;
                }
                break;
            case 14:
                if (acc >= 1800) {
                    gradeLevel = 6;
                } else if (acc >= 1550 && acc < 1800) {
                    gradeLevel = 5;
                } else if (acc >= 1200 && acc < 1550) {
                    gradeLevel = 4;
                } else if (acc >= 1000 && acc < 1200) {
                    gradeLevel = 3;
                } else if (acc >= 800 && acc < 1000) {
                    gradeLevel = 2;
                } else if (acc >= 600 && acc < 800) {
                    gradeLevel = 1;
                }
                break;
            case 15:
                if (acc >= 1500) {
                    gradeLevel = 6;
                } else if (acc >= 1200 && acc < 1500) {
                    gradeLevel = 5;
                } else if (acc >= 1000 && acc < 1200) {
                    gradeLevel = 4;
                } else if (acc >= 800 && acc < 1000) {
                    gradeLevel = 3;
                } else if (acc >= 600 && acc < 800) {
                    gradeLevel = 2;
                } else if (acc >= 500 && acc < 600) {
                    gradeLevel = 1;
                }
                break;
            case 16:
                if (acc >= 800) {
                    gradeLevel = 6;
                } else if (acc >= 700 && acc < 800) {
                    gradeLevel = 5;
                } else if (acc >= 650 && acc < 700) {
                    gradeLevel = 4;
                } else if (acc >= 600 && acc < 650) {
                    gradeLevel = 3;
                } else if (acc >= 550 && acc < 600) {
                    gradeLevel = 2;
                } else if (acc >= 500 && acc < 550) {
                    gradeLevel = 1;
                }
                break;
            case 17:
                if (acc >= 1400) {
                    gradeLevel = 6;
                } else if (acc >= 1200 && acc < 1400) {
                    gradeLevel = 5;
                } else if (acc >= 1000 && acc < 1200) {
                    gradeLevel = 4;
                } else if (acc >= 800 && acc < 1000) {
                    gradeLevel = 3;
                } else if (acc >= 600 && acc < 800) {
                    gradeLevel = 2;
                } else if (acc >= 500 && acc < 600) {
                    gradeLevel = 1;
                }
                break;
            case 18:
                if (acc >= 1500) {
                    gradeLevel = 6;
                } else if (acc >= 1100 && acc < 1500) {
                    gradeLevel = 5;
                } else if (acc >= 900 && acc < 1100) {
                    gradeLevel = 4;
                } else if (acc >= 800 && acc < 900) {
                    gradeLevel = 3;
                } else if (acc >= 750 && acc < 800) {
                    gradeLevel = 2;
                } else if (acc >= 700 && acc < 750) {
                    gradeLevel = 1;
                }
                break;
            case 19:
                if (acc >= 1000) {
                    gradeLevel = 6;
                } else if (acc >= 800 && acc < 1000) {
                    gradeLevel = 5;
                } else if (acc >= 600 && acc < 800) {
                    gradeLevel = 4;
                } else if (acc >= 500 && acc < 600) {
                    gradeLevel = 3;
                } else if (acc >= 400 && acc < 500) {
                    gradeLevel = 2;
                } else if (acc >= 200 && acc < 400) {
                    gradeLevel = 1;
                }
                break;
            default:
                break;
        }
        // Phase 5 stamps the grade row from resultName, which has 7 rows for grades 0 to 6, and
        // shakes the screen for 9 frames. Anchor 17 centres the row at x 219, and the row lines up
        // with the clip at y 148.
        if (this.resultPhase > 4 && this.resultPhase <= 5) {
            this.shaking = true;
            int rowHeight = this.resultName.getHeight() / 7;
            g.setClip(0, 148, 320, rowHeight);
            g.drawImage(this.resultName, 219, 168 - (gradeLevel * rowHeight) - 20, 17);
            this.resultTimer++;
            if (this.resultTimer > 8) {
                this.shaking = false;
                this.resultTimer = 0;
                this.resultPhase++;
            }
        } else if (this.resultPhase > 5) {
            this.shaking = false;
            int rowHeight = this.resultName.getHeight() / 7;
            g.setClip(0, 148, 320, rowHeight);
            g.drawImage(this.resultName, 219, 168 - (gradeLevel * rowHeight) - 20, 17);
        }
        // Reward phase. Each level with an unlockable treasure sets the icon and message. The rest
        // skip straight to phase 7.
        if (this.resultPhase >= 6) {
            int treasureIcon = -1;
            int treasureMsg = 100;
            // treasureMsg 100 is the langStrings entry shown when nothing is granted; a
            // treasureIcon of -1 hides the icon.
            switch (GameState.stage) {
                case 2:
                    // Stage 2 grants treasure 0 for grade 1 or better.
                    if (gradeLevel >= 1) {
                        treasureIcon = 0;
                        // The reward is skipped when the treasure is already owned and this level was
                        // finished before. It is also skipped when rewardGiven is still false on
                        // this showing, so a repeat clear grants nothing new.
                        if (GameData.treasuresFound[0] && GameState.levelFlags[2][2] && !this.rewardGiven) {
                            treasureIcon = -1;
                            this.resultPhase = 7;
                        } else {
                            this.rewardGiven = true;
                            GameData.treasuresFound[0] = true;
                            treasureMsg = 93;
                            if (!this.addDoneEffect.playing) {
                                // addDoneToggle lets the phase advance only on every second start of
                                // the effect. This makes the "added" effect run twice before phase
                                // 7.
                                this.addDoneToggle = !this.addDoneToggle;
                                if (!this.addDoneToggle) {
                                    this.resultPhase++;
                                }
                                this.addDoneEffect.setFrame(0);
                                this.addDoneEffect.loopCount = -1;
                            }
                        }
                        // Queues stage 3 as the second unlock, with this stage as its source,
                        // unless levelFlags[3] already has entries 0 and 2 set. Entry 0 is set
                        // here; updateResult sets entry 2 when a stage's result is confirmed.
                        if (!GameState.levelFlags[3][0] || !GameState.levelFlags[3][2]) {
                            GameState.secondUnlock = 3;
                            GameState.secondUnlockSource = GameState.stage;
                            GameState.levelFlags[3][0] = true;
                        }
                    } else {
                        this.resultPhase = 7;
                    }
                    break;
                case 3:
                case 15:
                case 18:
                    // These stages grant nothing. Finishing one clears a queued second unlock that
                    // points at any of them.
                    if (GameState.secondUnlock == 3 || GameState.secondUnlock == 15 || GameState.secondUnlock == 18) {
                        GameState.secondUnlock = -1;
                        GameState.secondUnlockSource = -1;
                    }
                    this.resultPhase = 7;
                    break;
                case 7:
                    treasureIcon = 1;
                    // Stage 7 grants treasure 1 when hp is at least half of maxHp, so a maximum of
                    // 200 needs 100. Once treasure 1 is owned, stage 9 is queued unless it is
                    // already unlocked and cleared.
                    if (getActor().hp >= getActor().maxHp >> 1 && (!GameData.treasuresFound[1] || !GameState.levelFlags[7][2] || this.rewardGiven)) {
                        this.rewardGiven = true;
                        GameData.treasuresFound[1] = true;
                        treasureMsg = 94;
                        if (!this.addDoneEffect.playing) {
                            this.addDoneToggle = !this.addDoneToggle;
                            if (!this.addDoneToggle) {
                                this.resultPhase++;
                            }
                            this.addDoneEffect.setFrame(0);
                            this.addDoneEffect.loopCount = -1;
                        }
                    } else {
                        treasureIcon = -1;
                        this.resultPhase = 7;
                    }
                    if (GameData.treasuresFound[1] && (!GameState.levelFlags[9][0] || !GameState.levelFlags[9][2])) {
                        GameState.secondUnlock = 9;
                        GameState.secondUnlockSource = GameState.stage;
                        GameState.levelFlags[9][0] = true;
                    }
                    break;
                case 9:
                    treasureIcon = 2;
                    // Stage 9 needs grade 2 for treasure 2; finishing it clears a queued second
                    // unlock of stage 9.
                    if (gradeLevel >= 2 && (!GameData.treasuresFound[2] || !GameState.levelFlags[9][2] || this.rewardGiven)) {
                        this.rewardGiven = true;
                        GameData.treasuresFound[2] = true;
                        treasureMsg = 95;
                        if (!this.addDoneEffect.playing) {
                            this.addDoneToggle = !this.addDoneToggle;
                            if (!this.addDoneToggle) {
                                this.resultPhase++;
                            }
                            this.addDoneEffect.setFrame(0);
                            this.addDoneEffect.loopCount = -1;
                        }
                    } else {
                        treasureIcon = -1;
                        this.resultPhase = 7;
                    }
                    if (GameState.secondUnlock == 9) {
                        GameState.secondUnlock = -1;
                        GameState.secondUnlockSource = -1;
                    }
                    break;
                case 11:
                    treasureIcon = 4;
                    // Stage 11 needs grade 4 for treasure 4, and the same grade queues stage 12.
                    if (gradeLevel >= 4 && (!GameData.treasuresFound[4] || !GameState.levelFlags[11][2] || this.rewardGiven)) {
                        this.rewardGiven = true;
                        GameData.treasuresFound[4] = true;
                        treasureMsg = 97;
                        if (!this.addDoneEffect.playing) {
                            this.addDoneToggle = !this.addDoneToggle;
                            if (!this.addDoneToggle) {
                                this.resultPhase++;
                            }
                            this.addDoneEffect.setFrame(0);
                            this.addDoneEffect.loopCount = -1;
                        }
                    } else {
                        treasureIcon = -1;
                        this.resultPhase = 7;
                    }
                    if (gradeLevel >= 4 && (!GameState.levelFlags[12][0] || !GameState.levelFlags[12][2])) {
                        GameState.secondUnlock = 12;
                        GameState.secondUnlockSource = GameState.stage;
                        GameState.levelFlags[12][0] = true;
                    }
                    break;
                case 12:
                    treasureIcon = 3;
                    // Stage 12 grants treasure 3 with no grade condition and clears a queued
                    // second unlock of stage 12.
                    if (!GameData.treasuresFound[3] || !GameState.levelFlags[12][2] || this.rewardGiven) {
                        this.rewardGiven = true;
                        GameData.treasuresFound[3] = true;
                        treasureMsg = 96;
                        if (!this.addDoneEffect.playing) {
                            this.addDoneToggle = !this.addDoneToggle;
                            if (!this.addDoneToggle) {
                                this.resultPhase++;
                            }
                            this.addDoneEffect.setFrame(0);
                            this.addDoneEffect.loopCount = -1;
                        }
                    } else {
                        treasureIcon = -1;
                        this.resultPhase = 7;
                    }
                    if (GameState.secondUnlock == 12) {
                        GameState.secondUnlock = -1;
                        GameState.secondUnlockSource = -1;
                    }
                    break;
                case 14:
                    treasureIcon = 5;
                    // Stage 14 needs grade 4 for treasure 5; owning treasure 5 queues stage 15.
                    if (gradeLevel >= 4 && (!GameData.treasuresFound[5] || !GameState.levelFlags[14][2] || this.rewardGiven)) {
                        this.rewardGiven = true;
                        GameData.treasuresFound[5] = true;
                        treasureMsg = 98;
                        if (!this.addDoneEffect.playing) {
                            this.addDoneToggle = !this.addDoneToggle;
                            if (!this.addDoneToggle) {
                                this.resultPhase++;
                            }
                            this.addDoneEffect.setFrame(0);
                            this.addDoneEffect.loopCount = -1;
                        }
                    } else {
                        treasureIcon = -1;
                        this.resultPhase = 7;
                    }
                    if (GameData.treasuresFound[5] && (!GameState.levelFlags[15][0] || !GameState.levelFlags[15][2])) {
                        GameState.secondUnlock = 15;
                        GameState.secondUnlockSource = GameState.stage;
                        GameState.levelFlags[15][0] = true;
                    }
                    break;
                case 16:
                    // Stage 16 needs grade 5 and entry 0 set for stages 3, 9, 12 and 15. Without
                    // these it falls through to the default, which ends the reward.
                    boolean bonusLevelsUnlocked = false;
                    if (GameState.levelFlags[3][0] && GameState.levelFlags[9][0] && GameState.levelFlags[12][0] && GameState.levelFlags[15][0]) {
                        bonusLevelsUnlocked = true;
                    }
                    treasureIcon = 6;
                    if (gradeLevel >= 5 && bonusLevelsUnlocked && (!GameData.treasuresFound[6] || !GameState.levelFlags[16][2] || this.rewardGiven)) {
                        this.rewardGiven = true;
                        GameData.treasuresFound[6] = true;
                        treasureMsg = 99;
                        if (!this.addDoneEffect.playing) {
                            this.addDoneToggle = !this.addDoneToggle;
                            if (!this.addDoneToggle) {
                                this.resultPhase++;
                            }
                            this.addDoneEffect.setFrame(0);
                            this.addDoneEffect.loopCount = -1;
                        }
                        break;
                    }
                    treasureIcon = -1;
                default:
                    this.resultPhase = 7;
                    break;
            }
            boolean allTreasuresFound = true;
            int treasureIdx = 0;
            // Level 18 is queued only when every entry in treasuresFound is true. The source is set
            // to 17 regardless of the level just played.
            while (true) {
                if (treasureIdx >= GameData.treasuresFound.length) {
                    break;
                } else if (GameData.treasuresFound[treasureIdx]) {
                    treasureIdx++;
                } else {
                    allTreasuresFound = false;
                    break;
                }
            }
            if (allTreasuresFound && GameState.stage != 18 && (!GameState.levelFlags[18][0] || !GameState.levelFlags[18][2])) {
                GameState.secondUnlock = 18;
                GameState.secondUnlockSource = 17;
                GameState.levelFlags[18][0] = true;
            }
            // This block runs every frame from phase 6 on, so the message and icon stay on screen
            // in the waiting phase.
            ChoiceMenu.drawCenteredText(g, GameMain.langStrings[treasureMsg], -1, 20, 198, 280);
            if (treasureIcon != -1) {
                g.setClip(215, 180, 14, 14);
                // treasureIcons is a grid of 14 px icons, three per row. treasureIcon picks the column
                // with %3 and the row with /3.
                g.drawImage(getActor().treasureIcons, 215 - (treasureIcon % 3 * 14), (210 - (treasureIcon / 3 * 14)) - 30, 20);
            }
            // The added effect is drawn only during phase 6.
            if (this.resultPhase == 6 && this.addDoneEffect.playing) {
                GraphicsUtil.resetClip(g);
                this.addDoneEffect.draw(g, 221, 188);
                this.addDoneEffect.nextFrame();
            }
        }
        // Soft keys show once the reward is done, which is when updateResult accepts the confirm
        // key.
        if (this.resultPhase >= 7) {
            ButtonRenderer.drawDefaultSoftKeys(g, -1, true, (byte) 1, false, (byte) 3);
        }
    }

    /**
     * Panel height to reveal for the current phase, from 75 to 240, minus extra; phases past 6
     * give the full 240.
     */
    private int resultRevealHeight(int extra) {
        int slideTarget = 0;
        switch (this.resultPhase) {
            case 0:
                slideTarget = 75;
                break;
            case 1:
                slideTarget = 90;
                break;
            case 2:
                slideTarget = 105;
                break;
            case 3:
                slideTarget = 128;
                break;
            case 4:
                slideTarget = 146;
                break;
            case 5:
                slideTarget = 176;
                break;
            case 6:
                slideTarget = 225;
                break;
            default:
                slideTarget = 240;
                break;
        }
        return slideTarget - extra;
    }

    /**
     * Keys in result mode. They are ignored during the intro. Either of two skip keys moves to the
     * next phase before 7, so that phase's row jumps to its final numbers. The confirm key at
     * phase 7 or later finishes the level.
     */
    private void updateResult() {
        if (this.resultIntro) {
            return;
        }
        if (Input.isHeld(512) || Input.isHeld(262144)) {
            if (this.resultPhase < 7) {
                this.resultPhase++;
                this.resultTimer = 0;
                return;
            }
            return;
        }
        // Marks the stage cleared in levelFlags entry 2, then picks the next stage on the main
        // chain 0, 1, 2, 4, 5, 6, 7, 8, 10, 11, 13, 14, 16, 17, 19. Stages 3, 9, 12, 15, 18 and 19
        // have no next stage.
        if (Input.isHeld(65536) && this.resultPhase >= 7) {
            int nextLevel = 0;
            this.resultPhase = 0;
            bossActive = false;
            GameState.levelFlags[GameState.stage][2] = true;
            switch (GameState.stage) {
                case 0:
                    nextLevel = 1;
                    break;
                case 1:
                    nextLevel = 2;
                    break;
                case 2:
                    nextLevel = 4;
                    break;
                case 3:
                case 9:
                case 12:
                case 15:
                case 18:
                case 19:
                    nextLevel = -1;
                    break;
                case 4:
                    nextLevel = 5;
                    break;
                case 5:
                    nextLevel = 6;
                    break;
                case 6:
                    nextLevel = 7;
                    break;
                case 7:
                    nextLevel = 8;
                    break;
                case 8:
                    nextLevel = 10;
                    break;
                case 10:
                    nextLevel = 11;
                    break;
                case 11:
                    nextLevel = 13;
                    break;
                case 13:
                    nextLevel = 14;
                    break;
                case 14:
                    nextLevel = 16;
                    break;
                case 16:
                    nextLevel = 17;
                    break;
                case 17:
                    nextLevel = 19;
                    break;
                default:
                    break;
            }
            // The next stage is queued unless it is already unlocked and cleared; finishing stage
            // 19 clears any queued unlock.
            if (nextLevel != -1 && (!GameState.levelFlags[nextLevel][0] || !GameState.levelFlags[nextLevel][2])) {
                GameState.pendingUnlock = nextLevel;
                GameState.pendingUnlockSource = GameState.stage;
                GameState.levelFlags[nextLevel][0] = true;
            } else if (GameState.stage == 19) {
                GameState.pendingUnlockSource = -1;
                GameState.pendingUnlock = -1;
            }
            MusicPlayer.getInstance().stop();
            // Stages 0, 2, 7, 11, 16 and 19 move the story on when storyStage matches and switch
            // with scene id 2, or 8 for stage 19. Every other case switches with scene id 1.
            // Progress is saved last.
            switch (GameState.stage) {
                case 0:
                    if (GameState.storyStage == 1) {
                        GameState.storyStage = 2;
                        this.game.currentScreen.switchScene((byte) 1, (byte) 2, false, true);
                    } else {
                        this.game.currentScreen.switchScene((byte) 1, (byte) 1, false, true);
                    }
                    break;
                case 2:
                    if (GameState.storyStage == 3) {
                        GameState.storyStage = 4;
                        this.game.currentScreen.switchScene((byte) 1, (byte) 2, false, true);
                    } else {
                        this.game.currentScreen.switchScene((byte) 1, (byte) 1, false, true);
                    }
                    break;
                case 7:
                    if (GameState.storyStage == 5) {
                        GameState.storyStage = 6;
                        this.game.currentScreen.switchScene((byte) 1, (byte) 2, false, true);
                    } else {
                        this.game.currentScreen.switchScene((byte) 1, (byte) 1, false, true);
                    }
                    break;
                case 11:
                    if (GameState.storyStage == 7) {
                        GameState.storyStage = 8;
                        this.game.currentScreen.switchScene((byte) 1, (byte) 2, false, true);
                    } else {
                        this.game.currentScreen.switchScene((byte) 1, (byte) 1, false, true);
                    }
                    break;
                case 16:
                    if (GameState.storyStage == 8) {
                        GameState.storyStage = 9;
                        this.game.currentScreen.switchScene((byte) 1, (byte) 2, false, true);
                    } else {
                        this.game.currentScreen.switchScene((byte) 1, (byte) 1, false, true);
                    }
                    break;
                case 19:
                    if (GameState.storyStage == 10) {
                        GameState.storyStage = 11;
                        this.game.currentScreen.switchScene((byte) 1, (byte) 8, false, true);
                    } else {
                        this.game.currentScreen.switchScene((byte) 1, (byte) 1, false, true);
                    }
                    break;
                default:
                    this.game.currentScreen.switchScene((byte) 1, (byte) 1, false, true);
                    break;
            }
            Preferences.save();
        }
    }

    /**
     * A map image that fails to load is printed and leaves mapImage unchanged. A layer id of -1
     * leaves that layer null, and paint skips null layers.
     */
    public final void loadMap(int mapId, int backLayerId, int foreLayerId) {
        try {
            this.mapImage = GraphicsUtil.loadImage("/map/map_" + mapId + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (backLayerId != -1) {
            this.backLayer = new ResourceCleaner(this.game, backLayerId, false);
        } else {
            this.backLayer = null;
        }
        if (foreLayerId != -1) {
            this.foreLayer = new ResourceCleaner(this.game, foreLayerId, false);
        } else {
            this.foreLayer = null;
        }
    }

    /**
     * The hero is the only slot with kind 0. The cached index is tried first. On a miss, the
     * array is searched from the end and the index is updated. Returns null when no active hero
     * exists.
     */
    public static GameData getActor() {
        if (actors == null) {
            return null;
        }
        if (actors[actorIndex] != null && actors[actorIndex].active && actors[actorIndex].kind == 0) {
            return (GameData) actors[actorIndex];
        }
        for (int i = actors.length - 1; i >= 0; i--) {
            if (actors[i] != null && actors[i].active && actors[i].kind == 0) {
                actorIndex = i;
                return (GameData) actors[i];
            }
        }
        return null;
    }

    /**
     * Starts a story chapter over the game. It stops shaking, raises storyShowing, and hands the
     * panel the steps row chosen by StoryFlow.chapter after start, with the story's texts and
     * scene heads.
     */
    public final void openPanel(int chapter) {
        this.shaking = false;
        this.storyShowing = true;
        this.story.start(chapter);
        this.storyPanel.start(this.story.steps[StoryFlow.chapter], this.story.texts, this.story.sceneHeads);
    }

    /**
     * Ends the story overlay and resets the level script, the story and the panel. keyPressed
     * calls it when the panel reports finished, and pause calls it too.
     */
    private void closePanel() {
        this.storyShowing = false;
        this.levelData.reset();
        this.story.reset();
        this.storyPanel.reset();
    }

    /**
     * Back-layer speed as callers should see it: 0 while frozen.
     */
    public final int getBackSpeed() {
        if (this.frozen) {
            return 0;
        }
        return this.backSpeed;
    }

    /**
     * Maps an enemy type to its sprite file, with several types sharing one file. Types 1 to 45
     * all load a sprite; any other type gives null.
     */
    private static FrameAnimation createAnimation(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/niutou.aej"), 0, true);
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/baiwuchang.aej"), 0, true);
            case 10:
            case 11:
            case 12:
            case 13:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/hunv.aej"), 0, true);
            case 14:
            case 15:
            case 26:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/wuya.aej"), 0, true);
            case 16:
            case 17:
            case 18:
            case 19:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/xiaogui.aej"), 0, true);
            case 20:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/Tie.aej"), 0, true);
            case 21:
            case 22:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/Lion.aej"), 0, true);
            case 23:
            case 24:
            case 27:
            case 28:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/Wugong.aej"), 0, true);
            case 25:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/bajie.aej"), 0, true);
            case 29:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/QuestionsMark.aej"), 0, true);
            case 30:
            case 31:
            case 32:
            case 33:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/snake.aej"), 0, true);
            case 34:
            case 35:
            case 36:
            case 37:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/acaleph.aej"), 0, true);
            case 38:
            case 39:
            case 40:
            case 41:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/xiejiang.aej"), 0, true);
            case 42:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/bonelady.aej"), 0, true);
            case 43:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/honghaier.aej"), 0, true);
            case 44:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/bullKing.aej"), 0, true);
            case 45:
                return new FrameAnimation(GameMain.resourceLoader.load("/Animation/rulaifo.aej"), 0, true);
            default:
                return null;
        }
    }

    /**
     * Deactivates every active effectsA entry without releasing it; the objects stay in the array
     * until unload.
     */
    public static void clearEffects() {
        for (int i = 0; i < effectsA.length; i++) {
            if (effectsA[i] != null && effectsA[i].active) {
                effectsA[i].active = false;
            }
        }
    }

    /**
     * Lists the PNG behind each frame index of the .anu files this scene loads, plus several
     * others. An unknown file or frame index gives null. battleUI and LevelResult share frames 0,
     * 1 and 4.
     */
    public final String resolvePath(String spritePath, int frameId) {
        String imagePath = null;
        if (spritePath.equals("/menu/battleUI.anu")) {
            switch (frameId) {
                case 0:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 1:
                    imagePath = "/menu/g_num_7h_white.png";
                    break;
                case 2:
                    imagePath = "/menu/UI_InFighting.png";
                    break;
                case 3:
                    imagePath = "/menu/Hero_Face.png";
                    break;
                case 4:
                    imagePath = "/menu/Tower_Lv.png";
                    break;
            }
        } else if (spritePath.equals("/menu/LevelResult.anu")) {
            switch (frameId) {
                case 0:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 1:
                    imagePath = "/menu/g_num_7h_white.png";
                    break;
                case 2:
                    imagePath = "/menu/text_result.png";
                    break;
                case 3:
                    imagePath = "/menu/text_result2.png";
                    break;
                case 4:
                    imagePath = "/menu/Tower_Lv.png";
                    break;
            }
        } else if (spritePath.equals("/menu/LevelResultFont.anu")) {
            imagePath = "/menu/Result_title.png";
        } else if (spritePath.equals("/menu/effect_EatItem.anu")) {
            switch (frameId) {
                case 0:
                    imagePath = "/menu/Icon_Bottle.png";
                    break;
                case 1:
                    imagePath = "/menu/Effect_newskill1.png";
                    break;
                case 2:
                    imagePath = "/menu/Pop_Frame.png";
                    break;
            }
        } else if (spritePath.equals("/menu/effect_levelup.anu")) {
            imagePath = "/menu/Effect_levelup.png";
        } else if (spritePath.equals("/menu/effect_AddDone.anu")) {
            imagePath = "/menu/Effect_newskill1.png";
        } else if (spritePath.equals("/menu/Levelup.anu")) {
            imagePath = "/menu/levelupbg.png";
        } else if (spritePath.equals("/game/Dizzy.anu")) {
            imagePath = "/game/Status_Dizzy.png";
        } else if (spritePath.equals("/game/Confuse.anu")) {
            imagePath = "/game/Status_Confuse.png";
        } else if (spritePath.equals("/game/UI_Lose_Role.anu")) {
            imagePath = "/game/UI_WK_Gray.png";
        } else if (spritePath.equals("/menu/dialog.anu")) {
            imagePath = "/menu/dialog_material.png";
        } else if (spritePath.equals("/menu/Text_skip.anu")) {
            switch (frameId) {
                case 0:
                    imagePath = "/menu/text_skip.png";
                    break;
                case 1:
                    imagePath = "/menu/dialog_material.png";
                    break;
            }
        } else if (spritePath.equals("/menu/DialogPush5.anu")) {
            imagePath = "/menu/UI_PhoneKey.png";
        }
        return imagePath;
    }
}
