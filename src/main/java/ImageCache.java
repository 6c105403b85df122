import javax.microedition.lcdui.*;

public class ImageCache {
    public void reclaim() {
        
    }
}
