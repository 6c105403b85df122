import javax.microedition.lcdui.Graphics;

public final class GameConstants {
    GameCanvas canvas;
    GameWorld game;
    public static byte pendingAction = -1;
    public static byte[] slots = {-1, -1, -1, -1, -1, -1};
    public static byte[] bonusTimers = {0, 0, 0, 0, 0, 0};
    public static int accumulated = 0;
    public static int animFrame3 = 0;
    public static int bombActive = 0;
    /**
     * Special-skill timer: -1 means idle, -2 means requested and waiting to start in update2, and
     * a positive value counts down once per tick.
     */
    public static short actionTimer2 = -1;
    public static boolean flashing = false;
    public static byte effectTimer = -1;
    public static int effectX = -1;
    public static int effectY = -1;
    public static byte effectDirection = -1;
    public static short focusIndex = -1;
    public static short exitIndex = -1;
    /**
     * Entry 3 selects the special skill started by key 7 (cases 0 to 9); any negative value
     * disables key 7.
     */
    public static byte[] bonusTable = {0, -1, -1, 0};
    /**
     * Row 2 holds a per-skill level that scales the skill's duration, damage and bullet count.
     */
    public static byte[][] achievedFlags = {{1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    public static byte critChanceBonus = 0;
    public static int[] cooldowns2 = {0, 0, 0};
    public static short energy = 0;
    public static boolean paused = false;
    public static boolean blocked = false;
    public static short stepCount = 0;
    public static byte levelCap = 4;
    public static byte playerLevel;
    public static byte canAct;
    protected int currentState;
    protected int nextState2;
    protected int nextState;
    private int playState;
    private int visibleCount;
    private int[] activeIndices;
    public byte[] buttonSlots;
    private int actionTimer;
    private int cooldown;
    private int actionTarget;
    private int marginX;
    private int marginY;
    private int animTick;
    private int pauseCountdown;
    public int gold;
    public int charIndex;
    public static int animDuration;
    public static byte flags;
    private String message;
    public static boolean detailsAllowed;
    public static int effectCount;
    public byte blockTimer;
    public int cellSize;
    boolean pendingRedraw = false;
    /**
     * Indexed by speaker: 1 puts the portrait at the panel's right edge, 0 at its left edge.
     */
    public static final byte[] fadeTable = new byte[]{
        0, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1
    };
    /**
     * Image handle per speaker portrait; -1 means not loaded. loadStage fills these and
     * advanceState releases them.
     */
    public static int[] hintColors = new int[]{
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        -1, -1, -1, -1, -1, -1, -1
    };
    byte subState = 0;

    byte flashStep = -1;    // current step of the flash animation
    byte buttonHeld = 0;    // which skill was triggered last: 0, 1 or 2

    int animFrame = -1;
    int animLimit = 100;
    int[] flashColors = {0xFF0000, 0xFFFFFF};    // flash colours of the skill effect

    /**
     * Per-tick driver of the special skills. A requested skill waits until animFrame is back to
     * -1, then starts once, and the timed skills run their bullet spawns from here.
     */
    public void update2() {
        int k;
        int i;
        if (animFrame > -1) {
            // Frame 14 of the casting animation adds a visual effect 3 px ahead of the player in
            // its facing direction.
            if (actionTimer2 == -2 && animFrame == 14) {
                this.canvas.addEffect(-1, 30, this.game.units[this.game.playerIndex].x + (this.game.units[this.game.playerIndex].getDirection() == 0 ? 3 : -3) - this.game.camera.x, this.game.units[this.game.playerIndex].y - 42 - this.game.camera.y, 90, 90, 3, false);
            }
            return;
        }
        if (actionTimer2 == -2) {
            // start the selected special skill
            switch (bonusTable[3]) {
                case 0: {
                    for (int j = 0; j < this.game.units.length; ++j) {
                        // Hits every living unit with typeId 6..35 anywhere in the level, not only
                        // those on screen.
                        if (this.game.units[j] == null || this.game.units[j].state == 0 || this.game.units[j].state == 1 || this.game.units[j].typeId > 35 || this.game.units[j].typeId < 6) continue;
                        this.spawnSkillEffect(j, (short)90, achievedFlags[2][0]);
                    }
                    break;
                }
                case 1: {
                    actionTimer2 = 30;
                    switch (achievedFlags[2][1]) {
                        case 1: {
                            // Bullets start at the left camera edge when facing 0 and at the right
                            // edge (camera.x + 240) otherwise. The last argument maps direction d
                            // to 2d+1.
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.units[this.game.playerIndex].getDirection() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.units[this.game.playerIndex].y, (short)750, this.game.units[this.game.playerIndex].getDirection() * 2 + 1);
                            break;
                        }
                        case 2: {
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.units[this.game.playerIndex].getDirection() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.units[this.game.playerIndex].y - 15, (short)1000, this.game.units[this.game.playerIndex].getDirection() * 2 + 1);
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.units[this.game.playerIndex].getDirection() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.units[this.game.playerIndex].y + 15, (short)1000, this.game.units[this.game.playerIndex].getDirection() * 2 + 1);
                            break;
                        }
                        case 3: {
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.units[this.game.playerIndex].getDirection() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.units[this.game.playerIndex].y - 30, (short)1200, this.game.units[this.game.playerIndex].getDirection() * 2 + 1);
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.units[this.game.playerIndex].getDirection() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.units[this.game.playerIndex].y, (short)1600, this.game.units[this.game.playerIndex].getDirection() * 2 + 1);
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.units[this.game.playerIndex].getDirection() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.units[this.game.playerIndex].y + 30, (short)1200, this.game.units[this.game.playerIndex].getDirection() * 2 + 1);
                        }
                    }
                    animDuration = 15;
                    break;
                }
                case 2: {
                    // Level 2 gives 30 + 20 = 50 ticks. The byte cast keeps this correct only up
                    // to 127, which is level 9.
                    effectTimer = (byte)(30 + achievedFlags[2][2] * 10);
                    actionTimer2 = effectTimer;
                    animDuration = effectTimer;
                    // The burst centre is 60 + 50 = 110 px in front of the player: +110 when
                    // facing 0, -110 otherwise.
                    effectX = this.game.units[this.game.playerIndex].x + (60 + 100 / 2) * (this.game.units[this.game.playerIndex].getDirection() == 0 ? 1 : -1);
                    effectY = this.game.units[this.game.playerIndex].y;
                    effectDirection = (byte)this.game.units[this.game.playerIndex].getDirection();
                    break;
                }
                case 3: {
                    // Level 2 gives 5 + 60 = 65 ticks. skillTimer is a byte, so values above 127
                    // would wrap.
                    actionTimer2 = (short)(5 + 30 * achievedFlags[2][3]);
                    this.game.units[this.game.playerIndex].skillTimer = (byte)actionTimer2;
                    this.spawnBullet(this.game.playerIndex, (short)93, this.game.units[this.game.playerIndex].x, this.game.units[this.game.playerIndex].y, (short)(320 + 120 * achievedFlags[2][3]), 0);
                    break;
                }
                case 4: {
                    this.spawnBullet(this.game.playerIndex, (short)94, this.game.units[this.game.playerIndex].x, this.game.units[this.game.playerIndex].y, (short)(480 + 352 * achievedFlags[2][4]), this.game.units[this.game.playerIndex].getDirection() * 2 + 1);
                    animDuration = 65;
                    break;
                }
                case 5: {
                    this.spawnBullet(this.game.playerIndex, (short)95, this.game.units[this.game.playerIndex].x + (this.game.units[this.game.playerIndex].getDirection() == 0 ? 30 : -30), this.game.units[this.game.playerIndex].y, (short)(183 + 90 * achievedFlags[2][5]), 0);
                    animDuration = 100;
                    break;
                }
                case 6: {
                    // Focus lasts 30 ticks. Its bullets are fired on the first tick, when the
                    // count drops to 29.
                    focusIndex = 30;
                    actionTimer2 = 43;
                    break;
                }
                case 7: {
                    // Level 3 gives 15 + 105 = 120 ticks. Level 4 would give 155, which wraps when
                    // cast to byte.
                    exitIndex = (short)(15 + achievedFlags[2][7] * 35);
                    actionTimer2 = exitIndex;
                    animDuration = exitIndex;
                    this.game.units[this.game.playerIndex].skillTimer = (byte)exitIndex;
                    break;
                }
                case 8: {
                    if (this.game.units[this.game.playerIndex].getDirection() == 0) {
                        this.spawnBullet(this.game.playerIndex, (short)98, this.game.camera.x + 10, this.game.units[this.game.playerIndex].y, (short)(2603 + 2400 * achievedFlags[2][8]), this.game.units[this.game.playerIndex].getDirection() * 2 + 1);
                    } else {
                        this.spawnBullet(this.game.playerIndex, (short)98, this.game.camera.x + 240 - 10, this.game.units[this.game.playerIndex].y, (short)(2603 + 2400 * achievedFlags[2][8]), this.game.units[this.game.playerIndex].getDirection() * 2 + 1);
                    }
                    animDuration = 15;
                    break;
                }
                case 9: {
                    this.spawnBullet(this.game.playerIndex, (short)99, this.game.units[this.game.playerIndex].x, this.game.units[this.game.playerIndex].y, (short)(1993 + 1000 * achievedFlags[2][8]), 0);
                    animDuration = 100;
                }
            }
            // Skills that set no timer of their own (0, 4, 5, 8, 9) must return to -1 here.
            // Without that they would fire again every tick, and key 7 would stay locked.
            if (actionTimer2 == -2) {
                actionTimer2 = -1;
            }
        }
        if (actionTimer2 > 0) {
            --actionTimer2;
            // 0 is folded into -1 so that key 7's "== -1" check accepts the next cast.
            if (actionTimer2 == 0) {
                actionTimer2 = -1;
            }
        }
        if (focusIndex > 0) {
            --focusIndex;
            if (focusIndex == 0) {
                focusIndex = -1;
                flashing = false;
            } else if (focusIndex == 29) {
                flashing = true;
                k = 0;
                for (int j = this.visibleCount - 1; j >= 0; --j) {
                    i = this.activeIndices[j];
                    // Only targets living units with typeId 6..35 whose bounds lie fully inside
                    // the 240x320 camera view (collides == 1).
                    if (this.game.units[i].typeId < 6 || this.game.units[i].typeId > 35 || Utils.collides(this.game.units[i].getBounds(50), new int[]{this.game.camera.x, this.game.camera.y, 240, 320}) != 1 || this.game.units[i].state == 0 || this.game.units[i].state == 1) continue;
                    this.spawnBullet(this.game.playerIndex, (short)96, this.game.units[i].x, this.game.units[i].y, (short)(1753 + 800 * achievedFlags[2][6]), 0);
                }
            }
        }
        if (effectTimer > 0) {
            // Every second tick, spawns one bullet per skill level at random points in a box
            // around effectX/effectY. Level 2 gives a 170x100 box; level 0 spawns nothing.
            if (effectTimer % 2 == 0) {
                k = 110 + achievedFlags[2][2] * 30;
                i = 60 + achievedFlags[2][2] * 20;
                for (int l = 0; l < achievedFlags[2][2]; ++l) {
                    this.spawnBullet(this.game.playerIndex, (short)92, effectX - k / 2 + Utils.random(k), effectY - i / 2 + Utils.random(i), (short)823, effectDirection * 2 + 1);
                }
            }
            --effectTimer;
            // When the effect ends, the accumulated total moves into animFrame3, the total is
            // reset, and bombActive is raised.
            if (effectTimer == 0) {
                effectTimer = -1;
                animFrame3 = accumulated;
                accumulated = 0;
                bombActive = 1;
            }
        }
        if (exitIndex > 0) {
            // Every third tick, spawns one bullet at a random point in a 160x80 box centred on the
            // player's current position.
            if (exitIndex % 3 == 0) {
                k = 160;
                i = 80;
                this.spawnBullet(this.game.playerIndex, (short)97, this.game.units[this.game.playerIndex].x - k / 2 + Utils.random(k), this.game.units[this.game.playerIndex].y - i / 2 + Utils.random(i), (short)(1803 + 1100 * achievedFlags[2][7]), 0);
            }
            --exitIndex;
            if (exitIndex == 0) {
                animFrame3 = accumulated;
                accumulated = 0;
                bombActive = 1;
                exitIndex = -1;
            }
        }
    }

    /**
     * Draws only in state 41. While blockTimer is positive, only the overlay is drawn. A non-zero
     * stateTimer darkens the whole screen as a fade.
     */
    public void paint(Graphics g) {
        if (this.nextState2 != 41) {
            return;
        }
        this.render(g);
        if (this.blockTimer > 0) {
            this.drawOverlay(g);
            return;
        }
        if (this.cellSize > 0) {
            this.drawFrame(g);
        }
        if (this.nextState2 == 41) {
            this.drawTips(g);
        }
        if (GameCanvas.stateTimer != 0) {
            Utils.fillAlphaRect(g, 0, 0, 240, 320, 0x0, GameCanvas.stateTimer);
        }
    }

    // removes later copies of the newest queued input
    private void compactSlots() {
        // Relies on buttonSlots having at least 4 entries. Each push is followed by this call, so
        // non-empty entries stay distinct and freed places fill with -1 from the end.
        for (int i = 3; i > 0; --i) {
            if (this.buttonSlots[i] != this.buttonSlots[0]) continue;
            for (int j = i; j < 3; ++j) {
                this.buttonSlots[j] = this.buttonSlots[j + 1];
            }
            this.buttonSlots[3] = -1;
        }
    }

    /**
     * Keys are dropped while a scripted step restricts them, while a state change is pending,
     * while blockTimer runs, or while a fade is in progress.
     */
    private void handleKey(int k) {
        // during some scripted steps only certain keys are accepted
        switch (GameConstants.pendingAction) {
            // Any pendingAction not listed here accepts every key.
            case 8: 
            case 12: 
            case 16: 
            case 21: {
                if (k == 10) break;
                return;
            }
            case 10: {
                if (k == 10 || k == 5) break;
                return;
            }
            case 14: {
                if (k == 10 || k == 1) break;
                return;
            }
            case 18: {
                if (k == 10 || k == 3) break;
                return;
            }
        }
        if (this.nextState2 != this.currentState) {
            return;
        }
        if (this.blockTimer != 0) {
            return;
        }
        if (GameCanvas.stateTimer != 0) {
            return;
        }
        switch (k) {
            case 9: {
                // Opening state 52 clears the queued inputs so they do not replay afterwards. It
                // needs a living player and blocked cleared.
                if (!GameConstants.blocked && this.game.units[this.game.playerIndex].hp > 0) {
                    this.nextState2 = 52;
                    for (int i = 0; i < this.buttonSlots.length; ++i) {
                        this.buttonSlots[i] = -1;
                    }
                }
                break;
            }
            case 10: {
                // Clears the queue before asking the canvas for state -6, as key 9 does.
                if (this.game.units[this.game.playerIndex].hp > 0) {
                    for (int i = 0; i < this.buttonSlots.length; ++i) {
                        this.buttonSlots[i] = -1;
                    }
                    GameCanvas.nextState = -6;
                }
                break;
            }
            case 2: {
                // Queues an input only while the player state is 2, 3, 4, 5, 7, 8, 9 or 10. Keys
                // 2, 6, 8 and 4 push codes 0, 1, 2 and 3. The oldest entry (slot 3) falls off.
                if (this.game.units[this.game.playerIndex].state != 2 && this.game.units[this.game.playerIndex].state != 3 && this.game.units[this.game.playerIndex].state != 4 && this.game.units[this.game.playerIndex].state != 7 && this.game.units[this.game.playerIndex].state != 8 && this.game.units[this.game.playerIndex].state != 9 && this.game.units[this.game.playerIndex].state != 5 && this.game.units[this.game.playerIndex].state != 10) break;
                for (int i = 3; i > 0; --i) {
                    this.buttonSlots[i] = this.buttonSlots[i - 1];
                }
                this.buttonSlots[0] = 0;
                this.compactSlots();
                break;
            }
            case 4: {
                if (this.game.units[this.game.playerIndex].state != 2 && this.game.units[this.game.playerIndex].state != 3 && this.game.units[this.game.playerIndex].state != 4 && this.game.units[this.game.playerIndex].state != 7 && this.game.units[this.game.playerIndex].state != 8 && this.game.units[this.game.playerIndex].state != 9 && this.game.units[this.game.playerIndex].state != 5 && this.game.units[this.game.playerIndex].state != 10) break;
                for (int i = 3; i > 0; --i) {
                    this.buttonSlots[i] = this.buttonSlots[i - 1];
                }
                this.buttonSlots[0] = 3;
                this.compactSlots();
                break;
            }
            case 5: {
                // Needs flag bit 0 or bit 1 and a living player. From states 2 or 3 it starts the
                // combo at level 1. In state 4 it advances one level up to levelCap, but only
                // while canAct is positive.
                if (((GameConstants.flags & 1) == 1 || (GameConstants.flags & 2) == 2) && this.game.units[this.game.playerIndex].hp > 0) {
                    if (this.game.units[this.game.playerIndex].state == 2 || this.game.units[this.game.playerIndex].state == 3) {
                        this.setUnitState(this.game.playerIndex, (byte)4);
                        this.game.units[this.game.playerIndex].queuedAction = -1;
                        GameConstants.playerLevel = 1;
                        GameConstants.canAct = 0;
                    } else if (this.game.units[this.game.playerIndex].state == 4 && GameConstants.playerLevel < GameConstants.levelCap && GameConstants.canAct > 0) {
                        // canAct is cleared at every step, so the next combo step needs it set
                        // again.
                        GameConstants.canAct = 0;
                        ++GameConstants.playerLevel;
                        // Shift binds looser than minus, so this is 5 + direction + 2*(level-1).
                        // For example, direction 1 at level 3 gives 5 + 1 + 4 = 10.
                        this.game.units[this.game.playerIndex].setAction(5 + this.game.units[this.game.playerIndex].getDirection() + (GameConstants.playerLevel - 1 << 1));
                        this.game.units[this.game.playerIndex].queuedAction = -1;
                        this.pendingRedraw = true;
                    }
                }
                // Set even when no action was taken.
                GameConstants.detailsAllowed = true;
                break;
            }
            case 6: {
                if (this.game.units[this.game.playerIndex].state != 2 && this.game.units[this.game.playerIndex].state != 3 && this.game.units[this.game.playerIndex].state != 4 && this.game.units[this.game.playerIndex].state != 7 && this.game.units[this.game.playerIndex].state != 8 && this.game.units[this.game.playerIndex].state != 9 && this.game.units[this.game.playerIndex].state != 5 && this.game.units[this.game.playerIndex].state != 10) break;
                for (int i = 3; i > 0; --i) {
                    this.buttonSlots[i] = this.buttonSlots[i - 1];
                }
                this.buttonSlots[0] = 1;
                this.compactSlots();
                break;
            }
            case 8: {
                if (this.game.units[this.game.playerIndex].state != 2 && this.game.units[this.game.playerIndex].state != 3 && this.game.units[this.game.playerIndex].state != 4 && this.game.units[this.game.playerIndex].state != 7 && this.game.units[this.game.playerIndex].state != 8 && this.game.units[this.game.playerIndex].state != 9 && this.game.units[this.game.playerIndex].state != 5 && this.game.units[this.game.playerIndex].state != 10) break;
                for (int i = 3; i > 0; --i) {
                    this.buttonSlots[i] = this.buttonSlots[i - 1];
                }
                this.buttonSlots[0] = 2;
                this.compactSlots();
                break;
            }
            case 12: {
                this.canvas.pendingMenu = 7;
                GameCanvas.nextState = -30;
                break;
            }
            case 1: {
                // Costs 50 energy and only starts from states 2 or 3. The flash colours are both
                // white for this skill.
                if (((GameConstants.flags & 1) == 1 || (GameConstants.flags & 2) == 2) && this.game.units[this.game.playerIndex].hp > 0 && (this.game.units[this.game.playerIndex].state == 2 || this.game.units[this.game.playerIndex].state == 3) && GameConstants.energy >= 50) {
                    GameConstants.energy = (short)(GameConstants.energy - 50);
                    GameConstants.playerLevel = 0;
                    this.setUnitState(this.game.playerIndex, (byte)7);
                    this.game.units[this.game.playerIndex].queuedAction = -1;
                    this.flashStep = 0;
                    this.buttonHeld = 0;
                    this.animFrame = 0;
                    this.animLimit = 2;
                    this.flashColors[0] = 0xFFFFFF;
                    this.flashColors[1] = 0xFFFFFF;
                }
                GameConstants.detailsAllowed = true;
                break;
            }
            case 3: {
                if (((GameConstants.flags & 1) == 1 || (GameConstants.flags & 2) == 2) && this.game.units[this.game.playerIndex].hp > 0 && (this.game.units[this.game.playerIndex].state == 2 || this.game.units[this.game.playerIndex].state == 3) && GameConstants.energy >= 50) {
                    GameConstants.energy = (short)(GameConstants.energy - 50);
                    GameConstants.playerLevel = 0;
                    this.setUnitState(this.game.playerIndex, (byte)8);
                    this.game.units[this.game.playerIndex].queuedAction = -1;
                    this.flashStep = 0;
                    this.buttonHeld = 1;
                    this.animFrame = 0;
                    this.animLimit = 2;
                    this.flashColors[0] = 0xFFFFFF;
                    this.flashColors[1] = 0xFFFFFF;
                    // Stores a duration of 9 plus bonusTimers[4], along with the player's position
                    // at the moment of use.
                    GameConstants.cooldowns2[0] = 9 + GameConstants.bonusTimers[4];
                    GameConstants.cooldowns2[1] = this.game.units[this.game.playerIndex].x;
                    GameConstants.cooldowns2[2] = this.game.units[this.game.playerIndex].y;
                }
                GameConstants.detailsAllowed = true;
                break;
            }
            case 7: {
                // Costs 80 energy. It needs no special skill running (timer -1) and a selected
                // skill. The -2 hands the start over to update2.
                if (((GameConstants.flags & 1) == 1 || (GameConstants.flags & 2) == 2) && this.game.units[this.game.playerIndex].hp > 0 && (this.game.units[this.game.playerIndex].state == 2 || this.game.units[this.game.playerIndex].state == 3) && actionTimer2 == -1 && bonusTable[3] > -1 && GameConstants.energy >= 80) {
                    GameConstants.energy = (short)(GameConstants.energy - 80);
                    GameConstants.playerLevel = 0;
                    this.setUnitState(this.game.playerIndex, (byte)9);
                    this.game.units[this.game.playerIndex].queuedAction = -1;
                    actionTimer2 = -2;
                    this.buttonHeld = 2;
                    this.flashStep = 0;
                    this.animFrame = 0;
                    this.animLimit = 18;
                    this.flashColors[0] = 0;
                    this.flashColors[1] = 0;
                }
                GameConstants.detailsAllowed = true;
                break;
            }
        }
    }

    private void init() {
    }

    /**
     * Shows the first line of dialogue actionTimer; the field cooldown serves as the current line
     * index. Pending and held keys are cleared so the key that opened the dialogue does not skip
     * its first line.
     */
    private void loadStage() {
        GameCanvas.textBox.setFont(GameCanvas.baseFont);
        GameCanvas.textBox.setBounds(this.animTick, this.pauseCountdown);
        GameCanvas.textBox.setColor(0xFFFFFF);
        this.canvas.textProgress = 0;
        this.cooldown = 0;
        GameCanvas.textBox.setText(Texts.dialogueLines[Dialogues.itemTable[this.actionTimer][this.cooldown][1]]);
        AppState.session.pendingKey = 0;
        AppState.session.heldKey = 0;
        // load the portrait of every speaker in this dialogue
        for (int i = 0; i < Dialogues.itemTable[this.actionTimer].length; ++i) {
            int charIdx = Dialogues.itemTable[this.actionTimer][i][0];
            // Each speaker's portrait is loaded once, even if the speaker has several lines. For
            // example, speaker 3 loads "tx203".
            if (hintColors[charIdx] != -1) continue;
            hintColors[charIdx] = Resources.loadImage(new StringBuffer().append("tx").append(200 + charIdx).toString());
        }
        GameCanvas.imageCache.reset();
    }

    /**
     * Reveals one more character. Once the whole line is shown, it moves to the next line, or ends
     * the dialogue after the last one.
     */
    private void advanceText() {
        this.canvas.stepText((byte)1);
        if (this.canvas.textProgress >= GameCanvas.textBox.getLength()) {
            if (this.cooldown < Dialogues.itemTable[this.actionTimer].length - 1) {
                ++this.cooldown;
                this.canvas.textProgress = 0;
                GameCanvas.textBox.setText(Texts.dialogueLines[Dialogues.itemTable[this.actionTimer][this.cooldown][1]]);
            } else {
                this.advanceState();
            }
        }
    }

    private void drawPanel(Graphics g) {
        this.render(g);
        g.setClip(0, 0, 240, 320);


        // The panel covers the bottom 64 px of the 240x320 screen.
        this.marginY = 256;
        Utils.drawTiledBorder(g, GameCanvas.panelTiles, 0, this.marginY, 240, 64);
        g.setClip(0, 0, 240, 320);


        int idx = Dialogues.itemTable[this.actionTimer][this.cooldown][0];
        if (Resources.images[hintColors[idx]] != null) {
            // Anchor 40 is RIGHT|BOTTOM and 36 is LEFT|BOTTOM, so the portrait stands on top of
            // the panel.
            if (fadeTable[idx] == 1) {
                g.drawImage(Resources.images[hintColors[idx]], 240, this.marginY, 40);
            } else {
                g.drawImage(Resources.images[hintColors[idx]], 0, this.marginY, 36);
            }
        } else {
            // no portrait: show the speaker's name instead
            Utils.drawTiledBorder(g, GameCanvas.panelTiles, 0, this.marginY - GameCanvas.currentFont.getHeight() - 6, 120, GameCanvas.currentFont.getHeight() + 6);
            g.setClip(0, this.marginY - GameCanvas.currentFont.getHeight() - 6, 120, GameCanvas.currentFont.getHeight() + 6);


            // Anchor 17 is HCENTER|TOP, which centres the name at x 60 in the 120 px box.
            Utils.drawOutlinedString(g, Texts.characterNames[idx], 60, this.marginY - GameCanvas.currentFont.getHeight() - 3, 17, 0x562300, 0xFFFFFF);
        }

        g.setClip(0, 0, 240, 320);
        // Text is drawn only while textProgress is below the line length.
        if (this.canvas.textProgress < GameCanvas.textBox.getLength()) {
            GameCanvas.textBox.draw(g, this.marginX + 4, this.marginY + 4, this.canvas.textProgress);
        }
    }

    /**
     * Key 10 ends the whole dialogue at once; key 5 reveals one more character.
     */
    private void handleEvent(int k) {
        switch (k) {
            case 10: {
                this.advanceState();
                break;
            }
            case 5: {
                ++this.canvas.textProgress;
            }
        }
    }

    private void advanceState() {
        if (this.nextState == 46 || this.nextState == 41) {
            // Only script indices 0..19 are run.
            if (this.actionTarget > -1 && this.actionTarget < 20) {
                Scripts.takeScript(this.actionTarget);
            }
            this.nextState2 = this.nextState;
        } else if (this.nextState == 48) {
            // Every path below ends in state 41. The slot table is indexed by charIndex, while the
            // text table is offset by 40.
            if (this.gold == 0) {
                this.nextState2 = 41;
            } else if (SlotData.slots[this.charIndex].type == 1) {
                String val = Texts.emptyArray[this.charIndex - 40];
                if (val == "") {
                    this.nextState2 = 41;
                    this.releaseSkill(this.charIndex, -1);
                } else {
                    this.nextState2 = 41;
                }
            } else if (SlotData.slots[this.charIndex].type == 3) {
                if (SlotData.slots[this.charIndex].count == 0 || Texts.emptyArray[this.charIndex - 40] == "") {
                    this.nextState2 = 41;
                    this.releaseSkill(this.charIndex, -1);
                } else {
                    this.nextState2 = 41;
                }
            }
        }
        // All portraits are released and reset to -1, so the next dialogue reloads what it needs.
        for (int i = 0; i < hintColors.length; ++i) {
            if (hintColors[i] == -1) continue;
            Resources.releaseImage(hintColors[i]);
            hintColors[i] = -1;
        }
        Resources.cleanup();
        // Advances the tutorial. Steps 6 and 19 also move units listed in slots in from 40 px past
        // the right edge of the camera.
        switch (GameConstants.pendingAction) {
            case 0: {
                this.message = Texts.tutorialTexts[0];
                this.nextState2 = 47;
                this.subState = 1;
                break;
            }
            case 1: {
                GameConstants.pendingAction = 3;
                Scripts.fireIfValid(12);
                break;
            }
            case 6: {
                GameConstants.pendingAction = 8;
                this.game.units[GameConstants.slots[0]].state = 2;
                this.game.units[GameConstants.slots[0]].maxHp = 50;
                this.game.units[GameConstants.slots[0]].hp = this.game.units[GameConstants.slots[0]].maxHp;
                this.game.units[GameConstants.slots[0]].x = this.game.camera.x + 240 + 40;
                this.game.units[GameConstants.slots[0]].y = this.game.units[this.game.playerIndex].y;
                this.game.units[GameConstants.slots[0]].aiState = 3;
                // The unit walks to 40 px in front of the player.
                this.game.units[GameConstants.slots[0]].targetX = this.game.units[this.game.playerIndex].x + 40;
                this.game.units[GameConstants.slots[0]].targetY = this.game.units[this.game.playerIndex].y;
                break;
            }
            case 19: {
                GameConstants.pendingAction = 21;
                int btnY = this.game.units[this.game.playerIndex].y;
                int[] positions = new int[6];
                // Three targets 40 px inside the right camera edge, at the player's y -30, 0 and
                // +30.
                positions[0] = this.game.camera.x + 240 - 40;
                positions[1] = btnY - 30;
                positions[2] = this.game.camera.x + 240 - 40;
                positions[3] = btnY;
                positions[4] = this.game.camera.x + 240 - 40;
                positions[5] = btnY + 30;
                for (int i = 0; i < 3; ++i) {
                    this.game.units[GameConstants.slots[i]].state = 2;
                    this.game.units[GameConstants.slots[i]].maxHp = 500;
                    this.game.units[GameConstants.slots[i]].hp = this.game.units[GameConstants.slots[0]].maxHp;
                    this.game.units[GameConstants.slots[i]].x = this.game.camera.x + 240 + 40;
                    this.game.units[GameConstants.slots[i]].aiState = 3;
                    this.game.units[GameConstants.slots[i]].y = this.game.units[this.game.playerIndex].y;
                    this.game.units[GameConstants.slots[i]].targetX = positions[i * 2];
                    this.game.units[GameConstants.slots[i]].targetY = positions[i * 2 + 1];
                }
                break;
            }
            case 23: {
                paused = true;
                GameConstants.pendingAction = -1;
            }
        }
    }
}
