/*
 * Persists game state in the device record store, one record per named store. Each save method
 * deletes its store, serializes fields of GameApp with a DataOutputStream and adds the bytes as a
 * new record. Each load method reads that record and restores the same fields in the same order.
 * The helpers share the static store handle and all end in closeStore, so a store left open by an
 * exception gets closed. Errors are swallowed, so a failed load leaves unread fields unchanged.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public abstract class GameStorage {

    /**
     * Shared by the helpers and reset to null after each successful close, so closeStore only acts
     * when a step threw before the reset.
     */
    private static RecordStore store = null;

    public static void deleteStore(String storeName) {
        try {
            // Opening with create set to true keeps deletion from failing on a store that never
            // existed; it is closed first because an open record store cannot be deleted.
            store = RecordStore.openRecordStore(storeName, true);
            store.closeRecordStore();
            RecordStore.deleteRecordStore(storeName);
            store = null;
        } catch (Exception e) {
        } finally {
            closeStore();
        }
    }

    public static void saveRecord(String storeName, byte[] data) {
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Appends rather than replaces; callers delete the store first so that it holds only
            // this record.
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
        } finally {
            closeStore();
        }
    }

    public static byte[] loadRecord(String storeName, int recordId) {
        byte[] data = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Always reads id 1, which is the single record each save creates in a fresh store; on
            // an empty store getRecord throws and null is returned.
            data = store.getRecord(1);
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
        } finally {
            closeStore();
        }
        return data;
    }

    private static int countRecords(String storeName) {
        int count = 0;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // A missing store is created empty and counts as 0 records; it stays open until
            // closeStore runs in the finally block.
            count = store.getNumRecords();
        } catch (Exception e) {
        } finally {
            closeStore();
        }
        return count;
    }

    private static void closeStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
        } catch (Exception e) {
        }
    }

    public static boolean hasRecords(String storeName) {
        boolean hasData = false;
        try {
            int count = countRecords(storeName);
            hasData = count > 0;
        } catch (Exception e) {
        }
        return hasData;
    }

    public static void saveInitState() {
        try {
            deleteStore("gardenWar_init");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // This write order is the record layout: all flags, all slot names, then twelve
            // booleans. loadInitState reads in exactly this order, so both arrays must keep their
            // lengths between save and load.
            for (int i = 0; i < GameApp.flags.length; i++)
                dos.writeBoolean(GameApp.flags[i]);
            // writeUTF rejects null, so a null name is stored as an empty string and comes back as
            // empty, not null.
            for (int i = 0; i < GameApp.slotNames.length; i++)
                if (GameApp.slotNames[i] != null) dos.writeUTF(GameApp.slotNames[i]);
                else dos.writeUTF("");
            dos.writeBoolean(GameApp.pauseRequest);
            dos.writeBoolean(GameApp.raceUnlocked);
            dos.writeBoolean(GameApp.sneakUnlocked);
            dos.writeBoolean(GameApp.hasHeroUnlocked);
            dos.writeBoolean(GameApp.rosewallBuilt);
            dos.writeBoolean(GameApp.armPressed);
            dos.writeBoolean(GameApp.skipPressed);
            dos.writeBoolean(GameApp.soundEnabled);
            dos.writeBoolean(GameApp.vibrationEnabled);
            dos.writeBoolean(GameApp.firstRun);
            dos.writeBoolean(GameApp.needsRestart);
            dos.writeBoolean(GameApp.demoMode);

            saveRecord("gardenWar_init", baos.toByteArray());
            baos.close();
            dos.close();
        } catch (Exception e) {
            System.out.println("保存初始化变量出错！");
        }
    }

    public static void loadInitState() {
        try {
            // With no record, data is null and the stream constructor throws before anything is
            // restored; a short record throws midway and leaves later fields as they were.
            byte[] data = loadRecord("gardenWar_init", 1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            for (int i = 0; i < GameApp.flags.length; i++) GameApp.flags[i] = dis.readBoolean();
            for (int i = 0; i < GameApp.slotNames.length; i++) GameApp.slotNames[i] = dis.readUTF();
            GameApp.pauseRequest = dis.readBoolean();
            GameApp.raceUnlocked = dis.readBoolean();
            GameApp.sneakUnlocked = dis.readBoolean();
            GameApp.hasHeroUnlocked = dis.readBoolean();
            GameApp.rosewallBuilt = dis.readBoolean();
            GameApp.armPressed = dis.readBoolean();
            GameApp.skipPressed = dis.readBoolean();
            GameApp.soundEnabled = dis.readBoolean();
            GameApp.vibrationEnabled = dis.readBoolean();
            GameApp.firstRun = dis.readBoolean();
            GameApp.needsRestart = dis.readBoolean();
            GameApp.demoMode = dis.readBoolean();

            dis.close();
        } catch (Exception e) {
            System.out.println("88");
            e.printStackTrace();
        }
    }

    public static void saveMarkState() {
        try {
            deleteStore("gardenWar_mark");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The record holds only the wallet value, as a four-byte int.
            dos.writeInt(GameApp.wallet.value);
            saveRecord("gardenWar_mark", baos.toByteArray());
            baos.close();
            dos.close();
        } catch (Exception e) {
            System.out.println("保存初始化变量出错！");
        }
    }

    public static void loadMarkState() {
        try {
            byte[] data = loadRecord("gardenWar_mark", 1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            GameApp.wallet.setValue(dis.readInt());
            dis.close();
        } catch (Exception e) {
            System.out.println("88");
            e.printStackTrace();
        }
    }

    public static void saveUuid() {
        try {
            deleteStore("gardenWar_uuid");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // A null uuid makes writeUTF throw after the store was already deleted, leaving no
            // saved uuid.
            dos.writeUTF(GameApp.uuid);
            saveRecord("gardenWar_uuid", baos.toByteArray());
            baos.close();
            dos.close();
        } catch (Exception e) {
            System.out.println("保存初始化变量出错！");
        }
    }

    public static void saveProvince() {
        try {
            deleteStore("gardenWar_province");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Writes a constant zero, independent of any game state.
            dos.writeInt(0);
            saveRecord("gardenWar_province", baos.toByteArray());
            baos.close();
            dos.close();
        } catch (Exception e) {
            System.out.println("保存初始化变量出错！");
        }
    }
}
