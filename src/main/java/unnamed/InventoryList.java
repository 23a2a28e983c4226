package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The weapons the hero carries (the menus show 3 pages of 6), with the weapon icons and names.
 */
public final class InventoryList {
   /** 14 px weapon icons, three per row, indexed by Item.id. */
   public static Image itemIcons = null;
   public static final String[] names = {
      "木棍", "铁棍", "铜棍", "精钢棍", "乌金棍", "赤铜棍", "寒铁棍", "玄铁棍", "紫金棍",
      "白玉棍", "降魔杵", "伏虎棍", "盘龙棍", "烈焰棍", "冰魄棍", "雷霆棍", "混天棍", "如意金箍棒"
   };
   public Vector items = new Vector();

   static {
      // A failed load is only printed; itemIcons then stays null.
      try {
         itemIcons = GraphicsUtil.loadImage("/menu/Weapon_Icon.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** Null past the end. */
   public final Item get(int i) {
      // i must not be negative.
      return i < this.items.size() ? (Item) this.items.elementAt(i) : null;
   }

   public final void add(Item item) {
      this.items.addElement(item);
   }

   public final void remove(Item item) {
      this.items.removeElement(item);
   }

   /** Dragon's forge: one rank above the better of the two (at most the top), of a's kind. */
   public static Item combine(Item a, Item b) {
      // Level L is rank L-1, so L*3 is the first id of the next rank, capped at 5 (ids 15..17).
      // For example, ids 4 and 7 (levels 2 and 3) give 3*3 + 4%3 = id 10.
      return new Item(Math.min(5, Math.max(a.level, b.level)) * 3 + a.id % 3);
   }
}
