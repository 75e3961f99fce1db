import javax.microedition.rms.RecordStore;

/** Record slots in RMS: one record store per slot, holding one record. */
public class SaveStore {

    private static String storeName(byte slot) {
        return "save" + slot;
    }

    /** Reads len bytes of a slot; when nothing is saved there the first byte is -1. */
    public static byte[] readSlot(byte slot, int len) {
        byte[] out = new byte[len];
        out[0] = -1;
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName(slot), false);
            try {
                if (rs.getNumRecords() > 0) {
                    byte[] data = rs.getRecord(1);
                    System.arraycopy(data, 0, out, 0, Math.min(len, data.length));
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            // no record store yet: nothing saved
        }
        return out;
    }

    public static void save(byte[] data, byte slot) {
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName(slot), true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void delete(byte slot) {
        try {
            RecordStore.deleteRecordStore(storeName(slot));
        } catch (Exception ex) {
            // nothing to delete
        }
    }
}
