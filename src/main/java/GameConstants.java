import javax.microedition.lcdui.Graphics;

/**
 * Holds the in-game state machine (states 40 to 53) and the game-wide static fields. changeState
 * runs a state's entry routine, while tick, paintState and keyPressed dispatch on currentState.
 */
public final class GameConstants {
    /** 状态 */
    protected static final int GAME_LOAD = 40;
    /** 状态 */
    protected static final int GAME_NORMAL = 41;
    /** 状态 */
    protected static final int GAME_MENU = 42;

    protected static final int GAME_TITLE = 43;
    /** 状态 */
    protected static final int GAME_FAIL = 44;
    /** 状态 */
    protected static final int GAME_REGISTRATION = 45;
    /** 状态 */
    protected static final int GAME_PASS = 46;
    /** 状态 */
    protected static final int GAME_TERMINATION = 47;
    /** 状态 */
    protected static final int GAME_HELP = 48;
    /** 状态 */
    protected static final int GAME_OVER = 50;
    /** 状态 */
    protected static final int GAME_ENDFORM = 52;
    /** 状态 */
    protected static final int GAME_HELP_MOVE = 53;

    private static final int DEVICE_WIDTH = 240;
    private static final int DEVICE_HEIGHT = 320;
    private static final int TEXT_PANEL_Y = 210;
    public static final int PLAYER_FRAME = -1;

    GameCanvas canvas;
    Game game;
    ScriptScheduler scheduler;
    public static byte scriptStep = -1;
    public static int[] targetPos = new int[]{0, 0, 0, 0};
    public static byte[] unitIds = new byte[]{-1, -1, -1, -1, -1, -1};
    public static boolean[] enabledFlags = new boolean[]{true, true};
    public static short comboTarget = -1;
    public static short comboTimer = -1;
    public static short comboDamage = -1;
    public static short damageTaken = -1;
    public static boolean useFirstHitEffect = true;
    public static byte[] bonusTimers = new byte[]{0, 0, 0, 0, 0, 0};
    public static int accumulated = 0;
    public static int animStep = 0;
    public static int bombActive = 0;
    public static short actionDelay = -1;
    public static boolean flashing = false;
    public static byte effectTimer = -1;
    public static int effectX = -1;
    public static int effectY = -1;
    public static byte effectDirection = -1;
    public static short focusIndex = -1;
    public static short exitIndex = -1;
    public static byte[] headerBytes = new byte[]{-1, -1, -1};
    public static byte[] collectedStars = new byte[]{-1, -1, -1};
    public static byte[] collectedItems = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static byte[] bonusTable = new byte[]{0, -1, -1, 0};
    public static byte[][] achievedFlags = new byte[][]{
            new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            new byte[]{0, 0, 0, 0, 0, 0, 0, 0},
            new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    public static int[] itemCounts = new int[]{0, 0, 0, 0, 0, 0};
    public static byte level = 1;
    public static byte maxLevel = 15;
    public static int expGained = 0;
    public static short attackBonus = 0;
    public static byte defenseBonus = 0;
    public static byte extraSpeed = 0;
    public static byte critChance = 0;
    public static byte critChanceBonus = 0;
    public static short effectCounter = 0;
    public static Session assets;
    public static boolean active = false;
    public static short pressTimer = 0;
    public static int[] pauseTimers = new int[]{0, 0, 0};
    public static byte ammo = 5;
    public static short energy = 0;
    public static short maxEnergy = 100;
    public static byte dirtyFlag = 0;
    public static byte[] slotLevels = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    public static byte[] cooldowns = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int bossStep = 0;
    public static boolean paused = false;
    public static boolean blocked = false;
    public static byte[] imageBuffer;
    public static byte difficulty = 2;
    public static byte[] mediumTypes;
    public static byte lives = 2;
    public static byte[] largeTypes;
    public static byte largeTypeRange = 1;
    public static byte transitionTimer;
    public static short hintTimer = -1;
    public static short bonusPoints = 0;
    public static short bonus = 0;
    public static short tickCount = 0;
    public static int lastScore = 0;
    public static byte animPhase = 0;
    public static byte levelCap = 4;
    public static byte playerLevel;
    public static byte canAct;
    public static final byte MAX_LANES = 10;

    public static int musicId = -1;
    public static int heartIcon = -1;
    public static int slotC = -1;
    public static int numberFont = -1;
    public static int damageFont = -1;
    public static int hoverIndex = -1;
    public static int expIcon = -1;
    public static int dialogFrame = -1;
    public static int coinIcon = -1;
    public static int bestSlot = -1;
    public static int diamondIcon = -1;
    public static int gemIcon = -1;
    public static int shadowIcon = -1;
    public static int slotN = -1;
    public static int slotO = -1;
    public static int slotP = -1;
    public static int barImage = -1;
    public static int slotR = -1;
    public static int slotS = -1;
    public static int lastSound = -1;
    public static int[] spriteIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    protected int currentState;
    protected int nextState;
    protected int previousState;
    private int playState;
    public static short lastSpriteIdx;
    public static short battleMode;
    public static int cursorSprite;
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
    public int groupIndex;
    public int defaultSpeed;
    public int[] animFrames;
    public int gold;
    public int actorIndex;
    public short attackPower;
    public int charIndex;
    public int menuX;
    public byte menuMode;
    public int effectIndex;
    public boolean busy;
    public static int animDuration;
    public int cameraOffset;
    public static boolean enabled = true;

    /** letterboxX, letterboxY 是画面坐标系起始点坐标. */
    public int letterboxX;

    public int letterboxY;
    public static byte flags;
    public static short menuTimer;
    public byte phase;
    public int bgColor;
    public int delayTimer;
    public int pending;
    public int pendingId;
    private String[] labels;
    private byte[] labelIds;

    private String message;

    public static boolean detailsAllowed;
    public static boolean initialized;
    public static int frameTimer;
    public static int effectCount;
    public static int menuLimit;
    public byte blockTimer;
    public static byte gameMode;
    public int cellSize;
    private short cursorSlot;
    private int[] hitOffsets;
    private int[] cellBuffer;
    private int[] hitHeights;
    private int dropCount;
    private int dropTimer;
    private int[] dropLanes;
    private String[] dropLabels;
    boolean pendingRedraw = false;

    public static final byte[] fadeTable = new byte[]{0, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1};

    public static int[] hintColors = new int[]{0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff,
        0xffffffff};
    public static boolean hintVisible = false;
    byte subState = 0;
    int selectedIndex = -1;
    int[] slotMap = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static String dialogTextTop = "";
    public static String dialogTextBottom = "";
    public static byte textLine = 0;
    public static byte textPage = 0;
    public static byte textCursor = 0;
    public static int[] counters = new int[]{0, 0, 0, 0};
    short[][] hitboxes;
    short[][] extraHitboxes;
    int leftCount;
    int rightCount;
    int minY;
    int bottomCount;
    byte flashStep = -1;
    byte buttonHeld = 0;
    int frame = 0;
    int animFrame = PLAYER_FRAME;
    int animLimit = 100;
    int[] flashColors = new int[]{16711680, 16777215};

    public GameConstants(GameCanvas canvas) {
        this.canvas = canvas;
        game = new Game();
        scheduler = new ScriptScheduler(this, LevelData.scripts);
        GameState.resetAll();
    }

    public void reset() {
        this.previousState = -1;
        this.currentState = -1;
        // currentState is -1, so the first changeState always enters GAME_LOAD.
        this.nextState = GAME_LOAD;
        this.buttonSlots = new byte[4];
        for (int i = 3; i >= 0; i--) {
            this.buttonSlots[i] = -1;
        }
        animDuration = 0;
        this.busy = false;
        this.cameraOffset = 0;
        this.actionTimer = 0;
        this.cooldown = 0;
        this.actionTarget = 0;
        this.marginX = 20;
        // With marginX 20 this gives 240 - 40 = 200.
        this.animTick = 240 - (marginX << 1);
        this.pauseCountdown = 50;
        this.letterboxX = 0;
        this.letterboxY = 0;
        this.activeIndices = null;
        this.visibleCount = 0;
        this.effectIndex = 1;
        this.groupIndex = 0;
        flags = 0;
        this.labels = new String[5];
        this.labelIds = new byte[5];
        this.defaultSpeed = 8;
        this.message = null;
        detailsAllowed = false;
        this.animFrames = null;
        this.gold = 0;
        this.actorIndex = 0;
        this.attackPower = 0;
        this.charIndex = 0;
        this.menuX = 0;
        initialized = true;
        // This evaluates to min(60, 80) = 60.
        menuLimit = Math.min(30 << 1, 80);
        game.init();

        SlotTable.init();

        GameState.onStart();
        assets = new Session((short) -1);
        assets.x = 210;
        assets.y = 298;
        assets.load(game.spriteData);
        lastSpriteIdx = -1;
        // cursorSprite is cleared only when continuing a game.
        if (GameCanvas.continueGame) {
            cursorSprite = -1;
        }
        // Entering GAME_LOAD later overwrites this with 7.
        GameCanvas.stateTimer = -4;
        this.playState = GAME_LOAD;
        flags = 1;

    }

    public void release() {
        ImageBank.free(musicId);
        musicId = -1;
        ImageBank.free(heartIcon);
        heartIcon = -1;
        ImageBank.free(slotC);
        slotC = -1;
        ImageBank.free(numberFont);
        numberFont = -1;
        ImageBank.free(damageFont);
        damageFont = -1;
        ImageBank.free(hoverIndex);
        hoverIndex = -1;
        ImageBank.free(expIcon);
        expIcon = -1;
        ImageBank.free(dialogFrame);
        dialogFrame = -1;
        ImageBank.free(coinIcon);
        coinIcon = -1;
        ImageBank.free(bestSlot);
        bestSlot = -1;
        ImageBank.free(diamondIcon);
        diamondIcon = -1;
        ImageBank.free(gemIcon);
        gemIcon = -1;
        ImageBank.free(shadowIcon);
        shadowIcon = -1;
        ImageBank.free(slotR);
        slotR = -1;
        ImageBank.free(slotS);
        slotS = -1;
        ImageBank.free(slotN);
        slotN = -1;
        ImageBank.free(slotO);
        slotO = -1;
        ImageBank.free(slotP);
        slotP = -1;
        ImageBank.free(barImage);
        barImage = -1;
        // Each handle is set back to -1 after freeing, which is the value the lazy loads test for.
        for (int i = 0; i < spriteIds.length; i++) {
            ImageBank.free(spriteIds[i]);
            spriteIds[i] = -1;
        }
        for (int i = 0; i < GameCanvas.mapCache.length; i++) {
            if (GameCanvas.mapCache[i] != null) {
                GameCanvas.mapCache[i] = (int[][]) null;
            }
        }
        ImageBank.collect();
        GameState.clearAll();
        // game and scheduler are set to null, so a second release skips them.
        if (game != null) {
            game.release();
            game = null;
        }
        if (scheduler != null) {
            ScriptScheduler.clearScripts();
            scheduler = null;
        }
    }

    public void changeState() {
        // Requesting the current state again runs no entry routine and clears no held keys.
        if (this.nextState == this.currentState) {
            return;
        }
        for (int i = 3; i >= 0; i--) {
            this.buttonSlots[i] = -1;
        }
        GameCanvas.frameCounter = 0;
        // GAME_FAIL has no case here, so entering it runs only the common clearing above.
        switch (this.nextState) {
            case GAME_LOAD: {
                enterLoadingState();
                break;
            }
            case GAME_NORMAL: {
                idleState();
                break;
            }
            case GAME_MENU: {
                loadResources();
                break;
            }
            case GAME_TITLE: {
                loadPortrait();
                break;
            }
            case GAME_REGISTRATION: {
                enterBattleState();
                break;
            }
            case GAME_PASS: {
                init();
                break;
            }
            case GAME_TERMINATION: {
                showTextBox();
                break;
            }
            case GAME_HELP: {
                buildMenu();
                break;
            }
            case GAME_OVER: {
                buildResult();
                break;
            }
            case GAME_ENDFORM: {
                loadLevelLayout();
                break;
            }
            case GAME_HELP_MOVE: {
                loadStageData();
                break;
            }
        }
        // previousState is updated only after the entry routine runs, so that routine still sees
        // the old currentState.
        this.previousState = this.currentState;
        this.currentState = this.nextState;
    }

    public void tick() {
        // delayTimer moves one step toward zero each tick, from either sign.
        if (delayTimer > 0) {
            delayTimer--;
        } else if (delayTimer < 0) {
            delayTimer++;
        }
        switch (this.currentState) {
            case GAME_LOAD: {
                tickLoadingState();
                break;
            }
            case GAME_NORMAL: {
                tickPlayState();
                break;
            }
            case GAME_MENU: {
                updateStage();
                break;
            }
            case GAME_TITLE: {
                tickIdle();
                break;
            }
            case GAME_FAIL: {
                exitLevel();
                break;
            }
            case GAME_REGISTRATION: {
                advanceText();
                break;
            }
            case GAME_PASS: {
                updateBoss();
                break;
            }
            case GAME_TERMINATION: {
                updateStatus();
                break;
            }
            case GAME_HELP: {
                resetScreen();
                break;
            }
            case GAME_OVER: {
                advancePhaseTimer();
                break;
            }
            case GAME_ENDFORM: {
                reservedHook();
                break;
            }
            case GAME_HELP_MOVE: {
                onStart();
                break;
            }
        }
        // A nextState below GAME_LOAD is not one of this class's states. It is handed to
        // GameCanvas, and nextState is set back to currentState so changeState does nothing for
        // it.
        if (this.nextState < GAME_LOAD) {
            GameCanvas.nextState = this.nextState;
            this.nextState = this.currentState;
        }
    }

    public void paintState(Graphics g) {
        switch (this.currentState) {
            case GAME_LOAD: {
                paintLoadingState(g);
                break;
            }
            case GAME_NORMAL: {
                paint(g);
                break;
            }
            case GAME_MENU: {
                paintMenu(g);
                break;
            }
            case GAME_TITLE: {
                paintTitle(g);
                break;
            }
            case GAME_FAIL: {
                paintBackdrop(g);
                break;
            }
            case GAME_REGISTRATION: {
                try {
                    drawPanel(g);
                } catch (RuntimeException e) {
                    // a frame that fails to draw is skipped
                }
                break;
            }
            case GAME_PASS: {
                paintCharSelect(g);
                break;
            }
            case GAME_TERMINATION: {
                paintConfirm(g);
                break;
            }
            case GAME_HELP: {
                paintList(g);
                break;
            }
            case GAME_OVER: {
                paintResultScreen(g);
                break;
            }
            case GAME_ENDFORM: {
                paintBoard(g);
                break;
            }
            case GAME_HELP_MOVE: {
                paintEnding(g);
                break;
            }
        }
    }

    public void keyPressed(int key) {
        // GAME_LOAD, GAME_FAIL and GAME_PASS have no case here, so key presses are ignored in
        // those states.
        switch (this.currentState) {
            case GAME_NORMAL: {
                handleKey(key);
                break;
            }
            case GAME_MENU: {
                onKeyIgnored(key);
                break;
            }
            case GAME_TITLE: {
                handleConfirm(key);
                break;
            }
            case GAME_REGISTRATION: {
                handleEvent(key);
                break;
            }
            case GAME_TERMINATION: {
                handleTextKey(key);
                break;
            }
            case GAME_HELP: {
                handleMenuKey(key);
                break;
            }
            case GAME_OVER: {
                handleSelectAction(key);
                break;
            }
            case GAME_ENDFORM: {
                handleNavigation(key);
                break;
            }
            case GAME_HELP_MOVE: {
                handleLeave(key);
                break;
            }
        }
        // Same hand-off as in tick: states below GAME_LOAD go to GameCanvas, and the local request
        // is cancelled.
        if (this.nextState < GAME_LOAD) {
            GameCanvas.nextState = this.nextState;
            this.nextState = this.currentState;
        }
    }

    public void keyReleased(int key) {
        int action = -1;
        switch (this.currentState) {
            case GAME_NORMAL: {
                // Keys 2, 4, 6 and 8 map to actions 0, 3, 1 and 2. Any other key leaves action at
                // -1 and the queue untouched.
                switch (key) {
                    case 2: {
                        action = 0;
                        break;
                    }
                    case 4: {
                        action = 3;
                        break;
                    }
                    case 6: {
                        action = 1;
                        break;
                    }
                    case 8: {
                        action = 2;
                        break;
                    }
                }
                if (action != -1) {
                    // buttonSlots is a queue of held directions. Releasing one removes its entry
                    // and shifts the later entries left. If the action is not queued, i ends at 4,
                    // nothing shifts, and only slot 3 is cleared.
                    int i;
                    for (i = 0; i < 4; i++) {
                        if (this.buttonSlots[i] == action) {
                            break;
                        }
                    }
                    while (i < 3) {
                        this.buttonSlots[i] = this.buttonSlots[i + 1];
                        i++;
                    }
                    this.buttonSlots[3] = -1;
                    break;
                } else {
                    break;
                }
            }
        }
    }

    private void enterLoadingState() {
        // The splash lasts 7 ticks before the first load stage runs.
        GameCanvas.stateTimer = 7;
        this.busy = false;
        this.groupIndex = 0;
        gameMode = 0;
        accumulated = 0;
        bombActive = 0;
        this.frame = 300;
        this.pending = 0;
        effectCounter = 0;
        attackBonus = 0;
        defenseBonus = 0;
        extraSpeed = 0;
        critChanceBonus = 0;
        comboTimer = -1;
        comboTarget = -1;
        for (int j = 0; j < cooldowns.length; j++) {
            cooldowns[j] = 0;
        }
        // The loading image is loaded only if no handle is held, so re-entering GAME_LOAD reuses
        // it.
        if (lastSound == -1) {
            lastSound = ImageBank.load("loading");
            GameCanvas.imageCache.flush();
        }

        GameCanvas.textBox.setFont(GameCanvas.baseFont);
        // The text box is 20 px narrower than the 240 px screen.
        GameCanvas.textBox.setSize((DEVICE_WIDTH - 20), 110);
        GameCanvas.textBox.setColor(0xffffff);
        canvas.oldClipX = 0;
        GameCanvas.textBox.setText(GameStrings.skillHelpTexts[DrawUtil.random(GameStrings.skillHelpTexts.length)]);

    }

    private void tickLoadingState() {
        canvas.playSound((byte) 1);
        // stateTimer has three phases. A positive value counts down over the splash, zero runs one
        // load stage per tick, and a negative value counts up as a fade until -1 hands over to
        // playState.
        if (GameCanvas.stateTimer > 0) {
            GameCanvas.stateTimer--;
        } else if (GameCanvas.stateTimer == 0) {
            animDuration = 0;
            cameraOffset = 0;
            phase = 1;
            bgColor = 0;
            delayTimer = 0;
            tickLevelLoad();
        } else if (GameCanvas.stateTimer < 0) {
            GameCanvas.stateTimer++;
            // The loading image is freed only here. The paint code indexes
            // ImageBank.images[lastSound] for as long as stateTimer is zero or above, so it must
            // stay loaded until now.
            if (GameCanvas.stateTimer == -1) {
                nextState = playState;
                ImageBank.free(lastSound);
                lastSound = -1;
                ImageBank.collect();
            }
        }
    }

    private void tickLevelLoad() {
        // Load stages run one per tick. Stage 0 loads scripts; stages 1 to loadSteps+1 call
        // loadStep(0 to loadSteps); later stages bind the player, set up the camera, collect
        // visible objects and pick the next state.
        if (groupIndex == 0) {
            ScriptScheduler.reset();
            loadScripts();
            this.groupIndex = 1;

        } else {

            if (groupIndex <= game.loadSteps + 1) {
                game.loadStep(groupIndex - 1);
                groupIndex++;
                return;
            } else if (groupIndex == game.loadSteps + 2) {
                activeIndices = new int[game.objectCount + LevelData.extraObjects];

                // The player session is bound only on the first load, when it is null. Only then
                // does continue or new game choose onStop or onStart, and only then are full HP
                // and values[0] restored.
                if (GameState.session == null) {
                    GameState.session = game.units[game.playerIndex];
                    if (GameCanvas.continueGame) {
                        GameState.onStop();
                    } else {
                        GameState.onStart();
                    }

                    game.units[game.playerIndex].hp = game.units[game.playerIndex].maxHp;
                    GameState.values[0] = GameState.limits[0];

                }
                // Unlike the block above, the unfreeze runs on every load.
                game.units[game.playerIndex].frozen = false;

                groupIndex++;
            } else if (groupIndex == game.loadSteps + 3) {
                game.camera.init();
                // center the map when it is smaller than the screen
                if (game.mapColumns << game.tileWidthShift < 240) {
                    // The map's pixel width is mapColumns << tileWidthShift; a narrower map is
                    // centred. For example, 12 columns with shift 4 give 192 px, so letterboxX =
                    // (240 - 192) >> 1 = 24. The shift binds looser than the minus, so the whole
                    // difference is halved.
                    letterboxX = (240 - (game.mapColumns << game.tileWidthShift) >> 1);
                } else {
                    letterboxX = 0;
                }
                if (game.mapRows << game.tileHeightShift < Screen.playHeight) {
                    // The 40 px top offset is always added, so a short map is centred inside
                    // playHeight below that band rather than on the full screen.
                    letterboxY = 40 + (Screen.playHeight - (game.mapRows << game.tileHeightShift) >> 1);
                } else {
                    letterboxY = 40;
                }

                groupIndex++;
            } else if (groupIndex == game.loadSteps + 4) {
                collectVisible();
                refreshTargets();

                if (blocked) {
                    spawnWave();
                }
                resetCombatState();
                groupIndex++;
            } else if (groupIndex == game.loadSteps + 5) {
                // If any script dispatches at load, play begins in GAME_PASS instead of
                // GAME_NORMAL.
                if (ScriptScheduler.dispatchAll()) {
                    playState = GAME_PASS;
                } else {
                    playState = GAME_NORMAL;
                }

                // In phase 2 the state switches at once. Otherwise stateTimer -7 starts the fade
                // that tickLoadingState counts up to -1.
                if (phase == 2) {
                    delayTimer = 0;
                    nextState = playState;
                } else {
                    GameCanvas.stateTimer = (-7);
                }
                lastSpriteIdx = battleMode;
            }
        }
    }

    private void paintLoadingState(Graphics g) {

        int startY = 129;
        if (GameCanvas.stateTimer > 0) {
            g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
            g.setColor(0);
            g.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
            GameCanvas.drawStripEdges(g, 129);
            g.setClip(11, startY + 23, ImageBank.images[lastSound].getWidth(),
                    14);
            g.drawImage(ImageBank.images[lastSound], 11, startY + 23, 0x14);
        } else if (GameCanvas.stateTimer == 0) {
            g.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);

            GameCanvas.drawStripEdges(g, 129);
            g.setClip(11, startY + 23, ImageBank.images[lastSound].getWidth(),
                    14);
            g.drawImage(ImageBank.images[lastSound], 11, startY + 23, 0x14);
            // progress bar: the filled half of the image, clipped to the loading progress
            g.setClip(11, startY + 23, ImageBank.images[lastSound].getWidth()
                    * groupIndex / (game.loadSteps + 5), 14);
            // Drawing 14 px higher puts the image's second 14-row band inside the same clip, over
            // the empty bar drawn just above.
            g.drawImage(ImageBank.images[lastSound], 11, startY + 23 - 14, 0x14);

            g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
            GameCanvas.textBox.draw(g, 10, TEXT_PANEL_Y, 17, 0, true);
        } else if (GameCanvas.stateTimer < 0) {
            render(g);
            // The stateTimer values -7 to -1 are passed straight through as the overlay level,
            // over the rendered game.
            DrawUtil.fillAlphaRect(g, 0, 0, DEVICE_WIDTH, DEVICE_HEIGHT, 0x000000, GameCanvas.stateTimer);
        }
    }

    public void idleState() {

    }

    private void tickPlayState() {
        canvas.playSound((byte) 1);
        // Both timer phases return early, so no play logic runs during a transition. The countdown
        // switches state when it reaches 1, not 0.
        if (GameCanvas.stateTimer > 0) {
            GameCanvas.stateTimer--;
            if (GameCanvas.stateTimer == 1) {
                nextState = playState;
            }
            return;
        } else if (GameCanvas.stateTimer < 0) {
            GameCanvas.stateTimer++;
            return;
        }
        if (animDuration > 0) {
            animDuration--;
            if (animDuration > 0) {
                // screen shake
                this.cameraOffset = GameCanvas.frameCounter % 4 - 2;
                if (this.cameraOffset == -2) {
                    this.cameraOffset = 0;
                }
                this.cameraOffset *= 2;
            } else {
                this.cameraOffset = 0;
            }
        }
        if (comboTimer > 0) {
            comboTimer--;
            if (comboTimer == 0) {
                comboTarget = -1;
            }
        }

        // Runs once every 20 frames. bonusPoints stops at 10000, and hintTimer counts in these
        // 20-frame units.
        if ((GameCanvas.frameCounter % 20) == 0) {
            if (bonusPoints < 10000) {
                bonusPoints++;
            }
            if (hintTimer > 0) {
                hintTimer--;
                // When hintTimer runs out, the player's HP is set to 0 and the unit is put in
                // state 11.
                if (hintTimer == 0) {
                    game.units[game.playerIndex].hp = 0;
                    setUnitState(game.playerIndex, (byte) 11);
                }
            }
        }

        updateCooldown();

        ScriptScheduler.update();

        collectVisible();

        updateActors();
        updateBullets();
        if (pendingRedraw) {
            int i = game.playerIndex;

            // (getFacing() << 1) - 1 is -1 for facing 0 and +1 for facing 1, so the player moves 3
            // px: right when facing 0, left when facing 1.
            moveEntity(i, game.units[i].x - ((game.units[i].getFacing() << 1) - 1) * 3,
                    game.units[i].y, 3, false);

            pendingRedraw = false;
        }
        // While blockTimer is positive, actors and bullets still update, but battle, spawning,
        // camera and script steps are skipped, and detailsAllowed keeps its value.
        if (blockTimer > 0) {
            return;
        }
        updateBattleTick();
        updateSpawning();
        // The camera holds still while pauseTimers[0] is positive.
        if (pauseTimers[0] <= 0) {
            game.camera.update();
        }
        tickScript();
        detailsAllowed = false;
    }

    public void tickScript() {
        // Any running script step refills energy by 3 per tick, capped at maxEnergy, and clears
        // paused.
        if (scriptStep > -1) {
            paused = false;
            energy += 3;
            if (energy > maxEnergy) {
                energy = maxEnergy;
            }
        }

        // Step values with no case here leave the script waiting until something else changes
        // scriptStep.
        switch (scriptStep) {
            case 1: {
                this.actionTimer = 0x1f;
                this.actionTarget = -1;
                this.nextState = GAME_REGISTRATION;
                break;
            }
            case 3: {
                // Steps 3 and 5 wait until the player is within 20 px on both axes of the first
                // and then the second targetPos pair.
                if ((java.lang.Math.abs(game.units[game.playerIndex].x - targetPos[0]) < 20)
                        && (java.lang.Math.abs(game.units[game.playerIndex].y - targetPos[1]) < 20)) {

                    ScriptScheduler.fireIfValid(0xd);
                    scriptStep = 5;
                }
                break;
            }
            case 5: {
                if ((java.lang.Math.abs(game.units[game.playerIndex].x - targetPos[2]) < 20)
                        && (java.lang.Math.abs(game.units[game.playerIndex].y - targetPos[3]) < 20)) {
                    ScriptScheduler.fireIfValid(0xf);
                    scriptStep = 6;
                }
                break;
            }
            case 6: {
                game.units[game.playerIndex].aiMode = 1;
                game.units[game.playerIndex].moveMode = 1;
                setUnitState(game.playerIndex, (byte) 2);
                this.actionTimer = 0x20;
                this.actionTarget = -1;
                this.nextState = GAME_REGISTRATION;
                break;
            }
            case 8: {
                if (!moveEntity(unitIds[0], game.units[unitIds[0]].targetX,
                        game.units[unitIds[0]].targetY, game.units[unitIds[0]].speed, true)) {
                    scriptStep = 9;
                    setUnitState(unitIds[0], (byte) 2);
                }
                break;
            }
            case 9: {
                message = GameStrings.tutorialTexts[1];
                this.nextState = GAME_TERMINATION;

                this.subState = 0;
                scriptStep = 0xa;
                break;
            }
            case 10: {
                if (game.units[unitIds[0]].state == 0) {
                    scriptStep = 12;
                    int cx = game.units[game.playerIndex].x;
                    int cy = game.units[game.playerIndex].y;
                    // target positions around the player, x/y pairs
                    int[] posData = new int[]{cx + 25, cy - 20, cx + 40, cy, cx + 25, cy + 20,
                    cx - 25, cy - 20, cx - 40, cy, cx - 25, cy + 20};
                    for (int i = 0; i < 6; i++) {
                        game.units[unitIds[i]].state = 2;
                        game.units[unitIds[i]].maxHp = 180;
                        // hp is copied from unitIds[0], whose maxHp is set to 180 in the first
                        // pass, so all six start at 180.
                        game.units[unitIds[i]].hp = game.units[unitIds[0]].maxHp;
                        // Units start 40 px past the right screen edge, on the player's row.
                        game.units[unitIds[i]].x = game.camera.x + DEVICE_WIDTH + 40;
                        game.units[unitIds[i]].aiMode = 3;
                        game.units[unitIds[i]].y = game.units[game.playerIndex].y;
                        game.units[unitIds[i]].targetX = posData[(i * 2)];
                        game.units[unitIds[i]].targetY = posData[((i * 2) + 1)];
                    }

                }
                break;
            }
            case 12: {
                // The count restarts every tick, so the step advances only when one tick sees all
                // six moveEntity calls return false.
                byte overs = 0;
                for (int i = 0; i < 6; i++) {
                    if (!moveEntity(unitIds[i], game.units[unitIds[i]].targetX,
                            game.units[unitIds[i]].targetY, game.units[unitIds[i]].speed, true)) {
                        setUnitState(unitIds[i], (byte) 2);
                        overs++;
                    }
                }
                if (overs >= 6) {
                    scriptStep = 13;
                }
                break;
            }
            case 13: {

                message = GameStrings.tutorialTexts[2];
                this.nextState = GAME_TERMINATION;

                this.subState = 0;
                scriptStep = 14;
                break;
            }
            case 14: {
                byte die = 0;
                for (int i = 0; i < 6; i++) {
                    if (game.units[unitIds[i]].state == 0) {
                        die++;
                    }
                }
                // Once all six are in state 0, unitIds[0] is reused with 700 HP and sent to a spot
                // 80 px right of the player.
                if (die >= 6) {
                    scriptStep = 16;
                    game.units[unitIds[0]].state = 2;
                    game.units[unitIds[0]].maxHp = 700;
                    game.units[unitIds[0]].hp = game.units[unitIds[0]].maxHp;
                    game.units[unitIds[0]].x = game.camera.x + DEVICE_WIDTH + 40;
                    game.units[unitIds[0]].y = game.units[game.playerIndex].y;
                    game.units[unitIds[0]].aiMode = 3;
                    game.units[unitIds[0]].targetX = game.units[game.playerIndex].x + 80;
                    game.units[unitIds[0]].targetY = game.units[game.playerIndex].y;
                }
                break;
            }
            case 16: {
                if (!moveEntity(unitIds[0], game.units[unitIds[0]].targetX,
                        game.units[unitIds[0]].targetY, game.units[unitIds[0]].speed, true)) {
                    scriptStep = 17;
                    setUnitState(unitIds[0], (byte) 2);
                }
                break;
            }
            case 17: {
                message = GameStrings.tutorialTexts[3];
                this.nextState = GAME_TERMINATION;

                this.subState = 0;
                scriptStep = 18;
                break;
            }
            case 18: {
                if (game.units[unitIds[0]].state == 0) {
                    scriptStep = 19;

                }
                break;
            }
            case 19: {
                this.actionTimer = 0x21;
                this.actionTarget = -1;
                this.nextState = GAME_REGISTRATION;
                break;
            }
            case 21: {
                // Steps 21 and 22 use only the first three unitIds; their targets come from
                // outside this method.
                byte over = 0;
                for (int i = 0; i < 3; i++) {
                    if (!moveEntity(unitIds[i], game.units[unitIds[i]].targetX,
                            game.units[unitIds[i]].targetY, game.units[unitIds[i]].speed, true)) {
                        setUnitState(unitIds[i], (byte) 2);
                        over++;
                    }
                }
                if (over >= 3) {
                    scriptStep = 22;
                }
                break;
            }
            case 22: {
                byte die = 0;
                for (int i = 0; i < 3; i++) {
                    if (game.units[unitIds[i]].state == 0) {
                        die++;
                    }
                }
                if (die >= 3) {
                    scriptStep = 23;
                }
                break;
            }
            case 23: {
                this.actionTimer = 0x22;
                this.actionTarget = -1;
                this.nextState = GAME_REGISTRATION;
                break;
            }
            default: {
                break;
            }
        }
    }



}
