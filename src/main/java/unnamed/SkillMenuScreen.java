/*
 * Runs the in-game pause menu: load builds the sprites, digit strips and icons it draws with,
 * resolvePath gives the image file behind each index of the three .anu animations, and unload
 * drops them again. Each paint draws the shared backdrop and the swaying tab arrows, then calls
 * the renderer of the current tab. keyPressed first handles tab cycling and then passes the same
 * key to that tab's handler. Key handlers start the equip sequences by setting flags such as
 * weaponFlying and flyActive and seeding start positions. The renderers then move the icons one
 * step per paint, apply the equip on arrival, run the placing effect and clear the flags, so these
 * sequences advance only while the screen keeps painting. load has to run before paint, keyPressed
 * or update, since every image and sprite starts out null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pause menu with five tabs: status, weapons, equip, items and a submenu. tabIndex picks both the
 * renderer and the key handler, so each tab needs an entry in paint and in keyPressed.
 */
public final class SkillMenuScreen extends BaseScreen {

    /**
     * Backdrop animation, drawn first on every paint at originX/originY, beneath the tab arrows
     * and the tab content.
     */
    private AnimSprite pauseMenu;
    /**
     * One dialog shared by the weapon equip confirm, the exit confirm and the text drawn on the
     * item and equip tabs, so its state carries across those uses; entering the equip or item tab
     * and moving equip rows reset it.
     */
    private DialogBox messageBox;
    /**
     * Set to 160 and 222 in load; baseX and baseY follow from them and are the origin of all tab
     * drawing.
     */
    private int originX;
    private int originY;
    private int baseX;
    private int baseY;
    /**
     * Current tab: 0 status, 1 weapons, 2 equip, 3 items, 4 submenu. The wrap in keyPressed keeps
     * it in range, and it picks the renderer in paint, the handler in keyPressed and the per-tick
     * work in update.
     */
    private int tabIndex;
    /**
     * Character animation drawn on the status and weapon tabs; the second draw argument is 1 +
     * GameData.skin * 13, so skin 0 uses 1 and skin 2 uses 27.
     */
    public FrameAnimation wukongAnim;
    /**
     * Digit strips read by FontUtil.drawNumber in several colours and sizes; renderWeaponGrid also
     * cuts whiteNumImage into sixteenths for the equipped marker.
     */
    private Image whiteNumImage;
    private Image redNumImage;
    private Image blueNumImage;
    private Image greenNumImage;
    private Image yellowNumImage;
    private Image smallNumImage;
    private Image bigNumImage;
    /**
     * hpmpBarImage holds the bar labels, shown through narrow clips at different x offsets;
     * bloodlineIcon is the bar fill, revealed to a computed width by setClip.
     */
    private Image hpmpBarImage;
    private Image bloodlineIcon;
    /**
     * Tab arrow image; its left and right halves are drawn on either side of the header.
     */
    private Image changeIcon;
    /**
     * Horizontal wobble for the tab arrows and the submenu arrow, stepped once per paint through 0
     * to 5 and back to 0.
     */
    private int swayOffset;
    /**
     * Status tab cursor, 0 to 5, over a grid of two columns and three rows: the column is
     * selectedCell % 2 and the row is selectedCell / 2.
     */
    private int selectedCell;
    /**
     * Selection animation shared by the weapon, item and equip tabs; each advances it one frame
     * per paint and restarts it when playing turns false, the equip tab with action 3 and the
     * others with action 0.
     */
    private AnimSprite cursorAnim;
    /**
     * Strip of 18 weapon names stacked vertically, one row per item id; renderWeapons clips it to
     * a single row.
     */
    private Image weaponNameImage;
    /**
     * Completion effect shown after a weapon is equipped or a spell is placed; it is reset to
     * action 0 once it stops playing.
     */
    private AnimSprite effectDoneAnim;
    /**
     * Absolute inventory index under the weapon cursor, clamped to 0..17; renderWeapons shows its
     * column as weaponIndex % 6.
     */
    private int weaponIndex;
    /**
     * Page of six that renderWeaponGrid shows; it is set to weaponIndex / 6 after every left or
     * right key.
     */
    private int weaponPage;
    /**
     * Inventory index of the equipped item, rewritten during every weapon-tab paint;
     * handleWeaponKey compares it with weaponIndex to refuse re-equipping the same entry.
     */
    private int equippedIndex;
    /**
     * While true, the weapon tab shows the confirm box and its keys answer that box instead of
     * moving the cursor.
     */
    private boolean equipConfirmOpen;
    /**
     * weaponFlying covers the icon flight after a confirmed equip, and placing covers the effect
     * that follows. placing is also used by the equip tab's slot assignment. Both flags block tab
     * switching and new equip confirms.
     */
    private boolean weaponFlying;
    private boolean placing;
    /**
     * Current top-left of the flying weapon icon, seeded in handleWeaponKey and moved toward the
     * equipped slot by renderWeapons.
     */
    private int flyingX;
    private int flyingY;
    /**
     * Small arrow used by the submenu cursor, the item scroll hint and the slot picker; only half
     * its width is ever shown at once.
     */
    private Image arrowImage;
    /**
     * Row of the submenu tab: 0 Resume, 1 Help, 2 Settings, 3 Exit, wrapping at both ends.
     */
    private int submenuIndex;
    /**
     * Set while help, settings or the exit confirm is open; it blocks tab switching and routes
     * keys to the open page.
     */
    private boolean submenuActive;
    /**
     * Set only while the exit confirmation is open, which lets update animate messageBox on the
     * submenu tab.
     */
    private boolean confirmActive;
    /**
     * Item tab view: cursorIndex 0..5 is the visible slot and scrollOffset 0 or 1 shifts the
     * window, so the selected treasure is cursorIndex + scrollOffset, from 0 to 6.
     */
    private int cursorIndex;
    private int scrollOffset;
    /**
     * Equip tab: rowIndex 0..4 picks the spell row and columnIndex 0..2 picks the target slot A, B
     * or C.
     */
    private int rowIndex;
    private int columnIndex;
    /**
     * Pixel step between spell rows; the cursor, the lock marks and the flight start all use
     * rowIndex * rowSpacing.
     */
    private byte rowSpacing;
    /**
     * Lock mark drawn over each locked spell row.
     */
    private Image markImage;
    /**
     * Five stacked spell name banners, each one fifth of the image height.
     */
    private Image nameBandImage;
    /**
     * Two stacked halves: the top half blinks while a spell row is merely selected, and the bottom
     * half is shown while a slot is being chosen.
     */
    private Image blinkImage;
    /**
     * Counts 0 to 9 and shows the blink image for the first five values, so the image is on for
     * half of each ten-paint cycle.
     */
    private int blinkTimer;
    /**
     * flyActive covers a spell icon flying to its slot; choosingSlot covers the whole slot-picking
     * mode and stays set until the placing effect ends or Back is pressed.
     */
    private boolean flyActive;
    private boolean choosingSlot;
    /**
     * Current top-left of the flying spell icon, seeded in handleEquipKey and moved by
     * renderEquip.
     */
    private int spellIconX;
    private int spellIconY;
    /**
     * Vertical gap between submenu rows for the arrow: row 2 sits at baseY + 2 * 22 + 75 = baseY +
     * 119.
     */
    private int arrowSpacing;

    /**
     * Only sets defaults and loads nothing, so load must run before the screen is painted or
     * receives keys.
     */
    public SkillMenuScreen(GameMain gameMain) {
        super(gameMain);
        pauseMenu = null;
        messageBox = null;
        originX = 0;
        originY = 0;
        baseX = 0;
        baseY = 0;
        tabIndex = 0;
        wukongAnim = null;
        whiteNumImage = null;
        redNumImage = null;
        blueNumImage = null;
        greenNumImage = null;
        yellowNumImage = null;
        smallNumImage = null;
        bigNumImage = null;
        hpmpBarImage = null;
        bloodlineIcon = null;
        changeIcon = null;
        swayOffset = 0;
        selectedCell = 0;
        cursorAnim = null;
        weaponNameImage = null;
        effectDoneAnim = null;
        weaponIndex = 0;
        weaponPage = 0;
        equippedIndex = 0;
        equipConfirmOpen = false;
        weaponFlying = false;
        placing = false;
        flyingX = 0;
        flyingY = 0;
        arrowImage = null;
        submenuIndex = 0;
        submenuActive = false;
        confirmActive = false;
        cursorIndex = 0;
        scrollOffset = 0;
        rowIndex = 0;
        columnIndex = 0;
        rowSpacing = 18;
        markImage = null;
        nameBandImage = null;
        blinkImage = null;
        blinkTimer = 0;
        flyActive = false;
        choosingSlot = false;
        spellIconX = 0;
        spellIconY = 0;
        arrowSpacing = 22;
    }

    /**
     * Builds every asset in a fixed order and advances the root screen's loading bar after each
     * group, then finishes the bar.
     */
    public final void load() {
        // An exception at any step is only printed, so every field after the failing step stays
        // null and later paints or keys can fail on them.
        try {
            // Action 1 is the frame for tab 0. keyPressed keeps this by using tabIndex + 1 on
            // every tab change.
            pauseMenu = new AnimSprite(ResourceLoader.load("/menu/PauseMenu.anu", true, this), 160, 120);
            pauseMenu.setAnimation(1);
            pauseMenu.loopCount = 0;
            game.currentScreen.loadingBar.step();
            cursorAnim = new AnimSprite(ResourceLoader.load("/menu/slt_new.anu", true, this), 160, 120);
            cursorAnim.setAnimation(0);
            cursorAnim.loopCount = -1;
            game.currentScreen.loadingBar.step();
            effectDoneAnim = new AnimSprite(ResourceLoader.load("/menu/effect_AddDone.anu", false, this), 160, 120);
            effectDoneAnim.setAnimation(0);
            effectDoneAnim.loopCount = -1;
            game.currentScreen.loadingBar.step();
            wukongAnim = new FrameAnimation(GameMain.resourceLoader.load("/Animation/wukong.aej"), 0, true);
            game.currentScreen.loadingBar.step();
            messageBox = new DialogBox(game);
            game.currentScreen.loadingBar.step();
            tabIndex = 0;
            hpmpBarImage = GraphicsUtil.loadImage("/menu/hpmpexp.png");
            bloodlineIcon = GraphicsUtil.loadImage("/menu/igm_bloodline.png");
            changeIcon = GraphicsUtil.loadImage("/menu/igm_changeIcon.png");
            game.currentScreen.loadingBar.step();
            arrowImage = GraphicsUtil.loadImage("/menu/Arrow_tiny.png");
            markImage = GraphicsUtil.loadImage("/menu/magiclock.png");
            nameBandImage = GraphicsUtil.loadImage("/menu/magicName.png");
            blinkImage = GraphicsUtil.loadImage("/menu/text_temp3.png");
            game.currentScreen.loadingBar.step();
            whiteNumImage = GraphicsUtil.loadImage("/menu/g_num_7h_white.png");
            redNumImage = GraphicsUtil.loadImage("/menu/g_num_7h_red.png");
            blueNumImage = GraphicsUtil.loadImage("/menu/g_num_7h_blue.png");
            greenNumImage = GraphicsUtil.loadImage("/menu/g_num_7h_green.png");
            game.currentScreen.loadingBar.step();
            yellowNumImage = GraphicsUtil.loadImage("/menu/g_num_yellow.png");
            smallNumImage = GraphicsUtil.loadImage("/menu/g_num_5.png");
            bigNumImage = GraphicsUtil.loadImage("/menu/Num_Big.png");
            weaponNameImage = GraphicsUtil.loadImage("/menu/Text_Weapon_Name.png");
            game.currentScreen.loadingBar.step();
            // Fixed layout anchor: baseX = 160 - 88 = 72 and baseY = 222 - 204 = 18, the origin
            // for all tab drawing.
            originX = 160;
            originY = 222;
            baseX = originX - 88;
            baseY = originY - 204;
            game.currentScreen.loadingBar.step();
            // Help and settings assets belong to the root screen but are requested here because
            // the submenu tab paints them through it; unload releases both.
            game.currentScreen.loadHelpAssets();
            game.currentScreen.loadingBar.step();
            game.currentScreen.loadSettingsAssets();
            game.currentScreen.loadingBar.step();
            // finish is reached only when every step above succeeded; an exception skips it.
            game.currentScreen.loadingBar.finish();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Maps an image index of one of the three .anu files loaded in load to a PNG path. An unknown
     * file or index gives null, and the effect file maps every index to the same image.
     */
    public final String resolvePath(String path, int imageIndex) {
        String imagePath = null;
        
        if (path.equals("/menu/PauseMenu.anu")) {
            switch (imageIndex) {
                case 0:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 1:
                    imagePath = "/menu/UI_03_icon.png";
                    break;
                case 2:
                    imagePath = "/menu/text_01.png";
                    break;
                case 3:
                    imagePath = "/menu/text_03.png";
                    break;
                case 4:
                    imagePath = "/menu/text_05.png";
                    break;
                case 5:
                    imagePath = "/menu/g_num_7h_white.png";
                    break;
                case 6:
                    imagePath = "/menu/text_02.png";
                    break;
                case 7:
                    imagePath = "/menu/text_temp2.png";
                    break;
                case 8:
                    imagePath = "/menu/Tower_Lv.png";
                    break;
                case 9:
                    imagePath = "/menu/UI_02_icon.png";
                    break;
                case 10:
                    imagePath = "/menu/Text_WK_Name.png";
                    break;
                default:
                    break;
            }
        } else if (path.equals("/menu/slt_new.anu")) {
            switch (imageIndex) {
                case 0:
                    imagePath = "/menu/UI_01.png";
                    break;
                case 1:
                    imagePath = "/menu/new_icon.png";
                    break;
                default:
                    break;
            }
        } else if (path.equals("/menu/effect_AddDone.anu")) {
            imagePath = "/menu/Effect_newskill1.png";
        }
        
        return imagePath;
    }

    /**
     * Draws the backdrop and the two swaying tab arrows on every frame, then the current tab;
     * swayOffset advances once per paint, so the wobble runs at paint rate.
     */
    public final void paint(Graphics graphics) {
        GraphicsUtil.fillBackground(graphics, 0);
        pauseMenu.draw(graphics, originX, originY);
        
        // Sway animation
        if (swayOffset >= 5) {
            swayOffset = 0;
        } else {
            swayOffset++;
        }
        
        // Draw tab change icons (left and right)
        graphics.setClip(baseX - swayOffset, baseY + 6, changeIcon.getWidth() >> 1, 
                        changeIcon.getHeight());
        // The left arrow is the left half of changeIcon, clipped to half its width and moving left
        // as swayOffset grows; anchor 20 is TOP | LEFT.
        graphics.drawImage(changeIcon, baseX - swayOffset, baseY + 6, 20);
        // The right arrow shows the other half: the image is shifted left by half its width, so
        // its right half falls inside the clip at baseX + 160 + swayOffset.
        graphics.setClip(baseX + swayOffset + 160, baseY + 6, changeIcon.getWidth() >> 1, 
                        changeIcon.getHeight());
        graphics.drawImage(changeIcon, baseX - (changeIcon.getWidth() >> 1) + 
                         swayOffset + 160, baseY + 6, 20);
        
        // Render current tab content
        switch (tabIndex) {
            // A tabIndex outside 0..4 draws nothing beyond the backdrop and arrows.
            case 0:
                renderStatus(graphics);
                break;
            case 1:
                renderWeapons(graphics);
                break;
            case 2:
                renderEquip(graphics);
                break;
            case 3:
                renderItems(graphics);
                break;
            case 4:
                renderSubmenu(graphics);
                break;
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    /**
     * Handles one key in two stages: tab cycling first, then the current tab's handler with the
     * same key code. The tab keys 35 and 42 match no case in any handler, so they only switch
     * tabs.
     */
    public final void keyPressed(int keyCode) {
        // A pending sound flag consumes this key press
        if (MenuScreen.suspended) {
            // The flag is cleared first, so only this one key is swallowed and the next key
            // reaches the tabs normally.
            MenuScreen.suspended = false;
            MusicPlayer.getInstance().replay();
            return;
        }
        
        // Handle tab navigation, not while an icon flight or its effect runs
        if (!submenuActive && !weaponFlying && !flyActive && !placing) {
            // equipConfirmOpen and choosingSlot do not block this switch, so those modes stay set
            // while another tab is shown and reappear on return.
            switch (keyCode) {
                case 35:  // '#' key - next tab
                    // Wraps 4 to 0, so '#' on the submenu tab returns to status.
                    if (tabIndex >= 4) {
                        tabIndex = 0;
                    } else {
                        tabIndex++;
                    }
                    
                    pauseMenu.setAnimation(tabIndex + 1);
                    pauseMenu.loopCount = 0;
                    
                    // Entering the item or equip tab resets the shared messageBox, whose drawText
                    // output those two tabs show.
                    if (tabIndex == 3) {
                        messageBox.reset();
                    } else if (tabIndex == 2) {
                        messageBox.reset();
                    }
                    break;
                    
                case 42:  // '*' key - previous tab
                    // Wraps 0 to 4, so '*' on status goes to the submenu tab.
                    if (tabIndex <= 0) {
                        tabIndex = 4;
                    } else {
                        tabIndex--;
                    }
                    
                    pauseMenu.setAnimation(tabIndex + 1);
                    pauseMenu.loopCount = 0;
                    
                    if (tabIndex == 3) {
                        messageBox.reset();
                    } else if (tabIndex == 2) {
                        messageBox.reset();
                    }
                    break;
            }
        }
        
        // Delegate to current tab's handler
        switch (tabIndex) {
            // The switch runs after any tab change, so the key goes to the new tab's handler.
            case 0:
                handleSlotKey(keyCode);
                break;
            case 1:
                handleWeaponKey(keyCode);
                break;
            case 2:
                handleEquipKey(keyCode);
                break;
            case 3:
                handleItemKey(keyCode);
                break;
            case 4:
                handleSubmenuKey(keyCode);
                break;
        }
    }

    public final void keyReleased(int keyCode) {
    }

    /**
     * Keeps the music going every tick. The messageBox is animated only while one of this screen's
     * confirms is open and DialogBox.showing is false.
     */
    public final void update() {
        MusicPlayer.getInstance().restartIfNotPlaying();
        
        switch (tabIndex) {
            case 0:
                // Status tab - no specific update
                break;
            case 1:
                // Weapon tab - update message box if equip confirm open
                if (equipConfirmOpen && !DialogBox.showing) {
                    messageBox.update();
                }
                break;
            case 2:
                // Equip tab - no specific update here
                break;
            case 3:
                // Item tab - no specific update here
                break;
            case 4:
                // Submenu tab - update confirm dialog if shown
                if (confirmActive && !DialogBox.showing) {
                    messageBox.update();
                }
                break;
        }
    }

    /**
     * Clears references and asks the root screen to drop the settings data before forcing a
     * collection.
     */
    public final void unload() {
        // Every image and sprite loaded in load is dropped here, so load must run again before
        // this screen can paint.
        pauseMenu = null;
        messageBox = null;
        wukongAnim = null;
        whiteNumImage = null;
        redNumImage = null;
        blueNumImage = null;
        greenNumImage = null;
        yellowNumImage = null;
        smallNumImage = null;
        hpmpBarImage = null;
        bloodlineIcon = null;
        changeIcon = null;
        cursorAnim = null;
        effectDoneAnim = null;
        arrowImage = null;
        weaponNameImage = null;
        bigNumImage = null;
        markImage = null;
        nameBandImage = null;
        blinkImage = null;
        
        // Releases the help and settings assets that load requested from the root screen.
        game.currentScreen.unloadHelpAssets();
        game.currentScreen.releaseSettings();
        // Static caches are cleared after the fields are nulled, and System.gc runs last, once the
        // images are no longer referenced.
        ResourceCleaner.clean();
        ResourceLoader.clear();
        System.gc();
    }

    /**
     * Only closes the music player; the menu state is kept.
     */
    public final void pause() {
        MusicPlayer.getInstance().closePlayer();
    }

    // ============ Helper Methods ============
    
    private void exitToGame() {
        // Shared Back path of every tab and of the Resume entry: sets the two MenuScreen request
        // flags, switches the root screen to scene (1, 3), then resumes and unpauses GameData.
        MenuScreen.skipLoadRequested = true;
        MenuScreen.reloadHudRequested = true;
        game.currentScreen.switchScene((byte) 1, (byte) 3, false, false);
        GameData.resume();
        GameData.setPaused(false);
    }

    // ============ Status Tab ============
    
    /**
     * Render status tab showing character stats and attributes
     * Workflow:
     * 1. Draw character animation
     * 2. Render HP/MP/EXP bars with values
     * 3. Show level and main values
     * 4. Display six attributes in 2-column layout
     * 5. Draw selection cursor
     * 6. Show selected attribute description
     * 7. Draw softkey
     */
    private void renderStatus(Graphics graphics) {
        // resetClip comes first because paint leaves the clip on the right tab arrow.
        GraphicsUtil.resetClip(graphics);
        wukongAnim.draw(graphics, 1 + GameData.skin * 13, System.currentTimeMillis(), baseX + 38, baseY + 80, true);

        // HP bar
        int hpWidth = GameScene.getActor().hp * 75 / GameScene.getActor().maxHp;
        // The HP bar width scales hp to 75 pixels with integer division: hp 40 of maxHp 100 gives
        // 40 * 75 / 100 = 30. The clip reveals that many pixels of bloodlineIcon, so maxHp must be
        // nonzero.
        graphics.setClip(baseX + 89, baseY + 35, hpWidth, 3);
        graphics.drawImage(bloodlineIcon, baseX + 89, baseY + 35, 20);
        graphics.setClip(baseX + 80, baseY + 32, 15, 8);
        graphics.drawImage(hpmpBarImage, baseX + 80, baseY + 32, 20);
        FontUtil.drawNumber(graphics, whiteNumImage, 16, false, GameScene.getActor().hp, baseX + 125, baseY + 25);
        FontUtil.drawNumber(graphics, whiteNumImage, 16, true, 10, baseX + 135, baseY + 25);
        FontUtil.drawNumber(graphics, redNumImage, 15, false, GameScene.getActor().maxHp, baseX + 160, baseY + 25);

        // MP bar
        int mpWidth = GameData.getMp() * 74 / GameData.getMaxMp();
        // Same scaling over 74 pixels: mp 50 of 120 gives 50 * 74 / 120 = 30, truncated.
        graphics.setClip(baseX + 89, baseY + 51, mpWidth, 3);
        graphics.drawImage(bloodlineIcon, baseX + 89, baseY + 48, 20);
        graphics.setClip(baseX + 80, baseY + 48, 16, 8);
        graphics.drawImage(hpmpBarImage, baseX + 65, baseY + 48, 20);
        FontUtil.drawNumber(graphics, whiteNumImage, 16, false, GameData.getMp(), baseX + 125, baseY + 41);
        FontUtil.drawNumber(graphics, whiteNumImage, 16, true, 10, baseX + 135, baseY + 41);
        FontUtil.drawNumber(graphics, blueNumImage, 15, false, GameData.getMaxMp(), baseX + 160, baseY + 41);

        // EXP bar
        // The thresholds are cumulative, so the bar spans this level's gap, as on the HUD.
        int expWidth = (GameData.levelThresholds[GameData.getLevel()] - GameData.levelThresholds[GameData.getLevel() - 1] - GameData.getStats()[9]) * 69
                / (GameData.levelThresholds[GameData.getLevel()] - GameData.levelThresholds[GameData.getLevel() - 1]);
        // Worked example: thresholds of 100 and 300 around the level with stats[9] = 50 give (200
        // - 50) * 69 / 200 = 51 pixels, so a larger stats[9] shortens the bar. getLevel() must be
        // at least 1, and the two thresholds must differ.
        graphics.setClip(baseX + 95, baseY + 67, expWidth, 5);
        graphics.drawImage(bloodlineIcon, baseX + 95, baseY + 61, 20);
        graphics.setClip(baseX + 80, baseY + 63, 22, 8);
        graphics.drawImage(hpmpBarImage, baseX + 49, baseY + 63, 20);
        // The expression reduces to GameData.getStats()[9] itself, since levelThresholds[level]
        // cancels out.
        FontUtil.drawNumber(graphics, whiteNumImage, 16, false,
                GameData.levelThresholds[GameData.getLevel()] - (GameData.levelThresholds[GameData.getLevel()] - GameData.getStats()[9]),
                baseX + 155, baseY + 58);

        // Level and main values
        FontUtil.drawNumber(graphics, yellowNumImage, 10, false, GameData.getLevel(), baseX + 50, baseY + 112);
        FontUtil.drawNumber(graphics, redNumImage, 15, false, GameData.getAtk(), baseX + 162, baseY + 80);
        FontUtil.drawNumber(graphics, yellowNumImage, 10, false, GameData.getDefense(), baseX + 162, baseY + 94);
        FontUtil.drawNumber(graphics, yellowNumImage, 10, false, GameData.getGold(), baseX + 162, baseY + 112);

        // Attributes in two columns
        int statX = baseX + 75;
        // Six stats in two columns 85 pixels apart and three rows 18 apart, in the order 2 and 4,
        // then 3 and 5, then 6 and 7; the cursor cells below follow the same layout.
        int statY = baseY + 132;
        FontUtil.drawNumber(graphics, smallNumImage, 13, false, GameData.getStats()[2], statX, statY);
        FontUtil.drawNumber(graphics, smallNumImage, 13, false, GameData.getStats()[4], statX + 85, statY);
        FontUtil.drawNumber(graphics, smallNumImage, 13, false, GameData.getStats()[3], statX, statY + 18);
        FontUtil.drawNumber(graphics, smallNumImage, 13, false, GameData.getStats()[5], statX + 85, statY + 18);
        FontUtil.drawNumber(graphics, smallNumImage, 13, false, GameData.getStats()[6], statX, statY + 36);
        FontUtil.drawNumber(graphics, smallNumImage, 13, false, GameData.getStats()[7], statX + 85, statY + 36);

        // Cursor (on selected attribute)
        GraphicsUtil.drawRect(graphics, 65280, baseX + selectedCell % 2 * 85 + 3,
                baseY + selectedCell / 2 * 18 + 128, 85, 18);
        // Cell 3 is column 1, row 1, so the inner rectangle starts at baseX + 88, baseY + 146. The
        // second rectangle, one pixel larger on each side, thickens the frame. The description
        // uses langStrings[85 + selectedCell], entries 85 to 90.
        GraphicsUtil.drawRect(graphics, 65280, baseX + selectedCell % 2 * 85 + 2,
                baseY + selectedCell / 2 * 18 + 127, 87, 20);

        // Description text at the bottom
        ChoiceMenu.drawCenteredText(graphics, GameMain.langStrings[85 + selectedCell], -1, baseX + 10, baseY + 182, 160);

        // Soft key
        ButtonRenderer.drawDefaultSoftKeys(graphics, 0, false, (byte) 11, true, (byte) 3);
    }

    /**
     * Moves the status cursor across the 2 x 3 grid; every direction wraps, and Back leaves the
     * menu.
     */
    private void handleSlotKey(int keyCode) {
        switch (keyCode) {
            case -7:  // Right soft key (Back)
                exitToGame();
                break;
                
            case -4:  // Right D-Pad
            case 104: // 'h' key
                if (selectedCell >= 5) {
                    selectedCell = 0;
                } else {
                    selectedCell++;
                }
                break;
                
            case -3:  // Left D-Pad
            case 102: // 'f' key
                if (selectedCell <= 0) {
                    selectedCell = 5;
                } else {
                    selectedCell--;
                }
                break;
                
            case -2:  // Down D-Pad
            case 98:  // 'b' key
                // Down moves one row: cell 1 goes to 3, and cell 4 wraps to 0.
                selectedCell = (selectedCell + 2) % 6;
                break;
                
            case -1:  // Up D-Pad
            case 116: // 't' key
                // Up is +4 mod 6, one row back: cell 1 goes to 5 and cell 3 to 1.
                selectedCell = (selectedCell + 4) % 6;
                break;
        }
    }

    // ============ Weapon Tab ============
    
    /**
     * Render weapon tab showing owned weapons
     * Workflow:
     * 1. Draw character animation
     * 2. Draw 6-slot row of the current page
     * 3. Show equipped icon, level and name
     * 4. Draw selection cursor
     * 5. If equip confirm open: show message box
     * 6. If flying: animate icon to the equip slot
     * 7. If placing: show effect animation
     * 8. Show selected entry details with comparison
     * 9. Draw softkey
     */
    private void renderWeapons(Graphics graphics) {
        // The clip is reset because paint leaves it on the tab arrow. The grid call below sets
        // equippedIndex, which the indexOf line then replaces, and indexOf gives -1 if equipped is
        // not in the list.
        GraphicsUtil.resetClip(graphics);
        
        // Draw character
        wukongAnim.draw(graphics, 1 + GameData.skin * 13, System.currentTimeMillis(), baseX + 38, baseY + 80, true);
        
        // Render weapon grid
        renderWeaponGrid(graphics, baseX + 14, baseY + 102);
        // The equipped item's own index, whatever page is shown.
        equippedIndex = GameData.inventory.items.indexOf(GameData.equipped);
        
        // Draw equipped weapon icon
        graphics.setClip(baseX + 94, baseY + 58, 14, 14);
        // itemIcons is a sheet three 14-pixel icons wide: id 4 sits at column 1, row 1, so the
        // sheet is shifted 14 left and 14 up behind the 14 x 14 clip.
        graphics.drawImage(InventoryList.itemIcons, 
                         baseX + 94 - GameData.equipped.id % 3 * 14, 
                         baseY + 58 - GameData.equipped.id / 3 * 14, 20);
        
        // Draw equipped weapon level
        FontUtil.drawNumber(graphics, yellowNumImage, 10, false, GameData.equipped.level, baseX + 152, baseY + 70);
        
        // Draw weapon name
        int nameHeight = weaponNameImage.getHeight() / 18;
        // Clips one row of the name strip across the full 320-pixel width; the image moves up by
        // nameHeight per id, and anchor 17 (TOP | HCENTER) centres it on baseX + 116.
        graphics.setClip(0, baseY + 30, 320, nameHeight);
        graphics.drawImage(weaponNameImage, baseX + 116, 
                         baseY + 30 - nameHeight * GameData.equipped.id, 17);
        
        // Draw cursor
        GraphicsUtil.resetClip(graphics);
        // The cursor column is weaponIndex mod 6 because the grid shows one page of six.
        cursorAnim.draw(graphics, baseX + 22 + weaponIndex % 6 * 26, baseY + 108);
        cursorAnim.nextFrame();
        // When the cursor animation stops, action 0 is restarted with loopCount -1, as load set
        // it.
        if (!cursorAnim.playing) {
            cursorAnim.setAnimation(0);
            cursorAnim.loopCount = -1;
        }
        
        // Draw equip confirm message box
        if (equipConfirmOpen) {
            // Only one of the confirm box, the flight or the placing effect is drawn per frame, in
            // that order of priority.
            messageBox.draw(graphics, true, GameMain.langStrings[91], 0, true, (byte) 1, true, (byte) 2);
        } else if (weaponFlying) {
            // Animate flying weapon to equip slot
            int targetX = baseX + 94;
            int targetY = baseY + 58;
            // Each frame moves a fifth of the remaining gap plus one pixel toward the slot. From
            // baseY + 100, the y gap of 42 gives a step of 9, then 33 gives 7, so the icon slows
            // near the slot. The extra pixel keeps the step nonzero for short gaps.
            int stepX = Math.abs(flyingX - targetX) / 5 + 1;
            int stepY = Math.abs(flyingY - targetY) / 5 + 1;
            
            if (flyingX > targetX) {
                stepX *= -1;
            }
            if (flyingY > targetY) {
                stepY *= -1;
            }
            
            flyingX += stepX;
            flyingY += stepY;
            
            graphics.setClip(flyingX, flyingY, 14, 14);
            // The flying icon is the selected entry, read again from the inventory by weaponIndex
            // on each frame.
            graphics.drawImage(InventoryList.itemIcons, 
                             flyingX - GameData.inventory.get(weaponIndex).id % 3 * 14, 
                             flyingY - GameData.inventory.get(weaponIndex).id / 3 * 14, 20);
            
            // Check collision
            if (Collision.intersects(flyingX, flyingY, targetX - 10, targetY - 10, 14, 14)) {
                // Arrival is decided by Collision.intersects against a point 10 pixels up and left
                // of the slot; only then does the equip below take effect.
                weaponFlying = false;
                placing = true;
                // GameData.equipped and the weapon id passed to setWeapon change here, not when
                // the confirm is accepted.
                GameData.equipped = GameData.inventory.get(weaponIndex);
                GameData.setWeapon(GameData.equipped.id);
            }
        } else if (placing) {
            // Show completion effect
            effectDoneAnim.draw(graphics, baseX + 100, baseY + 65);
            effectDoneAnim.nextFrame();
            
            // When the effect ends, placing is cleared, which re-enables tab switching and equip
            // confirms.
            if (!effectDoneAnim.playing) {
                placing = false;
                effectDoneAnim.setAnimation(0);
                effectDoneAnim.loopCount = -1;
            }
        }
        
        // Draw selected weapon details
        Item selectedWeapon = GameData.inventory.get(weaponIndex);
        // An empty selection shows only the soft keys.
        if (selectedWeapon != null) {
            ChoiceMenu.drawCenteredText(graphics, InventoryList.names[selectedWeapon.id], -1, baseX + 10, baseY + 126, 155);
            
            int statX = baseX + 76;
            int statY = baseY + 150;
            
            // For the equipped entry the raw stats are listed, and the method returns before the
            // comparison.
            if (weaponIndex == equippedIndex) {
                // Show weapon stats directly
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, selectedWeapon.attack, statX, statY);
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, selectedWeapon.defense, statX + 85, statY);
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, selectedWeapon.mp, statX, statY + 18);
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, selectedWeapon.speed, statX + 85, statY + 18);
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, selectedWeapon.luck, statX, statY + 36);
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, selectedWeapon.hp, statX + 85, statY + 36);
                
                ButtonRenderer.drawDefaultSoftKeys(graphics, 0, false, (byte) 13, true, (byte) 3);
                return;
            }
            
            // Show stat comparison with + or -
            Item equippedWeapon = GameData.equipped;
            // Each of the six stats below follows one pattern. If the selected item is better, the
            // equipped value moves 12 pixels left and is followed by glyph 13 of the green strip
            // and the gain. If worse, glyph 14 of the red strip and the loss follow. If equal, the
            // value sits at the normal position. A gain of 7 in attack puts the old value at statX
            // - 12, the glyph at statX - 5 and 7 at statX + 2.
            int diff;
            
            diff = selectedWeapon.attack - equippedWeapon.attack;
            if (diff > 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.attack, statX - 12, statY);
                FontUtil.drawNumber(graphics, greenNumImage, 15, true, 13, statX - 12 + 7, statY + 2);
                // One-digit differences start at offset 14 and larger ones at 20; 10 / 10 is 1, so
                // a difference of 10 takes the wider slot.
                if (diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX - 12 + 14, statY + 2);
                } else {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX - 12 + 20, statY + 2);
                }
            } else if (diff < 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.attack, statX - 12, statY);
                // The loss is drawn as -diff, so the digits are positive.
                FontUtil.drawNumber(graphics, redNumImage, 15, true, 14, statX - 12 + 7, statY + 2);
                if (-diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX - 12 + 14, statY + 2);
                } else {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX - 12 + 20, statY + 2);
                }
            } else {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.attack, statX, statY);
            }
            
            diff = selectedWeapon.defense - equippedWeapon.defense;
            if (diff > 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.defense, statX + 85 - 12, statY);
                FontUtil.drawNumber(graphics, greenNumImage, 15, true, 13, statX + 85 - 12 + 7, statY + 2);
                if (diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX + 85 - 12 + 14, statY + 2);
                } else {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX + 85 - 12 + 20, statY + 2);
                }
            } else if (diff < 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.defense, statX + 85 - 12, statY);
                FontUtil.drawNumber(graphics, redNumImage, 15, true, 14, statX + 85 - 12 + 7, statY + 2);
                if (-diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX + 85 - 12 + 14, statY + 2);
                } else {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX + 85 - 12 + 20, statY + 2);
                }
            } else {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.defense, statX + 85, statY);
            }
            
            diff = selectedWeapon.mp - equippedWeapon.mp;
            if (diff > 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.mp, statX - 12, statY + 18);
                FontUtil.drawNumber(graphics, greenNumImage, 15, true, 13, statX - 12 + 7, statY + 18 + 2);
                if (diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX - 12 + 14, statY + 18 + 2);
                } else {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX - 12 + 20, statY + 18 + 2);
                }
            } else if (diff < 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.mp, statX - 12, statY + 18);
                FontUtil.drawNumber(graphics, redNumImage, 15, true, 14, statX - 12 + 7, statY + 18 + 2);
                if (-diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX - 12 + 14, statY + 18 + 2);
                } else {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX - 12 + 20, statY + 18 + 2);
                }
            } else {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.mp, statX, statY + 18);
            }
            
            diff = selectedWeapon.speed - equippedWeapon.speed;
            if (diff > 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.speed, statX + 85 - 12, statY + 18);
                FontUtil.drawNumber(graphics, greenNumImage, 15, true, 13, statX + 85 - 12 + 7, statY + 18 + 2);
                if (diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX + 85 - 12 + 14, statY + 18 + 2);
                } else {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX + 85 - 12 + 20, statY + 18 + 2);
                }
            } else if (diff < 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.speed, statX + 85 - 12, statY + 18);
                FontUtil.drawNumber(graphics, redNumImage, 15, true, 14, statX + 85 - 12 + 7, statY + 18 + 2);
                if (-diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX + 85 - 12 + 14, statY + 18 + 2);
                } else {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX + 85 - 12 + 20, statY + 18 + 2);
                }
            } else {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.speed, statX + 85, statY + 18);
            }
            
            diff = selectedWeapon.luck - equippedWeapon.luck;
            if (diff > 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.luck, statX - 12, statY + 36);
                FontUtil.drawNumber(graphics, greenNumImage, 15, true, 13, statX - 12 + 7, statY + 36 + 2);
                if (diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX - 12 + 14, statY + 36 + 2);
                } else {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX - 12 + 20, statY + 36 + 2);
                }
            } else if (diff < 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.luck, statX - 12, statY + 36);
                FontUtil.drawNumber(graphics, redNumImage, 15, true, 14, statX - 12 + 7, statY + 36 + 2);
                if (-diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX - 12 + 14, statY + 36 + 2);
                } else {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX - 12 + 20, statY + 36 + 2);
                }
            } else {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.luck, statX, statY + 36);
            }
            
            diff = selectedWeapon.hp - equippedWeapon.hp;
            if (diff > 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.hp, statX + 85 - 12, statY + 36);
                FontUtil.drawNumber(graphics, greenNumImage, 15, true, 13, statX + 85 - 12 + 7, statY + 36 + 2);
                if (diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX + 85 - 12 + 14, statY + 36 + 2);
                } else {
                    FontUtil.drawNumber(graphics, greenNumImage, 15, false, diff, statX + 85 - 12 + 20, statY + 36 + 2);
                }
            } else if (diff < 0) {
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, equippedWeapon.hp, statX + 85 - 12, statY + 36);
                FontUtil.drawNumber(graphics, redNumImage, 15, true, 14, statX + 85 - 12 + 7, statY + 36 + 2);
                if (-diff / 10 == 0) {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX + 85 - 12 + 14, statY + 36 + 2);
                } else {
                    FontUtil.drawNumber(graphics, redNumImage, 15, false, -diff, statX + 85 - 12 + 20, statY + 36 + 2);
                }
            } else {
                // With diff 0 the selected value equals the equipped one, so this shows the same
                // number.
                FontUtil.drawNumber(graphics, smallNumImage, 13, false, selectedWeapon.hp, statX + 85, statY + 36);
            }
            
            // Soft keys are left out while the confirm box supplies its own.
            if (!equipConfirmOpen) {
                ButtonRenderer.drawDefaultSoftKeys(graphics, 0, true, (byte) 13, true, (byte) 3);
            }
        } else {
            ButtonRenderer.drawDefaultSoftKeys(graphics, 0, false, (byte) 13, true, (byte) 3);
        }
    }

    /**
     * Outside the confirm box, keys move the cursor or open the box; inside it, only Back and the
     * select keys act.
     */
    private void handleWeaponKey(int keyCode) {
        if (!equipConfirmOpen) {
            // Navigating weapon grid
            switch (keyCode) {
                case -7:  // Right soft key (Back)
                    exitToGame();
                    break;
                    
                case -6:  // Left soft key
                case -5:  // Fire/OK
                case 103: // 'g' key
                    // Open equip confirm message box
                    Item selected = GameData.inventory.get(weaponIndex);
                    // The confirm opens only for a non-empty entry that is not already equipped,
                    // and only while no flight or effect runs.
                    if (selected != null && weaponIndex != equippedIndex && 
                        !weaponFlying && !placing) {
                        equipConfirmOpen = true;
                        messageBox.open();
                    }
                    break;
                    
                case -4:  // Right D-Pad
                case 104: // 'h' key
                    weaponIndex++;
                    // The index is clamped to 0..17 without wrapping, so weaponPage stays between 0
                    // and 2.
                    if (weaponIndex >= 17) {
                        weaponIndex = 17;
                    }
                    // For example, index 13 gives page 2, shown at column 13 % 6 = 1.
                    weaponPage = weaponIndex / 6;
                    // Called with the same x and width that renderWeapons uses to centre the entry
                    // name.
                    ChoiceMenu.setDrawX(baseX + 10, 155);
                    break;
                    
                case -3:  // Left D-Pad
                case 102: // 'f' key
                    weaponIndex--;
                    if (weaponIndex < 0) {
                        weaponIndex = 0;
                    }
                    weaponPage = weaponIndex / 6;
                    ChoiceMenu.setDrawX(baseX + 10, 155);
                    break;
            }
        } else {
            // Equip confirm dialog open
            switch (keyCode) {
                case -7:  // Right soft key (Back)
                    // Back closes the box without changing the equip.
                    equipConfirmOpen = false;
                    break;
                    
                case -6:  // Left soft key
                case -5:  // Fire/OK - attach weapon
                case 103: // 'g' key
                    equipConfirmOpen = false;
                    // Accepting only starts the flight; renderWeapons equips the item on arrival.
                    weaponFlying = true;
                    // The flight starts at the selected cell of the grid drawn from baseX + 14,
                    // two pixels above the row.
                    flyingX = baseX + 14 + weaponIndex % 6 * 26;
                    flyingY = baseY + 100;
                    break;
            }
        }
    }

    /**
     * Draws the current page of six and marks the equipped item. As a side effect it records that
     * item's index in equippedIndex, which the weapon tab reads later in the same frame.
     */
    private void renderWeaponGrid(Graphics graphics, int x, int y) {
        InventoryList weaponList = GameData.inventory;
        
        // With six or fewer items, the first branch draws them from page 0. If weaponPage is above
        // 0 in that case, neither branch runs and the row stays empty.
        if (weaponList.items.size() <= 6 && weaponPage == 0) {
            // Single page - show all weapons
            for (int i = 0; i < weaponList.items.size(); i++) {
                Item item = GameData.inventory.get(i);
                if (item == null) {
                    continue;
                }
                
                graphics.setClip(x + i * 26, y, 14, 14);
                graphics.drawImage(InventoryList.itemIcons, 
                                 x - item.id % 3 * 14 + i * 26, 
                                 y - item.id / 3 * 14, 20);
                
                // The match is by id, so every entry sharing the equipped id is marked and
                // equippedIndex ends on the last one; renderWeapons then overwrites it with
                // indexOf.
                if (item.id == GameData.equipped.id) {
                    equippedIndex = i;
                    // The marker is glyph 3 of the 16-glyph white strip, placed 10 pixels into the
                    // cell.
                    GraphicsUtil.drawRegion(graphics, whiteNumImage, 
                                 whiteNumImage.getWidth() * 3 / 16, 0, 
                                 whiteNumImage.getWidth() / 16, 
                                 whiteNumImage.getHeight(), 2, 
                                 x + i * 26 + 10, y, 20);
                }
            }
        } else if (weaponList.items.size() > 6) {
            // Multiple pages - show current page
            for (int i = 0; i < 6; i++) {
                // Page p covers indices 6p to 6p + 5; null entries leave their cell blank.
                Item item = weaponList.get(weaponPage * 6 + i);
                if (item == null) {
                    continue;
                }
                
                graphics.setClip(x + i * 26, y, 14, 14);
                graphics.drawImage(InventoryList.itemIcons, 
                                 x - item.id % 3 * 14 + i * 26, 
                                 y - item.id / 3 * 14, 20);
                
                if (item.id == GameData.equipped.id) {
                    equippedIndex = weaponPage * 6 + i;
                    GraphicsUtil.drawRegion(graphics, whiteNumImage, 
                                 whiteNumImage.getWidth() * 3 / 16, 0, 
                                 whiteNumImage.getWidth() / 16, 
                                 whiteNumImage.getHeight(), 2, 
                                 x + i * 26 + 10, y, 20);
                }
            }
        }
    }

    // ============ Tab Submenu Tab ============
    
    /**
     * Render tab submenu (Resume, Help, Settings, Exit)
     * Workflow:
     * 1. Draw arrow cursor on selected option
     * 2. Draw softkey (if no submenu is open)
     * 3. If submenu active, show corresponding screen:
     *    0: Resume (nothing to draw)
     *    1: Help screen
     *    2: Settings screen
     *    3: Exit confirmation message
     */
    private void renderSubmenu(Graphics graphics) {
        // Draw selection arrow
        GraphicsUtil.drawRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth() >> 1,
                      arrowImage.getHeight(), 2, 
                      baseX + swayOffset + 50, 
                      baseY + submenuIndex * arrowSpacing + 75, 20);
        
        // With nothing open, only the arrow and the soft keys show; otherwise the open page is
        // painted over the menu.
        if (!submenuActive) {
            ButtonRenderer.drawDefaultSoftKeys(graphics, 0, true, (byte) 1, true, (byte) 3);
            return;
        }
        
        // Show submenu content
        switch (submenuIndex) {
            // Resume is never active here, because choosing it calls exitToGame without setting
            // submenuActive.
            case 0:  // Resume (nothing to draw)
                break;
                
            case 1:  // Help
                // The help and settings pages are painted and driven by the root screen, using the
                // assets that load requested.
                game.currentScreen.paintHelp(graphics);
                break;
                
            case 2:  // Settings
                game.currentScreen.paintSettings(graphics);
                break;
                
            case 3:  // Exit confirmation
                messageBox.draw(graphics, true, GameMain.langStrings[29], 0, true, (byte) 1, true, (byte) 2);
                break;
        }
    }

    /**
     * In list mode, keys move the arrow or open an entry; once an entry is open, each key goes to
     * that page until it reports being closed.
     */
    private void handleSubmenuKey(int keyCode) {
        if (!submenuActive) {
            // Navigating tab menu
            switch (keyCode) {
                case -7:  // Right soft key (Back)
                    exitToGame();
                    break;
                    
                case -6:  // Left soft key
                case -5:  // Fire/OK
                case 103: // 'g' key
                    // Enter submenu
                    switch (submenuIndex) {
                        case 0:  // Resume - close menu
                            exitToGame();
                            break;
                            
                        case 1:  // Help
                            // helpOpen stays set until handleHelpKey returns false.
                            MenuScreen.helpOpen = true;
                            submenuActive = true;
                            break;
                            
                        case 2:  // Settings
                            submenuActive = true;
                            // openSettings is called once on entry; later keys go to
                            // handleSettingsKey until it returns false.
                            game.currentScreen.openSettings();
                            break;
                            
                        case 3:  // Exit - show confirmation
                            // confirmActive lets update animate messageBox while the exit prompt
                            // is up.
                            submenuActive = true;
                            confirmActive = true;
                            messageBox.open();
                            break;
                    }
                    break;
                    
                case -2:  // Down D-Pad
                case 98:  // 'b' key
                    // The four entries wrap in both directions.
                    if (submenuIndex >= 3) {
                        submenuIndex = 0;
                    } else {
                        submenuIndex++;
                    }
                    break;
                    
                case -1:  // Up D-Pad
                case 116: // 't' key
                    if (submenuIndex <= 0) {
                        submenuIndex = 3;
                    } else {
                        submenuIndex--;
                    }
                    break;
            }
        } else {
            // Inside submenu
            switch (submenuIndex) {
                case 1:  // Help screen
                    // A false result from the root screen means the help screen was closed.
                    if (!game.currentScreen.handleHelpKey(keyCode)) {
                        // Exit help
                        MenuScreen.helpOpen = false;
                        submenuActive = false;
                    }
                    break;
                    
                case 2:  // Settings screen
                    if (!game.currentScreen.handleSettingsKey(keyCode)) {
                        // Exit settings
                        submenuActive = false;
                        // Leaving the settings restarts the mission music only when music is
                        // enabled.
                        if (MenuScreen.isSoundOn()) {
                            MusicPlayer.getInstance().prepare("/music/mission.mid");
                        }
                    }
                    break;
                    
                case 3:  // Exit confirmation
                    // Keys other than these leave the prompt open.
                    switch (keyCode) {
                        case -7:  // Right soft key - No
                            // Back dismisses the prompt and returns to the list.
                            submenuActive = false;
                            confirmActive = false;
                            break;
                            
                        case -6:  // Left soft key
                        case -5:  // Fire/OK - Yes, exit
                        case 103: // 'g' key
                            // Return to main menu
                            submenuActive = false;
                            confirmActive = false;
                            // Exit order: stop the music, unload the game scene before dropping it
                            // from the root screen, save preferences, then switch to scene (1, 0).
                            MusicPlayer.getInstance().stop();
                            game.currentScreen.gameScene.unload();
                            game.currentScreen.gameScene = null;
                            Preferences.save();
                            game.currentScreen.switchScene((byte) 1, (byte) 0, false, false);
                            break;
                    }
                    break;
            }
        }
    }

    // ============ Item Tab ============
    
    /**
     * Render item tab showing collected items
     * Workflow:
     * 1. Display title text chosen by stage
     * 2. Draw 6-slot grid (visible items)
     * 3. Draw selection cursor
     * 4. Show selected item name
     * 5. Draw scroll arrow
     * 6. Draw softkey
     */
    private void renderItems(Graphics graphics) {
        // Draw title message
        int titleX = baseX + 16;
        int titleY = baseY + 35;
        int missionText = 0;
        // Stages 1, 3, 5, 7, 8 and 10 pick strings 154 to 159; every other stage falls back to
        // 154, the same as stage 1.
        int stage = GameState.storyStage;

        // Determine title text based on stage
        switch (stage) {
            case 1:
                missionText = 154;
                break;
            case 3:
                missionText = 155;
                break;
            case 5:
                missionText = 156;
                break;
            case 7:
                missionText = 157;
                break;
            case 8:
                missionText = 158;
                break;
            case 10:
                missionText = 159;
                break;
            default:
                missionText = 154;
                break;
        }
        
        // The title is drawn by the shared messageBox in 0xFFFF00, inside a 135 x 80 box at baseX
        // + 16, baseY + 35.
        messageBox.drawText(graphics, GameMain.langStrings[missionText], 0xFFFF00, 
                    titleX, titleY, 135, 80);
        
        // Draw 6-slot grid
        for (int i = scrollOffset; i < 6 + scrollOffset; i++) {
            // The loop covers treasures scrollOffset to scrollOffset + 5, so treasuresFound must
            // hold at least seven entries when the view is scrolled; unfound treasures leave their
            // slot empty.
            if (GameData.treasuresFound[i]) {
                graphics.setClip(baseX + 16 + (i - scrollOffset) * 26, baseY + 158, 14, 14);
                // treasureIcons is indexed by the absolute treasure i in a three-wide sheet of
                // 14-pixel icons, while the slot position uses i - scrollOffset.
                graphics.drawImage(GameScene.getActor().treasureIcons, 
                                 baseX + 16 - i % 3 * 14 + (i - scrollOffset) * 26, 
                                 baseY + 158 - i / 3 * 14, 20);
            }
        }
        
        // Draw cursor
        GraphicsUtil.resetClip(graphics);
        cursorAnim.draw(graphics, baseX + 22 + cursorIndex * 26, baseY + 165);
        cursorAnim.nextFrame();
        // The cursor is restarted with action 0 here, as on the weapon tab.
        if (!cursorAnim.playing) {
            cursorAnim.setAnimation(0);
            cursorAnim.loopCount = -1;
        }
        
        // Show selected item name
        if (GameData.treasuresFound[cursorIndex + scrollOffset]) {
            // Names come from langStrings 93 to 99, one per absolute treasure index.
            ChoiceMenu.drawCenteredText(graphics, GameMain.langStrings[93 + cursorIndex + scrollOffset], -1, 
                          baseX + 10, baseY + 180, 155);
        }
        
        // Draw scroll arrow
        int arrowWidth = arrowImage.getWidth() >> 1;
        // The arrow hints at the other window. When scrolled, it sits on the left edge; otherwise
        // a region of its left half is drawn at the right edge, at 320 - baseX - width - 2.
        if (scrollOffset > 0) {
            graphics.setClip(baseX + 2, baseY + 160, arrowWidth, arrowImage.getHeight());
            graphics.drawImage(arrowImage, baseX + 2, baseY + 160, 20);
        } else {
            GraphicsUtil.drawRegion(graphics, arrowImage, 0, 0, arrowWidth, arrowImage.getHeight(), 2, 
                          320 - baseX - arrowWidth - 2, baseY + 160, 20);
        }
        
        ButtonRenderer.drawDefaultSoftKeys(graphics, 0, false, (byte) 1, true, (byte) 3);
    }

    /**
     * Moves a window of six slots over seven treasures, 0 to 6, with Back leaving the menu.
     */
    private void handleItemKey(int keyCode) {
        switch (keyCode) {
            case -7:  // Right soft key (Back)
                exitToGame();
                break;
                
            case -4:  // Right D-Pad
            case 104: // 'h' key
                // At slot 5, the first right press scrolls to show treasure 6 with the cursor
                // still on slot 5, and the next press returns to treasure 0.
                if (scrollOffset == 0 && cursorIndex == 5) {
                    scrollOffset = 1;
                } else if (scrollOffset == 1 && cursorIndex == 5) {
                    scrollOffset = 0;
                    cursorIndex = 0;
                } else {
                    cursorIndex++;
                }
                break;
                
            case -3:  // Left D-Pad
            case 102: // 'f' key
                // Left from treasure 1 (offset 1, cursor 0) jumps to treasure 0, and left from
                // treasure 0 wraps to treasure 6.
                if (scrollOffset == 1 && cursorIndex == 0) {
                    scrollOffset = 0;
                    cursorIndex = 0;
                } else if (scrollOffset == 0 && cursorIndex == 0) {
                    scrollOffset = 1;
                    cursorIndex = 5;
                } else {
                    cursorIndex--;
                }
                break;
        }
    }

    // ============ Equip Tab ============
    
    /**
     * Render equip tab for the spell slots
     * Workflow:
     * 1. Render MP bar with values
     * 2. Draw cursor and lock marks for the 5 rows
     * 3. Show row name, value and description
     * 4. Show spells assigned to the three slots
     * 5. If unlocked: show power, then slot selection,
     *    fly animation and completion effect
     * 6. If locked: show the locked text
     * 7. Draw softkey
     */
    private void renderEquip(Graphics graphics) {
        // MP bar as on the status tab, moved up to the HP row: mp 60 of 100 fills 60 * 74 / 100 =
        // 44 pixels.
        int mpWidth = GameData.getMp() * 74 / GameData.getMaxMp();
        graphics.setClip(baseX + 89, baseY + 35, mpWidth, 3);
        graphics.drawImage(bloodlineIcon, baseX + 89, baseY + 32, 20);
        
        // Draw MP icon
        graphics.setClip(baseX + 80, baseY + 32, 16, 8);
        graphics.drawImage(hpmpBarImage, baseX + 65, baseY + 32, 20);
        FontUtil.drawNumber(graphics, whiteNumImage, 16, false, GameData.getMp(), baseX + 125, baseY + 25);
        FontUtil.drawNumber(graphics, whiteNumImage, 16, true, 10, baseX + 135, baseY + 25);
        FontUtil.drawNumber(graphics, blueNumImage, 15, false, GameData.getMaxMp(), baseX + 160, baseY + 25);

        // Draw cursor
        GraphicsUtil.resetClip(graphics);
        // Cursor y is baseY + 69 + rowIndex * 18, so row 3 is at baseY + 123.
        cursorAnim.draw(graphics, baseX + 18, baseY + 69 + rowIndex * rowSpacing);
        cursorAnim.nextFrame();
        if (!cursorAnim.playing) {
            // Restarted with action 3, unlike the action 0 used by the weapon and item tabs.
            cursorAnim.setAnimation(3);
            cursorAnim.loopCount = -1;
        }
        
        // Draw the lock mark on locked rows
        for (int i = 0; i < 5; i++) {
            // All five rows are checked each frame, so a row unlocked elsewhere loses its mark on
            // the next paint.
            if (GameData.isSpellLocked(i)) {
                graphics.setClip(baseX + 18, baseY + 67 + i * rowSpacing, 
                               markImage.getWidth(), markImage.getHeight());
                graphics.drawImage(markImage, baseX + 18, baseY + 67 + i * rowSpacing, 20);
            }
        }
        
        // Draw right side banner and name
        int bannerY = baseY + 50;
        // One fifth of nameBandImage is visible, and shifting the image up by that height per row
        // shows the band for rowIndex.
        graphics.setClip(baseX + 40, bannerY, nameBandImage.getWidth(), nameBandImage.getHeight() / 5);
        graphics.drawImage(nameBandImage, baseX + 40, 
                         bannerY - nameBandImage.getHeight() / 5 * rowIndex, 20);
        
        // The cost and the description text (langStrings 72 to 76) follow rowIndex whether or not
        // the row is locked.
        FontUtil.drawNumber(graphics, smallNumImage, 12, false, GameData.spellCosts[rowIndex], baseX + 155, baseY + 152);
        
        int messageY = baseY + 70;
        // messageBox draws the description in a 122 x 46 box starting at messageY; the blink image
        // and the locked text sit 5 pixels below that box.
        messageBox.drawText(graphics, GameMain.langStrings[72 + rowIndex], 0, baseX + 40, messageY, 122, 46);
        
        // Show spells assigned to the three slots
        int spellIconHeight = GameScene.getActor().spellIcons.getHeight() / GameData.spellCosts.length;
        // spellIcons is split into as many equal rows as spellCosts has entries, one per spell.
        // Slots A, B and C sit 16 pixels apart on this line, at baseX + 73, 89 and 105.
        int itemY = baseY + 180;
        
        // A slot value of -1 means empty and draws nothing; any other value selects the icon row.
        if (GameData.equipSlotA != -1) {
            graphics.setClip(baseX + 73, itemY, GameScene.getActor().spellIcons.getWidth(), spellIconHeight);
            byte firstSpell = GameData.equipSlotA;
            graphics.drawImage(GameScene.getActor().spellIcons, baseX + 73, 
                             itemY - firstSpell * spellIconHeight, 20);
        }
        
        if (GameData.equipSlotB != -1) {
            graphics.setClip(baseX + 89, itemY, GameScene.getActor().spellIcons.getWidth(), spellIconHeight);
            byte secondSpell = GameData.equipSlotB;
            graphics.drawImage(GameScene.getActor().spellIcons, baseX + 89, 
                             itemY - secondSpell * spellIconHeight, 20);
        }
        
        if (GameData.equipSlotC != -1) {
            graphics.setClip(baseX + 105, itemY, GameScene.getActor().spellIcons.getWidth(), spellIconHeight);
            byte thirdSpell = GameData.equipSlotC;
            graphics.drawImage(GameScene.getActor().spellIcons, baseX + 105, 
                             itemY - thirdSpell * spellIconHeight, 20);
        }
        
        // Locked rows skip the power, slot choice and effect, and fall through to the locked text
        // at the end.
        if (!GameData.isSpellLocked(rowIndex)) {
            // Unlocked row
            int skillLevelX = baseX + 65;
            int skillLevelY = baseY + 146;
            FontUtil.drawNumber(graphics, bigNumImage, 5, false, 
                           GameData.getSpellPower(rowIndex), skillLevelX, skillLevelY);
            
            // Outside slot choice, the row shows only its power, the blinking top half of
            // blinkImage and the soft keys.
            if (!choosingSlot) {
                // Blink animation
                blinkTimer++;
                blinkTimer %= 10;
                // blinkTimer runs 1 to 9 and then 0 here, showing the image for the five values
                // below 5.
                if (blinkTimer < 5) {
                    graphics.setClip(baseX + 40, messageY + 46 + 5, 
                                   blinkImage.getWidth(), blinkImage.getHeight() >> 1);
                    graphics.drawImage(blinkImage, baseX + 40, messageY + 46 + 5, 20);
                }
                ButtonRenderer.drawDefaultSoftKeys(graphics, 0, true, (byte) 13, true, (byte) 3);
                return;
            }
            
            // Choosing one of the three slots
            int arrowX = baseX + 78 + columnIndex * 16;
            // The picker arrow sits 5 pixels right of the chosen slot icon. As in paint, the image
            // is shifted by half its width, so only its right half falls in the clip.
            int arrowY = baseY + 194;
            graphics.setClip(arrowX, arrowY, arrowImage.getWidth() >> 1, arrowImage.getHeight());
            graphics.drawImage(arrowImage, 
                             baseX + 78 - (arrowImage.getWidth() >> 1) + columnIndex * 16, 
                             arrowY, 20);
            
            graphics.setClip(baseX + 40, messageY + 46 + 5, 
                           blinkImage.getWidth(), blinkImage.getHeight() >> 1);
            // While choosing, the lower half of blinkImage is drawn into the same clip by lifting
            // the image by half its height.
            graphics.drawImage(blinkImage, baseX + 40, messageY + 46 + 5 - (blinkImage.getHeight() >> 1), 20);
            
            if (flyActive) {
                // Fly spell icon to the selected slot
                int slotX = baseX + 73 + columnIndex * 16;
                // The destination is the chosen slot's icon. The flight starts at baseX + 15 and
                // the row's y, so row 0 into slot B covers dx 74 and dy 115, with first steps of
                // 15 and 24.
                int slotY = baseY + 180;
                // Same one-fifth-plus-1 easing as the weapon flight. Here spellIconX/spellIconY is
                // the moving position and slotX/slotY is the destination slot.
                int stepX = Math.abs(spellIconX - slotX) / 5 + 1;
                int stepY = Math.abs(spellIconY - slotY) / 5 + 1;
                
                if (spellIconX > slotX) {
                    stepX *= -1;
                }
                if (spellIconY > slotY) {
                    stepY *= -1;
                }
                
                spellIconX += stepX;
                spellIconY += stepY;
                
                graphics.setClip(spellIconX, spellIconY, 16, 16);
                // The flying icon is the row's own spell, row rowIndex of the spellIcons sheet.
                graphics.drawImage(GameScene.getActor().spellIcons, spellIconX, 
                                 spellIconY - rowIndex * spellIconHeight, 20);
                
                // Check collision
                if (Collision.intersects(spellIconX, spellIconY, slotX - 10, slotY - 10, 16, 16)) {
                    // On arrival, flyActive hands over to placing, and the slot chosen by
                    // columnIndex takes the row number. Nothing clears the same spell from another
                    // slot, so one spell can fill several.
                    flyActive = false;
                    placing = true;
                    
                    // Store the spell in the chosen slot
                    switch (columnIndex) {
                        case 0:
                            GameData.equipSlotA = (byte) rowIndex;
                            break;
                        case 1:
                            GameData.equipSlotB = (byte) rowIndex;
                            break;
                        case 2:
                            GameData.equipSlotC = (byte) rowIndex;
                            break;
                    }
                }
                // Soft keys are not drawn while the icon flies.
                return;
            }
            
            // Still in slot choice with no effect pending, only the arrow and the soft keys show.
            if (!placing) {
                ButtonRenderer.drawDefaultSoftKeys(graphics, 0, true, (byte) 1, true, (byte) 3);
                return;
            }
            
            // Show completion effect
            GraphicsUtil.resetClip(graphics);
            // The effect plays over the filled slot, at baseX + 80 + columnIndex * 16.
            effectDoneAnim.draw(graphics, baseX + 80 + columnIndex * 16, baseY + 188);
            effectDoneAnim.nextFrame();
            
            // choosingSlot is cleared only after the effect ends, so input stays blocked until
            // then.
            if (!effectDoneAnim.playing) {
                placing = false;
                effectDoneAnim.setAnimation(0);
                effectDoneAnim.loopCount = -1;
                choosingSlot = false;
                return;
            }
            return;
        }
        
        // Locked row: show the locked text
        graphics.setClip(0, messageY + 46 + 5, 320, FontUtil.lineHeight());
        // The locked text, langStrings[153], is centred at baseX + 100 with anchor 17, in a
        // full-width clip one line high.
        FontUtil.drawString(graphics, GameMain.langStrings[153], -1, 0, 
                       baseX + 100, messageY + 46 + 5, 17);
        ButtonRenderer.drawDefaultSoftKeys(graphics, 0, false, (byte) 1, true, (byte) 3);
    }

    /**
     * Works in two modes: row selection while choosingSlot is false, and slot selection while it
     * is true.
     */
    private void handleEquipKey(int keyCode) {
        if (!choosingSlot) {
            // Selecting which row to assign
            switch (keyCode) {
                case -7:  // Right soft key (Back)
                    exitToGame();
                    break;
                    
                case -6:  // Left soft key
                case -5:  // Fire/OK
                case 103: // 'g' key
                    // Enter slot selection mode
                    if (!GameData.isSpellLocked(rowIndex)) {
                        // Locked rows cannot enter slot choice, so the picker and the flight run
                        // only for unlocked rows.
                        choosingSlot = true;
                    }
                    break;
                    
                case -2:  // Down D-Pad
                case 98:  // 'b' key
                    // Moving rows resets messageBox before the next description is drawn.
                    messageBox.reset();
                    // The five rows wrap in both directions.
                    if (rowIndex >= 4) {
                        rowIndex = 0;
                    } else {
                        rowIndex++;
                    }
                    break;
                    
                case -1:  // Up D-Pad
                case 116: // 't' key
                    messageBox.reset();
                    if (rowIndex <= 0) {
                        rowIndex = 4;
                    } else {
                        rowIndex--;
                    }
                    break;
            }
        } else {
            // Selecting one of the three slots
            if (!choosingSlot || flyActive || placing) {
                // Keys are ignored while the spell icon flies or its effect plays, which also
                // keeps Back from leaving slot choice in mid-animation.
                return;
            }
            
            switch (keyCode) {
                case -7:  // Right soft key (Back)
                    // Back leaves slot choice; columnIndex is kept for the next time.
                    choosingSlot = false;
                    break;
                    
                case -6:  // Left soft key
                case -5:  // Fire/OK - assign spell
                case 103: // 'g' key
                    flyActive = true;
                    // The flight starts beside the selected row, 3 pixels left of and 4 pixels
                    // above the row cursor.
                    spellIconX = baseX + 15;
                    spellIconY = baseY + 65 + rowIndex * rowSpacing;
                    break;
                    
                case -4:  // Right D-Pad
                case 104: // 'h' key
                    // The three slots wrap in both directions.
                    if (columnIndex >= 2) {
                        columnIndex = 0;
                    } else {
                        columnIndex++;
                    }
                    break;
                    
                case -3:  // Left D-Pad
                case 102: // 'f' key
                    if (columnIndex <= 0) {
                        columnIndex = 2;
                    } else {
                        columnIndex--;
                    }
                    break;
            }
        }
    }
}
