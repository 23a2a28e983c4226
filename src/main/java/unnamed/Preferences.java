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

   public static void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         GameState.enabled = true;
         out.writeInt(GameState.stage);
         out.writeInt(GameState.choiceA);
         out.writeInt(GameState.choiceC);
         out.writeInt(GameState.choiceD);
         out.writeInt(GameState.pendingUnlock);
         out.writeInt(GameState.pendingUnlockSource);
         out.writeLong(GameState.timestamp);
         for (int i = 0; i < GameState.enabledSlots.length; ++i) {
            for (int j = 0; j < 3; ++j) {
               out.writeBoolean(GameState.enabledSlots[i][j]);
            }
         }
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore("save", true);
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

   public static byte[] load() {
      try {
         RecordStore store = RecordStore.openRecordStore("save", true);
         byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
         store.closeRecordStore();
         if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            GameState.stage = in.readInt();
            GameState.choiceA = in.readInt();
            GameState.choiceC = in.readInt();
            GameState.choiceD = in.readInt();
            GameState.pendingUnlock = in.readInt();
            GameState.pendingUnlockSource = in.readInt();
            GameState.timestamp = in.readLong();
            for (int i = 0; i < GameState.enabledSlots.length; ++i) {
               for (int j = 0; j < 3; ++j) {
                  GameState.enabledSlots[i][j] = in.readBoolean();
               }
            }
            GameState.enabled = true;
         }
         return data;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
