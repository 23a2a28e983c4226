package unnamed;

/**
 * The script of a combat level, /data/lv<N>.dat: one slot a line, "type minimap icon ms a b ...".
 * Columns 1 and 2 put the slot on the HUD minimap with an icon. The level travels (the layers
 * scroll) for ms, then the slot runs: type 0 sends one enemy for each following column, an
 * index into the level's GameState.enemyTypes row, from the right and left edges in turn;
 * type 1 sends a pickup of kind a; type 2 plays story chapter a. The next slot waits until no
 * enemy is left, and the level is won once every slot has run and every enemy is beaten.
 */
public final class LevelData {
   private GameMain game = null;
   public short[][] slots = null;
   /** Slots already run. */
   public int progress = 0;
   private FrameAnimation bonus = null;
   private long travelStart = -1L;

   public LevelData(GameMain game) {
      this.game = game;
   }

   public final void load(String path) {
      this.slots = GameMain.resourceLoader.loadData(path);
      this.bonus = new FrameAnimation(GameMain.resourceLoader.load("/Animation/QuestionsMark.aej"), 0, true);
   }

   private static void scroll(GameScene scene, int speed) {
      scene.bgSpeed = speed;
      scene.backSpeed = speed * 2;
      scene.foreSpeed = speed * 4;
   }

   public final void update(long time, Actor[] actors) {
      GameScene scene = this.game.currentScreen.gameScene;
      // Nothing advances while paused, in a menu, or while the hero's state is 13.
      if (scene.paused || scene.inMenu || GameScene.getActor().state == 13) {
         return;
      }
      // The layers stand still unless travel below sets speed 1 this frame.
      scroll(scene, 0);
      for (int i = 1; i < actors.length; i++) {
         Actor a = actors[i];
         // A slot waits while any active enemy with typeId above 0 remains, except SlidingEnemy
         // ones. Index 0 is not checked.
         if (a != null && a.active && a.kind == 1 && a.typeId > 0 && !(a instanceof SlidingEnemy)) {
            return;
         }
      }
      // Every slot has run and no enemy is left. inMenu makes later calls return early, so the
      // result opens once.
      if (this.progress >= this.slots.length) {
         scene.inMenu = true;
         scene.resetResult();
         return;
      }
      short[] s = this.slots[this.progress];
      // The travel clock starts only once the field is clear, so time spent fighting does not
      // count toward ms.
      if (this.travelStart < 0L) {
         this.travelStart = time;
      }
      // For example, with s[3] 3000 the layers scroll for 3 s after the last wave is beaten.
      if (time - this.travelStart < s[3]) {
         scroll(scene, 1);
         return;
      }
      // Cleared before the slot runs, so the next slot times its own travel.
      this.travelStart = -1L;
      this.progress++;
      if (s[0] == 0) {
         for (int j = 4; j < s.length; j++) {
            Actor enemy = new Actor(this.game);
            // Even columns enter at x 340, past the right edge of the 320 px screen, and odd ones
            // at -20. Column 4 comes first, from the right. y is 100..270.
            enemy.spawnEnemy(GameState.enemyTypes[GameState.stage][s[j]], j % 2 == 0 ? 340 : -20, RandomUtil.range(100, 270), time);
            enemy.addTo(actors);
         }
      } else if (s[0] == 1) {
         BouncingEnemy pickup = new BouncingEnemy(this.game);
         pickup.animation = this.bonus;
         pickup.setX(300);
         pickup.setY(150);
         pickup.spawn(time, s[4]);
         pickup.addTo(actors);
      } else {
         // Any type other than 0 or 1 runs as a story chapter.
         scene.openPanel(s[4]);
      }
   }

   /** Play was interrupted: the travel to the next slot starts over. */
   public final void reset() {
      this.travelStart = -1L;
   }

   public final void release() {
      this.slots = null;
      this.bonus = null;
   }
}
