/*
 * Saves and restores the game in record 1 of the record store "save". save() writes GameState's
 * progress fields, then GameData's player record, in a fixed order into one byte array. load()
 * reads the same fields back in the same order and overwrites the live state as it goes. Neither
 * method stores a version or a length, so the read order must match the write order exactly. Both
 * methods print and swallow any exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The save: the progress table and the player record in record 1 of the record store "save".
 */
public final class Preferences {

   /**
    * Any field added, removed or reordered here must change in load() in step, or every later
    * field is misread.
    */
   public static void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // This is set before anything is written, so it stays true in memory even if the record
         // store then throws.
         GameState.hasSave = true;
         out.writeInt(GameState.stage);
         out.writeInt(GameState.storyStage);
         out.writeInt(GameState.secondUnlock);
         out.writeInt(GameState.secondUnlockSource);
         out.writeInt(GameState.pendingUnlock);
         out.writeInt(GameState.pendingUnlockSource);
         out.writeLong(GameState.playTime);
         // Each row writes only its first 3 flags, and the row count comes from the table's
         // current length. The record reads back correctly only if load() sees a table of the same
         // size.
         for (int i = 0; i < GameState.levelFlags.length; ++i) {
            for (int j = 0; j < 3; ++j) {
               out.writeBoolean(GameState.levelFlags[i][j]);
            }
         }
         out.writeInt(GameData.skin);
         out.writeByte(GameData.equipSlotA);
         out.writeByte(GameData.equipSlotB);
         out.writeByte(GameData.equipSlotC);
         for (int i = 0; i < GameData.treasuresFound.length; ++i) {
            out.writeBoolean(GameData.treasuresFound[i]);
         }
         // Only the values are stored, not their count; load() takes the count from the stats
         // array's length.
         for (int i = 0; i < GameData.getStats().length; ++i) {
            out.writeInt(GameData.getStats()[i]);
         }
         out.writeInt(GameData.getGold());
         out.writeInt(GameData.getPoints());
         // Skills 0 and 1 each get one int. load() treats a negative value as not learned and any
         // other value as a learn count.
         out.writeInt(GameData.learned.levelOf(0));
         out.writeInt(GameData.learned.levelOf(1));
         // The count comes first so load() knows how many items to read. Each item then takes 9
         // ints and 1 boolean, which is 37 bytes.
         out.writeInt(GameData.inventory.items.size());
         for (int i = 0; i < GameData.inventory.items.size(); ++i) {
            Item item = GameData.inventory.get(i);
            int[] values = {item.id, item.count, item.level, item.hp, item.mp, item.attack, item.defense, item.speed, item.luck};
            for (int v = 0; v < values.length; ++v) {
               out.writeInt(values[v]);
            }
            // The comparison is by identity, so at most one item is flagged. load() points
            // equipped at the rebuilt item that carries the flag.
            out.writeBoolean(item == GameData.equipped);
         }
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore("save", true);
         // When the store is empty, addRecord creates the first record, which the record store
         // numbers 1. After that, setRecord overwrites record 1 in place.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns the raw record, or null when there is none or reading fails. A failure partway
    * through leaves the fields read so far applied.
    */
   public static byte[] load() {
      try {
         // Passing true creates the store if it is missing, so a first run simply finds no
         // records.
         RecordStore store = RecordStore.openRecordStore("save", true);
         byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
         store.closeRecordStore();
         if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            GameState.stage = in.readInt();
            GameState.storyStage = in.readInt();
            GameState.secondUnlock = in.readInt();
            GameState.secondUnlockSource = in.readInt();
            GameState.pendingUnlock = in.readInt();
            GameState.pendingUnlockSource = in.readInt();
            GameState.playTime = in.readLong();
            for (int i = 0; i < GameState.levelFlags.length; ++i) {
               for (int j = 0; j < 3; ++j) {
                  GameState.levelFlags[i][j] = in.readBoolean();
               }
            }
            GameData.skin = in.readInt();
            GameData.equipSlotA = in.readByte();
            GameData.equipSlotB = in.readByte();
            GameData.equipSlotC = in.readByte();
            for (int i = 0; i < GameData.treasuresFound.length; ++i) {
               GameData.treasuresFound[i] = in.readBoolean();
            }
            for (int i = 0; i < GameData.getStats().length; ++i) {
               GameData.getStats()[i] = in.readInt();
            }
            GameData.setGold(in.readInt());
            GameData.setPoints(in.readInt());
            // The skill list and the inventory are replaced with fresh objects, not merged with
            // the current ones.
            GameData.learned = new SkillList();
            for (int id = 0; id < 2; ++id) {
               int level = in.readInt();
               // A stored level of 2 gives add(id) and then learn(id) twice. A stored level of -1
               // skips both.
               if (level >= 0) {
                  GameData.learned.add(id);
               }
               for (int k = 0; k < level; ++k) {
                  GameData.learned.learn(id);
               }
            }
            GameData.inventory = new InventoryList();
            for (int i = in.readInt(); i > 0; --i) {
               // The constructor first derives stats from the id, then every stored value
               // overwrites them, so the saved stats win.
               Item item = new Item(in.readInt());
               item.count = in.readInt();
               item.level = in.readInt();
               item.hp = in.readInt();
               item.mp = in.readInt();
               item.attack = in.readInt();
               item.defense = in.readInt();
               item.speed = in.readInt();
               item.luck = in.readInt();
               GameData.inventory.add(item);
               if (in.readBoolean()) {
                  GameData.equipped = item;
               }
            }
            GameState.hasSave = true;
         }
         return data;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
