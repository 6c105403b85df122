import javax.microedition.lcdui.Graphics;

/**
 * A level object: the player (GameState.session), enemies, hazards, pickups, containers,
 * gates and NPCs, bullets and skill objects (Game.entities), and the HUD object GameConstants.assets.
 * GameConstants moves it and sets its states; Session plays its animation, ends the timed states,
 * counts its timers down and gives its boxes. Animation lengths are ticks (AnimationTable), so
 * stateFrame and frame advance together.
 */
public class Session {
    private AnimationTable anims;
    /** current animation index (base + facing() for units) */
    private int anim;
    /** true until the first update() after init */
    private boolean fresh;
    /** GameCanvas.frameCounter of the last update(): a unit frozen by a flash does not strike */
    private int updatedAt;
    /** GameCanvas.frameCounter of the player's first box() in a tick (see prevX) */
    private int boxedAt = -1;
    /** the active attack box (51 or 52) of a unit */
    private final int[] strike = new int[4];

    public Session(short type) {
        anchor = new Anchor();
        hitbox = new int[4];
        init(type);
    }

    public void load(AnimationTable set) {
        anims = set;
    }

    /** Resets the object as a new, standing object of the type; keeps position and animation set. */
    public void init(short type) {
        typeId = type;
        state = 2;
        anim = 1;
        frame = stateFrame = 0;
        frameCount = 1;
        height = 0;
        direction = 1;
        faceDirection = 1;
        health = maxHealth = reward = level = speed = 0;
        power = 0;
        group = team = layer = mode = phase = 0;
        vx = vy = 0;
        invincibleTimer = counterTurns = heroEffect = stunTimer = cooldown = 0;
        timer = delay = skillTimer = 0;
        stunDuration = 6;
        respawnTimer = respawns = knockY = 0;
        wasHit = acting = frozen = canCounter = spawnAction = false;
        dropFlag = dropStage = held = expireTurn = unitClass = nameIndex = 0;
        queuedAction = affinity = target = targetIndex = pairedWith = -1;
        counterSkill = armor = 0;
        // push-apart (handleInteraction): the hero (side 1) and units, breakables, chests, gates
        // and NPCs (side 2) are solid to each other; pickups, bullets and effects are not
        side = type <= 5 ? 1 : 2;
        collideMask = type <= 35 || type >= 51 && type <= 63 ? 3 : 0;
        script = new ScriptNode();
        script.opcode = -1;
        scriptId = -1;
        scriptIndex = -1;
        waypoint = -1;
        targetX = targetY = -1;
        aiMode = moveMode = 0;
        behavior = collisionLayer = 0;
        movePause = pauseChance = contactReach = 0;
        movePauseLength = 12;
        anchor.offsetX = anchor.offsetY = 0;
        active = flags = 0;
        size = range = radius = accuracy = hitRate = counter = 0;
        pendingKey = heldKey = 0;
        fresh = true;
    }

    /** One tick: timers, animation, ends of timed states, hitbox, and the position for next tick. */
    public void update() {
        if (fresh) {
            fresh = false;
            if (maxHealth == 0) {
                maxHealth = health;
            }
            // monsterAI's contact reach and re-target chance are configure's radius and accuracy
            contactReach = radius;
            pauseChance = accuracy;
        }
        if (invincibleTimer > 0) invincibleTimer--;
        if (counterTurns > 0) counterTurns--;
        if (heroEffect > 0) heroEffect--;
        if (timer > 0) timer--;
        if (skillTimer > 0) skillTimer--;
        int set = anims.frameSetFor((short) typeId);
        int a = anims.animationFor(set, anim);
        frameCount = anims.totalFrames(set, a);
        frame = anims.frameValue(set, a, (short) (frame + 1));
        stateFrame++;
        boolean ended = frame >= frameCount - 1;
        boolean player = typeId <= 5;
        switch (state) {
            case 4:
            case 7:
            case 8:
            case 9:
                // the drop strike (40) runs its phases in updateBehavior
                if (typeId == 40) {
                    break;
                }
                // a combo strike may be chained once its hit is out
                if (player && state == 4 && stateFrame > frameCount / 3) {
                    GameConstants.canAct = 1;
                }
                if (ended) {
                    if (player && state == 8 && GameConstants.pauseTimers[0] > 1) {
                        // key 3 chain: one warp strike per count; at count 1 it warps back
                        GameConstants.pauseTimers[0]--;
                        setAnimation(23 + facing());
                    } else {
                        if (player && state == 8) {
                            GameConstants.pauseTimers[0] = 0;
                        }
                        stand();
                    }
                }
                break;
            case 5:
                if (stunTimer > 0) {
                    stunTimer--;
                }
                if (stunTimer == 0) {
                    stand();
                }
                break;
            case 11:
                if (stunTimer > 0) {
                    stunTimer--;
                }
                if (stunTimer == 0) {
                    if (health > 0) {
                        stand();
                    } else if (player) {
                        state = 0;
                    } else {
                        state = 6;
                        setAnimation(19 + facing());
                    }
                }
                break;
            case 6:
                // blinks through the dying animation, then is gone
                if (ended) {
                    state = 0;
                }
                break;
            default:
                if (ended && burnsOut()) {
                    state = 0;
                }
                break;
        }
        updatedAt = GameCanvas.frameCounter;
        box(50);
        // the player moves (moveHero) before its update(): its prevX/prevY are taken in box()
        if (typeId > 5) {
            prevX = x;
            prevY = y;
        }
    }

    /** Draws the current frame with the feet at x-camX, y-camY (raised by height; projectiles by the anchor). */
    public void paint(Graphics g, int camX, int camY) {
        if (state <= 1 || anim == 0) {
            return;
        }
        int set = anims.frameSetFor((short) typeId);
        anims.drawFrame(g, x - camX, y - camY - height + (typeId >= 70 && typeId <= 100 ? anchor.offsetY : 0),
                set, anims.animationFor(set, anim), (short) frame);
    }

    public void setAnimation(int animation) {
        // skill 4 scatters type 94 with animation 1 (direction -1): those stay put and burn out
        if (typeId == 94) {
            held = animation == 1 ? 1 : 0;
        }
        anim = animation;
        frame = 0;
        stateFrame = 0;
        int set = anims.frameSetFor((short) typeId);
        frameCount = anims.totalFrames(set, anims.animationFor(set, animation));
    }

    /** 0 = faces +x, 1 = faces -x; up and down keep the last horizontal facing. */
    public int facing() {
        if (direction == 1 || direction == 3) {
            faceDirection = direction;
        }
        return faceDirection == 3 ? 1 : 0;
    }

    /** {x,y,w,h} in map px: 50 body (also kept in hitbox), 51 weak and 52 strong attack box or null. */
    public int[] box(int id) {
        int w = 24;
        int h = 16;
        if (typeId <= 15) {
            w = 14;
            h = 8;
        } else if (typeId <= 25) {
            w = 18;
            h = 8;
        } else if (typeId <= 35) {
            w = 24;
            h = 10;
        } else if (typeId <= 40) {
            w = 20;
            h = 10;
        } else if (typeId <= 50) {
            w = 14;
            h = 10;
        } else if (typeId < 70 || typeId > 100) {
            h = 12;
        } else if (typeId <= 84 && typeId != 82) {
            w = 10;
            h = 8;
        } else if (typeId == 91 || typeId == 98) {
            h = 48;
        } else if (typeId == 93) {
            w = 64;
            h = 32;
        } else if (typeId == 95) {
            w = 48;
            h = 24;
        }
        if (typeId <= 5 && boxedAt != GameCanvas.frameCounter) {
            // the first box() of a tick (moveEntity takes one before moving): position before the tick's moves
            boxedAt = GameCanvas.frameCounter;
            prevX = x;
            prevY = y;
        }
        hitbox[0] = x - w / 2;
        hitbox[1] = y - h / 2;
        hitbox[2] = w;
        hitbox[3] = h;
        if (id == 50) {
            return hitbox;
        }
        if (id != strikeBox()) {
            return null;
        }
        if (typeId == 52) {
            // the periodic attacker is solid (push-apart keeps the hero off its body): it strikes size px wide
            strike[0] = x - size / 2;
            strike[1] = y - size / 4;
            strike[2] = size;
            strike[3] = size / 2;
            return strike;
        }
        if (typeId > 35) {
            return hitbox;
        }
        if (typeId <= 5 && state == 7) {
            // the hero's skill 1 cuts all around it (the tutorial rings it with units 25..40 px away)
            strike[0] = x - 48;
            strike[1] = y - 24;
            strike[2] = 96;
            strike[3] = 48;
            return strike;
        }
        // a unit strikes in front of itself, radius px far
        int reach = radius > 0 ? radius : 36;
        strike[0] = facing() == 0 ? x : x - reach;
        strike[1] = y - 10;
        strike[2] = reach;
        strike[3] = 20;
        return strike;
    }

    /** HUD object: remembers the buff just picked up (41 attack, 42 defence) as what it shows. */
    public void record(int code) {
        typeId = code;
    }

    /** HUD object: restarts its display. */
    public void refresh(int mode) {
        state = 2;
        setAnimation(mode);
    }

    /** Back to standing (state 2), as setUnitState does; ends the player's combo. */
    private void stand() {
        state = 2;
        acting = false;
        setAnimation(1 + facing());
        if (typeId <= 5) {
            GameConstants.comboStep = 0;
        }
    }

    /** Objects nothing moves or removes: they end with their animation. */
    private boolean burnsOut() {
        if (typeId < 70 || typeId > 100) {
            return false;
        }
        if (typeId == 94) {
            return held == 1;
        }
        return !(typeId >= 71 && typeId <= 81 && typeId != 73 && typeId != 79 && typeId != 80
                || typeId == 91 || typeId == 98);
    }

    /**
     * The attack box active now (51 weak, 52 strong) or 0. Strikes (51) hit on one tick, a third into
     * the animation; dashes and warps (effectNAmount != 0, 52) over MinTurns..MaxTurns; bullet, heal and
     * evade slots have no box of the unit's own. Hazards strike with the body (52 wider), projectiles too.
     */
    private int strikeBox() {
        if (typeId >= 70 && typeId <= 100) {
            return typeId == 99 ? 0 : typeId == 91 || typeId == 98 ? 52 : 51;
        }
        if (typeId == 40 || typeId == 52) {
            return state == 4 && stateFrame <= 1 ? 52 : 0;
        }
        if (typeId >= 36 && typeId <= 39) {
            return state == 2 || state == 3 ? 52 : 0;
        }
        if (typeId > 35 || updatedAt != GameCanvas.frameCounter) {
            return 0;
        }
        if (state == 4) {
            return stateFrame == frameCount / 3 ? 51 : 0;
        }
        int value;
        int amount;
        int minTurn;
        int maxTurn;
        if (state == 7) {
            value = effect1Value;
            amount = effect1Amount;
            minTurn = effect1MinTurns;
            maxTurn = effect1MaxTurns;
        } else if (state == 8) {
            value = effect2Value;
            amount = effect2Amount;
            minTurn = effect2MinTurns;
            maxTurn = effect2MaxTurns;
        } else if (state == 9) {
            value = effect3Value;
            amount = effect3Amount;
            minTurn = effect3MinTurns;
            maxTurn = effect3MaxTurns;
        } else {
            return 0;
        }
        if (value <= 0 || value == 10000 || value >= 7000 && value <= 8400) {
            return 0;
        }
        if (amount == 0) {
            // a plain skill strike is a weak hit (hurt, not knocked away), on one tick like a combo strike
            return stateFrame == frameCount / 3 ? 51 : 0;
        }
        return stateFrame >= minTurn && stateFrame <= maxTurn ? 52 : 0;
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
    public int mode;
    public int phase;
    public byte vx;
    public byte vy;
    public int movePause;
    public int movePauseLength;
    public int pauseChance;
    public int contactReach;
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
