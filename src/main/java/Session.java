import javax.microedition.lcdui.*;

public class Session {
    public Session(short a0) {
    }
    public void load(AnimationTable set) {
        
    }
    public void init(short type) {
        
    }
    public void update() {
        
    }
    public void paint(Graphics g, int camX, int camY) {
        
    }
    public void setAnimation(int anim) {
        
    }
    public int facing() {
        return 0;
    }
    public int[] box(int id) {
        return null;
    }
    public void record(int code) {
        
    }
    public void refresh(int mode) {
        
    }
    public int x;
    public int y;
    public int prevX;
    public int prevY;
    public int targetX;
    public int targetY;
    public int speed;
    public int height;
    public byte state;
    public byte direction;
    public int faceDirection;
    public int typeId;
    public int group;
    public int layer;
    public int team;
    public int health;
    public int maxHealth;
    public int[] hitbox;
    public int stateFrame;
    public int frame;
    public int frameCount;
    public byte aiMode;
    public byte moveMode;
    public int behavior;
    public int collisionLayer;
    public short effect1Value;
    public short effect2Value;
    public short effect3Value;
    public int effect1Chance;
    public int effect2Chance;
    public int effect3Chance;
    public short effect1Amount;
    public short effect2Amount;
    public short effect3Amount;
    public int effect1MinTurns;
    public int effect2MinTurns;
    public int effect3MinTurns;
    public int effect1MaxTurns;
    public int effect2MaxTurns;
    public int effect3MaxTurns;
    public int effect1Step;
    public int effect2Step;
    public int effect3Step;
    public int effect1Ratio;
    public int effect2Ratio;
    public int effect3Ratio;
    public int effect1Base;
    public int effect2Base;
    public int effect3Base;
    public short power;
    public int reward;
    public int level;
    public int invincibleTimer;
    public int armor;
    public int target;
    public int targetIndex;
    public int pairedWith;
    public int side;
    public boolean canCounter;
    public int collideMask;
    public int counterTurns;
    public int counterSkill;
    public ScriptNode script;
    public short scriptId;
    public int scriptIndex;
    public short waypoint;
    public int respawnTimer;
    public int respawns;
    public byte timer;
    public byte delay;
    public int cooldown;
    public boolean spawnAction;
    public int stunTimer;
    public int stunDuration;
    public int knockY;
    public boolean wasHit;
    public int dropFlag;
    public int dropStage;
    public int held;
    public int expireTurn;
    public int unitClass;
    public boolean acting;
    public boolean frozen;
    public byte skillTimer;
    public int queuedAction;
    public int affinity;
    public int nameIndex;
    public int damage;
    public int mode;
    public int phase;
    public byte vx;
    public byte vy;
    public int fadeDelay;
    public int ktimer;
    public int pauseChance;
    public int weaponCount;
    public int heroEffect;
    public Anchor anchor;
    public byte active;
    public byte flags;
    public int size;
    public int range;
    public int radius;
    public int accuracy;
    public int hitRate;
    public int counter;
    public int pendingKey;
    public int heldKey;
}
