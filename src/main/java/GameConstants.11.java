import javax.microedition.lcdui.Graphics;

public final class GameConstants {

    Game world;

    /**
     * Takes the first slot at or after bulletBase whose state is not positive. If none is found,
     * it logs and spawns nothing.
     */
    public void spawnBullet(int owner, short type, int x, int y, short damage, int direction) {
        int slot;
        for (slot = world.bulletBase; world.entities[slot].state > 0;) {
            slot++;
            // The search gives up once slot reaches bulletBase + bulletCount - 1.
            if (slot == world.bulletBase + LevelData.bulletCount - 1) {
                System.out.println("Bullet overflow.");
                return;
            }
        }

        // Everything assigned below comes after init and configure, so it wins over values either
        // of them set.
        world.entities[slot].init(type);
        ItemBalance.configure(world.entities[slot]);
        if (damage < 0) {
            // a negative damage value spawns the bullet at the player
            world.entities[slot].direction = 1;
            if (type == 80 || type == 79) {
                // Types 79 and 80 scatter around the player by random(80) - 40 on each axis.
                world.entities[slot].x = world.entities[world.playerIndex].x - 40 + DrawUtil.random(80);
                world.entities[slot].y = world.entities[world.playerIndex].y - 40 + DrawUtil.random(80);
            } else {
                world.entities[slot].x = world.entities[world.playerIndex].x;
                world.entities[slot].y = world.entities[world.playerIndex].y;
            }
            // The damage magnitude is kept, so -15 becomes 15.
            damage = (short) Math.abs(damage);
        } else {
            world.entities[slot].direction = (byte) direction;
            if (direction == 0 || direction == 2) {
                world.entities[slot].x = x;
            } else {
                // When facing() is 1 the bullet starts 10 pixels left of x; when it is 0, 10
                // pixels right.
                world.entities[slot].x = x - (world.entities[slot].facing() * 2 - 1) * 10;
            }
            world.entities[slot].y = y;
        }
        if (type == 82) {
            world.entities[slot].setAnimation(2);
        } else if (type == 94) {
            if (direction == -1) {
                world.entities[slot].setAnimation(1);
            } else {
                world.entities[slot].setAnimation(3 + world.entities[slot].facing());
            }
        } else if (type == 93) {
            world.entities[slot].setAnimation(achievedFlags[2][3]);
        } else if (type >= 41 && type <= 50 || type == 73 || type == 79 || type == 99 || type == 100) {
            world.entities[slot].setAnimation(1);
        } else {
            world.entities[slot].setAnimation(3 + world.entities[slot].facing());
        }
        // A damage of 0 keeps whatever configure assigned.
        if (damage != 0) {
            world.entities[slot].damage = damage;
        }
        world.entities[slot].frame = 0;
        // A negative owner puts the bullet on team 0.
        if (owner >= 0) {
            world.entities[slot].team = world.entities[owner].team;
        } else {
            world.entities[slot].team = 0;
        }
        // Types 36-40, 51-69 and 85-89 keep the group set by init. Types 35 and below also get
        // mode 1, with their current state reapplied.
        if (world.entities[slot].type >= 70 && world.entities[slot].type <= 84) {
            if (world.entities[slot].type == 82) {
                world.entities[slot].group = 6;
            } else {
                world.entities[slot].group = 7;
            }
        } else if (world.entities[slot].type >= 41 && world.entities[slot].type <= 50) {
            world.entities[slot].group = 2;
        } else if (world.entities[slot].type <= 35) {
            world.entities[slot].group = 2;
            world.entities[slot].mode = 1;
            setUnitState(slot, world.entities[slot].state);
        } else if (world.entities[slot].type >= 90) {
            world.entities[slot].group = 6;
        }
    }

    public void updateBullets() {
        for (int i = visibleCount - 1; i >= 0; i--) {
            int j = activeIndices[i];
            if (world.entities[j].state != 0) {
                if (world.entities[j].type > 5 && world.entities[j].type <= 35) {
                    // While the flash runs with a limit of 31 or less, or while flashing is set,
                    // types 6 to 35 update only in states 5, 6, 10 and 11. Their other states stay
                    // frozen.
                    if (animFrame >= 0 && animLimit <= 31 || flashing) {
                        if (world.entities[j].state == 5 || world.entities[j].state == 6 || world.entities[j].state == 10 || world.entities[j].state == 11) {
                            world.entities[j].update();
                        }
                    } else {
                        world.entities[j].update();
                    }
                } else {
                    world.entities[j].update();
                }
            }
            // Cooldown and delay count down only while currentState is 41.
            if (currentState == 41) {
                if (world.entities[j].cooldown > 0) {
                    world.entities[j].cooldown--;
                }
                if (world.entities[j].delay > 0) {
                    world.entities[j].delay--;
                }
            }
            if (world.entities[j].state == 11) {
                // Steps 10 pixels along the facing direction, offset vertically by elevation, with
                // a reach of 10 + |elevation|.
                moveEntity(j, world.entities[j].x + ((world.entities[j].facing() << 1) - 1) * 10, world.entities[j].y + world.entities[j].elevation, 10 + Math.abs(world.entities[j].elevation), false);
            }
        }

        if (effectTimer2 > 0) {
            effectTimer2--;
            // The four bonuses are cleared together only on the tick the timer reaches 0. A timer
            // already at 0 leaves them untouched.
            if (effectTimer2 == 0) {
                attackBonus = 0;
                defenseBonus = 0;
                extraSpeed = 0;
                critChanceBonus = 0;
            }
        }

        // Assumes world.effects has at least 20 entries.
        for (int i = 19; i >= 0; i--) {
            if (world.effects[i].active != 0) {
                world.effects[i].update();
            }
        }
    }

    public void collectVisible() {
        visibleCount = 0;
        // Scans every slot from the end of the bullet range down to 0. The window is the 240x320
        // screen plus a 160 margin on each side, so x runs from camera.x-160 to camera.x+400 and y
        // from camera.y-160 to camera.y+480.
        for (int i = world.bulletBase + LevelData.bulletCount - 1; i >= 0; i--) {
            if (world.entities[i].x < world.camera.x - 160 || world.entities[i].x > world.camera.x + 240 + 160 || world.entities[i].y < world.camera.y - 160 || world.entities[i].y > world.camera.y + 320 + 160)
            {
                // Off-screen entities in group 6 or 7 are retired to state 0, except types 36 to
                // 40. Other off-screen entities are left as they are but not listed.
                if ((world.entities[i].group == 6 || world.entities[i].group == 7) && (world.entities[i].type < 36 || world.entities[i].type > 40)) {
                    // The first live type 98, 91 or 94 culled while bombActive is 0 moves
                    // accumulated into animFrame3, zeroes accumulated and sets bombActive. Any
                    // later one only zeroes animDuration.
                    if ((world.entities[i].type == 98 || world.entities[i].type == 91 || world.entities[i].type == 94) && world.entities[i].state != 0) {
                        if (bombActive != 0) {
                            animDuration = 0;
                        } else {
                            animFrame3 = accumulated;
                            accumulated = 0;
                            bombActive = 1;
                        }
                    }
                    setUnitState(i, (byte) 0);
                }
                // Type 40 stays in the active list even off-screen.
                if (world.entities[i].type == 40) {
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
                if (world.entities[activeIndices[i]].layer > world.entities[activeIndices[j]].layer || world.entities[activeIndices[i]].layer == world.entities[activeIndices[j]].layer && world.entities[activeIndices[i]].y > world.entities[activeIndices[j]].y) {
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
        int midiId = LevelData.stageInfo[transitionTimer][2];
        if (midiId == 6) {
            midiId = 2;
        } else if (midiId == 7) {
            midiId = 4;
        } else if (midiId > 3) {
            midiId--;
        }
        // The player is rebuilt only when the track differs or no player exists. gc runs between
        // release and creation so the old player's memory can be reclaimed first.
        if (GameMain.soundPlayer != null && GameMain.soundPlayer.currentMidiId != midiId) {
            GameMain.soundPlayer.closePlayer();
            GameMain.soundPlayer = null;
            System.gc();
            GameMain.soundPlayer = new MidiPlayer();
        } else if (GameMain.soundPlayer == null) {
            System.gc();
            GameMain.soundPlayer = new MidiPlayer();
        }
        // musicState becomes 2 only when playback starts.
        if (GameMain.soundPlayer.playMidi(1, midiId)) {
            GameMain.musicState = 2;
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
    public static int accumulated = 0;
    public static int animFrame3 = 0;
    public static int bombActive = 0;

    public static void clearBuffers() {
        int i = 0;
        byte buffer[] = new byte[4];
    }

    public static void checkResource(int id) {
        byte buffer[] = new byte[4];
        int j = 0;
        if (GameMain.recordStore.read(id) == null) {
            return;
        }
    }
    public static boolean flashing = false;
    public static byte headerBytes[] = {-1, -1, -1};
    public static byte achievedFlags[][] = {
        {
            1, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }, {
            0, 0, 0, 0, 0, 0, 0, 0
        }, {
            1, 0, 0, 0, 0, 0, 0, 0, 0, 0
        }
    };
    public static short attackBonus = 0;
    public static byte defenseBonus = 0;
    public static byte extraSpeed = 0;
    public static byte critChanceBonus = 0;
    public static short effectTimer2 = 0;
    public static byte transitionTimer;
    protected int currentState;
    public static short tick = 0;
    public static int dialogFrame = -1;
    public boolean gameOver;
    public static int animDuration;
    public static byte flags;
    public static short menuTimer;
    public static boolean firstFrame;
    public static int effectCount;
    public byte blockTimer;
    public int cellSize;

    public void handleEvent(int index, Effect effect) {
    }

    /**
     * Spawns up to 8 bullets, continuing the slot search from the previous hit. On overflow the
     * bullets already spawned stay.
     */
    public void fireSkill(int owner, short type) {
        int slot = world.bulletBase;
        int originX = world.entities[owner].x;
        int originY = world.entities[owner].y;
        int delayStep = 2;
        for (int k = 8 - 1; k >= 0; k--) {
            while (world.entities[slot].state > 0) {
                slot++;
                if (slot == world.bulletBase + LevelData.bulletCount) {
                    System.out.println("resetSkill01 failed. Bullet overflow.");
                    return;
                }
            }

            world.entities[slot].init(type);
            if (owner == world.playerIndex) {
                world.entities[slot].group = 6;
            } else {
                world.entities[slot].group = 7;
            }
            setUnitState(slot, (byte) 1);
            world.entities[slot].speed = 0;
            world.entities[slot].phase = 1;
            switch (k) {
                case 8:
                    world.entities[slot].x = originX;
                    world.entities[slot].y = originY - 40;
                    world.entities[slot].delay = (byte) (delayStep << 1);
                    break;

                case 7:
                    world.entities[slot].x = originX;
                    world.entities[slot].y = originY + 40;
                    world.entities[slot].delay = (byte) (delayStep << 1);
                    break;

                case 6:
                    world.entities[slot].x = originX - 40;
                    world.entities[slot].y = originY;
                    world.entities[slot].delay = (byte) (delayStep << 1);
                    break;

                case 5:
                    world.entities[slot].x = originX + 40;
                    world.entities[slot].y = originY;
                    world.entities[slot].delay = (byte) (delayStep << 1);
                    break;

                // Diagonal bullets 32 away wait 2 ticks, those 40 away wait 4, and the centre one
                // none.
                case 4:
                    world.entities[slot].x = originX - 32;
                    world.entities[slot].y = originY - 32;
                    world.entities[slot].delay = (byte) delayStep;
                    break;

                case 3:
                    world.entities[slot].x = originX - 32;
                    world.entities[slot].y = originY + 32;
                    world.entities[slot].delay = (byte) delayStep;
                    break;

                case 2:
                    world.entities[slot].x = originX + 32;
                    world.entities[slot].y = originY - 32;
                    world.entities[slot].delay = (byte) delayStep;
                    break;

                case 1:
                    world.entities[slot].x = originX + 32;
                    world.entities[slot].y = originY + 32;
                    world.entities[slot].delay = (byte) delayStep;
                    break;

                case 0:
                    world.entities[slot].x = originX;
                    world.entities[slot].y = originY;
                    world.entities[slot].delay = 0;
                    break;
            }
            placeBullet(slot, owner, originX, originY, world.entities[slot].speed, world.entities[slot].speed);
        }
    }

    // positions a bullet relative to its source, rotated by the source's direction
    public void placeBullet(int bullet, int source, int offsetX, int offsetY, int speedX, int speedY) {
        if (world.entities[source].direction == 0) {
            world.entities[bullet].x = world.entities[source].x + offsetY;
            world.entities[bullet].y = world.entities[source].y - offsetX;
            world.entities[bullet].vx = (byte) speedY;
            world.entities[bullet].vy = (byte) -speedX;
        } else if (world.entities[source].direction == 1) {
            world.entities[bullet].x = world.entities[source].x + offsetX;
            world.entities[bullet].y = world.entities[source].y + offsetY;
            world.entities[bullet].vx = (byte) speedX;
            world.entities[bullet].vy = (byte) speedY;
        } else if (world.entities[source].direction == 2) {
            world.entities[bullet].x = world.entities[source].x - offsetY;
            world.entities[bullet].y = world.entities[source].y + offsetX;
            world.entities[bullet].vx = (byte) -speedY;
            world.entities[bullet].vy = (byte) speedX;
        } else if (world.entities[source].direction == 3) {
            world.entities[bullet].x = world.entities[source].x - offsetX;
            world.entities[bullet].y = world.entities[source].y - offsetY;
            world.entities[bullet].vx = (byte) -speedX;
            world.entities[bullet].vy = (byte) -speedY;
        }
    }

    public void drawFlash2(Graphics graphics) {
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
        graphics.setClip(0, 0, 240, 320);
        // Pattern 0 draws red (0xFF0000), pattern 1 white (0xFFFFFF).
        graphics.setColor(flashColors[pattern[animFrame]]);
        graphics.fillRect(0, 0, 240, 320);
    }
    byte subState = 0;
    int animFrame = -1;
    int animLimit = 100;
    int[] flashColors = {16711680, 16777215};
    private int[] activeIndices;
    private int visibleCount;
}
