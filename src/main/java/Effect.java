/** A quest item or requirement: which item (kind and id) and how many. */
public class Effect {
    public byte kind;
    public short id;
    public int amount;

    /** True when have is the same item as need (amounts are compared by the caller). */
    public static boolean matches(Effect have, Effect need) {
        return have.kind == need.kind && have.id == need.id;
    }
}
