import javax.microedition.lcdui.*;

/** Static image cache: a handle is an index into images. */
public class ImageBank {
    public static Image[] images = new Image[16];

    /** Loads "/" + name + ".png" into a free slot; a missing resource leaves the slot's image null. */
    public static int load(String name) {
        int h = 0;
        while (h < images.length && images[h] != null) {
            h++;
        }
        if (h == images.length) {
            Image[] grown = new Image[h + 16];
            System.arraycopy(images, 0, grown, 0, h);
            images = grown;
        }
        try {
            images[h] = Image.createImage("/" + name + ".png");
        } catch (Exception e) {
        }
        return h;
    }

    public static void free(int handle) {
        if (handle >= 0 && handle < images.length) {
            images[handle] = null;
        }
    }

    public static void flush() {
        System.gc();
    }
}
