/*
 * Runs a village cutscene screen: load() builds the background level, the wandering and fire
 * sprites, the actor and villager sprites, two frame animations, a dialog box with its choice menu
 * and story script, and prepares the music, stepping a loading bar after each piece. update()
 * moves the ten wandering sprites and keeps an open dialog going. paint() draws the scene and also
 * advances the cutscene, a phase and subPhase state machine whose timers count paint calls.
 * keyPressed() feeds keys to the running dialog or skips the scene, and both the skip and the end
 * of the last subphase go through goToNextScene(). resolvePath() maps each animation file name and
 * image index to an image path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VillageScene extends BaseScreen
{

    /**
     * True while a dialog chapter is running. The render methods set it when they start a chapter,
     * and keyPressed clears it once the dialog reports finished. While it is true, paint draws the
     * dialog and a face instead of the blinking skip text, and keys go to the dialog.
     */
    private boolean dialogActive = false;
    /**
     * Shared frame counter for the timed subphases. It counts paint calls, not time. Each subphase
     * that uses it resets it to 0 when it moves on, so the next timer starts from zero.
     */
    private int frameCount = 0;
    private DialogBox dialogBox = null;
    private ChoiceMenu dialog = null;
    /**
     * Holds the story steps and texts. Each row of steps[chapter] is one dialog step: element 1
     * picks the side the speaker's face slides in from, and element 4 picks the face animation.
     */
    private StoryFlow script = null;
    private ResourceCleaner level = null;
    /**
     * Two sprites built from the same fire file and set to animations 0 and 1; each is shared by
     * several fire positions.
     */
    private AnimSprite[] fireSprites = null;
    /**
     * X positions of the five fires, all drawn at y = 240. Entries 0 and 1 use fire sprite 1, and
     * the rest use fire sprite 0.
     */
    private int[] fireXs = null;
    /**
     * Two shared sprites from one file, set to animations 0 and 1; each of the ten wanderers picks
     * one of them through spriteSlots.
     */
    private AnimSprite[] villageSprites = null;
    /**
     * spriteSlots through dirY are parallel arrays of length 10, with one entry per wandering
     * sprite. A slot must be 0 or 1, because it indexes villageSprites, which has two entries.
     */
    private int[] spriteSlots = null;
    private int[] spriteX = null;
    private int[] spriteY = null;
    /**
     * The target each wanderer moves toward. update picks a new random target once the sprite
     * comes within the 20 by 20 box around it.
     */
    private int[] targetX = null;
    private int[] targetY = null;
    /**
     * Per-frame step sizes, recomputed in every update from the remaining distance; they carry
     * nothing from one frame to the next.
     */
    private int[] stepX = null;
    private int[] stepY = null;
    /**
     * Movement sign per axis, either -1 or 1. It only changes when the position differs from the
     * target, so on an exact match it keeps its old sign, which does nothing because the step is
     * then zero.
     */
    private byte[] dirX = null;
    private byte[] dirY = null;

    // ── Scene state ──
    private int phase = 0;
    /**
     * phase picks renderIntro (0) or renderStory (1), and subPhase is the step within it. Both are
     * advanced only from those render methods, so the cutscene moves forward once per paint call.
     * renderIntro hands over by setting phase to 1 and subPhase to 0.
     */
    private int subPhase = 0;
    /**
     * Ground line for the actors and villagers. load replaces this initial value with 192 before
     * anything uses it.
     */
    private int groundY = 256;

    // ── Actors ──
    private AnimSprite playerSprite = null;
    /**
     * Player position. load sets actorX to 25 and actorY to groundY. Intro subphase 3 raises
     * actorY to cloudY and then moves actorX right in steps of 20.
     */
    private int actorX = 0;
    private int actorY = 0;
    private AnimSprite trailerSprite = null;
    /**
     * Set once in load to actorX + 55, which is 80, and never moved. The circle, the pong, the
     * villagers' stopping point and the niutou and xiaogui placements are all offsets from it.
     */
    private int trailerX = 0;
    private AnimSprite jumpSprite = null;
    private AnimSprite circleSprite = null;
    private AnimSprite pongSprite = null;
    private AnimSprite jinDouYunSprite = null;
    private AnimSprite hahahaSprite = null;

    // ── Animation state ──
    private boolean circleDone = false;
    /**
     * cloudArrived ends the cloud's slide in intro subphase 3. When subphase 2 hands over, cloudX
     * is reset to -50 and cloudArrived to false.
     */
    private boolean cloudArrived = false;
    private int cloudX = 0;
    /**
     * This uses the field default of 256. load() sets groundY to 192 and recomputes cloudY
     * as 142, so anything that changes groundY must also recompute cloudY.
     */
    private int cloudY = groundY - 50;
    /**
     * Set in intro subphase 3 once the player has risen onto the cloud. After that, the subphase
     * draws only the jump sprite and starts moving the player right.
     */
    private boolean riseDone = false;

    // ── Villager crowd ──
    private AnimSprite[] citizens = null;
    /**
     * Villager x positions. All of them move left by 5 per frame together, so their spacing stays
     * fixed. Entry 0 alone decides when the crowd stops.
     */
    private int[] citizenX = null;

    // ── Animation sets ──
    private FrameAnimation[] animations = null;
    /**
     * Time in milliseconds when story subphase 3 ended. The niutou and xiaogui animations are
     * drawn with the time elapsed since then, so they run on clock time rather than on paint
     * calls.
     */
    private long startTime = 0L;

    // ── Transition ──
    public int fadeAlpha = 0;
    public int[] fadeSnapshot = null;
    /**
     * True from the end of the intro's fade-out until the story's fade-in has run back to 0. Story
     * subphase 0 uses it to choose between fading in and walking the villagers.
     */
    public boolean faded = false;

    // ── Face UI ──
    private AnimSprite wukongFace = null;
    private AnimSprite tangsengFace = null;
    /**
     * Face x position. keyPressed sets it to -120 or 440 when a dialog step starts, and paint
     * slides it by 15 per frame toward 60 or 260.
     */
    private int faceX = -120;
    private AnimSprite skipText = null;
    /**
     * Blink counter for the skip text, kept between 0 and 9.
     */
    private int tick = 0;

    public VillageScene(GameMain gameMain)
    {
        super(gameMain);
    }

    /**
     * Builds every resource the scene uses and calls loadingBar.step after each piece, so the bar
     * moves in even steps. The actor positions and the starting phase are set only after all loads
     * have succeeded.
     */
    public final void load()
    {
        // This must come before any sprite is placed, because the sprites, the villagers and the
        // actor positions all take groundY as their ground line.
        groundY = 192;
        cloudY = groundY - 50;

        // Any exception from a load is caught and printed, and the loads after it in this block
        // are skipped. finish below still closes the loading bar.
        try
        {
            dialogBox = new DialogBox(game);
            game.currentScreen.loadingBar.step();
            dialog = new ChoiceMenu(this, dialogBox);
            game.currentScreen.loadingBar.step();
            script = new StoryFlow(game);
            game.currentScreen.loadingBar.step();

            // Fire animations
            fireSprites = new AnimSprite[]
            {
                new AnimSprite(ResourceLoader.load("/village/Fire_Village.anu", false, this), 160, 120),
                new AnimSprite(ResourceLoader.load("/village/Fire_Village.anu", false, this), 160, 120)};
            // loopCount -1 is the value this scene uses for animations that keep repeating. paint
            // also re-arms the fire sprites whenever they stop.
            for (int i = 0; i < fireSprites.length; ++i)
            {
                fireSprites[i].setAnimation(i);
                fireSprites[i].loopCount = -1;
            }
            game.currentScreen.loadingBar.step();
            fireXs = new int[]
            {
                66, 322, 580, 190, 680
            };
            game.currentScreen.loadingBar.step();
            // Unlike the fires, these get loopCount 0, and paint never re-arms them.
            villageSprites = new AnimSprite[2];
            for (int i = 0; i < villageSprites.length; ++i)
            {
                villageSprites[i] = new AnimSprite(ResourceLoader.load("/village/Sprite_Village.anu", false, this), 160, 120);
                villageSprites[i].setAnimation(i);
                villageSprites[i].loopCount = 0;
            }
            game.currentScreen.loadingBar.step();
            spriteSlots = new int[10];
            spriteX = new int[10];
            spriteY = new int[10];
            targetX = new int[10];
            targetY = new int[10];
            stepX = new int[10];
            stepY = new int[10];
            dirX = new byte[10];
            dirY = new byte[10];
            game.currentScreen.loadingBar.step();
            // place the ten wandering sprites and their first targets at random
            for (int i = 0; i < 10; ++i)
            {
                // Each wanderer gets a slot of 0 or 1, a start position inside x 10..700 and y
                // 30..150, and a first target from the same ranges. update reuses these ranges for
                // every new target.
                spriteSlots[i] = RandomUtil.range(0, 1);
                spriteX[i] = RandomUtil.range(10, 700);
                spriteY[i] = RandomUtil.range(30, 150);
                targetX[i] = RandomUtil.range(10, 700);
                targetY[i] = RandomUtil.range(30, 150);
            }
            game.currentScreen.loadingBar.step();
            // Background level
            level = new ResourceCleaner(game, "/village/level", "/village", 0, false);
            game.currentScreen.loadingBar.step();
            playerSprite = new AnimSprite(ResourceLoader.load("/village/player.anu", false, this), actorX, groundY);
            playerSprite.setAnimation(1);
            playerSprite.loopCount = -1;
            game.currentScreen.loadingBar.step();
            trailerSprite = new AnimSprite(ResourceLoader.load("/village/Trailer_TangSeng.anu", false, this), actorX, groundY);
            trailerSprite.setAnimation(0);
            trailerSprite.loopCount = -1;
            game.currentScreen.loadingBar.step();
            jumpSprite = new AnimSprite(ResourceLoader.load("/village/WuKongJump.anu", false, this), actorX, groundY);
            jumpSprite.setAnimation(0);
            jumpSprite.loopCount = -1;
            game.currentScreen.loadingBar.step();
            circleSprite = new AnimSprite(ResourceLoader.load("/village/Circle.anu", false, this), actorX, groundY);
            circleSprite.setAnimation(0);
            circleSprite.loopCount = -1;
            game.currentScreen.loadingBar.step();
            pongSprite = new AnimSprite(ResourceLoader.load("/village/Pong.anu", false, this), actorX, groundY);
            pongSprite.setAnimation(0);
            pongSprite.loopCount = -1;
            game.currentScreen.loadingBar.step();
            jinDouYunSprite = new AnimSprite(ResourceLoader.load("/village/JinDouYun.anu", false, this), actorX, groundY);
            jinDouYunSprite.setAnimation(0);
            jinDouYunSprite.loopCount = -1;
            game.currentScreen.loadingBar.step();
            hahahaSprite = new AnimSprite(ResourceLoader.load("/village/Hahaha.anu", false, this), actorX, groundY);
            hahahaSprite.setAnimation(0);
            hahahaSprite.loopCount = 0;
            game.currentScreen.loadingBar.step();
            // wukong_face / tangseng_face
            wukongFace = new AnimSprite(ResourceLoader.load("/village/face_wukong.anu", false, this), 0, 0);
            wukongFace.setAnimation(0);
            wukongFace.loopCount = -1;
            game.currentScreen.loadingBar.step();
            tangsengFace = new AnimSprite(ResourceLoader.load("/village/face_tangseng.anu", false, this), 0, 0);
            tangsengFace.setAnimation(0);
            tangsengFace.loopCount = -1;
            game.currentScreen.loadingBar.step();
            skipText = new AnimSprite(ResourceLoader.load("/menu/Text_skip.anu", false, this), 0, 0);
            skipText.setAnimation(0);
            skipText.loopCount = -1;
            game.currentScreen.loadingBar.step();
            // All six villagers are created at x 320 on groundY; their real spacing comes from
            // citizenX below.
            citizens = new AnimSprite[]
            {
                new AnimSprite(ResourceLoader.load("/village/CunMin_Leader.anu", false, this), 320, groundY),
                new AnimSprite(ResourceLoader.load("/village/CunMin_Food_Female.anu", false, this), 320, groundY),
                new AnimSprite(ResourceLoader.load("/village/CunMin_HengFu.anu", false, this), 320, groundY),
                new AnimSprite(ResourceLoader.load("/village/CunMin_Food_Male.anu", false, this), 320, groundY),
                new AnimSprite(ResourceLoader.load("/village/CunMin_Female.anu", false, this), 320, groundY),
                new AnimSprite(ResourceLoader.load("/village/CunMin_Male.anu", false, this), 320, groundY)};
            game.currentScreen.loadingBar.step();
            // villagers start off-screen at 320, spaced out behind one another
            citizenX = new int[citizens.length];
            citizenX[0] = 320;
            // With these offsets, the crowd starts at x 320, 350, 365, 390, 420 and 440.
            citizenX[1] = citizenX[0] + 30;
            citizenX[2] = citizenX[1] + 15;
            citizenX[3] = citizenX[2] + 25;
            citizenX[4] = citizenX[3] + 30;
            citizenX[5] = citizenX[4] + 20;
            game.currentScreen.loadingBar.step();
            // Animation 1 is shown while the crowd walks in. renderStory switches every villager
            // to animation 0 when they stop.
            for (int i = 0; i < citizens.length; ++i)
            {
                citizens[i].setAnimation(1);
                citizens[i].loopCount = 0;
            }

            game.currentScreen.loadingBar.step();
            // niutou + xiaogui
            animations = new FrameAnimation[2];
            animations[0] = new FrameAnimation(GameMain.resourceLoader.load("/Animation/niutou.aej"), 0, true);
            animations[1] = new FrameAnimation(GameMain.resourceLoader.load("/Animation/xiaogui.aej"), 0, true);
            game.currentScreen.loadingBar.step();
            // The music is only prepared here; update restarts it whenever it is not playing.
            MusicPlayer.getInstance().prepare("/music/begin_story.mid");
            game.currentScreen.loadingBar.step();
            // all initialization complete → phase 0 (intro)
            phase = 0;
            subPhase = 0;
            // These values are set after all the sprites exist. trailerX becomes 25 + 55 = 80,
            // which fixes the trailer's place for the whole scene.
            actorX = 25;
            actorY = groundY;
            trailerX = actorX + 55;
            game.currentScreen.loadingBar.step();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // finish runs whether or not the block above threw.
        game.currentScreen.loadingBar.finish();
    }

    /**
     * Draws in layers: a black fill, the level, the wandering sprites, the fires, the current
     * phase's actors, and then either the dialog with a sliding face or the blinking skip text.
     * The phase methods also advance timers and subphases, so each paint call is one step of the
     * cutscene.
     */
    public final void paint(Graphics graphics)
    {
        GraphicsUtil.fillBackground(graphics, 0);


        // The level art is 256 pixels high, while groundY is 192. Drawing at 192 - 256 = -64
        // aligns the bottom of the level with the bottom of the screen.
        level.render(graphics, 0, groundY - 256);

        GraphicsUtil.resetClip(graphics);
        // the ten wandering sprites: slot selects which village sprite is drawn
        for (int i = 0; i < 10; ++i)
        {
            // Several wanderers can share one AnimSprite. nextFrame runs once per draw, so a
            // shared sprite advances once for every wanderer using it in each paint.
            int idx = spriteSlots[i];
            villageSprites[idx].draw(graphics, spriteX[i], spriteY[i]);
            villageSprites[idx].nextFrame();
        }
        // fire_sprites: 5 fire locations in background
        // the first two use fire sprite 1, the rest fire sprite 0
        for (int i = 0; i < fireXs.length; ++i)
        {
            GraphicsUtil.resetClip(graphics);
            // For i = 0 and 1 (x 66 and 322) this selects sprite 1, and for i = 2 to 4 (x 580, 190
            // and 680) it selects sprite 0. So sprite 1 advances two frames and sprite 0 three
            // frames per paint.
            int idx = 0;
            if (i < 2)
            {
                idx = 1;
            }
            // The fires use a fixed y of 240 rather than groundY.
            fireSprites[idx].draw(graphics, fireXs[i], 240);
            fireSprites[idx].nextFrame();
            // After each nextFrame, the fire animation is set back to its own index with infinite
            // looping whenever the playing flag is clear. This pattern is used for every looping
            // sprite here, so that one AnimSprite can be shared across several draws in the same
            // frame.
            if (!fireSprites[idx].playing)
            {
                fireSprites[idx].setAnimation(idx);
                fireSprites[idx].loopCount = -1;
            }
        }
        // Phase-specific actor rendering
        switch (phase)
        {
            // Any phase other than 0 or 1 draws no actors.
            case 0:
                renderIntro(graphics);
                break;
            case 1:
                renderStory(graphics);
                break;
            default:
                break;
        }
        // dialog: steps[chapter][choice][1] tells the side the face enters from
        if (dialogActive)
        {
            // The face is drawn after the dialog, so it sits on top of the dialog box at boxY -
            // 54.
            dialog.draw(graphics);
            // Update face position (0=left, 1=right)
            switch (script.steps[StoryFlow.chapter][dialog.index][1])
            {
                // keyPressed sets faceX to -120 or 440 when a step starts, so either slide takes
                // 12 frames: -120 + 12 * 15 = 60, and 440 - 12 * 15 = 260. A side value other than
                // 0 or 1 leaves faceX where it is.
                case 0:
                    // When faceX is at least 60 it snaps to 60; otherwise it moves right by 15.
                    faceX = faceX >= 60 ? 60 : faceX + 15;  // enters from left
                    break;
                case 1:
                    // When faceX is at most 260 it snaps to 260; otherwise it moves left by 15.
                    faceX = faceX <= 260 ? 260 : faceX - 15;  // enters from right
                    break;
            }
            GraphicsUtil.resetClip(graphics);
            // Only chapters 9, 10 and 11 draw a face, and any other chapter draws none. Each face
            // case returns from paint; nothing else follows in this branch.
            switch (StoryFlow.chapter)
            {
                default:
                    break;
                case 9:
                    // face of the speaking character, chosen by dialog step
                    switch (dialog.index)
                    {
                        // In chapter 9, steps 0, 2, 4, 6 and 7 use the wukong face, and steps 1, 3
                        // and 5 use the tangseng face. Element 4 of the step row picks the face's
                        // animation before it is drawn.
                        case 0:
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                            wukongFace.setAnimation(script.steps[StoryFlow.chapter][dialog.index][4]);
                            wukongFace.draw(graphics, faceX, dialog.boxY - 54);
                            return;
                        case 1:
                        case 3:
                        case 5:
                            tangsengFace.setAnimation(script.steps[StoryFlow.chapter][dialog.index][4]);
                            tangsengFace.draw(graphics, faceX, dialog.boxY - 54);
                            return;
                        default:
                            return;
                    }
                case 10:
                case 11:
                    // chapters 10-11: only step 1 shows a face
                    switch (dialog.index)
                    {
                        case 1:
                            tangsengFace.setAnimation(script.steps[StoryFlow.chapter][dialog.index][4]);
                            tangsengFace.draw(graphics, faceX, dialog.boxY - 54);
                            return;
                        default:
                            return;
                    }
            }
        }
        else
        {
            // displays "skip" when not in dialog
            ++tick;
            // tick runs 1, 2, ... 9, 0. The text shows for the five frames where tick is 5 to 9
            // and is hidden for the other five.
            tick %= 10;
            if (tick >= 5)
            {
                skipText.draw(graphics, 300, 238);
            }
        }
    }

    @Override
    public final void pointerPressed(int x, int y)
    {
    }

    @Override
    public final void pointerReleased(int x, int y)
    {
    }

    /**
     * Keys are handled in this order: a pending resume after a pause, then the running dialog,
     * then scene keys. Outside a dialog only code -7 does anything, and it goes straight to the
     * next scene.
     */
    public final void keyPressed(int keyCode)
    {
        // The first key after a pause only restarts the music.
        if (MenuScreen.suspended)
        {
            MenuScreen.suspended = false;
            MusicPlayer.getInstance().replay();
            return;
        }
        if (dialogActive)
        {
            dialog.handleKey(keyCode);
            // On finish, the dialog is reset and dialogActive is cleared, so paint returns to the
            // skip text. The render methods check dialog.finished to move past their waiting
            // subphases.
            if (dialog.finished)
            {
                // Dialog finished
                dialogActive = false;
                dialog.reset();
                return;
            }
            // When a new dialog step starts, the face goes back to -120 for side 0 or to 440 for
            // side 1, and paint slides it in from there.
            if (dialog.starting)
            {
                switch (script.steps[StoryFlow.chapter][dialog.index][1])
                {
                    case 0:
                        faceX = -120;
                        return;
                    case 1:
                        faceX = 440;
                        break;
                }
                return;
            }
            return;
        }
        switch (keyCode)
        {
            case -7:
                goToNextScene();
                break;
        }
    }

    @Override
    public final void keyReleased(int keyCode)
    {
    }

    /**
     * Does the non-drawing work each tick: it keeps the music going, moves every wanderer, and
     * calls dialog.begin while a dialog is active. The cutscene phases are not advanced here; that
     * happens in paint.
     */
    public final void update()
    {
        // The music is restarted whenever it is not playing. After pause closes the player it comes
        // back only through the first key press.
        MusicPlayer.getInstance().restartIfNotPlaying();
        // village sprites: wander toward random target positions
        for (int i = 0; i < 10; ++i)
        {
            if (spriteX[i] > targetX[i])
            {
                dirX[i] = -1;
            }
            else if (spriteX[i] < targetX[i])
            {
                dirX[i] = 1;
            }
            if (spriteY[i] > targetY[i])
            {
                dirY[i] = -1;
            }
            else if (spriteY[i] < targetY[i])
            {
                dirY[i] = 1;
            }

            // Each frame covers a random fraction of the remaining distance, so the wanderers slow
            // as they near their target. For example, 100 pixels away with range returning 9 gives
            // a divisor of 10 and a step of 10. Once the distance is smaller than the divisor,
            // integer division makes the step 0.
            int divisor = RandomUtil.range(8, 15) + 1;
            stepX[i] = Math.abs(targetX[i] - spriteX[i]) / divisor;
            stepY[i] = Math.abs(targetY[i] - spriteY[i]) / divisor;
            // dirX and dirY supply the sign, because the steps are computed from absolute
            // distances.
            spriteX[i] += stepX[i] * dirX[i];
            spriteY[i] += stepY[i] * dirY[i];

            //check if new target needs setting
            if (Collision.intersects(spriteX[i], spriteY[i], targetX[i] - 10, targetY[i] - 10, 20, 20))
            {
                // The new target comes from the same x 10..700 and y 30..150 ranges used in load.
                targetX[i] = RandomUtil.range(10, 700);
                targetY[i] = RandomUtil.range(30, 150);
            }
        }
        if (dialogActive)
        {

            // This is called on every tick while the dialog is active, not only once when it
            // opens.
            dialog.begin();
        }

    }

    /**
     * Releases the scene's resources. Afterwards, paint and update cannot run again without a new
     * load, because the level and the arrays they index are null.
     */
    public final void unload()
    {
        ResourceCleaner.clean();
        level = null;
        dialogBox = null;
        dialog = null;
        script = null;
        fireSprites = null;
        villageSprites = null;
        spriteSlots = null; // clear slots/positions arrays
        spriteX = null;
        spriteY = null;
        targetX = null;
        targetY = null;
        stepX = null;
        stepY = null;
        dirX = null;
        dirY = null;
        fadeSnapshot = null;
        animations = null;
        skipText = null;
        ResourceLoader.clear();
        // The music is stopped last, after the resources are cleared.
        MusicPlayer.getInstance().stop();
        System.gc();
    }

    /**
     * Only the music is touched here. The phase, subphase and timers are kept, so the scene
     * continues from the same point.
     */
    public final void pause()
    {
        MusicPlayer.getInstance().closePlayer();
    }

    // ── Phase 0 rendering: "Intro" (player walks in, meets trailer, jumps, fades) ──
    private void renderIntro(Graphics graphics)
    {
        // Subphases run in order from 0 to 4: the player and trailer idle, dialog chapter 9, the
        // circle and pong effects, the cloud arrival and the exit to the right, and then a
        // fade-out and a text page. Each subphase draws its own actors and advances itself when
        // its condition holds.
        switch (subPhase)
        {
            // The idle pair is shown for 11 paint calls, because frameCount must exceed 10, before
            // chapter 9 begins.
            case 0:
                playerSprite.draw(graphics, actorX, actorY);
                playerSprite.nextFrame();
                if (!playerSprite.playing)
                {
                    playerSprite.setAnimation(1);
                    playerSprite.loopCount = -1;
                }
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(0);
                    trailerSprite.loopCount = -1;
                }
                ++frameCount;
                if (frameCount > 10)
                {
                    frameCount = 0;
                    dialogActive = true;
                    script.start(9);
                    // The dialog starts with the steps for the chapter that was just selected.
                    // script.start must run first, because StoryFlow.chapter is read here.
                    dialog.start(script.steps[StoryFlow.chapter], script.texts, script.sceneHeads);
                    ++subPhase;
                    break;
                }
                break;
            // Keeps the same idle drawing until the chapter 9 dialog reports finished. circleDone
            // is cleared so that subphase 2 plays its effects from the start.
            case 1:
                playerSprite.draw(graphics, actorX, actorY);
                playerSprite.nextFrame();
                if (!playerSprite.playing)
                {
                    playerSprite.setAnimation(1);
                    playerSprite.loopCount = -1;
                }
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(0);
                    trailerSprite.loopCount = -1;
                }
                if (dialog.finished)
                {
                    circleDone = false;
                    ++subPhase;
                    break;
                }
                break;
            // The player is hidden while the circle and then the pong play. Afterwards the circle,
            // switched to animation 1, stays at the trailer and the player appears again.
            case 2:
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(0);
                    trailerSprite.loopCount = -1;
                }
                // Until circleDone is set, the player sprite is not drawn, so the circle effect
                // takes the player's place. circleDone is set only when the pong sprite's playing
                // flag is clear after it advances.
                if (!circleDone)
                {
                    // circle plays at the player, then the pong at the trailer
                    circleSprite.draw(graphics, actorX, actorY);
                    circleSprite.nextFrame();
                    if (!circleSprite.playing)
                    {
                        pongSprite.draw(graphics, trailerX, groundY);
                        pongSprite.nextFrame();
                        if (!pongSprite.playing)
                        {
                            pongSprite.setAnimation(0);
                            pongSprite.loopCount = -1;
                            // Animation 1 of the circle is the one that the later subphases keep
                            // re-arming at the trailer.
                            circleSprite.setAnimation(1);
                            circleSprite.loopCount = -1;
                            circleDone = true;
                        }
                        break;
                    }
                    break;
                }
                circleSprite.draw(graphics, trailerX, groundY);
                circleSprite.nextFrame();
                if (!circleSprite.playing)
                {
                    circleSprite.setAnimation(1);
                    circleSprite.loopCount = -1;
                }
                playerSprite.draw(graphics, actorX, actorY);
                playerSprite.nextFrame();
                if (!playerSprite.playing)
                {
                    playerSprite.setAnimation(1);
                    playerSprite.loopCount = -1;
                }
                // After the effects, 11 more paint calls pass before the cloud is set up at x -50.
                ++frameCount;
                if (frameCount > 10)
                {
                    frameCount = 0;
                    cloudX = -50;
                    cloudArrived = false;
                    ++subPhase;
                    break;
                }
                break;
            // This subphase has three stages, chosen by cloudArrived and riseDone: the cloud
            // slides in, the player rises onto it, and then the player moves right.
            case 3:
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(0);
                    trailerSprite.loopCount = -1;
                }
                circleSprite.draw(graphics, trailerX, groundY);
                circleSprite.nextFrame();
                if (!circleSprite.playing)
                {
                    circleSprite.setAnimation(1);
                    circleSprite.loopCount = -1;
                }
                if (!cloudArrived)
                {
                    // Cloud flies in from the left up to the player
                    cloudX += 10;
                    // cloudX was set to -50 on entering subphase 3, so the cloud starts off-screen
                    // on the left. It moves 10 per frame and is clamped at actorX, which is 25. It
                    // therefore arrives in 8 frames: -50 + 80 = 30, which is clamped to 25.
                    if (cloudX >= actorX)
                    {
                        cloudX = actorX;
                        cloudArrived = true;
                    }
                    jinDouYunSprite.draw(graphics, cloudX, cloudY);
                    jinDouYunSprite.nextFrame();
                    if (!jinDouYunSprite.playing)
                    {
                        jinDouYunSprite.setAnimation(0);
                        jinDouYunSprite.loopCount = -1;
                    }
                    playerSprite.draw(graphics, actorX, actorY);
                    playerSprite.nextFrame();
                    if (!playerSprite.playing)
                    {
                        playerSprite.setAnimation(1);
                        playerSprite.loopCount = -1;
                    }
                    break;
                }
                if (!riseDone)
                {
                    // Player jumps up onto the cloud
                    actorY -= 10;
                    // actorY starts at groundY (192) and cloudY is 142, so the check passes
                    // once actorY is 132 or less, after 6 frames. actorY then snaps back to
                    // cloudY so the player sits on the cloud.
                    if (actorY <= cloudY - 10)
                    {
                        actorY = cloudY;
                        riseDone = true;
                        // Jump animation 1 is the pose kept while riding the cloud. The reset
                        // below, during the rise, uses animation 0.
                        jumpSprite.setAnimation(1);
                        jumpSprite.loopCount = -1;
                    }
                    jinDouYunSprite.draw(graphics, actorX, cloudY);
                    jinDouYunSprite.nextFrame();
                    if (!jinDouYunSprite.playing)
                    {
                        jinDouYunSprite.setAnimation(0);
                        jinDouYunSprite.loopCount = -1;
                    }
                    jumpSprite.draw(graphics, actorX, actorY);
                    jumpSprite.nextFrame();
                    if (!jumpSprite.playing)
                    {
                        jumpSprite.setAnimation(0);
                        jumpSprite.loopCount = -1;
                    }
                    break;
                }
                jumpSprite.draw(graphics, actorX, actorY);
                jumpSprite.nextFrame();
                if (!jumpSprite.playing)
                {
                    jumpSprite.setAnimation(1);
                    jumpSprite.loopCount = -1;
                }
                // frameCount is not reset when it passes 5, so the player waits for five frames
                // after the rise and then actorX grows by 20 on every frame. From 25 it takes 16
                // moves to reach 345, the first value at or past 340.
                ++frameCount;
                if (frameCount > 5)
                {
                    actorX += 20;
                    if (actorX >= 340)
                    {
                        frameCount = 0;
                        fadeAlpha = 0;
                        // The screen region is captured just as the player leaves, so that
                        // subphase 4 can fade that image out.
                        fadeSnapshot = GraphicsUtil.captureRegion(0, 0, 320, 240);
                        ++subPhase;
                        break;
                    }
                    break;
                }
                break;
            // Fades the captured region, shows text 43 on a dialog box page for 51 frames, and
            // then hands over to phase 1 with faded still true, so renderStory fades back in.
            case 4:
                if (!faded)
                {
                    trailerSprite.draw(graphics, trailerX, groundY);
                    trailerSprite.nextFrame();
                    if (!trailerSprite.playing)
                    {
                        trailerSprite.setAnimation(0);
                        trailerSprite.loopCount = -1;
                    }
                    circleSprite.draw(graphics, trailerX, groundY);
                    circleSprite.nextFrame();
                    if (!circleSprite.playing)
                    {
                        circleSprite.setAnimation(1);
                        circleSprite.loopCount = -1;
                    }
                    // At 6 per frame the alpha reaches 252 after 42 frames and is still drawn. The
                    // 43rd frame reaches 258, which is clamped to 255 and ends the fade.
                    fadeAlpha += 6;
                    if (fadeAlpha < 255)
                    {
                        GraphicsUtil.applyAlpha(fadeSnapshot, fadeAlpha, 320, 240);
                        GraphicsUtil.drawRegion(graphics, fadeSnapshot, 0, 0, 320, 240);
                        break;
                    }
                    fadeAlpha = 255;
                    GraphicsUtil.applyAlpha(fadeSnapshot, fadeAlpha, 320, 240);
                    GraphicsUtil.fillBackground(graphics, 0);
                    // The page text is set only once, here; the branch below just redraws it each
                    // frame.
                    game.uiHelper.setText(script.texts[43], 10, 60, 300, FontUtil.rowsFitting(200));
                    dialogBox.open();
                    faded = true;
                    break;
                }
                GraphicsUtil.fillBackground(graphics, 0);
                DialogBox.drawBox(graphics, 0, 0, 320, 240);
                game.uiHelper.drawPage(graphics, -1, 16776960);
                ++frameCount;
                // frameCount was reset to 0 when subphase 3 ended, so the page stays up for 51
                // frames.
                if (frameCount > 50)
                {
                    frameCount = 0;
                    phase = 1;
                    subPhase = 0;
                    break;
                }
                break;
        }
    }

    // ── Phase 1 rendering: "Story 1" (reveal with fade, villager crowd walks in) ──
    private void renderStory(Graphics graphics)
    {
        // Subphases run from 0 to 7: fade back in and walk the villagers to the trailer, dialog
        // chapter 10, a trailer animation, pong effects, the niutou and xiaogui animations with
        // dialog chapter 11, a hahaha effect with a fade-out, and then a text page before the next
        // scene.
        switch (subPhase)
        {
            case 0:
                if (faded)
                {
                    // fade the snapshot back in
                    trailerSprite.draw(graphics, trailerX, groundY);
                    trailerSprite.nextFrame();
                    if (!trailerSprite.playing)
                    {
                        trailerSprite.setAnimation(0);
                        trailerSprite.loopCount = -1;
                    }
                    circleSprite.draw(graphics, trailerX, groundY);
                    circleSprite.nextFrame();
                    if (!circleSprite.playing)
                    {
                        circleSprite.setAnimation(1);
                        circleSprite.loopCount = -1;
                    }
                    // fadeAlpha enters at 255 from the intro. After 42 frames it is 3 and still
                    // drawn. The 43rd frame gives -3, which is clamped to 0 and ends the fade.
                    fadeAlpha -= 6;
                    if (fadeAlpha > 0)
                    {
                        GraphicsUtil.applyAlpha(fadeSnapshot, fadeAlpha, 320, 240);
                        GraphicsUtil.drawRegion(graphics, fadeSnapshot, 0, 0, 320, 240);
                        break;
                    }
                    fadeAlpha = 0;
                    GraphicsUtil.applyAlpha(fadeSnapshot, fadeAlpha, 320, 240);
                    faded = false;
                    break;
                }
                // villagers walk in from the right and stop near the trailer
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(0);
                    trailerSprite.loopCount = -1;
                }
                circleSprite.draw(graphics, trailerX, groundY);
                circleSprite.nextFrame();
                if (!circleSprite.playing)
                {
                    circleSprite.setAnimation(1);
                    circleSprite.loopCount = -1;
                }
                for (int i = 0; i < citizens.length; ++i)
                {
                    citizens[i].draw(graphics, citizenX[i], groundY);
                    citizens[i].nextFrame();
                    citizenX[i] -= 5; // move left each frame
                }
                // With trailerX at 80, the crowd stops once the first villager is at 115 or less.
                // Starting from 320 and moving 5 per frame, that takes 41 frames, since 320 - 41 *
                // 5 = 115. The others stop at the same moment and keep their offsets behind it.
                if (citizenX[0] <= trailerX + 35)
                {
                    // Leader arrived: villagers stop, dialog starts
                    for (int i = 0; i < citizens.length; ++i)
                    {
                        citizens[i].setAnimation(0);
                        citizens[i].loopCount = 0;
                    }
                    // Trailer animation 1 is held during chapter 10; subphase 1 re-arms it with
                    // the same value.
                    trailerSprite.setAnimation(1);
                    trailerSprite.loopCount = -1;
                    dialogActive = true;
                    script.start(10);
                    dialog.start(script.steps[StoryFlow.chapter], script.texts, script.sceneHeads);
                    ++subPhase;
                    break;
                }
                break;
            case 1:
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(1);
                    trailerSprite.loopCount = -1;
                }
                circleSprite.draw(graphics, trailerX, groundY);
                circleSprite.nextFrame();
                if (!circleSprite.playing)
                {
                    circleSprite.setAnimation(1);
                    circleSprite.loopCount = -1;
                }
                for (int i = 0; i < citizens.length; ++i)
                {
                    citizens[i].draw(graphics, citizenX[i], groundY);
                    citizens[i].nextFrame();
                }
                if (dialog.finished)
                {
                    // Animation 2 is the one that subphase 2 watches; that subphase ends when the
                    // trailer's playing flag clears.
                    trailerSprite.setAnimation(2);
                    trailerSprite.loopCount = -1;
                    ++subPhase;
                    break;
                }
                break;
            case 2:
                // Render crowd
                for (int i = 0; i < citizens.length; ++i)
                {
                    citizens[i].draw(graphics, citizenX[i], groundY);
                    citizens[i].nextFrame();
                }
                // The draw order switches halfway through the trailer's frames. For a 10-frame
                // animation, the trailer is under the circle on frames 0 to 4 and on top of it
                // from frame 5.
                if (trailerSprite.frame < trailerSprite.frameCount / 2)
                {
                    trailerSprite.draw(graphics, trailerX, groundY);
                    trailerSprite.nextFrame();
                    circleSprite.draw(graphics, trailerX, groundY);
                    circleSprite.nextFrame();
                    if (!circleSprite.playing)
                    {
                        circleSprite.setAnimation(1);
                        circleSprite.loopCount = -1;
                        break;
                    }
                    break;
                }
                // second half: trailer drawn over the circle
                circleSprite.draw(graphics, trailerX, groundY);
                circleSprite.nextFrame();
                if (!circleSprite.playing)
                {
                    circleSprite.setAnimation(1);
                    circleSprite.loopCount = -1;
                }
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                // This subphase only moves on when the trailer's animation has stopped playing. The
                // playing flag cleared by nextFrame decides the timing here, and the same holds for
                // every `!playing` reset in this scene.
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(1);
                    trailerSprite.loopCount = -1;
                    ++subPhase;
                    break;
                }
                break;
            // For frameCount 1 to 15, the villagers and trailer keep playing. From 16 to 30, the
            // trailer is frozen on frame 0, the villagers are no longer drawn, and four pong
            // effects appear at x 115, 145, 175 and 205. Frame 31 moves on.
            case 3:
                ++frameCount;
                if (frameCount <= 15)
                {
                    for (int i = 0; i < citizens.length; ++i)
                    {
                        citizens[i].draw(graphics, citizenX[i], groundY);
                        citizens[i].nextFrame();
                    }
                    trailerSprite.draw(graphics, trailerX, groundY);
                    trailerSprite.nextFrame();
                    if (!trailerSprite.playing)
                    {
                        trailerSprite.setAnimation(1);
                        trailerSprite.loopCount = -1;
                        break;
                    }
                    break;
                }
                trailerSprite.setFrame(0);
                trailerSprite.draw(graphics, trailerX, groundY);
                GraphicsUtil.clipRect(graphics, 0, 0, 320, 240);
                GraphicsUtil.clipRect(graphics, 0, 0, 320, 240);
                // four pong effects in a row beside the trailer
                for (int i = 0; i < 4; ++i)
                {
                    // All four pongs share one sprite, so nextFrame is called once after the loop
                    // to keep them on the same frame.
                    pongSprite.draw(graphics, trailerX + 35 + i * 30, groundY);
                }
                pongSprite.nextFrame();
                if (!pongSprite.playing)
                {
                    pongSprite.setAnimation(0);
                    pongSprite.loopCount = -1;
                }
                if (frameCount > 30)
                {
                    frameCount = 0;
                    trailerSprite.setAnimation(3);
                    trailerSprite.loopCount = -1;
                    // Recording the time here gives the FrameAnimations in the next subphases a
                    // shared zero point.
                    startTime = System.currentTimeMillis();
                    ++subPhase;
                    break;
                }
                break;
            // Positions are offsets from trailerX 80: niutou at x 160 and 220 on the ground, and
            // xiaogui at x 140, 180 and 220 at heights groundY - 50 and groundY - 60.
            case 4:
                // niutou twice, xiaogui three times
                animations[0].draw(graphics, 0, System.currentTimeMillis() - startTime, trailerX + 80, groundY, true);
                animations[0].draw(graphics, 0, System.currentTimeMillis() - startTime, trailerX + 140, groundY, true);
                animations[1].draw(graphics, 1, System.currentTimeMillis() - startTime, trailerX + 60, groundY - 50, true);
                animations[1].draw(graphics, 1, System.currentTimeMillis() - startTime, trailerX + 100, groundY - 60, true);
                animations[1].draw(graphics, 1, System.currentTimeMillis() - startTime, trailerX + 140, groundY - 50, true);
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(3);
                    trailerSprite.loopCount = -1;
                }
                ++frameCount;
                // The animations run for 21 paint calls before chapter 11 begins; subphase 5 keeps
                // drawing them during the dialog.
                if (frameCount > 20)
                {
                    frameCount = 0;
                    dialogActive = true;
                    script.start(11);
                    dialog.start(script.steps[StoryFlow.chapter], script.texts, script.sceneHeads);
                    ++subPhase;
                    break;
                }
                break;
            case 5:
                // Story interaction continues — animations still playing
                animations[0].draw(graphics, 0, System.currentTimeMillis() - startTime, trailerX + 80, groundY, true);
                animations[0].draw(graphics, 0, System.currentTimeMillis() - startTime, trailerX + 140, groundY, true);
                animations[1].draw(graphics, 1, System.currentTimeMillis() - startTime, trailerX + 60, groundY - 50, true);
                animations[1].draw(graphics, 1, System.currentTimeMillis() - startTime, trailerX + 100, groundY - 60, true);
                animations[1].draw(graphics, 1, System.currentTimeMillis() - startTime, trailerX + 140, groundY - 50, true);
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(3);
                    trailerSprite.loopCount = -1;
                }
                // Once chapter 11 finishes, the current screen region is captured for the fade in
                // subphase 6.
                if (dialog.finished)
                {
                    fadeAlpha = 0;
                    fadeSnapshot = GraphicsUtil.captureRegion(0, 0, 320, 240);
                    ++subPhase;
                    break;
                }
                break;
            case 6:
                // fade out → show text 48 → then next scene
                animations[0].draw(graphics, 0, System.currentTimeMillis() - startTime, trailerX + 80, groundY, true);
                animations[0].draw(graphics, 0, System.currentTimeMillis() - startTime, trailerX + 140, groundY, true);
                animations[1].draw(graphics, 1, System.currentTimeMillis() - startTime, trailerX + 60, groundY - 50, true);
                animations[1].draw(graphics, 1, System.currentTimeMillis() - startTime, trailerX + 100, groundY - 60, true);
                animations[1].draw(graphics, 1, System.currentTimeMillis() - startTime, trailerX + 140, groundY - 50, true);
                trailerSprite.draw(graphics, trailerX, groundY);
                trailerSprite.nextFrame();
                if (!trailerSprite.playing)
                {
                    trailerSprite.setAnimation(3);
                    trailerSprite.loopCount = -1;
                }
                // The hahaha effect is drawn at the fixed point 160, 120. It is re-armed to loop
                // whenever it stops, although it was loaded with loopCount 0.
                hahahaSprite.draw(graphics, 160, 120);
                hahahaSprite.nextFrame();
                if (!hahahaSprite.playing)
                {
                    hahahaSprite.setAnimation(0);
                    hahahaSprite.loopCount = -1;
                }
                ++frameCount;
                // For the first 15 frames the effect is shown unfaded. From frame 16 the alpha
                // grows by 6 per frame and, as in the intro, takes 43 frames to pass 255.
                if (frameCount > 15)
                {
                    fadeAlpha += 6;
                    if (fadeAlpha < 255)
                    {
                        GraphicsUtil.applyAlpha(fadeSnapshot, fadeAlpha, 320, 240);
                        GraphicsUtil.drawRegion(graphics, fadeSnapshot, 0, 0, 320, 240);
                        break;
                    }
                    // frameCount is reset only when the fade completes, because it keeps counting
                    // through the fade.
                    frameCount = 0;
                    fadeAlpha = 255;
                    GraphicsUtil.applyAlpha(fadeSnapshot, fadeAlpha, 320, 240);
                    GraphicsUtil.fillBackground(graphics, 0);
                    // Text 48 starts at y 0 with rows fitting 240 pixels, a full-screen page,
                    // where the intro's text 43 starts at y 60 within 200.
                    game.uiHelper.setText(script.texts[48], 10, 0, 300, FontUtil.rowsFitting(240));
                    dialogBox.open();
                    ++subPhase;
                    break;
                }
                break;
            case 7:
                GraphicsUtil.fillBackground(graphics, 0);
                DialogBox.drawBox(graphics, 0, 0, 320, 240);
                game.uiHelper.drawPage(graphics, -1, 16776960);
                ++frameCount;
                // After 51 frames the scene ends exactly as the -7 key would end it.
                if (frameCount > 50)
                {
                    frameCount = 0;
                    goToNextScene();
                    break;
                }
                break;
        }
    }

    // ── Scene transition ──
    private void goToNextScene()
    {
        // Both endings come here: the -7 key and the end of story subphase 7. The story stage is
        // written before switchScene is called.
        GameState.storyStage = 1;
        game.currentScreen.switchScene((byte) 1, (byte) 3, false, true);
    }

    // Maps an .anu file and image index to the image path it uses
    public final String resolvePath(String name, int index)
    {
        // Returns null when nothing matches. An unknown name logs an error first, while a known
        // name with an index outside its cases returns null without a log. For example, Circle.anu
        // with index 1 gives Trailer_Circle.png, and with index 3 it gives null.
        String result = null;
        if (name.equals("/village/player.anu"))
        {
            result = "/village/Ani_WK_Run.png";
        }
        else if (name.equals("/village/building_0.anu"))
        {
            // Files with several images switch on the index; names with a single image ignore it.
            switch (index)
            {
                default:
                    break;
                case 0:
                    result = "/village/building_0.png";
                    break;
                case 1:
                    result = "/village/building_1.png";
                    break;
            }
        }
        else if (name.equals("/menu/dialog.anu"))
        {
            result = "/menu/dialog_material.png";
        }
        else if (name.equals("/village/Sprite_Village.anu"))
        {
            result = "/village/sprite_Village.png";
        }
        else if (name.equals("/village/Fire_Village.anu"))
        {
            result = "/village/Fire_Village.png";
        }
        else if (name.equals("/village/Trailer_TangSeng.anu"))
        {
            result = "/village/Trailer_Others.png";
        }
        else if (name.equals("/village/WuKongJump.anu"))
        {
            switch (index)
            {
                default:
                    break;
                case 0:
                    result = "/village/trailer_leader.png";
                    break;
                case 1:
                    result = "/village/Trailer_Others.png";
                    break;
            }
        }
        else if (name.equals("/village/JinDouYun.anu"))
        {
            result = "/village/trailer_leader.png";
        }
        else if (name.equals("/village/Pong.anu"))
        {
            result = "/village/Pong.png";
        }
        else if (name.equals("/village/CunMin_Leader.anu"))
        {
            result = "/village/trailer_leader.png";
        }
        else if (name.equals("/village/Hahaha.anu"))
        {
            result = "/village/Trailer_hahaha.png";
        }
        else if (name.equals("/village/face_tangseng.anu"))
        {
            switch (index)
            {
                default:
                    break;
                case 0:
                    result = "/village/face_tangseng.png";
                    break;
                case 1:
                    result = "/game/SanZang.png";
                    break;
            }
        }
        else if (name.equals("/village/face_wukong.anu"))
        {
            switch (index)
            {
                default:
                    break;
                case 0:
                    result = "/village/face_wukong.png";
                    break;
                case 1:
                    result = "/game/WuKong.png";
                    break;
            }
        }
        else if (name.equals("/village/Circle.anu"))
        {
            switch (index)
            {
                default:
                    break;
                case 0:
                    result = "/village/Trailer_Others.png";
                    break;
                case 1:
                    result = "/village/Trailer_Circle.png";
                    break;
                case 2:
                    result = "/village/Ani_WK_Run.png";
                    break;
            }
        }
        else if (name.equals("/menu/Text_skip.anu"))
        {
            switch (index)
            {
                default:
                    break;
                case 0:
                    result = "/menu/text_skip.png";
                    break;
                case 1:
                    result = "/menu/dialog_material.png";
                    break;
            }
        }
        else if (name.equals("/menu/DialogPush5.anu"))
        {
            result = "/menu/UI_PhoneKey.png";
        }
        else if (!name.equals("/village/CunMin_Food_Female.anu") && !name.equals("/village/CunMin_Food_Male.anu") && !name.equals("/village/CunMin_HengFu.anu"))
        {
            // Reaching here means the name is none of the files above and none of the three CunMin
            // files handled in the else below. CunMin_Female and CunMin_Male map to Citizen.png
            // for any index, and every other name is logged.
            if (!name.equals("/village/CunMin_Female.anu") && !name.equals("/village/CunMin_Male.anu"))
            {
                GameMain.log("error! villageScene sImgName null");
            }
            else
            {
                result = "/village/Citizen.png";
            }
        }
        else
        {
            // CunMin_Food_Female, CunMin_Food_Male and CunMin_HengFu use Citizen.png for image 0
            // and Trailer_Others.png for image 1.
            switch (index)
            {
                default:
                    break;
                case 0:
                    result = "/village/Citizen.png";
                    break;
                case 1:
                    result = "/village/Trailer_Others.png";
                    break;
            }
        }
        return result;
    }
}
