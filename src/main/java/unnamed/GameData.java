package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The hero (the Actor of kind 0) and, in its statics, the player record.
 * Hero states: 0 free, 1 a blow, 2..6 casting spell row 0..4, 8 hurt, 9 spin attack, 10 dizzy,
 * 11 guarding, 12 held, 13 dying. Its actions are skin * 13 plus: 0 walk, 1 guard and eat, 2 hurt,
 * 3 die, 4..9 the six blows of a combo, 10 stand, 11 spin, 12 dizzy.
 */
public final class GameData extends Actor {
   // The player record (Preferences saves it).
   /** Hero look: a block of 13 actions in wukong.aej. */
   public static int skin = 0;
   /** The weapons carried; the one in hand is one of them (the starting staff at first). */
   public static InventoryList inventory = new InventoryList();
   /**
    * The weapon in hand is also added to the inventory, by reset.
    */
   public static Item equipped = new Item(0);
   /** The staff skills learned from Laozi: 0 spin attack, 1 guard (the HUD quick slots). */
   public static SkillList learned = new SkillList();
   /** MP cost of each of the five spells; the length is the spell count. */
   public static short[] spellCosts = {10, 15, 20, 30, 40};
   /** Spell row in each of the three HUD spell slots, -1 for empty. */
   public static byte equipSlotA = -1;
   public static byte equipSlotB = 0;
   public static byte equipSlotC = -1;
   /** The seven treasures found. */
   public static boolean[] treasuresFound = new boolean[7];
   /**
    * [0] vitality, [1] mana, [2] constitution, [3] strength, [4] body, [5] agility, [6] luck,
    * [7] insight, [8] player level, [9] experience still needed, [10] weapon in hand,
    * [13..17] spell potential.
    */
   private static int[] stats = new int[18];
   private static int gold = 0;
   /** Attribute points to spend; each player level gained gives 2. */
   private static int points = 0;
   private static int mp = 30;
   /** Experience to reach each level, cumulative: level L spans [L] - [L - 1]. */
   public static final int[] levelThresholds = new int[42];
   /** HUD face cell: 0 none, 1 hurt, 2 striking, 3 casting, 4 low HP. */
   public static int facePose = 0;
   /** Set while a bonelady's lingering curse has struck. */
   public static boolean curseStruck = false;

   static {
      for (int i = 0; i < levelThresholds.length; i++) {
         // Level i needs 60 i² + 40 i experience: 100 for 1, 320 for 2, 660 for 3.
         levelThresholds[i] = 60 * i * i + 40 * i;
      }
      // Runs reset so that the record is valid before any game starts.
      reset();
   }

   /** The record of a new game: level 1 with the starting staff. */
   public static void reset() {
      skin = 0;
      inventory = new InventoryList();
      equipped = new Item(0);
      inventory.add(equipped);
      learned = new SkillList();
      equipSlotA = -1;
      equipSlotB = 0;
      equipSlotC = -1;
      treasuresFound = new boolean[7];
      stats = new int[18];
      stats[8] = 1;
      // The 100 still needed equals levelThresholds[1].
      stats[9] = 100;
      gold = 0;
      points = 0;
      mp = 30;
   }

   /** Power of the hero's projectile, handed to the enemy it hits. */
   public int shotPower = 0;
   /** ms left of a snake's venom, which halves the hero's speed. */
   public long venomTimer = 0L;
   /** The dying fade over a snapshot of the screen. */
   public int fadeLevel = 0;
   public int[] fadeImage = null;
   /** Spell icons, one 14 px row per spell; treasure icons, 14 px cells three to a row. */
   public Image spellIcons = null;
   public Image treasureIcons = null;
   private ImageFont spellFont = null;
   private AnimSprite dizzy = null;
   private AnimSprite confuse = null;
   private AnimSprite eatEffect = null;
   private int effect = 0;
   private long effectEnd = 0L;
   private long healEnd = 0L;
   private long hurtTime = 0L;
   private long lastTime = 0L;
   private long comboEnd = 0L;
   private int combo = 0;

   public GameData(GameMain game) {
      super(game);
      this.kind = 0;
   }

   public static int[] getStats() {
      return stats;
   }

   public static int getLevel() {
      return stats[8];
   }

   public static void setLevel(int level) {
      stats[8] = level;
   }

   public static int getGold() {
      return gold;
   }

   public static void setGold(int value) {
      gold = value;
   }

   public static int getPoints() {
      return points;
   }

   public static void setPoints(int value) {
      points = value;
   }

   public static int getMp() {
      return mp;
   }

   public static int getMaxMp() {
      // For example, mana 2 and a weapon giving 5 MP: 30 + 10 + 5 = 45.
      return 30 + stats[1] * 5 + equipped.mp;
   }

   public static int getAtk() {
      return 4 + getLevel() + stats[3] + equipped.attack;
   }

   public static int getDefense() {
      return 2 + getLevel() + stats[2] + equipped.defense;
   }

   /** Keeps the id of the weapon in hand in the stats record. */
   public static void setWeapon(int id) {
      getStats()[10] = id;
   }

   /** A spell stays locked until the player level reaches column 0 of its threshold row. */
   public static boolean isSpellLocked(int i) {
      return getLevel() < getThresholds()[i][0];
   }

   /**
    * Per spell: [0] player level that unlocks it, [1] 0, [2..5] the potential (gold given to
    * Guanyin, getStats()[13 + i]) that reaches power 1..4.
    */
   private static final short[][] thresholds = {
      {1, 0, 100, 300, 600, 1000}, {3, 0, 150, 400, 800, 1300}, {6, 0, 200, 500, 1000, 1600},
      {10, 0, 300, 700, 1300, 2000}, {15, 0, 400, 900, 1600, 2500}
   };

   public static short[][] getThresholds() {
      return thresholds;
   }

   /** Spell power 0..4: the thresholds its potential has reached. */
   public static int getSpellPower(int i) {
      int power = 0;
      // For example, spell 0 with a potential of 350 passes 100 and 300, so its power is 2.
      while (power < 4 && stats[13 + i] >= thresholds[i][2 + power]) {
         power++;
      }
      return power;
   }

   /** Back from the character menu: the keys held when it opened are dropped, so it does not reopen. */
   public static void resume() {
      Input.clearKeys();
   }

   public static void setPaused(boolean paused) {
   }

   /** Loads the hero's own images once. */
   public final void loadResources() {
      try {
         this.spellIcons = GraphicsUtil.loadImage("/menu/Icon_Magic.png");
         this.treasureIcons = GraphicsUtil.loadImage("/menu/Icon_Treasure.png");
         this.spellFont = new ImageFont("/game/UI_Magic.anu", new String[]{"/game/UI_Magic.png"});
         this.spellFont.load();
         BattleData.bullet = new FrameAnimation(GameMain.resourceLoader.load("/Animation/bullet.aej"), 1, true);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Start of a level: full HP and MP, standing at the left, no effects. */
   public final void startLevel(long time, int state) {
      this.scene = this.owner.currentScreen.gameScene;
      // For example, vitality 3 with a weapon giving no HP: 130.
      this.maxHp = 100 + stats[0] * 10 + equipped.hp;
      this.hp = this.maxHp;
      mp = getMaxMp();
      this.setX(60);
      this.setY(180);
      this.facing = true;
      this.clearState();
      this.updateState((byte) state, time);
      this.startAction(skin * 13 + 10, true, time);
      this.fadeLevel = 0;
      this.fadeImage = null;
      // lastTime at now makes the first frame's dt 0. effectEnd and healEnd at now mean no effect
      // and no healing.
      this.venomTimer = this.effectEnd = this.healEnd = this.hurtTime = this.lastTime = time;
      curseStruck = false;
      facePose = 0;
      try {
         this.dizzy = new AnimSprite(ResourceLoader.load("/game/Dizzy.anu", false, this.scene), 0, 0);
         this.confuse = new AnimSprite(ResourceLoader.load("/game/Confuse.anu", false, this.scene), 0, 0);
         this.eatEffect = new AnimSprite(ResourceLoader.load("/menu/effect_EatItem.anu", false, this.scene), 0, 0);
         this.eatEffect.loopCount = -1;
         // Held stopped until startHealing starts it.
         this.eatEffect.playing = false;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final boolean isBossFight() {
      return GameScene.bossActive && !GameScene.bossDone;
   }

   /** A bottle: HP refills over three seconds. */
   public final void startHealing(long time) {
      this.healEnd = time + 3000L;
      this.eatEffect.start();
   }

   /** The hero runs in updateHero, after every other actor. */
   public final void update(long time, Actor[] actors) {
   }

   private void stand(long time) {
      this.updateState((byte) 0, time);
      this.startAction(skin * 13 + 10, true, time);
   }

   /** Strikes every live enemy the box in front reaches; both sides when around is set. */
   private void strike(long time, Actor[] actors, int power, boolean around) {
      // A spin makes two passes and flips facing after each, so the hero ends facing as before. A
      // plain blow makes one pass, and ^= false leaves facing alone.
      for (int side = around ? 2 : 1; side > 0; side--) {
         for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a != null && a.active && a.kind == 1 && a.state != 7 && this.collides(time, a, 1, 0)) {
               a.onHit(power, 0, this.hitboxOf(time, a, 1, 0), time);
            }
         }
         this.facing ^= around;
      }
   }

   public final void updateHero(long time, Actor[] actors) {
      int base = skin * 13;
      // dt is measured before the pause check, so the venom clock does not jump after a spell.
      int dt = (int) (time - this.lastTime);
      this.lastTime = time;
      if (this.scene.paused) {
         // The spell's cut-in shows, then the spell strikes.
         if (this.state >= 2 && this.state <= 6 && time - this.stateStart > 1500L) {
            int row = this.state - 2;
            // For example, attack 10, spell row 2 at power 1: 10 × 5 = 50.
            int power = getAtk() * (2 + row + getSpellPower(row));
            if (row == 0) {
               SlidingEnemy fire = new SlidingEnemy(this.owner);
               fire.animation = BattleData.bullet;
               fire.spawn(time, 0);
               fire.facing = this.facing;
               fire.setX(this.getX());
               fire.setY(this.getY());
               fire.setVx(this.facing ? 8 : -8);
               // The fire's power is kept on the hero, not on the projectile.
               this.shotPower = power;
               fire.addTo(actors);
            } else {
               for (int i = 0; i < actors.length; i++) {
                  if (actors[i] != null && actors[i].active && actors[i].kind == 1 && actors[i].state != 7) {
                     actors[i].onHit(power, 0, actors[i].bounds, time);
                  }
               }
            }
            this.scene.paused = false;
            this.scene.spellText = null;
            this.stand(time);
         }
         return;
      }
      if (time < this.healEnd) {
         // Healing adds per frame: with a max of 150 HP, 6 each frame.
         this.hp = Math.min(this.maxHp, this.hp + 1 + this.maxHp / 30);
      }
      this.venomTimer -= dt;
      // Counts down one per frame; while it runs, blows strike double.
      if (this.cooldown > 0) {
         this.cooldown--;
      }
      // Hurt beats striking, striking beats guarding, and guarding beats the low-HP face, shown
      // below a quarter of max HP.
      facePose = this.state == 8 ? 1 : this.state == 1 || this.state == 9 ? 2 : this.state == 11 ? 3 : this.hp < this.maxHp / 4 ? 4 : 0;
      switch (this.state) {
         case 13:
            // Once the screen has faded to black, the lose animation plays.
            if (this.fadeLevel >= 255) {
               this.scene.loseShowing = true;
            }
            return;
         case 1:
         case 9:
            // After a blow, the next press within 400 ms carries the combo on.
            if (this.timedOut(time)) {
               this.comboEnd = time + 400L;
               this.stand(time);
            }
            return;
         case 8:
         case 10:
         case 11:
         case 12:
            // Hurt lasts 300 ms, guarding 1000 ms, dizzy and held 2000 ms.
            if (time - this.stateStart > (this.state == 8 ? 300L : this.state == 11 ? 1000L : 2000L)) {
               this.stand(time);
            }
            return;
      }
      boolean confused = time < this.effectEnd && this.effect == 7;
      // When several slot keys are held, slot A wins, then B, then C.
      int row = Input.isHeld(64) ? equipSlotA : Input.isHeld(128) ? equipSlotB : Input.isHeld(256) ? equipSlotC : -1;
      // One action per frame, in this order: blow, spin, guard, spell, move.
      if (Input.isHeld(512 | 262144)) {
         // Presses within 0.4 s of the last blow chain a combo of six; the sixth strikes double.
         this.combo = time < this.comboEnd ? (this.combo + 1) % 6 : 0;
         this.updateState((byte) 1, time);
         this.startAction(base + 4 + this.combo, false, time);
         // The blow hits at once, when it starts, not when its animation ends.
         this.strike(time, actors, getAtk() * (this.combo == 5 ? 2 : 1) * (this.cooldown > 0 ? 2 : 1), false);
      } else if (Input.isHeld(16) && learned.levelOf(0) > 0) {
         this.updateState((byte) 9, time);
         this.startAction(base + 11, false, time);
         // For example, attack 10 at spin level 1: 10 × 3 / 2 = 15.
         this.strike(time, actors, getAtk() * (2 + learned.levelOf(0)) / 2, true);
      } else if (Input.isHeld(32) && learned.levelOf(1) > 0) {
         this.updateState((byte) 11, time);
         this.startAction(base + 1, true, time);
      } else if (row >= 0 && !isSpellLocked(row) && mp >= spellCosts[row]) {
         mp -= spellCosts[row];
         this.updateState((byte) (2 + row), time);
         this.startAction(base + 11, true, time);
         // Pausing stops every enemy's update until the spell resolves.
         this.scene.paused = true;
         this.scene.spellText = new TextEffect(this.spellFont);
         this.scene.spellText.start(0, 1);
      } else {
         int dx = (Input.isHeld(8) ? 1 : 0) - (Input.isHeld(4) ? 1 : 0);
         int dy = (Input.isHeld(2) ? 1 : 0) - (Input.isHeld(1) ? 1 : 0);
         if (confused) {
            dx = -dx;
            dy = -dy;
         }
         // Venom halves the step from 6 to 3 px per frame.
         int v = this.venomTimer > 0 ? 3 : 6;
         if (dx != 0 || dy != 0) {
            // Moving straight up or down keeps the way the hero faces.
            this.facing = dx == 0 ? this.facing : dx > 0;
            this.setX(Math.max(20, Math.min(300, this.getX() + dx * v)));
            this.setY(Math.max(80, Math.min(280, this.getY() + dy * v)));
            // The walk restarts only when it changes, so it does not restart from its first frame
            // each frame.
            if (this.action != base) {
               this.startAction(base, true, time);
            }
         } else if (this.action != base + 10) {
            this.startAction(base + 10, true, time);
         }
      }
   }

   /**
    * A blow of the given power: HP drops by power less half the defense (at least 1, a quarter
    * less per guard level while guarding). Effect 7 confuses the keys for 3 s, 9 makes the hero
    * dizzy for 2 s. At 0 HP the hero dies and the screen fades out.
    */
   public final void onHit(int power, int effect, Hitbox where, long time) {
      // After a hit the hero ignores blows for 500 ms. A dying hero ignores them all.
      if (this.state == 13 || time - this.hurtTime < 500L) {
         return;
      }
      this.hurtTime = time;
      int d = Math.max(1, power - getDefense() / 2);
      // While guarding, each guard level takes off a quarter: damage 8 at guard level 1 gives 6.
      this.hp -= this.state == 11 ? d * (4 - learned.levelOf(1)) / 4 : d;
      int base = skin * 13;
      if (this.hp <= 0) {
         this.hp = 0;
         // Unpauses, so the death proceeds even if it came during a spell's cut-in.
         this.scene.paused = false;
         this.updateState((byte) 13, time);
         this.startAction(base + 3, false, time);
         this.fadeLevel = 0;
         // The screen snapshot the dying fade darkens.
         this.fadeImage = GraphicsUtil.captureRegion(0, 0, 320, 240);
      } else if (effect != 0) {
         this.effect = effect;
         this.effectEnd = time + 3000L;
         if (effect == 9) {
            this.updateState((byte) 10, time);
            this.startAction(base + 12, true, time);
         }
      } else if (this.state == 0 || this.state == 1) {
         this.updateState((byte) 8, time);
         this.startAction(base + 2, false, time);
      }
   }

   public final void render(Graphics g, long time) {
      super.render(g, time);
      int y = this.getY() - GameState.viewOffset;
      if (time < this.effectEnd) {
         AnimSprite s = this.effect == 9 ? this.dizzy : this.confuse;
         s.draw(g, this.getX(), y - 40);
         // The effect shows 40 px above the position.
         s.nextFrame();
      }
      if (this.eatEffect.playing) {
         this.eatEffect.draw(g, this.getX(), y);
         this.eatEffect.nextFrame();
      }
   }

   /** End of a level: the hero stays for the next one, without its level sprites. */
   public final void release() {
      // super.release is not called, so the hero stays active and keeps its animation.
      this.dizzy = this.confuse = this.eatEffect = null;
   }
}
