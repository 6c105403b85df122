/*
 * Builds and holds the world of one level and answers tile collision queries. loadStep must run in
 * order: 0 reads the tile layout, waypoints, path nodes and the area globals, 1 loads the HUD
 * images, 2 builds the map objects (and needs step 0's waypoints to place the player), and any
 * higher step fills the remaining bullet slots. init must come first, because the steps use its
 * AnimationTable. The player Session is kept between loads, so a map change reuses it with its
 * stats. paintWorld, tileAt and moveDistance read the tile grid.
 */
import javax.microedition.lcdui.*;

/** The world of one level session: objects, tile map, camera, waypoints, path nodes. */
public class Game {
    /**
     * Slots 0..entityCount-1 hold the map's objects in OBJECTS row order; the rest are bullet
     * slots that step 3 fills.
     */
    public Session[] entities;
    /**
     * Index of the last object row whose type is 5 or less, since loadObjects overwrites it for
     * each such row.
     */
    public int playerIndex;
    public int entityCount;
    /**
     * Equal to entityCount after step 2, so bullet slots start right after the map objects.
     */
    public int bulletBase;
    public ViewportTracker camera;
    public FloatingText[] texts;
    public ScriptNode[] scripts;
    public ScriptScheduler scheduler;
    public Waypoint[] waypoints;
    public int waypointCount;
    public int mapColumns;
    public int mapRows;
    public int tileShiftX;
    public int tileShiftY;
    public int tileWidth;
    public int tileHeight;
    /**
     * load runs steps 0 through loadSteps inclusive, so the default of 3 makes four steps.
     */
    public int loadSteps = 3;
    public AnimationTable animations;
    /**
     * init sets this to the same AnimationTable object as animations.
     */
    public AnimationTable spriteData;
    private byte[][] tiles;
    // The player object, kept across map changes (opcode -3) within the level.
    private Session player;
    /**
     * Indexed by the tile value, so layout digits must stay within 0..8; the entries 3 to 7 are 0
     * and draw black.
     */
    private static final int[] TILE_COLORS = {0x3c6e2a, 0x5a4632, 0x8c7850, 0, 0, 0, 0, 0, 0x2850a0};

    /**
     * Must run before any loadStep, which loads Sessions with animations and builds the camera on
     * this world.
     */
    public void init() {
        animations = new AnimationTable();
        spriteData = animations;
        texts = new FloatingText[20];
        for (int i = 0; i < 20; i++) {
            texts[i] = new FloatingText(this);
        }
        camera = new ViewportTracker(this);
    }

    /**
     * Dropping the kept player means the next loadObjects builds a new player from the object row
     * and GameConstants.level.
     */
    public void release() {
        entities = null;
        player = null;
        tiles = null;
        waypoints = null;
        scripts = null;
        texts = null;
    }

    public void loadStep(int step) {
        int map = GameConstants.mapId;
        if (step == 0) {
            loadMap(map);
        } else if (step == 1) {
            loadHud();
        } else if (step == 2) {
            loadObjects(map);
        } else {
            // Step 3 and above fill every slot from entityCount to the end of the array with a
            // type-70 Session in state 0; per AnimationTable, dead enemies also drop to state 0
            // and their slots get reused for bullets.
            for (int i = entityCount; i < entities.length; i++) {
                entities[i] = new Session((short) 70);
                entities[i].load(animations);
                entities[i].state = 0;
            }
        }
    }

    /**
     * MAPS row: [0] layout index, [1] flags, [2] area index, and an optional [3] animation phase
     * that defaults to 0.
     */
    private void loadMap(int map) {
        short[] info = LevelData.MAPS[map];
        String[] rows = LevelData.LAYOUTS[info[0]];
        mapRows = rows.length;
        mapColumns = rows[0].length();
        tileShiftX = tileShiftY = LevelData.TILE_SHIFT;
        // Tiles are square and a power of two in size; a shift of 4 gives 16-pixel tiles.
        tileWidth = tileHeight = 1 << LevelData.TILE_SHIFT;
        tiles = new byte[mapRows][mapColumns];
        for (int r = 0; r < mapRows; r++) {
            for (int c = 0; c < mapColumns; c++) {
                // Each layout character is a digit, so '8' becomes tile value 8.
                tiles[r][c] = (byte) (rows[r].charAt(c) - '0');
            }
        }
        short[][] w = LevelData.WAYPOINTS[map];
        waypointCount = w.length;
        waypoints = new Waypoint[waypointCount];
        for (int i = 0; i < waypointCount; i++) {
            waypoints[i] = new Waypoint();
            waypoints[i].x = w[i][0];
            waypoints[i].y = w[i][1];
            waypoints[i].id = w[i][2];
        }
        int[][] p = LevelData.PATHS[map];
        scripts = new ScriptNode[p.length];
        for (int i = 0; i < p.length; i++) {
            // Columns 3 to 6 of a path row become record slots 1, 2, 4 and 5 of the node, and the
            // other slots get -1 or 0; columns 0 to 2 then set its target and the index of the
            // next node.
            scripts[i] = LevelData.node(new int[]{-1, p[i][3], p[i][4], 0, p[i][5], p[i][6], -1, -1});
            scripts[i].targetX = p[i][0];
            scripts[i].targetY = p[i][1];
            scripts[i].next = p[i][2];
        }
        GameConstants.areaIndex = (byte) info[2];
        GameConstants.animPhase = (byte) (info.length > 3 ? info[3] : 0);
        // Endless mode ignores the map's own flags and always uses 1.
        GameConstants.flags = (byte) (GameConstants.endlessMode ? 1 : info[1]);
        if (GameConstants.endlessMode) {
            GameConstants.commonTypes = LevelData.COMMON;
            GameConstants.mediumTypes = LevelData.MEDIUM;
            GameConstants.largeTypes = LevelData.LARGE;
            GameConstants.commonTypeRange = 2;
            GameConstants.mediumTypeRange = 2;
            GameConstants.largeTypeRange = 1;
            // Half the map's pixel height minus 40; with 20 rows of 16 px that is 320 / 2 - 40 =
            // 120.
            GameConstants.spawnBaseY = (mapRows << tileShiftY) / 2 - 40;
        }
    }

    /**
     * A slot holding -1 means that image is not loaded yet, so each is loaded once per run;
     * reclaim runs after them all.
     */
    private void loadHud() {
        if (GameConstants.slotC == -1) GameConstants.slotC = ImageBank.load("slotC");
        if (GameConstants.numberFont == -1) GameConstants.numberFont = ImageBank.load("numberFont");
        if (GameConstants.damageFont == -1) GameConstants.damageFont = ImageBank.load("damageFont");
        if (GameConstants.dialogFrame == -1) GameConstants.dialogFrame = ImageBank.load("dialogFrame");
        if (GameConstants.hoverIndex == -1) GameConstants.hoverIndex = ImageBank.load("hoverIndex");
        if (GameConstants.expIcon == -1) GameConstants.expIcon = ImageBank.load("expIcon");
        if (GameConstants.coinIcon == -1) GameConstants.coinIcon = ImageBank.load("coinIcon");
        if (GameConstants.bestSlot == -1) GameConstants.bestSlot = ImageBank.load("bestSlot");
        if (GameConstants.diamondIcon == -1) GameConstants.diamondIcon = ImageBank.load("diamondIcon");
        if (GameConstants.gemIcon == -1) GameConstants.gemIcon = ImageBank.load("gemIcon");
        if (GameConstants.heartIcon == -1) GameConstants.heartIcon = ImageBank.load("heartIcon");
        if (GameConstants.shadowIcon == -1) GameConstants.shadowIcon = ImageBank.load("shadowIcon");
        if (GameConstants.barImage == -1) GameConstants.barImage = ImageBank.load("barImage");
        if (GameConstants.slotN == -1) GameConstants.slotN = ImageBank.load("slotN");
        if (GameConstants.slotO == -1) GameConstants.slotO = ImageBank.load("slotO");
        if (GameConstants.slotP == -1) GameConstants.slotP = ImageBank.load("slotP");
        if (GameConstants.slotR == -1) GameConstants.slotR = ImageBank.load("slotR");
        GameCanvas.imageCache.reclaim();
    }

    /**
     * Object rows may be shorter than the full record; a missing column k gives def, so a 3-column
     * row gets level 1.
     */
    private static int col(short[] r, int k, int def) {
        return r.length > k ? r[k] : def;
    }

    private void loadObjects(int map) {
        short[][] objs = LevelData.OBJECTS[map];
        entityCount = bulletBase = objs.length;
        entities = new Session[entityCount + LevelData.bulletCount];
        for (int i = 0; i < entityCount; i++) {
            short[] r = objs[i];
            int t = r[0];
            boolean enemy = t >= 6 && t <= 35;
            Session u;
            if (t <= 5) {
                playerIndex = i;
            }
            // When the level already has a player, it is reused as is: only its state, position
            // and direction are set again, keeping level, health and other stats.
            if (t <= 5 && player != null) {
                u = player;
                u.state = 2;
            } else {
                u = new Session((short) t);
                u.load(animations);
                u.layer = 3;
                u.level = t <= 5 ? GameConstants.level : col(r, 3, 1);
                u.dropFlag = col(r, 4, enemy ? 1 : 0);
                u.scriptId = (short) col(r, 5, -1);
                u.nameIndex = col(r, 6, 0);
                if (col(r, 7, -1) >= 0) {
                    u.script = LevelData.node(LevelData.RECORDS[map][r[7]]);
                }
                // Default group by type: player 0; enemies 6..35 and types 41..50 get 2; 51 and 54
                // get 5; 61..63 get 3; 36..40 get 7; everything else 4. Type 38, for example, is
                // no enemy and falls to 7.
                u.group = col(r, 9, t <= 5 ? 0 : enemy || t >= 41 && t <= 50 ? 2 : t == 51 || t == 54 ? 5
                        : t >= 61 && t <= 63 ? 3 : t >= 36 && t <= 40 ? 7 : 4);
                u.team = col(r, 10, t <= 5 ? 6 : 0);
                u.aiMode = (byte) col(r, 11, t <= 5 ? 1 : enemy ? 2 : 0);
                u.behavior = col(r, 12, 0);
                u.respawnTimer = col(r, 13, 0);
                u.scriptIndex = col(r, 14, -1);
                if (t >= 61 && t <= 63) {
                    u.expireTurn = 99;
                }
                if (t == 40) {
                    // the drop strike keeps coming while it has a target (updateBehavior)
                    u.target = playerIndex;
                }
                // configure runs for every new object, but initBattle only for the player, type 40
                // and types 61..63; maxHealth then falls back to health if it is still 0.
                ItemBalance.configure(u);
                if (t <= 5 || t == 40 || t >= 61 && t <= 63) {
                    ItemBalance.initBattle(u);
                }
                if (u.maxHealth == 0) {
                    u.maxHealth = u.health;
                }
                // In endless mode enemies start in state 0, so the setAnimation below skips them.
                if (enemy && GameConstants.endlessMode) {
                    u.state = 0;
                }
                if (t <= 5) {
                    player = u;
                }
            }
            // Position always comes from the row, even for a kept player, before any waypoint
            // override.
            u.x = r[1];
            u.y = r[2];
            u.direction = (byte) col(r, 8, t <= 5 ? 1 : 3);
            u.faceDirection = u.direction;
            if (t <= 5) {
                // Scanned from the end, so when several waypoints carry the cursorSprite id the
                // lowest-indexed one wins.
                for (int k = waypointCount - 1; k >= 0; k--) {
                    if (waypoints[k].id == GameConstants.cursorSprite) {
                        u.x = waypoints[k].x;
                        u.y = waypoints[k].y;
                    }
                }
            }
            if (u.state != 0) {
                u.setAnimation(1 + u.facing());
            }
            // The previous position starts equal to the current one, so the first tick sees no
            // movement.
            u.prevX = u.x;
            u.prevY = u.y;
            entities[i] = u;
        }
    }

    /** Synchronous load of map {@code mapName} (its decimal id). */
    public void load(String mapName) {
        // The map name must be a decimal number, or parseShort throws NumberFormatException before
        // any step runs.
        GameConstants.mapId = Short.parseShort(mapName);
        for (int k = 0; k <= loadSteps; k++) {
            loadStep(k);
        }
    }

    public void start(int mode, boolean fresh) {
        Session p = entities[playerIndex];
        // Mode 0 gives the player aiMode 1, any other mode 3.
        p.aiMode = (byte) (mode == 0 ? 1 : 3);
        if (fresh) {
            p.frozen = false;
            p.state = 2;
            p.setAnimation(1 + p.facing());
        }
        camera.setTarget(playerIndex);
    }

    /**
     * Draws only the tiles inside the 240x320 view; with camX 40 and 16 px tiles that is columns 2
     * through 17. The layer argument does not change what is drawn.
     */
    public void paintWorld(Graphics g, int layer, int camX, int camY) {
        int c0 = Math.max(0, camX >> tileShiftX), r0 = Math.max(0, camY >> tileShiftY);
        int c1 = Math.min(mapColumns - 1, (camX + 240) >> tileShiftX);
        int r1 = Math.min(mapRows - 1, (camY + 320) >> tileShiftY);
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                g.setColor(TILE_COLORS[tiles[r][c]]);
                g.fillRect((c << tileShiftX) - camX, (r << tileShiftY) - camY, tileWidth, tileHeight);
            }
        }
    }

    public int tileAt(int px, int py) {
        // Points outside the map count as tile 1, which blocks every collision layer.
        if (px < 0 || py < 0 || px >= mapColumns << tileShiftX || py >= mapRows << tileShiftY) {
            return 1;
        }
        return tiles[py >> tileShiftY][px >> tileShiftX];
    }

    private boolean blocks(int px, int py, int collisionLayer) {
        int t = tileAt(px, py);
        // Tile 1 blocks everyone; tile 8 blocks all but collision layer 1.
        return t == 1 || t == 8 && collisionLayer != 1;
    }

    /** Pixels (0..amount) the box {x,y,w,h} can move in dir before a blocking tile or the map edge. */
    public int moveDistance(int index, int[] bounds, int dir, int amount, int collisionLayer) {
        int x = bounds[0], y = bounds[1], w = bounds[2], h = bounds[3];
        // Advances one pixel at a time and stops before the first pixel step whose entered edge
        // touches a blocking tile. For a box at x 10, w 8 moving right with 16 px tiles, step 1
        // checks x 18; if that tile blocks, the result is 0.
        for (int d = 1; d <= amount; d++) {
            // the row or column of pixels the box enters at step d
            int ex = dir == 1 ? x + w - 1 + d : dir == 3 ? x - d : x;
            int ey = dir == 2 ? y + h - 1 + d : dir == 0 ? y - d : y;
            int len = (dir & 1) == 1 ? h : w;
            // Samples the entered edge every tileWidth pixels, so no tile along an edge longer
            // than one tile is skipped.
            for (int k = 0; k < len; k += tileWidth) {
                if (blocks((dir & 1) == 1 ? ex : ex + k, (dir & 1) == 1 ? ey + k : ey, collisionLayer)) {
                    return d - 1;
                }
            }
            // The far end of the edge is checked separately, since the sampling above can stop
            // short of it when the length is not a multiple of tileWidth.
            if (blocks((dir & 1) == 1 ? ex : ex + len - 1, (dir & 1) == 1 ? ey + len - 1 : ey, collisionLayer)) {
                return d - 1;
            }
        }
        return Math.max(amount, 0);
    }
}
