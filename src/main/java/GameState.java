/**
 * Holds progress state in static fields shared across the game: per-slot values, limits, delays
 * and counters, plus an item list and a session. resetAll must run before advanceCounter, which
 * indexes these arrays, and clearAll sets them all to null again.
 */
public class GameState
{
    public static final byte FLAG_ON = 1;
    public static final byte FLAG_OFF = 0;

    public static Session session;
    public static int[] values;
    public static int[] limits;
    public static int[] activeSlots;
    public static int activeSlotCount;
    public static int count;
    public static int[] delays;
    public static byte[] counters;
    public static Effect[] items;
    public static short selected;

    /**
     * Allocates one entry each for values, limits, delays and counters, so only slot 0 can be
     * indexed, and ten entries for activeSlots.
     */
    public static void resetAll() {
        session = null;
        values = new int[1];
        limits = new int[1];
        activeSlots = new int[10];
        delays = new int[1];
        counters = new byte[1];
        items = null;
        selected = 0;
        count = 0;
    }

    public static void clearAll() {
        session = null;
        values = null;
        limits = null;
        activeSlots = null;
        delays = null;
        counters = null;
        items = null;
        selected = 0;
        count = 0;
    }

    public static void onStart() {}

    public static void onStop() {}

    /**
     * The slot must exist in all four arrays, and for slot 0 the session must be set. A counter
     * already at 40 is left alone. Otherwise, if the slot's delay is 0 or below, the loop runs the
     * counter straight to 40, since nothing inside it changes the delay; with a positive delay the
     * counter stays as it is. In both of those cases the value is refilled to its limit.
     */
    public static void advanceCounter(byte slot) {
        byte max = 40;
        if(counters[slot] >= max)
            return;
        while(delays[slot] <= 0 && counters[slot] < max)
            counters[slot] = (byte)(counters[slot] + 1);
        values[slot] = limits[slot];
        // slot 0 is mirrored into the session
        if(slot == 0)
        {
            session.maxHealth = limits[slot];
            session.counter = counters[slot];
        }
    }
}
