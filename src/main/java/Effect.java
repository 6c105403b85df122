import javax.microedition.lcdui.*;

public class Effect {
    public int amount;
    public static boolean matches(Effect have, Effect need) {
        return false;
    }
}
