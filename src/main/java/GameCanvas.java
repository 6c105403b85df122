/*
 * Runs the game loop and the screens that sit outside a level. The constructor loads fonts, panel
 * images and records 3 (stage ranks), 1 (vibration) and 2 (progress). start opens the screen in
 * nextState and starts a thread; every 50 ms frame opens a newly requested screen, drains keys
 * queued by the UI thread, then ticks and paints either the level (gc, screen 0) or the current
 * canvas page. Screen codes: -6 is the main menu, or a pause prompt over a loaded level; -13 and
 * -14 are the stage board and story; -30 a purchase; -32 revive; any other code resumes the level.
 * startLevel builds a new GameConstants, and stop writes records 2 and 3.
 */
import java.io.*;
import java.util.Random;
import javax.microedition.lcdui.*;

/**
 * The canvas: runs the 50 ms loop, maps device keys to the game's logical keys, holds the state
 * shared by all screens, and shows the canvas-level screens (codes below 40 that GameConstants
 * requests through nextState; 0 = the running level).
 */
public class GameCanvas extends Canvas implements Runnable {
    public static int fadeTimer;
    public static int frameCounter;
    /**
     * The first screen opened by start is the main menu.
     */
    public static int nextState = -6;
    public static boolean continueGame;
    public static boolean stateLoaded;
    public static boolean storyActive;
    public static int[][][] mapCache = new int[8][][];
    /**
     * Up to 24 particle bursts at once; a null slot is free, and addEffect takes the first one.
     */
    public static int[][][] particles = new int[24][][];
    public static TextBox textBox;
    public static ListView listWidget;
    /**
     * Row height of lists and buttons: the small font's height plus 4 px.
     */
    public static int lineHeight;
    public static Font baseFont;
    public static Font currentFont;
    public static int panelSkin = -1;
    public static int medalBaseImage = -1;
    public static int levelUpImageId = -1;
    /**
     * Record 3; the constructor replaces the whole array with the saved bytes, whatever their
     * length.
     */
    public static byte[] stageRanks = new byte[20];
    public static int totalScore;
    public static int totalCombo;
    public static byte highestLevel;
    /**
     * Saved in record 2, paired with GameConstants.itemCounts.
     */
    public static int[] stageProgress = new int[6];
    public static int[] stageGoals = {1, 1, 1, 1, 1, 1};
    public static int[] statDisplay = new int[13];
    public static Random random = new Random();
    public static MidiPlayer soundPlayer = new MidiPlayer();
    public static int musicState;
    public static ImageCache imageCache = new ImageCache();
    public static SaveStore recordStore = new SaveStore();

    /** Endless scenes (mapNames order): their source chapter and stage. */
    private static final byte[] SCENES = {0, 1, 0, 3, 0, 2, 2, 3, 3, 0};
    // pages of the canvas screens
    private static final int P_LIST = 0, P_CONFIRM = 1, P_INFO = 2, P_SENDING = 3, P_STORY = 4, P_STAGE = 5;
    // confirm actions
    private static final int A_EXIT = 0, A_WAP = 1, A_MAIN = 2, A_BUY = 3, A_REVIVE = 4;

    public byte chapter;
    public byte stage;
    /**
     * Stages cleared in the story; listChoice turns it into chapter and stage, four stages to a
     * chapter, capped at 19.
     */
    public byte progress;
    public int textProgress;
    public int textScroll;
    public int menuCursor;
    public int menuScroll;
    public int oldClipX;
    /**
     * Offer index shown on screen -30 and used for billing; the revive offer is always 6.
     */
    public byte pendingOffer;
    public Display display;
    AppRecommender recommender;
    GameConstants gc;

    private final GameMidlet midlet;
    private volatile boolean running;
    private volatile boolean paused;
    private int screen = 1; // current screen: 0 = in game, else the canvas screen code
    /**
     * One of the P_ constants; it chooses both the key handling and the drawing.
     */
    private int page;
    private boolean sceneList; // the list page shows the endless scenes, not the main menu
    private String[] options;
    /**
     * One of the A_ constants; it decides what yes and no do on the confirm page.
     */
    private int action;
    /**
     * Negative means the more-games link; 0 and up is a recommendation index.
     */
    private int wapTarget;
    /**
     * Frames left on the sending page before billing runs.
     */
    private int timer;
    /**
     * When set, closing the info page returns to the revive choice instead of the level.
     */
    private boolean infoToRevive;
    /**
     * Ring buffer of queued keys; one slot always stays empty so that keyHead == keyTail means
     * empty, which leaves room for 31 keys.
     */
    private final int[] keys = new int[32];
    private int keyHead;
    private int keyTail;

    /**
     * recommender is not set here, so it must be assigned before start, because opening the main
     * menu reads it.
     */
    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        baseFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        currentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        lineHeight = baseFont.getHeight() + 4;
        textBox = new TextBox();
        listWidget = new ListView();
        panelSkin = ImageBank.load("panelSkin");
        medalBaseImage = ImageBank.load("medalBase");
        levelUpImageId = ImageBank.load("levelUp");
        imageCache.reclaim();
        byte[] data = recordStore.read(3);
        if (data != null) {
            stageRanks = data;
        }
        // Record 2 is written only by saveProgress, so until then listChoice treats the game as
        // having no save.
        data = recordStore.read(1);
        if (data != null) {
            // Any nonzero first byte turns vibration on.
            GameConstants.vibrationEnabled = data[0] != 0;
        }
        data = recordStore.read(2);
        if (data != null) {
            loadSaveData(data);
        } else {
            // first run: create records 1 to 3
            recordStore.save(3, stageRanks);
            recordStore.save(1, new byte[]{(byte) (GameConstants.vibrationEnabled ? 1 : 0)});
        }
    }

    /** Opens the first screen and starts the loop. */
    void start() {
        // Opening the screen before the thread starts means the first frame finds screen equal to
        // nextState and does not reopen it.
        openScreen(nextState);
        running = true;
        new Thread(this).start();
    }

    void resume() {
        paused = false;
        // musicState 2 makes the next canvas-screen tick restart playback through updateMusic.
        musicState = 2;
    }

    void pause() {
        paused = true;
        soundPlayer.stopPlayback();
    }

    /** Ends the loop, closes the player and writes records 2 and 3. */
    void stop() {
        running = false;
        if (soundPlayer != null) {
            soundPlayer.closePlayer();
        }
        saveProgress();
        recordStore.save(3, stageRanks);
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            if (!paused) {
                frame();
            }
            // Sleeps what is left of 50 ms; a frame taking 30 ms sleeps 20, and one over 50 ms
            // still sleeps 1 ms.
            long rest = 50 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: screen request, queued keys, tick, frame counter, paint. */
    void frame() {
        if (nextState != screen) {
            openScreen(nextState);
        }
        int k;
        while ((k = nextKey()) != 0) {
            // Queue entries are the logical key plus 1, negated for a release, so 0 can mean an
            // empty queue; key 0 is queued as 1 when pressed and -1 when released.
            int key = k > 0 ? k - 1 : -k - 1;
            if (k < 0) {
                // releases also reach a level kept under a canvas screen (held moves)
                if (gc != null) {
                    gc.keyReleased(key);
                }
            } else if (screen == 0) {
                // Presses reach the level only while it is the current screen; otherwise the
                // canvas page gets them.
                gc.keyPressed(key);
            } else {
                screenKey(key);
            }
        }
        if (screen == 0) {
            // The level applies a pending state change before ticking.
            gc.changeState();
            gc.tick();
        } else {
            tickScreen();
        }
        if (nextState != screen) {
            openScreen(nextState); // before painting: the result screen frees its images when it requests -13/-14
        }
        frameCounter++;
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        // Every screen paints into the fixed 240x320 area.
        g.setClip(0, 0, 240, 320);
        if (screen == 0) {
            gc.paintState(g);
        } else {
            paintScreen(g);
        }
    }

    protected void keyPressed(int code) {
        queueKey(code, 1);
    }

    protected void keyReleased(int code) {
        queueKey(code, -1);
    }

    /** Queues logical key + 1, negated for a release; handled on the loop thread. */
    private synchronized void queueKey(int code, int sign) {
        int k = logicalKey(code);
        // Keys with no logical mapping, and any key arriving while the queue is full, are dropped.
        if (k >= 0 && (keyTail + 1) % keys.length != keyHead) {
            keys[keyTail] = sign * (k + 1);
            keyTail = (keyTail + 1) % keys.length;
        }
    }

    private synchronized int nextKey() {
        if (keyHead == keyTail) {
            return 0;
        }
        int k = keys[keyHead];
        keyHead = (keyHead + 1) % keys.length;
        return k;
    }

    /** Device key code -> logical key (0..9 digits, 10/11 soft keys, 12 '*'), -1 for none. */
    private int logicalKey(int code) {
        if (code >= KEY_NUM0 && code <= KEY_NUM9) {
            return code - KEY_NUM0;
        }
        switch (code) {
            // The fixed negative codes map onto the keypad layout: up 2, down 8, left 4, right 6,
            // centre 5, and the two soft keys 10 and 11; '#' is ignored.
            case -1: return 2;
            case -2: return 8;
            case -3: return 4;
            case -4: return 6;
            case -5: return 5;
            case -6: return 10;
            case -7: return 11;
            case KEY_STAR: return 12;
            case KEY_POUND: return -1;
        }
        // Other negative codes are tried as game actions, and any exception from getGameAction
        // makes the key unmapped.
        if (code < 0) {
            try {
                switch (getGameAction(code)) {
                    case UP: return 2;
                    case DOWN: return 8;
                    case LEFT: return 4;
                    case RIGHT: return 6;
                    case FIRE: return 5;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    // ---- canvas screens ----

    private void openScreen(int code) {
        // Every screen change restarts text scrolling.
        screen = code;
        textScroll = 0;
        if (code == -6) {
            // Asking for -6 while a normal level is loaded shows the return-to-menu prompt over
            // the level instead of leaving it.
            if (gc != null && stateLoaded && gc.currentState == GameConstants.GAME_NORMAL) {
                confirm(GameStrings.confirmPrompts[2], A_MAIN);
            } else {
                mainMenu();
            }
        } else if (code == -13) {
            page = P_STAGE;
        } else if (code == -14) {
            page = P_STORY;
            setText(GameStrings.chapterStoryTexts[chapter], 200, 200);
        } else if (code == -30) {
            confirm(GameStrings.purchaseDescriptions[pendingOffer], A_BUY);
        } else if (code == -32) {
            openRevive();
        } else {
            // Any code not matched above returns to the level.
            resumePlay();
        }
    }

    /**
     * Frees the running level and its state, and restarts MIDI tune 1 with a new player.
     */
    private void mainMenu() {
        if (gc != null) {
            gc.release();
            gc = null;
        }
        stateLoaded = false;
        soundPlayer.closePlayer();
        soundPlayer = new MidiPlayer();
        if (soundPlayer.playMidi(1, 0)) {
            musicState = 2;
        }
        // Setting nextState as well keeps frame from opening this screen again.
        screen = nextState = -6;
        page = P_LIST;
        sceneList = false;
        int n = recommender.getRecommendationCount();
        // Two fixed entries, then the optional more-games entry, then the recommendations at the
        // end; with more games and 2 recommendations there are 5 options and the recommendations
        // are 3 and 4.
        options = new String[(recommender.hasMoreGames() ? 3 : 2) + n];
        options[0] = GameStrings.sceneMenuItems[2];
        options[1] = GameStrings.sceneMenuItems[3];
        if (recommender.hasMoreGames()) {
            options[2] = recommender.getMoreGamesMessage();
        }
        for (int i = 0; i < n; i++) {
            options[options.length - n + i] = recommender.getRecommendationName(i);
        }
        menuCursor = menuScroll = 0;
    }

    private void openRevive() {
        page = P_CONFIRM;
        action = A_REVIVE;
        options = GameStrings.resurrectionOptions;
        menuCursor = 0;
        // Uses purchase description 6, the same offer tickScreen bills for a revive.
        setText(GameStrings.purchaseDescriptions[6], 192, 116);
    }

    private void confirm(String text, int act) {
        page = P_CONFIRM;
        action = act;
        options = new String[]{GameStrings.yesLabel, GameStrings.noLabel};
        menuCursor = act == A_MAIN ? 1 : 0; // the pause menu starts on "No" (continue)
        setText(text, 192, 116);
    }

    private void info(String text, boolean toRevive) {
        page = P_INFO;
        infoToRevive = toRevive;
        setText(text, 192, 116);
    }

    private void setText(String s, int w, int h) {
        textBox.setFont(baseFont);
        textBox.setSize(w, h);
        textBox.setColor(0xFFFFFF);
        textBox.setText(s);
        // Text longer than one page starts one box height below the top and scrolls up; tickScreen
        // adds 2 per frame and starts over after the text height plus 10.
        textScroll = textBox.getPageCount() > 1 ? -h : 0;
    }

    /** Back to the running level. */
    private void resumePlay() {
        screen = nextState = 0;
        fadeTimer = 0;
    }

    private void screenKey(int k) {
        // Confirm is the centre key or the left soft key.
        boolean ok = k == 5 || k == 10;
        switch (page) {
            case P_LIST:
                if (k == 2 || k == 8) {
                    // Moving up adds length - 1, which wraps like subtracting 1: with 3 options,
                    // up from 0 goes to 2.
                    menuCursor = (menuCursor + (k == 2 ? options.length - 1 : 1)) % options.length;
                } else if (k == 11) {
                    // Back from the scene list returns to the main menu; back from the main menu
                    // asks before exiting.
                    if (sceneList) {
                        mainMenu();
                    } else {
                        confirm(GameStrings.confirmPrompts[1], A_EXIT);
                    }
                } else if (ok) {
                    listChoice();
                }
                break;
            case P_CONFIRM:
                if (k == 2 || k == 4 || k == 6 || k == 8) {
                    // Any direction key flips between the two choices.
                    menuCursor ^= 1;
                } else if (ok && menuCursor == 0) {
                    confirmYes();
                } else if (ok || k == 11) {
                    confirmNo();
                }
                break;
            case P_INFO:
                if (ok || k == 11) {
                    if (infoToRevive) {
                        openRevive();
                    } else {
                        resumePlay();
                    }
                }
                break;
            case P_STORY:
                if (ok) {
                    page = P_STAGE;
                }
                break;
            case P_STAGE:
                if (ok) {
                    // The stage board always starts the story stage held in chapter and stage.
                    continueGame = true;
                    startLevel(-1);
                }
                break;
        }
    }

    private void listChoice() {
        if (sceneList) {
            // An endless run counts as continuing whenever a progress record exists.
            continueGame = recordStore.read(2) != null;
            startLevel(menuCursor);
        } else if (menuCursor == 0) {
            continueGame = recordStore.read(2) != null;
            if (!continueGame) {
                // With no save the story starts at chapter 0, stage 0.
                chapter = stage = progress = 0;
            } else {
                // the story position: the first uncleared stage (the last one once all are cleared)
                int p = Math.min(progress, 19);
                // Progress 6 gives chapter 1, stage 2; progress 25 is capped to 19, giving chapter
                // 4, stage 3.
                chapter = (byte) (p / 4);
                stage = (byte) (p % 4);
            }
            startLevel(-1);
        } else if (menuCursor == 1) {
            sceneList = true;
            options = GameStrings.mapNames;
            menuCursor = 0;
        } else {
            // more games, then the recommendations
            wapTarget = menuCursor - (recommender.hasMoreGames() ? 3 : 2);
            confirm(wapTarget < 0 ? GameStrings.exitWapConfirm
                    : recommender.getRecommendationText(wapTarget) + "%n%" + GameStrings.exitWapConfirm, A_WAP);
        }
    }

    private void confirmYes() {
        switch (action) {
            case A_EXIT:
                midlet.exit();
                break;
            case A_WAP:
                if (wapTarget < 0) {
                    recommender.openMoreGames();
                } else {
                    recommender.openRecommendation(wapTarget);
                }
                midlet.exit();
                break;
            case A_MAIN:
                mainMenu();
                break;
            default: // A_BUY, A_REVIVE
                // Buying and reviving wait 10 frames, about half a second, on the sending page
                // before billing.
                page = P_SENDING;
                timer = 10;
                setText(GameStrings.smsSendingText, 192, 116);
                break;
        }
    }

    private void confirmNo() {
        // Declining an exit or a link returns to the main menu; declining a purchase just resumes
        // the level.
        if (action == A_EXIT || action == A_WAP) {
            mainMenu();
        } else if (action == A_REVIVE) {
            // "back": the fade 42, which goes on to the endless result or leaves the level
            gc.nextState = GameConstants.GAME_FADE_OUT;
            resumePlay();
        } else {
            resumePlay();
        }
    }

    private void tickScreen() {
        // Music is restarted only while a canvas screen is ticking.
        updateMusic((byte) 1);
        if (page != P_LIST && page != P_STAGE && textBox.getPageCount() > 1) {
            textScroll += 2;
            if (textScroll > textBox.getTextHeight() + 10) {
                textScroll = -textBox.height;
            }
        }
        // The timer counts down only on the sending page, and billing runs on the frame it reaches
        // 0.
        if (page == P_SENDING && --timer == 0) {
            int offer = action == A_REVIVE ? 6 : pendingOffer;
            if (SmsBilling.buy(offer)) {
                applyPurchase(offer);
                info(GameStrings.smsSuccessText, false);
            } else {
                // A failed revive leads back to the revive choice through the info page; a failed
                // purchase resumes the level.
                info(GameStrings.smsFailedText, action == A_REVIVE);
            }
        }
    }

    /** What a paid offer gives (reached only when the billing stand-in answers paid). */
    private void applyPurchase(int offer) {
        // Offer 5 raises the level cap to 30, offer 7 runs event opcode -25 for the player, and
        // offer 6 revives the player with full health and energy and levels up once if below the
        // cap.
        Session player = gc.game.entities[gc.game.playerIndex];
        if (offer == 5) {
            GameConstants.maxLevel = 30;
        } else if (offer == 7) {
            ScriptNode node = new ScriptNode();
            node.opcode = -25;
            gc.runEvent(node, -1, gc.game.playerIndex);
        } else if (offer == 6) {
            player.health = player.maxHealth;
            GameConstants.energy = GameConstants.maxEnergy;
            gc.setUnitState(gc.game.playerIndex, (byte) 2);
            if (GameConstants.level < GameConstants.maxLevel) {
                gc.levelUp();
            }
        }
    }

    /** Starts a story stage (scene -1: chapter/stage) or an endless run on scene 0..4. */
    void startLevel(int scene) {
        // Per-stage counters and the eight slot levels start from zero on every stage.
        GameConstants.elapsedSeconds = GameConstants.killCount = GameConstants.leaderKills = 0;
        GameConstants.stageExp = 0;
        GameConstants.paused = false;
        GameConstants.hintVisible = false;
        for (int i = 0; i < 8; i++) {
            GameConstants.slotLevels[i] = 0;
        }
        GameConstants.endlessMode = scene >= 0;
        if (scene >= 0) {
            // SCENES holds chapter and stage pairs; scene 3 reads entries 6 and 7, giving chapter
            // 2, stage 3. Endless runs always use level index 0.
            chapter = SCENES[scene * 2];
            stage = SCENES[scene * 2 + 1];
            GameConstants.levelIndex = 0;
            GameConstants.hintTimer = -3;
        } else {
            // Story levels are numbered four to a chapter: chapter 2, stage 1 is index 9.
            GameConstants.levelIndex = (byte) (chapter * 4 + stage);
        }
        // A stageInfo row gives the map id in [0] and, for the story, the hint timer in [1].
        int[] row = LevelData.stageInfo[chapter * 4 + stage];
        GameConstants.mapId = (short) row[0];
        if (scene < 0) {
            GameConstants.hintTimer = (short) row[1];
        }
        // With cursorSprite -1, loadObjects moves the player only onto a waypoint whose id is -1.
        GameConstants.cursorSprite = -1;
        // A new GameConstants is made for each stage, then reset and enterStage run in that order;
        // stateLoaded lets a later -6 request show the pause prompt.
        gc = new GameConstants(this);
        gc.reset();
        gc.enterStage();
        stateLoaded = true;
        storyActive = scene < 0;
        screen = nextState = 0;
    }

    private void paintScreen(Graphics g) {
        // Every screen except the stage board and the story draws the loaded level behind its
        // panel; without a level they draw the gradient.
        if (gc != null && stateLoaded && screen != -13 && screen != -14) {
            gc.paintState(g);
            g.setClip(0, 0, 240, 320);
        } else {
            drawBackground(g, 0, 320);
        }
        g.setFont(baseFont);
        if (page == P_LIST) {
            String title = sceneList ? GameStrings.sceneMenuItems[0] : null;
            // One row for the title plus one per option, plus 16 px of padding, centred on y 160;
            // with 3 options and 20 px rows that is h 96 and y 112.
            int h = lineHeight * (options.length + 1) + 16;
            int y = 160 - h / 2;
            DrawUtil.drawTiledBorder(g, panelSkin, 30, y, 180, h);
            if (title != null) {
                g.setFont(currentFont);
                DrawUtil.drawOutlinedString(g, title, 120, y + 8, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x562300);
                g.setFont(baseFont);
            }
            for (int i = 0; i < options.length; i++) {
                // Options start one row down, so the title row stays free even when there is no
                // title.
                int ry = y + 8 + lineHeight * (i + 1);
                if (i == menuCursor) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(40, ry, 160, lineHeight);
                }
                ListView.drawLabel(g, options[i], 40, ry, 160, lineHeight, Graphics.HCENTER | Graphics.TOP, i == menuCursor);
            }
            drawSoftKeyLabel(g, 0, 216, 320, (byte) 1);
            drawSoftKeyLabel(g, 0, 216, 320, (byte) 2);
        } else if (page == P_STORY || page == P_STAGE) {
            g.setFont(currentFont);
            DrawUtil.drawOutlinedString(g, GameStrings.chapterTitles[chapter], 120, 40, Graphics.HCENTER | Graphics.TOP, 0x562300, 0xFFFFFF);
            if (page == P_STORY) {
                g.setClip(20, 70, 200, 200);
                textBox.paint(g, 20, 70 - textScroll);
                g.setClip(0, 0, 240, 320);
            } else {
                DrawUtil.drawOutlinedString(g, GameStrings.chapterMapNames[chapter][stage], 120, 150, Graphics.HCENTER | Graphics.TOP, 0x562300, 0xFFFFFF);
                g.setFont(baseFont);
                g.setColor(0xFFFFFF);
                g.drawString(GameStrings.pressLeftSoftKeyPrompt, 120, 280, Graphics.HCENTER | Graphics.TOP);
            }
            drawSoftKeyLabel(g, 0, 216, 320, (byte) 1);
        } else {
            // text panel, with a yes/no (or resurrection) choice on the confirm page
            DrawUtil.drawTiledBorder(g, panelSkin, 0, 86, 240, 156);
            g.setClip(24, 96, 192, 116);
            textBox.paint(g, 24, 96 - textScroll);
            g.setClip(0, 0, 240, 320);
            if (page == P_CONFIRM) {
                for (int i = 0; i < 2; i++) {
                    // Two 96 px buttons, at x 20 and x 124.
                    int x = 20 + i * 104;
                    if (i == menuCursor) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(x, 216, 96, lineHeight);
                    }
                    ListView.drawLabel(g, options[i], x, 216, 96, lineHeight, Graphics.HCENTER | Graphics.TOP, i == menuCursor);
                }
                drawSoftKeyLabel(g, 0, 216, 320, (byte) 2);
            }
            // The sending page shows no confirm marker.
            if (page != P_SENDING) {
                drawSoftKeyLabel(g, 0, 216, 320, (byte) 1);
            }
        }
    }

    // ---- shared drawing ----

    /** Full-screen menu background. */
    public static void drawBackground(Graphics g, int y, int h) {
        // Bands 8 px tall whose red channel rises with i: i * 24 / h is added to the red byte, so
        // halfway down it is 12 above the top band.
        g.setClip(0, y, 240, h);
        for (int i = 0; i < h; i += 8) {
            g.setColor(0x2A1408 + ((i * 24 / h) << 16));
            g.fillRect(0, y + i, 240, 8);
        }
    }

    /** Soft-key label at the bottom corners: 1 = left (confirm), 2 = right (back). */
    public static void drawSoftKeyLabel(Graphics g, int x, int y, int h, byte which) {
        g.setClip(0, 0, 240, 320);
        // Both triangles sit 14 px above h: a green one pointing right at the left corner, a red
        // one pointing left at the right corner.
        int by = h - 14;
        if (which == 1) {
            g.setColor(0x19B400);
            g.fillTriangle(x + 6, by, x + 6, by + 10, x + 16, by + 5);
        } else {
            g.setColor(0xFF2020);
            g.fillTriangle(x + 234, by, x + 234, by + 10, x + 224, by + 5);
        }
    }

    /** Gold strips above and below the loading bar band. */
    public static void drawStripEdges(Graphics g, int y) {
        // Gold lines at y+14..15 and y+46..47, with dark lines just inside them at y+16 and y+45.
        g.setClip(0, 0, 240, 320);
        g.setColor(0xC89B3C);
        g.fillRect(0, y + 14, 240, 2);
        g.fillRect(0, y + 46, 240, 2);
        g.setColor(0x562300);
        g.fillRect(0, y + 16, 240, 1);
        g.fillRect(0, y + 45, 240, 1);
    }

    // ---- sound, text, saving ----

    /** Keeps the music going: starts a tune playMidi has just loaded (musicState 2), looping. */
    public void updateMusic(byte mode) {
        // playMidi leaves musicState at 2; this starts the tune with a loop count of -1 and sets
        // the state to 1, so it starts only once.
        if (musicState == 2 && soundPlayer != null) {
            soundPlayer.startPlayback(-1);
            musicState = 1;
        }
    }

    public void stepText(byte n) {
        textProgress += n;
    }

    public void saveProgress() {
        recordStore.save(2, buildSaveData());
    }

    /** Record 2: progress, chapter/stage, the player's growth and the totals. */
    public byte[] buildSaveData() {
        // Record 2 layout: six bytes, three ints, the three achievedFlags arrays, bonusTable, then
        // six pairs of item count and stage progress. loadSaveData reads the same order, so both
        // must change together.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(progress);
            out.writeByte(chapter);
            out.writeByte(stage);
            out.writeByte(GameConstants.level);
            out.writeByte(GameConstants.maxLevel);
            out.writeByte(highestLevel);
            out.writeInt(GameConstants.expGained);
            out.writeInt(totalScore);
            out.writeInt(totalCombo);
            for (int i = 0; i < 3; i++) {
                out.write(GameConstants.achievedFlags[i]);
            }
            out.write(GameConstants.bonusTable);
            for (int i = 0; i < 6; i++) {
                out.writeInt(GameConstants.itemCounts[i]);
                out.writeInt(stageProgress[i]);
            }
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    private void loadSaveData(byte[] data) {
        // Arrays are filled in place with readFully, so they must have the sizes they had when
        // saved. Short data throws an EOFException that is swallowed: fields read before it keep
        // their new values and the rest keep their old ones.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            progress = in.readByte();
            chapter = in.readByte();
            stage = in.readByte();
            GameConstants.level = in.readByte();
            GameConstants.maxLevel = in.readByte();
            highestLevel = in.readByte();
            GameConstants.expGained = in.readInt();
            totalScore = in.readInt();
            totalCombo = in.readInt();
            for (int i = 0; i < 3; i++) {
                in.readFully(GameConstants.achievedFlags[i]);
            }
            in.readFully(GameConstants.bonusTable);
            for (int i = 0; i < 6; i++) {
                GameConstants.itemCounts[i] = in.readInt();
                stageProgress[i] = in.readInt();
            }
        } catch (IOException e) {
        }
    }

    /** Extra set-up when the stage board opens: nothing is needed. */
    public void prepareBoard() {
    }

    // ---- particles: entry row 0 = {age, life}, rows 1.. = {x, y, dx, dy} ----

    /** Adds a burst of count particles from x,y moving up to w/6, h/6 px per frame, living life frames. */
    public void addEffect(int a, int count, int x, int y, int w, int h, int life, boolean f) {
        // If all 24 slots are taken, the burst is dropped.
        for (int i = 0; i < particles.length; i++) {
            if (particles[i] == null) {
                int[][] p = new int[count + 1][];
                p[0] = new int[]{0, life};
                for (int j = 1; j <= count; j++) {
                    // Each speed is (r - w/2) / 3 with r = DrawUtil.random(w + 1); for w 12, r 0
                    // gives -2 and r 12 gives 2.
                    p[j] = new int[]{x, y, (DrawUtil.random(w + 1) - w / 2) / 3, (DrawUtil.random(h + 1) - h / 2) / 3};
                }
                particles[i] = p;
                return;
            }
        }
    }

    /** Draws one entry as dots of dotSize in color (outlined in outlineColor unless -1) and moves it one frame. */
    public void drawParticles(Graphics g, int[][] p, int color, int outlineColor, int dotSize, boolean gravity) {
        // A burst stays in its slot until something sets that slot back to null; this method only
        // draws, moves and ages it.
        g.setClip(0, 0, 240, 320);
        for (int j = 1; j < p.length; j++) {
            int[] q = p[j];
            if (outlineColor != -1) {
                g.setColor(outlineColor);
                g.drawRect(q[0] - 1, q[1] - 1, dotSize + 1, dotSize + 1);
            }
            g.setColor(color);
            g.fillRect(q[0], q[1], dotSize, dotSize);
            q[0] += q[2];
            q[1] += q[3];
            // With gravity, dy grows by 1 on frames of odd age, that is every other frame.
            if (gravity && p[0][0] % 2 == 1) {
                q[3]++;
            }
        }
        p[0][0]++;
    }

    public boolean particleFinished(int[][] p) {
        // A burst made with life 0 counts as finished from the start.
        return p[0][0] >= p[0][1];
    }
}
