/**
 * Stand-in for the SMS billing of purchase offers (the host has no javax.wireless.messaging).
 * It sends nothing and always answers unpaid; only test code may set paid.
 */
public class SmsBilling {
    public static boolean paid;

    /** Buys offer id (a purchaseDescriptions index); true when paid. */
    public static boolean buy(int offer) {
        return paid;
    }
}
