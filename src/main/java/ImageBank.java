import javax.microedition.lcdui.*;

public class ImageBank {
    public static Image[] images;
    public static int load(String name) {
        return 0;
    }
    public static void free(int handle) {
        
    }
    public static void flush() {
        
    }
}
