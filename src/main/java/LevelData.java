import javax.microedition.lcdui.*;

public class LevelData {
    public static byte[] scripts;
    public static int bulletCount;
    public static int[][] stageInfo;
    public static short[][][] boardAreas;
    public static short[][][] boardMarks;
}
