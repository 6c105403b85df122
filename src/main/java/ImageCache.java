/** Image-memory helper: reclaim() runs after image loads. */
public class ImageCache {
    public void reclaim() {
        System.gc();
    }
}
