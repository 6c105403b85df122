/**
 * Static level tables. Maps are indexed by map id (GameConstants.battleMode):
 * - MAPS[id] = {layout, flags, area}: tile layout index into LAYOUTS; flags (GameConstants.flags):
 *   1 normal, 2 arena (once every group-2 level object is gone, records with id -2 run); area =
 *   dirtyFlag, the map's area index within its stage.
 * - LAYOUTS[l] = tile rows, one char per 16x16 tile (TILE_SHIFT): '0' floor, '2' road (free),
 *   '1' wall and '8' water block (a collisionLayer of 1 lets flyers over '8').
 * - WAYPOINTS[id] = rows {x, y, waypointId}; entrance id (cursorSprite, opcode -3 targetId) = the
 *   waypoint with that id, -1 = the player row's position. On map 0, ids 1 and 2 are the tutorial's
 *   two walk targets.
 * - OBJECTS[id] = rows {type, x, y, level, dropFlag, scriptId, nameIndex, script, dir, group, team,
 *   aiMode, behavior, respawnTimer, path}; trailing columns may be left off and take the defaults
 *   of Game.loadStep (level 1, dropFlag 1 for enemies, scriptId -1, nameIndex 0, script -1, dir 3,
 *   group/team/aiMode by type, behavior 0, respawnTimer 0, path -1). script = row of RECORDS[id]
 *   used as the object's own node; path = first node of PATHS[id] (Session.scriptIndex). Object i
 *   becomes entities[i]; type 0..5 is the player (kept across -3 map changes).
 * - RECORDS[id] = script records {id, op, trigger, status, param, targetId, nextScript, elseId}
 *   (ScriptNode fields); all go to ScriptScheduler in file order; id -1 rows are never queued (use
 *   them as per-object nodes), id 0 is queued at load, id -2 when an arena map is cleared.
 * - PATHS[id] = path nodes {targetX, targetY, next, op, trigger, param, targetId} (Game.scripts).
 * Stage i = chapter*4+stage starts at stageInfo[i] = {firstMapId, firstArea, theme, timeLimit}.
 */
public class LevelData {
    public static byte[] scripts = {-21, -17, -16, -15, -13, -11, -9};
    public static int bulletCount = 40;
    public static final int TILE_SHIFT = 4;

    public static int[][] stageInfo = {
        {0, 0, 1, -180}, {1, 0, 1, -180}, {2, 0, 1, -180}, {3, 0, 1, 300},
        {4, 0, 2, -180}, {5, 0, 2, -180}, {6, 0, 2, -180}, {7, 0, 2, 300},
        {8, 0, 3, -180}, {9, 0, 3, -180}, {10, 0, 4, -180}, {11, 0, 4, 300},
        {12, 0, 5, -180}, {13, 0, 5, -180}, {14, 0, 6, -180}, {15, 0, 6, 300},
        {16, 0, 7, -240}, {17, 0, 7, -240}, {18, 0, 7, -240}, {19, 0, 7, 360}};

    private static final short[][] ONE_AREA = {{70, 50, 100, 80}};
    private static final short[][] MARK = {{150, 60, 8, 8}};
    public static short[][][] boardAreas = {
        ONE_AREA, {{30, 50, 80, 80}, {130, 50, 80, 80}}, ONE_AREA, ONE_AREA, ONE_AREA, ONE_AREA, ONE_AREA,
        ONE_AREA, ONE_AREA, ONE_AREA, ONE_AREA, ONE_AREA, ONE_AREA, ONE_AREA, ONE_AREA, ONE_AREA, ONE_AREA,
        ONE_AREA, ONE_AREA, ONE_AREA};
    public static short[][][] boardMarks = {
        MARK, {{190, 60, 8, 8}}, MARK, MARK, MARK, MARK, MARK, MARK, MARK, MARK, MARK, MARK, MARK, MARK,
        MARK, MARK, MARK, MARK, MARK, MARK};

    /** Endless wave pools (all enemy type ids 6..35 that ItemBalance.configure knows). */
    public static final byte[] COMMON = {6, 7, 8, 9, 10};
    public static final byte[] MEDIUM = {16, 17, 18, 19};
    public static final byte[] LARGE = {26, 27, 28, 29, 30, 31};

    public static final String[][] LAYOUTS = {
        {   // 0: field 30x20
            "111111111111111111111111111111",
            "100000000000000000000000000001",
            "100000000000000000000000000001",
            "100000000000000000000000000001",
            "100011000000000000000000110001",
            "100011000000000000000000110001",
            "100000000000000000000000000001",
            "100000000000008880000000000001",
            "100000000000008880000000000001",
            "122222222222222222222222222221",
            "122222222222222222222222222221",
            "100000000000000000000000000001",
            "100000000000000000000000000001",
            "100000000110000000000110000001",
            "100000000110000000000110000001",
            "100000000000000000000000000001",
            "100000000000000000000000000001",
            "100000000000000000000000000001",
            "100000000000000000000000000001",
            "111111111111111111111111111111"},
        {   // 1: corridor 40x18
            "1111111111111111111111111111111111111111",
            "1111111111111111111111111111111111111111",
            "1000000000000000000000000000000000000001",
            "1000000000000000000000000000000000000001",
            "1000001100000000110000000011000000000001",
            "1000001100000000110000000011000000000001",
            "1000000000000000000000000000000000000001",
            "1222222222222222222222222222222222222221",
            "1222222222222222222222222222222222222221",
            "1000000000000000000000000000000000000001",
            "1000000000000000000000000000000000000001",
            "1000000000110000000011000000001100000001",
            "1000000000110000000011000000001100000001",
            "1000000000000000000000000000000000000001",
            "1000000000000000000000000000000000000001",
            "1000000000000000000000000000000000000001",
            "1111111111111111111111111111111111111111",
            "1111111111111111111111111111111111111111"},
        {   // 2: arena 24x24
            "111111111111111111111111",
            "100000000000000000000001",
            "100000000000000000000001",
            "100000000000000000000001",
            "100011000000000000110001",
            "100011000000000000110001",
            "100000000000000000000001",
            "100000000000000000000001",
            "100000000022220000000001",
            "100000000022220000000001",
            "100000000022220000000001",
            "100000000022220000000001",
            "100000000022220000000001",
            "100000000022220000000001",
            "100000000000000000000001",
            "100000000000000000000001",
            "100000000000000000000001",
            "100011000000000000110001",
            "100011000000000000110001",
            "100000000000000000000001",
            "100000000000000000000001",
            "100000000000000000000001",
            "100000000000000000000001",
            "111111111111111111111111"}};

    public static final short[][] MAPS = {
        {0, 1, 0}, {1, 2, 0}, {0, 2, 0}, {2, 2, 0}, {1, 2, 0}, {0, 2, 0}, {1, 2, 0}, {2, 2, 0},
        {0, 2, 0}, {1, 2, 0}, {0, 2, 0}, {2, 2, 0}, {1, 2, 0}, {0, 2, 0}, {1, 2, 0}, {2, 2, 0},
        {0, 2, 0}, {1, 2, 0}, {0, 2, 0}, {2, 2, 0}, {2, 2, 1}};

    // Entrances per layout: field, corridor, arena.
    private static final short[][] W0 = {{48, 160, 0}};
    private static final short[][] W1 = {{48, 128, 0}};
    private static final short[][] W2 = {{64, 192, 0}};
    public static final short[][][] WAYPOINTS = {
        {{48, 160, 0}, {160, 160, 1}, {300, 160, 2}},
        W1, W0, W2, W1, W0, W1, W2, W0, W1, W0, W2, W1, W0, W1, W2, W0, W1, W0, W2, W2};

    public static final short[][][] OBJECTS = {
        {{0, 48, 160, 1, 0, 0}, {6, 300, 90}, {6, 330, 200}, {6, 380, 120}, {7, 420, 200}, {6, 420, 260},
            {7, 260, 260}, {161, 440, 160, 1, 0, 5, 0, 7, 3, 3}},
        {{0, 48, 128}, {6, 250, 80}, {6, 300, 180}, {7, 420, 100}, {7, 500, 232}, {39, 400, 216},
            {40, 200, 128}, {52, 160, 140}},
        {{0, 48, 160}, {61, 120, 100, 1, 0, 1, 2, 0}, {6, 300, 90}, {7, 320, 220}, {6, 400, 150}},
        {{0, 64, 192}, {6, 260, 80}, {7, 280, 300}, {26, 300, 190, 3, 1, -1, 3}},
        {{0, 48, 128}, {8, 250, 80}, {8, 300, 180}, {9, 420, 100}, {9, 500, 232}, {9, 300, 128, 1, 1, 7, 0, -1, 3, 2, 0, 3, 0, 0, 0}},
        {{0, 48, 160}, {8, 300, 90}, {9, 320, 220}, {8, 400, 150}, {9, 420, 260}},
        {{0, 48, 128}, {8, 300, 90}, {9, 420, 180}, {9, 560, 100}, {8, 580, 200}},
        {{0, 64, 192}, {8, 260, 80}, {9, 280, 300}, {27, 300, 190, 3, 1, -1, 4}},
        {{0, 48, 160}, {10, 300, 90}, {10, 320, 220}, {16, 400, 150}},
        {{0, 48, 128}, {10, 250, 80}, {16, 420, 180}, {10, 560, 100}, {16, 580, 200}},
        {{0, 48, 160}, {10, 300, 90}, {16, 320, 220}, {10, 400, 150}, {16, 420, 260}},
        {{0, 64, 192}, {10, 260, 80}, {16, 280, 300}, {28, 300, 190, 3, 1, -1, 5}},
        {{0, 48, 128}, {17, 250, 80}, {18, 420, 180}, {19, 560, 100}},
        {{0, 48, 160}, {17, 300, 90}, {18, 320, 220}, {19, 400, 150}},
        {{0, 48, 128}, {18, 300, 90}, {19, 420, 180}, {17, 560, 100}, {18, 580, 200}},
        {{0, 64, 192}, {17, 260, 80}, {19, 280, 300}, {29, 300, 190, 3, 1, -1, 6}},
        {{0, 48, 160}, {16, 300, 90}, {18, 320, 220}, {19, 400, 150}, {17, 420, 260}},
        {{0, 48, 128}, {19, 300, 90}, {17, 420, 180}, {30, 560, 130, 3, 1, -1, 7}},
        {{0, 48, 160}, {18, 300, 90}, {16, 320, 220}, {19, 400, 150}, {17, 420, 260}},
        {{0, 64, 192}, {26, 200, 90, 2}, {28, 280, 300, 2}, {31, 300, 190, 3, 1, -1, 8}},
        {{0, 64, 192}, {6, 260, 80}, {7, 280, 300}, {7, 300, 190, 2}}};

    private static final int[][] END = {{-2, -24, 0, 0, 0, -1, -1, -1}};
    public static final int[][][] RECORDS = {
        {{0, -6, 16, 0, 0, -1, 1, 2}, {1, -8, 0, 0, 0, -1, -1, -1}, {1, 2, 0, 0, 0, -1, -1, -1}, {2, -24, 0, 0, 0, -1, -1, -1},
            {12, -13, 0, 0, 0, 0, -1, -1}, {13, -12, 0, 0, 0, -1, -1, -1}, {15, -12, 0, 0, 0, -1, -1, -1},
            {-1, -3, 5, 2, 0, 0, -1, -1}},
        {{-2, -3, 0, 0, 20, 0, -1, -1}},
        {{-1, -18, 5, 2, 0, -1, -1, -1}, {-2, -24, 0, 0, 0, -1, -1, -1}},
        END, {{0, -4, 0, 0, 0, -1, 1, -1}, {1, -7, 0, 0, 40, -1, 2, -1}, {2, -8, 0, 0, 5, -1, 3, -1},
            {3, -10, 0, 0, 4, -1, 4, -1}, {4, -29, 0, 0, 5, -1, 5, -1}, {5, -5, 0, 0, 0, -1, -1, -1}, {0, -24, -1, 0, 0, -1, -1, -1}},
        END, END, END, END, END, END, END, END, END, END, END, END, END, END, END, END};

    public static final int[][][] PATHS = {
        {}, {}, {}, {}, {{220, 128, 1, -12, 1, 0, -1}, {180, 128, -1, -15, 1, 2, -1}}, {}, {}, {}, {}, {}, {}, {}, {}, {},
        {}, {}, {}, {}, {}, {}, {}};

    /** A ScriptNode from a RECORDS row. */
    static ScriptNode node(int[] r) {
        ScriptNode s = new ScriptNode();
        s.id = r[0];
        s.state = (byte) r[1];
        s.trigger = r[2];
        s.status = r[3];
        s.param = r[4];
        s.targetId = (short) r[5];
        s.nextScript = (short) r[6];
        s.elseId = r[7];
        s.next = -1;
        return s;
    }
}
