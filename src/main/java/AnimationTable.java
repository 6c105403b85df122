import javax.microedition.lcdui.*;

public class AnimationTable {
    public int frameSetFor(short kind) {
        return 0;
    }
    public int countFrames(int frameSetId, int owner) {
        return 0;
    }
    public int totalFrames(int frameSetId, int anim) {
        return 0;
    }
    public short frameValue(int frameSetId, int anim, short tick) {
        return 0;
    }
    public void drawFrame(Graphics g, int x, int y, int frameSetId, int anim, short frame) {
        
    }
}
