import javax.microedition.lcdui.*;

public class Anchor {
    public int offsetX;
    public int offsetY;
}
