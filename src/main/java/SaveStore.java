import javax.microedition.rms.*;

/** The game's one RecordStore (record 1 settings, 2 progress, 3 stage ranks). */
public class SaveStore {
    private static final String NAME = "save";

    /** Writes record id, creating the records up to id first. */
    public void save(int recordId, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(NAME, true);
            while (rs.getNextRecordID() <= recordId) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(recordId, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Record id, or null when missing or empty. */
    public byte[] read(int recordId) {
        byte[] data = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(NAME, true);
            if (recordId < rs.getNextRecordID()) {
                data = rs.getRecord(recordId);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return data;
    }
}
