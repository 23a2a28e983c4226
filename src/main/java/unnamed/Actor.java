package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An actor of a combat level: the hero (kind 0, GameData), an enemy (kind 1, run by this class),
 * a pickup or a projectile. The position is the centre in world pixels (x 0..320, y 55..295);
 * times are ms since the level loaded. An enemy walks up to the hero and strikes, or throws a
 * SlidingEnemy when its enemy.dat row gives a projectile variant; it reels when hit (bosses do
 * not) and dies at 0 HP. Its actions: 0 walk, 1 attack, 2 hurt, 3 die.
 */
public class Actor {
   /**
    * Scratch boxes shared by all actors. hitboxOf returns B, so its result holds only until the
    * next collides call on any actor.
    */
   private static final Hitbox A = new Hitbox();
   private static final Hitbox B = new Hitbox();
   public GameMain owner = null;
   public GameScene scene = null;
   public FrameAnimation animation = null;
   public boolean active = false;
   public boolean disabled = false;
   /** True when facing right. */
   public boolean facing = false;
   public int kind = 1;
   public int typeId = 0;
   public int variant = 0;
   public int state = 0;
   public int phase = 0;
   public int timer = 0;
   public int cooldown = 0;
   public int hp = 0;
   public int maxHp = 0;
   public long lifeStart = 0L;
   public long stateStart = 0L;
   public Hitbox bounds = new Hitbox();
   public Hitbox heroBox = new Hitbox();
   /**
    * Reused by hitbox, so each call overwrites the box the last call returned.
    */
   private final Hitbox box = new Hitbox();
   public int velocityX = 0;
   public int velocityY = 0;
   public int accelX = 0;
   public int accelY = 0;
   public int action = 0;
   private boolean looping = true;
   private long actionStart = 0L;
   private int x = 0;
   private int y = 0;

   public Actor(GameMain owner) {
      this.owner = owner;
      this.scene = owner.currentScreen == null ? null : owner.currentScreen.gameScene;
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final void setX(int x) {
      this.x = x;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final int getVx() {
      return this.velocityX;
   }

   public final int getVy() {
      return this.velocityY;
   }

   public final void setVx(int vx) {
      this.velocityX = vx;
   }

   public final void setVy(int vy) {
      this.velocityY = vy;
   }

   /** Puts this actor into the first free slot of list; false when the list is full. */
   public final boolean addTo(Actor[] list) {
      // The search starts at 1, so slot 0 is never taken. A slot whose actor went inactive is
      // reused.
      for (int i = 1; i < list.length; i++) {
         if (list[i] == null || !list[i].active) {
            list[i] = this;
            return true;
         }
      }
      return false;
   }

   /** Makes this actor an enemy of the given type at (x, y); a boss fills the boss bar. */
   public final void spawnEnemy(int type, int x, int y, long time) {
      short[] s = BattleData.enemyTable[type];
      this.typeId = type;
      this.animation = BattleData.spriteOf(type);
      this.hp = this.maxHp = s[0];
      this.x = x;
      this.y = y;
      this.spawn(time, 1);
      if (s[8] != 0) {
         GameScene.bossActive = true;
         GameScene.bossDone = false;
         GameScene.bossMaxHp = GameScene.bossHp = this.hp;
      }
   }

   public void spawn(long time, int kind) {
      this.active = true;
      this.kind = kind;
      this.clearState();
      this.updateState((byte) 0, time);
      this.startAction(0, true, time);
   }

   public final void clearState() {
      this.disabled = false;
      this.cooldown = 0;
      this.velocityX = this.velocityY = this.accelX = this.accelY = 0;
      this.state = 0;
   }

   public void updateState(byte newState, long time) {
      this.state = newState;
      this.stateStart = time;
   }

   /** Starts animation action at time; loop repeats it, otherwise it holds its last frame. */
   public final void startAction(int action, boolean loop, long time) {
      this.action = action;
      this.looping = loop;
      this.actionStart = time;
   }

   /** True once the current action has played through. */
   public final boolean timedOut(long time) {
      return this.animation == null || this.animation.isDone(this.action, (int) (time - this.actionStart));
   }

   /** Box 0 is the drawn frame, box 1 the reach of a blow in front of it; relative to the position. */
   public final Hitbox hitbox(long time, int index) {
      if (this.animation == null) {
         this.box.x = this.box.y = -10;
         this.box.w = this.box.h = 20;
      } else {
         long t = time - this.actionStart;
         int d = this.animation.duration(this.action);
         // A non-looping action past its end is held at d - 1, its last frame, because frameAt
         // wraps time by the duration.
         this.animation.box(this.action, this.looping || t < d ? t : d - 1, this.facing, this.box);
      }
      if (index == 1) {
         // The reach box is 40 px wide and starts at the position on the facing side. It keeps the
         // frame's y and height.
         this.box.x = this.facing ? 0 : -40;
         this.box.w = 40;
      }
      return this.box;
   }

   public final boolean collides(long time, Actor other, int myBox, int otherBox) {
      A.place(this.x, this.y, this.hitbox(time, myBox));
      B.place(other.x, other.y, other.hitbox(time, otherBox));
      return Hitbox.intersects(A, B);
   }

   /** The other actor's box in the world, as the last collides placed it. */
   public final Hitbox hitboxOf(long time, Actor other, int myBox, int otherBox) {
      this.collides(time, other, myBox, otherBox);
      return B;
   }

   public void render(Graphics g, long time) {
      if (this.animation != null) {
         long t = time - this.actionStart;
         int d = this.animation.duration(this.action);
         this.animation.draw(g, this.action, this.looping || t < d ? t : d - 1, this.x, this.y - GameState.viewOffset, this.facing);
      }
   }

   public void update(long time, Actor[] actors) {
      GameData hero = GameScene.getActor();
      // While disabled or while the scene is paused for a spell, the enemy neither moves, attacks
      // nor leaves its hurt or dying state.
      if (this.disabled || this.scene.paused || hero == null) {
         return;
      }
      short[] s = BattleData.enemyTable[this.typeId];
      int dx = hero.getX() - this.x;
      int dy = hero.getY() - this.y;
      switch (this.state) {
         case 0:
            this.facing = dx > 0;
            // The cooldown counts down only in the walking state. An attack starts once it runs
            // out, with the hero within reach across, within 12 px up or down, and not dying.
            if (--this.cooldown <= 0 && Math.abs(dx) <= s[4] && Math.abs(dy) <= 12 && hero.state != 13) {
               this.updateState((byte) 1, time);
               this.startAction(1, false, time);
            } else {
               // Walks to reach distance on its own side of the hero (kept on screen), and into
               // the hero's row.
               dx = Math.max(20, Math.min(300, hero.getX() + (dx > 0 ? -s[4] * 2 / 3 : s[4] * 2 / 3))) - this.x;
               // Each frame moves at most speed px per axis. For example, with speed 3 and reach
               // 60, hero at x 100 and enemy at 200: the target is 140, so the enemy steps to 197.
               this.x += Math.max(-s[3], Math.min(s[3], dx));
               this.y += Math.max(-s[3], Math.min(s[3], dy));
            }
            break;
         case 1:
            // The blow lands only when the attack animation ends, testing the reach box against
            // the hero's box at that moment.
            if (this.timedOut(time)) {
               if (s[7] != 0) {
                  this.shoot(time, s[7], actors);
               } else if (this.collides(time, hero, 1, 0)) {
                  hero.onHit(s[1], 0, B, time);
               }
               // A boss waits longer, so that the hero gets free of its dizzy or holding shot.
               this.cooldown = s[8] != 0 ? 80 : 15;
               this.updateState((byte) 0, time);
               this.startAction(0, true, time);
            }
            break;
         case 2:
            // The hurt reel lasts 400 ms, then the enemy walks again.
            if (time - this.stateStart > 400L) {
               this.updateState((byte) 0, time);
               this.startAction(0, true, time);
            }
            break;
         case 7:
            if (this.timedOut(time)) {
               this.active = false;
               // The question mark leaves a pickup behind.
               if (this.typeId == 29) {
                  BouncingEnemy bonus = new BouncingEnemy(this.owner);
                  bonus.animation = this.animation;
                  bonus.setX(this.x);
                  bonus.setY(this.y);
                  bonus.spawn(time, RandomUtil.range(0, 3));
                  bonus.addTo(actors);
               }
            }
            break;
      }
   }

   /** Throws a projectile of this enemy's type; bajie's rake comes back to where he stands. */
   private void shoot(long time, int variant, Actor[] actors) {
      SlidingEnemy p = new SlidingEnemy(this.owner);
      p.animation = BattleData.bullet;
      p.spawn(time, 1);
      p.typeId = this.typeId;
      p.variant = variant;
      p.setX(this.x + (this.facing ? 20 : -20));
      p.setY(this.y);
      p.facing = this.facing;
      p.velocityX = this.facing ? 6 : -6;
      // The shots of variant 10 and of type 45 play action 4 once and hold its last frame; all
      // others loop it.
      p.startAction(4, variant != 10 && this.typeId != 45, time);
      // Records the thrower's x as the rake's stopping place.
      BattleData.stopX = this.x;
      p.addTo(actors);
   }

   /** A blow of the given power: the enemy loses power less half its defense, at least 1. */
   public void onHit(int power, int effect, Hitbox where, long time) {
      short[] s = BattleData.enemyTable[this.typeId];
      // A dying enemy, and any actor not of kind 1, takes no damage.
      if (this.state == 7 || this.kind != 1) {
         return;
      }
      // For example, power 10 against defense 6 costs 7 HP; power 2 against defense 8 still costs
      // 1.
      this.hp -= Math.max(1, power - s[2] / 2);
      if (this.hp < 0) {
         this.hp = 0;
      }
      BattleData.hitTime = time;
      BattleData.hitHpPercent = this.hp * 100 / this.maxHp;
      BattleData.hitNameRow = s[6];
      if (s[8] != 0) {
         GameScene.bossHp = this.hp;
      }
      if (this.hp == 0) {
         this.updateState((byte) 7, time);
         this.startAction(3, false, time);
         GameData.setGold(GameData.getGold() + s[5]);
         // The |= keeps bossDone set once any boss has died.
         GameScene.bossDone |= s[8] != 0;
      } else if (s[8] == 0) {
         this.updateState((byte) 2, time);
         this.startAction(2, false, time);
         // Knocked back 6 px, away from the way it faces.
         this.x += this.facing ? -6 : 6;
      }
   }

   public void pause(long time, int reason) {
      // update does nothing while disabled.
      this.disabled = true;
   }

   public void resume(long time) {
      this.disabled = false;
   }

   public void onReset() {
   }

   /** Drops what the actor holds; it leaves the level. */
   public void release() {
      // Without an animation the actor draws nothing, and it gets a default 20 px box.
      this.active = false;
      this.animation = null;
   }
}
