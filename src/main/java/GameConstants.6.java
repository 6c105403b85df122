/**
 * Shared game state in static fields, plus per-instance unit behavior that reads and writes
 * world.units; idx is a unit index and world.playerIndex is the player's index.
 */
public final class GameConstants {

    Game world;

    public static short comboDamage = -1;
    public static int accumulated = 0;
    public static boolean flashing = false;
    public static Session assets;
    public static boolean paused = false;
    // [0]、[1] 为两类敌人在本波之后剩余的生成数量
    public static byte[] cooldowns = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // 生成位置 y 的起点（向下随机 0~79）
    public static int bossStep = 0;
    public static boolean waiting = false;
    public static byte[] imageBuffer;
    public static byte difficulty = 2;            // imageBuffer 中可选的项数
    public static byte[] mediumTypes;
    public static byte lives = 2;                 // mediumTypes 中可选的项数
    public static byte[] largeTypes;
    public static byte largeTypeRange = 1;        // largeTypes 中可选的项数
    public static byte transitionTimer;
    public static short tick = 0;
    public static int bestSlot = -1;
    public static int diamondIcon = -1;
    private int visibleCount;
    private int[] activeIndices;
    public int groupIndex;
    public int defaultSpeed;
    public int[] animFrames;
    public int currentFrame;
    public static boolean enabled = true;
    public static byte flags;
    public int pending;
    public static boolean touched;
    public byte blockTimer;
    public static byte gameMode;
    public int waveCounter;
    private int[] indexBuffer;
    public static final byte[] fadeTable = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static byte dialogState = 0;
    int animFrame = -1;

    /**
     * All strike methods share one pattern. facing() 0 tests for the player on the +x side,
     * otherwise on the mirrored -x side, and all bounds are strict. Each check rolls its own
     * random(100) against a rate, so a rate of 30 passes on rolls below 30. A later passing check
     * overwrites the state set by an earlier one, and the result is true if any check passed.
     */
    public boolean strikeIfPlayerNear(int idx) {
        boolean stop = false;
        if (world.units[world.playerIndex].y > world.units[idx].y - 12 && world.units[world.playerIndex].y < world.units[idx].y + 12) {
            if (world.units[idx].facing() == 0) {
                if (world.units[world.playerIndex].x > world.units[idx].x + 0 && world.units[world.playerIndex].x < world.units[idx].x + 80 && DrawUtil.random(100) < world.units[idx].attackRate) {
                    stop = true;
                    setUnitState(idx, (byte)7);
                }
                // Between 80 and 100 px nothing fires; closer can only draw an attack, farther
                // only a skill.
                if (world.units[world.playerIndex].x > world.units[idx].x + 100 && world.units[world.playerIndex].x < world.units[idx].x + 180
                && DrawUtil.random(100) < world.units[idx].skillRate) {
                    stop = true;
                    setUnitState(idx, (byte)8);
                }
            } else {
                if (world.units[world.playerIndex].x < world.units[idx].x - 0 && world.units[world.playerIndex].x > world.units[idx].x - 80 && DrawUtil.random(100) < world.units[idx].attackRate) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                if (world.units[world.playerIndex].x < world.units[idx].x - 100 && world.units[world.playerIndex].x > world.units[idx].x - 180
                && DrawUtil.random(100) < world.units[idx].skillRate) {
                    stop = true;
                    setUnitState(idx, (byte)8);
                }
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerWide(int idx) {
        boolean stop = false;
        if (world.units[world.playerIndex].y > world.units[idx].y - 12 && world.units[world.playerIndex].y < world.units[idx].y + 12) {
            if (world.units[idx].facing() == 0) {
                if (world.units[world.playerIndex].x > world.units[idx].x + 0 && world.units[world.playerIndex].x < world.units[idx].x + 100 && DrawUtil.random(100) < world.units[idx].attackRate) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                // This span overlaps the attack span from 20 to 100; where both rolls pass, state
                // 8 wins because it is set second.
                if (world.units[world.playerIndex].x > world.units[idx].x + 20 && world.units[world.playerIndex].x < world.units[idx].x + 120
                && DrawUtil.random(100) < world.units[idx].skillRate) {
                    stop = true;
                    setUnitState(idx, (byte)8);
                }
            } else {
                if (world.units[world.playerIndex].x < world.units[idx].x - 0 && world.units[world.playerIndex].x > world.units[idx].x - 100 && DrawUtil.random(100) < world.units[idx].attackRate) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                if (world.units[world.playerIndex].x < world.units[idx].x - 20 && world.units[world.playerIndex].x > world.units[idx].x - 120 && DrawUtil.random(100) < world.units[idx].skillRate) {
                    stop = true;
                    setUnitState(idx,(byte) 8);
                }
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerAligned(int idx) {
        boolean stop = false;
        if (world.units[idx].facing() == 0) {
            if (world.units[world.playerIndex].y > world.units[idx].y - 10
            && world.units[world.playerIndex].y < world.units[idx].y + 10
            && world.units[world.playerIndex].x > world.units[idx].x + 0
            && world.units[world.playerIndex].x < world.units[idx].x + 110
            && DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx, (byte)7);
            }
            // This roll has no vertical band, and the second clause alone covers any player more
            // than 40 px away on either side, including behind.
            if ((world.units[world.playerIndex].x > world.units[idx].x + 80
            || Math.abs(world.units[world.playerIndex].x - world.units[idx].x) > 40 ) && DrawUtil.random(100) < world.units[idx].skillRate) {
                stop = true;
                setUnitState(idx, (byte)8);
            }
        } else {
            if (world.units[world.playerIndex].y > world.units[idx].y - 10 && world.units[world.playerIndex].y < world.units[idx].y + 10
                    && world.units[world.playerIndex].x < world.units[idx].x - 0 && world.units[world.playerIndex].x > world.units[idx].x - 110 && DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if ((world.units[world.playerIndex].x < world.units[idx].x - 80
            || Math.abs(world.units[world.playerIndex].x - world.units[idx].x) > 40) && DrawUtil.random(100) < world.units[idx].skillRate) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerNarrow(int idx) {
        boolean stop = false;
        // The vertical band is uneven: up to 9 px above and 7 px below.
        if (world.units[world.playerIndex].y > world.units[idx].y - 10 && world.units[world.playerIndex].y < world.units[idx].y + 8) {
            if (world.units[idx].facing() == 0) {
                if (world.units[world.playerIndex].x > world.units[idx].x + 0 && world.units[world.playerIndex].x < world.units[idx].x + 88 && DrawUtil.random(100) < world.units[idx].attackRate) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                if (world.units[world.playerIndex].x > world.units[idx].x + 100
                && world.units[world.playerIndex].x < world.units[idx].x + 180
                && DrawUtil.random(100) < world.units[idx].skillRate) {
                    stop = true;
                    setUnitState(idx,(byte) 8);
                }
            } else {
                if (world.units[world.playerIndex].x < world.units[idx].x - 0 && world.units[world.playerIndex].x > world.units[idx].x - 88 && DrawUtil.random(100) < world.units[idx].attackRate) {
                    stop = true;
                    setUnitState(idx,(byte) 7);
                }
                if (world.units[world.playerIndex].x < world.units[idx].x - 100 && world.units[world.playerIndex].x > world.units[idx].x - 180 && DrawUtil.random(100) < world.units[idx].skillRate) {
                    stop = true;
                    setUnitState(idx,(byte) 8);
                }
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerTriple(int idx) {
        boolean stop = false;
        if (world.units[idx].facing() == 0) {
            // The attack only reaches 100 to 250 px ahead; the skill below allows up to 79 px of
            // vertical offset.
            if (world.units[world.playerIndex].y > world.units[idx].y - 15 && world.units[world.playerIndex].y < world.units[idx].y + 15
            && world.units[world.playerIndex].x > world.units[idx].x + 100 && world.units[world.playerIndex].x < world.units[idx].x + 250
            && DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (world.units[world.playerIndex].y > world.units[idx].y - 80 && world.units[world.playerIndex].y < world.units[idx].y + 80
            && world.units[world.playerIndex].x > world.units[idx].x + 64 && world.units[world.playerIndex].x < world.units[idx].x + 250
            && DrawUtil.random(100) < world.units[idx].skillRate) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
            // Checked last, so a close-range pass on specialRate overrides any state 7 or 8 set
            // above in the same call.
            if (world.units[world.playerIndex].y > world.units[idx].y - 15 && world.units[world.playerIndex].y < world.units[idx].y + 15
            && world.units[world.playerIndex].x > world.units[idx].x + 0 && world.units[world.playerIndex].x < world.units[idx].x + 120
            && DrawUtil.random(100) < world.units[idx].specialRate) {
                stop = true;
                setUnitState(idx,(byte) 9);
            }
        } else {
            if (world.units[world.playerIndex].y > world.units[idx].y - 15 && world.units[world.playerIndex].y < world.units[idx].y + 15
            && world.units[world.playerIndex].x < world.units[idx].x - 100 && world.units[world.playerIndex].x > world.units[idx].x - 250 && DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (world.units[world.playerIndex].y > world.units[idx].y - 80 && world.units[world.playerIndex].y < world.units[idx].y + 80
            && world.units[world.playerIndex].x < world.units[idx].x - 64 && world.units[world.playerIndex].x > world.units[idx].x - 250 && DrawUtil.random(100) < world.units[idx].skillRate) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
            if (world.units[world.playerIndex].y > world.units[idx].y - 15 && world.units[world.playerIndex].y < world.units[idx].y + 15
            && world.units[world.playerIndex].x < world.units[idx].x - 0 && world.units[world.playerIndex].x > world.units[idx].x - 120 && DrawUtil.random(100) < world.units[idx].specialRate) {
                stop = true;
                setUnitState(idx,(byte) 9);
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerDirect(int idx) {
        boolean stop = false;
        if (world.units[idx].facing() == 0) {
            // The attack reaches 200 px within 19 px vertically; the skill reaches 100 px within
            // 29 px and overrides where both pass.
            if (world.units[world.playerIndex].y > world.units[idx].y - 20 && world.units[world.playerIndex].y < world.units[idx].y + 20
            && world.units[world.playerIndex].x > world.units[idx].x + 0 && world.units[world.playerIndex].x < world.units[idx].x + 200
            && DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (world.units[world.playerIndex].y > world.units[idx].y - 30 && world.units[world.playerIndex].y < world.units[idx].y + 30
            && world.units[world.playerIndex].x > world.units[idx].x + 0 && world.units[world.playerIndex].x < world.units[idx].x + 100
            && DrawUtil.random(100) < world.units[idx].skillRate) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
        } else {
            if (world.units[world.playerIndex].y > world.units[idx].y - 20 && world.units[world.playerIndex].y < world.units[idx].y + 20
            && world.units[world.playerIndex].x < world.units[idx].x - 0 && world.units[world.playerIndex].x > world.units[idx].x - 200 && DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (world.units[world.playerIndex].y > world.units[idx].y - 30 && world.units[world.playerIndex].y < world.units[idx].y + 30
            && world.units[world.playerIndex].x < world.units[idx].x - 0 && world.units[world.playerIndex].x > world.units[idx].x - 100 && DrawUtil.random(100) < world.units[idx].skillRate) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
        }
        return stop;
    }

    public boolean strikeWithRetreat(int idx) {
        boolean stop = false;
        if (world.units[idx].facing() == 0) {
            // The attack needs the player more than 60 px ahead.
            if (world.units[world.playerIndex].y > world.units[idx].y - 10 && world.units[world.playerIndex].y < world.units[idx].y + 10
            && world.units[world.playerIndex].x > world.units[idx].x + 60 && world.units[world.playerIndex].x < world.units[idx].x + 250
            && DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if ((world.units[world.playerIndex].x > world.units[idx].x + 80 || Math.abs(world.units[world.playerIndex].x - world.units[idx].x) > 40)
            && DrawUtil.random(100) < world.units[idx].skillRate) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
            // 生命值低于一半时才可能使用状态 9，每用一次概率降低 10（最低 10）
            if (world.units[idx].hp < world.units[idx].maxHp / 2) {
                if ((world.units[world.playerIndex].x > world.units[idx].x + 80
                || Math.abs(world.units[world.playerIndex].y - world.units[idx].y) > 50) && DrawUtil.random(100) < world.units[idx].specialRate) {
                    // With maxHp 15 the half is 7, so hp must be 6 or less. specialRate 35 then
                    // goes 25, 15, then 5, which is clamped back to 10 and stays there.
                    world.units[idx].specialRate -= 10;
                    if (world.units[idx].specialRate < 10) world.units[idx].specialRate = 10;
                    stop = true;
                    setUnitState(idx,(byte) 9);
                }
            }
        } else {
            if (world.units[world.playerIndex].y > world.units[idx].y - 10 && world.units[world.playerIndex].y < world.units[idx].y + 10
            && world.units[world.playerIndex].x < world.units[idx].x - 60 && world.units[world.playerIndex].x > world.units[idx].x - 250
            && DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if ((world.units[world.playerIndex].x < world.units[idx].x - 80 || Math.abs(world.units[world.playerIndex].x - world.units[idx].x) > 40)
            && DrawUtil.random(100) < world.units[idx].skillRate) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
            if (world.units[idx].hp < world.units[idx].maxHp / 2) {
                if ((world.units[world.playerIndex].x > world.units[idx].x - 80
                || Math.abs(world.units[world.playerIndex].y - world.units[idx].y) > 50) && DrawUtil.random(100) < world.units[idx].specialRate) {
                    world.units[idx].specialRate -= 10;
                    if (world.units[idx].specialRate < 10) world.units[idx].specialRate = 10;
                    stop = true;
                    setUnitState(idx,(byte) 9);
                }
            }
        }
        return stop;
    }

    public boolean strikeIfPlayerAdjacent(int idx) {
        boolean stop = false;
        if (world.units[idx].facing() == 0) {
            // The attack roll tests no position at all, so it can fire with the player anywhere.
            if (DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (world.units[world.playerIndex].y > world.units[idx].y - 20 && world.units[world.playerIndex].y < world.units[idx].y + 20
            && world.units[world.playerIndex].x > world.units[idx].x + 0 && world.units[world.playerIndex].x < world.units[idx].x + 250
            && DrawUtil.random(100) < world.units[idx].skillRate) {
                stop = true;
                setUnitState(idx,(byte) 8);
            }
        } else {
            if (DrawUtil.random(100) < world.units[idx].attackRate) {
                stop = true;
                setUnitState(idx,(byte) 7);
            }
            if (world.units[world.playerIndex].y > world.units[idx].y - 20 && world.units[world.playerIndex].y < world.units[idx].y + 20
            && world.units[world.playerIndex].x < world.units[idx].x - 0 && world.units[world.playerIndex].x > world.units[idx].x - 250 && DrawUtil.random(100) < world.units[idx].skillRate) {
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
        if (world.units[idx].state == 1) {
            world.units[idx].x = world.camera.x - 30;
            if (world.units[idx].timer == 0) {
                if (world.units[idx].direction == 1) {
                    world.units[idx].x = world.camera.x - 30;
                } else {
                    world.units[idx].x = world.camera.x + 240 + 30;
                }
                setUnitState(idx,(byte) 3);
            }
        } else {
            // Direction 1 moves +x and exits 30 px past camera.x + 240; any other direction moves
            // -x and exits 30 px before camera.x.
            int outOfScreen = 0;
            if (world.units[idx].direction == 1) {
                if (world.units[idx].x > world.camera.x + 240 + 30) {
                    outOfScreen = 1;
                } else {
                    world.units[idx].x += world.units[idx].speed;
                }
            } else {
                if (world.units[idx].x < world.camera.x - 30) {
                    outOfScreen = 1;
                } else {
                    world.units[idx].x -= world.units[idx].speed;
                }
            }
            if (outOfScreen != 0) {
                setUnitState(idx,(byte) 1);
                world.units[idx].x = world.units[world.playerIndex].x + 50;
                // Reloading timer from delay sets how long the unit waits in state 1 before its
                // next pass.
                world.units[idx].timer = world.units[idx].delay;
            }
        }
    }

    /**
     * Cycles through states 1, 8, 7, 4 and back to 1: wait for the timer, appear near the player,
     * drop height to 0, play animation 5, then wait again.
     */
    public void updateBehavior (int idx) {
        if (world.units[idx].state == 1) {
            if (world.units[idx].timer == 0) {
                // Offsets are centered on the player: random(50) - 25 and random(40) - 20 keep the
                // spot within about 25 px across and 20 px up or down.
                world.units[idx].x = world.units[world.playerIndex].x + DrawUtil.random(50) - 25;
                world.units[idx].y = world.units[world.playerIndex].y + DrawUtil.random(40) - 20;
                world.units[idx].setAnimation(2);
                world.units[idx].state = 8;
                // Reloaded here, so the next appearance waits the full delay counted from this
                // one.
                world.units[idx].timer = world.units[idx].delay;
            } else if (world.units[idx].target == -1) {
                world.units[idx].state = 0;
            }
        } else if (world.units[idx].state == 8) {
            if (world.units[idx].frame >= world.units[idx].frameCount - 1) {
                world.units[idx].setAnimation(1);
                // Height starts 60 above y and falls by speed each call, clamped at 0; with y 100
                // and speed 8 it starts at 160 and takes 20 calls.
                world.units[idx].height = world.units[idx].y + 60;
                world.units[idx].state = 7;
            }
        } else if (world.units[idx].state == 7) {
            if (world.units[idx].height > 0) {
                world.units[idx].height -= world.units[idx].speed;
                if (world.units[idx].height < 0) world.units[idx].height = 0;
            } else {
                world.units[idx].setAnimation(5);
                world.units[idx].state = 4;
            }
        } else if (world.units[idx].frame >= world.units[idx].frameCount - 1) {
            setUnitState(idx,(byte) 1);
            world.units[idx].x = world.units[world.playerIndex].x + 30;
            world.units[idx].y = world.units[world.playerIndex].y + 30;
        }
    }

    /**
     * Starts only when timer is 0; because timer is reloaded from delay, further calls do nothing
     * until it is back at 0.
     */
    public void beginHitAnimation (int idx) {
        if (world.units[idx].timer == 0) {
            setUnitState(idx,(byte) 4);
            world.units[idx].timer = world.units[idx].delay;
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
            // With unitCount 0 the loop does not run and the switch happens at once.
            for (int i = world.unitCount - 1; i >= 0; i--) {
                if (world.units[i].kind == 2 && world.units[i].state != 0) {
                    all = false;
                    break;
                }
            }
            if (all) {
                // gameMode becomes 1 whether or not a script is pending; only the 14-call hold and
                // the waveCounter reset depend on it.
                if (!ScriptScheduler.checkPending()) {
                    blockTimer = 14;
                    waveCounter = 0;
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
            tick();
        }
        updateEntities();
        if (animFrame < 0) {
            checkCollisions();
        }
    }

    public void spawnWave () {
        // Integer math, left to right. With transitionTimer 3: total = 6 + 12 / 3 = 10,
        // cooldowns[1] = min(1 + 6 / 3, 10) = 3, cooldowns[0] = 7, count = 4 + 3 / 5 = 4.
        int total = 6 + 4 * transitionTimer / 3;

        int i = 5, j = 5, k = 0;
        cooldowns[1] = (byte) Math.min(1 + 2 * transitionTimer / 3, total);
        cooldowns[0] = (byte) (total - cooldowns[1]);

        int count = 4 + transitionTimer / 5;
        if (count > 10) count = 10;
        // Pool 1's share of count is proportional to its size: 4 * 3 / 10 = 1 from pool 1 and 3
        // from pool 0. newJ is taken before newI is raised to 1, so with transitionTimer 0 (total
        // 6, pool 1 holds 1) the wave gets 1 + 4 = 5, one more than count.
        int newI = count * cooldowns[1] / total;
        int newJ = count - newI;
        if (newI == 0 && cooldowns[1] > 0) newI = 1;
        if (newJ == 0 && cooldowns[0] > 0) newJ = 1;
        // One large spawn only when transitionTimer is 10, 19, 28 and so on; the guard keeps out 1
        // even though (1 - 1) % 9 is 0.
        if (transitionTimer > 1) {
            k = (transitionTimer - 1) % 9 == 0 ? 1 : 0;
        }
        // The drawn counts come out of the pools, so in the example above 2 and 4 are left for
        // later waves.
        cooldowns[1] -= newI;
        cooldowns[0] -= newJ;
        // 从屏幕左侧或右侧外随机入场
        for (int n = 0; n < newJ; n++) {
            // r below 50 enters 40 px left of camera.x with direction 1 (+x); otherwise 40 px past
            // camera.x + 240 with direction 3. y is bossStep plus up to 79.
            int r = DrawUtil.random(100);
            spawnBullet(
                -1,
                (short) imageBuffer[DrawUtil.random(difficulty)],
                r < 50 ? (world.camera.x - 40) : (world.camera.x + 240 + 40),
                bossStep + DrawUtil.random(80),
                (short)0,
                r < 50 ? 1 : 3);
        }
        // Pool-1 spawns draw from mediumTypes limited by lives; the pool-0 spawns above draw from
        // imageBuffer limited by difficulty.
        for (int n = 0; n < newI; n++) {
            int r = DrawUtil.random(100);
            spawnBullet(
                -1,
                (short) mediumTypes[DrawUtil.random(lives)],
                r < 50 ? (world.camera.x - 40) : (world.camera.x + 240 + 40),
                bossStep + DrawUtil.random(80),
                (short)0,
                r < 50 ? 1 : 3);
        }
        for (int n = 0; n < k; n++) {
            int r = DrawUtil.random(100);
            spawnBullet(
                -1,
                (short) largeTypes[DrawUtil.random(largeTypeRange)],
                r < 50 ? (world.camera.x - 40) : (world.camera.x + 240 + 40),
                bossStep + DrawUtil.random(80),
                (short)0,
                r < 50 ? 1 : 3);
        }
    }

    /**
     * Counts down respawn timers of the visible units and revives them; does nothing while pending
     * is positive.
     */
    public void tick() {
        if (pending <= 0) {
            for (int i = visibleCount - 1; i >= 0; i--) {
                // With flag bit 2 set no timer advances, kinds 6 and 7 never respawn, and a timer
                // already at 0 is left alone. A unit with respawnTimer 3 reappears on the third
                // counting call.
                if ((flags & 2) != 2 && world.units[activeIndices[i]].kind != 6 && world.units[activeIndices[i]].kind != 7 && world.units[activeIndices[i]].respawnTimer > 0) {
                    world.units[activeIndices[i]].respawnTimer--;
                    if (world.units[activeIndices[i]].respawnTimer == 0) {
                        // 计时结束：满血从屏幕左侧或右侧外重新入场
                        world.units[activeIndices[i]].y = bossStep + DrawUtil.random(80);
                        world.units[activeIndices[i]].hp = world.units[activeIndices[i]].maxHp;
                        int side = DrawUtil.random(100);
                        if (side < 50) {
                            world.units[activeIndices[i]].x = world.camera.x - 40;
                            world.units[activeIndices[i]].direction = 1;
                        } else {
                            world.units[activeIndices[i]].x = world.camera.x + 240 + 40;
                            world.units[activeIndices[i]].direction = 3;
                        }
                        pickMoveTarget(activeIndices[i], world.units[activeIndices[i]].spawnAction);
                    }
                }
            }
        }
    }
}
