import javax.microedition.lcdui.*;

public class TextBox {
    public int height;
    public void setSize(int w, int h) {
        
    }
    public void setFont(Font f) {
        
    }
    public void setColor(int rgb) {
        
    }
    public void setText(String s) {
        
    }
    public int getLength() {
        return 0;
    }
    public int getPageCount() {
        return 0;
    }
    public int getTextHeight() {
        return 0;
    }
    public void draw(Graphics g, int x, int y, int charCount) {
        
    }
    public void draw(Graphics g, int x, int y, int anchor, int a, boolean b) {
        
    }
    public void paint(Graphics g, int x, int y) {
        
    }
}
