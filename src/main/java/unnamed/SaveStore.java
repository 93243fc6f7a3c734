/*
 * Wraps a MIDP RecordStore opened by name and created if absent, holding one-byte and int records.
 * Every operation catches any exception, prints its trace and falls back: count gives 0,
 * readRecord null, readInt and readByte -1. If opening failed, store stays null, and each later
 * call ends in its fallback through the caught NullPointerException.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

    private RecordStore store;

    public SaveStore(final String storeName) {
        openStore(storeName);
    }

    private void openStore(final String storeName) {
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a new one-byte record whose id the store assigns; writeByteAt overwrites an existing
     * record instead.
     */
    public final void writeByte(final byte value) {
        byte[] buffer = new byte[1];
        buffer[0] = value;
        addRecord(buffer);
    }

    private void addRecord(final byte[] data) {
        try {
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int count() {
        try {
            return store.getNumRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final int readInt(final int record) {
        byte[] data = readRecord(record);
        if (data != null) {
            return ByteUtils.readInt(data);
        }
        return -1;
    }

    public final byte[] readRecord(final int record) {
        try {
            // RecordStore ids start at 1, so record 0 always falls back to null.
            return store.getRecord(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final byte readByte(final int record) {
        try {
            byte[] data = store.getRecord(record);
            // An empty record throws here and is reported as -1, the same as a stored byte of -1.
            return data[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public final void writeIntAt(final int record, final int value) {
        // The int is encoded by ByteUtils.toBytes and must be read back with readInt, which
        // decodes through ByteUtils.readInt.
        setRecord(record, ByteUtils.toBytes(value));
    }

    public final void writeByteAt(final int record, final byte value) {
        byte[] buffer = new byte[1];
        buffer[0] = value;
        setRecord(record, buffer);
    }

    public final void setRecord(final int record, final byte[] data) {
        try {
            store.setRecord(record, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
