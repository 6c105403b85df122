import javax.microedition.lcdui.*;

public class Waypoint {
    public int x;
    public int y;
    public int id;
    public void loadScripts() {
        
    }
    public void setupBattle() {
        
    }
}
