import javax.microedition.lcdui.*;

public class Game {
    public Game() {
    }
    public Session[] entities;
    public int playerIndex;
    public int entityCount;
    public int bulletBase;
    public ViewportTracker camera;
    public FloatingText[] texts;
    public ScriptNode[] scripts;
    public ScriptScheduler scheduler;
    public Waypoint[] waypoints;
    public int waypointCount;
    public int mapColumns;
    public int mapRows;
    public int tileShiftX;
    public int tileShiftY;
    public int tileWidth;
    public int tileHeight;
    public int loadSteps;
    public AnimationTable animations;
    public AnimationTable spriteData;
    public void init() {
        
    }
    public void release() {
        
    }
    public void loadStep(int step) {
        
    }
    public void load(String mapName) {
        
    }
    public void start(int mode, boolean fresh) {
        
    }
    public void paintWorld(Graphics g, int layer, int camX, int camY) {
        
    }
    public int tileAt(int px, int py) {
        return 0;
    }
    public int moveDistance(int index, int[] bounds, int dir, int amount, int collisionLayer) {
        return 0;
    }
}
