/*
 * Runs the side-scrolling village scene. load builds the sprites, hotspot rectangles and dialogue
 * tables; update repeats held movement, drifts ten background spirits and finds the villager under
 * the player; paint draws the world and then at most one overlay. When overlayActive is false,
 * keys drive walking; otherwise they go to the first set flag in a fixed chain (quit confirmation,
 * leave prompt, dialogue menu, crafting shop, stat panel, spell enhancement, skill shop, help),
 * and paint checks that chain in the same order. Talking to a villager starts a dialogTable script
 * through the shared ChoiceMenu; when it ends, the shop, enhancement, stat and skill villagers
 * open their panel, and backing out of a panel starts a closing script whose end returns to
 * walking. GameState.storyStage can start a story scene on load and is advanced and saved as
 * scenes play, while the panels change gold, points, stats and inventory in GameData directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VillageScene2 extends BaseScreen {
   /**
    * Only mode 0 makes load build the villagers, spirits, fires, map and panel assets, and only
    * mode 0 gives hotspots a follow-up in keyPressed. Any other value leaves those fields null.
    */
   public static int mode = 0;
   private DialogBox dialog;
   private ResourceCleaner scrollMap;
   /**
    * Horizontal scroll of the world in pixels. It is 0 at the left edge and grows more negative as
    * the map scrolls. It is added to every world x (spirits, arrow, villagers, hotspots, fires),
    * but never to the player, who is drawn in screen coordinates.
    */
   private int worldOffsetX;
   private AnimSprite player;
   /**
    * Player animation index. Walking right sets 0 and walking left sets 2. On stopping, 0 or 1
    * settles to 1 and anything else settles to 3, so the idle animation keeps the last facing.
    */
   private int playerAnim;
   /**
    * Set to 256 by the constructor and to 192 by load. The hotspot rows and the map's vertical
    * offset in paint are both derived from it.
    */
   private int playerY;
   private int playerX;
   private AnimSprite[] villagers;
   /**
    * One rectangle per villager, {world x, y, width, height}, in the same order as villagers and
    * hotspotTypes. paint draws villager i at the corner of rectangle i.
    */
   private int[][] hotspots;
   /**
    * Maps a hotspot index to its action and dialogTable row. load fills it with the identity (0 to
    * 6, or 0 to 5 in the six-villager layout).
    */
   private byte[] hotspotTypes;
   /**
    * Index of the hotspot the player last stood on. It stays unchanged when no hotspot is hit, so
    * it is only meaningful while hotspotHit is true.
    */
   private int selectedHotspot;
   /**
    * Variant of the shop script last started. keyPressed reads it when the menu finishes: 0 opens
    * the crafting panel, while 1 and 2 return to walking. statScript, weaponScript and skillScript
    * play the same role for their panels.
    */
   private byte shopScript;
   private boolean shopOpen;
   private byte statScript;
   private boolean statOpen;
   private byte skillScript;
   private boolean skillOpen;
   private byte weaponScript;
   private boolean weaponOpen;
   private AnimSprite[] fireSprites;
   /**
    * World x of each fire. All five positions are drawn with the two fireSprites.
    */
   private int[] fireXs;
   private AnimSprite[] spirits;
   /**
    * The spirit arrays run in parallel, ten entries each, indexed by spirit number. spiritType
    * picks which of the two spirit sprites draws that spirit.
    */
   private int[] spiritType;
   private int[] spiritX;
   private int[] spiritY;
   private int[] spiritTargetX;
   private int[] spiritTargetY;
   private int[] spiritStepX;
   private int[] spiritStepY;
   /**
    * Per-axis direction of travel, -1 or 1. It stays at its last value when the spirit already
    * sits on the target along that axis.
    */
   private byte[] spiritDirX;
   private byte[] spiritDirY;
   /**
    * Movement key repeated by update every tick while walking is true.
    */
   private int lastKey;
   private boolean walking;
   /**
    * When false, keys move the player and hotspots can be used. When true, keys go to the overlay
    * chosen by the flags below.
    */
   private boolean overlayActive;
   private boolean helpShown;
   private boolean leaveShown;
   private boolean hotspotHit;
   private boolean confirmShown;
   private boolean subMenuActive;
   private boolean storyPlaying;
   private ChoiceMenu menu;
   private StoryFlow story;
   /**
    * Indexed [hotspot type][script variant]. Each entry is the step list handed to menu.start with
    * dialogText and dialogHeads.
    */
   private int[][][][] dialogTable;
   private String[] dialogText;
   private Image[] dialogHeads;
   private AnimSprite shopUi;
   private int centerX;
   private int centerY;
   /**
    * Interaction prompt drawn above the selected hotspot. Its animation index equals the hotspot
    * index.
    */
   private AnimSprite pushSprite;
   private AnimSprite cursor;
   private AnimSprite stocktakingSprite;
   private Image lockImage;
   /**
    * Crafting step: 0 picks the first ingredient, 1 picks the second, 2 covers the preview, the
    * mixing animation and the finished result.
    */
   private int shopState;
   /**
    * In shop states 0 and 1, true while the cursor is in the inventory row, and false while it
    * rests on the ingredient slot above.
    */
   private boolean listFocus;
   private boolean craftingInProgress;
   private boolean insufficientGold;
   private boolean craftedReady;
   /**
    * Inventory cursor, 0 to 17, so it covers three pages of six slots whatever the inventory
    * holds.
    */
   private int listIndex;
   /**
    * Page of six slots shown in the inventory row, always listIndex / 6 while browsing.
    */
   private int listPage;
   private Item selectedItemA;
   private Item selectedItemB;
   private Item craftResult;
   /**
    * Inventory indexes of the two chosen ingredients. The shop marks them with the lock image and
    * skips firstSelected when choosing the second.
    */
   private int firstSelected;
   private int secondSelected;
   private byte mixPlays;
   /**
    * True while the crafted item's icon flies from the done image into the first inventory slot.
    */
   private boolean placingItem;
   private int dragX;
   private int dragY;
   /**
    * Frames counted after the done effect stops. The icon starts moving once it passes 15.
    */
   private int dragTimer;
   private Image arrowImage;
   private Image doneImage;
   private AnimSprite doneEffect;
   private int selectedRow;
   private boolean hasPending;
   /**
    * Set after a stat confirmation. On leaving the panel it selects closing script 1 instead of 2.
    */
   private boolean statsApplied;
   /**
    * Pending stat increases not yet applied. Vitality grows by 10 and mana by 5 per point spent;
    * the other rows grow by 1 per point.
    */
   private int pendingVitality;
   private int pendingMana;
   private int pendingStrength;
   private int pendingConstitution;
   private int pendingAgility;
   private int pendingBody;
   private int pendingLuck;
   private int pendingInsight;
   private Image plusImage;
   /**
    * True while the apply-points question dialog is open.
    */
   private boolean confirmPending;
   /**
    * Which stat arrow looks pressed: 0 none, 1 plus, 2 minus. keyReleased clears it.
    */
   private int pressedArrow;
   /**
    * True while the add effect plays over rows just confirmed. It blocks stat navigation until the
    * effect ends.
    */
   private boolean resultOverlay;
   /**
    * One flag per stat row, set for rows that received points at the last confirmation. A flagged
    * row hides its value while the add effect plays.
    */
   private boolean[] statDone;
   private AnimSprite addEffect;
   /**
    * Enhancement slot under the cursor, 0 to 4. Stats index 13 + selectedSlot holds that slot's
    * potential.
    */
   private int selectedSlot;
   private byte slotHeight;
   private Image spellLockImage;
   private Image holdImage;
   private Image magicNameImage;
   private Image progressBar;
   /**
    * Runs 0 to 9 to blink the hold hint in the enhancement panel.
    */
   private int frameCounter;
   /**
    * Potential gained since the current level's threshold. It sets the progress bar's width.
    */
   private int progressX;
   /**
    * True while the enhance key is held. drawWeaponEnhance pours gold each frame while it is set.
    */
   private boolean holding;
   private boolean levelUpShown;
   private AnimSprite levelUpEffect;
   /**
    * Gold moved per frame while holding: 1 at first and 10 after ten held frames.
    */
   private int stepAmount;
   private int holdTicks;
   /**
    * Selected skill option, 0 or 1.
    */
   private int selectedOption;
   private boolean confirmActive;
   /**
    * Skill dialog kind: 0 offers the purchase, 1 is the cannot-learn message, 2 is the
    * not-enough-gold message.
    */
   private byte confirmKind;
   private boolean iconFlying;
   private SkillList skillList;
   /**
    * Screen position of the skill icon while it flies to its slot after a purchase.
    */
   private int flyX;
   private int flyY;
   private Image goldNumYellow;
   private Image numImage5;
   private Image numGreen;
   private Image numRed;
   private Image numWhite;
   private Image numBig;
   private Image villageArrow;
   /**
    * Sideways offset of the exit arrow, cycling 0 to 5 once per paint.
    */
   private int arrowBob;
   /**
    * Left x of the scrolling bottom label. It is shared by every drawLabel call, so each change of
    * text resets it through resetLabelScroll.
    */
   private int textX;

   /**
    * Only sets defaults. Every asset, table and array is built in load, so paint, update and the
    * key handlers dereference null fields until load has run.
    */
   public VillageScene2(GameMain game) {
      super(game);
      this.dialog = null;
      this.scrollMap = null;
      this.worldOffsetX = 0;
      this.player = null;
      // Idle animation 1 is the starting pose.
      this.playerAnim = 1;
      this.playerY = 256;
      this.playerX = 0;
      this.villagers = null;
      this.hotspots = null;
      this.hotspotTypes = null;
      this.selectedHotspot = 0;
      this.shopScript = 0;
      this.shopOpen = false;
      this.statScript = 0;
      this.statOpen = false;
      this.skillScript = 0;
      this.skillOpen = false;
      this.weaponScript = 0;
      this.weaponOpen = false;
      this.fireSprites = null;
      this.fireXs = null;
      this.spirits = null;
      this.spiritType = null;
      this.spiritX = null;
      this.spiritY = null;
      this.spiritTargetX = null;
      this.spiritTargetY = null;
      this.spiritStepX = null;
      this.spiritStepY = null;
      this.spiritDirX = null;
      this.spiritDirY = null;
      this.lastKey = 0;
      this.walking = false;
      this.overlayActive = false;
      this.helpShown = false;
      this.leaveShown = false;
      this.hotspotHit = false;
      this.confirmShown = false;
      this.subMenuActive = false;
      this.storyPlaying = false;
      this.menu = null;
      this.story = null;
      this.dialogTable = null;
      this.dialogText = null;
      this.dialogHeads = null;
      this.shopUi = null;
      this.centerX = 0;
      this.centerY = 0;
      this.pushSprite = null;
      this.cursor = null;
      this.stocktakingSprite = null;
      this.lockImage = null;
      this.shopState = 0;
      this.listFocus = false;
      this.craftingInProgress = false;
      this.insufficientGold = false;
      this.craftedReady = false;
      this.listIndex = 0;
      this.listPage = 0;
      this.selectedItemA = null;
      this.selectedItemB = null;
      this.craftResult = null;
      this.firstSelected = 0;
      this.secondSelected = 0;
      this.mixPlays = 0;
      this.placingItem = false;
      this.dragX = 0;
      this.dragY = 0;
      this.dragTimer = 0;
      this.arrowImage = null;
      this.doneImage = null;
      this.doneEffect = null;
      this.selectedRow = 0;
      this.hasPending = false;
      this.statsApplied = false;
      this.pendingVitality = 0;
      this.pendingMana = 0;
      this.pendingStrength = 0;
      this.pendingConstitution = 0;
      this.pendingAgility = 0;
      this.pendingBody = 0;
      this.pendingLuck = 0;
      this.pendingInsight = 0;
      this.plusImage = null;
      this.confirmPending = false;
      this.pressedArrow = 0;
      this.resultOverlay = false;
      // One flag for each of the eight stat rows.
      this.statDone = new boolean[]{false, false, false, false, false, false, false, false};
      this.addEffect = null;
      this.selectedSlot = 0;
      // Row spacing of the enhancement panel in pixels. It places both the cursor and the lock
      // images.
      this.slotHeight = 18;
      this.spellLockImage = null;
      this.holdImage = null;
      this.magicNameImage = null;
      this.progressBar = null;
      this.frameCounter = 0;
      this.progressX = 0;
      this.holding = false;
      this.levelUpShown = false;
      this.levelUpEffect = null;
      this.stepAmount = 0;
      this.holdTicks = 0;
      this.selectedOption = 0;
      this.confirmActive = false;
      this.confirmKind = 0;
      this.iconFlying = false;
      this.skillList = null;
      this.flyX = 0;
      this.flyY = 0;
      this.goldNumYellow = null;
      this.numImage5 = null;
      this.numGreen = null;
      this.numRed = null;
      this.numWhite = null;
      this.numBig = null;
      this.villageArrow = null;
      this.arrowBob = 0;
      this.textX = 0;
   }

   /**
    * Builds everything the scene needs and steps the current screen's loading bar after each
    * resource group. Any exception is caught and printed, so a failed resource ends loading early
    * but still finishes the bar.
    */
   public final void load() {
      // The hotspot rectangles below are derived from playerY, so changing this value moves the
      // whole hotspot row with the player.
      this.playerY = 192;

      try {
         // Every panel is laid out from this centre. The draw methods use panelX = centerX - 88
         // and panelY = centerY - 204, which is 72 and 18 here.
         this.centerX = 160;
         this.centerY = 222;
         this.shopUi = new AnimSprite(ResourceLoader.load("/menu/shopUI.anu", true, this), this.centerX, this.centerY);
         this.shopUi.setAnimation(0);
         // Whenever a sprite reports playing as false later on, the code repeats this same
         // setAnimation and loopCount pair to restart it.
         this.shopUi.loopCount = -1;
         this.game.currentScreen.loadingBar.step();
         this.pushSprite = new AnimSprite(ResourceLoader.load("/village/Push5.anu", true, this), this.centerX, this.centerY);
         // Starts on the animation matching selectedHotspot. update switches it whenever the
         // player reaches another hotspot.
         this.pushSprite.setAnimation(this.selectedHotspot);
         this.pushSprite.loopCount = -1;
         this.game.currentScreen.loadingBar.step();
         this.stocktakingSprite = new AnimSprite(ResourceLoader.load("/menu/stocktaking.anu", false, this), 160, 120);
         this.stocktakingSprite.setAnimation(0);
         this.stocktakingSprite.loopCount = -1;
         this.game.currentScreen.loadingBar.step();
         this.cursor = new AnimSprite(ResourceLoader.load("/menu/slt_new.anu", true, this), 160, 120);
         this.cursor.setAnimation(0);
         this.cursor.loopCount = -1;
         this.game.currentScreen.loadingBar.step();
         this.dialog = new DialogBox(this.game);
         this.game.currentScreen.loadingBar.step();
         this.menu = new ChoiceMenu(this, this.dialog);
         this.game.currentScreen.loadingBar.step();
         this.story = new StoryFlow(this.game);
         this.game.currentScreen.loadingBar.step();
         this.player = new AnimSprite(ResourceLoader.load("/village/player.anu", false, this), this.playerX, this.playerY);
         this.player.setAnimation(this.playerAnim);
         this.player.loopCount = -1;
         this.game.currentScreen.loadingBar.step();
         this.game.currentScreen.loadHelpAssets();
         this.game.currentScreen.loadingBar.step();
         // All remaining scene content is built only for mode 0. Any other mode skips it.
         switch (mode) {
            case 0:
               // Story stages 9 and 10 use six villagers without the last one, and drop its
               // hotspot, dialogue row and head image with it. All other stages load seven.
               if (GameState.storyStage < 9 || GameState.storyStage > 10) {
                  this.villagers = new AnimSprite[]{
                     new AnimSprite(ResourceLoader.load("/village/Earth.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/Dragon.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/Guanyin.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/EarthGod.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/Longnv.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/Laozi.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/Sanzang.anu", false, this), 160, 120)
                  };

                  // Each villager starts on a random sequence between 0 and its sequence count
                  // minus one, so the figures do not all begin on the same one.
                  for (int i = 0; i < this.villagers.length; i++) {
                     this.villagers[i].setAnimation(RandomUtil.range(0, this.villagers[i].getSequenceCount() - 1));
                     this.villagers[i].loopCount = -1;
                  }

                  this.game.currentScreen.loadingBar.step();
                  // hotspotTypes is the identity here, so villager i uses dialogTable row i and
                  // the action for type i.
                  this.hotspotTypes = new byte[]{0, 1, 2, 3, 4, 5, 6};
                  this.game.currentScreen.loadingBar.step();
                  // With playerY 192, hotspotY is 179 and most rectangles are 14 pixels tall (192
                  // + 1 - 179). The second starts 19 higher, at 160, and is 33 tall. Every
                  // rectangle ends one pixel below playerY.
                  int hotspotY = this.playerY - 13;
                  this.hotspots = new int[][]{
                     {78, hotspotY, 35, this.playerY + 1 - hotspotY},
                     {162, hotspotY - 19, 39, this.playerY + 1 - (hotspotY - 19)},
                     {270, hotspotY, 35, this.playerY + 1 - hotspotY},
                     {368, hotspotY, 50, this.playerY + 1 - hotspotY},
                     {444, hotspotY, 27, this.playerY + 1 - hotspotY},
                     {540, hotspotY, 35, this.playerY + 1 - hotspotY},
                     {611, hotspotY, 35, this.playerY + 1 - hotspotY}
                  };
                  this.game.currentScreen.loadingBar.step();
                  // Texts that the entries of dialogTable index into. They go to the menu together
                  // with dialogHeads.
                  this.dialogText = GameMain.resourceLoader.loadStrings("/txt/village.data");
                  this.game.currentScreen.loadingBar.step();
                  // Rows follow hotspot types. Rows 0 and 6 have greeting variants picked at
                  // random. Rows 1, 2, 3 and 5 are indexed by their panel's script field: variant
                  // 0 is the opening script, and later variants run when the panel closes. Row 4
                  // has a single script.
                  this.dialogTable = new int[][][][]{
                     {{{0, 0, 10, 144}}, {{0, 0, 11, 144}}, {{0, 0, 12, 144}}},
                     {{{1, 0, 0, 145}}, {{1, 0, 1, 145}}, {{1, 0, 2, 145}}},
                     {{{2, 0, 3, 146}}, {{2, 0, 4, 146}}},
                     {{{3, 0, 5, 147}}, {{3, 0, 6, 147}}, {{3, 0, 7, 147}}},
                     {{{4, 0, 13, 149}}},
                     {{{5, 0, 8, 148}}, {{5, 0, 9, 148}}},
                     {{{6, 1, 14, 139}}, {{6, 1, 15, 139}}}
                  };
                  this.game.currentScreen.loadingBar.step();
                  // One head image per hotspot type, null where that script shows none.
                  this.dialogHeads = new Image[]{
                     null, null, GraphicsUtil.loadImage("/village/head_guanyin.png"), null, null, null, GraphicsUtil.loadImage("/game/SanZang.png")
                  };
                  this.game.currentScreen.loadingBar.step();
               } else {
                  this.villagers = new AnimSprite[]{
                     new AnimSprite(ResourceLoader.load("/village/Earth.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/Dragon.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/Guanyin.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/EarthGod.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/Longnv.anu", false, this), 160, 120),
                     new AnimSprite(ResourceLoader.load("/village/Laozi.anu", false, this), 160, 120)
                  };

                  for (int i = 0; i < this.villagers.length; i++) {
                     this.villagers[i].setAnimation(RandomUtil.range(0, this.villagers[i].getSequenceCount() - 1));
                     this.villagers[i].loopCount = -1;
                  }

                  this.game.currentScreen.loadingBar.step();
                  this.hotspotTypes = new byte[]{0, 1, 2, 3, 4, 5};
                  this.game.currentScreen.loadingBar.step();
                  int hotspotY = this.playerY - 13;
                  this.hotspots = new int[][]{
                     {78, hotspotY, 35, this.playerY + 1 - hotspotY},
                     {162, hotspotY - 19, 39, this.playerY + 1 - (hotspotY - 19)},
                     {270, hotspotY, 35, this.playerY + 1 - hotspotY},
                     {368, hotspotY, 50, this.playerY + 1 - hotspotY},
                     {444, hotspotY, 27, this.playerY + 1 - hotspotY},
                     {540, hotspotY, 35, this.playerY + 1 - hotspotY}
                  };
                  this.game.currentScreen.loadingBar.step();
                  this.dialogText = GameMain.resourceLoader.loadStrings("/txt/village.data");
                  this.game.currentScreen.loadingBar.step();
                  this.dialogTable = new int[][][][]{
                     {{{0, 0, 10, 144}}, {{0, 0, 11, 144}}, {{0, 0, 12, 144}}},
                     {{{1, 0, 0, 145}}, {{1, 0, 1, 145}}, {{1, 0, 2, 145}}},
                     {{{2, 0, 3, 146}}, {{2, 0, 4, 146}}},
                     {{{3, 0, 5, 147}}, {{3, 0, 6, 147}}, {{3, 0, 7, 147}}},
                     {{{4, 0, 13, 149}}},
                     {{{5, 0, 8, 148}}, {{5, 0, 9, 148}}}
                  };
                  this.game.currentScreen.loadingBar.step();
                  this.dialogHeads = new Image[]{
                     null, null, GraphicsUtil.loadImage("/village/head_guanyin.png"), null, null, null
                  };
                  this.game.currentScreen.loadingBar.step();
               }

               // Both fire sprites come from the same resource. Sprite i plays animation i, and
               // paint reuses the pair for all five fire positions.
               this.fireSprites = new AnimSprite[]{
                  new AnimSprite(ResourceLoader.load("/village/Fire_Village.anu", false, this), 160, 120),
                  new AnimSprite(ResourceLoader.load("/village/Fire_Village.anu", false, this), 160, 120)
               };

               for (int i = 0; i < this.fireSprites.length; i++) {
                  this.fireSprites[i].setAnimation(i);
                  this.fireSprites[i].loopCount = -1;
               }

               this.game.currentScreen.loadingBar.step();
               // The first two positions get the sprite 1 animation in paint and the other three
               // get sprite 0. All are drawn at y 240.
               this.fireXs = new int[]{66, 322, 580, 190, 680};
               this.game.currentScreen.loadingBar.step();
               // Only two spirit sprites exist, and the ten spirits share them through spiritType.
               // paint advances a shared sprite once for every spirit that uses it.
               this.spirits = new AnimSprite[2];

               for (int i = 0; i < this.spirits.length; i++) {
                  this.spirits[i] = new AnimSprite(ResourceLoader.load("/village/Sprite_Village.anu", false, this), 160, 120);
                  this.spirits[i].setAnimation(i);
                  // Spirit animations use loopCount 0, unlike the other sprites, which use -1.
                  this.spirits[i].loopCount = 0;
               }

               this.game.currentScreen.loadingBar.step();
               // Ten spirits kept in parallel arrays. The count 10 is also written as a literal in
               // the loops of paint and update, so all of them must change together.
               this.spiritType = new int[10];
               this.spiritX = new int[10];
               this.spiritY = new int[10];
               this.spiritTargetX = new int[10];
               this.spiritTargetY = new int[10];
               this.spiritStepX = new int[10];
               this.spiritStepY = new int[10];
               this.spiritDirX = new byte[10];
               this.spiritDirY = new byte[10];
               this.game.currentScreen.loadingBar.step();

               for (int i = 0; i < 10; i++) {
                  // Each spirit gets sprite type 0 or 1, a start point and a first target, all
                  // within x 10 to 700 and y 30 to 150 in world coordinates.
                  this.spiritType[i] = RandomUtil.range(0, 1);
                  this.spiritX[i] = RandomUtil.range(10, 700);
                  this.spiritY[i] = RandomUtil.range(30, 150);
                  this.spiritTargetX[i] = RandomUtil.range(10, 700);
                  this.spiritTargetY[i] = RandomUtil.range(30, 150);
               }

               this.game.currentScreen.loadingBar.step();
               // The scrolling map provides tileSize and tileCount, which set the right scroll
               // limit in keyPressed.
               this.scrollMap = new ResourceCleaner(this.game, "/village/level", "/village", 0, false);
               this.game.currentScreen.loadingBar.step();
               // Digit strips for FontUtil.drawNumber. The panels use yellow for gold and points,
               // white for counts and potential, green for gains, and red for costs and losses.
               this.goldNumYellow = GraphicsUtil.loadImage("/menu/g_num_yellow.png");
               this.numImage5 = GraphicsUtil.loadImage("/menu/g_num_5.png");
               this.numGreen = GraphicsUtil.loadImage("/menu/g_num_7h_green.png");
               this.numRed = GraphicsUtil.loadImage("/menu/g_num_7h_red.png");
               this.numWhite = GraphicsUtil.loadImage("/menu/g_num_7h_white.png");
               this.numBig = GraphicsUtil.loadImage("/menu/Num_Big.png");
               this.game.currentScreen.loadingBar.step();
               this.lockImage = GraphicsUtil.loadImage("/menu/sltweaponlock.png");
               this.game.currentScreen.loadingBar.step();
               this.arrowImage = GraphicsUtil.loadImage("/menu/Arrow_tiny.png");
               this.game.currentScreen.loadingBar.step();
               this.villageArrow = GraphicsUtil.loadImage("/village/Arrow_Village.png");
               this.game.currentScreen.loadingBar.step();
               this.doneImage = GraphicsUtil.loadImage("/menu/new_weapon_done.png");
               this.game.currentScreen.loadingBar.step();
               this.doneEffect = new AnimSprite(ResourceLoader.load("/menu/effect_WeaponDone.anu", false, this), 160, 120);
               this.doneEffect.setAnimation(0);
               this.doneEffect.loopCount = -1;
               this.game.currentScreen.loadingBar.step();
               this.plusImage = GraphicsUtil.loadImage("/menu/arrowbutton.png");
               this.game.currentScreen.loadingBar.step();
               this.addEffect = new AnimSprite(ResourceLoader.load("/menu/effect_AddDone.anu", false, this), 160, 120);
               this.addEffect.setAnimation(0);
               this.addEffect.loopCount = -1;
               this.game.currentScreen.loadingBar.step();
               this.spellLockImage = GraphicsUtil.loadImage("/menu/magiclock.png");
               this.holdImage = GraphicsUtil.loadImage("/menu/Hold5.png");
               this.magicNameImage = GraphicsUtil.loadImage("/menu/magicName.png");
               this.progressBar = GraphicsUtil.loadImage("/menu/g_progress_bar.png");
               this.game.currentScreen.loadingBar.step();
               this.levelUpEffect = new AnimSprite(ResourceLoader.load("/menu/effect_levelup.anu", false, this), 160, 120);
               this.levelUpEffect.setAnimation(0);
               this.levelUpEffect.loopCount = -1;
               this.game.currentScreen.loadingBar.step();
               // Holds entries 0 and 1, matching the two options the skill panel toggles between.
               this.skillList = new SkillList();
               this.skillList.add(0);
               this.skillList.add(1);
               break;
            default:
               break;
         }

         // Stages 2, 4, 6 and 9 open a story scene instead of free walking. Setting the overlay
         // and sub-menu flags routes keys to the menu, and storyPlaying makes keyPressed skip the
         // hotspot follow-ups when the scene ends. Stages 4, 6 and 9 advance and save at once;
         // stage 2 advances only when its scene finishes.
         switch (GameState.storyStage) {
            case 2:
               this.storyPlaying = true;
               this.overlayActive = true;
               this.subMenuActive = true;
               this.story.start(6);
               // The menu runs the story chapter's steps with the story's own texts and heads
               // instead of the village tables.
               this.menu.start(this.story.steps[StoryFlow.chapter], this.story.texts, this.story.sceneHeads);
               break;
            case 4:
               this.storyPlaying = true;
               this.overlayActive = true;
               this.subMenuActive = true;
               this.story.start(7);
               this.menu.start(this.story.steps[StoryFlow.chapter], this.story.texts, this.story.sceneHeads);
               GameState.storyStage = 5;
               Preferences.save();
               break;
            case 6:
               this.storyPlaying = true;
               this.overlayActive = true;
               this.subMenuActive = true;
               this.story.start(15);
               this.menu.start(this.story.steps[StoryFlow.chapter], this.story.texts, this.story.sceneHeads);
               GameState.storyStage = 7;
               Preferences.save();
               break;
            case 9:
               this.storyPlaying = true;
               this.overlayActive = true;
               this.subMenuActive = true;
               this.story.start(24);
               this.menu.start(this.story.steps[StoryFlow.chapter], this.story.texts, this.story.sceneHeads);
               GameState.storyStage = 10;
               Preferences.save();
               break;
            default:
               break;
         }

         this.game.currentScreen.loadingBar.step();
         MusicPlayer.getInstance().prepare("/music/village.mid");
         this.game.currentScreen.loadingBar.step();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Runs after the catch, so the loading bar completes even when a resource fails.
      this.game.currentScreen.loadingBar.finish();
   }

   /**
    * Draws back to front: map, spirits, exit arrow, villagers, interaction prompt, player, fires
    * in front of the player, then the active overlay or the walking soft keys. Every sprite except
    * the player advances its frames here; the player advances in update.
    */
   public final void paint(Graphics g) {
      GraphicsUtil.fillBackground(g, 0);
      // The map gets the horizontal scroll directly and a vertical offset of playerY - 256, which
      // is -64 with playerY at 192.
      this.scrollMap.render(g, this.worldOffsetX, this.playerY - 256);
      GraphicsUtil.resetClip(g);

      for (int i = 0; i < 10; i++) {
         int spiritIdx = this.spiritType[i];
         // Spirit positions are in world space, so the scroll is added. A shared sprite advances
         // once per spirit that uses it, so its frame rate grows with the number of spirits of
         // that type.
         this.spirits[spiritIdx].draw(g, this.spiritX[i] + this.worldOffsetX, this.spiritY[i]);
         this.spirits[spiritIdx].nextFrame();
      }

      // the exit arrow bobs sideways over six frames
      if (this.arrowBob >= 5) {
         this.arrowBob = 0;
      } else {
         this.arrowBob++;
      }

      // The arrow sits at world x 660 plus the bob offset. For example, with worldOffsetX 0 and
      // arrowBob 3 it is drawn at x 663, its bottom 15 pixels above playerY. The clip matches the
      // image so only the arrow is painted.
      g.setClip(this.arrowBob + 660 + this.worldOffsetX, this.playerY - this.villageArrow.getHeight() - 15, this.villageArrow.getWidth(), this.villageArrow.getHeight());
      g.drawImage(this.villageArrow, this.arrowBob + 660 + this.worldOffsetX, this.playerY - this.villageArrow.getHeight() - 15, 20);

      for (int i = 0; i < this.villagers.length; i++) {
         GraphicsUtil.resetClip(g);
         // Villager i is drawn at the top-left corner of hotspot i, so the order of the two arrays
         // must match.
         this.villagers[i].draw(g, this.hotspots[i][0] + this.worldOffsetX, this.hotspots[i][1]);
         this.villagers[i].nextFrame();
         // When a villager reports playing as false, a new random animation is picked, so idles
         // vary.
         if (!this.villagers[i].playing) {
            this.villagers[i].setAnimation(RandomUtil.range(0, this.villagers[i].getSequenceCount() - 1));
            this.villagers[i].loopCount = -1;
         }
      }

      if (this.hotspotHit) {
         // The prompt floats 68 pixels above the selected hotspot's top and plays the animation
         // numbered by that hotspot.
         this.pushSprite.draw(g, this.hotspots[this.selectedHotspot][0] + this.worldOffsetX, this.hotspots[this.selectedHotspot][1] - 68);
         this.pushSprite.nextFrame();
         if (!this.pushSprite.playing) {
            this.pushSprite.setAnimation(this.selectedHotspot);
            this.pushSprite.loopCount = -1;
         }

         ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)1, true, (byte)3);
      }

      GraphicsUtil.resetClip(g);
      // No scroll is added here, because playerX is already a screen position.
      this.player.draw(g, this.playerX, this.playerY);

      for (int i = 0; i < this.fireXs.length; i++) {
         GraphicsUtil.resetClip(g);
         int fireType = 0;
         // The fires at x 66 and 322 use sprite 1, and the other three use sprite 0.
         if (i < 2) {
            fireType = 1;
         }

         this.fireSprites[fireType].draw(g, this.fireXs[i] + this.worldOffsetX, 240);
         this.fireSprites[fireType].nextFrame();
         if (!this.fireSprites[fireType].playing) {
            this.fireSprites[fireType].setAnimation(fireType);
            this.fireSprites[fireType].loopCount = -1;
         }
      }

      // Only one overlay is drawn, chosen in the same priority order keyPressed uses to route
      // keys.
      if (this.overlayActive) {
         if (this.confirmShown) {
            this.dialog.draw(g, true, GameMain.langStrings[26] + GameMain.langStrings[23], 0, true, (byte)1, true, (byte)2);
         } else if (this.leaveShown) {
            this.dialog.draw(g, true, GameMain.langStrings[55], 0, true, (byte)1, true, (byte)2);
         } else if (this.subMenuActive) {
            GraphicsUtil.clipRect(g, 0, 0, 320, 240);
            this.menu.draw(g);
         } else if (this.shopOpen) {
            this.drawShop(g);
         } else if (this.statOpen) {
            this.drawStatPanel(g);
         } else if (this.weaponOpen) {
            this.drawWeaponEnhance(g);
         } else if (this.skillOpen) {
            this.drawSkillPanel(g);
         } else if (this.helpShown) {
            this.drawHelp(g);
         }
      } else {
         ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte)1, true, (byte)3);
      }
   }

   /**
    * Touch presses do nothing here; only the release is handled.
    */
   public final void pointerPressed(int x, int y) {
   }

   /**
    * A pointer release is handled as a release of key -5. That stops walking on the map, clears
    * the pressed stat arrow, or ends gold pouring in the enhancement panel.
    */
   public final void pointerReleased(int x, int y) {
      this.keyReleased(-5);
   }

   /**
    * Routes a key to walking and hotspot interaction when no overlay is active, and otherwise to
    * the highest-priority open overlay. update also calls this every tick with lastKey while
    * walking, so one movement branch runs once per tick.
    */
   public final void keyPressed(int keyCode) {
      // A key pressed while MenuScreen.suspended is set only restarts the music and is otherwise
      // dropped.
      if (MenuScreen.suspended) {
         MenuScreen.suspended = false;
         MusicPlayer.getInstance().replay();
         return;
      }

      if (!this.overlayActive) {
         switch (keyCode) {
            // On the map, -7 opens the quit confirmation and its dialog.
            case -7:
               this.overlayActive = true;
               this.confirmShown = true;
               this.dialog.open();
               break;
            case -6:
            case -5:
            case 103:
               // Interaction needs the player over a hotspot. It stops walking, switches to the
               // idle animation for the current facing, raises the overlay, and starts the
               // villager's opening script.
               if (this.hotspotHit) {
                  this.walking = false;
                  if (this.playerAnim != 0 && this.playerAnim != 1) {
                     this.playerAnim = 3;
                  } else {
                     this.playerAnim = 1;
                  }

                  this.player.setAnimation(this.playerAnim);
                  this.player.loopCount = -1;
                  this.overlayActive = true;
                  switch (keyCode) {
                     case -6:
                     case -5:
                     case 103:
                        switch (mode) {
                           case 0:
                              // Types 1, 2, 3 and 5 record variant 0 in their script field, so
                              // that when the menu finishes keyPressed knows to open the matching
                              // panel.
                              switch (this.hotspotTypes[this.selectedHotspot]) {
                                 case 0:
                                    this.subMenuActive = true;
                                    // The greeting villager gets a randomly chosen script variant
                                    // each time.
                                    this.menu.start(this.dialogTable[0][RandomUtil.range(0, 2)], this.dialogText, this.dialogHeads);
                                    break;
                                 case 1:
                                    this.subMenuActive = true;
                                    this.shopScript = 0;
                                    this.menu.start(this.dialogTable[1][this.shopScript], this.dialogText, this.dialogHeads);
                                    break;
                                 case 2:
                                    this.subMenuActive = true;
                                    this.weaponScript = 0;
                                    this.menu.start(this.dialogTable[2][this.weaponScript], this.dialogText, this.dialogHeads);
                                    break;
                                 case 3:
                                    this.subMenuActive = true;
                                    this.statScript = 0;
                                    this.menu.start(this.dialogTable[3][this.statScript], this.dialogText, this.dialogHeads);
                                    break;
                                 case 4:
                                    this.subMenuActive = true;
                                    this.menu.start(this.dialogTable[4][0], this.dialogText, this.dialogHeads);
                                    break;
                                 case 5:
                                    this.subMenuActive = true;
                                    this.skillScript = 0;
                                    this.menu.start(this.dialogTable[5][this.skillScript], this.dialogText, this.dialogHeads);
                                    break;
                                 case 6:
                                    this.subMenuActive = true;
                                    this.menu.start(this.dialogTable[6][RandomUtil.range(0, 1)], this.dialogText, this.dialogHeads);
                                    break;
                                 default:
                                    break;
                              }
                              break;
                           default:
                              break;
                        }
                        break;
                     default:
                        break;
                  }
               }
               break;
            case -4:
            case 104:
               // lastKey lets update replay this step every tick until keyReleased clears walking.
               this.lastKey = keyCode;
               this.walking = true;
               this.playerAnim = 0;
               // The player walks freely up to screen x 240. From there each step scrolls the
               // world 8 pixels instead.
               if (this.playerX >= 240) {
                  this.worldOffsetX -= 8;
                  // The map scrolls left until its right edge meets the 320-pixel screen edge, at
                  // offset 320 - tileSize * tileCount. After that the player sprite itself walks
                  // on.
                  if (this.worldOffsetX <= 320 - this.scrollMap.tileSize * this.scrollMap.tileCount) {
                     this.worldOffsetX = 320 - this.scrollMap.tileSize * this.scrollMap.tileCount;
                     this.playerX += 8;
                     // Walking to the right screen edge (x 320) stops movement and opens the leave
                     // prompt, which leaveShown selects in paint and keyPressed.
                     if (this.playerX >= 320) {
                        this.playerX = 320;
                        this.walking = false;
                        this.playerAnim = 1;
                        this.overlayActive = true;
                        this.leaveShown = true;
                        this.dialog.open();
                     }
                  }
               } else {
                  this.playerX += 8;
               }

               // The animation is reset only when it changes, so repeated steps do not restart the
               // walk cycle.
               if (this.player.currentAnim != this.playerAnim) {
                  this.player.setAnimation(this.playerAnim);
                  this.player.loopCount = -1;
               }
               break;
            case -3:
            case 102:
               this.lastKey = keyCode;
               this.walking = true;
               // Walking left mirrors walking right. The player walks down to screen x 80, then
               // the world scrolls right until worldOffsetX reaches 0, and then the player walks
               // on to x 0, where movement simply stops without any prompt.
               if (this.playerX <= 80) {
                  this.worldOffsetX += 8;
                  if (this.worldOffsetX >= 0) {
                     this.worldOffsetX = 0;
                     this.playerX -= 8;
                     if (this.playerX <= 0) {
                        this.playerX = 0;
                     }
                  }
               } else {
                  this.playerX -= 8;
               }

               // Here the walk-left animation is set after the move, while the right branch sets
               // its animation before moving.
               this.playerAnim = 2;
               if (this.player.currentAnim != this.playerAnim) {
                  this.player.setAnimation(this.playerAnim);
                  this.player.loopCount = -1;
               }
               break;
            default:
               break;
         }
         return;
      }

      // With an overlay up, the first set flag in this chain receives the key, in the same order
      // paint uses.
      if (this.confirmShown) {
         switch (keyCode) {
            case -7:
               // -7 dismisses the quit confirmation and returns to walking.
               this.overlayActive = false;
               this.confirmShown = false;
               break;
            case -6:
            case -5:
            case 103:
               this.overlayActive = false;
               // Confirming opens the main menu. The leave prompt at the map edge uses the other
               // variant and saves first.
               this.game.currentScreen.switchScene((byte)1, (byte)0, false, false);
               break;
            default:
               break;
         }
      } else if (this.leaveShown) {
         switch (keyCode) {
            case -7:
               this.overlayActive = false;
               this.leaveShown = false;
               break;
            case -6:
            case -5:
            case 103:
               // The leave prompt saves progress before switching, and passes a different pair of
               // arguments than the quit confirmation.
               Preferences.save();
               this.game.currentScreen.switchScene((byte)1, (byte)1, false, true);
               break;
            default:
               break;
         }
      } else if (this.subMenuActive) {
         // The menu consumes keys until it reports finished. It is then reset so it can be started
         // again for the next script.
         this.menu.handleKey(keyCode);
         if (this.menu.finished) {
            this.subMenuActive = false;
            this.menu.reset();
            // A story scene opened from load ends here instead of going through the hotspot
            // follow-ups. Stage 2 then opens help page 7 here and leaves helpShown set, so
            // later keys go to handleHelp.
            if (this.storyPlaying) {
               this.storyPlaying = false;
               this.story.reset();
               if (GameState.storyStage == 2) {
                  GameState.storyStage = 3;
                  Preferences.save();
                  this.game.currentScreen.setHelpPage(7);
                  this.helpShown = true;
                  return;
               }

               this.overlayActive = false;
               return;
            }

            // In the village, the follow-up depends on the hotspot type and on the script variant
            // last started. Variant 0 opens that villager's panel, and the closing variants just
            // return to walking.
            switch (mode) {
               case 0:
                  switch (this.hotspotTypes[this.selectedHotspot]) {
                     case 0:
                     case 4:
                     case 6:
                        this.overlayActive = false;
                        break;
                     case 1:
                        switch (this.shopScript) {
                           case 0:
                              this.shopOpen = true;
                              // Each panel points the shared shopUi and cursor sprites at its own
                              // animations when it opens: crafting uses 3 and 0, enhancement 2 and
                              // 3, stats 1 and 2, skills 4 and 3.
                              this.shopUi.setAnimation(3);
                              this.shopUi.loopCount = -1;
                              this.cursor.setAnimation(0);
                              this.cursor.loopCount = -1;
                              break;
                           case 1:
                           case 2:
                              this.overlayActive = false;
                              break;
                           default:
                              break;
                        }
                        break;
                     case 2:
                        switch (this.weaponScript) {
                           case 0:
                              this.weaponOpen = true;
                              this.selectedSlot = 0;
                              // progressX is the potential gained since the current level:
                              // stats[13 + slot] minus thresholds[slot][2 + power - 1]. For
                              // example, potential 150 with a previous threshold of 100 gives 50.
                              this.progressX = GameData.getStats()[13 + this.selectedSlot]
                                 - GameData.getThresholds()[this.selectedSlot][2 + GameData.getSpellPower(this.selectedSlot) - 1];
                              this.shopUi.setAnimation(2);
                              this.shopUi.loopCount = -1;
                              this.cursor.setAnimation(3);
                              this.cursor.loopCount = -1;
                              break;
                           case 1:
                              this.overlayActive = false;
                              break;
                           default:
                              break;
                        }
                        break;
                     case 3:
                        switch (this.statScript) {
                           case 0:
                              this.statOpen = true;
                              this.shopUi.setAnimation(1);
                              this.shopUi.loopCount = -1;
                              this.cursor.setAnimation(2);
                              this.cursor.loopCount = -1;
                              // Pending points start from zero each time the stat panel opens.
                              this.selectedRow = 0;
                              this.hasPending = false;
                              this.pendingVitality = 0;
                              this.pendingMana = 0;
                              this.pendingStrength = 0;
                              this.pendingConstitution = 0;
                              this.pendingAgility = 0;
                              this.pendingBody = 0;
                              this.pendingLuck = 0;
                              this.pendingInsight = 0;
                              break;
                           case 1:
                           case 2:
                              this.overlayActive = false;
                              break;
                           default:
                              break;
                        }
                        break;
                     case 5:
                        switch (this.skillScript) {
                           case 0:
                              this.skillOpen = true;
                              this.selectedOption = 0;
                              this.shopUi.setAnimation(4);
                              this.shopUi.loopCount = -1;
                              this.cursor.setAnimation(3);
                              this.cursor.loopCount = -1;
                              break;
                           case 1:
                              this.overlayActive = false;
                              break;
                           default:
                              break;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }
         }
      } else if (this.shopOpen) {
         this.handleShopKey(keyCode);
      } else if (this.statOpen) {
         this.handleStatKey(keyCode);
      } else if (this.weaponOpen) {
         this.handleWeaponKey(keyCode);
      } else if (this.skillOpen) {
         this.handleSkillKey(keyCode);
      } else if (this.helpShown) {
         this.handleHelp(keyCode);
      }
   }

   /**
    * On the map, a release ends walking and settles to the idle animation for the last facing. In
    * the stat panel it clears the pressed arrow, and in the enhancement panel it can stop gold
    * pouring. Other overlays ignore releases.
    */
   public final void keyReleased(int keyCode) {
      if (!this.overlayActive) {
         this.walking = false;
         if (this.playerAnim != 0 && this.playerAnim != 1) {
            this.playerAnim = 3;
         } else {
            this.playerAnim = 1;
         }

         this.player.setAnimation(this.playerAnim);
         this.player.loopCount = -1;
      } else if (this.statOpen) {
         this.pressedArrow = 0;
      } else if (this.weaponOpen) {
         // Only -5 and 103 end holding, the same keys handleWeaponKey uses to start it.
         switch (keyCode) {
            case -5:
            case 103:
               this.holding = false;
               break;
            default:
               break;
         }
      }
   }

   /**
    * Per-tick logic. It keeps the music going, repeats walking, moves the spirits, advances the
    * player animation, finds the hotspot under the player, and drives the dialog animation for
    * prompts that are opening.
    */
   public final void update() {
      MusicPlayer.getInstance().restartIfNotPlaying();
      if (this.walking) {
         // While a direction is held, the last key is replayed every tick, so movement continues
         // without repeat events. keyReleased clears walking.
         this.keyPressed(this.lastKey);
      }

      // Each tick a spirit moves one part in steps of its remaining distance on each axis, where
      // steps is RandomUtil.range(8, 15) + 1, so it slows as it nears the target. For example, x
      // 100 heading for 400 with steps 11 moves 27 pixels, to 127.
      for (int i = 0; i < 10; i++) {
         if (this.spiritX[i] > this.spiritTargetX[i]) {
            this.spiritDirX[i] = -1;
         } else if (this.spiritX[i] < this.spiritTargetX[i]) {
            this.spiritDirX[i] = 1;
         }

         if (this.spiritY[i] > this.spiritTargetY[i]) {
            this.spiritDirY[i] = -1;
         } else if (this.spiritY[i] < this.spiritTargetY[i]) {
            this.spiritDirY[i] = 1;
         }

         // Integer division makes the step 0 once the remaining distance is smaller than steps, so
         // the spirit can stall on that axis short of its target.
         int steps = RandomUtil.range(8, 15) + 1;
         this.spiritStepX[i] = Math.abs(this.spiritTargetX[i] - this.spiritX[i]) / steps;
         this.spiritStepY[i] = Math.abs(this.spiritTargetY[i] - this.spiritY[i]) / steps;
         this.spiritX[i] += this.spiritStepX[i] * this.spiritDirX[i];
         this.spiritY[i] += this.spiritStepY[i] * this.spiritDirY[i];
         // Collision.intersects gets the spirit position and a 20 by 20 box centred on the target.
         // On a hit, a new random target is drawn within the same ranges as in load.
         if (Collision.intersects(
            this.spiritX[i],
            this.spiritY[i],
            this.spiritTargetX[i] - 10,
            this.spiritTargetY[i] - 10,
            20,
            20
         )) {
            this.spiritTargetX[i] = RandomUtil.range(10, 700);
            this.spiritTargetY[i] = RandomUtil.range(30, 150);
         }
      }

      // The player's frames advance here rather than in paint. When the animation stops, it
      // restarts with playerAnim.
      this.player.nextFrame();
      if (!this.player.playing) {
         this.player.setAnimation(this.playerAnim);
         this.player.loopCount = -1;
      }

      // The test is in screen space: each rectangle's world x is shifted by worldOffsetX and a
      // further 10 pixels left. The loop stops at the first hit, so when rectangles overlap the
      // lowest index wins. With no hit, hotspotHit ends false and selectedHotspot keeps its old
      // value.
      for (int i = 0; i < this.hotspots.length; i++) {
         if (!Collision.intersects(
            this.playerX,
            this.playerY,
            this.hotspots[i][0] + this.worldOffsetX - 10,
            this.hotspots[i][1],
            this.hotspots[i][2],
            this.hotspots[i][3]
         )) {
            this.hotspotHit = false;
         } else {
            this.hotspotHit = true;
            this.selectedHotspot = i;
            // The prompt animation changes only when the hotspot changes, so it does not restart
            // every tick.
            if (this.selectedHotspot != this.pushSprite.currentAnim) {
               this.pushSprite.setAnimation(this.selectedHotspot);
               this.pushSprite.loopCount = -1;
            }
            break;
         }
      }

      // dialog.update runs for the quit confirmation, the leave prompt, a pending stat
      // confirmation and a skill confirmation, and only while DialogBox.showing is false. While
      // the sub-menu is active, menu.begin is called every tick instead.
      if (this.overlayActive) {
         if (this.confirmShown && !DialogBox.showing) {
            this.dialog.update();
         }

         if (!this.leaveShown || DialogBox.showing) {
            if (this.subMenuActive) {
               this.menu.begin();
               return;
            }

            if ((!this.statOpen || !this.confirmPending || DialogBox.showing)
               && (!this.skillOpen || !this.confirmActive || DialogBox.showing)) {
               return;
            }
         }

         this.dialog.update();
      }
   }

   /**
    * Releases the scene: cached resources are cleaned and cleared, every field is nulled, the help
    * assets are unloaded and the music stops before a collection is requested. load must run again
    * before the next paint or update.
    */
   public final void unload() {
      ResourceCleaner.clean();
      this.scrollMap = null;
      this.goldNumYellow = null;
      this.numImage5 = null;
      this.numGreen = null;
      this.numRed = null;
      this.numWhite = null;
      this.numBig = null;
      this.player = null;
      this.hotspots = null;
      this.hotspotTypes = null;
      this.villagers = null;
      this.fireSprites = null;
      this.fireXs = null;
      this.menu = null;
      this.dialogTable = null;
      this.dialogText = null;
      this.dialog = null;
      this.dialogHeads = null;
      this.shopUi = null;
      this.cursor = null;
      this.pushSprite = null;
      this.stocktakingSprite = null;
      this.lockImage = null;
      this.selectedItemA = null;
      this.selectedItemB = null;
      this.craftResult = null;
      this.arrowImage = null;
      this.villageArrow = null;
      this.doneImage = null;
      this.doneEffect = null;
      this.plusImage = null;
      this.statDone = null;
      this.addEffect = null;
      this.spellLockImage = null;
      this.holdImage = null;
      this.magicNameImage = null;
      this.progressBar = null;
      this.levelUpEffect = null;
      this.skillList = null;
      this.spirits = null;
      this.spiritType = null;
      this.spiritX = null;
      this.spiritY = null;
      this.spiritTargetX = null;
      this.spiritTargetY = null;
      this.spiritStepX = null;
      this.spiritStepY = null;
      this.spiritDirX = null;
      this.spiritDirY = null;
      this.game.currentScreen.unloadHelpAssets();
      ResourceLoader.clear();
      MusicPlayer.getInstance().stop();
      System.gc();
   }

   /**
    * Only closes the music player. The first key pressed while MenuScreen.suspended is set replays
    * it.
    */
   public final void pause() {
      MusicPlayer.getInstance().closePlayer();
   }

   /**
    * Draws the crafting panel for shopState 0, 1 or 2. In states 0 and 1, listFocus decides
    * whether the cursor walks the inventory row or rests on the ingredient slot above it. State 2
    * shows the cost preview, the mixing animation, or the finished result with its flight into the
    * first slot.
    */
   private void drawShop(Graphics g) {
      GraphicsUtil.clipRect(g, 0, 0, 320, 240);
      this.shopUi.draw(g, this.centerX, this.centerY);
      // With the centre at 160, 222, the panel's top-left corner is at 72, 18. labelX and labelY,
      // at 74 and 86, are where drawLabel writes the bottom text, 168 pixels wide.
      int panelX = this.centerX - 88;
      int panelY = this.centerY - 204;
      int labelX = panelX + 2;
      int labelY = panelY + 68;
      switch (this.shopState) {
         case 0:
            for (int i = 0; i < 3; i++) {
               // State 0 draws three of these numImage5 marks 43 pixels apart, at x 113, 156 and
               // 199. State 1 drops the first and state 2 keeps only the last.
               FontUtil.drawNumber(g, this.numImage5, 12, true, 10, this.centerX - 47 + i * 43, this.centerY - 169);
            }

            if (this.listFocus) {
               // While the list has focus, the lock image covers the first ingredient slot.
               GraphicsUtil.clipRect(g, panelX + 34, panelY + 29, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.setClip(panelX + 34, panelY + 29, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.drawImage(this.lockImage, panelX + 34, panelY + 29, 20);
               GraphicsUtil.resetClip(g);
               // The cursor walks six slots per page spaced 26 pixels apart. For example,
               // listIndex 8 is column 2, drawn at panelX + 22 + 52.
               this.cursor.draw(g, panelX + 22 + this.listIndex % 6 * 26, panelY + 111);
               this.cursor.nextFrame();
               if (!this.cursor.playing) {
                  this.cursor.setAnimation(0);
                  this.cursor.loopCount = -1;
               }

               // listIndex can run past the inventory size, up to 17. The item name and the
               // confirm soft key appear only for an occupied slot.
               if (this.listIndex < GameData.inventory.items.size()) {
                  this.drawLabel(g, InventoryList.names[GameData.inventory.get(this.listIndex).id], -1, labelX, labelY, 168);
               }

               if (this.listIndex < GameData.inventory.items.size()) {
                  ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)1, true, (byte)3);
               } else {
                  ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte)1, true, (byte)3);
               }
            } else {
               GraphicsUtil.resetClip(g);
               this.buildHitBox(panelX + 45, panelY + 40);
               this.cursor.draw(g, panelX + 45, panelY + 40);
               this.cursor.nextFrame();
               if (!this.cursor.playing) {
                  this.cursor.setAnimation(0);
                  this.cursor.loopCount = -1;
               }

               this.drawLabel(g, GameMain.langStrings[59], -1, labelX, labelY, 168);
               ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)9, true, (byte)10);
            }

            this.drawItemSlots(g, panelX + 14, panelY + 105);
            // Page arrows: the right-edge arrow shows on pages 0 and 1 and the left-edge arrow on
            // pages 1 and 2. Both come from the left half of arrowImage, and the right-edge one is
            // drawn through GraphicsUtil.drawRegion with transform 2.
            switch (this.listPage) {
               case 0:
                  GraphicsUtil.drawRegion(
                     g, this.arrowImage, 0, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), 2, panelX + 166, panelY + 107, 20
                  );
                  break;
               case 1:
                  g.setClip(panelX + 1, panelY + 107, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight());
                  g.drawImage(this.arrowImage, panelX + 1, panelY + 107, 20);
                  GraphicsUtil.drawRegion(
                     g, this.arrowImage, 0, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), 2, panelX + 166, panelY + 107, 20
                  );
                  break;
               case 2:
                  g.setClip(panelX + 1, panelY + 107, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight());
                  g.drawImage(this.arrowImage, panelX + 1, panelY + 107, 20);
                  break;
               default:
                  break;
            }

            this.drawCraftInfo(g, false);
            return;
         case 1:
            for (int i = 0; i < 2; i++) {
               FontUtil.drawNumber(g, this.numImage5, 12, true, 10, this.centerX - 4 + i * 43, this.centerY - 169);
            }

            if (this.listFocus) {
               g.setClip(panelX + 37, panelY + 32, 14, 14);
               // Item icons come from a sheet of 14-pixel tiles in three columns: column id % 3,
               // row id / 3. For example, id 7 is column 1, row 2, so the sheet is drawn shifted
               // by -14 and -28 behind a 14 by 14 clip.
               g.drawImage(
                  InventoryList.itemIcons,
                  panelX + 37 - this.selectedItemA.id % 3 * 14,
                  panelY + 32 - this.selectedItemA.id / 3 * 14,
                  20
               );
               GraphicsUtil.clipRect(g, panelX + 77, panelY + 29, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.setClip(panelX + 77, panelY + 29, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.drawImage(this.lockImage, panelX + 77, panelY + 29, 20);
               GraphicsUtil.resetClip(g);
               this.cursor.draw(g, panelX + 22 + this.listIndex % 6 * 26, panelY + 111);
               this.cursor.nextFrame();
               if (!this.cursor.playing) {
                  this.cursor.setAnimation(0);
                  this.cursor.loopCount = -1;
               }

               if (this.listIndex < GameData.inventory.items.size()) {
                  this.drawLabel(g, InventoryList.names[GameData.inventory.get(this.listIndex).id], -1, labelX, labelY, 168);
               }

               if (this.listIndex < GameData.inventory.items.size()) {
                  ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)1, true, (byte)3);
               } else {
                  ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte)1, true, (byte)3);
               }
            } else {
               g.setClip(panelX + 37, panelY + 32, 14, 14);
               g.drawImage(
                  InventoryList.itemIcons,
                  panelX + 37 - this.selectedItemA.id % 3 * 14,
                  panelY + 32 - this.selectedItemA.id / 3 * 14,
                  20
               );
               GraphicsUtil.resetClip(g);
               this.buildHitBox(panelX + 88, panelY + 40);
               this.cursor.draw(g, panelX + 88, panelY + 40);
               this.cursor.nextFrame();
               if (!this.cursor.playing) {
                  this.cursor.setAnimation(0);
                  this.cursor.loopCount = -1;
               }

               this.drawLabel(g, GameMain.langStrings[60], -1, labelX, labelY, 168);
               ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)9, true, (byte)3);
            }

            this.drawItemSlots(g, panelX + 14, panelY + 105);
            // The first ingredient's inventory slot keeps the lock image whenever its page is
            // shown, at 11 + (index % 6) * 26 from the panel's left edge.
            if (this.listPage == this.firstSelected / 6) {
               GraphicsUtil.clipRect(g, panelX + 11 + this.firstSelected % 6 * 26, panelY + 100, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.setClip(panelX + 11 + this.firstSelected % 6 * 26, panelY + 100, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.drawImage(this.lockImage, panelX + 11 + this.firstSelected % 6 * 26, panelY + 100, 20);
            }

            switch (this.listPage) {
               case 0:
                  GraphicsUtil.drawRegion(
                     g, this.arrowImage, 0, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), 2, panelX + 166, panelY + 107, 20
                  );
                  break;
               case 1:
                  g.setClip(panelX + 1, panelY + 107, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight());
                  g.drawImage(this.arrowImage, panelX + 1, panelY + 107, 20);
                  GraphicsUtil.drawRegion(
                     g, this.arrowImage, 0, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), 2, panelX + 166, panelY + 107, 20
                  );
                  break;
               case 2:
                  g.setClip(panelX + 1, panelY + 107, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight());
                  g.drawImage(this.arrowImage, panelX + 1, panelY + 107, 20);
                  break;
               default:
                  break;
            }

            this.drawCraftInfo(g, false);
            return;
         case 2:
            // Once craftedReady is set, the result has become the equipped item. While placingItem
            // is set it flies into the first slot; after that, confirm leaves the shop.
            if (this.craftedReady) {
               g.setClip(panelX + 10, panelY + 32, this.doneImage.getWidth(), this.doneImage.getHeight());
               g.drawImage(this.doneImage, panelX + 10, panelY + 32, 20);
               if (this.placingItem) {
                  g.setClip(this.dragX, this.dragY, 14, 14);
                  g.drawImage(
                     InventoryList.itemIcons,
                     this.dragX - GameData.equipped.id % 3 * 14,
                     this.dragY - GameData.equipped.id / 3 * 14,
                     20
                  );
                  GraphicsUtil.resetClip(g);
                  this.cursor.draw(g, this.dragX + 14 + 5, this.dragY);
                  this.cursor.nextFrame();
                  if (!this.cursor.playing) {
                     this.cursor.setAnimation(1);
                     this.cursor.loopCount = -1;
                  }

                  // dragTimer counts only while the done effect reports it is not playing. Once
                  // the count passes 15, the icon starts moving.
                  if (!this.doneEffect.playing) {
                     this.dragTimer++;
                  } else {
                     GraphicsUtil.resetClip(g);
                     this.doneEffect.draw(g, panelX + 90, panelY + 35);
                     this.doneEffect.nextFrame();
                  }

                  // after a short pause the new item flies into the first inventory slot
                  if (this.dragTimer > 15) {
                     int slotX = panelX + 14;
                     int slotY = panelY + 103;
                     // Each frame moves a fifth of the remaining distance plus one pixel, so the
                     // icon always advances. For example, 60 pixels away moves 13.
                     int stepX = Math.abs(this.dragX - slotX) / 5 + 1;
                     int stepY = Math.abs(this.dragY - slotY) / 5 + 1;
                     if (this.dragX > slotX) {
                        stepX *= -1;
                     }

                     if (this.dragY > slotY) {
                        stepY *= -1;
                     }

                     this.dragX += stepX;
                     this.dragY += stepY;
                     // On arrival, the timer and the done effect are reset for the next craft.
                     if (Collision.intersects(this.dragX, this.dragY, slotX - 10, slotY - 10, 14, 14)) {
                        this.placingItem = false;
                        this.dragTimer = 0;
                        this.doneEffect.setAnimation(0);
                        this.doneEffect.loopCount = -1;
                     }
                  }
               } else {
                  // After the flight, the new equipped item rests in the first inventory slot.
                  g.setClip(panelX + 14, panelY + 103, 14, 14);
                  g.drawImage(
                     InventoryList.itemIcons,
                     panelX + 14 - GameData.equipped.id % 3 * 14,
                     panelY + 103 - GameData.equipped.id / 3 * 14,
                     20
                  );
               }

               this.drawLabel(g, InventoryList.names[GameData.equipped.id], -1, labelX, labelY, 168);
               // In this view the first slot belongs to the equipped item, so at most five
               // inventory items follow, each shifted one slot (26 pixels) right. With more than
               // five, the right-edge arrow appears.
               if (GameData.inventory.items.size() <= 5) {
                  for (int i = 0; i < GameData.inventory.items.size(); i++) {
                     Item item;
                     if ((item = GameData.inventory.get(i)) != null) {
                        g.setClip(panelX + 14 + (i + 1) * 26, panelY + 103, 14, 14);
                        g.drawImage(InventoryList.itemIcons, panelX + 14 - item.id % 3 * 14 + (i + 1) * 26, panelY + 103 - item.id / 3 * 14, 20);
                        FontUtil.drawNumber(g, this.numWhite, 15, false, item.count, panelX + 14 + (i + 1) * 26, panelY + 103 + 14 - 5);
                     }
                  }
               } else {
                  for (int i = 0; i < 5; i++) {
                     Item item;
                     if ((item = GameData.inventory.get(i)) != null) {
                        g.setClip(panelX + 14 + (i + 1) * 26, panelY + 103, 14, 14);
                        g.drawImage(InventoryList.itemIcons, panelX + 14 - item.id % 3 * 14 + (i + 1) * 26, panelY + 103 - item.id / 3 * 14, 20);
                        FontUtil.drawNumber(g, this.numWhite, 15, false, item.count, panelX + 14 + (i + 1) * 26, panelY + 103 + 14 - 5);
                     }
                  }

                  GraphicsUtil.drawRegion(
                     g, this.arrowImage, 0, 0, this.arrowImage.getWidth() >> 1, this.arrowImage.getHeight(), 2, panelX + 166, panelY + 107, 20
                  );
               }

               this.drawCraftInfo(g, false);
               if (!this.placingItem) {
                  ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)11, false, (byte)3);
                  return;
               }
               break;
            }

            // From here on, state 2 is either the preview or the mixing animation. Both ingredient
            // icons are shown, and the cursor rests on the third slot.
            FontUtil.drawNumber(g, this.numImage5, 12, true, 10, this.centerX + 39, this.centerY - 169);
            g.setClip(panelX + 37, panelY + 32, 14, 14);
            g.drawImage(
               InventoryList.itemIcons,
               panelX + 37 - this.selectedItemA.id % 3 * 14,
               panelY + 32 - this.selectedItemA.id / 3 * 14,
               20
            );
            g.setClip(panelX + 80, panelY + 32, 14, 14);
            g.drawImage(
               InventoryList.itemIcons,
               panelX + 80 - this.selectedItemB.id % 3 * 14,
               panelY + 32 - this.selectedItemB.id / 3 * 14,
               20
            );
            GraphicsUtil.resetClip(g);
            this.buildHitBox(panelX + 131, panelY + 40);
            this.cursor.draw(g, panelX + 131, panelY + 40);
            this.cursor.nextFrame();
            if (!this.cursor.playing) {
               this.cursor.setAnimation(0);
               this.cursor.loopCount = -1;
            }

            this.drawItemSlots(g, panelX + 14, panelY + 105);
            // Both chosen inventory slots carry the lock image while their page is shown.
            if (this.listPage == this.firstSelected / 6) {
               GraphicsUtil.clipRect(g, panelX + 11 + this.firstSelected % 6 * 26, panelY + 100, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.setClip(panelX + 11 + this.firstSelected % 6 * 26, panelY + 100, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.drawImage(this.lockImage, panelX + 11 + this.firstSelected % 6 * 26, panelY + 100, 20);
            }

            if (this.listPage == this.secondSelected / 6) {
               GraphicsUtil.clipRect(g, panelX + 11 + this.secondSelected % 6 * 26, panelY + 100, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.setClip(panelX + 11 + this.secondSelected % 6 * 26, panelY + 100, this.lockImage.getWidth(), this.lockImage.getHeight());
               g.drawImage(this.lockImage, panelX + 11 + this.secondSelected % 6 * 26, panelY + 100, 20);
            }

            // Preview mode adds the cost and the stat differences the result would bring.
            this.drawCraftInfo(g, true);
            if (this.craftingInProgress) {
               // While mixing, stocktakingSprite plays over the panel, clipped to its 176 by 204
               // area, and each finished play counts toward the three needed.
               GraphicsUtil.clipRect(g, panelX, panelY, 176, 204);
               this.stocktakingSprite.draw(g, 160, 120);
               this.stocktakingSprite.nextFrame();
               if (!this.stocktakingSprite.playing) {
                  // the mixing animation plays three times before the result appears
                  this.mixPlays++;
                  // The mixing animation must complete three times before the result appears.
                  // mixPlays counts the plays and is cleared for the next craft.
                  if (this.mixPlays >= 3) {
                     this.mixPlays = 0;
                     this.craftingInProgress = false;
                     this.craftedReady = true;
                     this.shopUi.setFrame(1);
                     // The inventory and the equipped item change only when mixing ends. Gold was
                     // already taken when the craft was confirmed.
                     GameData.inventory.remove(this.selectedItemA);
                     GameData.inventory.remove(this.selectedItemB);
                     this.selectedItemA = null;
                     this.selectedItemB = null;
                     GameData.equipped = this.craftResult;
                     this.placingItem = true;
                     this.dragTimer = 0;
                     // The flight starts just right of the done image, level with its top.
                     this.dragX = panelX + 10 + this.doneImage.getWidth();
                     this.dragY = panelY + 32;
                     this.cursor.setAnimation(1);
                     this.cursor.loopCount = -1;
                     return;
                  }

                  this.stocktakingSprite.setAnimation(0);
                  this.stocktakingSprite.loopCount = -1;
                  return;
               }
               break;
            }

            // A failed payment shows the not-enough-gold text. -7 is then the only key that
            // returns to choosing the second ingredient.
            if (this.insufficientGold) {
               this.drawLabel(g, GameMain.langStrings[62], -1, labelX, labelY, 168);
               ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte)5, true, (byte)3);
               return;
            }

            this.drawLabel(g, GameMain.langStrings[61], -1, labelX, labelY, 168);
            ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)5, true, (byte)6);
            break;
         default:
            break;
      }
   }

   /**
    * Takes a centre point and shifts it left and up by half the lock image's size. This gives the
    * top-left corner of a box with the lock image's width and height.
    */
   private void buildHitBox(int l, int t) {
      l -= this.lockImage.getWidth() >> 1;
      t -= this.lockImage.getHeight() >> 1;
      int[] hitBox = new int[]{l, t, this.lockImage.getWidth(), this.lockImage.getHeight()};
   }

   /**
    * Key handling for the crafting panel, following the same states as drawShop. -7 always steps
    * back one level. Every change that alters the bottom text calls resetLabelScroll, so a long
    * label starts again from the right.
    */
   private void handleShopKey(int key) {
      switch (this.shopState) {
         case 0:
            if (this.listFocus) {
               switch (key) {
                  case -7:
                     this.listFocus = false;
                     break;
                  case -6:
                  case -5:
                  case 103:
                     // Confirm accepts only a slot that holds an item. That index and item become
                     // the first ingredient, and the cursor restarts at slot 0 for the second
                     // pick.
                     if (this.listIndex < GameData.inventory.items.size()) {
                        this.listFocus = false;
                        this.shopState = 1;
                        this.firstSelected = this.listIndex;
                        this.selectedItemA = GameData.inventory.get(this.firstSelected);
                        this.listPage = 0;
                        this.listIndex = 0;
                        this.resetLabelScroll(this.centerX - 86, 168);
                     }
                     break;
                  case -4:
                  case 104:
                     // The cursor stops at 17, the last of three pages of six. listPage follows
                     // it; for example, listIndex 13 is page 2.
                     this.listIndex++;
                     if (this.listIndex >= 17) {
                        this.listIndex = 17;
                     }

                     this.listPage = this.listIndex / 6;
                     this.resetLabelScroll(this.centerX - 86, 168);
                     break;
                  case -3:
                  case 102:
                     this.listIndex--;
                     if (this.listIndex < 0) {
                        this.listIndex = 0;
                     }

                     this.listPage = this.listIndex / 6;
                     this.resetLabelScroll(this.centerX - 86, 168);
                     break;
                  default:
                     break;
               }
            } else {
               switch (key) {
                  // Leaving the shop from the ingredient slot starts closing script variant 2,
                  // whose end returns to walking.
                  case -7:
                     this.shopOpen = false;
                     this.resetLabelScroll(this.centerX - 86, 168);
                     this.subMenuActive = true;
                     this.shopScript = 2;
                     this.menu.start(this.dialogTable[1][this.shopScript], this.dialogText, this.dialogHeads);
                     break;
                  case -6:
                  case -5:
                  case 103:
                     this.listFocus = true;
                     this.listPage = 0;
                     this.listIndex = 0;
                     this.resetLabelScroll(this.centerX - 86, 168);
                     break;
                  default:
                     break;
               }
            }
            break;
         case 1:
            if (this.listFocus) {
               switch (key) {
                  case -7:
                     this.listFocus = false;
                     this.resetLabelScroll(this.centerX - 86, 168);
                     break;
                  case -6:
                  case -5:
                  case 103:
                     if (this.listIndex < GameData.inventory.items.size()) {
                        this.listFocus = false;
                        this.shopState = 2;
                        this.secondSelected = this.listIndex;
                        this.selectedItemB = GameData.inventory.get(this.secondSelected);
                        // The result is computed as soon as the second item is picked, so the
                        // preview can show its cost and stats.
                        this.craftResult = InventoryList.combine(this.selectedItemA, this.selectedItemB);
                        this.listPage = 0;
                        this.listIndex = 0;
                        this.resetLabelScroll(this.centerX - 86, 168);
                     }
                     break;
                  case -4:
                  case 104:
                     this.listIndex++;
                     // The first ingredient's slot is skipped. If the skip would pass 17, the
                     // cursor steps back two instead: with firstSelected 17 and listIndex 16,
                     // moving right goes 17, then 18, and ends at 16.
                     if (this.listIndex == this.firstSelected) {
                        this.listIndex++;
                        if (this.listIndex > 17) {
                           this.listIndex -= 2;
                        }
                     } else if (this.listIndex >= 17) {
                        this.listIndex = 17;
                     }

                     this.listPage = this.listIndex / 6;
                     this.resetLabelScroll(this.centerX - 86, 168);
                     break;
                  case -3:
                  case 102:
                     this.listIndex--;
                     // Moving left mirrors this: with firstSelected 0 and listIndex 1, the cursor
                     // goes 0, then -1, and ends back at 1.
                     if (this.listIndex == this.firstSelected) {
                        this.listIndex--;
                        if (this.listIndex < 0) {
                           this.listIndex += 2;
                        }
                     } else if (this.listIndex < 0) {
                        this.listIndex = 0;
                     }

                     this.listPage = this.listIndex / 6;
                     this.resetLabelScroll(this.centerX - 86, 168);
                     break;
                  default:
                     break;
               }
            } else {
               switch (key) {
                  case -7:
                     // Backing out of the second pick also drops the first ingredient and returns
                     // to state 0.
                     this.shopState = 0;
                     this.firstSelected = 0;
                     this.selectedItemA = null;
                     this.listPage = 0;
                     this.listIndex = 0;
                     this.resetLabelScroll(this.centerX - 86, 168);
                     break;
                  case -6:
                  case -5:
                  case 103:
                     this.listFocus = true;
                     this.listIndex = 0;

                     // skip the slot already chosen as the first ingredient
                     while (this.listIndex == this.firstSelected) {
                        this.listIndex++;
                     }

                     this.listPage = this.listIndex / 6;
                     this.resetLabelScroll(this.centerX - 86, 168);
                     break;
                  default:
                     break;
               }
            }
            break;
         case 2:
            if (this.craftedReady) {
               if (!this.placingItem) {
                  switch (key) {
                     case -6:
                     case -5:
                     case 103:
                        // Leaving after a craft starts closing script variant 1 and adds the
                        // result to the inventory. It also resets every selection, so the next
                        // visit starts in state 0.
                        this.craftedReady = false;
                        this.shopOpen = false;
                        this.subMenuActive = true;
                        this.shopScript = 1;
                        this.menu.start(this.dialogTable[1][this.shopScript], this.dialogText, this.dialogHeads);
                        GameData.inventory.add(this.craftResult);
                        this.craftResult = null;
                        this.listFocus = false;
                        this.shopState = 0;
                        this.firstSelected = 0;
                        this.secondSelected = 0;
                        this.listPage = 0;
                        this.listIndex = 0;
                        this.resetLabelScroll(this.centerX - 86, 168);
                        break;
                     default:
                        break;
                  }
               }
            } else if (!this.craftingInProgress) {
               if (this.insufficientGold) {
                  switch (key) {
                     case -7:
                        this.insufficientGold = false;
                        this.shopState = 1;
                        this.secondSelected = 0;
                        this.selectedItemB = null;
                        this.craftResult = null;
                        this.listPage = 0;
                        this.listIndex = 0;
                        this.resetLabelScroll(this.centerX - 86, 168);
                        break;
                     default:
                        break;
                  }
               } else {
                  switch (key) {
                     case -7:
                        this.shopState = 1;
                        this.secondSelected = 0;
                        this.selectedItemB = null;
                        this.craftResult = null;
                        this.listPage = 0;
                        this.listIndex = 0;
                        this.resetLabelScroll(this.centerX - 86, 168);
                        break;
                     case -6:
                     case -5:
                     case 103:
                        // The cost grows with the square of the result's level: level 3 costs 3 *
                        // 3 * 200 = 1800 gold. When enough gold is held it is taken at once and
                        // mixing starts. Otherwise nothing is charged and the warning shows.
                        int cost = this.craftResult.level * this.craftResult.level * 200;
                        if (GameData.getGold() - cost >= 0) {
                           GameData.setGold(GameData.getGold() - cost);
                           this.craftingInProgress = true;
                           this.stocktakingSprite.setAnimation(0);
                           this.stocktakingSprite.loopCount = -1;
                        } else {
                           this.insufficientGold = true;
                        }

                        this.resetLabelScroll(this.centerX - 86, 168);
                        return;
                     default:
                        break;
                  }
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Draws one page of six inventory icons with their counts, 26 pixels apart. With six or fewer
    * items, only page 0 draws anything. With more, page p shows items 6p to 6p + 5, and a null
    * from inventory.get leaves that slot empty. Counts sit 5 pixels above each icon's bottom edge.
    */
   private void drawItemSlots(Graphics g, int startX, int startY) {
      InventoryList list = GameData.inventory;
      if (list.items.size() <= 6 && this.listPage == 0) {
         for (int i = 0; i < list.items.size(); i++) {
            Item item;
            if ((item = GameData.inventory.get(i)) != null) {
               g.setClip(startX + i * 26, startY, 14, 14);
               g.drawImage(
                  InventoryList.itemIcons, startX - item.id % 3 * 14 + i * 26, startY - item.id / 3 * 14, 20
               );
               FontUtil.drawNumber(g, this.numWhite, 15, false, item.count, startX + i * 26, startY + 14 - 5);
            }
         }
      } else if (list.items.size() > 6) {
         for (int i = 0; i < 6; i++) {
            Item item;
            if ((item = GameData.inventory.get(6 * this.listPage + i)) != null) {
               g.setClip(startX + i * 26, startY, 14, 14);
               g.drawImage(
                  InventoryList.itemIcons, startX - item.id % 3 * 14 + i * 26, startY - item.id / 3 * 14, 20
               );
               FontUtil.drawNumber(g, this.numWhite, 15, false, item.count, startX + i * 26, startY + 14 - 5);
            }
         }
      }
   }

   /**
    * Writes the gold total and the six stats of the equipped item. In preview it also shows the
    * craft cost and compares each stat with craftResult. An equal stat stays in its usual place; a
    * different one moves 10 pixels left to make room for a green gain or a red loss. For example,
    * equipped attack 20 against result attack 25 prints 20 and then a green 5.
    */
   private void drawCraftInfo(Graphics g, boolean preview) {
      GraphicsUtil.resetClip(g);
      int panelX = this.centerX - 88;
      int panelY = this.centerY - 204;
      if (preview) {
         FontUtil.drawNumber(g, this.goldNumYellow, 10, false, GameData.getGold(), panelX + 115, panelY + 130);
         FontUtil.drawNumber(g, this.numRed, 15, true, 14, panelX + 125, panelY + 133);
         // The cost shown here uses the same level * level * 200 formula that handleShopKey
         // charges.
         FontUtil.drawNumber(g, this.numRed, 15, false, this.craftResult.level * this.craftResult.level * 200, panelX + 160, panelY + 133);
         int diff;
         if (this.craftResult.hp - GameData.equipped.hp == 0) {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.hp, panelX + 75, panelY + 150);
         } else {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.hp, panelX + 65, panelY + 150);
            if ((diff = this.craftResult.hp - GameData.equipped.hp) > 0) {
               FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 72, panelY + 152);
               FontUtil.drawNumber(g, this.numGreen, 15, false, diff, panelX + 80, panelY + 152);
            } else {
               FontUtil.drawNumber(g, this.numRed, 15, true, 14, panelX + 72, panelY + 152);
               FontUtil.drawNumber(g, this.numRed, 15, false, -diff, panelX + 80, panelY + 152);
            }
         }

         if (this.craftResult.mp - GameData.equipped.mp == 0) {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.mp, panelX + 75, panelY + 167);
         } else {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.mp, panelX + 65, panelY + 167);
            if ((diff = this.craftResult.mp - GameData.equipped.mp) > 0) {
               FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 72, panelY + 169);
               FontUtil.drawNumber(g, this.numGreen, 15, false, diff, panelX + 80, panelY + 169);
            } else {
               FontUtil.drawNumber(g, this.numRed, 15, true, 14, panelX + 72, panelY + 169);
               FontUtil.drawNumber(g, this.numRed, 15, false, -diff, panelX + 80, panelY + 169);
            }
         }

         if (this.craftResult.attack - GameData.equipped.attack == 0) {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.attack, panelX + 75, panelY + 185);
         } else {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.attack, panelX + 65, panelY + 185);
            if ((diff = this.craftResult.attack - GameData.equipped.attack) > 0) {
               FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 72, panelY + 187);
               FontUtil.drawNumber(g, this.numGreen, 15, false, diff, panelX + 80, panelY + 187);
            } else {
               FontUtil.drawNumber(g, this.numRed, 15, true, 14, panelX + 72, panelY + 187);
               FontUtil.drawNumber(g, this.numRed, 15, false, -diff, panelX + 80, panelY + 187);
            }
         }

         if (this.craftResult.defense - GameData.equipped.defense == 0) {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.defense, panelX + 160, panelY + 150);
         } else {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.defense, panelX + 150, panelY + 150);
            if ((diff = this.craftResult.defense - GameData.equipped.defense) > 0) {
               FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 158, panelY + 152);
               FontUtil.drawNumber(g, this.numGreen, 15, false, diff, panelX + 165, panelY + 152);
            } else {
               FontUtil.drawNumber(g, this.numRed, 15, true, 14, panelX + 158, panelY + 152);
               FontUtil.drawNumber(g, this.numRed, 15, false, -diff, panelX + 165, panelY + 152);
            }
         }

         if (this.craftResult.speed - GameData.equipped.speed == 0) {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.speed, panelX + 160, panelY + 167);
         } else {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.speed, panelX + 150, panelY + 167);
            if ((diff = this.craftResult.speed - GameData.equipped.speed) > 0) {
               FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 158, panelY + 169);
               FontUtil.drawNumber(g, this.numGreen, 15, false, diff, panelX + 165, panelY + 169);
            } else {
               FontUtil.drawNumber(g, this.numRed, 15, true, 14, panelX + 158, panelY + 169);
               FontUtil.drawNumber(g, this.numRed, 15, false, -diff, panelX + 165, panelY + 169);
            }
         }

         if (this.craftResult.luck - GameData.equipped.luck == 0) {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.luck, panelX + 160, panelY + 185);
         } else {
            FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.luck, panelX + 150, panelY + 185);
            if ((diff = this.craftResult.luck - GameData.equipped.luck) > 0) {
               FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 158, panelY + 187);
               FontUtil.drawNumber(g, this.numGreen, 15, false, diff, panelX + 165, panelY + 187);
            } else {
               FontUtil.drawNumber(g, this.numRed, 15, true, 14, panelX + 158, panelY + 187);
               FontUtil.drawNumber(g, this.numRed, 15, false, -diff, panelX + 165, panelY + 187);
            }
         }
      } else {
         FontUtil.drawNumber(g, this.goldNumYellow, 10, false, GameData.getGold(), panelX + 115, panelY + 130);
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.hp, panelX + 75, panelY + 150);
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.mp, panelX + 75, panelY + 167);
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.attack, panelX + 75, panelY + 185);
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.defense, panelX + 160, panelY + 150);
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.speed, panelX + 160, panelY + 167);
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.equipped.luck, panelX + 160, panelY + 185);
      }
   }

   /**
    * Draws eight stat rows 17 pixels apart, each with its current value, any pending increase in
    * green, and plus and minus buttons. Plus buttons appear on every row only while unspent points
    * remain. A row's minus button appears only while that row has something pending, so spent
    * points can still be taken back after the points run out.
    */
   private void drawStatPanel(Graphics g) {
      GraphicsUtil.clipRect(g, 0, 0, 320, 240);
      this.shopUi.draw(g, this.centerX, this.centerY);
      int panelX = this.centerX - 88;
      int panelY = this.centerY - 204;
      GraphicsUtil.resetClip(g);
      this.cursor.draw(g, this.centerX, panelY + 54 + this.selectedRow * 17);
      this.cursor.nextFrame();
      if (!this.cursor.playing) {
         this.cursor.setAnimation(2);
         this.cursor.loopCount = -1;
      }

      int valX = panelX + 78;
      int valY = panelY + 48;
      int minusX = panelX + 121;
      int minusY = panelY + 50;
      int plusX = minusX + 24;
      int plusY = minusY;
      // Remaining unspent points are shown in the top corner.
      FontUtil.drawNumber(g, this.goldNumYellow, 10, false, GameData.getPoints(), panelX + 150, panelY + 28);
      // A row's value is hidden while its statDone flag is set, so the add effect plays in its
      // place.
      if (!this.statDone[0]) {
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.getStats()[0], valX, valY);
      }

      if (!this.statDone[1]) {
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.getStats()[1], valX, valY + 17);
      }

      // Rows 2 and 3 show stats[3] and stats[2], and rows 4 and 5 show stats[5] and stats[4].
      // handleStatKey applies points through the same swapped mapping, so the two must stay in
      // step.
      if (!this.statDone[2]) {
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.getStats()[3], valX, valY + 34);
      }

      if (!this.statDone[3]) {
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.getStats()[2], valX, valY + 51);
      }

      if (!this.statDone[4]) {
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.getStats()[5], valX, valY + 68);
      }

      if (!this.statDone[5]) {
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.getStats()[4], valX, valY + 85);
      }

      if (!this.statDone[6]) {
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.getStats()[6], valX, valY + 102);
      }

      if (!this.statDone[7]) {
         FontUtil.drawNumber(g, this.numImage5, 13, false, GameData.getStats()[7], valX, valY + 119);
      }

      // The bottom line describes the selected row, using strings 63 to 70.
      this.drawLabel(g, GameMain.langStrings[63 + this.selectedRow], -1, panelX + 10, panelY + 182, 155);
      if (GameData.getPoints() != 0) {
         // The plus button is the top-left quarter of plusImage, clipped to half its width and
         // half its height.
         g.setClip(plusX, plusY, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
         g.drawImage(this.plusImage, plusX, plusY, 20);
         if (this.pendingVitality != 0) {
            g.setClip(minusX, minusY, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            // The right half of the arrow image is the minus button and is drawn only for rows with
            // something pending.
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingVitality, panelX + 108, panelY + 50);
         }

         g.setClip(plusX, plusY + 17, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
         g.drawImage(this.plusImage, plusX, plusY + 17, 20);
         if (this.pendingMana != 0) {
            g.setClip(minusX, minusY + 17, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 17, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 17);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingMana, panelX + 108, panelY + 50 + 17);
         }

         g.setClip(plusX, plusY + 34, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
         g.drawImage(this.plusImage, plusX, plusY + 34, 20);
         if (this.pendingStrength != 0) {
            g.setClip(minusX, minusY + 34, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 34, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 34);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingStrength, panelX + 108, panelY + 50 + 34);
         }

         g.setClip(plusX, plusY + 51, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
         g.drawImage(this.plusImage, plusX, plusY + 51, 20);
         if (this.pendingConstitution != 0) {
            g.setClip(minusX, minusY + 51, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 51, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 51);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingConstitution, panelX + 108, panelY + 50 + 51);
         }

         g.setClip(plusX, plusY + 68, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
         g.drawImage(this.plusImage, plusX, plusY + 68, 20);
         if (this.pendingAgility != 0) {
            g.setClip(minusX, minusY + 68, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 68, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 68);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingAgility, panelX + 108, panelY + 50 + 68);
         }

         g.setClip(plusX, plusY + 85, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
         g.drawImage(this.plusImage, plusX, plusY + 85, 20);
         if (this.pendingBody != 0) {
            g.setClip(minusX, minusY + 85, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 85, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 85);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingBody, panelX + 108, panelY + 50 + 85);
         }

         g.setClip(plusX, plusY + 102, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
         g.drawImage(this.plusImage, plusX, plusY + 102, 20);
         if (this.pendingLuck != 0) {
            g.setClip(minusX, minusY + 102, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 102, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 102);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingLuck, panelX + 108, panelY + 50 + 102);
         }

         g.setClip(plusX, plusY + 119, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
         g.drawImage(this.plusImage, plusX, plusY + 119, 20);
         if (this.pendingInsight != 0) {
            g.setClip(minusX, minusY + 119, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 119, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 119);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingInsight, panelX + 108, panelY + 50 + 119);
         }

         // highlight the arrow of the direction key currently held
         if (this.pressedArrow == 1) {
            // The pressed look is the lower half of plusImage, drawn shifted up by half its height
            // at the selected row's offset.
            g.setClip(plusX, plusY + 17 * this.selectedRow, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, plusX, plusY + 17 * this.selectedRow - (this.plusImage.getHeight() >> 1), 20);
         } else if (this.pressedArrow == 2) {
            g.setClip(minusX, minusY + 17 * this.selectedRow, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 17 * this.selectedRow - (this.plusImage.getHeight() >> 1), 20);
         }

         // The confirm soft key appears only when something is pending. While the question is
         // open, its dialog replaces the soft keys.
         if (this.hasPending) {
            if (this.confirmPending) {
               this.dialog.draw(g, true, GameMain.langStrings[71], 0, true, (byte)1, true, (byte)2);
            } else {
               ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)11, true, (byte)10);
            }
         } else {
            ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte)11, true, (byte)10);
         }
      } else if (this.hasPending) {
         if (this.pendingVitality != 0) {
            g.setClip(minusX, minusY, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingVitality, panelX + 108, panelY + 50);
         }

         if (this.pendingMana != 0) {
            g.setClip(minusX, minusY + 17, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 17, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 17);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingMana, panelX + 108, panelY + 50 + 17);
         }

         if (this.pendingStrength != 0) {
            g.setClip(minusX, minusY + 34, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 34, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 34);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingStrength, panelX + 108, panelY + 50 + 34);
         }

         if (this.pendingConstitution != 0) {
            g.setClip(minusX, minusY + 51, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 51, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 51);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingConstitution, panelX + 108, panelY + 50 + 51);
         }

         if (this.pendingAgility != 0) {
            g.setClip(minusX, minusY + 68, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 68, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 68);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingAgility, panelX + 108, panelY + 50 + 68);
         }

         if (this.pendingBody != 0) {
            g.setClip(minusX, minusY + 85, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 85, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 85);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingBody, panelX + 108, panelY + 50 + 85);
         }

         if (this.pendingLuck != 0) {
            g.setClip(minusX, minusY + 102, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 102, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 102);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingLuck, panelX + 108, panelY + 50 + 102);
         }

         if (this.pendingInsight != 0) {
            g.setClip(minusX, minusY + 119, this.plusImage.getWidth() >> 1, this.plusImage.getHeight() >> 1);
            g.drawImage(this.plusImage, minusX - (this.plusImage.getWidth() >> 1), minusY + 119, 20);
            FontUtil.drawNumber(g, this.numGreen, 15, true, 13, panelX + 88, panelY + 50 + 119);
            FontUtil.drawNumber(g, this.numGreen, 15, false, this.pendingInsight, panelX + 108, panelY + 50 + 119);
         }

         if (this.confirmPending) {
            this.dialog.draw(g, true, GameMain.langStrings[71], 0, true, (byte)1, true, (byte)2);
         } else {
            ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)11, true, (byte)10);
         }
      } else {
         ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte)11, true, (byte)10);
      }

      // After a confirmation, the add effect plays on every flagged row and advances once per
      // frame for all of them.
      if (this.resultOverlay) {
         GraphicsUtil.resetClip(g);

         for (int i = 0; i < this.statDone.length; i++) {
            if (this.statDone[i]) {
               this.addEffect.draw(g, panelX + 82, panelY + 55 + i * 17);
            }
         }

         this.addEffect.nextFrame();
         // When the add effect reports playing as false, the overlay is cleared and the per-row
         // flags reset for the next confirmation.
         if (!this.addEffect.playing) {
            this.resultOverlay = false;
            this.addEffect.setAnimation(0);
            this.addEffect.loopCount = -1;

            for (int i = 0; i < this.statDone.length; i++) {
               this.statDone[i] = false;
            }
         }
      }
   }

   /**
    * Up and down move between the eight rows with wrapping. Right spends a point into the selected
    * row and left takes one back. Confirm asks before applying. -7 refunds what is pending and
    * either dismisses the question or leaves the panel. Navigation and spending are blocked while
    * the question is open or the add effect plays.
    */
   private void handleStatKey(int key) {
      switch (key) {
         case -7:
            if (this.confirmPending) {
               this.confirmPending = false;
               // Cancelling the confirm prompt refunds every pending point. Row 0 banks 10 per
               // point spent and row 1 banks 5, so those two are divided back down. For example,
               // pendingVitality = 30 and pendingMana = 10 return 3 + 2 = 5 points, and the
               // other rows return one point per unit.
               GameData.setPoints(
                  GameData.getPoints()
                     + this.pendingVitality / 10
                     + this.pendingMana / 5
                     + this.pendingStrength
                     + this.pendingConstitution
                     + this.pendingAgility
                     + this.pendingBody
                     + this.pendingLuck
                     + this.pendingInsight
               );
               this.hasPending = false;
               this.pendingVitality = 0;
               this.pendingMana = 0;
               this.pendingStrength = 0;
               this.pendingConstitution = 0;
               this.pendingAgility = 0;
               this.pendingBody = 0;
               this.pendingLuck = 0;
               this.pendingInsight = 0;
               return;
            }

            if (this.statsApplied) {
               // points added after the last confirm are refunded too
               GameData.setPoints(GameData.getPoints() + this.pendingVitality / 10 + this.pendingMana / 5 + this.pendingStrength + this.pendingConstitution
                  + this.pendingAgility + this.pendingBody + this.pendingLuck + this.pendingInsight);
               // After at least one confirmation, the panel closes with script variant 1;
               // otherwise it uses variant 2.
               this.statsApplied = false;
               this.statOpen = false;
               this.subMenuActive = true;
               this.statScript = 1;
               this.menu.start(this.dialogTable[3][this.statScript], this.dialogText, this.dialogHeads);
            } else {
               // unconfirmed points are refunded when leaving
               GameData.setPoints(
                  GameData.getPoints()
                     + this.pendingVitality / 10
                     + this.pendingMana / 5
                     + this.pendingStrength
                     + this.pendingConstitution
                     + this.pendingAgility
                     + this.pendingBody
                     + this.pendingLuck
                     + this.pendingInsight
               );
               this.statOpen = false;
               this.subMenuActive = true;
               this.statScript = 2;
               this.menu.start(this.dialogTable[3][this.statScript], this.dialogText, this.dialogHeads);
            }

            // Leaving also stops any running add effect and clears the row flags, so the panel
            // opens clean next time.
            this.resultOverlay = false;
            this.addEffect.setAnimation(0);
            this.addEffect.loopCount = -1;

            for (int i = 0; i < this.statDone.length; i++) {
               this.statDone[i] = false;
            }
            break;
         case -6:
         case -5:
         case 103:
            if (this.confirmPending) {
               this.confirmPending = false;
               // Pending values go straight into the stats. Rows that received anything are
               // flagged for the add effect, and statsApplied later picks the closing script.
               GameData.getStats()[0] += this.pendingVitality;
               GameData.getStats()[1] += this.pendingMana;
               GameData.getStats()[3] += this.pendingStrength;
               GameData.getStats()[2] += this.pendingConstitution;
               GameData.getStats()[5] += this.pendingAgility;
               GameData.getStats()[4] += this.pendingBody;
               GameData.getStats()[6] += this.pendingLuck;
               GameData.getStats()[7] += this.pendingInsight;
               this.hasPending = false;
               if (this.pendingVitality > 0) {
                  this.statDone[0] = true;
                  this.pendingVitality = 0;
               }

               if (this.pendingMana > 0) {
                  this.statDone[1] = true;
                  this.pendingMana = 0;
               }

               if (this.pendingStrength > 0) {
                  this.statDone[2] = true;
                  this.pendingStrength = 0;
               }

               if (this.pendingConstitution > 0) {
                  this.statDone[3] = true;
                  this.pendingConstitution = 0;
               }

               if (this.pendingAgility > 0) {
                  this.statDone[4] = true;
                  this.pendingAgility = 0;
               }

               if (this.pendingBody > 0) {
                  this.statDone[5] = true;
                  this.pendingBody = 0;
               }

               if (this.pendingLuck > 0) {
                  this.statDone[6] = true;
                  this.pendingLuck = 0;
               }

               if (this.pendingInsight > 0) {
                  this.statDone[7] = true;
                  this.pendingInsight = 0;
               }

               this.statsApplied = true;
               this.resultOverlay = true;
               return;
            }

            // With points pending, confirm opens the question dialog, and update drives its
            // opening.
            if (this.hasPending) {
               this.confirmPending = true;
               this.dialog.open();
               return;
            }
            break;
         case -4:
         case 104:
            // A point adds 10 to vitality, 5 to mana and 1 to any other row. For example, two
            // presses on row 0 cost 2 points and show +20.
            if (GameData.getPoints() != 0 && !this.confirmPending && !this.resultOverlay) {
               switch (this.selectedRow) {
                  case 0:
                     this.hasPending = true;
                     this.pressedArrow = 1;
                     this.pendingVitality += 10;
                     GameData.setPoints(GameData.getPoints() - 1);
                     break;
                  case 1:
                     this.hasPending = true;
                     this.pressedArrow = 1;
                     this.pendingMana += 5;
                     GameData.setPoints(GameData.getPoints() - 1);
                     break;
                  case 2:
                     this.hasPending = true;
                     this.pressedArrow = 1;
                     this.pendingStrength++;
                     GameData.setPoints(GameData.getPoints() - 1);
                     break;
                  case 3:
                     this.hasPending = true;
                     this.pressedArrow = 1;
                     this.pendingConstitution++;
                     GameData.setPoints(GameData.getPoints() - 1);
                     break;
                  case 4:
                     this.hasPending = true;
                     this.pressedArrow = 1;
                     this.pendingAgility++;
                     GameData.setPoints(GameData.getPoints() - 1);
                     break;
                  case 5:
                     this.hasPending = true;
                     this.pressedArrow = 1;
                     this.pendingBody++;
                     GameData.setPoints(GameData.getPoints() - 1);
                     break;
                  case 6:
                     this.hasPending = true;
                     this.pressedArrow = 1;
                     this.pendingLuck++;
                     GameData.setPoints(GameData.getPoints() - 1);
                     break;
                  case 7:
                     this.hasPending = true;
                     this.pressedArrow = 1;
                     this.pendingInsight++;
                     GameData.setPoints(GameData.getPoints() - 1);
                     break;
                  default:
                     break;
               }
            }
            break;
         case -3:
         case 102:
            // Taking back needs something pending in the selected row. That row's unit is removed
            // and one point is returned, so each press undoes exactly one earlier press.
            if (this.hasPending && !this.confirmPending && !this.resultOverlay) {
               this.pressedArrow = 2;
               switch (this.selectedRow) {
                  case 0:
                     if (this.pendingVitality > 0) {
                        this.pendingVitality -= 10;
                        GameData.setPoints(GameData.getPoints() + 1);
                     }
                     break;
                  case 1:
                     if (this.pendingMana > 0) {
                        this.pendingMana -= 5;
                        GameData.setPoints(GameData.getPoints() + 1);
                     }
                     break;
                  case 2:
                     if (this.pendingStrength > 0) {
                        this.pendingStrength--;
                        GameData.setPoints(GameData.getPoints() + 1);
                     }
                     break;
                  case 3:
                     if (this.pendingConstitution > 0) {
                        this.pendingConstitution--;
                        GameData.setPoints(GameData.getPoints() + 1);
                     }
                     break;
                  case 4:
                     if (this.pendingAgility > 0) {
                        this.pendingAgility--;
                        GameData.setPoints(GameData.getPoints() + 1);
                     }
                     break;
                  case 5:
                     if (this.pendingBody > 0) {
                        this.pendingBody--;
                        GameData.setPoints(GameData.getPoints() + 1);
                     }
                     break;
                  case 6:
                     if (this.pendingLuck > 0) {
                        this.pendingLuck--;
                        GameData.setPoints(GameData.getPoints() + 1);
                     }
                     break;
                  case 7:
                     if (this.pendingInsight > 0) {
                        this.pendingInsight--;
                        GameData.setPoints(GameData.getPoints() + 1);
                     }
                     break;
                  default:
                     break;
               }

               // Once every row is back at zero, hasPending clears and the confirm soft key goes
               // away.
               if (this.pendingVitality == 0
                  && this.pendingMana == 0
                  && this.pendingStrength == 0
                  && this.pendingConstitution == 0
                  && this.pendingAgility == 0
                  && this.pendingBody == 0
                  && this.pendingLuck == 0
                  && this.pendingInsight == 0) {
                  this.hasPending = false;
                  return;
               }
            }
            break;
         case -2:
         case 98:
            if (!this.confirmPending && !this.resultOverlay) {
               // Row selection wraps: down from 7 goes to 0, and up from 0 goes to 7.
               if (this.selectedRow >= 7) {
                  this.selectedRow = 0;
               } else {
                  this.selectedRow++;
               }
               return;
            }
            break;
         case -1:
         case 116:
            if (!this.confirmPending && !this.resultOverlay) {
               if (this.selectedRow <= 0) {
                  this.selectedRow = 7;
               } else {
                  this.selectedRow--;
               }
               return;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Draws the five-slot enhancement panel and also moves the gold while the key is held, so the
    * transfer happens once per painted frame. A locked selected slot shows a fixed text. An
    * unlocked slot below power 4 shows its potential against the next threshold with a progress
    * bar, and power 4 shows a full bar.
    */
   private void drawWeaponEnhance(Graphics g) {
      GraphicsUtil.clipRect(g, 0, 0, 320, 240);
      this.shopUi.draw(g, this.centerX, this.centerY);
      int panelX = this.centerX - 88;
      int panelY = this.centerY - 204;
      FontUtil.drawNumber(g, this.goldNumYellow, 10, false, GameData.getGold(), panelX + 150, panelY + 30);
      GraphicsUtil.resetClip(g);
      this.cursor.draw(g, panelX + 18, panelY + 69 + this.selectedSlot * this.slotHeight);
      this.cursor.nextFrame();
      if (!this.cursor.playing) {
         this.cursor.setAnimation(3);
         this.cursor.loopCount = -1;
      }

      for (int i = 0; i < 5; i++) {
         // Locked slots get the lock image at their row, spaced slotHeight (18) apart.
         if (GameData.isSpellLocked(i)) {
            g.setClip(
               panelX + 18,
               panelY + 67 + i * this.slotHeight,
               this.spellLockImage.getWidth(),
               this.spellLockImage.getHeight()
            );
            g.drawImage(this.spellLockImage, panelX + 18, panelY + 67 + i * this.slotHeight, 20);
         }
      }

      int nameX = panelX + 40;
      int nameY = panelY + 50;
      g.setClip(nameX, nameY, this.magicNameImage.getWidth(), this.magicNameImage.getHeight() / 5);
      // magicNameImage holds five names stacked vertically. The clip shows one fifth of it, and
      // the image is shifted up by that height times the slot. For example, a 100-pixel-high image
      // shows slot 2 when drawn at nameY - 40.
      g.drawImage(this.magicNameImage, nameX, nameY - this.magicNameImage.getHeight() / 5 * this.selectedSlot, 20);
      FontUtil.drawNumber(g, this.numImage5, 12, false, GameData.spellCosts[this.selectedSlot], panelX + 155, panelY + 152);
      this.dialog.drawText(g, GameMain.langStrings[72 + this.selectedSlot], 0, panelX + 40, panelY + 102, 122, 46);
      int slot = this.selectedSlot;
      // An unlocked slot shows level and potential. A locked slot shows a fixed text instead.
      if (!GameData.isSpellLocked(slot)) {
         // setFrame on the shared panel sprite switches between the unlocked layout (0) and the
         // locked one (1).
         this.shopUi.setFrame(0);
         FontUtil.drawNumber(g, this.numBig, 5, false, GameData.getSpellPower(slot), panelX + 65, panelY + 146);
         FontUtil.drawNumber(g, this.numBig, 5, false, GameData.getSpellPower(slot), panelX + 45, panelY + 65);
         // The next power is shown only while it stays below 5.
         if (GameData.getSpellPower(slot) + 1 < 5) {
            FontUtil.drawNumber(g, this.numBig, 5, false, GameData.getSpellPower(slot) + 1, panelX + 135, panelY + 65);
         }

         if (GameData.getSpellPower(slot) < 4) {
            // frameCounter runs 0 to 9, and the hold hint is drawn on the first five frames of
            // each cycle, and only while gold remains, so it blinks.
            this.frameCounter++;
            this.frameCounter %= 10;
            if (this.frameCounter < 5 && GameData.getGold() > 0) {
               g.setClip(0, panelY + 82, 320, this.holdImage.getHeight());
               g.drawImage(this.holdImage, this.centerX + 10, panelY + 82, 17);
            }

            int potentialBefore = GameData.getStats()[13 + slot];
            // threshold is the next level's, thresholds[slot][2 + power], while progressX counts
            // from the previous one, thresholds[slot][2 + power - 1].
            short threshold = GameData.getThresholds()[slot][2 + GameData.getSpellPower(slot)];
            FontUtil.drawNumber(g, this.numWhite, 15, false, potentialBefore, panelX + 122, panelY + 55);
            FontUtil.drawNumber(g, this.numWhite, 15, true, 10, panelX + 129, panelY + 55);
            FontUtil.drawNumber(g, this.numWhite, 15, false, threshold, panelX + 157, panelY + 55);
            // The bar is clipped to the share of the current level already filled: progressX *
            // barWidth / (next threshold - previous threshold). For example, progressX 50 in a
            // span from 100 to 300 with an 80-pixel bar shows 20 pixels.
            g.setClip(
               panelX + 72,
               panelY + 73,
               this.progressX
                  * this.progressBar.getWidth()
                  / (GameData.getThresholds()[slot][2 + GameData.getSpellPower(slot)] - GameData.getThresholds()[slot][2 + GameData.getSpellPower(slot) - 1]),
               this.progressBar.getHeight()
            );
            g.drawImage(this.progressBar, panelX + 72, panelY + 73 - (this.progressBar.getHeight() >> 1), 20);
            // holding the key pours gold into the slot, speeding up after ten ticks
            if (this.holding && GameData.getGold() - this.stepAmount >= 0) {
               // The first ten held frames pour 1 gold each; after that, 10 per frame.
               this.holdTicks++;
               if (this.holdTicks > 10) {
                  this.stepAmount = 10;
                  int leftover;
                  if ((leftover = GameData.getGold() % 10) != 0) {
                     GameData.setGold(GameData.getGold() + leftover);
                     this.progressX -= leftover;
                     potentialBefore -= leftover;
                     GameData.getStats()[13 + slot] -= leftover;
                  }
               } else {
                  this.stepAmount = 1;
               }

               // Each frame moves stepAmount gold into the slot's potential and advances the bar
               // by the same amount.
               GameData.setGold(GameData.getGold() - this.stepAmount);
               this.progressX += this.stepAmount;
               int potentialAfter = potentialBefore + this.stepAmount;
               GameData.getStats()[13 + slot] += this.stepAmount;
               // Reaching the threshold ends the hold, resets the ramp and shows the level-up
               // effect. Any overshoot goes back to gold: potential 295 plus 10 against a
               // threshold of 300 returns 5.
               if (potentialAfter >= threshold) {
                  this.progressX = 0;
                  this.holdTicks = 0;
                  this.holding = false;
                  this.levelUpShown = true;
                  int extraPoints = potentialAfter - threshold;
                  GameData.setGold(GameData.getGold() + extraPoints);
                  // progressX stays at 0, the start of the next level.
                  GameData.getStats()[13 + slot] -= extraPoints;
               }
            } else if (this.holding && GameData.getGold() - this.stepAmount < 0) {
               // With less gold than one step, all remaining gold is poured at once and the hold
               // ends whether or not the threshold is reached.
               int allGold = GameData.getGold();
               GameData.setGold(0);
               this.progressX += allGold;
               int potentialAfter = potentialBefore + allGold;
               GameData.getStats()[13 + slot] += allGold;
               if (potentialAfter >= threshold) {
                  this.progressX = 0;
                  this.levelUpShown = true;
               }

               this.holdTicks = 0;
               this.holding = false;
            } else {
               // When not holding, the ramp is reset, so the next hold starts again at 1 gold per
               // frame.
               this.holdTicks = 0;
               this.stepAmount = 1;
            }
         } else {
            FontUtil.drawNumber(g, this.numWhite, 15, true, 14, panelX + 122, panelY + 55);
            FontUtil.drawNumber(g, this.numWhite, 15, true, 10, panelX + 140, panelY + 55);
            FontUtil.drawNumber(g, this.numWhite, 15, true, 14, panelX + 157, panelY + 55);
            g.setClip(panelX + 72, panelY + 73, this.progressBar.getWidth(), this.progressBar.getHeight());
            g.drawImage(this.progressBar, panelX + 72, panelY + 73 - (this.progressBar.getHeight() >> 1), 20);
         }

         // The level-up effect plays through once and is then reset for the next level.
         if (this.levelUpShown) {
            GraphicsUtil.resetClip(g);
            this.levelUpEffect.draw(g, panelX + 100, panelY + 75);
            this.levelUpEffect.nextFrame();
            if (!this.levelUpEffect.playing) {
               this.levelUpShown = false;
               this.levelUpEffect.setAnimation(0);
               this.levelUpEffect.loopCount = -1;
            }
         }
      } else {
         this.shopUi.setFrame(1);
         g.setClip(0, panelY + 82, 320, FontUtil.lineHeight());
         FontUtil.drawString(g, GameMain.langStrings[153], -1, 0, this.centerX + 10, panelY + 82, 17);
      }

      ButtonRenderer.drawDefaultSoftKeys(g, 0, false, (byte)11, true, (byte)10);
   }

   /**
    * -7 stops any hold and starts closing script variant 1. -5 or 103 starts holding, which
    * drawWeaponEnhance acts on each frame and keyReleased stops. -2 and -1 wrap through the five
    * slots, recompute progressX for the new slot with the same formula as when the panel opens,
    * and reset the dialog text.
    */
   private void handleWeaponKey(int key) {
      switch (key) {
         case -7:
            this.holding = false;
            this.holdTicks = 0;
            this.stepAmount = 1;
            this.weaponOpen = false;
            this.levelUpShown = false;
            this.levelUpEffect.setAnimation(0);
            this.levelUpEffect.loopCount = -1;
            this.dialog.reset();
            this.subMenuActive = true;
            this.weaponScript = 1;
            this.menu.start(this.dialogTable[2][this.weaponScript], this.dialogText, this.dialogHeads);
            break;
         case -5:
         case 103:
            this.holding = true;
            return;
         case -2:
         case 98:
            this.dialog.reset();
            if (this.selectedSlot >= 4) {
               this.selectedSlot = 0;
            } else {
               this.selectedSlot++;
            }

            this.progressX = GameData.getStats()[13 + this.selectedSlot] - GameData.getThresholds()[this.selectedSlot][2 + GameData.getSpellPower(this.selectedSlot) - 1];
            return;
         case -1:
         case 116:
            this.dialog.reset();
            if (this.selectedSlot <= 0) {
               this.selectedSlot = 4;
            } else {
               this.selectedSlot--;
            }

            this.progressX = GameData.getStats()[13 + this.selectedSlot] - GameData.getThresholds()[this.selectedSlot][2 + GameData.getSpellPower(this.selectedSlot) - 1];
            return;
         default:
            break;
      }
   }

   /**
    * Draws the two-option skill shop: the selected option's name, description, cost, icon and
    * learned level. It also draws the icon flying into place after a purchase, and the dialog
    * chosen by confirmKind.
    */
   private void drawSkillPanel(Graphics g) {
      GraphicsUtil.clipRect(g, 0, 0, 320, 240);
      this.shopUi.draw(g, this.centerX, this.centerY);
      int panelX = this.centerX - 88;
      int panelY = this.centerY - 204;
      FontUtil.drawNumber(g, this.goldNumYellow, 10, false, GameData.getGold(), panelX + 150, panelY + 30);
      g.setColor(16776960);
      GraphicsUtil.resetClip(g);
      GameMain.fontSet.drawString(g, GameMain.langStrings[77], panelX + 8, panelY + 49, 20);
      GraphicsUtil.resetClip(g);
      this.cursor.draw(g, panelX + 18, panelY + 106 + this.selectedOption * 21);
      this.cursor.nextFrame();
      if (!this.cursor.playing) {
         this.cursor.setAnimation(3);
         this.cursor.loopCount = -1;
      }

      g.setColor(-1);
      GraphicsUtil.resetClip(g);
      GameMain.fontSet.drawString(g, GameMain.langStrings[79 + this.selectedOption], panelX + 48, panelY + 74, 20);
      this.dialog.drawText(g, GameMain.langStrings[81 + this.selectedOption], 255, panelX + 40, panelY + 90, 122, 55);
      FontUtil.drawNumber(g, this.numImage5, 12, false, this.skillList.costOf(this.selectedOption), panelX + 130, panelY + 152);
      int skillIconX = panelX + 85;
      int skillIconY = panelY + 181;
      // SkillList.icon holds 14-pixel icons side by side. Option n is clipped at skillIconX + 17n
      // and drawn shifted left by 14n, so only its own tile shows.
      g.setClip(skillIconX + this.selectedOption * 17, skillIconY, 14, 14);
      g.drawImage(
         SkillList.icon, skillIconX + this.selectedOption * 17 - this.selectedOption * 14, skillIconY, 20
      );
      int level;
      // levelOf returns -1 for a skill not yet learned, which is shown as 0.
      if ((level = GameData.learned.levelOf(this.selectedOption)) == -1) {
         FontUtil.drawNumber(g, this.numImage5, 12, false, 0, panelX + 155, panelY + 75);
      } else {
         FontUtil.drawNumber(g, this.numImage5, 12, false, level, panelX + 155, panelY + 75);
      }

      // a newly learned skill icon flies down into its slot
      if (this.iconFlying) {
         // The icon moves a fifth of the remaining distance plus one pixel per frame, like the
         // crafted item, until Collision.intersects reports it at the slot.
         int iconX = skillIconX + this.selectedOption * 17;
         int iconY = skillIconY;
         int stepX = Math.abs(this.flyX - iconX) / 5 + 1;
         int stepY = Math.abs(this.flyY - iconY) / 5 + 1;
         if (this.flyX > iconX) {
            stepX *= -1;
         }

         if (this.flyY > iconY) {
            stepY *= -1;
         }

         this.flyX += stepX;
         this.flyY += stepY;
         if (Collision.intersects(this.flyX, this.flyY, iconX - 10, iconY - 10, 14, 14)) {
            this.iconFlying = false;
         }

         g.setClip(this.flyX, this.flyY, 14, 14);
         g.drawImage(SkillList.icon, this.flyX - this.selectedOption * 14, this.flyY, 20);
      }

      // While a dialog is up, its soft keys replace the panel's. Kind 0 offers the purchase, kind
      // 1 carries the cannot-learn text and kind 2 the not-enough-gold text.
      if (this.confirmActive) {
         switch (this.confirmKind) {
            case 0:
               this.dialog.draw(g, true, GameMain.langStrings[83], 0, true, (byte)5, true, (byte)6);
               return;
            case 1:
               this.dialog.draw(g, true, GameMain.langStrings[84], 0, true, (byte)1, false, (byte)6);
               return;
            case 2:
               this.dialog.draw(g, true, GameMain.langStrings[62], 0, true, (byte)1, false, (byte)6);
               break;
            default:
               break;
         }
         return;
      }

      ButtonRenderer.drawDefaultSoftKeys(g, 0, true, (byte)12, true, (byte)10);
   }

   private void handleSkillKey(int key) {
      switch (key) {
         case -7:
            if (this.confirmActive) {
               // -7 dismisses only the purchase offer. On the two message dialogs it does nothing,
               // so they are closed with confirm.
               if (this.confirmKind == 0) {
                  this.confirmActive = false;
                  return;
               }
               break;
            }

            this.skillOpen = false;
            this.iconFlying = false;
            this.dialog.reset();
            this.subMenuActive = true;
            this.skillScript = 1;
            this.menu.start(this.dialogTable[5][this.skillScript], this.dialogText, this.dialogHeads);
            break;
         case -6:
         case -5:
         case 103:
            // Confirm closes any open dialog. Only the purchase offer learns the skill, deducts
            // its cost and launches the icon from the left of the selected row. While the icon
            // flies, confirm is ignored.
            if (this.confirmActive && !this.iconFlying) {
               this.confirmActive = false;
               if (this.confirmKind == 0) {
                  this.iconFlying = true;
                  this.flyX = this.centerX - 70;
                  this.flyY = this.centerY - 98 + this.selectedOption * 21;
                  GameData.learned.learn(this.selectedOption);
                  GameData.setGold(GameData.getGold() - this.skillList.costOf(this.selectedOption));
                  return;
               }
               break;
            }

            if (!this.iconFlying) {
               this.confirmActive = true;
               // Checks run in order: lack of gold first, then a skill that cannot be learned gives
               // choice 1. Only the remaining case offers the purchase.
               if (GameData.getGold() < this.skillList.costOf(this.selectedOption)) {
                  this.confirmKind = 2;
               } else if (!GameData.learned.canLearn(this.selectedOption)) {
                  this.confirmKind = 1;
               } else {
                  this.confirmKind = 0;
               }

               this.dialog.open();
               return;
            }
            break;
         case -2:
         case 98:
            if (!this.confirmActive) {
               // With only two options, both directions simply toggle between 0 and 1.
               this.selectedOption = this.selectedOption == 1 ? 0 : 1;
               this.dialog.reset();
               return;
            }
            break;
         case -1:
         case 116:
            if (!this.confirmActive) {
               this.selectedOption = this.selectedOption == 0 ? 1 : 0;
               this.dialog.reset();
               return;
            }
            break;
         default:
            break;
      }
   }

   /**
    * Draws one line of text clipped to a box of the given width and two lines high. A text at
    * least as wide as the box minus twice the font margin moves 3 pixels left per call and wraps
    * to the right edge once it has passed the left; a shorter text is centred. For example, with a
    * box at x 74 that is 168 wide, a 100-pixel text is drawn at 74 + 34 = 108.
    */
   private void drawLabel(Graphics g, String text, int color, int itemX, int itemY, int width) {
      int textWidth = FontUtil.textWidth(text);
      boolean needsScrolling = textWidth + FontUtil.getMargin() * 2 >= width;
      // long texts scroll to the left and wrap around, short ones are centered
      if (needsScrolling) {
         // For example, with itemX 74, width 168 and a 200-pixel text, textX falls by 3 each frame
         // until textX - 3 is no longer above -126, then restarts at 242.
         this.textX = this.textX - 3 > itemX - textWidth ? this.textX - 3 : itemX + width;
      } else {
         this.textX = itemX + (width - textWidth >> 1);
      }

      g.setClip(itemX, itemY, width, FontUtil.lineHeight() * 2);
      g.setColor(color);
      g.drawString(text, this.textX, itemY, 20);
   }

   /**
    * Puts textX at the box's right edge, so a scrolling label starts fresh. Callers pass labelX
    * (centerX - 86) and the 168 width that drawLabel uses for the same box.
    */
   private void resetLabelScroll(int x, int width) {
      this.textX = x + width;
   }

   private void drawHelp(Graphics g) {
      this.game.currentScreen.paintHelp(g);
   }

   /**
    * When the screens manager no longer handles the key, the help overlay closes and control
    * returns to walking.
    */
   private void handleHelp(int key) {
      if (!this.game.currentScreen.handleHelpKey(key)) {
         this.helpShown = false;
         this.overlayActive = false;
      }
   }

   /**
    * Maps an animation resource name, plus a sub-index for resources with several images, to its
    * image file. Unknown names are logged and give null, and a sub-index not listed for a known
    * name also gives null. load passes this scene to every ResourceLoader.load call.
    */
   public final String resolvePath(String resName, int subIndex) {
      String imgPath = null;
      if (resName.equals("/village/player.anu")) {
         imgPath = "/village/Ani_WK_Run.png";
      } else if (resName.equals("/village/building_0.anu")) {
         switch (subIndex) {
            case 0:
               imgPath = "/village/building_0.png";
               break;
            case 1:
               imgPath = "/village/building_1.png";
         }
      } else if (resName.equals("/menu/shopUI.anu")) {
         switch (subIndex) {
            case 0:
               imgPath = "/menu/UI_01.png";
               break;
            case 1:
               imgPath = "/menu/UI_03_icon.png";
               break;
            case 2:
               imgPath = "/menu/text_02.png";
               break;
            case 3:
               imgPath = "/menu/text_03.png";
               break;
            case 4:
               imgPath = "/menu/text_04.png";
               break;
            case 5:
               imgPath = "/menu/UI_02_icon.png";
               break;
            case 6:
               imgPath = "/menu/text_05.png";
               break;
            case 7:
               imgPath = "/menu/g_progress_bar.png";
               break;
            case 8:
               imgPath = "/menu/Tower_Lv.png";
               break;
            case 9:
               imgPath = "/menu/Hold5.png";
               break;
            case 10:
               imgPath = "/menu/g_num_7h_white.png";
               break;
            case 11:
               imgPath = "/menu/text_temp5.png";
               break;
            case 12:
               imgPath = "/menu/Icon_Bottle.png";
         }
      } else if (resName.equals("/menu/stocktaking.anu")) {
         imgPath = "/menu/WeaponMixing.png";
      } else if (resName.equals("/menu/slt_new.anu")) {
         switch (subIndex) {
            case 0:
               imgPath = "/menu/UI_01.png";
               break;
            case 1:
               imgPath = "/menu/new_icon.png";
         }
      } else if (resName.equals("/menu/effect_levelup.anu")) {
         imgPath = "/menu/Effect_levelup.png";
      } else if (resName.equals("/menu/effect_AddDone.anu")) {
         imgPath = "/menu/Effect_newskill1.png";
      } else if (resName.equals("/menu/effect_WeaponDone.anu")) {
         switch (subIndex) {
            case 0:
               imgPath = "/menu/star.png";
               break;
            case 1:
               imgPath = "/menu/Effect_newskill1.png";
         }
      } else if (resName.equals("/menu/dialog.anu")) {
         imgPath = "/menu/dialog_material.png";
      } else if (resName.equals("/village/Dragon.anu")) {
         imgPath = "/village/Dragon.png";
      } else if (resName.equals("/village/Earth.anu")) {
         imgPath = "/village/Earth.png";
      } else if (resName.equals("/village/EarthGod.anu")) {
         imgPath = "/village/EarthGod.png";
      } else if (resName.equals("/village/Guanyin.anu")) {
         imgPath = "/village/Guanyin.png";
      } else if (resName.equals("/village/Laozi.anu")) {
         imgPath = "/village/Laozi.png";
      } else if (resName.equals("/village/Longnv.anu")) {
         imgPath = "/village/Longnv.png";
      } else if (resName.equals("/village/Sanzang.anu")) {
         imgPath = "/village/Sanzang.png";
      } else if (resName.equals("/village/Sprite_Village.anu")) {
         imgPath = "/village/sprite_Village.png";
      } else if (resName.equals("/village/Fire_Village.anu")) {
         imgPath = "/village/Fire_Village.png";
      } else if (resName.equals("/village/Push5.anu")) {
         switch (subIndex) {
            case 0:
               imgPath = "/menu/UI_PhoneKey.png";
               break;
            case 1:
               imgPath = "/menu/text_04.png";
               break;
            case 2:
               imgPath = "/village/Text_ImmortalName.png";
         }
      } else if (resName.equals("/menu/Text_skip.anu")) {
         switch (subIndex) {
            case 0:
               imgPath = "/menu/text_skip.png";
               break;
            case 1:
               imgPath = "/menu/dialog_material.png";
         }
      } else if (resName.equals("/menu/DialogPush5.anu")) {
         imgPath = "/menu/UI_PhoneKey.png";
      } else {
         GameMain.log("error! villageScene sImgName null");
      }

      return imgPath;
   }
}
