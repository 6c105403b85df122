import javax.microedition.lcdui.*;

public class ScriptNode {
    public ScriptNode() {
    }
    public int id;
    public byte state;
    public int trigger;
    public int status;
    public int param;
    public short targetId;
    public short nextScript;
    public int elseId;
    public int targetX;
    public int targetY;
    public int next;
}
