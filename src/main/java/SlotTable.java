/**
 * Keeps a fixed static table of slots with unlock states, parent links, level gates and item
 * requirements, plus fifty byte flags. init must run first: it builds every slot with its
 * defaults, marks the trailing entries and opens slot 0. isReady and canActivate then test a slot
 * against its parent's state and the level in GameState.counters[0]; canActivate also tests the
 * items in GameState.items.
 */
public class SlotTable
{
    public static final int SLOT_COUNT = 62;
    public static final int TIMER_COUNT = 10;
    public static final int BASE_INDEX = 40;
    public static final int FLAG_COUNT = 50;
    public static final byte KIND_NONE = 0;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    public static final byte KIND_THREE = 3;
    public static final byte KIND_FOUR = 4;
    public static final byte LEVEL_0 = 0;
    public static final byte LEVEL_1 = 1;
    public static final byte LEVEL_2 = 2;
    public static final byte LEVEL_3 = 3;

    /**
     * 40 + 62 + 10 = 112 entries. The last ten, indices 102 to 111, are the ones initTimers marks.
     */
    public static SlotTable.Slot[] slots = new SlotTable.Slot[BASE_INDEX + SLOT_COUNT + TIMER_COUNT];
    public static byte[] flags = new byte[FLAG_COUNT];

    public static void init() {
        int i;
        for(i = 0; i < slots.length; ++i)
            slots[i] = new SlotTable.Slot();
        for(i = 0; i < FLAG_COUNT; ++i)
            flags[i] = 0;
        // initTimers and initFirstSlot write into slots, so they must run after the loop that
        // fills the array.
        initTimers();
        initFirstSlot();
        initDefaults();
    }

    public static void clearState() {
    }

    /**
     * True only for a slot still in state 1 whose parent, if it has one, is in state 4 and whose
     * required level the counter in GameState.counters[0] has reached. With the default
     * requiredLevel of 1, a counter of 0 fails. GameState must be reset first so that counters
     * exists.
     */
    public static boolean isReady(int slotIndex) {
        if(slots[slotIndex].state != 1)
            return false;
        if(slots[slotIndex].parentIndex != -1 && slots[slots[slotIndex].parentIndex].state != 4)
            return false;
        if(GameState.counters[0] < slots[slotIndex].requiredLevel)
            return false;
        return true;
    }

    /**
     * A slot in state 4 never passes, and the parent and level gates match isReady. A slot with
     * requirements passes only if every requirement finds a matching item, and the first match,
     * scanning from the end, must hold at least the required amount: 3 against a need of 5 fails.
     * A slot with no requirements passes only in state 3.
     */
    public static boolean canActivate(int slotIndex) {
        if(slots[slotIndex].state == 4)
            return false;
        if(slots[slotIndex].parentIndex != -1 && slots[slots[slotIndex].parentIndex].state != 4)
            return false;
        if(GameState.counters[0] < slots[slotIndex].requiredLevel)
            return false;
        if(slots[slotIndex].requirements != null)
        {
            if(GameState.items == null)
                return false;
            // every requirement needs a matching item with at least the required amount
            for(int req = slots[slotIndex].requirements.length - 1; req >= 0; --req)
            {
                boolean found = false;
                for(int item = GameState.items.length - 1; item >= 0; --item)
                    if(Effect.matches(GameState.items[item], slots[slotIndex].requirements[req]))
                    {
                        if(GameState.items[item].amount < slots[slotIndex].requirements[req].amount)
                            return false;
                        found = true;
                        break;
                    }
                if(!found)
                    return false;
            }
        } else
        {
            if(slots[slotIndex].state == 3)
                return true;
            return false;
        }
        return true;
    }

    private static void initFirstSlot() {
        slots[0].state = 4;
    }

    private static void initTimers() {
        // Gives these ten trailing entries kind -1, setting them apart from the default kind 1.
        for(int i = TIMER_COUNT - 1; i >= 0; --i)
            slots[i + BASE_INDEX + SLOT_COUNT].kind = -1;
    }

    private static void initDefaults() {
    }

    public static class Slot
    {
        /**
         * -1 means no parent, and both checks then skip the parent gate.
         */
        public short parentIndex = -1;
        public short requiredLevel = 1;
        public byte kind = 1;
        public byte state = 1;
        public Effect[] links;
        public Effect[] requirements;
        public byte tier = 0;
        public int count = 0;
        public int cost = 0;
        
        public Effect[] dependents;
    }
}
