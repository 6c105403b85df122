import javax.microedition.lcdui.Graphics;

/**
 * Holds the in-game state machine (states 40 to 53) and the game-wide static fields. changeState
 * runs a state's entry routine, while tick, paintState and keyPressed dispatch on currentState.
 * <p>
 * Screen logic for the stage flow: in-stage update and drawing, the dialogue
 * menu, the story portrait, the stage result screen and achievement checks.
 * <p>
 * Hero input movement and monster AI, working directly on the entities of the linked Game. Most
 * fields are static and so shared by every instance.
 * <p>
 * Shared game state in static fields, plus per-instance unit behavior that reads and writes
 * world.units; idx is a unit index and world.playerIndex is the player's index.
 * <p>
 * Static fields are shared by every instance. Each instance keeps its world, the visible slot list
 * and its own frame counters.
 * <p>
 * Most fields are static and shared by every instance. host and world are dereferenced throughout,
 * so they must be set before any method runs.
 */
public final class GameConstants {
    /** 状态 */
    protected static final int GAME_LOAD = 40;
    /** 状态 */
    protected static final int GAME_NORMAL = 41;
    /** 状态 */
    protected static final int GAME_FADE_OUT = 42;

    protected static final int GAME_STORY = 43;
    /** 状态 */
    protected static final int GAME_EXIT = 44;
    /** 状态 */
    protected static final int GAME_DIALOGUE = 45;
    /** 状态 */
    protected static final int GAME_CUTSCENE = 46;
    /** 状态 */
    protected static final int GAME_MESSAGE = 47;
    /** 状态 */
    protected static final int GAME_TALK_MENU = 48;
    /** 状态 */
    protected static final int GAME_RESULT = 50;
    /** 状态 */
    protected static final int GAME_STAGE_MAP = 52;
    /** 状态 */
    protected static final int GAME_ENDLESS_RESULT = 53;

    private static final int DEVICE_WIDTH = 240;
    private static final int DEVICE_HEIGHT = 320;
    private static final int TEXT_PANEL_Y = 210;
    public static final int PLAYER_FRAME = -1;

    GameCanvas canvas;
    Game game;
    ScriptScheduler scheduler;
    /**
     * Values 0..21 hold every non-player entity in updateEntities. Values above 21 also force the
     * enabledFlags drops.
     */
    public static byte scriptStep = -1;
    public static int[] targetPos = new int[]{0, 0, 0, 0};
    public static byte[] unitIds = new byte[]{-1, -1, -1, -1, -1, -1};
    /**
     * Each flag allows one forced drop: index 0 for kind 45, index 1 for kind 48.
     */
    public static boolean[] enabledFlags = {true, true}; // 功能是否可用
    /**
     * -1 means no combo target yet.
     */
    public static short comboTarget = -1;
    public static short comboTimer = -1;
    public static short comboDamage = -1;
    public static short damageTaken = -1;
    public static boolean useFirstHitEffect = true;
    public static byte[] bonusTimers = new byte[]{0, 0, 0, 0, 0, 0};
    public static int accumulated = 0;
    public static int damageTotal = 0;
    public static int bombActive = 0;
    /**
     * Special-skill timer: -1 means idle, -2 means requested and waiting to start in
     * updateSpecialSkill, and a positive value counts down once per tick.
     */
    public static short actionDelay = -1;
    public static boolean flashing = false;
    public static byte effectTimer = -1;
    public static int effectX = -1;
    public static int effectY = -1;
    public static byte effectDirection = -1;
    public static short focusTimer = -1;
    public static short skill7Timer = -1;
    /**
     * These slots hold stage indices (chapter * 4 + stage), and -1 marks a free slot.
     */
    public static byte[] fullHealthStages = new byte[]{-1, -1, -1};
    public static byte[] collectedStars = new byte[]{-1, -1, -1};
    public static byte[] collectedItems = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Entry 3 selects the special skill started by key 7 (cases 0 to 9); any negative value
     * disables key 7.
     */
    public static byte[] bonusTable = new byte[]{0, -1, -1, 0};
    /**
     * Row 0 holds counters. Rows 1 (8 entries) and 2 (10 entries) hold earned flags for
     * achievement ids 1 to 8 and 9 to 18.
     * Row 2 holds a per-skill level that scales the skill's duration, damage and bullet count.
     */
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
    /**
     * Holds {flag, x, y} of the player's return point for the state 8 warp.
     */
    public static int[] pauseTimers = new int[]{0, 0, 0};
    public static byte ammo = 5;
    public static short energy = 0; // 能量
    // 能量槽最大
    public static short maxEnergy = 100;
    public static byte areaIndex = 0;
    public static byte[] slotLevels = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
    // [0]、[1] 为两类敌人在本波之后剩余的生成数量
    public static byte[] spawnsLeft = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // 生成位置 y 的起点（向下随机 0~79）
    public static int spawnBaseY = 0;
    public static boolean paused = false;
    public static boolean endlessMode = false;
    public static byte[] commonTypes;
    public static byte commonTypeRange = 2;            // commonTypes 中可选的项数
    public static byte[] mediumTypes;
    public static byte mediumTypeRange = 2;                 // mediumTypes 中可选的项数
    public static byte[] largeTypes;
    public static byte largeTypeRange = 1;        // largeTypes 中可选的项数
    public static byte levelIndex;
    public static short hintTimer = -1;
    // 结算分数
    public static short elapsedSeconds = 0;
    // 消灭数
    public static short killCount = 0;
    public static short leaderKills = 0;
    public static int stageExp = 0;
    public static byte animPhase = 0;
    public static byte maxComboStep = 4;
    public static byte comboStep;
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
    public static int loadingImage = -1;
    public static int[] spriteIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    protected int currentState;
    protected int nextState;
    protected int previousState;
    private int playState;
    public static short loadedMapId;
    public static short mapId;
    public static int cursorSprite;
    private int visibleCount;
    private int[] activeIndices;
    public byte[] buttonSlots;
    private int dialogueId;
    private int dialogueLine;
    private int actionTarget;
    private int marginX;
    private int marginY;
    private int textBoxWidth;
    private int textBoxHeight;
    public int groupIndex;
    public int defaultSpeed;
    public int[] talkMenuEntries;
    public int talkMenuCursor;
    public int talkerIndex;
    public short npcScriptId;
    public int talkSlot;
    public int menuX;
    public byte menuMode;
    public int effectIndex;
    public boolean busy;
    public static int animDuration;
    public int cameraOffset;
    public static boolean vibrationEnabled = true;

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
    private short hitDamage;
    private int[] hitOffsets;
    private int[] cellBuffer;
    private int[] hitHeights;
    private int stepX;
    private int stepY;
    private int[] dropLanes;
    private String[] dropLabels;
    boolean pendingRedraw = false;

    /**
     * Indexed by speaker: 1 puts the portrait at the panel's right edge, 0 at its left edge.
     */
    public static final byte[] fadeTable = new byte[]{0, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Image handle per speaker portrait; -1 means not loaded. startDialogue fills these and
     * advanceState releases them.
     */
    public static int[] portraitImages = new int[]{0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff,
        0xffffffff};
    public static boolean hintVisible = false;
    byte subState = 0;
    int selectedIndex = -1;
    int[] slotMap = new int[]{-1, -1, -1, -1, -1, -1, -1, -1};
    public static String dialogTextTop = "";
    public static String dialogTextBottom = "";
    public static byte textLine = 0;
    // 结算项目逐个显示的阶段
    public static byte textPage = 0;
    public static byte textCursor = 0;
    public static int[] counters = {0, 0, 0, 0}; // 结算界面滚动显示的数值
    short[][] boardAreas; // 场景范围
    short[][] boardMarks;
    int minX;
    int boardWidth; // 场景宽高
    int minY;
    int boardHeight;
    byte flashStep = -1;    // current step of the flash animation
    byte buttonHeld = 0;    // which skill was triggered last: 0, 1 or 2
    int frame = 0;
    int animFrame = PLAYER_FRAME;
    int animLimit = 100;
    int[] flashColors = {0xFF0000, 0xFFFFFF};    // flash colours of the skill effect

    public GameConstants(GameCanvas canvas) {
        this.canvas = canvas;
        game = new Game();
        scheduler = new ScriptScheduler(this, LevelData.immediateOpcodes);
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
        this.dialogueId = 0;
        this.dialogueLine = 0;
        this.actionTarget = 0;
        this.marginX = 20;
        // With marginX 20 this gives 240 - 40 = 200.
        this.textBoxWidth = 240 - (marginX << 1);
        this.textBoxHeight = 50;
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
        this.talkMenuEntries = null;
        this.talkMenuCursor = 0;
        this.talkerIndex = 0;
        this.npcScriptId = 0;
        this.talkSlot = 0;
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
        loadedMapId = -1;
        // cursorSprite is cleared only when continuing a game.
        if (GameCanvas.continueGame) {
            cursorSprite = -1;
        }
        // Entering GAME_LOAD later overwrites this with 7.
        GameCanvas.fadeTimer = -4;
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
        ImageBank.flush();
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
        // GAME_EXIT has no case here, so entering it runs only the common clearing above.
        switch (this.nextState) {
            case GAME_LOAD: {
                enterLoadingState();
                break;
            }
            case GAME_NORMAL: {
                idleState();
                break;
            }
            case GAME_FADE_OUT: {
                startFadeOut();
                break;
            }
            case GAME_STORY: {
                loadPortrait();
                break;
            }
            case GAME_DIALOGUE: {
                startDialogue();
                break;
            }
            case GAME_CUTSCENE: {
                enterCutscene();
                break;
            }
            case GAME_MESSAGE: {
                showTextBox();
                break;
            }
            case GAME_TALK_MENU: {
                buildMenu();
                break;
            }
            case GAME_RESULT: {
                buildResult();
                break;
            }
            case GAME_STAGE_MAP: {
                loadLevelLayout();
                break;
            }
            case GAME_ENDLESS_RESULT: {
                recordEndlessResult();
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
            case GAME_FADE_OUT: {
                tickTransition();
                break;
            }
            case GAME_STORY: {
                tickStory();
                break;
            }
            case GAME_EXIT: {
                exitLevel();
                break;
            }
            case GAME_DIALOGUE: {
                advanceText();
                break;
            }
            case GAME_CUTSCENE: {
                updateCutscene();
                break;
            }
            case GAME_MESSAGE: {
                tickMessage();
                break;
            }
            case GAME_TALK_MENU: {
                tickTalkMenu();
                break;
            }
            case GAME_RESULT: {
                advancePhaseTimer();
                break;
            }
            case GAME_STAGE_MAP: {
                tickStageMap();
                break;
            }
            case GAME_ENDLESS_RESULT: {
                tickEndlessResult();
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
            case GAME_FADE_OUT: {
                paintTransition(g);
                break;
            }
            case GAME_STORY: {
                paintPortrait(g);
                break;
            }
            case GAME_EXIT: {
                paintBackdrop(g);
                break;
            }
            case GAME_DIALOGUE: {
                try {
                    drawPanel(g);
                } catch (RuntimeException e) {
                    // a frame that fails to draw is skipped
                }
                break;
            }
            case GAME_CUTSCENE: {
                drawScene(g);
                break;
            }
            case GAME_MESSAGE: {
                paintMessage(g);
                break;
            }
            case GAME_TALK_MENU: {
                paintList(g);
                break;
            }
            case GAME_RESULT: {
                paintResultScreen(g);
                break;
            }
            case GAME_STAGE_MAP: {
                paintBoard(g);
                break;
            }
            case GAME_ENDLESS_RESULT: {
                drawStats(g);
                break;
            }
        }
    }

    public void keyPressed(int key) {
        // GAME_LOAD, GAME_EXIT and GAME_CUTSCENE have no case here, so key presses are ignored in
        // those states.
        switch (this.currentState) {
            case GAME_NORMAL: {
                handleKey(key);
                break;
            }
            case GAME_FADE_OUT: {
                onKeyIgnored(key);
                break;
            }
            case GAME_STORY: {
                handleStoryKey(key);
                break;
            }
            case GAME_DIALOGUE: {
                handleDialogueKey(key);
                break;
            }
            case GAME_MESSAGE: {
                handleMessageKey(key);
                break;
            }
            case GAME_TALK_MENU: {
                handleMenuKey(key);
                break;
            }
            case GAME_RESULT: {
                handleResultKey(key);
                break;
            }
            case GAME_STAGE_MAP: {
                handleStageMapKey(key);
                break;
            }
            case GAME_ENDLESS_RESULT: {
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
        GameCanvas.fadeTimer = 7;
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
        for (int j = 0; j < spawnsLeft.length; j++) {
            spawnsLeft[j] = 0;
        }
        // The loading image is loaded only if no handle is held, so re-entering GAME_LOAD reuses
        // it.
        if (loadingImage == -1) {
            loadingImage = ImageBank.load("loading");
            GameCanvas.imageCache.reclaim();
        }

        GameCanvas.textBox.setFont(GameCanvas.baseFont);
        // The text box is 20 px narrower than the 240 px screen.
        GameCanvas.textBox.setSize((DEVICE_WIDTH - 20), 110);
        GameCanvas.textBox.setColor(0xffffff);
        canvas.oldClipX = 0;
        GameCanvas.textBox.setText(GameStrings.skillHelpTexts[DrawUtil.random(GameStrings.skillHelpTexts.length)]);

    }

    private void tickLoadingState() {
        canvas.updateMusic((byte) 1);
        // fadeTimer has three phases. A positive value counts down over the splash, zero runs one
        // load stage per tick, and a negative value counts up as a fade until -1 hands over to
        // playState.
        if (GameCanvas.fadeTimer > 0) {
            GameCanvas.fadeTimer--;
        } else if (GameCanvas.fadeTimer == 0) {
            animDuration = 0;
            cameraOffset = 0;
            phase = 1;
            bgColor = 0;
            delayTimer = 0;
            tickLevelLoad();
        } else if (GameCanvas.fadeTimer < 0) {
            GameCanvas.fadeTimer++;
            // The loading image is freed only here. The paint code indexes
            // ImageBank.images[loadingImage] for as long as fadeTimer is zero or above, so it must
            // stay loaded until now.
            if (GameCanvas.fadeTimer == -1) {
                nextState = playState;
                ImageBank.free(loadingImage);
                loadingImage = -1;
                ImageBank.flush();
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
                activeIndices = new int[game.entityCount + LevelData.bulletCount];

                // The player session is bound only on the first load, when it is null. Only then
                // does continue or new game choose onStop or onStart, and only then are full HP
                // and values[0] restored.
                if (GameState.session == null) {
                    GameState.session = game.entities[game.playerIndex];
                    if (GameCanvas.continueGame) {
                        GameState.onStop();
                    } else {
                        GameState.onStart();
                    }

                    game.entities[game.playerIndex].health = game.entities[game.playerIndex].maxHealth;
                    GameState.values[0] = GameState.limits[0];

                }
                // Unlike the block above, the unfreeze runs on every load.
                game.entities[game.playerIndex].frozen = false;

                groupIndex++;
            } else if (groupIndex == game.loadSteps + 3) {
                game.camera.reset();
                // center the map when it is smaller than the screen
                if (game.mapColumns << game.tileShiftX < 240) {
                    // The map's pixel width is mapColumns << tileShiftX; a narrower map is
                    // centred. For example, 12 columns with shift 4 give 192 px, so letterboxX =
                    // (240 - 192) >> 1 = 24. The shift binds looser than the minus, so the whole
                    // difference is halved.
                    letterboxX = (240 - (game.mapColumns << game.tileShiftX) >> 1);
                } else {
                    letterboxX = 0;
                }
                if (game.mapRows << game.tileShiftY < ViewportTracker.viewHeight) {
                    // The 40 px top offset is always added, so a short map is centred inside
                    // viewHeight below that band rather than on the full screen.
                    letterboxY = 40 + (ViewportTracker.viewHeight - (game.mapRows << game.tileShiftY) >> 1);
                } else {
                    letterboxY = 40;
                }

                groupIndex++;
            } else if (groupIndex == game.loadSteps + 4) {
                collectVisible();
                refreshTargets();

                if (endlessMode) {
                    spawnWave();
                }
                applySlotEffect();
                groupIndex++;
            } else if (groupIndex == game.loadSteps + 5) {
                // If any script dispatches at load, play begins in GAME_CUTSCENE instead of
                // GAME_NORMAL.
                if (ScriptScheduler.dispatchAll()) {
                    playState = GAME_CUTSCENE;
                } else {
                    playState = GAME_NORMAL;
                }

                // In phase 2 the state switches at once. Otherwise fadeTimer -7 starts the fade
                // that tickLoadingState counts up to -1.
                if (phase == 2) {
                    delayTimer = 0;
                    nextState = playState;
                } else {
                    GameCanvas.fadeTimer = (-7);
                }
                loadedMapId = mapId;
            }
        }
    }

    private void paintLoadingState(Graphics g) {

        int startY = 129;
        if (GameCanvas.fadeTimer > 0) {
            g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
            g.setColor(0);
            g.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
            GameCanvas.drawStripEdges(g, 129);
            g.setClip(11, startY + 23, ImageBank.images[loadingImage].getWidth(),
                    14);
            g.drawImage(ImageBank.images[loadingImage], 11, startY + 23, 0x14);
        } else if (GameCanvas.fadeTimer == 0) {
            g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
            g.setColor(0);
            g.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);

            GameCanvas.drawStripEdges(g, 129);
            g.setClip(11, startY + 23, ImageBank.images[loadingImage].getWidth(),
                    14);
            g.drawImage(ImageBank.images[loadingImage], 11, startY + 23, 0x14);
            // progress bar: the filled half of the image, clipped to the loading progress
            g.setClip(11, startY + 23, ImageBank.images[loadingImage].getWidth()
                    * groupIndex / (game.loadSteps + 5), 14);
            // Drawing 14 px higher puts the image's second 14-row band inside the same clip, over
            // the empty bar drawn just above.
            g.drawImage(ImageBank.images[loadingImage], 11, startY + 23 - 14, 0x14);

            g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
            GameCanvas.textBox.draw(g, 10, TEXT_PANEL_Y, 17, 0, true);
        } else if (GameCanvas.fadeTimer < 0) {
            render(g);
            // The fadeTimer values -7 to -1 are passed straight through as the overlay level,
            // over the rendered game.
            DrawUtil.fillAlphaRect(g, 0, 0, DEVICE_WIDTH, DEVICE_HEIGHT, 0x000000, GameCanvas.fadeTimer);
        }
    }

    public void idleState() {

    }

    private void tickPlayState() {
        canvas.updateMusic((byte) 1);
        // Both timer phases return early, so no play logic runs during a transition. The countdown
        // switches state when it reaches 1, not 0.
        if (GameCanvas.fadeTimer > 0) {
            GameCanvas.fadeTimer--;
            if (GameCanvas.fadeTimer == 1) {
                nextState = playState;
            }
            return;
        } else if (GameCanvas.fadeTimer < 0) {
            GameCanvas.fadeTimer++;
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

        // Runs once every 20 frames. elapsedSeconds stops at 10000, and hintTimer counts in these
        // 20-frame units.
        if ((GameCanvas.frameCounter % 20) == 0) {
            if (elapsedSeconds < 10000) {
                elapsedSeconds++;
            }
            if (hintTimer > 0) {
                hintTimer--;
                // When hintTimer runs out, the player's HP is set to 0 and the unit is put in
                // state 11.
                if (hintTimer == 0) {
                    game.entities[game.playerIndex].health = 0;
                    setUnitState(game.playerIndex, (byte) 11);
                }
            }
        }

        updateCooldown();

        ScriptScheduler.update();

        collectVisible();

        updatePlayerStatus();
        updateBullets();
        if (pendingRedraw) {
            int i = game.playerIndex;

            // (facing() << 1) - 1 is -1 for facing 0 and +1 for facing 1, so the player moves 3
            // px: right when facing 0, left when facing 1.
            moveEntity(i, game.entities[i].x - ((game.entities[i].facing() << 1) - 1) * 3,
                    game.entities[i].y, 3, false);

            pendingRedraw = false;
        }
        // While blockTimer is positive, actors and bullets still update, but battle, spawning,
        // camera and script steps are skipped, and detailsAllowed keeps its value.
        if (blockTimer > 0) {
            return;
        }
        updateSpecialSkill();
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
                this.dialogueId = 0x1f;
                this.actionTarget = -1;
                this.nextState = GAME_DIALOGUE;
                break;
            }
            case 3: {
                // Steps 3 and 5 wait until the player is within 20 px on both axes of the first
                // and then the second targetPos pair.
                if ((java.lang.Math.abs(game.entities[game.playerIndex].x - targetPos[0]) < 20)
                        && (java.lang.Math.abs(game.entities[game.playerIndex].y - targetPos[1]) < 20)) {

                    ScriptScheduler.fireIfValid(0xd);
                    scriptStep = 5;
                }
                break;
            }
            case 5: {
                if ((java.lang.Math.abs(game.entities[game.playerIndex].x - targetPos[2]) < 20)
                        && (java.lang.Math.abs(game.entities[game.playerIndex].y - targetPos[3]) < 20)) {
                    ScriptScheduler.fireIfValid(0xf);
                    scriptStep = 6;
                }
                break;
            }
            case 6: {
                game.entities[game.playerIndex].aiMode = 1;
                game.entities[game.playerIndex].moveMode = 1;
                setUnitState(game.playerIndex, (byte) 2);
                this.dialogueId = 0x20;
                this.actionTarget = -1;
                this.nextState = GAME_DIALOGUE;
                break;
            }
            case 8: {
                if (!moveEntity(unitIds[0], game.entities[unitIds[0]].targetX,
                        game.entities[unitIds[0]].targetY, game.entities[unitIds[0]].speed, true)) {
                    scriptStep = 9;
                    setUnitState(unitIds[0], (byte) 2);
                }
                break;
            }
            case 9: {
                message = GameStrings.tutorialTexts[1];
                this.nextState = GAME_MESSAGE;

                this.subState = 0;
                scriptStep = 0xa;
                break;
            }
            case 10: {
                if (game.entities[unitIds[0]].state == 0) {
                    scriptStep = 12;
                    int cx = game.entities[game.playerIndex].x;
                    int cy = game.entities[game.playerIndex].y;
                    // target positions around the player, x/y pairs
                    int[] posData = new int[]{cx + 25, cy - 20, cx + 40, cy, cx + 25, cy + 20,
                    cx - 25, cy - 20, cx - 40, cy, cx - 25, cy + 20};
                    for (int i = 0; i < 6; i++) {
                        game.entities[unitIds[i]].state = 2;
                        game.entities[unitIds[i]].maxHealth = 180;
                        // hp is copied from unitIds[0], whose maxHealth is set to 180 in the first
                        // pass, so all six start at 180.
                        game.entities[unitIds[i]].health = game.entities[unitIds[0]].maxHealth;
                        // Units start 40 px past the right screen edge, on the player's row.
                        game.entities[unitIds[i]].x = game.camera.x + DEVICE_WIDTH + 40;
                        game.entities[unitIds[i]].aiMode = 3;
                        game.entities[unitIds[i]].y = game.entities[game.playerIndex].y;
                        game.entities[unitIds[i]].targetX = posData[(i * 2)];
                        game.entities[unitIds[i]].targetY = posData[((i * 2) + 1)];
                    }

                }
                break;
            }
            case 12: {
                // The count restarts every tick, so the step advances only when one tick sees all
                // six moveEntity calls return false.
                byte overs = 0;
                for (int i = 0; i < 6; i++) {
                    if (!moveEntity(unitIds[i], game.entities[unitIds[i]].targetX,
                            game.entities[unitIds[i]].targetY, game.entities[unitIds[i]].speed, true)) {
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
                this.nextState = GAME_MESSAGE;

                this.subState = 0;
                scriptStep = 14;
                break;
            }
            case 14: {
                byte die = 0;
                for (int i = 0; i < 6; i++) {
                    if (game.entities[unitIds[i]].state == 0) {
                        die++;
                    }
                }
                // Once all six are in state 0, unitIds[0] is reused with 700 HP and sent to a spot
                // 80 px right of the player.
                if (die >= 6) {
                    scriptStep = 16;
                    game.entities[unitIds[0]].state = 2;
                    game.entities[unitIds[0]].maxHealth = 700;
                    game.entities[unitIds[0]].health = game.entities[unitIds[0]].maxHealth;
                    game.entities[unitIds[0]].x = game.camera.x + DEVICE_WIDTH + 40;
                    game.entities[unitIds[0]].y = game.entities[game.playerIndex].y;
                    game.entities[unitIds[0]].aiMode = 3;
                    game.entities[unitIds[0]].targetX = game.entities[game.playerIndex].x + 80;
                    game.entities[unitIds[0]].targetY = game.entities[game.playerIndex].y;
                }
                break;
            }
            case 16: {
                if (!moveEntity(unitIds[0], game.entities[unitIds[0]].targetX,
                        game.entities[unitIds[0]].targetY, game.entities[unitIds[0]].speed, true)) {
                    scriptStep = 17;
                    setUnitState(unitIds[0], (byte) 2);
                }
                break;
            }
            case 17: {
                message = GameStrings.tutorialTexts[3];
                this.nextState = GAME_MESSAGE;

                this.subState = 0;
                scriptStep = 18;
                break;
            }
            case 18: {
                if (game.entities[unitIds[0]].state == 0) {
                    scriptStep = 19;

                }
                break;
            }
            case 19: {
                this.dialogueId = 0x21;
                this.actionTarget = -1;
                this.nextState = GAME_DIALOGUE;
                break;
            }
            case 21: {
                // Steps 21 and 22 use only the first three unitIds; their targets come from
                // outside this method.
                byte over = 0;
                for (int i = 0; i < 3; i++) {
                    if (!moveEntity(unitIds[i], game.entities[unitIds[i]].targetX,
                            game.entities[unitIds[i]].targetY, game.entities[unitIds[i]].speed, true)) {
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
                    if (game.entities[unitIds[i]].state == 0) {
                        die++;
                    }
                }
                if (die >= 3) {
                    scriptStep = 23;
                }
                break;
            }
            case 23: {
                this.dialogueId = 0x22;
                this.actionTarget = -1;
                this.nextState = GAME_DIALOGUE;
                break;
            }
            default: {
                break;
            }
        }
    }
    public static short stepCount = 0;
    public static short selectedItem = -1;
    public static int elapsedTicks = 0;
    public static short lastEventId = -1;
    public static byte hintIndex = 0;
    public static boolean hintShown = false;
    public static int focusActor = -1;
    public static int focusEvent = -1;
    public static int hoverX = -1;
    public static int hoverY = -1;
    public static int pickedRow = -1;
    public static int pickedColumn = -1;
    public static int pickedItem = -1;
    public int frameIndex;
    public static int globalTimer;
    private int[] laneOffsets;
    private int[] laneTargets;
    public int[] auxValues;

    public static short lastDirection = -1;

    public static short combatTimer = 0;

    public static int heroState = -1;

    public static int heroWidth = -1;

    public static int pendingIndex = -1;

    private int crickets;

    public short dashTimer;

    public int drawnObstacles;

    private int[] particleLayer;
    public int currentFrame;
    public static boolean touched;
    private int[] indexBuffer;
   public int frame2;
   public static String lastItemName = "";
    public static boolean firstFrame;

    /**
     * Per-tick driver of the special skills. A requested skill waits until animFrame is back to
     * -1, then starts once, and the timed skills run their bullet spawns from here.
     */
    public void updateSpecialSkill() {
        int k;
        int i;
        if (animFrame > -1) {
            // Frame 14 of the casting animation adds a visual effect 3 px ahead of the player in
            // its facing direction.
            if (actionDelay == -2 && animFrame == 14) {
                this.canvas.addEffect(-1, 30, this.game.entities[this.game.playerIndex].x + (this.game.entities[this.game.playerIndex].facing() == 0 ? 3 : -3) - this.game.camera.x, this.game.entities[this.game.playerIndex].y - 42 - this.game.camera.y, 90, 90, 3, false);
            }
            return;
        }
        if (actionDelay == -2) {
            // start the selected special skill
            switch (bonusTable[3]) {
                case 0: {
                    for (int j = 0; j < this.game.entities.length; ++j) {
                        // Hits every living unit with typeId 6..35 anywhere in the level, not only
                        // those on screen.
                        if (this.game.entities[j] == null || this.game.entities[j].state == 0 || this.game.entities[j].state == 1 || this.game.entities[j].typeId > 35 || this.game.entities[j].typeId < 6) continue;
                        this.spawnSkillEffect(j, (short)90, achievedFlags[2][0]);
                    }
                    break;
                }
                case 1: {
                    actionDelay = 30;
                    switch (achievedFlags[2][1]) {
                        case 1: {
                            // Bullets start at the left camera edge when facing 0 and at the right
                            // edge (camera.x + 240) otherwise. The last argument maps direction d
                            // to 2d+1.
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.entities[this.game.playerIndex].facing() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.entities[this.game.playerIndex].y, (short)750, this.game.entities[this.game.playerIndex].facing() * 2 + 1);
                            break;
                        }
                        case 2: {
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.entities[this.game.playerIndex].facing() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.entities[this.game.playerIndex].y - 15, (short)1000, this.game.entities[this.game.playerIndex].facing() * 2 + 1);
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.entities[this.game.playerIndex].facing() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.entities[this.game.playerIndex].y + 15, (short)1000, this.game.entities[this.game.playerIndex].facing() * 2 + 1);
                            break;
                        }
                        case 3: {
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.entities[this.game.playerIndex].facing() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.entities[this.game.playerIndex].y - 30, (short)1200, this.game.entities[this.game.playerIndex].facing() * 2 + 1);
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.entities[this.game.playerIndex].facing() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.entities[this.game.playerIndex].y, (short)1600, this.game.entities[this.game.playerIndex].facing() * 2 + 1);
                            this.spawnBullet(this.game.playerIndex, (short)91, this.game.entities[this.game.playerIndex].facing() == 0 ? this.game.camera.x : this.game.camera.x + 240, this.game.entities[this.game.playerIndex].y + 30, (short)1200, this.game.entities[this.game.playerIndex].facing() * 2 + 1);
                        }
                    }
                    animDuration = 15;
                    break;
                }
                case 2: {
                    // Level 2 gives 30 + 20 = 50 ticks. The byte cast keeps this correct only up
                    // to 127, which is level 9.
                    effectTimer = (byte)(30 + achievedFlags[2][2] * 10);
                    actionDelay = effectTimer;
                    animDuration = effectTimer;
                    // The burst centre is 60 + 50 = 110 px in front of the player: +110 when
                    // facing 0, -110 otherwise.
                    effectX = this.game.entities[this.game.playerIndex].x + (60 + 100 / 2) * (this.game.entities[this.game.playerIndex].facing() == 0 ? 1 : -1);
                    effectY = this.game.entities[this.game.playerIndex].y;
                    effectDirection = (byte)this.game.entities[this.game.playerIndex].facing();
                    break;
                }
                case 3: {
                    // Level 2 gives 5 + 60 = 65 ticks. skillTimer is a byte, so values above 127
                    // would wrap.
                    actionDelay = (short)(5 + 30 * achievedFlags[2][3]);
                    this.game.entities[this.game.playerIndex].skillTimer = (byte)actionDelay;
                    this.spawnBullet(this.game.playerIndex, (short)93, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y, (short)(320 + 120 * achievedFlags[2][3]), 0);
                    break;
                }
                case 4: {
                    this.spawnBullet(this.game.playerIndex, (short)94, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y, (short)(480 + 352 * achievedFlags[2][4]), this.game.entities[this.game.playerIndex].facing() * 2 + 1);
                    animDuration = 65;
                    break;
                }
                case 5: {
                    this.spawnBullet(this.game.playerIndex, (short)95, this.game.entities[this.game.playerIndex].x + (this.game.entities[this.game.playerIndex].facing() == 0 ? 30 : -30), this.game.entities[this.game.playerIndex].y, (short)(183 + 90 * achievedFlags[2][5]), 0);
                    animDuration = 100;
                    break;
                }
                case 6: {
                    // Focus lasts 30 ticks. Its bullets are fired on the first tick, when the
                    // count drops to 29.
                    focusTimer = 30;
                    actionDelay = 43;
                    break;
                }
                case 7: {
                    // Level 3 gives 15 + 105 = 120 ticks. Level 4 would give 155, which wraps when
                    // cast to byte.
                    skill7Timer = (short)(15 + achievedFlags[2][7] * 35);
                    actionDelay = skill7Timer;
                    animDuration = skill7Timer;
                    this.game.entities[this.game.playerIndex].skillTimer = (byte)skill7Timer;
                    break;
                }
                case 8: {
                    if (this.game.entities[this.game.playerIndex].facing() == 0) {
                        this.spawnBullet(this.game.playerIndex, (short)98, this.game.camera.x + 10, this.game.entities[this.game.playerIndex].y, (short)(2603 + 2400 * achievedFlags[2][8]), this.game.entities[this.game.playerIndex].facing() * 2 + 1);
                    } else {
                        this.spawnBullet(this.game.playerIndex, (short)98, this.game.camera.x + 240 - 10, this.game.entities[this.game.playerIndex].y, (short)(2603 + 2400 * achievedFlags[2][8]), this.game.entities[this.game.playerIndex].facing() * 2 + 1);
                    }
                    animDuration = 15;
                    break;
                }
                case 9: {
                    this.spawnBullet(this.game.playerIndex, (short)99, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y, (short)(1993 + 1000 * achievedFlags[2][9]), 0);
                    animDuration = 100;
                }
            }
            // Skills that set no timer of their own (0, 4, 5, 8, 9) must return to -1 here.
            // Without that they would fire again every tick, and key 7 would stay locked.
            if (actionDelay == -2) {
                actionDelay = -1;
            }
        }
        if (actionDelay > 0) {
            --actionDelay;
            // 0 is folded into -1 so that key 7's "== -1" check accepts the next cast.
            if (actionDelay == 0) {
                actionDelay = -1;
            }
        }
        if (focusTimer > 0) {
            --focusTimer;
            if (focusTimer == 0) {
                focusTimer = -1;
                flashing = false;
            } else if (focusTimer == 29) {
                flashing = true;
                k = 0;
                for (int j = this.visibleCount - 1; j >= 0; --j) {
                    i = this.activeIndices[j];
                    // Only targets living units with typeId 6..35 whose bounds lie fully inside
                    // the 240x320 camera view (collides == 1).
                    if (this.game.entities[i].typeId < 6 || this.game.entities[i].typeId > 35 || DrawUtil.collides(this.game.entities[i].box(50), new int[]{this.game.camera.x, this.game.camera.y, 240, 320}) != 1 || this.game.entities[i].state == 0 || this.game.entities[i].state == 1) continue;
                    this.spawnBullet(this.game.playerIndex, (short)96, this.game.entities[i].x, this.game.entities[i].y, (short)(1753 + 800 * achievedFlags[2][6]), 0);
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
                    this.spawnBullet(this.game.playerIndex, (short)92, effectX - k / 2 + DrawUtil.random(k), effectY - i / 2 + DrawUtil.random(i), (short)823, effectDirection * 2 + 1);
                }
            }
            --effectTimer;
            // When the effect ends, the accumulated total moves into damageTotal, the total is
            // reset, and bombActive is raised.
            if (effectTimer == 0) {
                effectTimer = -1;
                damageTotal = accumulated;
                accumulated = 0;
                bombActive = 1;
            }
        }
        if (skill7Timer > 0) {
            // Every third tick, spawns one bullet at a random point in a 160x80 box centred on the
            // player's current position.
            if (skill7Timer % 3 == 0) {
                k = 160;
                i = 80;
                this.spawnBullet(this.game.playerIndex, (short)97, this.game.entities[this.game.playerIndex].x - k / 2 + DrawUtil.random(k), this.game.entities[this.game.playerIndex].y - i / 2 + DrawUtil.random(i), (short)(1803 + 1100 * achievedFlags[2][7]), 0);
            }
            --skill7Timer;
            if (skill7Timer == 0) {
                damageTotal = accumulated;
                accumulated = 0;
                bombActive = 1;
                skill7Timer = -1;
            }
        }
    }

    /**
     * Draws only in state 41. While blockTimer is positive, only the overlay is drawn. A non-zero
     * fadeTimer darkens the whole screen as a fade.
     */
    public void paint(Graphics g) {
        if (this.currentState != GAME_NORMAL) {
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
        if (this.nextState == GAME_NORMAL) {
            this.drawTips(g);
        }
        if (GameCanvas.fadeTimer != 0) {
            DrawUtil.fillAlphaRect(g, 0, 0, DEVICE_WIDTH, DEVICE_HEIGHT, 0x0, GameCanvas.fadeTimer);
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
        switch (GameConstants.scriptStep) {
            // Any scriptStep not listed here accepts every key.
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
        if (this.nextState != this.currentState) {
            return;
        }
        if (this.blockTimer != 0) {
            return;
        }
        if (GameCanvas.fadeTimer != 0) {
            return;
        }
        switch (k) {
            case 9: {
                // Opening state 52 clears the queued inputs so they do not replay afterwards. It
                // needs a living player and endlessMode cleared.
                if (!GameConstants.endlessMode && this.game.entities[this.game.playerIndex].health > 0) {
                    this.nextState = GAME_STAGE_MAP;
                    for (int i = 0; i < this.buttonSlots.length; ++i) {
                        this.buttonSlots[i] = -1;
                    }
                }
                break;
            }
            case 10: {
                // Clears the queue before asking the canvas for state -6, as key 9 does.
                if (this.game.entities[this.game.playerIndex].health > 0) {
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
                if (this.game.entities[this.game.playerIndex].state != 2 && this.game.entities[this.game.playerIndex].state != 3 && this.game.entities[this.game.playerIndex].state != 4 && this.game.entities[this.game.playerIndex].state != 7 && this.game.entities[this.game.playerIndex].state != 8 && this.game.entities[this.game.playerIndex].state != 9 && this.game.entities[this.game.playerIndex].state != 5 && this.game.entities[this.game.playerIndex].state != 10) break;
                for (int i = 3; i > 0; --i) {
                    this.buttonSlots[i] = this.buttonSlots[i - 1];
                }
                this.buttonSlots[0] = 0;
                this.compactSlots();
                break;
            }
            case 4: {
                if (this.game.entities[this.game.playerIndex].state != 2 && this.game.entities[this.game.playerIndex].state != 3 && this.game.entities[this.game.playerIndex].state != 4 && this.game.entities[this.game.playerIndex].state != 7 && this.game.entities[this.game.playerIndex].state != 8 && this.game.entities[this.game.playerIndex].state != 9 && this.game.entities[this.game.playerIndex].state != 5 && this.game.entities[this.game.playerIndex].state != 10) break;
                for (int i = 3; i > 0; --i) {
                    this.buttonSlots[i] = this.buttonSlots[i - 1];
                }
                this.buttonSlots[0] = 3;
                this.compactSlots();
                break;
            }
            case 5: {
                // Needs flag bit 0 or bit 1 and a living player. From states 2 or 3 it starts the
                // combo at level 1. In state 4 it advances one level up to maxComboStep, but only
                // while canAct is positive.
                if (((GameConstants.flags & 1) == 1 || (GameConstants.flags & 2) == 2) && this.game.entities[this.game.playerIndex].health > 0) {
                    if (this.game.entities[this.game.playerIndex].state == 2 || this.game.entities[this.game.playerIndex].state == 3) {
                        this.setUnitState(this.game.playerIndex, (byte)4);
                        this.game.entities[this.game.playerIndex].queuedAction = -1;
                        GameConstants.comboStep = 1;
                        GameConstants.canAct = 0;
                    } else if (this.game.entities[this.game.playerIndex].state == 4 && GameConstants.comboStep < GameConstants.maxComboStep && GameConstants.canAct > 0) {
                        // canAct is cleared at every step, so the next combo step needs it set
                        // again.
                        GameConstants.canAct = 0;
                        ++GameConstants.comboStep;
                        // Shift binds looser than minus, so this is 5 + direction + 2*(level-1).
                        // For example, direction 1 at level 3 gives 5 + 1 + 4 = 10.
                        this.game.entities[this.game.playerIndex].setAnimation(5 + this.game.entities[this.game.playerIndex].facing() + (GameConstants.comboStep - 1 << 1));
                        this.game.entities[this.game.playerIndex].queuedAction = -1;
                        this.pendingRedraw = true;
                    }
                }
                // Set even when no action was taken.
                GameConstants.detailsAllowed = true;
                break;
            }
            case 6: {
                if (this.game.entities[this.game.playerIndex].state != 2 && this.game.entities[this.game.playerIndex].state != 3 && this.game.entities[this.game.playerIndex].state != 4 && this.game.entities[this.game.playerIndex].state != 7 && this.game.entities[this.game.playerIndex].state != 8 && this.game.entities[this.game.playerIndex].state != 9 && this.game.entities[this.game.playerIndex].state != 5 && this.game.entities[this.game.playerIndex].state != 10) break;
                for (int i = 3; i > 0; --i) {
                    this.buttonSlots[i] = this.buttonSlots[i - 1];
                }
                this.buttonSlots[0] = 1;
                this.compactSlots();
                break;
            }
            case 8: {
                if (this.game.entities[this.game.playerIndex].state != 2 && this.game.entities[this.game.playerIndex].state != 3 && this.game.entities[this.game.playerIndex].state != 4 && this.game.entities[this.game.playerIndex].state != 7 && this.game.entities[this.game.playerIndex].state != 8 && this.game.entities[this.game.playerIndex].state != 9 && this.game.entities[this.game.playerIndex].state != 5 && this.game.entities[this.game.playerIndex].state != 10) break;
                for (int i = 3; i > 0; --i) {
                    this.buttonSlots[i] = this.buttonSlots[i - 1];
                }
                this.buttonSlots[0] = 2;
                this.compactSlots();
                break;
            }
            case 12: {
                this.canvas.pendingOffer = 7;
                GameCanvas.nextState = -30;
                break;
            }
            case 1: {
                // Costs 50 energy and only starts from states 2 or 3. The flash colours are both
                // white for this skill.
                if (((GameConstants.flags & 1) == 1 || (GameConstants.flags & 2) == 2) && this.game.entities[this.game.playerIndex].health > 0 && (this.game.entities[this.game.playerIndex].state == 2 || this.game.entities[this.game.playerIndex].state == 3) && GameConstants.energy >= 50) {
                    GameConstants.energy = (short)(GameConstants.energy - 50);
                    GameConstants.comboStep = 0;
                    this.setUnitState(this.game.playerIndex, (byte)7);
                    this.game.entities[this.game.playerIndex].queuedAction = -1;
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
                if (((GameConstants.flags & 1) == 1 || (GameConstants.flags & 2) == 2) && this.game.entities[this.game.playerIndex].health > 0 && (this.game.entities[this.game.playerIndex].state == 2 || this.game.entities[this.game.playerIndex].state == 3) && GameConstants.energy >= 50) {
                    GameConstants.energy = (short)(GameConstants.energy - 50);
                    GameConstants.comboStep = 0;
                    this.setUnitState(this.game.playerIndex, (byte)8);
                    this.game.entities[this.game.playerIndex].queuedAction = -1;
                    this.flashStep = 0;
                    this.buttonHeld = 1;
                    this.animFrame = 0;
                    this.animLimit = 2;
                    this.flashColors[0] = 0xFFFFFF;
                    this.flashColors[1] = 0xFFFFFF;
                    // Stores a duration of 9 plus bonusTimers[4], along with the player's position
                    // at the moment of use.
                    GameConstants.pauseTimers[0] = 9 + GameConstants.bonusTimers[4];
                    GameConstants.pauseTimers[1] = this.game.entities[this.game.playerIndex].x;
                    GameConstants.pauseTimers[2] = this.game.entities[this.game.playerIndex].y;
                }
                GameConstants.detailsAllowed = true;
                break;
            }
            case 7: {
                // Costs 80 energy. It needs no special skill running (timer -1) and a selected
                // skill. The -2 hands the start over to updateSpecialSkill.
                if (((GameConstants.flags & 1) == 1 || (GameConstants.flags & 2) == 2) && this.game.entities[this.game.playerIndex].health > 0 && (this.game.entities[this.game.playerIndex].state == 2 || this.game.entities[this.game.playerIndex].state == 3) && actionDelay == -1 && bonusTable[3] > -1 && GameConstants.energy >= 80) {
                    GameConstants.energy = (short)(GameConstants.energy - 80);
                    GameConstants.comboStep = 0;
                    this.setUnitState(this.game.playerIndex, (byte)9);
                    this.game.entities[this.game.playerIndex].queuedAction = -1;
                    actionDelay = -2;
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

    private void enterCutscene() {
    }

    /**
     * Shows the first line of dialogue dialogueId; dialogueLine serves as the current line
     * index. Pending and held keys are cleared so the key that opened the dialogue does not skip
     * its first line.
     */
    private void startDialogue() {
        GameCanvas.textBox.setFont(GameCanvas.baseFont);
        GameCanvas.textBox.setSize(this.textBoxWidth, this.textBoxHeight);
        GameCanvas.textBox.setColor(0xFFFFFF);
        this.canvas.textProgress = 0;
        this.dialogueLine = 0;
        GameCanvas.textBox.setText(GameStrings.dialogueLines[ItemBalance.dialogueTable[this.dialogueId][this.dialogueLine][1]]);
        GameState.session.pendingKey = 0;
        GameState.session.heldKey = 0;
        // load the portrait of every speaker in this dialogue
        for (int i = 0; i < ItemBalance.dialogueTable[this.dialogueId].length; ++i) {
            int charIdx = ItemBalance.dialogueTable[this.dialogueId][i][0];
            // Each speaker's portrait is loaded once, even if the speaker has several lines. For
            // example, speaker 3 loads "tx203".
            if (portraitImages[charIdx] != -1) continue;
            portraitImages[charIdx] = ImageBank.load(new StringBuffer().append("tx").append(200 + charIdx).toString());
        }
        GameCanvas.imageCache.reclaim();
    }

    /**
     * Reveals one more character. Once the whole line is shown, it moves to the next line, or ends
     * the dialogue after the last one.
     */
    private void advanceText() {
        this.canvas.stepText((byte)1);
        if (this.canvas.textProgress >= GameCanvas.textBox.getLength()) {
            if (this.dialogueLine < ItemBalance.dialogueTable[this.dialogueId].length - 1) {
                ++this.dialogueLine;
                this.canvas.textProgress = 0;
                GameCanvas.textBox.setText(GameStrings.dialogueLines[ItemBalance.dialogueTable[this.dialogueId][this.dialogueLine][1]]);
            } else {
                this.advanceState();
            }
        }
    }

    private void drawPanel(Graphics g) {
        this.render(g);
        g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);


        // The panel covers the bottom 64 px of the 240x320 screen.
        this.marginY = 256;
        DrawUtil.drawTiledBorder(g, GameCanvas.panelSkin, 0, this.marginY, 240, 64);
        g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);


        int idx = ItemBalance.dialogueTable[this.dialogueId][this.dialogueLine][0];
        if (ImageBank.images[portraitImages[idx]] != null) {
            // Anchor 40 is RIGHT|BOTTOM and 36 is LEFT|BOTTOM, so the portrait stands on top of
            // the panel.
            if (fadeTable[idx] == 1) {
                g.drawImage(ImageBank.images[portraitImages[idx]], 240, this.marginY, 40);
            } else {
                g.drawImage(ImageBank.images[portraitImages[idx]], 0, this.marginY, 36);
            }
        } else {
            // no portrait: show the speaker's name instead
            DrawUtil.drawTiledBorder(g, GameCanvas.panelSkin, 0, this.marginY - GameCanvas.currentFont.getHeight() - 6, 120, GameCanvas.currentFont.getHeight() + 6);
            g.setClip(0, this.marginY - GameCanvas.currentFont.getHeight() - 6, 120, GameCanvas.currentFont.getHeight() + 6);


            // Anchor 17 is HCENTER|TOP, which centres the name at x 60 in the 120 px box.
            DrawUtil.drawOutlinedString(g, GameStrings.characterNames[idx], 60, this.marginY - GameCanvas.currentFont.getHeight() - 3, 17, 0x562300, 0xFFFFFF);
        }

        g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
        // Text is drawn only while textProgress is below the line length.
        if (this.canvas.textProgress < GameCanvas.textBox.getLength()) {
            GameCanvas.textBox.draw(g, this.marginX + 4, this.marginY + 4, this.canvas.textProgress);
        }
    }

    /**
     * Key 10 ends the whole dialogue at once; key 5 reveals one more character.
     */
    private void handleDialogueKey(int k) {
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
        if (this.previousState == GAME_CUTSCENE || this.previousState == GAME_NORMAL) {
            // Only script indices 0..19 are run.
            if (this.actionTarget > -1 && this.actionTarget < 20) {
                ScriptScheduler.takeScript(this.actionTarget);
            }
            this.nextState = this.previousState;
        } else if (this.previousState == GAME_TALK_MENU) {
            // Every path below ends in state 41. The slot table is indexed by talkSlot, while the
            // text table is offset by 40.
            if (this.talkMenuCursor == 0) {
                this.nextState = GAME_NORMAL;
            } else if (SlotTable.slots[this.talkSlot].state == 1) {
                String val = GameStrings.emptyArray[this.talkSlot - 40];
                if (val == "") {
                    this.nextState = GAME_NORMAL;
                    this.releaseSkill(this.talkSlot, -1);
                } else {
                    this.nextState = GAME_NORMAL;
                }
            } else if (SlotTable.slots[this.talkSlot].state == 3) {
                if (SlotTable.slots[this.talkSlot].count == 0 || GameStrings.emptyArray[this.talkSlot - 40] == "") {
                    this.nextState = GAME_NORMAL;
                    this.releaseSkill(this.talkSlot, -1);
                } else {
                    this.nextState = GAME_NORMAL;
                }
            }
        }
        // All portraits are released and reset to -1, so the next dialogue reloads what it needs.
        for (int i = 0; i < portraitImages.length; ++i) {
            if (portraitImages[i] == -1) continue;
            ImageBank.free(portraitImages[i]);
            portraitImages[i] = -1;
        }
        ImageBank.flush();
        // Advances the tutorial. Steps 6 and 19 also move units listed in slots in from 40 px past
        // the right edge of the camera.
        switch (GameConstants.scriptStep) {
            case 0: {
                this.message = GameStrings.tutorialTexts[0];
                this.nextState = GAME_MESSAGE;
                this.subState = 1;
                break;
            }
            case 1: {
                GameConstants.scriptStep = 3;
                ScriptScheduler.fireIfValid(12);
                break;
            }
            case 6: {
                GameConstants.scriptStep = 8;
                this.game.entities[GameConstants.unitIds[0]].state = 2;
                this.game.entities[GameConstants.unitIds[0]].maxHealth = 50;
                this.game.entities[GameConstants.unitIds[0]].health = this.game.entities[GameConstants.unitIds[0]].maxHealth;
                this.game.entities[GameConstants.unitIds[0]].x = this.game.camera.x + 240 + 40;
                this.game.entities[GameConstants.unitIds[0]].y = this.game.entities[this.game.playerIndex].y;
                this.game.entities[GameConstants.unitIds[0]].aiMode = 3;
                // The unit walks to 40 px in front of the player.
                this.game.entities[GameConstants.unitIds[0]].targetX = this.game.entities[this.game.playerIndex].x + 40;
                this.game.entities[GameConstants.unitIds[0]].targetY = this.game.entities[this.game.playerIndex].y;
                break;
            }
            case 19: {
                GameConstants.scriptStep = 21;
                int btnY = this.game.entities[this.game.playerIndex].y;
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
                    this.game.entities[GameConstants.unitIds[i]].state = 2;
                    this.game.entities[GameConstants.unitIds[i]].maxHealth = 500;
                    this.game.entities[GameConstants.unitIds[i]].health = this.game.entities[GameConstants.unitIds[0]].maxHealth;
                    this.game.entities[GameConstants.unitIds[i]].x = this.game.camera.x + 240 + 40;
                    this.game.entities[GameConstants.unitIds[i]].aiMode = 3;
                    this.game.entities[GameConstants.unitIds[i]].y = this.game.entities[this.game.playerIndex].y;
                    this.game.entities[GameConstants.unitIds[i]].targetX = positions[i * 2];
                    this.game.entities[GameConstants.unitIds[i]].targetY = positions[i * 2 + 1];
                }
                break;
            }
            case 23: {
                paused = true;
                GameConstants.scriptStep = -1;
            }
        }
    }

    private void updateCutscene() {
        this.canvas.updateMusic((byte) 1);

        // ------ 檢測各種畫面的跳轉與設置 -----
        // 進場演出
        if (GameCanvas.fadeTimer > 0) {
            GameCanvas.fadeTimer--;
            // The state switch is requested one tick before the fade ends, so the counter never
            // sits at 0 in this state.
            if (GameCanvas.fadeTimer == 1) {
                this.nextState = this.playState;
            }

            // Nothing else updates during a fade in or out.
            return;
        } else if (GameCanvas.fadeTimer < 0) {
            GameCanvas.fadeTimer++;

            return;
        }

        // While this animation runs past frame limit 31, every even frame is skipped, so the stage
        // updates at half speed.
        if (this.animFrame > -1 && this.animLimit > 31 && GameCanvas.frameCounter % 2 == 0) {
            return;
        }

        // screen shake
        if (GameConstants.animDuration > 0) {
            GameConstants.animDuration--;
            if (GameConstants.animDuration > 0) {
                // frameCounter % 4 gives -2..1. Mapping -2 to 0 and doubling makes the offset
                // cycle 0, -2, 0, 2.
                this.cameraOffset = GameCanvas.frameCounter % 4 - 2;
                if (this.cameraOffset == -2) {
                    this.cameraOffset = 0;
                }

                this.cameraOffset *= 2;
            } else {
                // The last tick of the shake restores the offset so the camera does not stay
                // displaced.
                this.cameraOffset = 0;
            }
        }

        ScriptScheduler.update();

        this.collectVisible();
        this.updateBullets();

        if (GameConstants.hintVisible) {
            this.updateItems();
        }

        // 只處理正在執行腳本的 Actor (ay == 3)
        for (int i1 = this.visibleCount - 1; i1 >= 0; i1--) {
            int index = this.activeIndices[i1];
            if (this.game.entities[index].aiMode == 3 && this.game.entities[index].scriptIndex > -1) {
                if (!this.moveEntity(index, this.game.scripts[this.game.entities[index].scriptIndex].targetX,
                        this.game.scripts[this.game.entities[index].scriptIndex].targetY,
                        this.game.entities[index].speed, true)) {
                    // The step's event runs before scriptIndex advances, because runEvent and
                    // findTargetIndex read the current step.
                    if (this.isTriggerMatch(this.game.scripts[this.game.entities[index].scriptIndex].trigger, 1)) {
                        this.runEvent(this.game.scripts[this.game.entities[index].scriptIndex],
                                this.findTargetIndex(this.game.scripts[this.game.entities[index].scriptIndex],
                                        -1, index), index);
                    }

                    // Advances to the script's next step only after moveEntity returns false.
                    this.game.entities[index].scriptIndex =
                            this.game.scripts[this.game.entities[index].scriptIndex].next;
                }
            }
        }

        // Pending scheduler work waits while the first cooldown is still positive.
        if (GameConstants.pauseTimers[0] <= 0) {
            this.game.scheduler.checkPending();
        }
    }

    private void drawScene(Graphics graphics) {
        // In phase 2 with no fade, only the background colour is drawn and the scene is skipped.
        if (this.delayTimer == 0 && this.phase == 2) {
            graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
            graphics.setColor(this.bgColor);
            graphics.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);

            return;
        }

        this.render(graphics);
        graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
        this.drawTips(graphics);
        if (this.delayTimer != 0) {
            DrawUtil.fillAlphaRect(graphics, 0, 0, DEVICE_WIDTH, DEVICE_HEIGHT, this.bgColor, this.delayTimer);
        }

        if (GameCanvas.fadeTimer != 0) {
            DrawUtil.fillAlphaRect(graphics, 0, 0, DEVICE_WIDTH, DEVICE_HEIGHT, 0, GameCanvas.fadeTimer);
        }
    }

    private void showTextBox() {
        this.canvas.textScroll = 0;
        GameCanvas.textBox.setSize(192, 116);
        GameCanvas.textBox.setFont(GameCanvas.baseFont);
        GameCanvas.textBox.setText(this.message);
        GameCanvas.textBox.setColor(0xFFFFFF);
        if (GameCanvas.textBox.getPageCount() > 1) {
            // Starting at minus the box height places the text just below the clip, so it scrolls
            // in from the bottom.
            this.canvas.textScroll = -116;
        }
    }

    private void tickMessage() {
        this.canvas.updateMusic((byte) 1);
        this.updateBullets();
    }

    private void paintMessage(Graphics graphics) {
        this.render(graphics);
        graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
        // The frame is 30 pixels taller while the Yes/No row is shown.
        DrawUtil.drawTiledBorder(graphics, GameCanvas.panelSkin, 0, 86, 240, 136
                + (this.subState <= 0 ? 0 : 30));
        if (this.subState > 0) {
            graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);

            int centerX = 120;
            int textY = 237 - GameCanvas.currentFont.getHeight() / 2;
            int textWidth = GameCanvas.currentFont.stringWidth(this.subState == 1 ? "Yes" : "No");
            int fontHeight = GameCanvas.currentFont.getHeight();
            graphics.setColor(0xFFFFFF);
            // subState 1 highlights the option 50 pixels left of the centre (Yes), and 2
            // highlights the one on the right (No).
            graphics.fillRect(centerX + (this.subState == 1 ? -50 : 50) - 5, textY - 1, textWidth + 10, fontHeight + 2);

            graphics.setColor(0);
            graphics.drawString("Yes", centerX - 50, textY, 20);
            graphics.drawString("No", centerX + 50, textY, 20);
        }

        // This clip matches the 192 x 116 text box set up in showTextBox.
        graphics.setClip(24, 96, 192, 116);
        if (GameCanvas.textBox.getPageCount() > 1) {
            this.canvas.textScroll += 2; // 每步增加2

            if (this.canvas.textScroll > GameCanvas.textBox.getTextHeight() + 10) { // 捲動到底後復位
                this.canvas.textScroll = -116;
            }

            GameCanvas.textBox.paint(graphics, 24, 96 - this.canvas.textScroll);
        } else {
            GameCanvas.textBox.paint(graphics, 24, 96);
        }

        GameCanvas.drawSoftKeyLabel(graphics, 0, 216, 320, (byte) 1);
    }

    private void handleMessageKey(int key) {
        switch (key) {
            case 4: // for側鍵4
            case 6: {
                // Keys 4 and 6 only swap between 1 and 2. With subState 0 they do nothing.
                if (this.subState == 1) {
                    this.subState = 2;
                } else if (this.subState == 2) {
                    this.subState = 1;
                }

                break;
            }

            case 5:
            case 10: {
                if (this.previousState == GAME_CUTSCENE) {
                    this.nextState = GAME_CUTSCENE;
                } else {
                    this.nextState = GAME_NORMAL;
                }

                // A pending action is written only when none is queued (0): 1 for Yes, 23
                // otherwise.
                if (GameConstants.scriptStep == 0) {
                    if (this.subState == 1) {
                        GameConstants.scriptStep = 1;
                    } else {
                        GameConstants.scriptStep = 23;
                    }
                }

                break;
            }
        }
    }

    private void buildMenu() {
        this.talkMenuCursor = 0;
        this.menuX = 16;
        this.dropLabels = new String[1];
        this.dropLanes = new int[1];
        this.dropLanes[0] = 64;
        // The list height leaves one spare line above the talkMenuEntries[0] entries.
        GameCanvas.listWidget.init(this.dropLanes[0], (this.talkMenuEntries[0] + 1) * GameCanvas.lineHeight,
                GameCanvas.baseFont, this.dropLanes[0], GameCanvas.lineHeight, 0, this.dropLanes);

        if (this.game.entities[this.talkerIndex].typeId == 181) {
            this.menuMode = 1;
            // talkMenuEntries[0] is the entry count, and ids start at talkMenuEntries[1].
            this.talkSlot = this.talkMenuEntries[this.talkMenuCursor + 1];
        } else {
            this.menuMode = 0;
            this.talkSlot = -1;
            this.dropLabels[0] = "Dialogue";
            GameCanvas.listWidget.addItem(0, this.dropLabels);
        }

        for (int e = 1; e < this.talkMenuEntries[0]; e++) {
            // Slot ids are offset by 40 into blankPair, so every listed id must be at least 40.
            this.dropLabels[0] = GameStrings.blankPair[this.talkMenuEntries[e] - 40];
            // "&&" binds first: the label is marked when the slot is state 2 and can activate, or
            // when it is state 3.
            if (SlotTable.slots[this.talkMenuEntries[e]].state == 2
                    && SlotTable.canActivate(this.talkMenuEntries[e])
                    || SlotTable.slots[this.talkMenuEntries[e]].state == 3) {
                StringBuffer sb = new StringBuffer();

                this.dropLabels[0] = sb.append(this.dropLabels[0])
                        .append("(Completed)").toString();
            }

            GameCanvas.listWidget.addItem(0, this.dropLabels);
        }
    }

    private void tickTalkMenu() {
        this.canvas.updateMusic((byte) 1);
        this.updateBullets();
    }

    private void paintList(Graphics graphics) {
        int listTop = 48;

        this.render(graphics);
        graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
        graphics.setFont(GameCanvas.baseFont);
        graphics.setColor(0xFFFFFF);
        // Row 0 is left empty, so the highlighted entry sits one line below its index.
        graphics.fillRect(this.menuX + 2,
                listTop + GameCanvas.lineHeight * (this.talkMenuCursor + 1) + 2,
                GameCanvas.listWidget.width - 4, GameCanvas.lineHeight - 4);
        graphics.setColor(0);

        for (int row = 0; row < GameCanvas.listWidget.count; row++) {
            boolean flag;
            if (row == this.talkMenuCursor) {
                flag = true;
            } else {
                flag = false;
            }

            ListView.drawLabel(graphics, GameCanvas.listWidget.items[row].columnValues[0],
                    this.menuX + 4,
                    listTop + GameCanvas.lineHeight * (row + 1),
                    this.dropLanes[0], GameCanvas.lineHeight, 17, flag);
        }

        if (GameCanvas.fadeTimer != 0) {
            DrawUtil.fillAlphaRect(graphics, 0, 0, DEVICE_WIDTH, DEVICE_HEIGHT, 0, GameCanvas.fadeTimer);
        }
    }

    private void handleMenuKey(int key) {
        // Keys are ignored while a fade is running.
        if (GameCanvas.fadeTimer != 0) {
            return;
        }

        // ------ 分析按鈕
        switch (key) {
            case 2: { // 上 for側鍵2
                // Adding count - 1 wraps upward without a negative remainder. With count 4, 0 goes
                // to 3.
                this.talkMenuCursor = (this.talkMenuCursor + (this.talkMenuEntries[0] - 1)) % this.talkMenuEntries[0]; // 上邊會有一個dialogue的選項
                if (this.menuMode == 0) {
                    if (this.talkMenuCursor > 0) {
                        // In mode 0 entry 0 is Dialogue, so entry n maps to talkMenuEntries[n]. Mode 1
                        // has no Dialogue, so it reads talkMenuEntries[n + 1], and its last entry maps
                        // to -1.
                        this.talkSlot = this.talkMenuEntries[this.talkMenuCursor];
                    } else {
                        this.talkSlot = -1;
                    }
                } else if (this.menuMode == 1) {
                    if (this.talkMenuCursor == this.talkMenuEntries[0] - 1) {
                        this.talkSlot = -1;
                    } else {
                        this.talkSlot = this.talkMenuEntries[this.talkMenuCursor + 1];
                    }
                }

                break;
            }

            case 5:
            case 10: { // 選擇 for側鍵5
                if (this.menuMode == 0 && this.talkMenuCursor == 0) {
                    this.dialogueId = ItemBalance.dialogueFor(GameConstants.loadedMapId, this.npcScriptId);
                    this.actionTarget = -1;
                    this.nextState = GAME_DIALOGUE;
                } else if (this.menuMode == 1 && this.talkMenuCursor == this.talkMenuEntries[0] - 1) {
                    this.nextState = GAME_NORMAL;
                    break;
                } else if (this.talkSlot >= 102) {
                    this.onAction(this.talkSlot);
                } else if (SlotTable.slots[this.talkSlot].state == 1) {
                    ;
                } else if (SlotTable.slots[this.talkSlot].state == 3) {
                    ;
                }

                break;
            }

            case 8: { // 下 for側鍵8
                this.talkMenuCursor = (this.talkMenuCursor + 1) % this.talkMenuEntries[0]; // 上邊會有一個dialogue的選項
                if (this.menuMode == 0) {
                    if (this.talkMenuCursor > 0) {
                        this.talkSlot = this.talkMenuEntries[this.talkMenuCursor];
                    } else {
                        this.talkSlot = -1;
                    }
                } else if (this.menuMode == 1) {
                    if (this.talkMenuCursor == this.talkMenuEntries[0] - 1) {
                        this.talkSlot = -1;
                    } else {
                        this.talkSlot = this.talkMenuEntries[this.talkMenuCursor + 1];
                    }
                }

                break;
            }

            case 11: {
                this.nextState = GAME_NORMAL;
                break;
            }
        }
    }

    private void startFadeOut() {
        // Starts a 28-tick fade.
        GameCanvas.fadeTimer = 28;

        if (GameCanvas.soundPlayer != null) {
            // The old player is closed and dropped before collecting garbage, so only one MIDI
            // player exists at a time.
            GameCanvas.soundPlayer.closePlayer();
            GameCanvas.soundPlayer = null;
        }

        System.gc();

        // 播放新BGM
        GameCanvas.soundPlayer = new MidiPlayer();
        // musicState becomes 2 only if the tune loaded; updateMusic then starts it.
        if (GameCanvas.soundPlayer.playMidi(1, 7)) {
            GameCanvas.musicState = 2;
        }
    }

    private void tickTransition() {
        this.canvas.updateMusic((byte) 1);
        if (GameCanvas.fadeTimer > 0) {
            GameCanvas.fadeTimer--;
            if (GameCanvas.fadeTimer == 1) {
                // At the end of the fade this goes to state 53 in endless mode, otherwise to 44 after
                // images are flushed.
                if (GameConstants.endlessMode) {
                    this.nextState = GAME_ENDLESS_RESULT;
                } else {
                    this.nextState = GAME_EXIT;
                    ImageBank.flush(); // release image data
                }
            }
        }
    }

    private void paintTransition(Graphics graphics) {
        if (GameCanvas.fadeTimer != 0) {
            DrawUtil.fillAlphaRect(graphics, 0, 0, DEVICE_WIDTH, DEVICE_HEIGHT, 0, GameCanvas.fadeTimer);
        }
    }

    private void onKeyIgnored(int key) {}

    private void loadPortrait() {
        this.selectedIndex = ImageBank.load("chatu_7");

        GameCanvas.imageCache.reclaim();

        int textHeight = 100;
        GameCanvas.textBox.setSize(200, textHeight);
        GameCanvas.textBox.setFont(GameCanvas.currentFont);
        GameCanvas.textBox.setText(GameStrings.chapterStoryTexts[5]);
        GameCanvas.textBox.setColor(0xFFFFFF);
        if (GameCanvas.textBox.getPageCount() > 1) {
            // Starts the scroll 100 pixels down, just below the text area.
            this.canvas.textScroll = -textHeight;
        }
    }

    private void tickStory() {
        this.canvas.updateMusic((byte) 1);
    }

    private void paintPortrait(Graphics graphics) {
        graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
        graphics.setColor(0);
        graphics.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);

        int portraitY = 10;
        // Anchor 17 is HCENTER | TOP, which centres the portrait 10 pixels from the top.
        graphics.drawImage(ImageBank.images[this.selectedIndex], 120, portraitY, 17);

        // The text area starts 10 pixels below the portrait.
        int textTop = portraitY + ImageBank.images[this.selectedIndex].getHeight()
                + 10;
        int textHeight = 100;
        graphics.setClip(0, textTop, 240, textHeight);
        if (GameCanvas.textBox.getPageCount() > 1) {
            this.canvas.textScroll += 2;
            if (this.canvas.textScroll > GameCanvas.textBox.getTextHeight() + 10) {
                this.canvas.textScroll = -textHeight;
            }

            GameCanvas.textBox.paint(graphics, 20, textTop - this.canvas.textScroll);
        } else {
            GameCanvas.textBox.paint(graphics, 20, textTop);
        }

        GameCanvas.drawSoftKeyLabel(graphics, 0, 216, 320, (byte) 1);
        GameCanvas.drawSoftKeyLabel(graphics, 0, 216, 320, (byte) 2);
    }

    private void handleStoryKey(int key) {
        switch (key) {
            case 5:
            case 10:
            case 11: {
                // The portrait is released before the flush so that its image is included.
                ImageBank.free(this.selectedIndex);
                this.selectedIndex = -1;
                ImageBank.flush();

                this.canvas.menuCursor = 0;
                this.canvas.menuScroll = 0;
                GameCanvas.storyActive = false;
                GameCanvas.nextState = -6;

                break;
            }
        }
    }

    private void recordEndlessResult() {
        // ------ 紀錄分數
        GameCanvas.totalScore += GameConstants.killCount;
        GameCanvas.totalCombo += GameConstants.leaderKills;

        // highestLevel is 1-based, one more than levelIndex.
        if (GameCanvas.highestLevel < GameConstants.levelIndex + 1) {
            GameCanvas.highestLevel = (byte) (GameConstants.levelIndex + 1);
        }

        this.release();

        // 依据关数载入图片资源
        for (int i1 = 0; i1 < this.slotMap.length - 3; i1++) {
            this.slotMap[i1] = ImageBank.load("pinfen" + i1);
        }

        // animPhase wraps at 5, so the tx image ranges over 201 to 205.
        if (GameConstants.animPhase == 5) {
            GameConstants.animPhase = 0;
        }

        // A stageInfo value of 3 loads guanka4.
        this.slotMap[this.slotMap.length - 3] = ImageBank.load("guanka"
                + ((LevelData.stageInfo[this.canvas.chapter * 4 + this.canvas.stage][2] - 1) * 2));

        this.slotMap[this.slotMap.length - 2] = ImageBank.load("ui" + 5);
        this.slotMap[this.slotMap.length - 1] = ImageBank.load("tx"
                + (201 + GameConstants.animPhase));

        // 回收记忆体
        GameCanvas.imageCache.reclaim();

        this.canvas.saveProgress();

        // 成就檢測
        this.checkAchievement(1);
        this.checkAchievement(2);
        this.checkAchievement(8);
        this.checkAchievement(15);
    }

    private void tickEndlessResult() {}

    private void drawStats(Graphics graphics) {
        GameCanvas.drawBackground(graphics, 0, 320);

        int labelX = 54;
        int rowY = 80;
        int valueX = 184; // 右座標

        graphics.setColor(0xFFFFFF);

        graphics.drawString(GameStrings.scoreCategories[1], labelX, rowY, 20);
        graphics.drawString("" + (GameConstants.levelIndex + 1), valueX, rowY, 24);

        rowY += 26;
        graphics.drawString(GameStrings.scoreCategories[2], labelX, rowY, 20);
        graphics.drawString("" + GameConstants.killCount, valueX, rowY, 24);

        rowY += 26;
        graphics.drawString(GameStrings.scoreCategories[3], labelX, rowY, 20);
        graphics.drawString("" + GameConstants.leaderKills, valueX, rowY, 24);

        GameCanvas.drawSoftKeyLabel(graphics, 0, 216, 320, (byte) 1);
    }

    private void handleLeave(int key) {
        switch (key) {
            case 5:
            case 10: {
                this.nextState = GAME_EXIT;

                // Every slot is released and reset to -1 before the flush and save.
                for (int i2 = 0; i2 < this.slotMap.length; i2++) {
                    ImageBank.free(this.slotMap[i2]);
                    this.slotMap[i2] = -1;
                }

                ImageBank.flush(); // release image data

                // 存檔
                GameCanvas.recordStore.save(2, this.canvas.buildSaveData());

                break;
            }
        }
    }

    /** Returns the index of a newly earned achievement, or -1. */
    private int checkAchievement(int achievementId) {
        // Ids 1 to 8 map to achievedFlags[1][id - 1] and ids 9 to 18 to achievedFlags[2][id - 9].
        // A newly earned id returns id - 1. A flag that is already set returns -1, so each
        // achievement is reported once. Id 9 always returns here because achievedFlags[2][0]
        // starts at 1. Id 0 would index -1.
        int earnedIndex = -1;

        if (achievementId < 9) {
            if (GameConstants.achievedFlags[1][achievementId - 1] > 0) {
                return -1;
            }
        } else {
            if (GameConstants.achievedFlags[2][achievementId - 9] > 0) {
                return -1;
            }
        }

        switch (achievementId) {
            case 1: {
                if (GameCanvas.totalScore > 200) {
                    GameConstants.achievedFlags[1][0] = 1;
                    earnedIndex = 0;
                }
                break;
            }

            case 2: {
                if (GameCanvas.totalCombo > 30) {
                    GameConstants.achievedFlags[1][1] = 1;
                    earnedIndex = 1;
                }
                break;
            }

            case 3: {
                for (int i3 = 0; i3 < GameCanvas.stageRanks.length; i3++) {
                    if (GameCanvas.stageRanks[i3] == 5) {
                        GameConstants.achievedFlags[1][2] = 1;
                        earnedIndex = 2;
                        return earnedIndex;
                    }
                }

                break;
            }

            case 4: {
                if (this.game.entities[this.game.playerIndex].health >= this.game.entities[this.game.playerIndex].maxHealth) {
                    // Each full-HP stage index is stored in the first free (-1) slot of
                    // fullHealthStages. The loop stops early if this stage is already stored, so
                    // repeats are not counted. The flag is earned when the last of the three slots
                    // fills.
                    for (int i3 = 0; i3 < GameConstants.fullHealthStages.length
                            && GameConstants.fullHealthStages[i3] != this.canvas.chapter
                                    * 4 + this.canvas.stage; i3++) {
                        if (GameConstants.fullHealthStages[i3] == -1) {
                            GameConstants.fullHealthStages[i3] = (byte) (this.canvas.chapter * 4 + this.canvas.stage);
                            if (i3 == GameConstants.fullHealthStages.length - 1) {
                                GameConstants.achievedFlags[1][3] = 1;
                                earnedIndex = 3;
                            }

                            break;
                        }
                    }
                }

                break;
            }

            case 5: {
                if (GameConstants.elapsedSeconds < 180) {
                    // Same slot scheme as id 4, using collectedStars. Only stages finishing with
                    // elapsedSeconds under 180 are recorded.
                    for (int i3 = 0; i3 < GameConstants.collectedStars.length
                            && GameConstants.collectedStars[i3] != this.canvas.chapter
                                    * 4 + this.canvas.stage; i3++) {
                        if (GameConstants.collectedStars[i3] == -1) {
                            GameConstants.collectedStars[i3] = (byte) (this.canvas.chapter * 4 + this.canvas.stage);
                            if (i3 == GameConstants.collectedStars.length - 1) {
                                GameConstants.achievedFlags[1][4] = 1;
                                earnedIndex = 4;
                            }

                            break;
                        }
                    }
                }

                break;
            }

            case 6: {
                // Row 0 of achievedFlags holds counters read with ">= 3", not earned flags.
                if (GameConstants.achievedFlags[0][3] >= 3) {
                    GameConstants.achievedFlags[1][5] = 1;
                    earnedIndex = 5;
                }

                break;
            }

            case 7: {
                // Breaks on the first rank below 4, so the flag is set only when every stage rank
                // is at least 4. An empty rank array never sets it.
                for (int i3 = 0; i3 < GameCanvas.stageRanks.length; i3++) {
                    if (GameCanvas.stageRanks[i3] < 4) {
                        break;
                    }
                    if (i3 == GameCanvas.stageRanks.length - 1) {
                        GameConstants.achievedFlags[1][6] = 1;
                        earnedIndex = 6;
                    }
                }

                break;
            }

            case 8: {
                if (GameConstants.itemCounts[2] >= 81) {
                    GameConstants.achievedFlags[1][7] = 1;
                    earnedIndex = 7;
                }

                break;
            }

            case 10: {
                if (this.canvas.chapter * 4 + this.canvas.stage == 1) {
                    GameConstants.achievedFlags[2][1] = 1;
                    earnedIndex = 9;
                }

                break;
            }

            case 11: {
                if (GameConstants.elapsedSeconds < 240) {
                    // Only the first four of the ten collectedItems slots are used. Filling slot 3
                    // earns the flag.
                    for (int i3 = 0; i3 < 4
                            && GameConstants.collectedItems[i3] != this.canvas.chapter
                                    * 4 + this.canvas.stage; i3++) {
                        if (GameConstants.collectedItems[i3] == -1) {
                            GameConstants.collectedItems[i3] = (byte) (this.canvas.chapter * 4 + this.canvas.stage);
                            if (i3 == 3) {
                                GameConstants.achievedFlags[2][2] = 1;
                                earnedIndex = 10;
                            }

                            break;
                        }
                    }
                }

                break;
            }

            case 12: {
                if (this.canvas.chapter * 4 + this.canvas.stage == 7) {
                    GameConstants.achievedFlags[2][3] = 1;
                    earnedIndex = 11;
                }

                break;
            }

            case 13: {
                if (GameConstants.achievedFlags[0][2] >= 3) {
                    GameConstants.achievedFlags[2][4] = 1;
                    earnedIndex = 12;
                }

                break;
            }

            case 14: {
                if (this.canvas.chapter * 4 + this.canvas.stage == 11) {
                    GameConstants.achievedFlags[2][5] = 1;
                    earnedIndex = 13;
                }

                break;
            }

            case 15: {
                int i3 = 0;

                // This counts row-1 flags set earlier in the same pass. Callers run ids 1 to 8
                // before 15, so a flag earned moments ago is already counted.
                for (int i4 = 0; i4 < GameConstants.achievedFlags[1].length; i4++) {
                    if (GameConstants.achievedFlags[1][i4] > 0) {
                        i3++;
                    }
                }

                if (i3 >= 6) {
                    GameConstants.achievedFlags[2][6] = 1;
                    earnedIndex = 14;
                }

                break;
            }

            case 16: {
                if (this.canvas.chapter * 4 + this.canvas.stage == 15) {
                    GameConstants.achievedFlags[2][7] = 1;
                    earnedIndex = 15;
                }

                break;
            }

            case 17: {
                if (this.canvas.chapter * 4 + this.canvas.stage == 19) {
                    GameConstants.achievedFlags[2][8] = 1;
                    earnedIndex = 16;
                }

                break;
            }

            case 18: {
                for (int i3 = 0; i3 < GameCanvas.stageRanks.length; i3++) {
                    if (GameCanvas.stageRanks[i3] < 5) {
                        break;
                    }
                    if (i3 == GameCanvas.stageRanks.length - 1) {
                        GameConstants.achievedFlags[2][9] = 1;
                        earnedIndex = 17;
                    }
                }

                break;
            }
        }

        return earnedIndex;
    }

    private void buildResult() {
        for (int i1 = 0; i1 < GameCanvas.mapCache.length; i1++) {
            if (GameCanvas.mapCache[i1] != null) {
                GameCanvas.mapCache[i1] = (int[][]) null;
            }
        }

        for (int i1 = 0; i1 < GameConstants.counters.length; i1++) {
            GameConstants.counters[i1] = 0;
        }

        GameConstants.textCursor = 10;
        GameConstants.textPage = 0;

        GameConstants.dialogTextBottom = ""; // 成就，刷新
        if (GameCanvas.soundPlayer != null) {
            GameCanvas.soundPlayer.closePlayer();
            GameCanvas.soundPlayer = null;
        }

        System.gc();
        GameCanvas.soundPlayer = new MidiPlayer();
        if (GameCanvas.soundPlayer.playMidi(1, 6)) {
            GameCanvas.musicState = 2;
        }

        // 等級評價
        short timeScore;
        if (GameConstants.hintTimer > 0) {
            // Integer division comes before the multiply, so hintTimer 95 gives 9 * 3 = 27.
            timeScore = (short) (GameConstants.hintTimer / 10 * 3);
        } else {
            // Worked example with integer division: hintTimer -30 and elapsedSeconds 120 give (300 -
            // 120) / (30 / 3) * 3 = 18 * 3 = 54. A result below zero is clamped to 0 on the next
            // lines. A hintTimer of -2 to 0 (a limit that ran out) divides by 1.
            timeScore = (short) ((Math.abs(GameConstants.hintTimer) * 10 - GameConstants.elapsedSeconds)
                    / Math.max(1, Math.abs(GameConstants.hintTimer) / 3) * 3);
            if (timeScore < 0) {
                timeScore = 0;
            }
        }

        // Score is timeScore + 20 + (hp percent / 10) * 4. With timeScore 54 and hp 50 of 100 this
        // is 54 + 20 + 20 = 94.
        short stageScore = (short) (timeScore + 20
                + this.game.entities[this.game.playerIndex].health * 100
                        / this.game.entities[this.game.playerIndex].maxHealth / 10 * 4);

        // Bands map the score to ranks 0 to 5. For example, 94 falls in the "<= 95" band and gives
        // rank 4; anything above 95 gives 5.
        int rank;
        if (stageScore <= 30) {
            rank = 0;
        } else if (stageScore <= 50) {
            rank = 1;
        } else if (stageScore <= 70) {
            rank = 2;
        } else if (stageScore <= 85) {
            rank = 3;
        } else if (stageScore <= 95) {
            rank = 4;
        } else {
            rank = 5;
        }

        // Stages are indexed chapter * 4 + stage. This replaces any earlier rank stored for the
        // same stage.
        GameCanvas.stageRanks[this.canvas.chapter * 4 + this.canvas.stage] = (byte) rank;

        // 累計得分
        GameCanvas.totalScore += GameConstants.killCount;
        GameCanvas.totalCombo += GameConstants.leaderKills;

        // 依据关数载入图片资源
        for (int i3 = 0; i3 < this.slotMap.length - 2; i3++) {
            this.slotMap[i3] = ImageBank.load("pinfen" + i3);
        }

        if (GameConstants.animPhase == 5) {
            GameConstants.animPhase = 0;
        }

        this.slotMap[this.slotMap.length - 1] = ImageBank.load("xiaoditu_"
                + LevelData.stageInfo[this.canvas.chapter * 4 + this.canvas.stage][2]);

        this.slotMap[this.slotMap.length - 2] = ImageBank.load("caidan_20");

        // 回收记忆体
        GameCanvas.imageCache.reclaim();

        this.canvas.saveProgress();

        // 成就檢測
        boolean firstEarned = true;
        // Ids are checked in ascending order, which id 15 relies on. The first newly earned name
        // gets the skillNames[19] prefix; later ones are joined with commas.
        for (int i3 = 0; i3 < 18; i3++) {
            int earnedIndex = this.checkAchievement(i3 + 1);
            if (earnedIndex != -1) {
                if (firstEarned) {
                    firstEarned = false;
                    GameConstants.dialogTextBottom = GameStrings.skillNames[19]
                            + GameStrings.skillNames[earnedIndex];
                } else {
                    GameConstants.dialogTextBottom = GameConstants.dialogTextBottom + ","
                            + GameStrings.skillNames[earnedIndex];
                }
            }
        }

        GameConstants.textLine = 0;
        if (GameConstants.dialogTextTop != "" || GameConstants.dialogTextBottom != "") {
            GameCanvas.textBox.setSize(200, 320);
            GameCanvas.textBox.setText(GameConstants.dialogTextTop
                    + (GameConstants.dialogTextTop != "" && GameConstants.dialogTextBottom != "" ? "%n%" : "")
                    + GameConstants.dialogTextBottom);
            GameCanvas.textBox.setColor(0xFFFFFF);
            this.canvas.textScroll = 0;
            // Width is set before the text so the line wrapping uses 200. The height is then
            // shrunk to the wrapped text height.
            GameCanvas.textBox.setSize(200, GameCanvas.textBox.getTextHeight());
        }

        this.release();
    }

    /**
     * 游戏结算界面绘制
     */
    private void paintResultScreen(Graphics g) {

        GameCanvas.drawBackground(g, 0, 320);

        // The last icon slot holds this image and the second-to-last holds the medal overlay.
        g.drawImage(ImageBank.images[slotMap[slotMap.length - 1]], 20, 40, Graphics.TOP | Graphics.LEFT);

        int x = 176, y = 52;
        DrawUtil.drawOutlinedString(g, GameStrings.chapterTitles[canvas.chapter], x, y, Graphics.TOP | Graphics.HCENTER, 0x562300, 0xFFFFFF);
        DrawUtil.drawOutlinedString(g, GameStrings.chapterMapNames[canvas.chapter][canvas.stage], x, y + GameCanvas.currentFont.getHeight() + 2, Graphics.TOP | Graphics.HCENTER, 0x562300, 0xFFFFFF);

        x = 25;
        y = 120;
        int valueX = 170;

        g.setColor(0xFFFFFF);
        g.drawString(GameStrings.evaluationItems[1], x, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(counters[0] + "", valueX, y, Graphics.TOP | Graphics.RIGHT);
        y += 24;
        g.drawString(GameStrings.evaluationItems[2], x, y, Graphics.TOP | Graphics.LEFT);
        if (textPage > 0) {
            g.drawString(counters[1] + "", valueX, y, Graphics.TOP | Graphics.RIGHT);
        }
        y += 24;
        g.drawString(GameStrings.evaluationItems[3], x, y, Graphics.TOP | Graphics.LEFT);
        String seconds = "";

        // counters[2] holds seconds and is shown as minutes : two-digit seconds. For example,
        // 125 shows "2 : 05".
        if (counters[2] % 60 > 9) {
            seconds = counters[2] % 60 + "";
        } else {
            seconds = "0" + counters[2] % 60;
        }
        if (textPage > 1) {
            g.drawString(counters[2] / 60 + " : " + seconds, valueX, y, Graphics.TOP | Graphics.RIGHT);
        }
        y += 24;

        g.drawString(GameStrings.evaluationItems[4], x, y, Graphics.TOP | Graphics.LEFT);
        if (textPage > 2) {
            g.drawString(counters[3] + "", valueX, y, Graphics.TOP | Graphics.RIGHT);
        }
        y += 36;
        g.drawString(GameStrings.evaluationItems[5], x, y, Graphics.TOP | Graphics.LEFT);

        // 绘制勋章
        g.drawImage(ImageBank.images[GameCanvas.medalBaseImage], 120, 0, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(ImageBank.images[slotMap[slotMap.length - 2]], 120, 7, Graphics.HCENTER | Graphics.TOP);

        x = 112;
        y = 210;

        if (textPage > 3) {
            // Medals are stored per map at chapter * 4 + stage. A value above 4 adds the particle
            // celebration.
            if (GameCanvas.stageRanks[canvas.chapter * 4 + canvas.stage] > 4) {

                // Particles spawn on every 5th frame with a 60% chance.
                if (GameCanvas.frameCounter % 5 == 0 && DrawUtil.random(100) < 60) {
                    canvas.addEffect(-1, 20, 50 + DrawUtil.random(140), 40 + DrawUtil.random(240), 14, 12, 15, false);
                }

                for (int i = 0; i < GameCanvas.particles.length; i++) {
                    if (GameCanvas.particles[i] != null) {
                        // The colour is picked at random per particle on every frame, so particles
                        // flicker.
                        int[] sparkColors = {0xFF2496, 0x0A66C9, 0x19B400};
                        canvas.drawParticles(g, GameCanvas.particles[i], sparkColors[DrawUtil.random(3)], -1, 2,
                                true);
                    }
                    // Finished particles are freed in the same pass, after their last draw.
                    if (GameCanvas.particles[i] != null && canvas.particleFinished(GameCanvas.particles[i])) {
                        GameCanvas.particles[i] = null;
                    }
                }
            }

            // The medal value indexes slotMap directly, so it must stay below the array length.
            g.drawImage(ImageBank.images[slotMap[GameCanvas.stageRanks[canvas.chapter * 4
                                                         + canvas.stage]]], x, y, Graphics.TOP | Graphics.LEFT);

        }

        if (textLine == 1) {
            x = 10;
            // The overlay is centred on the 320 px screen with 10 px padding above and below the
            // text.
            y = 160 - GameCanvas.textBox.height / 2 - 10;
            DrawUtil.drawTiledBorder(g, GameCanvas.panelSkin, 0, y, 240, GameCanvas.textBox.height + 20);
            g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
            GameCanvas.textBox.draw(g, x + 1, y + 10, Graphics.HCENTER | Graphics.TOP, 0, true);
        }

        // 上下黑边
        GameCanvas.drawSoftKeyLabel(g, 0, 216, 320, (byte) 1);
    }

    /**
     * 结算界面，按下FIRE
     *
     * @param keyState
     */
    private void handleResultKey(int keyState) {
        // Input is ignored until all four result items have been revealed.
        if (textPage < 4) {
            return;
        }
        switch (keyState) {
            case 5:
            case 10:
                // The first press opens the text overlay if either dialog text is set. The next
                // press leaves the result screen.
                if (textLine == 0 && (dialogTextBottom != "" || dialogTextTop != "")) {
                    textLine = 1;
                } else {

                    // 保存当前地图的进度.
                    if (canvas.progress < canvas.chapter * 4 + canvas.stage + 1) {
                        canvas.progress = (byte) (canvas.chapter * 4 + canvas.stage + 1);
                    }

                    // 进入下一关或下一章
                    if (canvas.stage < 3) {
                        GameCanvas.nextState = -13;
                        // In the furthest chapter this jumps to the first uncleared stage. For
                        // example, progress 7 gives stage 3. In an older chapter it goes back to
                        // stage 0.
                        if (canvas.chapter == canvas.progress / 4) {
                            canvas.stage = (byte) (canvas.progress % 4);
                        } else {
                            canvas.stage = 0;
                        }
                        GameCanvas.stateLoaded = false;
                    } else if (canvas.chapter < 4) {
                        GameCanvas.nextState = -14;
                        GameCanvas.stateLoaded = false;
                        canvas.chapter++;
                        canvas.stage = 0;
                    } else {
                        // 全部胜利，游戏结束
                        nextState = GAME_STORY;
                    }

                    // -1 marks a slot as empty, matching the initial values.
                    for (int i = 0; i < slotMap.length; i++) {
                        ImageBank.free(slotMap[i]);
                        slotMap[i] = -1;
                    }
                    ImageBank.flush();

                    // 记录游戏进度
                    GameCanvas.recordStore.save(2, canvas.buildSaveData());
                    // 记录勋章数据
                    GameCanvas.recordStore.save(3, GameCanvas.stageRanks);

                    // 播放背景音乐.
                    if (GameCanvas.soundPlayer.playMidi(1, 0)) {
                        GameCanvas.musicState = 2;
                    }
                }
                // Particles are cleared on every accepted press, including the one that only opens
                // the overlay.
                for (int i = 0; i < GameCanvas.particles.length; i++) {
                    if (GameCanvas.particles[i] != null) {
                        GameCanvas.particles[i] = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 读取场景布局
     */
    private void loadLevelLayout() {
        // 读入本关的地图.
        boardAreas = LevelData.boardAreas[canvas.chapter * 4 + canvas.stage];
        boardMarks = LevelData.boardMarks[canvas.chapter * 4 + canvas.stage];

        minX = 1000;
        minY = 1000;
        int maxX = 0, maxY = 0;
        // Rows are {x, y, w, h}, and this computes their bounding box. For example, (10,20,30,40)
        // and (50,5,10,10) give left 10, width 50, top 5, height 55. The 1000 start values assume
        // coordinates below 1000. With no rows, the width becomes -1000.
        for (int i = 0; i < boardAreas.length; i++) {
            if (minX > boardAreas[i][0]) {
                minX = boardAreas[i][0];
            }
            if (maxX < boardAreas[i][0] + boardAreas[i][2]) {
                maxX = boardAreas[i][0] + boardAreas[i][2];
            }
            if (minY > boardAreas[i][1]) {
                minY = boardAreas[i][1];
            }
            if (maxY < boardAreas[i][1] + boardAreas[i][3]) {
                maxY = boardAreas[i][1] + boardAreas[i][3];
            }
        }
        boardWidth = maxX - minX;
        boardHeight = maxY - minY;

        GameCanvas.textBox.setSize(200, 80);
        GameCanvas.textBox.setFont(GameCanvas.baseFont);
        GameCanvas.textBox.setText(GameStrings.chapterDescriptions[canvas.chapter * 4
                + canvas.stage]);
        GameCanvas.textBox.setColor(0xFFFFFF);

        canvas.textScroll = 0;
        // Multi-line text starts 80 px down, just below the 80 px clip, so it scrolls in from the
        // bottom.
        if (GameCanvas.textBox.getPageCount() > 1) {
            canvas.textScroll = -80;
        }
        canvas.prepareBoard();
    }

    private void tickStageMap() {
    }

    /**
     * 场景布局绘图
     *
     * @param g
     */
    private void paintBoard(Graphics g) {

        GameCanvas.drawBackground(g, 0, 320);
        int TLX = 0;// 偏移
        // The whole layout is drawn 30 px lower than its stored coordinates.
        int TLY = 30;// 偏移

        for (int i = 0; i < boardAreas.length; i++) {
            g.setColor(0);
            g.fillRect(boardAreas[i][0] + TLX, boardAreas[i][1] + TLY,
                    boardAreas[i][2], boardAreas[i][3]);
            // The selected area is green, areas with a level above 9 are gold, and the rest are
            // brown. The legend below uses the same three colours in the same order.
            if (areaIndex == i) {
                g.setColor(0x8DFF76);
            } else {
                if (slotLevels[i] > 9) {
                    g.setColor(0xFFD654);
                } else {
                    g.setColor(0x794B2A);
                }
            }
            // The 2 px inset leaves a black border around each area.
            g.fillRect(boardAreas[i][0] + 2 + TLX, boardAreas[i][1] + 2 + TLY,
                    boardAreas[i][2] - 4, boardAreas[i][3] - 4);
        }
        for (int i = 0; i < boardMarks.length; i++) {
            g.setColor(0xFFD654);
            g.fillRect(boardMarks[i][0] + TLX, boardMarks[i][1] + TLY,
                    boardMarks[i][2], boardMarks[i][3]);
        }

        // 绘制区域类型的含义
        int ix = 8 + 4, iy = TLY + 140 + 30;// 文字的坐标
        int[] clr = {0x8DFF76, 0xFFD654, 0x794B2A};
        for (int i = 0; i < 3; i++) {
            g.setColor(clr[i]);
            g.fillRect(ix, iy, 10, 10);
            g.setColor(0xFFFFFF);
            g.drawString(GameStrings.progressCategories[i], ix + 12, iy + 5
                    - GameCanvas.currentFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            // Each legend entry takes a 12 px swatch, then its text, then a 5 px gap.
            ix += 12 + GameCanvas.currentFont.stringWidth(GameStrings.progressCategories[i])
                    + 5;
        }

        // 对话栏背景
        int value = 320 - 106 + 10;
        DrawUtil.drawTiledBorder(g, GameCanvas.panelSkin, 0, 320 - 106, 240, 106);

        // 绘制对话栏文字
        g.setClip(20, value, 200, 80);

        // Text moves up 2 px per frame. Once it has passed fully above the clip, it restarts from
        // the bottom.
        if (GameCanvas.textBox.getPageCount() > 1) {
            canvas.textScroll += 2;
            if (canvas.textScroll > GameCanvas.textBox.getTextHeight() + 10) {
                canvas.textScroll = -80;
            }
            GameCanvas.textBox.paint(g, 20, value - canvas.textScroll);
        } else {
            GameCanvas.textBox.paint(g, 20, value);
        }

        // 上下黑边
        GameCanvas.drawSoftKeyLabel(g, 0, 216, 320, (byte) 2);
    }

    private void handleStageMapKey(int keyState) {
        switch (keyState) {
            case 9:
            case 11:
                nextState = GAME_NORMAL;
                break;

            default:
                break;
        }
    }

    /**
     * 退出关卡
     */
    private void exitLevel() {
        canvas.menuCursor = 0;
        canvas.menuScroll = 0;

        // Particles are cleared after release, and the state switch is queued last.
        release();

        // 清除粒子
        for (int i = 0; i < GameCanvas.particles.length; i++) {
            if (GameCanvas.particles[i] != null) {
                GameCanvas.particles[i] = null;
            }
        }

        GameCanvas.stateLoaded = false;
        GameCanvas.nextState = -6;
    }

    /**
     * 背景绘制
     *
     * @param g
     */
    private void paintBackdrop(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
    }

    /**
     * 重新载入战场
     */
    public void reloadBattle() {
        // Sprites are released before the map loads. The order is load, then setup, then start.
        for (int i = 0; i < spriteIds.length; i++) {
            ImageBank.free(spriteIds[i]);
            spriteIds[i] = -1;
        }
        game.load(formatState(mapId));
        setupBattle();
        game.start(0, true);
        paused = false;
    }

    /**
     * 应用当前选中区域的效果
     */
    public void applySlotEffect() {
        // slotLevels carries two meanings. Values above 9 select the stronger effect, and the
        // value modulo 10 serves as a turn count.
        if (slotLevels[areaIndex] > 9) {
            for (int i = 0; i < game.entities.length; i++) {
                if (game.entities[i] != null && game.entities[i].state != 0
                        && (game.entities[i].typeId <= 35 && game.entities[i].typeId >= 6
                        || game.entities[i].typeId == 54 || game.entities[i].typeId == 51)) {
                    // State is assigned directly, not through setUnitState, so the unit's
                    // animation is left unchanged.
                    game.entities[i].state = 0;
                }
            }
            paused = true;
        } else {
            for (int i = 0; i < game.entities.length; i++) {
                if (game.entities[i] != null && game.entities[i].state != 0
                        && (game.entities[i].typeId == 62 || game.entities[i].typeId == 63)) {
                    // Units of type 62 or 63 get their expiry pushed back by the slot's turn
                    // count.
                    game.entities[i].expireTurn += slotLevels[areaIndex] % 10;
                }
            }
        }
        if (mapId == 0) {
            // Energy is refilled only for slots below 10.
            if (slotLevels[areaIndex] < 10) {
                energy = maxEnergy;
            }
            for (int i = 0; i < game.entities.length; i++) {
                if (game.entities[i] != null && game.entities[i].state != 0
                        && (game.entities[i].typeId <= 35 && game.entities[i].typeId >= 6
                        || game.entities[i].typeId == 54 || game.entities[i].typeId == 51)) {
                    game.entities[i].state = 0;
                }
            }
            scriptStep = 0;
            enabledFlags[0] = true;
            enabledFlags[1] = true;
        } else {
            scriptStep = -1;
        }
        actionDelay = -1;
        flashing = false;
        effectTimer = -1;
        focusTimer = -1;
        skill7Timer = -1;
    }

    /**
     * 回合推进：到期的单位转入状态6
     */
    public void advanceTurn() {
        // All slots advance together. Expiry compares only the last digit of the selected slot, so
        // 19 reads as 9 and 20 reads as 0.
        for (int i = 0; i < slotLevels.length; i++) {
            slotLevels[i]++;
        }
        for (int i = 0; i < game.entities.length; i++) {
            boolean expired = false;
            if (game.entities[i] != null) {
                if (game.entities[i].state != 0 && game.entities[i].typeId >= 62
                        && game.entities[i].typeId <= 63
                        && slotLevels[areaIndex] % 10 >= game.entities[i].expireTurn) {
                    setUnitState(i, (byte) 6);
                    expired = true;
                }
                if (game.entities[i].state != 0 && game.entities[i].typeId == 61
                        && slotLevels[areaIndex] % 10 >= game.entities[i].expireTurn) {
                    setUnitState(i, (byte) 6);
                    expired = true;
                }
                if (expired) {
                    // An expiring unit still carries out a pending phase-1 command whose skill
                    // passes check 2, and only then is it downed.
                    if (game.entities[i].script.opcode != -1 && game.entities[i].script.status == 1
                            && isTriggerMatch(game.entities[i].script.trigger, 2)) {
                        int result = findTargetIndex(game.entities[i].script, -1, i);
                        runEvent(game.entities[i].script, result, i);
                    }
                    tickPendingTimer(i);
                }
            }
        }
    }

    /**
     * 设置单位状态并切换对应动画
     */
    public void setUnitState(int index, byte state) {
        // Class 10 units only record the state, with no animation change and no reset of acting.
        if (game.entities[index].unitClass == 10) {
            game.entities[index].state = state;
            return;
        }
        game.entities[index].acting = false;
        // Each state maps to a fixed animation base plus the unit's own offset. States not listed
        // here keep the current animation but are still stored.
        if (state == 0) {
            game.entities[index].setAnimation(0);
        } else if (state == 1) {
            game.entities[index].setAnimation(0);
        } else if (state == 2) {
            game.entities[index].setAnimation(1 + game.entities[index].facing());
        } else if (state == 3) {
            game.entities[index].setAnimation(3 + game.entities[index].facing());
        } else if (state == 4) {
            game.entities[index].setAnimation(5 + game.entities[index].facing());
        } else if (state == 7) {
            game.entities[index].targetIndex = -1;
            game.entities[index].setAnimation(21 + game.entities[index].facing());
        } else if (state == 8) {
            game.entities[index].targetIndex = -1;
            game.entities[index].setAnimation(23 + game.entities[index].facing());
        } else if (state == 9) {
            game.entities[index].targetIndex = -1;
            game.entities[index].setAnimation(25 + game.entities[index].facing());
        } else if (state == 5) {
            game.entities[index].targetIndex = -1;
            if (game.entities[index].typeId <= 35) {
                // A non-player unit of type 35 or below turns toward the player. Direction 3 is
                // used when the unit is to the right of the player, 1 otherwise.
                if (index != game.playerIndex) {
                    // 面向玩家单位
                    if (game.entities[index].x > game.entities[game.playerIndex].x) {
                        game.entities[index].direction = 3;
                        game.entities[index].faceDirection = 3;
                    } else {
                        game.entities[index].direction = 1;
                        game.entities[index].faceDirection = 1;
                    }
                }
                game.entities[index].frame = 0;
            }
            game.entities[index].setAnimation(17 + game.entities[index].facing());
        } else if (state == 6) {
            game.entities[index].setAnimation(19 + game.entities[index].facing());
        } else if (state == 11) {
            game.entities[index].targetIndex = -1;
            if (game.entities[index].typeId <= 35) {
                if (index != game.playerIndex) {
                    // 面向玩家单位
                    if (game.entities[index].x > game.entities[game.playerIndex].x) {
                        game.entities[index].direction = 3;
                        game.entities[index].faceDirection = 3;
                    } else {
                        game.entities[index].direction = 1;
                        game.entities[index].faceDirection = 1;
                    }
                }
                game.entities[index].setAnimation(35 + game.entities[index].facing());
            } else {
                game.entities[index].setAnimation(19 + game.entities[index].facing());
                // Units above type 35 have no state-11 animation, so they fall back to state 6.
                state = 6;
            }
        }
        game.entities[index].state = state;
    }

    /**
     * 每帧更新玩家单位：持续伤害、能量恢复
     */
    public void updatePlayerStatus() {
        // A player of type 0 in state 0 switches state and skips the rest of the update.
        if (game.entities[game.playerIndex].typeId == 0
                && game.entities[game.playerIndex].state == 0) {
            GameCanvas.nextState = -32;
            return;
        }
        if (animPhase == 5 && game.entities[game.playerIndex].state <= 4
                && game.entities[game.playerIndex].health > 0 && GameCanvas.frameCounter % 30 == 0) {
            // Hazard 5 removes 5% of max HP every 30 frames. For example, max HP 200 loses 10 per
            // hit, which is 20 hits from full.
            game.entities[game.playerIndex].health -= game.entities[game.playerIndex].maxHealth / 20;
            if (game.entities[game.playerIndex].health <= 0) {
                // One ammo is spent to survive at 1 HP, and the damage is shown. With no ammo left,
                // the player goes down.
                if (ammo > 0) {
                    spawnEffect(game.playerIndex, game.entities[game.playerIndex].maxHealth / 20, 0);
                    game.entities[game.playerIndex].health = 1;
                    ammo--;
                } else {
                    setUnitState(game.playerIndex, (byte) 11);
                }
            } else {
                spawnEffect(game.playerIndex, game.entities[game.playerIndex].maxHealth / 20, 0);
            }
        }
        if (bonusTimers[3] > 0) {
            energy = maxEnergy;
        } else if (GameCanvas.frameCounter % 15 == 0) {
            // The bonus only applies on frames that are also multiples of 15. For example,
            // bonusTimers[1] = 5 gives a period of 30, so every other tick adds 2.
            if (bonusTimers[1] > 0 && GameCanvas.frameCounter % (150 / bonusTimers[1]) == 0) {
                energy++;
            }
            energy++;
            // The clamp runs after both increments.
            if (energy > maxEnergy) {
                energy = maxEnergy;
            }
        }
        // Control input is skipped while the player is still acting.
        if (game.entities[game.playerIndex].acting) {
            return;
        }
        moveHero();
    }
    /**
     * Each call moves one result item toward its target, and textPage runs 0 to 4. Once a value
     * reaches its target, textCursor counts down one per call as a pause before the next item.
     * Each step change sets the pause to 10. For example, with killCount 50 and step 3, the value
     * reaches 50 on the 17th call (clamped from 51), then holds for the pause.
     */
    private void advancePhaseTimer() {

        canvas.updateMusic((byte) 1);
        switch (textPage) {
            case 0: // 击破敌军
                // Large totals count up in bigger steps so the count stays short. For example,
                // killCount 150 with step 21 finishes in 8 calls.
                counters[0] += (killCount > 100 ? 21 : 3);
                if (counters[0] >= killCount) {
                    counters[0] = killCount;
                    if (textCursor > 0) {
                        textCursor--;
                    } else {
                        textPage = 1;
                        textCursor = 10;
                    }
                }
                break;
            case 1: // 当我回合数
                counters[1] += (leaderKills > 10 ? 3 : 1);
                if (counters[1] >= leaderKills) {
                    counters[1] = leaderKills;
                    if (textCursor > 0) {
                        textCursor--;
                    } else {
                        textPage = 2;
                        textCursor = 10;
                    }
                }
                break;
            case 2: // 结算时间
                counters[2] += (elapsedSeconds > 100 ? 31 : 3);
                if (counters[2] >= elapsedSeconds) {
                    counters[2] = elapsedSeconds;
                    if (textCursor > 0) {
                        textCursor--;
                    } else {
                        textPage = 3;
                        textCursor = 10;
                    }
                }
                break;
            case 3: // 游戏得分
                // Scores above 10000 gain 1000 + 321 per call.
                if (stageExp > 10000) {
                    counters[3] += 1000;
                }
                counters[3] += (stageExp > 1000 ? 321 : 21);
                if (counters[3] >= stageExp) {
                    counters[3] = stageExp;
                    if (textCursor > 0) {
                        textCursor--;
                    } else {
                        textPage = 4;
                        textCursor = 10;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Applies one frame of hero movement from buttonSlots[0]: -1 means no input, 0 moves up (y
     * decreases), 2 down, 1 right (x increases) and 3 left. The hero only moves while in state 3.
     * An idle hero (state 2) is first turned to face the move and switched to state 3.
     */
    public void moveHero() {
        // With no input, a moving hero drops back to idle. Any other state, such as an attack, is
        // left running.
        if (this.buttonSlots[0] == -1) {
            if (this.game.entities[this.game.playerIndex].state == 3) {
                setUnitState(this.game.playerIndex, (byte) 2);
            }
            return;
        }
        // This is read before the branches below change the state, so the turn-and-start step runs
        // at most once per call.
        final boolean wasIdle = this.game.entities[this.game.playerIndex].state == 2;
        if (this.buttonSlots[0] == 0) {
            if (wasIdle) {
                if (this.game.entities[this.game.playerIndex].direction != 0) {
                    this.game.entities[this.game.playerIndex].direction = 0;
                }
                setUnitState(this.game.playerIndex, (byte) 3);
            }
            if (this.game.entities[this.game.playerIndex].state == 3) {
                // extraSpeed is added both to the target offset and to the step limit, so a
                // non-zero value makes the hero move further this frame.
                moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y - this.game.entities[this.game.playerIndex].speed - GameConstants.extraSpeed, this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                // Stopped by a wall: slide sideways when only one of the two corner tiles is open.
                if (this.game.entities[this.game.playerIndex].y == this.game.entities[this.game.playerIndex].prevY) {
                    // The probe row lies one tile above the top of the hitbox. Columns are tested
                    // just left of the hitbox and just past its right edge, and tile types 1 and 8
                    // count as blocked.
                    final int probeY = this.game.entities[this.game.playerIndex].hitbox[1] - this.game.tileHeight;
                    final int tileType = this.game.tileAt(this.game.entities[this.game.playerIndex].hitbox[0] - 1, probeY);
                    final boolean firstOpen = tileType != 1 && tileType != 8;
                    final int tileType2 = this.game.tileAt(this.game.entities[this.game.playerIndex].hitbox[0] + this.game.entities[this.game.playerIndex].hitbox[2], probeY);
                    final boolean secondOpen = tileType2 != 1 && tileType2 != 8;
                    // The hero is nudged only when exactly one side is open. With both open or
                    // both blocked it stays put.
                    if (firstOpen != secondOpen) {
                        if (firstOpen) {
                            // The masks assume tileWidth is a power of two, since "& tileWidth -
                            // 1" parses as "& (tileWidth - 1)". With tileWidth 16, hbox[0] 37 and
                            // hbox[2] 10, the right edge is 47, and 47 & 15 = 15, so the hero
                            // shifts 15 left.
                            moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x - ((this.game.entities[this.game.playerIndex].hitbox[0] + this.game.entities[this.game.playerIndex].hitbox[2]) & this.game.tileWidth - 1), this.game.entities[this.game.playerIndex].y, this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                        } else {
                            // Same example: 37 & 15 = 5, so the hero shifts 16 - 5 = 11 right,
                            // which puts the left edge on the next tile boundary at 48.
                            moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x + this.game.tileWidth - (this.game.entities[this.game.playerIndex].hitbox[0] & this.game.tileWidth - 1), this.game.entities[this.game.playerIndex].y, this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                        }
                    }
                }
            }
        } else if (this.buttonSlots[0] == 2) {
            if (wasIdle) {
                if (this.game.entities[this.game.playerIndex].direction != 2) {
                    this.game.entities[this.game.playerIndex].direction = 2;
                }
                setUnitState(this.game.playerIndex, (byte) 3);
            }
            if (this.game.entities[this.game.playerIndex].state == 3) {
                moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y + this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                if (this.game.entities[this.game.playerIndex].y == this.game.entities[this.game.playerIndex].prevY) {
                    // The probe row is the last pixel row of the tile just below the hitbox
                    // bottom.
                    final int probeY = this.game.entities[this.game.playerIndex].hitbox[1] + this.game.entities[this.game.playerIndex].hitbox[3] + this.game.tileHeight - 1;
                    final int tileType = this.game.tileAt(this.game.entities[this.game.playerIndex].hitbox[0] - 1, probeY);
                    final boolean firstOpen = tileType != 1 && tileType != 8;
                    final int tileType2 = this.game.tileAt(this.game.entities[this.game.playerIndex].hitbox[0] + this.game.entities[this.game.playerIndex].hitbox[2], probeY);
                    final boolean secondOpen = tileType2 != 1 && tileType2 != 8;
                    if (firstOpen != secondOpen) {
                        if (firstOpen) {
                            moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x - ((this.game.entities[this.game.playerIndex].hitbox[0] + this.game.entities[this.game.playerIndex].hitbox[2]) & this.game.tileWidth - 1), this.game.entities[this.game.playerIndex].y, this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                        } else {
                            moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x + this.game.tileWidth - (this.game.entities[this.game.playerIndex].hitbox[0] & this.game.tileWidth - 1), this.game.entities[this.game.playerIndex].y, this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                        }
                    }
                }
            }
        } else if (this.buttonSlots[0] == 1) {
            if (wasIdle) {
                if (this.game.entities[this.game.playerIndex].direction != 1) {
                    this.game.entities[this.game.playerIndex].direction = 1;
                }
                setUnitState(this.game.playerIndex, (byte) 3);
            }
            if (this.game.entities[this.game.playerIndex].state == 3) {
                moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x + this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, this.game.entities[this.game.playerIndex].y, this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                if (this.game.entities[this.game.playerIndex].x == this.game.entities[this.game.playerIndex].prevX) {
                    // For horizontal moves the probe is a column one tile ahead, and the two rows
                    // tested are just above the hitbox top and just below its bottom. The nudge
                    // then goes up or down, masked by tileHeight, which also has to be a power of
                    // two.
                    final int probeX = this.game.entities[this.game.playerIndex].hitbox[0] + this.game.entities[this.game.playerIndex].hitbox[2] + this.game.tileWidth - 1;
                    final int tileType = this.game.tileAt(probeX, this.game.entities[this.game.playerIndex].hitbox[1] - 1);
                    final boolean firstOpen = tileType != 1 && tileType != 8;
                    final int tileType2 = this.game.tileAt(probeX, this.game.entities[this.game.playerIndex].hitbox[1] + this.game.entities[this.game.playerIndex].hitbox[3]);
                    final boolean secondOpen = tileType2 != 1 && tileType2 != 8;
                    if (firstOpen != secondOpen) {
                        if (firstOpen) {
                            moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y - ((this.game.entities[this.game.playerIndex].hitbox[1] + this.game.entities[this.game.playerIndex].hitbox[3]) & this.game.tileHeight - 1), this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                        } else {
                            moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y + this.game.tileHeight - (this.game.entities[this.game.playerIndex].hitbox[1] & this.game.tileHeight - 1), this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                        }
                    }
                }
            }
        } else if (this.buttonSlots[0] == 3) {
            if (wasIdle) {
                if (this.game.entities[this.game.playerIndex].direction != 3) {
                    this.game.entities[this.game.playerIndex].direction = 3;
                }
                setUnitState(this.game.playerIndex, (byte) 3);
            }
            if (this.game.entities[this.game.playerIndex].state == 3) {
                moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x - this.game.entities[this.game.playerIndex].speed - GameConstants.extraSpeed, this.game.entities[this.game.playerIndex].y, this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                if (this.game.entities[this.game.playerIndex].x == this.game.entities[this.game.playerIndex].prevX) {
                    // The probe column is one full tile left of the hitbox.
                    final int probeX = this.game.entities[this.game.playerIndex].hitbox[0] - this.game.tileWidth;
                    final int tileType = this.game.tileAt(probeX, this.game.entities[this.game.playerIndex].hitbox[1] - 1);
                    final boolean firstOpen = tileType != 1 && tileType != 8;
                    final int tileType2 = this.game.tileAt(probeX, this.game.entities[this.game.playerIndex].hitbox[1] + this.game.entities[this.game.playerIndex].hitbox[3]);
                    final boolean secondOpen = tileType2 != 1 && tileType2 != 8;
                    if (firstOpen != secondOpen) {
                        if (firstOpen) {
                            moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y - ((this.game.entities[this.game.playerIndex].hitbox[1] + this.game.entities[this.game.playerIndex].hitbox[3]) & this.game.tileHeight - 1), this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                        } else {
                            moveEntity(this.game.playerIndex, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y + this.game.tileHeight - (this.game.entities[this.game.playerIndex].hitbox[1] & this.game.tileHeight - 1), this.game.entities[this.game.playerIndex].speed + GameConstants.extraSpeed, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs one frame of AI for a single monster. reachAbove and reachBelow bound, exclusively, the
     * vertical band in which a contact attack can start. alignVertically makes pickMoveTarget
     * prefer vertical steps.
     */
    public void monsterAI(final int monsterID, final boolean checkAttack, final int reachAbove, final int reachBelow, final boolean alignVertically) {
        // The pause counter counts down and is clamped at 0. This happens even for monsters
        // skipped by the distance check below.
        this.game.entities[monsterID].movePause--;
        if (this.game.entities[monsterID].movePause < 0) {
            this.game.entities[monsterID].movePause = 0;
        }
        // Monsters too far from the view are not updated.
        if (Math.abs(this.game.entities[monsterID].x - (this.game.camera.x + 120)) > 180) {
            return;
        }
        // Only idle (2) and moving (3) monsters act. Every other state is left to finish
        // untouched.
        if (this.game.entities[monsterID].state == 3 || this.game.entities[monsterID].state == 2) {
            boolean attacked = false;
            // While the hero is in state 10 the monster neither attacks nor moves.
            if (this.game.entities[this.game.playerIndex].state != 10) {
                // Kind-specific attacks are rolled only on every 8th frame, and only when the
                // caller asks for it.
                if (GameCanvas.frameCounter % 8 == 0 && checkAttack) {
                    switch (this.game.entities[monsterID].typeId) {
                        case 7:
                        case 10: {
                            attacked = this.tryChargeAttack(monsterID);
                            break;
                        }
                        case 16: {
                            attacked = this.tryPounceAttack(monsterID);
                            break;
                        }
                        case 17: {
                            attacked = this.tryMeleeAttack(monsterID);
                            break;
                        }
                        case 18: {
                            attacked = this.strikeIfPlayerNear(monsterID);
                            break;
                        }
                        case 19: {
                            attacked = this.strikeIfPlayerWide(monsterID);
                            break;
                        }
                        case 26: {
                            attacked = this.strikeIfPlayerAligned(monsterID);
                            break;
                        }
                        case 27: {
                            attacked = this.strikeIfPlayerNarrow(monsterID);
                            break;
                        }
                        case 28: {
                            attacked = this.strikeIfPlayerTriple(monsterID);
                            break;
                        }
                        case 29: {
                            attacked = this.strikeIfPlayerDirect(monsterID);
                            break;
                        }
                        case 30: {
                            attacked = this.strikeWithRetreat(monsterID);
                            break;
                        }
                        case 31: {
                            attacked = this.strikeIfPlayerAdjacent(monsterID);
                            break;
                        }
                        default:
                            break;
                    }
                    if (attacked) {
                        // -1 marks "no target", which forces a new target to be picked the next
                        // time the monster moves.
                        this.game.entities[monsterID].targetX = -1;
                    }
                }
                // heroEffect acts as a cooldown. A contact attack can start only when it is 0, and
                // it is set to 30 after any attack.
                if (this.game.entities[monsterID].heroEffect == 0 && this.game.entities[this.game.playerIndex].y > this.game.entities[monsterID].y - reachAbove && this.game.entities[this.game.playerIndex].y < this.game.entities[monsterID].y + reachBelow) {
                    // The contact range is contactReach pixels in front of the monster, on the side
                    // it faces. The hero exactly at posX is never hit.
                    if (!attacked && this.game.entities[monsterID].facing() == 0 && this.game.entities[this.game.playerIndex].x > this.game.entities[monsterID].x
                            && this.game.entities[this.game.playerIndex].x < this.game.entities[monsterID].x + this.game.entities[monsterID].contactReach) {
                        setUnitState(monsterID, (byte) 4);
                        attacked = true;
                    } else if (!attacked && this.game.entities[monsterID].facing() == 1 && this.game.entities[this.game.playerIndex].x < this.game.entities[monsterID].x
                            && this.game.entities[this.game.playerIndex].x > this.game.entities[monsterID].x - this.game.entities[monsterID].contactReach) {
                        setUnitState(monsterID, (byte) 4);
                        attacked = true;
                    }
                }
                if (attacked) {
                    this.game.entities[monsterID].heroEffect = 30;
                }
                // After an attack there is a 25% chance each of stepping 40 up or 40 down, which
                // replaces the -1 target set above. Otherwise the target stays -1.
                if (attacked && DrawUtil.random(100) < 50) {
                    if (DrawUtil.random(100) < 50) {
                        this.game.entities[monsterID].targetX = this.game.entities[monsterID].x;
                        this.game.entities[monsterID].targetY = this.game.entities[monsterID].y - 40;
                    } else {
                        this.game.entities[monsterID].targetX = this.game.entities[monsterID].x;
                        this.game.entities[monsterID].targetY = this.game.entities[monsterID].y + 40;
                    }
                }
            }
            // The monster moves only when it did not attack this frame and its pause has run out.
            if (!attacked && this.game.entities[monsterID].movePause == 0) {
                // Near either end of the map the monster is pushed straight back by its speed,
                // ignoring its target. This uses half of hbox(50)[3] as the margin.
                if (this.game.entities[monsterID].x < this.game.entities[monsterID].box(50)[3] / 2) {
                    setUnitState(monsterID, (byte) 3);
                    this.game.entities[monsterID].x += this.game.entities[monsterID].speed;
                } else if (this.game.entities[monsterID].x > this.game.mapColumns * this.game.tileWidth + this.game.entities[monsterID].box(50)[3] / 2) {
                    setUnitState(monsterID, (byte) 3);
                    this.game.entities[monsterID].x -= this.game.entities[monsterID].speed;
                } else {
                    // Kinds 7, 10 and 31 wander. All other kinds close in through pickMoveTarget.
                    if (this.game.entities[monsterID].targetX == -1) {
                        if (this.game.entities[monsterID].typeId != 7 && this.game.entities[monsterID].typeId != 10 && this.game.entities[monsterID].typeId != 31) {
                            this.pickMoveTarget(monsterID, alignVertically);
                        } else {
                            this.pickWanderTarget(monsterID);
                        }
                    }
                    // The monster turns to face the hero, based on which side the hero is on.
                    if (this.game.entities[monsterID].facing() == 0 && this.game.entities[monsterID].x > this.game.entities[this.game.playerIndex].x) {
                        this.game.entities[monsterID].direction = 3;
                    } else if (this.game.entities[monsterID].facing() == 1 && this.game.entities[monsterID].x < this.game.entities[this.game.playerIndex].x) {
                        this.game.entities[monsterID].direction = 1;
                    }
                    // A false return from moveEntity starts a pause of movePauseLength frames in state 2.
                    if (!moveEntity(monsterID, this.game.entities[monsterID].targetX, this.game.entities[monsterID].targetY, this.game.entities[monsterID].speed, true)) {
                        setUnitState(monsterID, (byte) 2);
                        this.game.entities[monsterID].movePause = this.game.entities[monsterID].movePauseLength;
                        // This is the Manhattan distance to the hero.
                        final int distance = Math.abs(this.game.entities[monsterID].x - this.game.entities[this.game.playerIndex].x) + Math.abs(this.game.entities[monsterID].y - this.game.entities[this.game.playerIndex].y);
                        // Close to the hero, half of the remaining chance is added. With
                        // pauseChance 40 and a distance of 80, the chance is 40 + 60 / 2 = 70%,
                        // and at 100 or more it is just 40%.
                        if (DrawUtil.random(100) < this.game.entities[monsterID].pauseChance + ((distance < 100) ? ((100 - this.game.entities[monsterID].pauseChance) / 2) : 0)) {
                            if (this.game.entities[monsterID].typeId != 7 && this.game.entities[monsterID].typeId != 10 && this.game.entities[monsterID].typeId != 31) {
                                this.pickMoveTarget(monsterID, alignVertically);
                            } else {
                                this.pickWanderTarget(monsterID);
                            }
                            // A new target cancels the pause, so the monster keeps moving on the
                            // next frame.
                            this.game.entities[monsterID].movePause = 0;
                        }
                    }
                }
            } else if (this.game.entities[monsterID].state == 2) {
                if (this.game.entities[monsterID].facing() == 0 && this.game.entities[monsterID].x > this.game.entities[this.game.playerIndex].x) {
                    this.game.entities[monsterID].direction = 3;
                    setUnitState(monsterID, (byte) 2);
                } else if (this.game.entities[monsterID].facing() == 1 && this.game.entities[monsterID].x < this.game.entities[this.game.playerIndex].x) {
                    this.game.entities[monsterID].direction = 1;
                    setUnitState(monsterID, (byte) 2);
                }
            }
        }
    }

    /**
     * Sets a target about 40 pixels away that brings the monster closer to the hero, or a flanking
     * spot when it is already close.
     */
    public void pickMoveTarget(final int monsterId, final boolean alignVertically) {
        final int boxWidth = 40;
        final int boxHeight = 50;
        // If the monster's hbox(50) overlaps a 40x50 box centred on the hero, it aims 30 pixels to
        // either side of the hero, on the hero's row.
        if (DrawUtil.collides(this.game.entities[monsterId].box(50), new int[] { this.game.entities[this.game.playerIndex].x - (boxWidth >> 1), this.game.entities[this.game.playerIndex].y - (boxHeight >> 1), boxWidth, boxHeight }) == 1) {
            if (DrawUtil.random(2) == 0) {
                this.game.entities[monsterId].targetX = this.game.entities[this.game.playerIndex].x - 30;
            } else {
                this.game.entities[monsterId].targetX = this.game.entities[this.game.playerIndex].x + 30;
            }
            this.game.entities[monsterId].targetY = this.game.entities[this.game.playerIndex].y;
        } else {
            final int dx = Math.abs(this.game.entities[monsterId].x - this.game.entities[this.game.playerIndex].x);
            final int dy = Math.abs(this.game.entities[monsterId].y - this.game.entities[this.game.playerIndex].y);
            // Larger horizontal gaps favour horizontal steps. With dx 200 and dy 50 the chance is
            // 50 + (200 - 100) / 10 = 60%. With dy 200 and dx 0 it is 50 - 40 = 10%.
            if (DrawUtil.random(100) < 50 + (dx - dy * 2) / 10) {
                if (this.game.entities[monsterId].x > this.game.entities[this.game.playerIndex].x) {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].x - 40;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].y;
                } else {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].x + 40;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].y;
                }
            } else if (alignVertically || DrawUtil.random(100) < 35) {
                if (this.game.entities[monsterId].y > this.game.entities[this.game.playerIndex].y) {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].x;
                    // The step shrinks to 20 when the monster is within 40 rows of the hero.
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].y - ((dy < 40) ? 20 : 40);
                } else {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].x;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].y + ((dy < 40) ? 20 : 40);
                }
            } else if (DrawUtil.random(100) < 50) {
                this.game.entities[monsterId].targetX = this.game.entities[monsterId].x;
                this.game.entities[monsterId].targetY = this.game.entities[monsterId].y + 40;
            } else {
                this.game.entities[monsterId].targetX = this.game.entities[monsterId].x;
                this.game.entities[monsterId].targetY = this.game.entities[monsterId].y - 40;
            }
        }
    }

    /**
     * A wander target for kinds that stay apart from the hero. Its near box is taller than in
     * pickMoveTarget, and its retreat is wider.
     */
    public void pickWanderTarget(final int monsterId) {
        final int boxWidth = 70;
        final int boxHeight = 400;
        // Within a 70x400 box around the hero, the monster picks a spot 80 to either side of the
        // hero but keeps its own row.
        if (DrawUtil.collides(this.game.entities[monsterId].box(50), new int[] { this.game.entities[this.game.playerIndex].x - (boxWidth >> 1), this.game.entities[this.game.playerIndex].y - (boxHeight >> 1), boxWidth, boxHeight }) == 1) {
            if (DrawUtil.random(2) == 0) {
                this.game.entities[monsterId].targetX = this.game.entities[this.game.playerIndex].x - 80;
            } else {
                this.game.entities[monsterId].targetX = this.game.entities[this.game.playerIndex].x + 80;
            }
            this.game.entities[monsterId].targetY = this.game.entities[monsterId].y;
        } else {
            Math.abs(this.game.entities[monsterId].x - this.game.entities[this.game.playerIndex].x);
            final int dy = Math.abs(this.game.entities[monsterId].y - this.game.entities[this.game.playerIndex].y);
            // It steps 40 toward the hero 30% of the time.
            if (DrawUtil.random(100) < 30) {
                if (this.game.entities[monsterId].x > this.game.entities[this.game.playerIndex].x) {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].x - 40;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].y;
                } else {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].x + 40;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].y;
                }
            } else if (DrawUtil.random(100) < 45) {
                if (this.game.entities[monsterId].y > this.game.entities[this.game.playerIndex].y) {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].x;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].y - ((dy < 40) ? dy : 40);
                } else {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].x;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].y + ((dy < 40) ? dy : 40);
                }
            } else if (DrawUtil.random(100) < 50) {
                this.game.entities[monsterId].targetX = this.game.entities[monsterId].x;
                this.game.entities[monsterId].targetY = this.game.entities[monsterId].y + 40;
            } else {
                this.game.entities[monsterId].targetX = this.game.entities[monsterId].x;
                this.game.entities[monsterId].targetY = this.game.entities[monsterId].y - 40;
            }
        }
    }

    /**
     * Starts a charge (state 7) when the hero is within 12 rows and 48..120 pixels ahead on the
     * facing side, or 48..250 when the monster's type is 7. malice is the percent chance per check.
     */
    public boolean tryChargeAttack(final int monsterId) {
        boolean attacked = false;
        if (this.game.entities[this.game.playerIndex].y > this.game.entities[monsterId].y - 12 && this.game.entities[this.game.playerIndex].y < this.game.entities[monsterId].y + 12) {
            // Facing 0 looks toward larger x. Every other facing value takes the branch toward
            // smaller x.
            if (this.game.entities[monsterId].facing() == 0) {
                if (this.game.entities[this.game.playerIndex].x > this.game.entities[monsterId].x + 48 && this.game.entities[this.game.playerIndex].x < this.game.entities[monsterId].x + ((this.game.entities[monsterId].typeId == 7) ? 250 : 120)
                        && DrawUtil.random(100) < this.game.entities[monsterId].effect1Chance) {
                    attacked = true;
                    setUnitState(monsterId, (byte) 7);
                }
            } else if (this.game.entities[this.game.playerIndex].x < this.game.entities[monsterId].x - 48 && this.game.entities[this.game.playerIndex].x > this.game.entities[monsterId].x - ((this.game.entities[monsterId].typeId == 7) ? 250 : 120)
                    && DrawUtil.random(100) < this.game.entities[monsterId].effect1Chance) {
                attacked = true;
                setUnitState(monsterId, (byte) 7);
            }
        }
        return attacked;
    }

    /**
     * Pounce kind. State 7 is rolled when the hero is within 15 rows and 60..200 ahead. State 9 is
     * rolled separately, and when both succeed state 9 wins because it is set last.
     */
    public boolean tryPounceAttack(final int monsterId) {
        boolean attacked = false;
        if (this.game.entities[monsterId].facing() == 0) {
            if (this.game.entities[this.game.playerIndex].y > this.game.entities[monsterId].y - 15 && this.game.entities[this.game.playerIndex].y < this.game.entities[monsterId].y + 15 && this.game.entities[this.game.playerIndex].x > this.game.entities[monsterId].x + 60
                    && this.game.entities[this.game.playerIndex].x < this.game.entities[monsterId].x + 200 && DrawUtil.random(100) < this.game.entities[monsterId].effect1Chance) {
                attacked = true;
                setUnitState(monsterId, (byte) 7);
            }
            // State 9 needs health below half of maxHealth, and the hero either more than 80
            // ahead or more than 50 rows away. Each use lowers effect3Chance by 10, down to a
            // floor of 10, so it never stops completely.
            if (this.game.entities[monsterId].health < this.game.entities[monsterId].maxHealth / 2
                    && (this.game.entities[this.game.playerIndex].x > this.game.entities[monsterId].x + 80 || Math.abs(this.game.entities[this.game.playerIndex].y - this.game.entities[monsterId].y) > 50)
                    && DrawUtil.random(100) < this.game.entities[monsterId].effect3Chance) {
                this.game.entities[monsterId].effect3Chance -= 10;
                if (this.game.entities[monsterId].effect3Chance < 10) {
                    this.game.entities[monsterId].effect3Chance = 10;
                }
                attacked = true;
                setUnitState(monsterId, (byte) 9);
            }
        } else {
            if (this.game.entities[this.game.playerIndex].y > this.game.entities[monsterId].y - 15 && this.game.entities[this.game.playerIndex].y < this.game.entities[monsterId].y + 15 && this.game.entities[this.game.playerIndex].x < this.game.entities[monsterId].x - 60
                    && this.game.entities[this.game.playerIndex].x > this.game.entities[monsterId].x - 200 && DrawUtil.random(100) < this.game.entities[monsterId].effect1Chance) {
                attacked = true;
                setUnitState(monsterId, (byte) 7);
            }
            if (this.game.entities[monsterId].health < this.game.entities[monsterId].maxHealth / 2
                    && (this.game.entities[this.game.playerIndex].x < this.game.entities[monsterId].x - 80 || Math.abs(this.game.entities[this.game.playerIndex].y - this.game.entities[monsterId].y) > 50)
                    && DrawUtil.random(100) < this.game.entities[monsterId].effect3Chance) {
                this.game.entities[monsterId].effect3Chance -= 10;
                if (this.game.entities[monsterId].effect3Chance < 10) {
                    this.game.entities[monsterId].effect3Chance = 10;
                }
                attacked = true;
                setUnitState(monsterId, (byte) 9);
            }
        }
        return attacked;
    }

    /**
     * Melee kind. State 7 is rolled with effect1Chance when the hero is within 10 rows and 0..70 ahead.
     * State 8 is rolled with effect2Chance when the hero is within 20 rows and 40..150 ahead. In the
     * 40..70 overlap both can succeed, and state 8 wins because it is set last.
     */
    public boolean tryMeleeAttack(final int monsterId) {
        boolean attacked = false;
        if (this.game.entities[monsterId].facing() == 0) {
            if (this.game.entities[this.game.playerIndex].y > this.game.entities[monsterId].y - 10 && this.game.entities[this.game.playerIndex].y < this.game.entities[monsterId].y + 10 && this.game.entities[this.game.playerIndex].x > this.game.entities[monsterId].x + 0
                    && this.game.entities[this.game.playerIndex].x < this.game.entities[monsterId].x + 70 && DrawUtil.random(100) < this.game.entities[monsterId].effect1Chance) {
                attacked = true;
                setUnitState(monsterId, (byte) 7);
            }
            if (this.game.entities[this.game.playerIndex].y > this.game.entities[monsterId].y - 20 && this.game.entities[this.game.playerIndex].y < this.game.entities[monsterId].y + 20 && this.game.entities[this.game.playerIndex].x > this.game.entities[monsterId].x + 40
                    && this.game.entities[this.game.playerIndex].x < this.game.entities[monsterId].x + 150 && DrawUtil.random(100) < this.game.entities[monsterId].effect2Chance) {
                attacked = true;
                setUnitState(monsterId, (byte) 8);
            }
        } else {
            if (this.game.entities[this.game.playerIndex].y > this.game.entities[monsterId].y - 10 && this.game.entities[this.game.playerIndex].y < this.game.entities[monsterId].y + 10 && this.game.entities[this.game.playerIndex].x < this.game.entities[monsterId].x - 0
                    && this.game.entities[this.game.playerIndex].x > this.game.entities[monsterId].x - 70 && DrawUtil.random(100) < this.game.entities[monsterId].effect1Chance) {
                attacked = true;
                setUnitState(monsterId, (byte) 7);
            }
            if (this.game.entities[this.game.playerIndex].y > this.game.entities[monsterId].y - 20 && this.game.entities[this.game.playerIndex].y < this.game.entities[monsterId].y + 20 && this.game.entities[this.game.playerIndex].x < this.game.entities[monsterId].x - 40
                    && this.game.entities[this.game.playerIndex].x > this.game.entities[monsterId].x - 150 && DrawUtil.random(100) < this.game.entities[monsterId].effect2Chance) {
                attacked = true;
                setUnitState(monsterId, (byte) 8);
            }
        }
        if (this.game.entities[this.game.playerIndex].y > this.game.entities[monsterId].y - 8 && this.game.entities[this.game.playerIndex].y < this.game.entities[monsterId].y + 4) {}
        return attacked;
    }

    /**
     * All strike methods share one pattern. facing() 0 tests for the player on the +x side,
     * otherwise on the mirrored -x side, and all bounds are strict. Each check rolls its own
     * random(100) against a rate, so a rate of 30 passes on rolls below 30. A later passing check
     * overwrites the state set by an earlier one, and the result is true if any check passed.
     */
    public boolean strikeIfPlayerNear(int idx) {
        boolean stop = false;
        if (game.entities[game.playerIndex].y > game.entities[idx].y - 12 && game.entities[game.playerIndex].y < game.entities[idx].y + 12) {
            if (game.entities[idx].facing() == 0) {
                if (game.entities[game.playerIndex].x > game.entities[idx].x + 0 && game.entities[game.playerIndex].x < game.entities[idx].x + 80 && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                    stop = true;
                    setUnitState(idx, (byte)7);
                }
                // Between 80 and 100 px nothing fires; closer can only draw an attack, farther
                // only a skill.
                if (game.entities[game.playerIndex].x > game.entities[idx].x + 100 && game.entities[game.playerIndex].x < game.entities[idx].x + 180
                && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                    stop = true;
                    setUnitState(idx, (byte)8);
                }
            } else {
                if (game.entities[game.playerIndex].x < game.entities[idx].x - 0 && game.entities[game.playerIndex].x > game.entities[idx].x - 80 && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                if (game.entities[game.playerIndex].x < game.entities[idx].x - 100 && game.entities[game.playerIndex].x > game.entities[idx].x - 180
                && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                    stop = true;
                    setUnitState(idx, (byte)8);
                }
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerWide(int idx) {
        boolean stop = false;
        if (game.entities[game.playerIndex].y > game.entities[idx].y - 12 && game.entities[game.playerIndex].y < game.entities[idx].y + 12) {
            if (game.entities[idx].facing() == 0) {
                if (game.entities[game.playerIndex].x > game.entities[idx].x + 0 && game.entities[game.playerIndex].x < game.entities[idx].x + 100 && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                // This span overlaps the attack span from 20 to 100; where both rolls pass, state
                // 8 wins because it is set second.
                if (game.entities[game.playerIndex].x > game.entities[idx].x + 20 && game.entities[game.playerIndex].x < game.entities[idx].x + 120
                && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                    stop = true;
                    setUnitState(idx, (byte)8);
                }
            } else {
                if (game.entities[game.playerIndex].x < game.entities[idx].x - 0 && game.entities[game.playerIndex].x > game.entities[idx].x - 100 && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                if (game.entities[game.playerIndex].x < game.entities[idx].x - 20 && game.entities[game.playerIndex].x > game.entities[idx].x - 120 && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                    stop = true;
                    setUnitState(idx,(byte) 8);
                }
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerAligned(int idx) {
        boolean stop = false;
        if (game.entities[idx].facing() == 0) {
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 10
            && game.entities[game.playerIndex].y < game.entities[idx].y + 10
            && game.entities[game.playerIndex].x > game.entities[idx].x + 0
            && game.entities[game.playerIndex].x < game.entities[idx].x + 110
            && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx, (byte)7);
            }
            // This roll has no vertical band, and the second clause alone covers any player more
            // than 40 px away on either side, including behind.
            if ((game.entities[game.playerIndex].x > game.entities[idx].x + 80
            || Math.abs(game.entities[game.playerIndex].x - game.entities[idx].x) > 40 ) && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx, (byte)8);
            }
        } else {
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 10 && game.entities[game.playerIndex].y < game.entities[idx].y + 10
                    && game.entities[game.playerIndex].x < game.entities[idx].x - 0 && game.entities[game.playerIndex].x > game.entities[idx].x - 110 && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if ((game.entities[game.playerIndex].x < game.entities[idx].x - 80
            || Math.abs(game.entities[game.playerIndex].x - game.entities[idx].x) > 40) && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerNarrow(int idx) {
        boolean stop = false;
        // The vertical band is uneven: up to 9 px above and 7 px below.
        if (game.entities[game.playerIndex].y > game.entities[idx].y - 10 && game.entities[game.playerIndex].y < game.entities[idx].y + 8) {
            if (game.entities[idx].facing() == 0) {
                if (game.entities[game.playerIndex].x > game.entities[idx].x + 0 && game.entities[game.playerIndex].x < game.entities[idx].x + 88 && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                if (game.entities[game.playerIndex].x > game.entities[idx].x + 100
                && game.entities[game.playerIndex].x < game.entities[idx].x + 180
                && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                    stop = true;
                    setUnitState(idx,(byte) 8);
                }
            } else {
                if (game.entities[game.playerIndex].x < game.entities[idx].x - 0 && game.entities[game.playerIndex].x > game.entities[idx].x - 88 && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                if (game.entities[game.playerIndex].x < game.entities[idx].x - 100 && game.entities[game.playerIndex].x > game.entities[idx].x - 180 && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                    stop = true;
                    setUnitState(idx,(byte) 8);
                }
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerTriple(int idx) {
        boolean stop = false;
        if (game.entities[idx].facing() == 0) {
            // The attack only reaches 100 to 250 px ahead; the skill below allows up to 79 px of
            // vertical offset.
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 15 && game.entities[game.playerIndex].y < game.entities[idx].y + 15
            && game.entities[game.playerIndex].x > game.entities[idx].x + 100 && game.entities[game.playerIndex].x < game.entities[idx].x + 250
            && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 80 && game.entities[game.playerIndex].y < game.entities[idx].y + 80
            && game.entities[game.playerIndex].x > game.entities[idx].x + 64 && game.entities[game.playerIndex].x < game.entities[idx].x + 250
            && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
            // Checked last, so a close-range pass on effect3Chance overrides any state 7 or 8 set
            // above in the same call.
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 15 && game.entities[game.playerIndex].y < game.entities[idx].y + 15
            && game.entities[game.playerIndex].x > game.entities[idx].x + 0 && game.entities[game.playerIndex].x < game.entities[idx].x + 120
            && DrawUtil.random(100) < game.entities[idx].effect3Chance) {
                stop = true;
                setUnitState(idx,(byte) 9);
            }
        } else {
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 15 && game.entities[game.playerIndex].y < game.entities[idx].y + 15
            && game.entities[game.playerIndex].x < game.entities[idx].x - 100 && game.entities[game.playerIndex].x > game.entities[idx].x - 250 && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 80 && game.entities[game.playerIndex].y < game.entities[idx].y + 80
            && game.entities[game.playerIndex].x < game.entities[idx].x - 64 && game.entities[game.playerIndex].x > game.entities[idx].x - 250 && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 15 && game.entities[game.playerIndex].y < game.entities[idx].y + 15
            && game.entities[game.playerIndex].x < game.entities[idx].x - 0 && game.entities[game.playerIndex].x > game.entities[idx].x - 120 && DrawUtil.random(100) < game.entities[idx].effect3Chance) {
                stop = true;
                setUnitState(idx,(byte) 9);
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerDirect(int idx) {
        boolean stop = false;
        if (game.entities[idx].facing() == 0) {
            // The attack reaches 200 px within 19 px vertically; the skill reaches 100 px within
            // 29 px and overrides where both pass.
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 20 && game.entities[game.playerIndex].y < game.entities[idx].y + 20
            && game.entities[game.playerIndex].x > game.entities[idx].x + 0 && game.entities[game.playerIndex].x < game.entities[idx].x + 200
            && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 30 && game.entities[game.playerIndex].y < game.entities[idx].y + 30
            && game.entities[game.playerIndex].x > game.entities[idx].x + 0 && game.entities[game.playerIndex].x < game.entities[idx].x + 100
            && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
        } else {
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 20 && game.entities[game.playerIndex].y < game.entities[idx].y + 20
            && game.entities[game.playerIndex].x < game.entities[idx].x - 0 && game.entities[game.playerIndex].x > game.entities[idx].x - 200 && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 30 && game.entities[game.playerIndex].y < game.entities[idx].y + 30
            && game.entities[game.playerIndex].x < game.entities[idx].x - 0 && game.entities[game.playerIndex].x > game.entities[idx].x - 100 && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
        }
        return stop;
    }

    public boolean strikeWithRetreat(int idx) {
        boolean stop = false;
        if (game.entities[idx].facing() == 0) {
            // The attack needs the player more than 60 px ahead.
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 10 && game.entities[game.playerIndex].y < game.entities[idx].y + 10
            && game.entities[game.playerIndex].x > game.entities[idx].x + 60 && game.entities[game.playerIndex].x < game.entities[idx].x + 250
            && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if ((game.entities[game.playerIndex].x > game.entities[idx].x + 80 || Math.abs(game.entities[game.playerIndex].x - game.entities[idx].x) > 40)
            && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
            // 生命值低于一半时才可能使用状态 9，每用一次概率降低 10（最低 10）
            if (game.entities[idx].health < game.entities[idx].maxHealth / 2) {
                if ((game.entities[game.playerIndex].x > game.entities[idx].x + 80
                || Math.abs(game.entities[game.playerIndex].y - game.entities[idx].y) > 50) && DrawUtil.random(100) < game.entities[idx].effect3Chance) {
                    // With maxHealth 15 the half is 7, so health must be 6 or less. effect3Chance 35 then
                    // goes 25, 15, then 5, which is clamped back to 10 and stays there.
                    game.entities[idx].effect3Chance -= 10;
                    if (game.entities[idx].effect3Chance < 10) game.entities[idx].effect3Chance = 10;
                    stop = true;
                    setUnitState(idx,(byte) 9);
                }
            }
        } else {
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 10 && game.entities[game.playerIndex].y < game.entities[idx].y + 10
            && game.entities[game.playerIndex].x < game.entities[idx].x - 60 && game.entities[game.playerIndex].x > game.entities[idx].x - 250
            && DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if ((game.entities[game.playerIndex].x < game.entities[idx].x - 80 || Math.abs(game.entities[game.playerIndex].x - game.entities[idx].x) > 40)
            && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
            if (game.entities[idx].health < game.entities[idx].maxHealth / 2) {
                if ((game.entities[game.playerIndex].x < game.entities[idx].x - 80
                || Math.abs(game.entities[game.playerIndex].y - game.entities[idx].y) > 50) && DrawUtil.random(100) < game.entities[idx].effect3Chance) {
                    game.entities[idx].effect3Chance -= 10;
                    if (game.entities[idx].effect3Chance < 10) game.entities[idx].effect3Chance = 10;
                    stop = true;
                    setUnitState(idx,(byte) 9);
                }
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerAdjacent(int idx) {
        boolean stop = false;
        if (game.entities[idx].facing() == 0) {
            // The attack roll tests no position at all, so it can fire with the player anywhere.
            if (DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 20 && game.entities[game.playerIndex].y < game.entities[idx].y + 20
            && game.entities[game.playerIndex].x > game.entities[idx].x + 0 && game.entities[game.playerIndex].x < game.entities[idx].x + 250
            && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
        } else {
            if (DrawUtil.random(100) < game.entities[idx].effect1Chance) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (game.entities[game.playerIndex].y > game.entities[idx].y - 20 && game.entities[game.playerIndex].y < game.entities[idx].y + 20
            && game.entities[game.playerIndex].x < game.entities[idx].x - 0 && game.entities[game.playerIndex].x > game.entities[idx].x - 250 && DrawUtil.random(100) < game.entities[idx].effect2Chance) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
        }
        return stop;
    }

    /**
     * 状态 1 时停在屏幕外，timer 归零后按 direction 放到屏幕一侧并转入状态 3；
     * 其他状态下沿 direction 横穿屏幕，出屏后回到状态 1 并重置 timer。
     */
    public void moveVertically(int idx) {
        if (game.entities[idx].state == 1) {
            game.entities[idx].x = game.camera.x - 30;
            if (game.entities[idx].timer == 0) {
                if (game.entities[idx].direction == 1) {
                    game.entities[idx].x = game.camera.x - 30;
                } else {
                    game.entities[idx].x = game.camera.x + 240 + 30;
                }
                setUnitState(idx,(byte) 3);
            }
        } else {
            // Direction 1 moves +x and exits 30 px past camera.x + 240; any other direction moves
            // -x and exits 30 px before camera.x.
            int outOfScreen = 0;
            if (game.entities[idx].direction == 1) {
                if (game.entities[idx].x > game.camera.x + 240 + 30) {
                    outOfScreen = 1;
                } else {
                    game.entities[idx].x += game.entities[idx].speed;
                }
            } else {
                if (game.entities[idx].x < game.camera.x - 30) {
                    outOfScreen = 1;
                } else {
                    game.entities[idx].x -= game.entities[idx].speed;
                }
            }
            if (outOfScreen != 0) {
                setUnitState(idx,(byte) 1);
                game.entities[idx].x = game.entities[game.playerIndex].x + 50;
                // Reloading timer from delay sets how long the unit waits in state 1 before its
                // next pass.
                game.entities[idx].timer = game.entities[idx].delay;
            }
        }
    }

    /**
     * Cycles through states 1, 8, 7, 4 and back to 1: wait for the timer, appear near the player,
     * drop height to 0, play animation 5, then wait again.
     */
    public void updateBehavior (int idx) {
        if (game.entities[idx].state == 1) {
            if (game.entities[idx].timer == 0) {
                // Offsets are centered on the player: random(50) - 25 and random(40) - 20 keep the
                // spot within about 25 px across and 20 px up or down.
                game.entities[idx].x = game.entities[game.playerIndex].x + DrawUtil.random(50) - 25;
                game.entities[idx].y = game.entities[game.playerIndex].y + DrawUtil.random(40) - 20;
                game.entities[idx].setAnimation(2);
                game.entities[idx].state = 8;
                // Reloaded here, so the next appearance waits the full delay counted from this
                // one.
                game.entities[idx].timer = game.entities[idx].delay;
            } else if (game.entities[idx].target == -1) {
                game.entities[idx].state = 0;
            }
        } else if (game.entities[idx].state == 8) {
            if (game.entities[idx].frame >= game.entities[idx].frameCount - 1) {
                game.entities[idx].setAnimation(1);
                // Height starts 60 above y and falls by speed each call, clamped at 0; with y 100
                // and speed 8 it starts at 160 and takes 20 calls.
                game.entities[idx].height = game.entities[idx].y + 60;
                game.entities[idx].state = 7;
            }
        } else if (game.entities[idx].state == 7) {
            if (game.entities[idx].height > 0) {
                game.entities[idx].height -= game.entities[idx].speed;
                if (game.entities[idx].height < 0) game.entities[idx].height = 0;
            } else {
                game.entities[idx].setAnimation(5);
                game.entities[idx].state = 4;
            }
        } else if (game.entities[idx].frame >= game.entities[idx].frameCount - 1) {
            setUnitState(idx,(byte) 1);
            game.entities[idx].x = game.entities[game.playerIndex].x + 30;
            game.entities[idx].y = game.entities[game.playerIndex].y + 30;
        }
    }

    /**
     * Starts only when timer is 0; because timer is reloaded from delay, further calls do nothing
     * until it is back at 0.
     */
    public void beginHitAnimation (int idx) {
        if (game.entities[idx].timer == 0) {
            setUnitState(idx,(byte) 4);
            game.entities[idx].timer = game.entities[idx].delay;
        }
    }

    /**
     * While blockTimer is positive, each call only counts it down and returns, so 14 means the
     * next 14 calls skip the check below.
     */
    public void updateCooldown() {
        if (blockTimer > 0) {
            blockTimer--;
            if (blockTimer == 0 && gameMode != 2 && gameMode == 1) {}
            return;
        }
        // 所有 kind 为 2 的单位都不再活动时进入模式 1
        if ((flags & 2) == 2 && gameMode == 0) {
            boolean all = true;
            // With entityCount 0 the loop does not run and the switch happens at once.
            for (int i = game.entityCount - 1; i >= 0; i--) {
                if (game.entities[i].group == 2 && game.entities[i].state != 0) {
                    all = false;
                    break;
                }
            }
            if (all) {
                // gameMode becomes 1 whether or not a script is pending; only the 14-call hold and
                // the cellSize reset depend on it.
                if (!ScriptScheduler.checkPending()) {
                    blockTimer = 14;
                    cellSize = 0;
                }
                gameMode = 1;
            }
            return;
        }
    }

    public void updateSpawning() {
        // The respawn countdown is skipped while animFrame is 0 or more or while flashing;
        // entities still update, and collisions are checked only when animFrame is negative.
        if ((animFrame < 0) && !flashing) {
            tickRespawns();
        }
        updateEntities();
        if (animFrame < 0) {
            checkCollisions();
        }
    }

    public void spawnWave () {
        // Integer math, left to right. With levelIndex 3: total = 6 + 12 / 3 = 10,
        // spawnsLeft[1] = min(1 + 6 / 3, 10) = 3, spawnsLeft[0] = 7, count = 4 + 3 / 5 = 4.
        int total = 6 + 4 * levelIndex / 3;

        int i = 5, j = 5, k = 0;
        spawnsLeft[1] = (byte) Math.min(1 + 2 * levelIndex / 3, total);
        spawnsLeft[0] = (byte) (total - spawnsLeft[1]);

        int count = 4 + levelIndex / 5;
        if (count > 10) count = 10;
        // Pool 1's share of count is proportional to its size: 4 * 3 / 10 = 1 from pool 1 and 3
        // from pool 0. newJ is taken before newI is raised to 1, so with levelIndex 0 (total
        // 6, pool 1 holds 1) the wave gets 1 + 4 = 5, one more than count.
        int newI = count * spawnsLeft[1] / total;
        int newJ = count - newI;
        if (newI == 0 && spawnsLeft[1] > 0) newI = 1;
        if (newJ == 0 && spawnsLeft[0] > 0) newJ = 1;
        // One large spawn only when levelIndex is 10, 19, 28 and so on; the guard keeps out 1
        // even though (1 - 1) % 9 is 0.
        if (levelIndex > 1) {
            k = (levelIndex - 1) % 9 == 0 ? 1 : 0;
        }
        // The drawn counts come out of the pools, so in the example above 2 and 4 are left for
        // later waves.
        spawnsLeft[1] -= newI;
        spawnsLeft[0] -= newJ;
        // 从屏幕左侧或右侧外随机入场
        for (int n = 0; n < newJ; n++) {
            // r below 50 enters 40 px left of camera.x with direction 1 (+x); otherwise 40 px past
            // camera.x + 240 with direction 3. y is spawnBaseY plus up to 79.
            int r = DrawUtil.random(100);
            spawnBullet(
                -1,
                commonTypes[DrawUtil.random(commonTypeRange)],
                r < 50 ? (game.camera.x - 40) : (game.camera.x + 240 + 40),
                spawnBaseY + DrawUtil.random(80),
                (short)0,
                r < 50 ? 1 : 3);
        }
        // Pool-1 spawns draw from mediumTypes limited by mediumTypeRange; the pool-0 spawns above draw from
        // commonTypes limited by commonTypeRange.
        for (int n = 0; n < newI; n++) {
            int r = DrawUtil.random(100);
            spawnBullet(
                -1,
                mediumTypes[DrawUtil.random(mediumTypeRange)],
                r < 50 ? (game.camera.x - 40) : (game.camera.x + 240 + 40),
                spawnBaseY + DrawUtil.random(80),
                (short)0,
                r < 50 ? 1 : 3);
        }
        for (int n = 0; n < k; n++) {
            int r = DrawUtil.random(100);
            spawnBullet(
                -1,
                largeTypes[DrawUtil.random(largeTypeRange)],
                r < 50 ? (game.camera.x - 40) : (game.camera.x + 240 + 40),
                spawnBaseY + DrawUtil.random(80),
                (short)0,
                r < 50 ? 1 : 3);
        }
    }

    /**
     * Counts down respawn timers of the visible units and revives them; does nothing while pending
     * is positive.
     */
    public void tickRespawns() {
        if (pending <= 0) {
            for (int i = visibleCount - 1; i >= 0; i--) {
                // With flag bit 2 set no timer advances, kinds 6 and 7 never respawn, and a timer
                // already at 0 is left alone. A unit with respawnTimer 3 reappears on the third
                // counting call.
                if ((flags & 2) != 2 && game.entities[activeIndices[i]].group != 6 && game.entities[activeIndices[i]].group != 7 && game.entities[activeIndices[i]].respawnTimer > 0) {
                    game.entities[activeIndices[i]].respawnTimer--;
                    if (game.entities[activeIndices[i]].respawnTimer == 0) {
                        // 计时结束：满血从屏幕左侧或右侧外重新入场
                        game.entities[activeIndices[i]].y = spawnBaseY + DrawUtil.random(80);
                        game.entities[activeIndices[i]].health = game.entities[activeIndices[i]].maxHealth;
                        int side = DrawUtil.random(100);
                        if (side < 50) {
                            game.entities[activeIndices[i]].x = game.camera.x - 40;
                            game.entities[activeIndices[i]].direction = 1;
                        } else {
                            game.entities[activeIndices[i]].x = game.camera.x + 240 + 40;
                            game.entities[activeIndices[i]].direction = 3;
                        }
                        setUnitState(activeIndices[i], (byte) 2);
                        pickMoveTarget(activeIndices[i], game.entities[activeIndices[i]].spawnAction);
                    }
                }
            }
        }
    }

   /**
    * The bonus timer runs first, then every visible slot from the top down. The player always
    * updates. Other entities update only when no animation, flash or scriptStep 0..21 is
    * holding them.
    */
   public void updateEntities() {
      int slot;
      // While bonusTimers[5] counts down, every third frame hits each on-screen enemy with bullet
      // kind 82 from the player. On-screen enemies are kinds 6..35, not in state 0 or 6, inside
      // the 240 by 320 view rectangle.
      if (bonusTimers[5] > 0) {
         if (GameCanvas.frameCounter % 3 == 0) {
            for (slot = this.visibleCount - 1; slot >= 0; slot--) {
               int enemy = this.activeIndices[slot];
               if (this.game.entities[enemy].typeId >= 6
                     && this.game.entities[enemy].typeId <= 35
                     && DrawUtil.collides(
                        this.game.entities[enemy].box(50),
                        new int[]{
                           this.game.camera.x,
                           this.game.camera.y,
                           240,
                           320
                        }
                     )
                     == 1
                  && this.game.entities[enemy].state != 0
                  && this.game.entities[enemy].state != 6) {
                  this.spawnBullet(
                     this.game.playerIndex,
                     (short) 82,
                     this.game.entities[enemy].x,
                     this.game.entities[enemy].y,
                     (short) 100,
                     0
                  );
               }
            }
         }

         bonusTimers[5]--;
         // This is the same counter reset used when a kind 94, 91 or 98 entity ends: accumulated
         // moves to damageTotal and is cleared, and bombActive becomes 1.
         if (bonusTimers[5] == 0) {
            damageTotal = accumulated;
            accumulated = 0;
            bombActive = 1;
            animDuration = 0;
         }
      }

      for (slot = this.visibleCount - 1; slot >= 0; slot--) {
         int entity = this.activeIndices[slot];
         if (entity == this.game.playerIndex) {
            this.updateShooter(entity);
         } else if (this.game.entities[entity].state != 0
            && animFrame < 0
            && !flashing
            && (scriptStep < 0 || scriptStep > 21)) {
            // Entities in state 6 drop at most one pickup of kind 45..50; type 0 means no drop.
            if (this.game.entities[entity].state == 6) {
               if (this.game.entities[entity].typeId >= 6 && this.game.entities[entity].typeId <= 35 && this.game.entities[entity].dropFlag == 1) {
                  int type = 0;
                  // scriptStep is above 21 here, so this is the forced drop. It gives 45 first,
                  // then 48, each once via enabledFlags; after that nothing drops.
                  if (scriptStep > 0) {
                     if (enabledFlags[0]) {
                        enabledFlags[0] = false;
                        type = 45;
                     } else if (enabledFlags[1]) {
                        enabledFlags[1] = false;
                        type = 48;
                     }
                  } else if (this.game.entities[entity].typeId <= 15) {
                     // Kinds 6..15 drop only when the first roll is under 70. The second roll maps
                     // values up to 10 to 46, up to 30 to 48, and the rest to 45.
                     if (DrawUtil.random(100) < 70) {
                        type = DrawUtil.random(100);
                        if (type <= 10) {
                           type = 46;
                        } else if (type <= 30) {
                           type = 48;
                        } else {
                           type = 45;
                        }
                     }
                  } else if (this.game.entities[entity].typeId <= 25) {
                     // Kinds 16..25 always drop: a roll up to 10 gives 47, up to 70 gives 49, and
                     // the rest give 46.
                     type = DrawUtil.random(170);
                     if (type <= 10) {
                        type = 47;
                     } else if (type <= 70) {
                        type = 49;
                     } else {
                        type = 46;
                     }
                  } else {
                     DrawUtil.random(180);
                     // Kinds 26..35 give 50 for rolls up to 80, and 47 otherwise.
                     if (DrawUtil.random(100) <= 80) {
                        type = 50;
                     } else {
                        type = 47;
                     }
                  }

                  if (type >= 45 && type <= 50) {
                     this.spawnBullet(
                        entity,
                        (short) type,
                        this.game.entities[entity].x,
                        this.game.entities[entity].y,
                        (short) 0,
                        0
                     );
                  }
                  this.game.entities[entity].dropFlag = 0;
               }
            } else {
               behavior: {
                  if (this.game.entities[entity].typeId == 99) {
                     this.game.entities[entity].x = this.game.entities[this.game.playerIndex].x;
                     this.game.entities[entity].y = this.game.entities[this.game.playerIndex].y;
                     // Kind 99 sits on the player. Every third frame it fires bullet 100 at each
                     // on-screen enemy not in state 0, 1, 6, 10 or 11. Speed is 1113 + 1600 *
                     // achievedFlags[2][9]: 1113 with flag 0, 2713 with flag 1.
                     if (GameCanvas.frameCounter % 3 == 0) {
                        for (int targetSlot = this.visibleCount - 1; targetSlot >= 0; targetSlot--) {
                           int enemy = this.activeIndices[targetSlot];
                           if (this.game.entities[enemy].typeId >= 6
                              && this.game.entities[enemy].typeId <= 35
                              && DrawUtil.collides(
                                 this.game.entities[enemy].box(50),
                                 new int[]{
                                    this.game.camera.x,
                                    this.game.camera.y,
                                    240,
                                    320
                                 }
                              )
                              == 1
                              && this.game.entities[enemy].state != 0
                              && this.game.entities[enemy].state != 1
                              && this.game.entities[enemy].state != 6
                              && this.game.entities[enemy].state != 10
                              && this.game.entities[enemy].state != 11) {
                              this.spawnBullet(
                                 this.game.playerIndex,
                                 (short) 100,
                                 this.game.entities[enemy].x,
                                 this.game.entities[enemy].y,
                                 (short) (1113 + 1600 * achievedFlags[2][9]),
                                 0
                              );
                           }
                        }
                     }
                  } else if (this.game.entities[entity].typeId == 94) {
                     // held == 1 freezes kind 94. When moveByFacing returns false, the entity is
                     // removed and the counters reset. Otherwise it fires bullet 94 at a random
                     // point within 80 by 60 around itself, every (4 - achievedFlags[2][4])
                     // frames, at speed 800 + 1150 * flag. With flag 0 that is every 4th frame at
                     // 800; with flag 1, every 3rd frame at 1950. The flag must stay below 4 to
                     // keep the modulus positive.
                     if (this.game.entities[entity].held != 1) {
                        if (!this.moveByFacing(entity)) {
                           this.game.entities[entity].state = 0;
                           animDuration = 0;
                           damageTotal = accumulated;
                           accumulated = 0;
                           bombActive = 1;
                        } else if (GameCanvas.frameCounter % (4 - achievedFlags[2][4]) == 0) {
                           this.spawnBullet(
                              this.game.playerIndex,
                              (short) 94,
                              this.game.entities[entity].x - 40 + DrawUtil.random(80),
                              this.game.entities[entity].y - 30 + DrawUtil.random(60),
                              (short) (800 + 1150 * achievedFlags[2][4]),
                              -1
                           );
                        }
                     }
                  } else if (this.game.entities[entity].typeId == 93) {
                     this.game.entities[entity].x = this.game.entities[this.game.playerIndex].x;
                     this.game.entities[entity].y = this.game.entities[this.game.playerIndex].y;
                  } else if ((this.game.entities[entity].typeId >= 71 && this.game.entities[entity].typeId <= 81
                        || this.game.entities[entity].typeId == 91
                        || this.game.entities[entity].typeId == 98)
                     && this.game.entities[entity].typeId != 73
                     && this.game.entities[entity].typeId != 79
                     && this.game.entities[entity].typeId != 80) {
                     if (!this.moveByFacing(entity)) {
                        this.game.entities[entity].state = 0;
                        // only some kinds reset the counters once removed
                        switch (this.game.entities[entity].typeId) {
                           case 91:
                              if (bombActive != 0) {
                                 animDuration = 0;
                                 break behavior;
                              }
                              break;
                           case 95:
                           case 98:
                           case 99:
                              break;
                           default:
                              break behavior;
                        }

                        animDuration = 0;
                        damageTotal = accumulated;
                        accumulated = 0;
                        bombActive = 1;
                     }
                  } else if (this.game.entities[entity].typeId >= 6 && this.game.entities[entity].typeId <= 15) {
                     this.monsterAI(entity, true, 6, 4, false);
                  } else if (this.game.entities[entity].typeId >= 16 && this.game.entities[entity].typeId <= 25) {
                     this.monsterAI(entity, true, 6, 4, false);
                  } else if (this.game.entities[entity].typeId >= 26 && this.game.entities[entity].typeId <= 35) {
                     this.monsterAI(entity, true, 4, 4, true);
                  } else if (this.game.entities[entity].typeId == 39) {
                     this.moveVertically(entity);
                  } else if (this.game.entities[entity].typeId == 40) {
                     this.updateBehavior(entity);
                  } else if (this.game.entities[entity].typeId == 52) {
                     this.beginHitAnimation(entity);
                  } else if (this.game.entities[entity].typeId >= 45 && this.game.entities[entity].typeId <= 47) {
                     this.moveEntity(entity, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y, 8, false);
                  }
               }

               // Runs after every branch, including break behavior exits, so attack timing applies
               // to every entity not in state 6.
               this.updateShooter(entity);
            }
         }
      }
   }

   /**
    * Handles drops and pickups without the hold checks used in updateEntities.
    */
   public void updateItems() {
      for (int index = this.visibleCount - 1; index >= 0; index--) {
         int item = this.activeIndices[index];
         if (this.game.entities[item].state != 0) {
            if (this.game.entities[item].state == 6) {
               // Kinds 26 and up drop regardless of dropStage; lower kinds need dropStage 2 or
               // more.
               if ((this.game.entities[item].dropStage >= 2 || this.game.entities[item].typeId >= 26) && this.game.entities[item].dropFlag == 1) {
                  int type;
                  if (this.game.entities[item].typeId <= 25) {
                     int roll = DrawUtil.random(150);
                     if (roll <= 50) {
                        type = 47;
                     } else if (roll <= 100) {
                        type = 49;
                     } else {
                        type = 46;
                     }
                  } else {
                     DrawUtil.random(180);
                     if (DrawUtil.random(100) <= 80) {
                        type = 50;
                     } else {
                        type = 47;
                     }
                  }

                  this.spawnBullet(
                     item,
                     (short) type,
                     this.game.entities[item].x,
                     this.game.entities[item].y,
                     (short) 0,
                     0
                  );
                  // dropStage 1 stops the dropStage test passing on later frames.
                  this.game.entities[item].dropStage = 1;
                  this.game.entities[item].dropFlag = 0;
               }
            } else {
               // Pickups home in on the player at speed 8. A false return from moveEntity removes
               // the pickup and counts it as collected.
               if (this.game.entities[item].typeId >= 45
                  && this.game.entities[item].typeId <= 50
                  && !this.moveEntity(item, this.game.entities[this.game.playerIndex].x, this.game.entities[this.game.playerIndex].y, 8, false)) {
                  this.game.entities[item].state = 0;
                  this.spawnSkillEffect(item, (short) 160, 7);
                  // Kinds 45..47 use labels 5..7 and kinds 48..50 use labels 2..4, each followed
                  // by 1. For example, kind 46 shows label 6 then "1".
                  if (this.game.entities[item].typeId < 48) {
                     this.spawnText(
                        this.game.playerIndex,
                        new StringBuffer()
                           .append(GameStrings.upgradeRequirementLabels[5 + this.game.entities[item].typeId - 45])
                           .append(1)
                           .toString(),
                        FloatingText.KIND_LABEL
                     );
                  } else {
                     this.spawnText(
                        this.game.playerIndex,
                        new StringBuffer()
                           .append(GameStrings.upgradeRequirementLabels[2 + this.game.entities[item].typeId - 48])
                           .append(1)
                           .toString(),
                        FloatingText.KIND_LABEL
                     );
                  }

                  // itemCounts has one slot for each pickup kind 45..50.
                  itemCounts[this.game.entities[item].typeId - 45]++;
               }

               this.updateShooter(item);
            }
         }
      }
   }

   public int findTargetIndex() {
      int count = 0;
      int[] candidates = new int[10];

      for (int index2 = this.visibleCount - 1; index2 >= 0; index2--) {
         int enemy = this.activeIndices[index2];
         if (this.game.entities[enemy].typeId >= 6
            && this.game.entities[enemy].typeId <= 35
            && DrawUtil.collides(
               this.game.entities[enemy].box(50),
               new int[]{
                  this.game.camera.x,
                  this.game.camera.y,
                  240,
                  320
               }
            )
               == 1
            && (
               this.game.entities[enemy].state == 2
                  || this.game.entities[enemy].state == 3
                  || this.game.entities[enemy].state == 4
                  || this.game.entities[enemy].state == 7
                  || this.game.entities[enemy].state == 8
                  || this.game.entities[enemy].state == 9
                  || this.game.entities[enemy].state == 5
            )) {
            // Stops once nine candidates are held (count > 8), so the last array entry is never
            // filled. Slots are scanned from the top down, so with more than nine eligible enemies
            // the higher slots win.
            if (count > candidates.length - 2) {
               break;
            }

            candidates[count] = enemy;
            count++;
         }
      }

      // Returns -1 when no on-screen enemy is in state 2, 3, 4, 5, 7, 8 or 9.
      return count <= 0 ? -1 : candidates[DrawUtil.random(count)];
   }

   public void updateShooter(int entity) {
      if (this.game.entities[entity].state == 7) {
         // Ids 7000..8400 fire a bullet whose kind is id / 100, e.g. 7350 gives kind 73.
         // attack1Interval must be nonzero for ids in this range.
         if (this.game.entities[entity].effect1Value >= 7000 && this.game.entities[entity].effect1Value <= 8400) {
            // Fires on frames start, start + interval and so on, up to end: start 4, interval 3,
            // end 12 fires on 4, 7 and 10.
            if (this.game.entities[entity].stateFrame >= this.game.entities[entity].effect1MinTurns
               && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect1MaxTurns
               && (this.game.entities[entity].stateFrame - this.game.entities[entity].effect1MinTurns) % this.game.entities[entity].effect1Step == 0) {
               // (facing << 1) + 1 passes 1 for facing 0 and 3 for facing 1.
               this.spawnBullet(
                  entity,
                  (short)(this.game.entities[entity].effect1Value / 100),
                  this.game.entities[entity].x,
                  this.game.entities[entity].y,
                  this.game.entities[entity].effect1Amount,
                  (this.game.entities[entity].facing() << 1) + 1
               );
            }
         } else if (this.game.entities[entity].effect1Amount > 0) {
            if (this.game.entities[entity].stateFrame >= this.game.entities[entity].effect1MinTurns
               && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect1MaxTurns) {
               // Dash target x is posX - (2 * facing - 1) * speed, so facing 0 moves +speed along
               // x and facing 1 moves -speed.
               this.moveEntity(
                  entity,
                  this.game.entities[entity].x - ((this.game.entities[entity].facing() << 1) - 1) * this.game.entities[entity].effect1Amount,
                  this.game.entities[entity].y,
                  this.game.entities[entity].effect1Amount,
                  false
               );
            }
         } else if (this.game.entities[entity].effect1Amount == -1
            && this.game.entities[entity].stateFrame >= this.game.entities[entity].effect1MinTurns
            && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect1MaxTurns) {
            // Jumps beside the player at speed 500: 20 px to the +x side when facing 0, to the -x
            // side when facing 1. Direction then becomes 3 or 1 to match.
            this.moveEntity(
               entity,
               this.game.entities[this.game.playerIndex].x - ((this.game.entities[entity].facing() << 1) - 1) * 20,
               this.game.entities[this.game.playerIndex].y,
               500,
               false
            );
            if (this.game.entities[entity].facing() == 0) {
               this.game.entities[entity].direction = 3;
            } else {
               this.game.entities[entity].direction = 1;
            }
         }
      } else if (this.game.entities[entity].state == 8) {
         if (this.game.entities[entity].effect2Value >= 7000 && this.game.entities[entity].effect2Value <= 8400) {
            if (this.game.entities[entity].stateFrame >= this.game.entities[entity].effect2MinTurns
               && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect2MaxTurns
               && (this.game.entities[entity].stateFrame - this.game.entities[entity].effect2MinTurns) % this.game.entities[entity].effect2Step == 0) {
               this.spawnBullet(
                  entity,
                  (short)(this.game.entities[entity].effect2Value / 100),
                  this.game.entities[entity].x,
                  this.game.entities[entity].y,
                  this.game.entities[entity].effect2Amount,
                  (this.game.entities[entity].facing() << 1) + 1
               );
            }
         } else if (this.game.entities[entity].effect2Amount > 0) {
            if (this.game.entities[entity].stateFrame >= this.game.entities[entity].effect2MinTurns
               && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect2MaxTurns) {
               this.moveEntity(
                  entity,
                  this.game.entities[entity].x - ((this.game.entities[entity].facing() << 1) - 1) * this.game.entities[entity].effect2Amount,
                  this.game.entities[entity].y,
                  this.game.entities[entity].effect2Amount,
                  false
               );
            }
         } else if (this.game.entities[entity].effect2Amount == -1
            && this.game.entities[entity].stateFrame >= this.game.entities[entity].effect2MinTurns
            && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect2MaxTurns) {
            // The player's warp reads pauseTimers as {flag, x, y}. Flag 1 returns to the stored
            // point with 30 frames of invincibility. Otherwise the player jumps next to a random
            // target from findTargetIndex. If no target is in view, it returns to the stored point
            // and clears the flag.
            if (entity == this.game.playerIndex) {
               if (pauseTimers[0] == 1) {
                  this.moveEntity(entity, pauseTimers[1], pauseTimers[2], 500, false);
                  // Position is written directly after moveEntity, so the player ends exactly on
                  // the stored point whatever moveEntity did.
                  this.game.entities[entity].x = pauseTimers[1];
                  this.game.entities[entity].y = pauseTimers[2];
                  this.game.entities[this.game.playerIndex].invincibleTimer = 30;
               } else {
                  int target = this.findTargetIndex();
                  if (target >= 0) {
                     this.moveEntity(
                        entity, this.game.entities[target].x - ((this.game.entities[entity].facing() << 1) - 1) * 20, this.game.entities[target].y, 500, false
                     );
                  } else {
                     this.moveEntity(entity, pauseTimers[1], pauseTimers[2], 500, false);
                     this.game.entities[entity].x = pauseTimers[1];
                     this.game.entities[entity].y = pauseTimers[2];
                     pauseTimers[0] = 0;
                  }
               }
            } else {
               this.moveEntity(
                  entity,
                  this.game.entities[this.game.playerIndex].x - ((this.game.entities[entity].facing() << 1) - 1) * 20,
                  this.game.entities[this.game.playerIndex].y,
                  500,
                  false
               );
            }

            if (this.game.entities[entity].facing() == 0) {
               this.game.entities[entity].direction = 3;
            } else {
               this.game.entities[entity].direction = 1;
            }
         }
      } else if (this.game.entities[entity].state == 9) {
         if (this.game.entities[entity].effect3Value >= 7000 && this.game.entities[entity].effect3Value <= 8400) {
            if (this.game.entities[entity].stateFrame >= this.game.entities[entity].effect3MinTurns
               && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect3MaxTurns
               && (this.game.entities[entity].stateFrame - this.game.entities[entity].effect3MinTurns) % this.game.entities[entity].effect3Step == 0) {
               this.spawnBullet(
                  entity,
                  (short)(this.game.entities[entity].effect3Value / 100),
                  this.game.entities[entity].x,
                  this.game.entities[entity].y,
                  this.game.entities[entity].effect3Amount,
                  (this.game.entities[entity].facing() << 1) + 1
               );
            }
         } else if (this.game.entities[entity].effect3Value < 0) {
            // a negative attack id heals instead of attacking
            if (this.game.entities[entity].stateFrame >= this.game.entities[entity].effect3MinTurns
               && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect3MaxTurns
               && (this.game.entities[entity].stateFrame - this.game.entities[entity].effect3MinTurns) % this.game.entities[entity].effect3Step == 0) {
               // effect3Value is negative here, so subtracting it adds hp: an id of -50 heals 50,
               // then health is clamped to maxHealth.
               this.game.entities[entity].health -= this.game.entities[entity].effect3Value;
               comboTarget = (short)entity;
               comboDamage = 0;
               comboTimer = 30;
               if (this.game.entities[entity].health > this.game.entities[entity].maxHealth) {
                  this.game.entities[entity].health = this.game.entities[entity].maxHealth;
               }
            }
         } else if (this.game.entities[entity].effect3Amount > 0) {
            if (this.game.entities[entity].stateFrame >= this.game.entities[entity].effect3MinTurns
               && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect3MaxTurns) {
               this.moveEntity(
                  entity,
                  this.game.entities[entity].x - ((this.game.entities[entity].facing() << 1) - 1) * this.game.entities[entity].effect3Amount,
                  this.game.entities[entity].y,
                  this.game.entities[entity].effect3Amount,
                  false
               );
            }
         } else if (this.game.entities[entity].effect3Amount == -1
            && this.game.entities[entity].stateFrame >= this.game.entities[entity].effect3MinTurns
            && this.game.entities[entity].stateFrame <= this.game.entities[entity].effect3MaxTurns) {
            this.moveEntity(
               entity,
               this.game.entities[this.game.playerIndex].x - ((this.game.entities[entity].facing() << 1) - 1) * 20,
               this.game.entities[this.game.playerIndex].y,
               500,
               false
            );
            if (this.game.entities[entity].facing() == 0) {
               this.game.entities[entity].direction = 3;
            } else {
               this.game.entities[entity].direction = 1;
            }
         }
      }
   }

   public void checkCollisions() {
      for (int index = this.visibleCount - 1; index >= 0; index--) {
         int entity = this.activeIndices[index];
         if (this.game.entities[entity].state != 0 && this.game.entities[entity].state != 6) {
            // Pairs only with lower slots, so each unordered pair is tested once per frame. The
            // sign of getAffinity decides which side resolveCollision receives first; zero skips
            // the pair.
            for (int index2 = index - 1; index2 >= 0; index2--) {
               int bullet = this.activeIndices[index2];
               if (this.game.entities[bullet].state != 0 && this.game.entities[bullet].state != 6) {
                  byte affinity = getAffinity((short)this.game.entities[entity].group, (short)this.game.entities[bullet].group);
                  if (affinity > 0) {
                     this.resolveCollision(entity, bullet);
                  }

                  if (affinity < 0) {
                     this.resolveCollision(bullet, entity);
                  }
               }
            }

            // The outer loop runs from the top slot down, and each entity is paired only with
            // lower slots. So by the time an entity reaches this point, every pair it belongs to
            // has been resolved this frame. Status 4 (overlapped as target) drops back to 2.
            // Status 5 (missed every partner) settles to 1 and, for trigger 7, runs its event.
            if (this.game.entities[entity].script.status == 4) {
               this.game.entities[entity].script.status = 2;
            } else if (this.game.entities[entity].script.status == 5) {
               this.game.entities[entity].script.status = 1;
               if (this.game.entities[entity].script.trigger == 7) {
                  int eventTarget = this.findTargetIndex(this.game.entities[entity].script, -1, entity);
                  this.runEvent(this.game.entities[entity].script, eventTarget, entity);
               }
            }
         }
      }
   }

   public void resolveCollision(int attacker, int target) {
      // Target layers 6 and 7 take the hit path below. Every other layer takes the interaction
      // path and returns.
      if (this.game.entities[target].group != 6 && this.game.entities[target].group != 7) {
         if (DrawUtil.collides(this.game.entities[attacker].box(50), this.game.entities[target].box(50)) > 0) {
            this.handleInteraction(attacker, target);
            // Status 2 or 5 becomes 4 on overlap. A later miss only rewrites status 2, so one
            // overlap in a frame keeps the entity at 4 whatever its other partners do.
            if (this.game.entities[target].script.status == 2 || this.game.entities[target].script.status == 5) {
               this.game.entities[target].script.status = 4;
            }
         } else {
            // Layer 0 against layer 3 without overlap checks whether attacker faces target with a
            // gap of at most 8 px. Bounds are read as {x, y, width, height}. Direction 0 looks
            // toward smaller y, 1 toward larger x, 2 toward larger y and 3 toward smaller x.
            if (this.game.entities[attacker].group == 0 && this.game.entities[target].group == 3) {
               int facingTarget = 0;
               switch (this.game.entities[attacker].direction) {
                  case 0:
                     if (this.game.entities[attacker].hitbox[0] + this.game.entities[attacker].hitbox[2] > this.game.entities[target].hitbox[0]
                        && this.game.entities[attacker].hitbox[0] < this.game.entities[target].hitbox[0] + this.game.entities[target].hitbox[2]
                        && this.game.entities[attacker].y > this.game.entities[target].y
                        && this.game.entities[attacker].hitbox[1] < this.game.entities[target].hitbox[1] + this.game.entities[target].hitbox[3] + 8) {
                        facingTarget = 1;
                     }
                     break;
                  case 1:
                     if (this.game.entities[attacker].hitbox[1] + this.game.entities[attacker].hitbox[3] > this.game.entities[target].hitbox[1]
                        && this.game.entities[attacker].hitbox[1] < this.game.entities[target].hitbox[1] + this.game.entities[target].hitbox[3]
                        && this.game.entities[attacker].x < this.game.entities[target].x
                        && this.game.entities[attacker].hitbox[0] + this.game.entities[attacker].hitbox[2] > this.game.entities[target].hitbox[0] - 8) {
                        facingTarget = 1;
                     }
                     break;
                  case 2:
                     if (this.game.entities[attacker].hitbox[0] + this.game.entities[attacker].hitbox[2] > this.game.entities[target].hitbox[0]
                        && this.game.entities[attacker].hitbox[0] < this.game.entities[target].hitbox[0] + this.game.entities[target].hitbox[2]
                        && this.game.entities[attacker].y < this.game.entities[target].y
                        && this.game.entities[attacker].hitbox[1] + this.game.entities[attacker].hitbox[3] > this.game.entities[target].hitbox[1] - 8) {
                        facingTarget = 1;
                     }
                     break;
                  case 3:
                     if (this.game.entities[attacker].hitbox[1] + this.game.entities[attacker].hitbox[3] > this.game.entities[target].hitbox[1]
                        && this.game.entities[attacker].hitbox[1] < this.game.entities[target].hitbox[1] + this.game.entities[target].hitbox[3]
                        && this.game.entities[attacker].x > this.game.entities[target].x
                        && this.game.entities[attacker].hitbox[0] < this.game.entities[target].hitbox[0] + this.game.entities[target].hitbox[2] + 8) {
                        facingTarget = 1;
                     }
                     break;
                  default:
                     break;
               }

               // Needs facing, an event id and script status 1. The state changes and the turn
               // only happen when detailsAllowed is set. (d + 2) & 3 is the opposite direction,
               // e.g. 1 gives 3 and 2 gives 0.
               if (facingTarget != 0 && this.game.entities[target].script.opcode != -1 && this.game.entities[target].script.status == 1) {
                  this.applySpecialEffect(attacker, target);
                  if (detailsAllowed) {
                     this.setUnitState(attacker, (byte)2);
                     // turn the target to face the attacker
                     this.game.entities[target].direction = (byte)(this.game.entities[attacker].direction + 2 & 3);
                     if (this.game.entities[target].state == 2 || this.game.entities[target].state == 3) {
                        this.setUnitState(target, (byte)2);
                     }
                  }
               }
            }

            // Status 2 turns to 5 on a miss. If no partner overlaps later in the frame,
            // checkCollisions settles it to 1.
            if (this.game.entities[target].script.status == 2) {
               this.game.entities[target].script.status = 5;
            }
         }

         // Runs for overlapping and non-overlapping pairs alike. Each side in state 4, 7, 8 or 9
         // gets tryAttack on the other, so both can strike in one call. Layer 3 targets are
         // excluded.
         if (this.game.entities[attacker].team != this.game.entities[target].team && this.game.entities[target].group != 3) {
            if (this.game.entities[attacker].state == 4
               || this.game.entities[attacker].state == 7
               || this.game.entities[attacker].state == 8
               || this.game.entities[attacker].state == 9) {
               this.tryAttack(attacker, target);
            }

            if (this.game.entities[target].state == 4
               || this.game.entities[target].state == 7
               || this.game.entities[target].state == 8
               || this.game.entities[target].state == 9) {
               this.tryAttack(target, attacker);
            }
         }
         return;
      }

      // Targets in state 0 or 1 never hit, and an invincible attacker is skipped entirely, guard
      // included.
      if (this.game.entities[target].state <= 1) {
         return;
      }

      if (this.game.entities[attacker].invincibleTimer > 0) {
         return;
      }

      // The hit is blocked while attacker is in state 6, 10 or 11. It is also blocked inside the
      // guard window of attacker's current attack (states 7, 8, 9), but only against kinds below
      // 90 or kind 82.
      if (this.game.entities[attacker].state != 6
         && this.game.entities[attacker].state != 10
         && this.game.entities[attacker].state != 11
         && (this.game.entities[attacker].state != 7
            || this.game.entities[attacker].stateFrame < this.game.entities[attacker].effect1Ratio
            || this.game.entities[attacker].stateFrame > this.game.entities[attacker].effect1Base
            || this.game.entities[target].typeId >= 90 && this.game.entities[target].typeId != 82)
         && (this.game.entities[attacker].state != 8
            || this.game.entities[attacker].stateFrame < this.game.entities[attacker].effect2Ratio
            || this.game.entities[attacker].stateFrame > this.game.entities[attacker].effect2Base
            || this.game.entities[target].typeId >= 90 && this.game.entities[target].typeId != 82)
         && (this.game.entities[attacker].state != 9
            || this.game.entities[attacker].stateFrame < this.game.entities[attacker].effect3Ratio
            || this.game.entities[attacker].stateFrame > this.game.entities[attacker].effect3Base
            || this.game.entities[target].typeId >= 90 && this.game.entities[target].typeId != 82)) {
         // A box 52 overlap goes through tryKnockback, then applyAttack with true. A box 51
         // overlap only hits when target has no armor, and then removes target unless it is kind
         // 93, 94 or 95.
         if (DrawUtil.collides(this.game.entities[attacker].box(50), this.game.entities[target].box(52)) > 0) {
            if (this.tryKnockback(target, attacker)) {
               this.applyAttack(target, attacker, true);
            }
         } else if (DrawUtil.collides(this.game.entities[attacker].box(50), this.game.entities[target].box(51)) > 0) {
            if (this.game.entities[target].armor == 0 && this.tryKnockback(target, attacker)) {
               this.applyAttack(target, attacker, false);
               if (this.game.entities[target].typeId != 95 && this.game.entities[target].typeId != 93 && this.game.entities[target].typeId != 94) {
                  this.game.entities[target].state = 0;
               }
            }
         }
         return;
      }

      // Only a guarding player gets here. The player gets the effect and 3 frames of
      // invincibility, and a box 51 overlap removes target even for kinds 93 to 95.
      if (attacker == this.game.playerIndex
         && this.game.entities[attacker].invincibleTimer < 1
         && (this.game.entities[attacker].state == 7 || this.game.entities[attacker].state == 8 || this.game.entities[attacker].state == 9)) {
         if (DrawUtil.collides(this.game.entities[attacker].box(50), this.game.entities[target].box(52)) > 0) {
            this.spawnSkillEffect(attacker, (short)160, 3);
            this.game.entities[attacker].invincibleTimer = 3;
         } else if (DrawUtil.collides(this.game.entities[attacker].box(50), this.game.entities[target].box(51)) > 0) {
            this.spawnSkillEffect(attacker, (short)160, 3);
            this.game.entities[attacker].invincibleTimer = 3;
            this.game.entities[target].state = 0;
         }
      }
   }
	
	public void tryAttack(int src, int dest){
		// These units cannot be damaged: kinds 6, 10 and 11, and kinds 7, 8 and 9 while their
		// variant lies in that unit's own range. A hero in those ranges is stunned for 3 turns
		// instead, but only while not already stunned.
		if(game.entities[dest].state != 6 && game.entities[dest].state != 10 && game.entities[dest].state != 11
				&& !(game.entities[dest].state == 7 && game.entities[dest].stateFrame >= game.entities[dest].effect1Ratio && game.entities[dest].stateFrame <= game.entities[dest].effect1Base)
				&& !(game.entities[dest].state == 8 && game.entities[dest].stateFrame >= game.entities[dest].effect2Ratio && game.entities[dest].stateFrame <= game.entities[dest].effect2Base)
				&& !(game.entities[dest].state == 9 && game.entities[dest].stateFrame >= game.entities[dest].effect3Ratio && game.entities[dest].stateFrame <= game.entities[dest].effect3Base)){
			// A stunned target can still be hit by the hero but ignores everyone else.
			if(game.entities[dest].invincibleTimer > 0 && src != game.playerIndex){
				return;
			}
			if(game.entities[dest].maxHealth < 0 || game.entities[dest].health < 0){
				return;
			}
			// Team 1 attackers may hurt only the unit they are targeting.
			if(game.entities[src].team == 1 && game.entities[src].target != dest){
				return;
			}
			// Stat 52 beating defence stat 50 gives a main attack. Failing that, stat 51 gives a
			// lesser one, which is upgraded to main only for the hero at maxComboStep.
			if(DrawUtil.collides(game.entities[src].box(52), game.entities[dest].box(50)) > 0){
				if(tryKnockback(src, dest)){
					applyAttack(src, dest, true);
					game.entities[src].target = dest;
					// The defender turns on the attacker only if it had no target (-1).
					if(game.entities[dest].target == -1){
						game.entities[dest].target = src;
					}
				}
			}else if(DrawUtil.collides(game.entities[src].box(51), game.entities[dest].box(50)) > 0){
				if(tryKnockback(src, dest)){
					if(src == game.playerIndex && maxComboStep == comboStep){
						applyAttack(src, dest, true);
					}else{
						applyAttack(src, dest, false);
					}
					game.entities[src].target = dest;
					if(game.entities[dest].target == -1){
						game.entities[dest].target = src;
					}
				}
			}
		}else{
			if(dest == game.playerIndex && game.entities[dest].invincibleTimer < 1 && (game.entities[dest].state == 7 || game.entities[dest].state == 8 || game.entities[dest].state == 9) ){
				if(DrawUtil.collides(game.entities[src].box(52), game.entities[dest].box(50)) > 0){
					spawnSkillEffect(dest, (short)160, 3);
					game.entities[dest].invincibleTimer = 3;
				}else if(DrawUtil.collides(game.entities[src].box(51), game.entities[dest].box(50)) > 0){
					spawnSkillEffect(dest, (short)160, 3);
					game.entities[dest].invincibleTimer = 3;
				
				}
			}
		}		
	}
	
	public boolean tryKnockback(int src, int dest){
		if(game.entities[dest].effect3Value == 10000){
			// Only a kind 2 or 3 unit with effect3Value 10000 can evade, with effect3Chance as a
			// percent. Evading returns false, so the caller skips the hit and the retargeting.
			if((game.entities[dest].state == 2 || game.entities[dest].state == 3) && DrawUtil.random(100) < game.entities[dest].effect3Chance){
				setUnitState(dest, (byte)9);
				// (facing << 1) - 1 maps a facing of 1 to +1 and 0 to -1, so the unit shifts 3
				// that way.
				moveEntity(dest, game.entities[dest].x + ((game.entities[dest].facing() << 1) - 1)*3, game.entities[dest].y, 3, false);
				spawnSkillEffect(dest, (short)160, 3);
				return false;
			}
		}
		return true;
	}
	
	public void applyAttack(int src, int dest, boolean mainAttack){
		int totalDamage;
		boolean critAttack = false;
		
		switch(game.entities[src].state){
			case 7:
				// Action ids in 7000..8400 inclusive select the stored value; any other id is used
				// directly as the damage.
				totalDamage = (game.entities[src].effect1Value >= 7000 && game.entities[src].effect1Value <= 8400)?game.entities[src].effect1Amount:game.entities[src].effect1Value;
				break;
			case 8:
				totalDamage = (game.entities[src].effect2Value >= 7000 && game.entities[src].effect2Value <= 8400)?game.entities[src].effect2Amount:game.entities[src].effect2Value;
				break;
			case 9:
				totalDamage = (game.entities[src].effect3Value >= 7000 && game.entities[src].effect3Value <= 8400)?game.entities[src].effect3Amount:game.entities[src].effect3Value;
				// Action 10001 ignores the id and uses the unit's base attack.
				if(game.entities[src].effect3Value == 10001){
					totalDamage = game.entities[src].power;
				}
				break;
			default:
				totalDamage = game.entities[src].power + ((src == game.playerIndex)?(attackBonus):(0));
				if(src == game.playerIndex){
					// Hero damage is 70% at level 0 and rises 15 points per level, so level 2 is
					// 100% and level 4 is 130%. Example: base 40 plus bonus 10 at level 0 deals
					// 35.
					totalDamage = (totalDamage*(70+15*comboStep))/100; //플레이어 레벨에 따른 달라진 데미지
					
					if(DrawUtil.random(100) < (critChance+critChanceBonus)){
						critAttack = true;
					}
				}else{
					if(game.entities[src].typeId == 98){
						// Adds 20% of the target's current health, or 30% once achievedFlags[2][8]
						// is 1.
						totalDamage += game.entities[dest].health*(20 + 10*achievedFlags[2][8])/100;
					}
				}			
				if(game.entities[src].typeId >= 91 && game.entities[src].typeId <= 100 && game.entities[dest].typeId >= 16 && game.entities[dest].typeId <= 35){
					totalDamage = (totalDamage*70)/100;
				}
				if(game.entities[src].typeId == 82){
					// Code 82 overrides every earlier step and deals exactly the target's
					// remaining health.
					totalDamage = game.entities[dest].health;
				}
				break;
		}
		
		// Only the hero gets a reduction: defenseBonus plus 10 per bonusTimers[0], in percent. The
		// cut is truncated, so 99 damage at 50% leaves 99 - 49 = 50.
		this.hitDamage = (short)(totalDamage - totalDamage*(((dest == game.playerIndex)?(defenseBonus + bonusTimers[0]*10):(0)))/100); //방어력 계산
		if(critAttack){
			hitDamage = (short)(hitDamage*(120 + DrawUtil.random(40))/100);
		}
		// A negative result, e.g. from a reduction above 100%, is made positive.
		if(hitDamage < 0){
			hitDamage = (short)Math.abs(this.hitDamage);
		}
		// The hero always loses at least 1 health per hit.
		if(hitDamage == 0 && dest == game.playerIndex){
			hitDamage = 1;
		}
		// Heals 3% of the dealt damage, so 100 damage gives 3.
		if(game.entities[src].typeId == 95){
			// part of the damage heals the hero
			game.entities[game.playerIndex].health += hitDamage*3/100;
			if(game.entities[game.playerIndex].health > game.entities[game.playerIndex].maxHealth){
				game.entities[game.playerIndex].health = game.entities[game.playerIndex].maxHealth;
			}
		}
		if(src == game.playerIndex && bonusTimers[2] > 0){
			// bonusTimers[2] is a life-steal percent of the dealt damage, capped at max health.
			game.entities[src].health += hitDamage*bonusTimers[2]/100;
			if(game.entities[src].health > game.entities[src].maxHealth){
				game.entities[src].health = game.entities[src].maxHealth;
			}
		}
		// Feedback, combo and energy bookkeeping run only if the target was alive before this hit.
		if(game.entities[dest].health > 0){
			if(dest == game.playerIndex){
				if(animDuration <= 0){
					animDuration = 4;
				}
				spawnSkillEffect(dest, (short)160, 12);
			}else if(critAttack){
				spawnSkillEffect(dest, (short)160, 2);
			}else if(src == game.playerIndex && (game.entities[src].state == 7 || game.entities[src].state == 8)){
				spawnSkillEffect(dest, (short)160, 11);
			}else if(game.entities[src].typeId >= 91 && game.entities[src].typeId <= 100){
				spawnSkillEffect(dest, (short)160, 13);
			}else{
				if(useFirstHitEffect){
					spawnSkillEffect(dest, (short)160, 1);
				}else{
					spawnSkillEffect(dest, (short)160, 8);
				}
				// Plain hits alternate between effects 1 and 8.
				useFirstHitEffect = !useFirstHitEffect;
			}
			if(dest != game.playerIndex){
				//Dealing output to enemy
				int dealt = 0;
				// Damage credited to the combo is capped at the target's remaining health, so
				// overkill is not counted.
				if (hitDamage < game.entities[dest].health) {
					dealt = hitDamage;
				} else {
					dealt = game.entities[dest].health;
				}
				// Hits on the same target add up. Switching target restarts the total, and every
				// hit rearms the 30-tick window.
				if (comboTarget == dest) {
					comboDamage += dealt;
				} else {
					comboTarget = (short) dest;
					comboDamage = (short) dealt;
				}
				comboTimer = 30;
				if (src == game.playerIndex && game.entities[src].state == 4) {
					// A kind 4 hero gains 2 + bonusTimers[1] energy per hit dealt; being hit gives
					// 4 + 2*bonusTimers[1]. Both cap at maxEnergy.
					energy += 2 + bonusTimers[1];
					if (energy > maxEnergy) {
						energy = maxEnergy;
					}
				}
			}else{
				//Dealing input to player
				int dealt = 0;
				if (hitDamage < game.entities[dest].health) {
					dealt = hitDamage;
				} else {
					dealt = game.entities[dest].health;
				}
				damageTaken += dealt;
				energy += 4 + bonusTimers[1]*2;
				if (energy > maxEnergy) {
					energy = maxEnergy;
				}
			}
			
			if(critAttack){
				spawnEffect(dest, hitDamage, 1);
			}else{
				spawnEffect(dest, hitDamage, 0);
			}
			
			if(src == game.playerIndex && (game.entities[src].state == 7 || game.entities[src].state == 8)){
				accumulated += hitDamage;
			}else if(game.entities[src].typeId >= 91 && game.entities[src].typeId <= 100 || game.entities[src].typeId == 82){
				accumulated += hitDamage;
				if(vibrationEnabled){
					// Vibration failures are swallowed so they never abort damage resolution.
					try{
						canvas.display.vibrate(250);
					}
					catch (RuntimeException e) {
					}
				}
			}
		}
		if(dest == game.playerIndex){
			if(mainAttack && vibrationEnabled){
				try{
					canvas.display.vibrate(300);
				}catch (RuntimeException e) {
				}
			}
		}
		// Health changes only after the feedback above, so that feedback reads health from before
		// the hit.
		applyHealthChange(dest, -hitDamage, src, mainAttack);
		if(game.entities[dest].health <= 0){
			// Only kills by the hero or by team 6 run onDeath, but both units always drop their
			// target and pairing.
			if(src == game.playerIndex || game.entities[src].team == 6){
				onDeath(dest);
			}
			game.entities[src].target = -1;
			game.entities[src].pairedWith = -1;
			
			game.entities[dest].target = -1;
			game.entities[dest].pairedWith = -1;
		}
	}
	
	public void handleInteraction(int src, int dest){
		// Units of different sides collide when both have a nonzero collide mask and the target
		// cannot counter, except a side-0 unit against a side-1 one. The hero also bumps into
		// units with certain action codes.
		if((game.entities[src].side != 0 || game.entities[dest].side != 1)
				&& game.entities[src].side != game.entities[dest].side && game.entities[dest].canCounter == false && (game.entities[src].collideMask != 0 && game.entities[dest].collideMask != 0)
				|| src == game.playerIndex && (
						(game.entities[dest].typeId >= 51 && game.entities[dest].typeId <= 63)
						|| game.entities[dest].typeId == 87
						|| game.entities[dest].typeId == 88
						|| game.entities[dest].typeId == 102 || game.entities[dest].typeId == 103
						|| game.entities[dest].typeId == 107
						|| game.entities[dest].typeId == 116
						|| game.entities[dest].typeId == 117
						|| game.entities[dest].typeId == 118
						|| game.entities[dest].typeId == 118
						)){
			separateSprites(src, dest);
		}
		if (src == game.playerIndex && game.entities[dest].typeId >= 41 && game.entities[dest].typeId <= 50) {
			if (game.entities[dest].typeId <= 42) {
				// Only codes 41 and 42 are recorded in assets.
				assets.record(game.entities[dest].typeId);
				assets.mode = 1;
				assets.refresh(1);
			}
			// Kind 0 marks the pickup as consumed.
			game.entities[dest].state = 0;
			if (game.entities[dest].typeId <= 44) {
				// Names are indexed from code 41, so only 41..44 show one.
				spawnText(dest, GameStrings.rewardTexts[game.entities[dest].typeId - 41], FloatingText.KIND_LABEL);
			}

			int amount = 1;
			switch (game.entities[dest].typeId) {
			case 41:
				// The attack bonus is half the hero's base attack. Codes 41 and 42 both set
				// effectCounter to 3000.
				attackBonus = (short) (game.entities[game.playerIndex].power / 2);
				effectCounter = 3000;
				break;
			case 42:
				defenseBonus = 50;
				effectCounter = 3000;
				break;
			case 43:
				energy = maxEnergy;
				break;
			case 44:
				game.entities[game.playerIndex].health = game.entities[game.playerIndex].maxHealth;
				break;
			case 45:
				itemCounts[0] += amount;
				game.entities[game.playerIndex].health += 25;
				if (game.entities[game.playerIndex].health > game.entities[game.playerIndex].maxHealth) {
					game.entities[game.playerIndex].health = game.entities[game.playerIndex].maxHealth;
				}
				spawnText(game.playerIndex, new StringBuffer().append(GameStrings.upgradeRequirementLabels[5]).append(amount).toString(), FloatingText.KIND_LABEL);
				// On map 0, this pickup and code 48 also show a tutorial text and request
				// state 47.
				if (mapId == 0) {
					message = GameStrings.tutorialTexts[4];
					nextState = GAME_MESSAGE;
					subState = 0;
				}
				break;
			case 46:
				itemCounts[1] += amount;
				game.entities[game.playerIndex].health += 50;
				if (game.entities[game.playerIndex].health > game.entities[game.playerIndex].maxHealth) {
					game.entities[game.playerIndex].health = game.entities[game.playerIndex].maxHealth;
				}
				spawnText(game.playerIndex, new StringBuffer().append(GameStrings.upgradeRequirementLabels[6]).append(amount).toString(), FloatingText.KIND_LABEL);
				break;
			case 47:
				itemCounts[2] += amount;
				game.entities[game.playerIndex].health += 150;
				if (game.entities[game.playerIndex].health > game.entities[game.playerIndex].maxHealth) {
					game.entities[game.playerIndex].health = game.entities[game.playerIndex].maxHealth;
				}
				spawnText(game.playerIndex, new StringBuffer().append(GameStrings.upgradeRequirementLabels[7]).append(amount).toString(), FloatingText.KIND_LABEL);
				break;
			case 48:
				itemCounts[3] += amount;
				spawnText(game.playerIndex, new StringBuffer().append(GameStrings.upgradeRequirementLabels[2]).append(amount).toString(), FloatingText.KIND_LABEL);
				if (mapId == 0) {
					message = GameStrings.tutorialTexts[5];
					nextState = GAME_MESSAGE;
					subState = 0;
				}
				break;
			case 49:
				itemCounts[4] += amount;
				spawnText(game.playerIndex, new StringBuffer().append(GameStrings.upgradeRequirementLabels[3]).append(amount).toString(), FloatingText.KIND_LABEL);
				break;
			case 50:
				itemCounts[5] += amount;
				spawnText(game.playerIndex, new StringBuffer().append(GameStrings.upgradeRequirementLabels[4]).append(amount).toString(), FloatingText.KIND_LABEL);
				break;
			default:
				break;
			}

			spawnSkillEffect(game.playerIndex, (short) 160, 7);
		}
		if (game.entities[dest].canCounter) {
			// A counter needs the cooldown at 0, opposite sides and an unstunned attacker. It then
			// restarts the cooldown at counterSkill.
			if (game.entities[dest].counterTurns == 0 && game.entities[dest].side != game.entities[src].side && game.entities[src].invincibleTimer == 0) {
				if (tryKnockback(dest, src)) {
					applyAttack(dest, src, false);
					game.entities[dest].counterTurns = game.entities[dest].counterSkill;
				}
			}
		}
		if (game.entities[dest].script.opcode != -1) {
			// && binds tighter than ||: this fires in state 1, or in state 2 when flag bit 4 is
			// set. Flags of exactly 7 only advance to state 2.
			if (game.entities[dest].script.status == 1 || game.entities[dest].script.status == 2 && (game.entities[dest].script.trigger & 4) == 4) {
				if (game.entities[dest].script.trigger == 7) {
					game.entities[dest].script.status = 2;
				} else {
					applySpecialEffect(src, dest);
				}
			}
		}
	}

    public void applySpecialEffect(int src, int target) {
        // Only scripts whose flags match trigger 1 run.
        if(!isTriggerMatch(game.entities[target].script.trigger, 1)){ 
    		return;
    	}
    	int targetIndex = findTargetIndex(game.entities[target].script, src, target);
    	runEvent(game.entities[target].script, targetIndex, target);
    }

    public void separateSprites(int unit1, int unit2) {
		// horizontal separation, based on how each unit moved since its previous position
		int uRelDiff1 = game.entities[unit1].x - game.entities[unit1].prevX;
		int uRelDiff2 = game.entities[unit2].x - game.entities[unit2].prevX;
		if(uRelDiff1 > 0){
			if(uRelDiff2 > 0){
				if(game.entities[unit1].prevX > game.entities[unit2].prevX){
					// Both moving the same way: the unit ahead keeps its place only if its mask
					// has value 3, and the one behind is placed against it.
					if((game.entities[unit1].collideMask & 3) == 3){
						// uAdjust is the anchor distance at which the hitboxes just touch. It is
						// one unit's right-edge offset (hitbox[0] + hitbox[2] - x) plus the
						// other's left offset (x - hitbox[0]).
						int uAdjust = ((game.entities[unit2].hitbox[0] + game.entities[unit2].hitbox[2] - game.entities[unit2].x) + (game.entities[unit1].x - game.entities[unit1].hitbox[0]));
						game.entities[unit2].x = game.entities[unit1].x - uAdjust;
					}
				}else if(game.entities[unit1].prevX < game.entities[unit2].prevX){
					if((game.entities[unit2].collideMask & 3) == 3){
						int uAdjust = ((game.entities[unit1].hitbox[0] + game.entities[unit1].hitbox[2] - game.entities[unit1].x) + (game.entities[unit2].x - game.entities[unit2].hitbox[0]));
						game.entities[unit1].x = game.entities[unit2].x - uAdjust;
					}
				}
			}else if(uRelDiff2 < 0){
				int uAdjust = ((game.entities[unit1].hitbox[0] + game.entities[unit1].hitbox[2] - game.entities[unit1].x) + (game.entities[unit2].x - game.entities[unit2].hitbox[0]));
				// When the two units moved toward each other, the contact point is split in
				// proportion to their speeds. The divisor is never zero because the two moves have
				// opposite signs. Example: prevX 0 moving +4, the other at prevX 10 moving -4,
				// uAdjust 6 gives x = 0 + 4*(10-6)/8 = 2, and the other unit ends at 8.
				game.entities[unit1].x = game.entities[unit1].prevX + uRelDiff1*((game.entities[unit2].prevX - game.entities[unit1].prevX) - uAdjust)/(uRelDiff1 - uRelDiff2);
				game.entities[unit2].x = game.entities[unit1].x + uAdjust;
			}else{
				if((game.entities[unit2].collideMask & 3) == 3){
					int uAdjust = ((game.entities[unit1].hitbox[0] + game.entities[unit1].hitbox[2] - game.entities[unit1].x) + (game.entities[unit2].x - game.entities[unit2].hitbox[0]));
					// A mover is stopped against a standing unit only if it started on the near
					// side, so a unit that already overlapped is not snapped across.
					if(game.entities[unit1].prevX + uAdjust <= game.entities[unit2].prevX){
						game.entities[unit1].x = game.entities[unit2].x - uAdjust;
					}
				}
			}
		}else if(uRelDiff1 < 0){
			if(uRelDiff2 > 0){
				int uAdjust = ((game.entities[unit2].hitbox[0] + game.entities[unit2].hitbox[2] - game.entities[unit2].x) + (game.entities[unit1].x - game.entities[unit1].hitbox[0]));
				game.entities[unit1].x = game.entities[unit1].prevX + uRelDiff1*((game.entities[unit1].prevX - game.entities[unit2].prevX) - uAdjust)/(uRelDiff2 - uRelDiff1);
				game.entities[unit2].x = game.entities[unit1].x - uAdjust;
			}else if(uRelDiff2 < 0){
				if(game.entities[unit1].prevX > game.entities[unit2].prevX){
					if((game.entities[unit2].collideMask & 1) == 1){
						int uAdjust = ((game.entities[unit2].hitbox[0] + game.entities[unit2].hitbox[2] - game.entities[unit2].x) + (game.entities[unit1].x - game.entities[unit1].hitbox[0]));
						game.entities[unit1].x = game.entities[unit2].x + uAdjust;
					}
				}else if(game.entities[unit1].prevX < game.entities[unit2].prevX){
					if((game.entities[unit1].collideMask & 1) == 1){
						int uAdjust = ((game.entities[unit1].hitbox[0] + game.entities[unit1].hitbox[2] - game.entities[unit1].x) + (game.entities[unit2].x - game.entities[unit2].hitbox[0]));
						game.entities[unit2].x = game.entities[unit1].x + uAdjust;
					}
				}
			}else{
				if((game.entities[unit2].collideMask & 1) == 1){
					int uAdjust = ((game.entities[unit2].hitbox[0] + game.entities[unit2].hitbox[2] - game.entities[unit2].x) + (game.entities[unit1].x - game.entities[unit1].hitbox[0]));
					if((game.entities[unit1].prevX - uAdjust) >= game.entities[unit2].prevX){
						game.entities[unit1].x = game.entities[unit2].x + uAdjust;
					}
				}			
			}
		}else{
			if(uRelDiff2 > 0){
				if((game.entities[unit1].collideMask & 3) == 3){
					int uAdjust = ((game.entities[unit2].hitbox[0] + game.entities[unit2].hitbox[2] - game.entities[unit2].x) + (game.entities[unit1].x - game.entities[unit1].hitbox[0]));
					if(game.entities[unit2].prevX + uAdjust <= game.entities[unit1].prevX){
						game.entities[unit2].x = game.entities[unit1].x - uAdjust;
					}
				}			
			}else if(uRelDiff2 < 0){
				if((game.entities[unit1].collideMask & 1) == 1){
					int uAdjust = ((game.entities[unit1].hitbox[0] + game.entities[unit1].hitbox[2] - game.entities[unit1].x) + (game.entities[unit2].x - game.entities[unit2].hitbox[0]));
					if((game.entities[unit2].prevX - uAdjust) >= game.entities[unit1].prevX){
						game.entities[unit2].x = game.entities[unit1].x + uAdjust;
					}
				}
			}
		}
		
		// vertical separation
		uRelDiff1 = game.entities[unit1].y - game.entities[unit1].prevY;
		uRelDiff2 = game.entities[unit2].y - game.entities[unit2].prevY;
		// Same cases as the horizontal pass, but on y, with hitbox[1] and hitbox[3] giving the
		// contact offsets.
		if(uRelDiff1 > 0){
			if(uRelDiff2 > 0){
				if(game.entities[unit1].prevY > game.entities[unit2].prevY){
					if((game.entities[unit1].collideMask & 0) == 0){
						int uAdjust = ((game.entities[unit1].y - game.entities[unit1].hitbox[1]) + (game.entities[unit2].hitbox[3] - (game.entities[unit2].y - game.entities[unit2].hitbox[1])));
						game.entities[unit2].y = game.entities[unit1].y - uAdjust;
					}
				}else if(game.entities[unit1].prevY < game.entities[unit2].prevY){
					if((game.entities[unit2].collideMask & 0) == 0){
						int uAdjust = ((game.entities[unit2].y - game.entities[unit2].hitbox[1]) + (game.entities[unit1].hitbox[3] - (game.entities[unit1].y - game.entities[unit1].hitbox[1])));
						game.entities[unit1].y = game.entities[unit2].y - uAdjust;
					}
				}
			}else if(uRelDiff2 < 0){
				int uAdjust = ((game.entities[unit2].y - game.entities[unit2].hitbox[1]) + (game.entities[unit1].hitbox[3] - (game.entities[unit1].y - game.entities[unit1].hitbox[1])));
				game.entities[unit1].y = game.entities[unit1].prevY + uRelDiff1*((game.entities[unit2].prevY - game.entities[unit1].prevY) - uAdjust)/(uRelDiff1 - uRelDiff2);
				game.entities[unit2].y = game.entities[unit1].y + uAdjust;
			}else{
				if((game.entities[unit2].collideMask & 0) == 0){
					int uAdjust = ((game.entities[unit2].y - game.entities[unit2].hitbox[1]) + (game.entities[unit1].hitbox[3] - (game.entities[unit1].y - game.entities[unit1].hitbox[1])));
					if(game.entities[unit1].prevY + uAdjust <= game.entities[unit2].prevY){
						game.entities[unit1].y = game.entities[unit2].y - uAdjust;
					}
				}
			}
		}else if(uRelDiff1 < 0){
			if(uRelDiff2 > 0){
				int uAdjust = ((game.entities[unit1].y - game.entities[unit1].hitbox[1]) + (game.entities[unit2].hitbox[3] - (game.entities[unit2].y - game.entities[unit2].hitbox[1])));
				game.entities[unit1].y = game.entities[unit1].prevY + uRelDiff1*((game.entities[unit1].prevY - game.entities[unit2].prevY) - uAdjust)/(uRelDiff2 - uRelDiff1);
				game.entities[unit2].y = game.entities[unit1].y - uAdjust;
			}else if(uRelDiff2 < 0){
				if(game.entities[unit1].prevY > game.entities[unit2].prevY){
					if((game.entities[unit2].collideMask & 2) == 2){
						int uAdjust = ((game.entities[unit1].y - game.entities[unit1].hitbox[1]) + (game.entities[unit2].hitbox[3] - (game.entities[unit2].y - game.entities[unit2].hitbox[1])));
						game.entities[unit1].y = game.entities[unit2].y + uAdjust;
					}
				}else if(game.entities[unit1].prevY < game.entities[unit2].prevY){
					if((game.entities[unit1].collideMask & 2) == 2){
						int uAdjust = ((game.entities[unit2].y - game.entities[unit2].hitbox[1]) + (game.entities[unit1].hitbox[3] - (game.entities[unit1].y - game.entities[unit1].hitbox[1])));
						game.entities[unit2].y = game.entities[unit1].y + uAdjust;
					}
				}
			}else{
				if((game.entities[unit2].collideMask & 2) == 2){
					int uAdjust = ((game.entities[unit1].y - game.entities[unit1].hitbox[1]) + (game.entities[unit2].hitbox[3] - (game.entities[unit2].y - game.entities[unit2].hitbox[1])));
					if((game.entities[unit1].prevY - uAdjust) >= game.entities[unit2].prevY){
						game.entities[unit1].y = game.entities[unit2].y + uAdjust;
					}
				}			
			}
		}else{
			if(uRelDiff2 > 0){
				if((game.entities[unit1].collideMask & 0) == 0){
					int uAdjust = ((game.entities[unit1].y - game.entities[unit1].hitbox[1]) + (game.entities[unit2].hitbox[3] - (game.entities[unit2].y - game.entities[unit2].hitbox[1])));
					if(game.entities[unit2].prevY + uAdjust <= game.entities[unit1].prevY){
						game.entities[unit2].y = game.entities[unit1].y - uAdjust;
					}
				}			
			}else if(uRelDiff2 < 0){
				if((game.entities[unit1].collideMask & 2) == 2){
					int uAdjust = ((game.entities[unit2].y - game.entities[unit2].hitbox[1]) + (game.entities[unit1].hitbox[3] - (game.entities[unit1].y - game.entities[unit1].hitbox[1])));
					if((game.entities[unit2].prevY - uAdjust) >= game.entities[unit1].prevY){
						game.entities[unit2].y = game.entities[unit1].y + uAdjust;
					}
				}
			}
		}
    }
	
	// Endless mode: each kill draws one more enemy from the part of the wave spawnWave left in
	// spawnsLeft[0] (commonTypes) or spawnsLeft[1] (mediumTypes), so that updateAllClear can start the next wave.
	public void onDeath(int idx){
		int p = spawnsLeft[0] > 0 ? 0 : 1;
		if (endlessMode && spawnsLeft[p] > 0) {
			spawnsLeft[p]--;
			int r = DrawUtil.random(100);
			spawnBullet(-1, p == 0 ? commonTypes[DrawUtil.random(commonTypeRange)] : mediumTypes[DrawUtil.random(mediumTypeRange)],
					r < 50 ? (game.camera.x - 40) : (game.camera.x + 240 + 40), spawnBaseY + DrawUtil.random(80), (short) 0, r < 50 ? 1 : 3);
		}
	}

   // Moves an entity towards (targetX, targetY) by at most step; a negative step moves it by the given offsets instead.
   // Returns whether the entity moved and has not yet reached the target.
   public boolean moveEntity(int index, int targetX, int targetY, int step, boolean animate) {
      // An entity already on the target is left untouched, including its state.
      if (step >= 0 && targetX == this.game.entities[index].x && targetY == this.game.entities[index].y) {
         return false;
      } else {
         if (animate && this.game.entities[index].state != 3) {
            this.setUnitState(index, (byte)3);
         }

         this.hitHeights = this.game.entities[index].box(50);
         if (step >= 0) {
            if (targetX == this.game.entities[index].x) {
               this.stepX = 0;
               this.stepY = step;
            } else if (targetY == this.game.entities[index].y) {
               this.stepX = step;
               this.stepY = 0;
            } else {
               // split the step between both axes in proportion to the remaining distance
               this.stepY = Math.abs(targetY - this.game.entities[index].y) * step / (Math.abs(targetX - this.game.entities[index].x) + Math.abs(targetY - this.game.entities[index].y));
               // Integer division rounds the vertical share down and the horizontal axis takes the
               // remainder. With 30 px across, 10 px down and a step of 8, that is 2 vertical and
               // 6 horizontal.
               this.stepX = step - this.stepY;
            }

            // Direction codes here and in direction: 0 decreases y, 1 increases x, 2 increases y,
            // 3 decreases x.
            if (this.stepY != 0) {
               if (this.game.entities[index].y > targetY) {
                  // Clamping to the target stops an overshoot when the step exceeds the distance
                  // left.
                  this.game.entities[index].y = Math.max(targetY, this.game.entities[index].y - this.game.moveDistance(index, this.hitHeights, 0, this.stepY, this.game.entities[index].collisionLayer));
                  // The state is re-applied only when the direction actually changes.
                  if (animate && this.game.entities[index].direction != 0) {
                     this.game.entities[index].direction = 0;
                     this.setUnitState(index, this.game.entities[index].state);
                  }
               } else if (this.game.entities[index].y < targetY) {
                  this.game.entities[index].y = Math.min(targetY, this.game.entities[index].y + this.game.moveDistance(index, this.hitHeights, 2, this.stepY, this.game.entities[index].collisionLayer));
                  if (animate && this.game.entities[index].direction != 2) {
                     this.game.entities[index].direction = 2;
                     this.setUnitState(index, this.game.entities[index].state);
                  }
               }
            }

            // blocked vertically: spend the whole step on the horizontal axis
            if (this.game.entities[index].behavior < 3 && targetX != this.game.entities[index].x && this.game.entities[index].y == this.game.entities[index].prevY) {
               this.stepX = step;
               this.stepY = 0;
            }

            if (this.stepX != 0) {
               if (this.game.entities[index].x > targetX) {
                  this.game.entities[index].x = Math.max(targetX, this.game.entities[index].x - this.game.moveDistance(index, this.hitHeights, 3, this.stepX, this.game.entities[index].collisionLayer));
                  if (animate && this.game.entities[index].direction != 3) {
                     this.game.entities[index].direction = 3;
                     this.setUnitState(index, this.game.entities[index].state);
                  }
               } else if (this.game.entities[index].x < targetX) {
                  this.game.entities[index].x = Math.min(targetX, this.game.entities[index].x + this.game.moveDistance(index, this.hitHeights, 1, this.stepX, this.game.entities[index].collisionLayer));
                  if (animate && this.game.entities[index].direction != 1) {
                     this.game.entities[index].direction = 1;
                     this.setUnitState(index, this.game.entities[index].state);
                  }
               }
            }
         } else {
            // A negative step treats targetX and targetY as signed pixel offsets. These moves are
            // not clamped and leave direction unchanged.
            this.stepX = targetX;
            this.stepY = targetY;
            if (this.stepX > 0) {
               this.game.entities[index].x += this.game.moveDistance(index, this.hitHeights, 1, this.stepX, this.game.entities[index].collisionLayer);
            } else if (this.stepX < 0) {
               this.game.entities[index].x -= this.game.moveDistance(index, this.hitHeights, 3, -this.stepX, this.game.entities[index].collisionLayer);
            }

            if (this.stepY > 0) {
               this.game.entities[index].y += this.game.moveDistance(index, this.hitHeights, 2, this.stepY, this.game.entities[index].collisionLayer);
            } else if (this.stepY < 0) {
               this.game.entities[index].y -= this.game.moveDistance(index, this.hitHeights, 0, -this.stepY, this.game.entities[index].collisionLayer);
            }
         }

         // Reaching the target counts as no longer moving. Otherwise movement is judged against
         // prevX and prevY, which this method never updates, so an entity that is fully blocked
         // returns false.
         if (step >= 0 && targetX == this.game.entities[index].x && targetY == this.game.entities[index].y) {
            return false;
         } else {
            return this.game.entities[index].x == this.game.entities[index].prevX && this.game.entities[index].y == this.game.entities[index].prevY ? false : true;
         }
      }
   }

   public boolean moveByFacing(int index) {
      if (this.game.entities[index].waypoint == -1) {
         switch(this.game.entities[index].direction) {
         case 0:
            // Aiming speed + 1 px ahead keeps the target out of reach in one step, so the call
            // keeps returning true while the way is open.
            return this.moveEntity(index, this.game.entities[index].x, this.game.entities[index].y - this.game.entities[index].speed - 1, this.game.entities[index].speed, true);
         case 1:
            return this.moveEntity(index, this.game.entities[index].x + this.game.entities[index].speed + 1, this.game.entities[index].y, this.game.entities[index].speed, true);
         case 2:
            return this.moveEntity(index, this.game.entities[index].x, this.game.entities[index].y + this.game.entities[index].speed + 1, this.game.entities[index].speed, true);
         case 3:
            return this.moveEntity(index, this.game.entities[index].x - this.game.entities[index].speed - 1, this.game.entities[index].y, this.game.entities[index].speed, true);
         }
      } else {
         // waypoint holds an index into waypoints, not a waypoint id.
         return this.moveEntity(index, this.game.waypoints[this.game.entities[index].waypoint].x, this.game.waypoints[this.game.entities[index].waypoint].y, this.game.entities[index].speed, true);
      }

      // A direction outside 0 to 3 does not move the entity.
      return false;
   }

   // Trigger codes 30..90 fire when the health percentage falls to the code or below.
   public boolean isTriggerMatch(int trigger, int event) {
      switch(trigger) {
      case -1:
         if (gameMode == 1) {
            return true;
         }

         return false;
      default:
         if (trigger >= 30 && trigger <= 90) {
            // Fires at or below the threshold but only above 10 percent. Trigger 50 matches 40 and
            // 11 but not 10 or 0, so a dead entity never fires it.
            if (event <= trigger && event > 10) {
               return true;
            }

            return false;
         }

         if (trigger == 7) {
            if (event == 7) {
               return true;
            }

            return false;
         } else if ((trigger & 3) != event) {
            return false;
         } else if ((trigger & 4) == 4) {
            if (detailsAllowed) {
               if (SlotTable.slots[trigger >>> 3].state == 4) {
                  return true;
               }

               return false;
            }

            return false;
         } else if (SlotTable.slots[trigger >>> 3].state == 4) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * -1 means the caller itself. Non-negative ids are searched from the highest index down, so the
    * highest matching index wins. Other negative ids give notFound.
    */
   public int findTargetIndex(ScriptNode event, int notFound, int self) {
      int i;
      if (event.targetId == -1) {
         return self;
      } else if (event.targetId >= 0) {
         for(i = this.game.entityCount - 1; i >= 0; --i) {
            if (this.game.entities[i].scriptId == event.targetId) {
               return i;
            }
         }

         return notFound;
      } else {
         return notFound;
      }
   }

   public void runEvent(ScriptNode event, int targetIndex, int sourceIndex) {
      switch(event.opcode) {
      case -29:
         event.status = 0;
         this.message = GameStrings.tutorialTexts[event.param];
         this.nextState = GAME_MESSAGE;
         this.subState = 1;
         break;
      case -28:
         int newX = 0;
         int newY = 0;
         byte newDirection = 0;

         // The loop runs downwards and keeps overwriting, so with several scriptId 2 entities the
         // lowest index wins. With none, the scriptId 3 entities go to (0, 0) with direction 0.
         // Facing 0 places them 80 px to the left, otherwise to the right, kept 10 px inside the
         // map width; with 16 px tiles and 20 columns, x stays within 10 to 310.
         for(int i = this.game.entityCount - 1; i >= 0; --i) {
            if (this.game.entities[i].scriptId == 2) {
               newX = this.game.entities[i].x + (this.game.entities[i].facing() == 0 ? -80 : 80);
               newY = this.game.entities[i].y;
               newDirection = this.game.entities[i].direction;
               if (newX < 10) {
                  newX = 10;
               } else if (newX > this.game.tileWidth * this.game.mapColumns - 10) {
                  newX = this.game.tileWidth * this.game.mapColumns - 10;
               }
            }
         }

         for(int i = this.game.entityCount - 1; i >= 0; --i) {
            if (this.game.entities[i].scriptId == 3) {
               this.game.entities[i].direction = newDirection;
               this.game.entities[i].x = newX;
               this.game.entities[i].y = newY;
            }
         }

         ScriptScheduler.fireIfValid(40);
         break;
      case -27:
         // This is not one-shot: every run after tick reaches param repositions the entities and
         // fires event 3 again.
         if (leaderKills >= event.param) {
            for(int i = this.game.entityCount - 1; i >= 0; --i) {
               if (this.game.entities[i].scriptId == 2) {
                  this.game.entities[i].x = this.game.camera.x + 240;
               }
            }

            for(int i = this.game.waypointCount - 1; i >= 0; --i) {
               if (this.game.waypoints[i].id == 1) {
                  this.game.waypoints[i].x = this.game.camera.x + 160;
               }
            }

            ScriptScheduler.fireIfValid(3);
         }
         break;
      case -26:
         // param packs two values: param % 100 is the tick threshold and param / 100 the event to
         // fire. For example, 1205 fires event 12 once tick reaches 5.
         if (leaderKills >= event.param % 100) {
            ScriptScheduler.fireIfValid(event.param / 100);
         }
         break;
      case -25:
         this.animFrame = 0;
         this.animLimit = 100;
         this.flashColors[0] = 16711680;
         this.flashColors[1] = 16777215;
         hintVisible = true;

         // hp is set to 0 directly rather than through applyHealthChange, so these kills add no
         // score, experience or death triggers. The whole array is scanned, not just entityCount,
         // and null slots are skipped.
         for(int i = 0; i < this.game.entities.length; ++i) {
            if (this.game.entities[i] != null && this.game.entities[i].state != 0 && this.game.entities[i].typeId >= 6 && this.game.entities[i].typeId <= 35) {
               this.game.entities[i].health = 0;
               this.setUnitState(i, (byte)11);
            }
         }

         if (vibrationEnabled) {
            // Vibration failures are swallowed so the rest of the alert still runs.
            try {
               this.canvas.display.vibrate(2000);
            } catch (RuntimeException ignored) {
            }
         }
         break;
      case -24:
         this.nextState = GAME_RESULT;
         break;
      default:
         // Opcodes 1 to 101 put their slot into state 4, the state that slot-encoded triggers test
         // for. Any other unlisted opcode only gets the status transition below.
         if (event.opcode > 0 && event.opcode < 102) {
            SlotTable.slots[event.opcode].state = 4;
         }
         break;
      case -21:
         for(int i = this.game.entityCount - 1; i >= 0; --i) {
            if (this.game.entities[i].scriptId == event.targetId) {
               for(int w = this.game.waypointCount - 1; w >= 0; --w) {
                  if (event.param == this.game.waypoints[w].id) {
                     this.game.entities[i].x = this.game.waypoints[w].x;
                     this.game.entities[i].y = this.game.waypoints[w].y;
                     break;
                  }
               }
            }
         }
         break;
      case -15:
         this.setUnitState(targetIndex, (byte)event.param);
         break;
      case -19:
         // Phase toggles between 1 and 2, and the sign of delayTimer follows the direction. Any
         // other phase ignores this opcode.
         if (this.phase == 1) {
            this.phase = 2;
            this.delayTimer = 7;
            this.bgColor = event.param;
            ScriptScheduler.setCursorState(8);
         } else if (this.phase == 2) {
            this.phase = 1;
            this.delayTimer = -7;
            this.bgColor = event.param;
            ScriptScheduler.setCursorState(8);
         }
         break;
      case -18:
         if (event.targetId == -1) {
            this.npcScriptId = this.game.entities[sourceIndex].scriptId;
         } else {
            this.npcScriptId = event.targetId;
         }

         this.talkerIndex = sourceIndex;
         this.talkMenuEntries = ItemBalance.talkSlotsFor(loadedMapId, this.npcScriptId);
         if (this.talkMenuEntries[0] == 1) {
            this.dialogueId = ItemBalance.dialogueFor(loadedMapId, this.npcScriptId);
            if (this.dialogueId > -1) {
               this.actionTarget = -1;
               this.nextState = GAME_DIALOGUE;
               this.setUnitState(this.game.playerIndex, (byte)2);
            }
         } else {
            this.setUnitState(this.game.playerIndex, (byte)2);
            if (this.game.entities[this.talkerIndex].state == 3) {
               this.setUnitState(this.talkerIndex, (byte)2);
            }

            if (this.game.entities[this.game.playerIndex].typeId == 0) {
               this.nextState = GAME_TALK_MENU;
            }
         }
         break;
      case -17:
         SlotTable.flags[event.param] = 1;
         break;
      case -16:
         for(int i = this.game.entityCount - 1; i >= 0; --i) {
            if (this.game.entities[i].scriptId == event.targetId) {
               this.game.entities[i].direction = (byte)event.param;
               this.setUnitState(i, this.game.entities[i].state);
               break;
            }
         }
         break;
      case -14:
         for(int w = this.game.waypointCount - 1; w >= 0; --w) {
            if (event.param == this.game.waypoints[w].id) {
               // The array index of the waypoint is stored, not its id.
               this.game.entities[targetIndex].waypoint = (short)w;
               if (this.game.entities[targetIndex].behavior <= 3) {
                  this.setUnitState(targetIndex, (byte)3);
               }
               break;
            }
         }
         break;
      case -13:
         for(int i = this.game.entityCount - 1; i >= 0; --i) {
            if (this.game.entities[i].scriptId == event.targetId) {
               this.game.camera.setTarget(i);
               break;
            }
         }
         break;
      case -12:
         animDuration = 5;
         break;
      case -11:
         // The previous player is closed and released before a new one is created, with a
         // collection in between.
         if (GameCanvas.soundPlayer != null) {
            GameCanvas.soundPlayer.closePlayer();
            GameCanvas.soundPlayer = null;
         }

         System.gc();
         GameCanvas.soundPlayer = new MidiPlayer();
         if (GameCanvas.soundPlayer.playMidi(1, event.param)) {
            // musicState only changes when the tune loads.
            GameCanvas.musicState = 2;
         }
         break;
      case -10:
         event.status = 0;
         this.message = GameStrings.tutorialTexts[event.param];
         this.nextState = GAME_MESSAGE;
         this.subState = 0;
         break;
      case -9:
         this.showTip(GameStrings.emptyStrings[event.param]);
         break;
      case -8:
         this.dialogueId = event.param;
         this.actionTarget = ScriptScheduler.getCursor();
         this.nextState = GAME_DIALOGUE;
         break;
      case -7:
         ScriptScheduler.setCursorState(event.param);
         break;
      case -6:
         ScriptScheduler.fireIfValid(event.param);
         break;
      case -5:
         this.nextState = GAME_NORMAL;
         break;
      case -4:
         this.nextState = GAME_CUTSCENE;
         break;
      case -3:
         // This only acts while paused, the all-clear flag, is set.
         if (paused) {
            // The +10 is added only below 10, so repeats do not stack: 3 becomes 13 and then stays
            // there.
            if (slotLevels[areaIndex] < 10) {
               slotLevels[areaIndex] = (byte)(slotLevels[areaIndex] + 10);
            }

            // Only the low byte of param is kept, sign-extended, so 200 becomes -56.
            mapId = (byte)event.param;
            cursorSprite = event.targetId;
            this.nextState = GAME_LOAD;
         }
         break;
      case -2:
         this.nextState = GAME_STORY;
         break;
      case -1:
         return;
      }

      // Every opcode except -1 ends here: a status of 1 becomes 2 and 3 becomes 0. Opcodes -29 and
      // -10 set the status to 0 first, so neither transition applies to them.
      if (event.status == 1) {
         event.status = 2;
      } else if (event.status == 3) {
         event.status = 0;
      }

   }

   public void levelUp() {
      // No level is gained beyond maxLevel. Only when maxLevel is 15 does hitting the cap set
      // pendingOffer to 5 and request state -30.
      if (level < maxLevel) {
         ++level;
         this.game.entities[this.game.playerIndex].level = level;
         ItemBalance.initBattle(this.game.entities[this.game.playerIndex]);
         // The heal follows initBattle, so it fills up to whatever maxHealth that call leaves.
         this.game.entities[this.game.playerIndex].health = this.game.entities[this.game.playerIndex].maxHealth;
         this.spawnSkillEffect(this.game.playerIndex, (short)160, 10);
         this.spawnText(this.game.playerIndex, "level up", FloatingText.KIND_LABEL);
         if (vibrationEnabled) {
            try {
               this.canvas.display.vibrate(1000);
            } catch (RuntimeException ignored) {
            }
         }
      } else if (maxLevel == 15) {
         this.canvas.pendingOffer = 5;
         GameCanvas.nextState = -30;
      }

   }

   // Sets the all-clear flag when no spawns are left and no enemy other than the excluded one is left.
   public void updateAllClear(int excludedIndex) {
      // paused doubles as the all-clear flag. It is cleared by any spawns left or any
      // remaining enemy: types 6 to 35 in a non-zero state with hp or respawns left.
      paused = true;

      int i;
      for(i = 0; i < spawnsLeft.length; ++i) {
         if (spawnsLeft[i] > 0) {
            paused = false;
            break;
         }
      }

      for(i = 0; i < this.game.entities.length; ++i) {
         if (this.game.entities[i] != null && excludedIndex != i && this.game.entities[i].state != 0 && this.game.entities[i].typeId >= 6 && this.game.entities[i].typeId <= 35 && (this.game.entities[i].health > 0 || this.game.entities[i].respawns > 0)) {
            paused = false;
            break;
         }
      }

      if (endlessMode && paused) {
         // levelIndex saturates at 127, the byte maximum. After a wave is spawned the flag is
         // cleared again.
         if (levelIndex < 127) {
            ++levelIndex;
         }

         this.spawnWave();
         paused = false;
      }

   }

   public void applyHealthChange(int index, int delta, int source, boolean lethal) {
      // Types above 35 are never forced into death by lethal; only reaching 0 hp kills them.
      if (this.game.entities[index].typeId > 35) {
         lethal = false;
      }

      // Entities already at 0 hp are ignored, so a kill is processed only once.
      if (this.game.entities[index].health > 0) {
         int target;
         if (index == this.game.playerIndex) {
            // health is clamped to 0..maxHealth, and the player's value is mirrored into
            // GameState.values[0].
            this.game.entities[index].health = Math.max(0, Math.min(this.game.entities[index].maxHealth, this.game.entities[index].health + delta));
            GameState.values[0] = this.game.entities[index].health;
         } else {
            this.game.entities[index].health = Math.max(0, Math.min(this.game.entities[index].maxHealth, this.game.entities[index].health + delta));
         }

         if (delta <= 0) {
            if (lethal || this.game.entities[index].health < 1) {
               this.game.entities[index].stunTimer = this.game.entities[index].stunDuration;
               this.setUnitState(index, (byte)11);
               if (this.game.entities[index].typeId <= 35) {
                  if (index != this.game.playerIndex) {
                     // Death knock-back is vertical and only inside a 40 px band around the
                     // player. With player y 100, y 90 gets -2, 105 gets 0, 110 gets 2 and 130
                     // gets 0.
                     if (this.game.entities[index].y > this.game.entities[this.game.playerIndex].y - 20 && this.game.entities[index].y < this.game.entities[this.game.playerIndex].y + 20) {
                        if (this.game.entities[index].y < this.game.entities[this.game.playerIndex].y - 8) {
                           this.game.entities[index].knockY = -2;
                        } else if (this.game.entities[index].y > this.game.entities[this.game.playerIndex].y + 8) {
                           this.game.entities[index].knockY = 2;
                        } else {
                           this.game.entities[index].knockY = 0;
                        }
                     } else {
                        this.game.entities[index].knockY = 0;
                     }
                  }

                  if (this.game.entities[index].health < 1) {
                     if (this.game.entities[index].typeId >= 6) {
                        ++killCount;
                        // tick counts only kills of type 16 and up, or of level above 1.
                        if (this.game.entities[index].typeId >= 16 || this.game.entities[index].level > 1) {
                           ++leaderKills;
                        }

                        // Experience is halved by integer division until stage goal 4 is reached,
                        // so a reward of 75 gives 37.
                        stageExp += this.game.entities[index].reward / (GameCanvas.stageProgress[4] >= GameCanvas.stageGoals[4] ? 1 : 2);
                        expGained += this.game.entities[index].reward / (GameCanvas.stageProgress[4] >= GameCanvas.stageGoals[4] ? 1 : 2);
                        // At most one level is gained per kill. At level 2, 1900 plus 300 gives
                        // 2200, which leaves 200 at level 3. The amount is still deducted when
                        // levelUp cannot raise the level.
                        if (expGained >= level * 1000) {
                           expGained -= level * 1000;
                           this.levelUp();
                        }
                     }

                     if (this.game.entities[index].level == 3) {
                        this.advanceTurn();
                     }

                     this.updateAllClear(-1);
                  }
               } else if (this.game.entities[index].health < 1 && this.game.entities[index].typeId == 54) {
                  if (this.game.entities[index].level >= 1 && this.game.entities[index].level <= 5) {
                     // achievedFlags[0][level - 1] marks each item as taken. Levels 1 to 5 only
                     // show the name once. Levels 6 to 10 also set pendingOffer to 2 + level (8 to 12),
                     // request state -30 and store 5 as the flag. Names come from index level + 3,
                     // which is 4 to 13.
                     if (achievedFlags[0][this.game.entities[index].level - 1] <= 0) {
                        lastItemName = GameStrings.rewardTexts[this.game.entities[index].level + 3];
                        achievedFlags[0][this.game.entities[index].level - 1] = 1;
                        this.spawnText(index, GameStrings.rewardTexts[this.game.entities[index].level + 3], FloatingText.KIND_LABEL);
                     }
                  } else if (this.game.entities[index].level >= 6 && this.game.entities[index].level <= 10 && achievedFlags[0][this.game.entities[index].level - 1] <= 0) {
                     this.canvas.pendingOffer = (byte)(2 + this.game.entities[index].level);
                     GameCanvas.nextState = -30;
                     lastItemName = GameStrings.rewardTexts[this.game.entities[index].level + 3];
                     achievedFlags[0][this.game.entities[index].level - 1] = 5;
                     this.spawnText(index, GameStrings.rewardTexts[this.game.entities[index].level + 3], FloatingText.KIND_LABEL);
                  }
               } else if (this.game.entities[index].health < 1 && this.game.entities[index].typeId == 51 && this.game.entities[index].level >= 1 && this.game.entities[index].level <= 4) {
                  this.spawnBullet(index, (short)(this.game.entities[index].level + 40), this.game.entities[index].x, this.game.entities[index].y, (short)0, 0);
               }

               if (this.game.entities[index].health < 1) {
                  // Event code 2 is the death trigger; it runs only while the script status is 1.
                  if (this.game.entities[index].script.opcode != -1 && this.game.entities[index].script.status == 1 && this.isTriggerMatch(this.game.entities[index].script.trigger, 2)) {
                     target = this.findTargetIndex(this.game.entities[index].script, -1, index);
                     this.runEvent(this.game.entities[index].script, target, index);
                  }

                  this.tickPendingTimer(index);
               }
            } else {
               this.game.entities[index].stunTimer = this.game.entities[index].stunDuration;
               if (!this.game.entities[index].wasHit) {
                  this.game.entities[index].wasHit = true;
               }

               this.setUnitState(index, (byte)5);
               if (this.game.entities[index].typeId <= 35 && index != this.game.playerIndex) {
                  // push the hit entity back away from its facing side
                  this.moveEntity(index, this.game.entities[index].x + ((this.game.entities[index].facing() << 1) - 1) * 3, this.game.entities[index].y, 3, false);
               }
            }

            // This runs after the death handling as well. Health is a whole percentage: 45 of 120
            // gives 37, which meets a trigger of 40. updateAllClear then counts enemies without
            // this entity.
            if (this.game.entities[index].script.trigger >= 30 && this.game.entities[index].script.trigger <= 90 && this.game.entities[index].script.opcode != -1 && this.game.entities[index].script.status == 1 && this.isTriggerMatch(this.game.entities[index].script.trigger, this.game.entities[index].health * 100 / this.game.entities[index].maxHealth)) {
               target = this.findTargetIndex(this.game.entities[index].script, -1, index);
               this.runEvent(this.game.entities[index].script, target, index);
               this.updateAllClear(index);
            }
         }

      }
   }

   public void markSeen(int slot) {
      int i;
      // grow the list by ten free (-1) entries when it is full
      if (GameState.activeSlotCount == GameState.activeSlots.length) {
         int[] previous = GameState.activeSlots;
         GameState.activeSlots = new int[GameState.activeSlotCount + 10];

         // Only the new tail is set to -1, and the copy covers only the old indices, so both
         // survive. A full activeSlots of 10 becomes 20 entries with indices 10 to 19 free.
         for(i = GameState.activeSlots.length - 10; i < GameState.activeSlots.length; ++i) {
            GameState.activeSlots[i] = -1;
         }

         System.arraycopy(previous, 0, GameState.activeSlots, 0, previous.length);
      }

      // The slot is appended before its state becomes 2 and the follow-up calls run.
      GameState.activeSlots[GameState.activeSlotCount++] = slot;
      SlotTable.slots[slot].state = 2;
      if (SlotTable.slots[slot].dependents != null) {
         for(i = SlotTable.slots[slot].dependents.length - 1; i >= 0; --i) {
         }
      }

      this.onSkillStart(slot);
      this.refreshTargets();
   }

	/**
	 * Only ids 40 to 101 touch activeSlots and slot table; other ids only reach onSkillEnd.
	 */
	public void releaseSkill(int slot, int p2) {
		int i, j;
		if (slot >= 40 && slot < 102) {
			// activeSlots holds activeSlotCount live entries. The match is removed by shifting the
			// tail left, and the freed last cell is set to -1.
			for (i = 0; i < GameState.activeSlotCount && GameState.activeSlots[i] != slot; i++);
			for (; i < GameState.activeSlotCount - 1; i++) {
				GameState.activeSlots[i] = GameState.activeSlots[i + 1];
				if (GameState.activeSlots[i] == -1) {
					break;
				}
			}
			GameState.activeSlots[--GameState.activeSlotCount] = -1;
			if (SlotTable.slots[slot].count > 0) {
				SlotTable.slots[slot].count--;
				if (SlotTable.slots[slot].count == 0) {
					SlotTable.slots[slot].state = 4;
				} else {
					SlotTable.slots[slot].state = 1;
				}
			} else if (SlotTable.slots[slot].count == -1) {
				SlotTable.slots[slot].state = 1;
			} else {
				return;
			}

			if (SlotTable.slots[slot].links != null) {
				for (j = SlotTable.slots[slot].links.length - 1; j >= 0; j--) {
				}
			}
			if (SlotTable.slots[slot].requirements != null) {
				for (j = SlotTable.slots[slot].requirements.length - 1; j >= 0; j--) {
				}
			}

			GameState.count += SlotTable.slots[slot].tier;
			if (SlotTable.slots[slot].cost > 0) {
				// A cost at least as large as delays[0] advances counter 0. Once that counter
				// reaches 40, the leftover delay is zeroed instead of going negative.
				if (SlotTable.slots[slot].cost >= GameState.delays[0]) {
					GameState.delays[0] -= SlotTable.slots[slot].cost;
					GameState.advanceCounter((byte) 0);
					if (GameState.counters[0] == 40) {
						GameState.delays[0] = 0;
					}
				} else {
					GameState.delays[0] -= SlotTable.slots[slot].cost;
				}
			}
			if (SlotTable.slots[slot].kind != 0) {
				if (SlotTable.slots[slot].kind == 3) {
					for (j = SlotTable.slots[slot].dependents.length - 1; j >= 0; j--) {
					}
				} else if (SlotTable.slots[slot].kind == 2) {
				}
			}

			onSkillEnd(slot);
			refreshTargets();
		} else {
			onSkillEnd(slot);
		}
	}

	/**
	 * Sets the slot back to state 1 and removes slot from activeSlots in the same way as
	 * releaseSkill, but gives no reward and calls onSkillStop.
	 */
	public void cancelSkill(int slot) {
		int i = 0;
		while (i < GameState.activeSlotCount) {
			if (GameState.activeSlots[i] == slot) {
				// Change slot status
				SlotTable.slots[slot].state = 1;
				if (SlotTable.slots[slot].requirements != null) {
					for (int j = SlotTable.slots[slot].requirements.length - 1; j >= 0; j--) {
					}
				}
				break;
			}
			i++;
		}
		// Remove the skill from activeSlots
		for (; i < GameState.activeSlotCount - 1; i++) {
			GameState.activeSlots[i] = GameState.activeSlots[i + 1];
			if (GameState.activeSlots[i] == -1) {
				break;
			}
		}
		GameState.activeSlots[--GameState.activeSlotCount] = -1;
		onSkillStop(slot);
		refreshTargets();
	}

	public void onSkillStart(int slot) {
	}

	public void onSkillEnd(int slot) {
	}

	public void onSkillStop(int slot) {
	}

	/**
	 * The pending id fires once, on the call that brings the count from 1 to 0. A count of 0 or
	 * less does nothing.
	 */
	public void tickPendingTimer(int entityIndex) {
		if (pending > 0) {
			pending--;
			if (pending == 0) {
				ScriptScheduler.fireIfValid(pendingId);
			}
		}
	}

	/**
	 * Only category 3 units are updated. A type-three match wins over type one, and a unit
	 * matching neither gets -1.
	 */
	public void refreshTargets() {
		for (int i = game.entityCount - 1; i >= 0; i--) {
			if (game.entities[i].group == 3) {
				if (ItemBalance.hasTypeThree(mapId, game.entities[i].scriptId)) {
					game.entities[i].affinity = 0;
				} else if (ItemBalance.hasTypeOne(mapId, game.entities[i].scriptId)) {
					game.entities[i].affinity = 1;
				} else {
					game.entities[i].affinity = -1;
				}
			}
		}
	}

	public void onReset() {
	}

	public void onAction(int slot) {
	}

	/**
	 * buttonHeld must be 0 to 2 to pick a label image. Button 2 holds the finished banner for 8
	 * frames longer.
	 */
	public void drawBanner(Graphics g) {
		int c2 = -1;
		switch (buttonHeld) {
		case 0:
			c2 = slotN;
			break;
		case 1:
			c2 = slotO;
			break;
		case 2:
			c2 = slotP;
			break;
		}
		int width = ImageBank.images[c2].getWidth();
		int height = ImageBank.images[c2].getHeight();
		int y = ImageBank.images[barImage].getHeight();
		int done = 10;
		if (buttonHeld == 2) {
			done = 18;
		}
		if (flashStep > -1) {
			g.clipRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
			g.setColor(13034751);
			g.fillRect(0, 64, 240, y + 2);
			g.setColor(5994);
			g.fillRect(0, 65, 240, y);
			// At step 4 the bar's right edge is at 240, so it is fully in; at step 0 it is at 0.
			// The flash ends by setting -2, and the increment below leaves it at -1, which is
			// idle.
			if (flashStep > 8 + done) {
				flashStep = -2;
			} else if (flashStep <= 4) {
				// Bar slides in from the right
				g.drawImage(ImageBank.images[barImage],
						240 - (240 * (4 - flashStep)) / 4, 65, 24);
			} else if (flashStep <= 8) {
				// Label rises into the bar
				g.drawImage(ImageBank.images[barImage], 240, 65, 24);
				// The label starts height*(8-step)/4 below its rest position and is clipped to the
				// bar. At step 5 it is three quarters of its height low; at step 8 it is in place.
				g.setClip(4, 64 + (y + 2 - height) / 2, width, height);
				g.drawImage(ImageBank.images[c2], 4, 64 + height
						+ (y + 2 - height) / 2 + (height * (8 - flashStep)) / 4,
						36);
			} else {
				g.drawImage(ImageBank.images[barImage], 240, 65, 24);
				g.drawImage(ImageBank.images[c2], 4, 64 + height
						+ (y + 2 - height) / 2, 36);
			}
			flashStep++;
		}
	}

	/**
	 * Walks from fromIndex down to the first unit deeper than 1. Shadows are anchored at their
	 * centre (HCENTER|VCENTER) under each unit.
	 */
	public void drawShadows(Graphics g, int fromIndex) {
		g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		while (fromIndex >= 0) {
			int s = this.activeIndices[fromIndex];
			if (this.game.entities[s].layer > 1) {
				break;
			}
			if (this.game.entities[s].typeId <= 35
					&& this.game.entities[s].state != 0
					&& this.game.entities[s].state != 1) {
				g.drawImage(
						ImageBank.images[shadowIcon],
						this.game.entities[s].x
								- (this.game.camera.x + this.cameraOffset),
						this.game.entities[s].y
								- (this.game.camera.y + (this.cameraOffset >> 1)),
						3);
			}
			--fromIndex;
		}
	}

	public void render(Graphics g) {
		g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		this.game
				.paintWorld(
						g,
						0,
						this.game.camera.x + this.cameraOffset,
						this.game.camera.y
								+ (this.cameraOffset < 0 ? 0 : this.cameraOffset));
		drawFlash(g);
		int c_enemy = 1;
		for (int i = this.visibleCount - 1; i >= 0; --i) {
			int s = this.activeIndices[i];
			// Shadows are drawn once, just before the first depth-1 unit, so that they sit beneath
			// it.
			if (c_enemy != 0 && this.game.entities[s].layer == 1) {
				c_enemy = 0;
				drawShadows(g, i);
			}
			if ((this.game.entities[s].typeId > 84) && (animFrame > -1)) {
				continue;
			}
			// State 6 units blink, drawn on 2 of every 4 frames. The player flickers on odd frames
			// while invincibleTimer is above 5.
			if ((this.game.entities[s].state == 6)
					&& (GameCanvas.frameCounter % 4 > 1)) {
				if (this.game.entities[s].typeId > 35) {
					this.game.entities[s].paint(g,
							this.game.camera.x + this.cameraOffset,
							this.game.camera.y + (this.cameraOffset >> 1));
				}
			} else if ((s != this.game.playerIndex)
					|| (this.game.entities[s].invincibleTimer <= 5)
					|| (GameCanvas.frameCounter % 2 > 0)) {
				if (this.game.entities[s].typeId == 161) {
					if (paused) {
						this.game.entities[s].paint(
								g,
								this.game.camera.x + this.cameraOffset,
								this.game.camera.y
										+ (this.cameraOffset >> 1));
					}
				} else {
					this.game.entities[s].paint(g, this.game.camera.x
							+ this.cameraOffset, this.game.camera.y
							+ (this.cameraOffset >> 1));
				}
			}
		}
		for (int k = 0; k < 20; ++k) {
			if (this.game.texts[k].state != 0) {
				if (this.game.texts[k].kind == 160
						&& this.game.texts[k].ownerId == 10) {
					this.game.texts[k].x = this.game.entities[this.game.playerIndex].x;
					this.game.texts[k].y = this.game.entities[this.game.playerIndex].y;
				}
				this.game.texts[k].paint(g, this.game.camera.x,
						this.game.camera.y);
			}
		}
		if (this.cameraOffset != 0) {
			if ((this.game.camera.x == 0) && (this.cameraOffset < 0)) {
				g.setColor(0);
				g.setClip(0, 0, this.cameraOffset, 320);
				g.fillRect(0, 0, this.cameraOffset, 320);
			} else if ((this.game.camera.x == (this.game.mapColumns << this.game.tileShiftX) - 240)
					&& (this.cameraOffset > 0)) {
				g.setColor(0);
				g.setClip(240 - this.cameraOffset, 0, this.cameraOffset, 320);
				g.fillRect(240 - this.cameraOffset, 0, this.cameraOffset, 320);
			}
		}
		g.setColor(0);
		g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		if (this.letterboxX > 0) {
			g.fillRect(0, 0, this.letterboxX, 320);
			g.fillRect(240 - this.letterboxX, 0, this.letterboxX, 320);
		}
		if (this.letterboxY > 0) {
			g.fillRect(0, 0, 240, this.letterboxY);
			g.fillRect(0, 320 - this.letterboxY, 240, this.letterboxY);
		}
		if ((mapId != 0) && (mapId != 90) && paused
				&& (((GameCanvas.frameCounter % 8) / 2) >= 2)) {
			g.drawImage(ImageBank.images[slotR], 120, 50, 17);
		}
		if (scriptStep == 10) {
			if (((GameCanvas.frameCounter % 8) / 2) >= 2) {
				DrawUtil.drawOutlinedString(g, "Press 5 key to attack", 120,
						100, 17, 16777215, 16711680);
			}
		} else if (scriptStep == 14) {
			if (((GameCanvas.frameCounter % 8) / 2) >= 2) {
				DrawUtil.drawOutlinedString(g,
						"Press 1 BrightShadow Bot chopped", 120,
						100, 17, 16777215, 16711680);
			}
		} else if (scriptStep == 18) {
			if (((GameCanvas.frameCounter % 8) / 2) >= 2) {
				DrawUtil.drawOutlinedString(g, "press 3 To invincible cut ",
						120, 100, 17, 16777215, 16711680);
			}
		} else if (scriptStep == 22) {
			if (((GameCanvas.frameCounter % 8) / 2) >= 2) {
				DrawUtil.drawOutlinedString(g,
						"Press 7 to use a magic weapon", 120,
						100, 17, 16777215, 16711680);
			}
		}
		g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		try {
			drawBanner(g);
		} catch (RuntimeException rx) {
		}
		g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		for (int m = 0; m < GameCanvas.particles.length; ++m) {
			if (GameCanvas.particles[m] != null) {
				this.canvas.drawParticles(g, GameCanvas.particles[m], 16777215,
						16777215, 1, true);
			}
			if ((GameCanvas.particles[m] != null)
					&& (this.canvas.particleFinished(GameCanvas.particles[m]))) {
				// A finished queue entry is still drawn on its last frame before being cleared.
				GameCanvas.particles[m] = (int[][]) null;
			}
		}
		drawHud(g);
		// The digit strip is ten digits wide, so the number is centred on x 120. With a 100-pixel
		// strip and damageTotal 123, x is 120 - 10*3/2 = 105. The number shows for frames 1 to 25.
		if (bombActive > 0) {
			DrawUtil.drawNumber(
					g,
					damageFont,
					damageTotal,
					120 - (ImageBank.images[damageFont].getWidth() / 10)
							* new StringBuffer().append("").append(damageTotal)
									.toString().length() / 2, 50, bombActive);
			bombActive++;
			if (bombActive > 25) {
				bombActive = 0;
			}
		}
	}

	/**
	 * max must not be 0. With width 90, current 37 and max 200, the filled part is 16 pixels. The
	 * trailing segment length comes from damageTaken when drawLabel is true and from comboDamage
	 * otherwise. Both are shared statics.
	 */
	public void drawStatusBar(Graphics g, int x, int y, int width, int height,
			int depth, int current, int max, int valColor, int lowColor,
			int animColor, boolean drawLabel) {
		int c1 = width * current / max;
		int c2 = 0;
		if (drawLabel) {
			c2 = width * damageTaken / max;
		} else {
			c2 = width * comboDamage / max;
		}
		// A nonzero value never rounds down to an empty bar when there is a trailing colour.
		if (animColor > 0 && current > 0 && c1 == 0) {
			c1 = 1;
		}
		g.setColor(valColor);
		g.fillRect(x, y, c1, height);
		g.setColor(lowColor);
		g.fillRect(x, y + 2, c1, depth);
		if (animColor > -1) {
			// Trailing segment shrinks by a 25th of the maximum each frame
			g.setColor(animColor);
			g.fillRect(x + c1, y, c2, height + depth);
			if (drawLabel) {
				if (damageTaken > 0) {
					// With max 200 the segment loses 8 per frame, and it is clamped at 0.
					damageTaken -= max / 25;
					if (damageTaken < 0) {
						damageTaken = 0;
					}
				}
			} else if (comboDamage > 0) {
				comboDamage -= max / 25;
				if (comboDamage < 0) {
					comboDamage = 0;
				}
			}
		}
	}

	public void drawHud(Graphics graphics) {
		graphics.drawImage(ImageBank.images[dialogFrame], 0, 0, 20);
		int startY = 17;
		int yOff = 2;
		int digitWidth = ImageBank.images[numberFont].getWidth() / 10;
		short drawLevel = hintTimer;
		if (endlessMode) {
			drawLevel = (short) (levelIndex + 1);
		}
		if (drawLevel > -1) {
			DrawUtil.drawNumberImages(graphics, slotC, drawLevel, 20, 5,
					ImageBank.images[slotC].getWidth() / 10, 3, 3, 20);
			graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		}
		if (comboTarget > -1) {
			drawStatusBar(graphics, 154, 31, 62, 2, 1,
					this.game.entities[comboTarget].health,
					this.game.entities[comboTarget].maxHealth, 16515072, 11206656,
					16433087, false);
			int dx = 148;
			int dy = 27;
			graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
			graphics.drawImage(ImageBank.images[expIcon], dx, dy, 20);
			dx += 79;
			dy += 4;
			DrawUtil.drawNumberImages(graphics, numberFont, levelIndex + 1,
					dx, dy, digitWidth, 1, 2, 20);
			graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
			if ((this.game.entities[comboTarget].health > 0)
					|| (GameCanvas.frameCounter % 4 > 1)) {
				try {
					int initX = 238;
					int initY = 27;
					if (this.game.entities[comboTarget].typeId < 35) {
						graphics.drawImage(
								ImageBank.images[spriteIds[this.game.entities[comboTarget].typeId]],
								initX, initY, 40);
					}
				} catch (RuntimeException rx) {
				}
			}
			if (this.game.entities[comboTarget].nameIndex > 0) {
				DrawUtil.drawOutlinedString(graphics,
						GameStrings.namePool[this.game.entities[comboTarget].nameIndex - 1], 155,
						8, 20, 16777215, 0);
			}
		}
		int iconBaseY = 1;
		int portraitTop = 320 - ImageBank.images[hoverIndex].getHeight();
		int scheme = 16515072;
		int info = 11206656;
		int value = this.game.entities[this.game.playerIndex].health;
		int tmp = this.game.entities[this.game.playerIndex].maxHealth;
		// Below 20 percent health the bar colours alternate every frame. Below 50 percent they
		// change 2 frames in 4. For example, hp 30 of 200 gives 15 percent.
		if (value * 100 / tmp < 20) {
			if (GameCanvas.frameCounter % 2 / 1 == 0) {
				scheme = 16506590;
				info = 16708338;
			}
		} else if (value * 100 / tmp < 50) {
			if (GameCanvas.frameCounter % 4 / 2 == 0) {
				scheme = 16759996;
				info = 16751301;
			}
		}
		drawStatusBar(graphics, iconBaseY + 49, portraitTop + 22, 90, 2, 3,
				value, tmp, scheme, info, 16433087, true);
		drawStatusBar(graphics, iconBaseY + 49, portraitTop + 35, 90, 2, 3,
				energy, maxEnergy, 1350974, 15872, -1, true);
		graphics.drawImage(ImageBank.images[hoverIndex], iconBaseY,
				portraitTop, 20);
		DrawUtil.drawNumberImages(graphics, numberFont, value, iconBaseY + 136,
				portraitTop + 22, digitWidth, 1, 0, 24);
		DrawUtil.drawNumberImages(graphics, numberFont, energy, iconBaseY + 136,
				portraitTop + 35, digitWidth, 1, 0, 24);
		DrawUtil.drawNumberImages(graphics, numberFont,
				this.game.entities[this.game.playerIndex].level, iconBaseY + 14,
				portraitTop + 42, digitWidth, 1, 2, 20);
		graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		int posX = 240 - ImageBank.images[coinIcon].getWidth();
		int posY = 320 - ImageBank.images[coinIcon].getHeight() - 3;
		graphics.drawImage(ImageBank.images[coinIcon], posX, posY, 20);
		posX += 11;
		posY += 5;
		graphics.drawImage(ImageBank.images[bestSlot], posX, posY, 20);
		posX += ImageBank.images[bestSlot].getWidth() + 1;
		graphics.drawImage(ImageBank.images[diamondIcon], posX, posY, 20);
		posX += ImageBank.images[diamondIcon].getWidth() + 1;
		graphics.drawImage(ImageBank.images[gemIcon], posX, posY, 20);
		posX += 14;
		posY += 15;
		// Each 7 by 7 clip window shows frame j of the heart strip, because the strip is shifted
		// left by j*7.
		for (int j = 2; j >= 0; --j) {
			graphics.setClip(posX, posY, 7, 7);
			graphics.drawImage(ImageBank.images[heartIcon], posX - (j * 7),
					posY, 20);
			posX -= ImageBank.images[bestSlot].getWidth() + 1;
		}
		graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		// Scrolling ticker: moves left and wraps around once fully off screen
		frame -= 4;
		int msgRenderX = frame;
		GameCanvas canvasRef = this.canvas;
		if (msgRenderX < -GameCanvas.currentFont.stringWidth("* Key release [ days Jedi off ]") - 60) {
			frame = 300;
		}
		DrawUtil.drawOutlinedString(graphics, "* Key release [ days Jedi off ]",
				frame, 279, 36, 16777215, 16711680);
	}

	/**
	 * Each counter counts down once per call, and the tip is drawn only below 28. From 4 to 24 it
	 * sits fully in view. At 27 and 1 it is shifted left by three quarters of its width, at 26 and
	 * 2 by half, and at 25 and 3 by a quarter, so it slides in and out. Slot 0 is the lowest line.
	 */
	public void drawTips(Graphics g) {
		g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		g.setFont(GameCanvas.baseFont);
		for (int i = 4; i >= 0; --i) {
			if (labelIds[i] > 0) {
				labelIds[i]--;
				if (labelIds[i] == 0) {
					labels[i] = null;
				} else if (labelIds[i] < 28) {
					if ((labelIds[i] >= 4) && (labelIds[i] <= 24)) {
						DrawUtil.drawOutlinedString(g, labels[i], 2, 296
								- (i + 1) * GameCanvas.lineHeight, 20, 16776960,
								0);
					} else if ((labelIds[i] != 3) && (labelIds[i] != 25)) {
						if ((labelIds[i] != 2) && (labelIds[i] != 26)) {
							if ((labelIds[i] == 1) || (labelIds[i] == 27)) {
								DrawUtil.drawOutlinedString(
										g,
										labels[i],
										2 - (GameCanvas.baseFont
												.stringWidth(labels[i]) * 3 >> 2),
										296 - (i + 1) * GameCanvas.lineHeight,
										20, 16776960, 0);
							}
						} else {
							DrawUtil.drawOutlinedString(g, labels[i], 2
									- (GameCanvas.baseFont
											.stringWidth(labels[i]) >> 1), 296
									- (i + 1) * GameCanvas.lineHeight, 20,
									16776960, 0);
						}
					} else {
						DrawUtil.drawOutlinedString(g, labels[i], 2
								- (GameCanvas.baseFont.stringWidth(labels[i]) >> 2),
								296 - (i + 1) * GameCanvas.lineHeight, 20,
								16776960, 0);
					}
				}
			}
		}
	}

	public void drawOverlay(Graphics g) {
	}

	public void drawFrame(Graphics g) {
	}

	/**
	 * Uses the first free slot of the 20 text slots. If none is free, the effect is dropped.
	 */
	public void spawnEffect(int x, int y, int amount) {
		for (int s = 0; s < 20; ++s) {
			if (this.game.texts[s].state == 0) {
				this.game.texts[s].initNumber(x, y, amount);
				return;
			}
		}
	}

	public void spawnText(int x, String txt, int alpha) {
		for (int s = 0; s < 20; ++s) {
			if (this.game.texts[s].state == 0) {
				this.game.texts[s].initLabel(x, txt, alpha);
				return;
			}
		}
	}

	public void spawnSkillEffect(int unitIndex, short type, int id) {
		int i = 0;
		while (i < 20) {
			if (this.game.texts[i].state == 0) {
				// These flags are set only when a free slot exists.
				if (type == 90) {
					flashing = true;
					actionDelay = 1000;
				}
				this.game.texts[i].initAnimation(type, id,
						this.game.entities[unitIndex].x,
						this.game.entities[unitIndex].y);
				return;
			}
			i++;
		}
	}

	/**
	 * A new tip outlives every tip still shown by 4 frames, with a floor of 28. With counters 20
	 * and 27 left, delay is 27 and the new tip gets 31. If all five slots are busy the tip is
	 * dropped.
	 */
	public void showTip(String tip) {
		// New tips last 4 frames longer than the longest one still shown
		int delay = 24;
		for (int i = 4; i >= 0; --i) {
			if (labelIds[i] > 0) {
				delay = Math.max(delay, labelIds[i]);
			}
		}
		for (int i2 = 0; i2 < 5; ++i2) {
			if (labelIds[i2] == 0) {
				labels[i2] = tip;
				System.out.println(new StringBuffer().append("Tip:")
						.append(tip).toString());
				labelIds[i2] = (byte) (delay + 4);
				return;
			}
		}
	}

    /**
     * Takes the first slot at or after bulletBase whose state is not positive. If none is found,
     * it logs and spawns nothing.
     */
    public void spawnBullet(int owner, short type, int x, int y, short damage, int direction) {
        int slot;
        for (slot = game.bulletBase; game.entities[slot].state > 0;) {
            slot++;
            // The search gives up once slot reaches bulletBase + bulletCount.
            if (slot == game.bulletBase + LevelData.bulletCount) {
                System.out.println("Bullet overflow.");
                return;
            }
        }

        // Everything assigned below comes after init and configure, so it wins over values either
        // of them set.
        game.entities[slot].init(type);
        ItemBalance.configure(game.entities[slot]);
        if (damage < 0) {
            // a negative damage value spawns the bullet at the player
            game.entities[slot].direction = 1;
            if (type == 80 || type == 79) {
                // Types 79 and 80 scatter around the player by random(80) - 40 on each axis.
                game.entities[slot].x = game.entities[game.playerIndex].x - 40 + DrawUtil.random(80);
                game.entities[slot].y = game.entities[game.playerIndex].y - 40 + DrawUtil.random(80);
            } else {
                game.entities[slot].x = game.entities[game.playerIndex].x;
                game.entities[slot].y = game.entities[game.playerIndex].y;
            }
            // The damage magnitude is kept, so -15 becomes 15.
            damage = (short) Math.abs(damage);
        } else {
            game.entities[slot].direction = (byte) direction;
            if (direction == 0 || direction == 2) {
                game.entities[slot].x = x;
            } else {
                // When facing() is 1 the bullet starts 10 pixels left of x; when it is 0, 10
                // pixels right.
                game.entities[slot].x = x - (game.entities[slot].facing() * 2 - 1) * 10;
            }
            game.entities[slot].y = y;
        }
        if (type == 82) {
            game.entities[slot].setAnimation(2);
        } else if (type == 94) {
            if (direction == -1) {
                game.entities[slot].setAnimation(1);
            } else {
                game.entities[slot].setAnimation(3 + game.entities[slot].facing());
            }
        } else if (type == 93) {
            game.entities[slot].setAnimation(achievedFlags[2][3]);
        } else if (type >= 41 && type <= 50 || type == 73 || type == 79 || type == 99 || type == 100) {
            game.entities[slot].setAnimation(1);
        } else {
            game.entities[slot].setAnimation(3 + game.entities[slot].facing());
        }
        // A damage of 0 keeps whatever configure assigned.
        if (damage != 0) {
            game.entities[slot].power = damage;
        }
        game.entities[slot].frame = 0;
        // A negative owner puts the bullet on team 0.
        if (owner >= 0) {
            game.entities[slot].team = game.entities[owner].team;
        } else {
            game.entities[slot].team = 0;
        }
        // Types 36-40, 51-69 and 85-89 keep the group set by init. Types 35 and below also get
        // mode 1, with their current state reapplied.
        if (game.entities[slot].typeId >= 70 && game.entities[slot].typeId <= 84) {
            if (game.entities[slot].typeId == 82) {
                game.entities[slot].group = 6;
            } else {
                game.entities[slot].group = 7;
            }
        } else if (game.entities[slot].typeId >= 41 && game.entities[slot].typeId <= 50) {
            game.entities[slot].group = 2;
        } else if (game.entities[slot].typeId <= 35) {
            game.entities[slot].group = 2;
            game.entities[slot].mode = 1;
            setUnitState(slot, game.entities[slot].state);
        } else if (game.entities[slot].typeId >= 90) {
            game.entities[slot].group = 6;
        }
    }

    public void updateBullets() {
        for (int i = visibleCount - 1; i >= 0; i--) {
            int j = activeIndices[i];
            if (game.entities[j].state != 0) {
                if (game.entities[j].typeId > 5 && game.entities[j].typeId <= 35) {
                    // While the flash runs with a limit of 31 or less, or while flashing is set,
                    // types 6 to 35 update only in states 5, 6, 10 and 11. Their other states stay
                    // frozen.
                    if (animFrame >= 0 && animLimit <= 31 || flashing) {
                        if (game.entities[j].state == 5 || game.entities[j].state == 6 || game.entities[j].state == 10 || game.entities[j].state == 11) {
                            game.entities[j].update();
                        }
                    } else {
                        game.entities[j].update();
                    }
                } else {
                    game.entities[j].update();
                }
            }
            // Cooldown and delay count down only while currentState is 41.
            if (currentState == GAME_NORMAL) {
                if (game.entities[j].cooldown > 0) {
                    game.entities[j].cooldown--;
                }
                if (game.entities[j].delay > 0) {
                    game.entities[j].delay--;
                }
            }
            if (game.entities[j].state == 11) {
                // Steps 10 pixels along the facing direction, offset vertically by elevation, with
                // a reach of 10 + |elevation|.
                moveEntity(j, game.entities[j].x + ((game.entities[j].facing() << 1) - 1) * 10, game.entities[j].y + game.entities[j].knockY, 10 + Math.abs(game.entities[j].knockY), false);
            }
        }

        if (effectCounter > 0) {
            effectCounter--;
            // The four bonuses are cleared together only on the tick the timer reaches 0. A timer
            // already at 0 leaves them untouched.
            if (effectCounter == 0) {
                attackBonus = 0;
                defenseBonus = 0;
                extraSpeed = 0;
                critChanceBonus = 0;
            }
        }

        // Assumes world.effects has at least 20 entries.
        for (int i = 19; i >= 0; i--) {
            if (game.texts[i].state != 0) {
                game.texts[i].tick();
            }
        }
    }

    public void collectVisible() {
        visibleCount = 0;
        // Scans every slot from the end of the bullet range down to 0. The window is the 240x320
        // screen plus a 160 margin on each side, so x runs from camera.x-160 to camera.x+400 and y
        // from camera.y-160 to camera.y+480.
        for (int i = game.bulletBase + LevelData.bulletCount - 1; i >= 0; i--) {
            if (game.entities[i].x < game.camera.x - 160 || game.entities[i].x > game.camera.x + 240 + 160 || game.entities[i].y < game.camera.y - 160 || game.entities[i].y > game.camera.y + 320 + 160)
            {
                // Off-screen entities in group 6 or 7 are retired to state 0, except types 36 to
                // 40. Other off-screen entities are left as they are but not listed.
                if ((game.entities[i].group == 6 || game.entities[i].group == 7) && (game.entities[i].typeId < 36 || game.entities[i].typeId > 40)) {
                    // The first live type 98, 91 or 94 culled while bombActive is 0 moves
                    // accumulated into damageTotal, zeroes accumulated and sets bombActive. Each
                    // one zeroes animDuration.
                    if ((game.entities[i].typeId == 98 || game.entities[i].typeId == 91 || game.entities[i].typeId == 94) && game.entities[i].state != 0) {
                        if (bombActive != 0) {
                            animDuration = 0;
                        } else {
                            damageTotal = accumulated;
                            accumulated = 0;
                            bombActive = 1;
                            animDuration = 0;
                        }
                    }
                    setUnitState(i, (byte) 0);
                }
                // Type 40 stays in the active list even off-screen.
                if (game.entities[i].typeId == 40) {
                    activeIndices[visibleCount++] = i;
                }
            } else {
                activeIndices[visibleCount++] = i;
            }
        }

        // order by layer, then by y, for drawing
        for (int i = visibleCount - 1; i > 0; i--) {
            // After pass i, position i holds the smallest of positions 0..i, so the list ends
            // descending by layer, then by y. Walking from visibleCount-1 down therefore reaches
            // the lowest layer and smallest y first.
            for (int j = i - 1; j >= 0; j--) {
                if (game.entities[activeIndices[i]].layer > game.entities[activeIndices[j]].layer || game.entities[activeIndices[i]].layer == game.entities[activeIndices[j]].layer && game.entities[activeIndices[i]].y > game.entities[activeIndices[j]].y) {
                    int tmp = activeIndices[i];
                    activeIndices[i] = activeIndices[j];
                    activeIndices[j] = tmp;
                }
            }
        }
    }

    public void enterStage() {
        // Column 2 of the stage row is remapped: 6 becomes 2, 7 becomes 4, 4 and 5 drop by one,
        // and 3 or less is kept.
        int midiId = LevelData.stageInfo[levelIndex][2];
        if (midiId == 6) {
            midiId = 2;
        } else if (midiId == 7) {
            midiId = 4;
        } else if (midiId > 3) {
            midiId--;
        }
        // The player is rebuilt only when the track differs or no player exists. gc runs between
        // release and creation so the old player's memory can be reclaimed first.
        if (GameCanvas.soundPlayer != null && GameCanvas.soundPlayer.currentMidiId != midiId) {
            GameCanvas.soundPlayer.closePlayer();
            GameCanvas.soundPlayer = null;
            System.gc();
            GameCanvas.soundPlayer = new MidiPlayer();
        } else if (GameCanvas.soundPlayer == null) {
            System.gc();
            GameCanvas.soundPlayer = new MidiPlayer();
        }
        // musicState becomes 2 only when playback starts.
        if (GameCanvas.soundPlayer.playMidi(1, midiId)) {
            GameCanvas.musicState = 2;
        }
    }

    /**
     * Returns 1, -1, or 0 for any pair not listed. It is not symmetric: (0,2) gives 1 but (2,0)
     * gives -1.
     */
    public byte getAffinity(short first, short second) {
        if (first == 0) {
            if (second == 2 || second == 1 || second == 3 || second == 4 || second == 5 || second == 7 || second == 10 || second == 0) {
                return 1;
            }
        } else if (first == 1) {
            if (second == 2 || second == 1 || second == 4 || second == 5 || second == 7) {
                return 1;
            }
        } else if (first == 2) {
            if (second == 2 || second == 5 || second == 6) {
                return 1;
            }
            if (second == 0 || second == 1) {
                return -1;
            }
        } else if (first == 3) {
            if (second == 5) {
                return 1;
            }
            if (second == 0) {
                return -1;
            }
        } else if (first == 4) {
            if (second == 0 || second == 1) {
                return -1;
            }
        } else if (first == 5) {
            if (second == 6 || second == 7) {
                return 1;
            }
            if (second == 0 || second == 1 || second == 2 || second == 3) {
                return -1;
            }
        } else if (first == 6) {
            if (second == 2 || second == 5) {
                return -1;
            }
        } else if (first == 7) {
            if (second == 0 || second == 1 || second == 5) {
                return -1;
            }
        } else if (first == 10 && second == 0) {
            return -1;
        }
        return 0;
    }

    /**
     * -1 clears all four menu fields, and -2 sets flags to 2. Any other value sets flags to 1 and
     * raises firstFrame. The result is the decimal text of value.
     */
    public String formatState(int value) {
        firstFrame = false;
        switch (value) {
            case -1:
                flags = 0;
                menuTimer = 0;
                cellSize = 0;
                blockTimer = 0;
                break;

            case -2:
                flags = 2;
                menuTimer = 0;
                break;

            default:
                flags = 1;
                menuTimer = 0;
                firstFrame = true;
                break;
        }
        return (new StringBuffer()).append(value).append("").toString();
    }

    public static void clearBuffers() {
        int i = 0;
        byte buffer[] = new byte[4];
    }

    public static void checkResource(int id) {
        byte buffer[] = new byte[4];
        int j = 0;
        if (GameCanvas.recordStore.read(id) == null) {
            return;
        }
    }

    public void handleEvent(int index, Effect effect) {
    }

    /**
     * Spawns up to 8 bullets, continuing the slot search from the previous hit. On overflow the
     * bullets already spawned stay.
     */
    public void fireSkill(int owner, short type) {
        int slot = game.bulletBase;
        int originX = game.entities[owner].x;
        int originY = game.entities[owner].y;
        int delayStep = 2;
        for (int k = 8 - 1; k >= 0; k--) {
            while (game.entities[slot].state > 0) {
                slot++;
                if (slot == game.bulletBase + LevelData.bulletCount) {
                    System.out.println("resetSkill01 failed. Bullet overflow.");
                    return;
                }
            }

            game.entities[slot].init(type);
            if (owner == game.playerIndex) {
                game.entities[slot].group = 6;
            } else {
                game.entities[slot].group = 7;
            }
            setUnitState(slot, (byte) 1);
            game.entities[slot].speed = 0;
            game.entities[slot].phase = 1;
            switch (k) {
                case 8:
                    game.entities[slot].x = originX;
                    game.entities[slot].y = originY - 40;
                    game.entities[slot].delay = (byte) (delayStep << 1);
                    break;

                case 7:
                    game.entities[slot].x = originX;
                    game.entities[slot].y = originY + 40;
                    game.entities[slot].delay = (byte) (delayStep << 1);
                    break;

                case 6:
                    game.entities[slot].x = originX - 40;
                    game.entities[slot].y = originY;
                    game.entities[slot].delay = (byte) (delayStep << 1);
                    break;

                case 5:
                    game.entities[slot].x = originX + 40;
                    game.entities[slot].y = originY;
                    game.entities[slot].delay = (byte) (delayStep << 1);
                    break;

                // Diagonal bullets 32 away wait 2 ticks, those 40 away wait 4, and the centre one
                // none.
                case 4:
                    game.entities[slot].x = originX - 32;
                    game.entities[slot].y = originY - 32;
                    game.entities[slot].delay = (byte) delayStep;
                    break;

                case 3:
                    game.entities[slot].x = originX - 32;
                    game.entities[slot].y = originY + 32;
                    game.entities[slot].delay = (byte) delayStep;
                    break;

                case 2:
                    game.entities[slot].x = originX + 32;
                    game.entities[slot].y = originY - 32;
                    game.entities[slot].delay = (byte) delayStep;
                    break;

                case 1:
                    game.entities[slot].x = originX + 32;
                    game.entities[slot].y = originY + 32;
                    game.entities[slot].delay = (byte) delayStep;
                    break;

                case 0:
                    game.entities[slot].x = originX;
                    game.entities[slot].y = originY;
                    game.entities[slot].delay = 0;
                    break;
            }
            placeBullet(slot, owner, originX, originY, game.entities[slot].speed, game.entities[slot].speed);
        }
    }

    // positions a bullet relative to its source, rotated by the source's direction
    public void placeBullet(int bullet, int source, int offsetX, int offsetY, int speedX, int speedY) {
        if (game.entities[source].direction == 0) {
            game.entities[bullet].x = game.entities[source].x + offsetY;
            game.entities[bullet].y = game.entities[source].y - offsetX;
            game.entities[bullet].vx = (byte) speedY;
            game.entities[bullet].vy = (byte) -speedX;
        } else if (game.entities[source].direction == 1) {
            game.entities[bullet].x = game.entities[source].x + offsetX;
            game.entities[bullet].y = game.entities[source].y + offsetY;
            game.entities[bullet].vx = (byte) speedX;
            game.entities[bullet].vy = (byte) speedY;
        } else if (game.entities[source].direction == 2) {
            game.entities[bullet].x = game.entities[source].x - offsetY;
            game.entities[bullet].y = game.entities[source].y + offsetX;
            game.entities[bullet].vx = (byte) -speedY;
            game.entities[bullet].vy = (byte) speedX;
        } else if (game.entities[source].direction == 3) {
            game.entities[bullet].x = game.entities[source].x - offsetX;
            game.entities[bullet].y = game.entities[source].y - offsetY;
            game.entities[bullet].vx = (byte) -speedX;
            game.entities[bullet].vy = (byte) -speedY;
        }
    }

    public void drawFlash(Graphics graphics) {
        byte pattern[] = {
            0, 0, 1, 1, 0, 1, 1, 0, 1, 0,
            0, 1, 1, 0, 1, 0, 0, 0, 1, 1,
            0, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1
        };

        // animFrame -1 means idle. The increment comes before drawing, so pattern[0] is never
        // shown. The flash ends at animLimit or after the 31 pattern entries, whichever comes
        // first.
        if (animFrame < 0) {
            return;
        }
        animFrame++;
        if (animFrame >= animLimit || animFrame >= pattern.length) {
            animFrame = -1;
            return;
        }
        graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
        // Pattern 0 draws red (0xFF0000), pattern 1 white (0xFFFFFF).
        graphics.setColor(flashColors[pattern[animFrame]]);
        graphics.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
    }

    /** Load stage 0: the map's script records into the scheduler in file order; tutorial data. */
    void loadScripts() {
        int[][] rec = LevelData.RECORDS[mapId];
        for (int i = 0; i < rec.length && !endlessMode; i++) {
            ScriptScheduler.addScript(LevelData.node(rec[i]));
        }
        if (mapId == 0) {
            short[][] o = LevelData.OBJECTS[0];
            for (int i = 0, n = 0; i < o.length && n < 6; i++) {
                if (o[i][0] >= 6 && o[i][0] <= 35) {
                    unitIds[n++] = (byte) i;
                }
            }
            short[][] w = LevelData.WAYPOINTS[0];
            for (int i = 0; i < w.length; i++) {
                if (w[i][2] == 1 || w[i][2] == 2) {
                    targetPos[w[i][2] * 2 - 2] = w[i][0];
                    targetPos[w[i][2] * 2 - 1] = w[i][1];
                }
            }
        }
    }

    /** reloadBattle: what load stages +2..+4 do, for a map loaded at once by game.load. */
    void setupBattle() {
        activeIndices = new int[game.entityCount + LevelData.bulletCount];
        if (GameState.session == null) {
            GameState.session = game.entities[game.playerIndex];
        }
        game.entities[game.playerIndex].frozen = false;
        game.camera.reset();
        int w = game.mapColumns << game.tileShiftX, h = game.mapRows << game.tileShiftY;
        letterboxX = w < 240 ? 240 - w >> 1 : 0;
        letterboxY = h < ViewportTracker.viewHeight ? 40 + (ViewportTracker.viewHeight - h >> 1) : 40;
        collectVisible();
        refreshTargets();
        if (endlessMode) {
            spawnWave();
        }
        applySlotEffect();
        enterStage();
    }
}
