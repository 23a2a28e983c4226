package unnamed;

/**
 * A weapon the hero carries. Its stats follow from its id: ids 0..17 come in six ranks of three
 * (drops get better with the stage), and within a rank each favours attack, defense or speed.
 */
public final class Item {
   public int id;
   public int count = 1;
   public int level;
   public int hp;
   public int mp;
   public int attack;
   public int defense;
   public int speed;
   public int luck;

   public Item(int id) {
      this.id = id;
      // For example, id 7 gives level 3 and k 9, favours defense: attack 9, defense 18, speed 9,
      // hp 45, mp 18, luck 7.
      this.level = id / 3 + 1;
      int k = this.level * 3;
      int f = id % 3;
      this.attack = k + (f == 0 ? k : 0);
      this.defense = k + (f == 1 ? k : 0);
      this.speed = k + (f == 2 ? k : 0);
      this.hp = k * 5;
      this.mp = k * 2;
      this.luck = id;
   }
}
