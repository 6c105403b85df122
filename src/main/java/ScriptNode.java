/**
 * One script record: a scheduler command, an object's touch/death/hp script, or a path node
 * (Game.scripts). ScriptBranch extends it.
 */
public class ScriptNode {
    public ScriptNode() {
    }
    /** group id queued by fireIfValid (0 = at load, -2 = pending group) */
    public int id;
    /** opcode run by runEvent; -1 = no script */
    public byte opcode;
    /** condition: -1 only when gameMode is 1 (all enemies down), else quest slot trigger >>> 3 must be done */
    public int trigger;
    /** 0 off, 1 armed, 2 fired/overlapping, 3 one-shot, 4 overlapped this frame, 5 missed this frame */
    public int status;
    public int param;
    /** -1 self, else the scriptId of the target object */
    public short targetId;
    /** id queued when the node is released, -1 none */
    public short nextScript;
    /** id a -6 branch queues when its slot is done, -1 none */
    public int elseId;
    /** path node: walk target and index of the next node in Game.scripts (-1 end) */
    public int targetX;
    public int targetY;
    public int next;
}
