//此类所有方法和成员均为静态 
public class ScriptScheduler {
    /**
     * Row 1 states: -3 free, -2 queued this pass, -1 ready to run, 0 finished. A positive value is
     * a countdown that update lowers by one on each call.
     */
    private static final int STATE_FREE = -3;
    private static final int STATE_QUEUED = -2;
    private static final int STATE_READY = -1;
    private static final int STATE_DONE = 0;
    /**
     * MAX_SCRIPTS caps the registered scripts, and MAX_BUFFER caps the slots that can be active at
     * once.
     */
    private static final int MAX_SCRIPTS = 128;
    private static final int MAX_BUFFER = 20;
    public static final byte TYPE_ZERO = 0;
    public static final byte TYPE_ONE = 1;
    public static final byte TYPE_TWO = 2;
    public static final byte TYPE_THREE = 3;
	public static final byte TYPE_FOUR = 4;
    public static final byte TYPE_FIVE = 5;  
    public static final byte TYPE_DEFAULT = 0;
    public static final byte TYPE_NEGATIVE_TWO = -2;
    private static GameConstants gamePlay;
    /**
     * Two rows of MAX_BUFFER slots: row 0 holds the index of a script in scripts, and row 1 holds
     * its state. releaseSlot and clearSlots write both rows together.
     */
    private static int[][] slotState;
    /**
     * Left by queueScripts at the last slot it filled; takeScript moves the cursor there.
     */
    private static int freeSlot;
    // 当前脚本序号
    private static short nextScript;
    /**
     * The slot being processed by update or dispatchAll, so setCursorState and getCursor act on
     * the script currently running.
     */
    private static int cursor;
    // 当前脚本序列的长度
    private static int scriptCount;
    //脚本类数组
    private static ScriptNode[] scripts;
    //游戏关键值
    private static byte[] immediateOpcodes;
    /**
     * Set whenever a slot is filled or freed, and cleared at the end of update.
     */
    private static boolean dirty;

    /**
     * All fields are static, so this constructor sets up the state every static method relies on.
     * It must run once before they are used, and a second instance replaces the scripts, slots and
     * game reference.
     */
    public ScriptScheduler(GameConstants game,byte[] immediateOpcodes) {
        gamePlay = game;
        scripts = new ScriptNode[MAX_SCRIPTS];
        scriptCount = 0;
        ScriptScheduler.immediateOpcodes = immediateOpcodes;
        slotState = new int[2][MAX_BUFFER];
        reset();
    }

    /**
     * 初始化脚本调度 
     */
    public static void reset() {
        clearSlots();
        clearScripts();
    }

    /**
     * 清除所以脚本
     */
    public static void clearScripts() {
        int i = MAX_SCRIPTS - 1;
        while (i >= 0) {
            scripts[i] = null;
            i--;
        }
        scriptCount = 0;
    }
    
    /**
     * 增加脚步
     * @param script 脚本
     */
    public static void addScript(ScriptNode script) {
        // Scripts past MAX_SCRIPTS are dropped after a message. The rest keep their order, which
        // is their index in row 0 and the order queueScripts searches.
        if (scriptCount >= MAX_SCRIPTS) {
            System.out.println("Script Error: script(id:" + script.id
                    + ") larger than script tree.");
            return;
        } else {
            scripts[scriptCount++] = script;
        }
    }

    /**
     * 清空脚本缓冲区
     */
    public static void clearSlots() {
        int i = 0;
        while (i < MAX_BUFFER) {
            slotState[0][i] = STATE_FREE;
            slotState[1][i] = STATE_FREE;
            i++;
        }
    }

    /**
     * 更新当前脚本
     */
    public static void update() {
        // Queued slots are promoted first, so scripts chained during this pass stay at -2 and wait
        // for the next update instead of running in this one.
        for (int i = MAX_BUFFER - 1; i >= 0; i--) {
            if (slotState[1][i] == STATE_QUEUED) {
                slotState[1][i] = STATE_READY;
            }
        }
        cursor = MAX_BUFFER - 1;
        while (cursor >= 0) {
            if (slotState[1][cursor] != STATE_FREE
                    && slotState[1][cursor] != STATE_QUEUED) {
                // Countdown: a slot set to 3 becomes 2, then 1, then 0 on the third update, and
                // that same pass frees it and chains below.
                if (slotState[1][cursor] > STATE_DONE) {
                    slotState[1][cursor]--;
                } else if (slotState[1][cursor] == STATE_READY) {
                    // A script with slot -1 runs only in gameMode 1. Otherwise its slot table
                    // entry, found at slot >>> 3, must be in state 4.
                    if (scripts[slotState[0][cursor]].trigger == -1) {
                        if (GameConstants.gameMode == 1) {
                            gamePlay.runEvent(
                                    scripts[slotState[0][cursor]],
                                    gamePlay.findTargetIndex(
                                            scripts[slotState[0][cursor]],
                                            -1, -1),
                                            -1);
                            // A slot still at -1 after execute becomes 0 and is freed below in
                            // this pass, chaining to nextScript. Opcode -8 keeps it at -1 so
                            // it runs again next update, and a value set through setCursorState is
                            // kept.
                            if (scripts[slotState[0][cursor]].opcode != -8
                                    && slotState[1][cursor] == STATE_READY) {
                                slotState[1][cursor] = STATE_DONE;
                            }
                        }
                    } else if (SlotTable.slots[scripts[slotState[0][cursor]].trigger >>> 3].state == 4) {
                        gamePlay.runEvent(
                                scripts[slotState[0][cursor]],
                                gamePlay.findTargetIndex(
                                        scripts[slotState[0][cursor]],
                                        -1, -1),
                                        -1);
                        if (scripts[slotState[0][cursor]].opcode != -8
                                && slotState[1][cursor] == STATE_READY) {
                            slotState[1][cursor] = STATE_DONE;
                        }
                    }
                }
                // A finished slot is freed before its follower is queued, so the follower can
                // reuse this slot. It enters at -2 and runs on a later update.
                if (slotState[1][cursor] == STATE_DONE) {
                    nextScript = scripts[slotState[0][cursor]].nextScript;
                    releaseSlot(cursor);
                    if (nextScript > -1) {
                        queueScripts(nextScript);
                    }
                }
            }
            cursor--;
        }
        if (dirty) {
            dirty = false;
        }
    }

    /**
     * 执行全部脚本
     * @return 是否存在状态为-4的脚本
     */
    public static boolean dispatchAll() {
        // Queues script id 0, then sweeps the slots upward once. Scripts it does not run stay
        // queued for update.
        boolean hasLoop = false;
        queueScripts(0);
        for (cursor = 0; cursor < MAX_BUFFER; cursor++) {
            // Freed slots hold -3 in row 0, so only occupied slots pass. Scripts whose opcode is
            // immediate and whose slot entry is in state 4 run at once. What they chain to lands in
            // the lowest free slot and is reached later in this loop if that slot lies above the
            // cursor.
            if (slotState[0][cursor] >= 0) {
                if (isImmediateOpcode(scripts[slotState[0][cursor]].opcode)) {
                    if (SlotTable.slots[scripts[slotState[0][cursor]].trigger >>> 3].state == 4) {
                        gamePlay.runEvent(scripts[slotState[0][cursor]],
                                gamePlay.findTargetIndex(
                                        scripts[slotState[0][cursor]],
                                        -1, -1),
                                        -1);
                        nextScript = scripts[slotState[0][cursor]].nextScript;
                        releaseSlot(cursor);
                        if (nextScript > -1) {
                            queueScripts(nextScript);
                        }
                    }
                } else if (scripts[slotState[0][cursor]].opcode == -4) {
                    hasLoop = true;
                }
            }
        }
        return hasLoop;
    }

    // 存在pending的程序
    public static boolean checkPending() {
        // Queues every script whose id is -2 and returns whether any slot was filled.
        return queueScripts(-2);
    }

    // 当前是否空闲状态？
    public static boolean isIdle() {
        // Returns false as soon as an occupied slot's trigger passes isTriggerMatch with 0; an
        // empty buffer counts as idle.
        for (int i = 0; i < MAX_BUFFER; i++) {
            if (slotState[0][i] != STATE_FREE
                    && gamePlay.isTriggerMatch(
                            scripts[slotState[0][i]].trigger,
                            0)) {
                return false;
            }
        }
        return true;
    }

    // 设置当前序列的状态
    public static void setCursorState(int state) {
        // Writes the slot at cursor, which during update is the script being run. Setting 5 there
        // skips the done step, so the slot counts down and chains five updates later.
        slotState[1][cursor] = state;
    }

    
    public static void fireIfValid(int scriptId) {
        // Negative ids, such as a nextScript of -1, are ignored.
        if (scriptId > -1) {
            queueScripts(scriptId);
        }
    }

    // 更新脚本序列
    public static ScriptNode takeScript(int slot) {
        // Frees the given slot and queues its follower, then points cursor at freeSlot and returns
        // the script there, still in state -2. Returns null when there is no follower or nothing
        // was queued.
        nextScript = scripts[slotState[0][slot]].nextScript;
        releaseSlot(slot);
        if (nextScript > -1) {
            if (!queueScripts(nextScript)) return null;
            cursor = freeSlot;
            return scripts[slotState[0][cursor]];
        } else {
            return null;
        }
    }

    public static int getCursor() {
        return cursor;
    }

    private static boolean isImmediateOpcode(byte opcode) {
        // Linear scan of the immediate opcode list given to the constructor.
        for (int i = immediateOpcodes.length - 1; i >= 0; i--) {
            if (immediateOpcodes[i] == opcode) {
                return true;
            }
        }
        return false;
    }

    private static void releaseSlot(int slot) {
        dirty = true;
        slotState[0][slot] = STATE_FREE;
        slotState[1][slot] = STATE_FREE;
    }

    /**
     * Every script whose id matches is handled, so duplicate ids fill several slots. Opcode -1 is
     * never queued. Opcode -6 takes no slot: it queues elseId when its slot table entry is in
     * state 4 and nextScript otherwise, recursing until it reaches a slotted script or an id of
     * -1. Returns whether any slot was filled.
     */
    private static boolean queueScripts(int scriptId) {
        boolean triggered = false;
        for (int i = 0; i < scriptCount; i++) {
            if (scripts[i].id == scriptId) {
                if (scripts[i].opcode == -6) {
                    // trigger >>> 3 picks the entry, so trigger 26 reads SlotTable.slots[3].
                    if (SlotTable.slots[scripts[i].trigger >>> 3].state == 4) {
                        if (scripts[i].elseId != -1) {
                            triggered |= queueScripts(scripts[i].elseId);
                        }
                    } else if (scripts[i].nextScript != -1) {
                        triggered |= queueScripts(scripts[i].nextScript);
                    }
                } else if (scripts[i].opcode != -1) {
                    freeSlot = 0;
                    // Takes the lowest slot whose row 1 is free. With all MAX_BUFFER slots busy,
                    // it prints a message and returns false at once.
                    while (slotState[1][freeSlot] != STATE_FREE) {
                        freeSlot++;
                        if (freeSlot == MAX_BUFFER) {
                            System.out.println("Script Buffer is full,script(id:"
                                    + scriptId + ") may lose.");
                            return false;
                        }
                    }
                    slotState[0][freeSlot] = i;
                    slotState[1][freeSlot] = STATE_QUEUED;
                    dirty = true;
                    triggered = true;
                }
            }
        }
        return triggered;
    }

    private static void dumpBuffer() {
        System.out.println("======================================================");
        System.out.println("||                  ScriptBuffer                    ||");
        System.out.println("======================================================");
        // Prints the buffer five slots per block: the indices, then the opcode in each occupied
        // slot or N/A.
        int start = 0;
        int end = Math.min(start + 5, MAX_BUFFER);
        while (start < MAX_BUFFER) {
            System.out.print("index:\t");
            for (int i = start; i < end; i++) {
                System.out.print(i + "\t");
            }
            System.out.println();

            System.out.print("Affair:\t");
            for (int i = start; i < end; i++) {
                if (slotState[1][i] == STATE_FREE) {
                    System.out.print("N/A\t");
                } else {
                    System.out
                            .print(scripts[slotState[0][i]].opcode
                                    + "\t");
                }
            }
            System.out.println();
            start += 5;
            end = Math.min(start + 5, MAX_BUFFER);
        }
        System.out.println("======================================================");
    }
}
