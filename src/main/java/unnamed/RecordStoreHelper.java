/*
 * Wraps one named RMS record store. Each operation opens the store by name, creating it if absent,
 * does one read or write, and closes it again. Failures are printed and swallowed, so callers see
 * only defaults such as null, a partly filled array or 0. The class is also the RecordComparator
 * that getAllRecords passes to enumerateRecords, so records come back ordered by a key read from
 * each record.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHelper implements RecordComparator {
    public String recordStoreName = "";

    public RecordStoreHelper(String name) {
        this.recordStoreName = name;
    }

    /**
     * Appends record as a new entry; a null array fails at record.length and the failure is only
     * printed.
     */
    public final void addRecord(byte[] record) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.recordStoreName, true);
            store.addRecord(record, 0, record.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening failed, store is still null here and there is nothing to close.
                if (store != null) store.closeRecordStore();
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the existing entry id. An unknown id makes setRecord throw, which is printed and
     * leaves the store unchanged.
     */
    public final void setRecord(int id, byte[] record) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.recordStoreName, true);
            store.setRecord(id, record, 0, record.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) store.closeRecordStore();
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the bytes of entry id, or null when the open or the read fails.
     */
    public final byte[] getRecord(int id) {
        byte[] recordData = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.recordStoreName, true);
            recordData = store.getRecord(id);
            // Closing sits inside the try; a failed getRecord closes the store in the catch and
            // returns null.
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (store != null) store.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
        } catch (Throwable t) {
            // 其他错误同样忽略，返回已读到的数据
        }
        return recordData;
    }

    /**
     * Reads every record in ascending key order. The array is sized from getNumRecords before
     * enumerating, so an error partway returns it with null entries at the tail. A failure to open
     * returns null.
     */
    public final byte[][] getAllRecords() {
        byte[][] recordList = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.recordStoreName, true);
            int recordCount = store.getNumRecords();
            recordList = new byte[recordCount][];
            // Passing this makes the enumeration order follow compare(); with no filter, every
            // record is visited.
            RecordEnumeration enumeration = store.enumerateRecords(null, this, true);
            for (int i = 0; i < recordCount; i++) {
                recordList[i] = store.getRecord(enumeration.nextRecordId());
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // 其他错误同样忽略，返回已读到的数据
        }
        return recordList;
    }

    /**
     * Returns 1, -1 or 0, the values of RecordComparator FOLLOWS, PRECEDES and EQUIVALENT. Keys 5
     * and 3 give 1, so left sorts after right; equal keys leave the order to the enumeration.
     */
    public final int compare(byte[] left, byte[] right) {
        int compareResult = 0;
        int leftKey = readSortKey(left);
        int rightKey = readSortKey(right);
        if (leftKey > rightKey) {
            compareResult = 1;
        } else {
            if (leftKey < rightKey) {
                compareResult = -1;
            }
        }
        return compareResult;
    }

    /**
     * The sort key is the int that readInt(2) yields from a fresh ByteReader over the record
     * bytes.
     */
    private static int readSortKey(byte[] data) {
        int key = 0;
        ByteReader reader = new ByteReader(data);
        key = reader.readInt(2);
        return key;
    }

    /**
     * Returns the id the next addRecord would get, or 0 if the store cannot be opened.
     */
    public final int getNextRecordId() {
        int ret = 0;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(this.recordStoreName, true);
            // The id returned is only a prediction; another add between this call and addRecord
            // would take it.
            ret = store.getNextRecordID();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) store.closeRecordStore();
            } catch (RecordStoreNotOpenException ex) {
                ex.printStackTrace();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Counts entries. 0 comes back both for an empty or just-created store and after a failure, so
     * callers cannot tell these apart.
     */
    public final int getNumRecords() {
        int count = 0;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(this.recordStoreName, true);
            count = rs.getNumRecords();
            rs.closeRecordStore();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } 
        return count;
    }
}
