import javax.microedition.lcdui.*;

public class ListView {
    public int count;
    public int width;
    public ListItem[] items;
    public void init(int w, int h, Font f, int colW, int rowH, int a, int[] cols) {
        
    }
    public void addItem(int a, String[] columns) {
        
    }
    public static void drawLabel(Graphics g, String s, int x, int y, int w, int h, int anchor, boolean selected) {
        
    }
}
