/** Draw offset of a Session (ItemBalance writes it; Session.paint raises projectiles by offsetY). */
public class Anchor {
    public int offsetX;
    public int offsetY;
}
