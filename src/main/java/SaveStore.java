import javax.microedition.lcdui.*;

public class SaveStore {
    public void save(int recordId, byte[] data) {
        
    }
    public byte[] read(int recordId) {
        return null;
    }
}
