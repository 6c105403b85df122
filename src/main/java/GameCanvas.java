import javax.microedition.lcdui.*;

public class GameCanvas {
    public static int stateTimer;
    public static int frameCounter;
    public static int nextState;
    public static boolean continueGame;
    public static boolean stateLoaded;
    public static boolean storyActive;
    public static int[][][] mapCache;
    public static int[][][] particles;
    public static TextBox textBox;
    public static ListView listWidget;
    public static int lineHeight;
    public static Font baseFont;
    public static Font currentFont;
    public static int panelSkin;
    public static int medalBaseImage;
    public static int levelUpImageId;
    public static byte[] stageRanks;
    public static int totalScore;
    public static int totalCombo;
    public static byte highestLevel;
    public static int[] stageProgress;
    public static int[] stageGoals;
    public static int[] statDisplay;
    public static java.util.Random random;
    public static MidiPlayer soundPlayer;
    public static int musicState;
    public static ImageCache imageCache;
    public static SaveStore recordStore;
    public static void drawBackground(Graphics g, int y, int h) {
        
    }
    public static void drawSoftKeyLabel(Graphics g, int x, int y, int h, byte which) {
        
    }
    public static void drawStripEdges(Graphics g, int y) {
        
    }
    public byte chapter;
    public byte stage;
    public byte progress;
    public int textProgress;
    public int textScroll;
    public int menuCursor;
    public int menuScroll;
    public int oldClipX;
    public byte lives;
    public Display display;
    public void playSound(byte mode) {
        
    }
    public void stepText(byte n) {
        
    }
    public void saveProgress() {
        
    }
    public byte[] buildSaveData() {
        return null;
    }
    public void prepareBoard() {
        
    }
    public void addEffect(int a, int b, int x, int y, int c, int d, int e, boolean f) {
        
    }
    public void drawParticles(Graphics g, int[][] p, int color, int a, int b, boolean f) {
        
    }
    public boolean particleFinished(int[][] p) {
        return false;
    }
}
