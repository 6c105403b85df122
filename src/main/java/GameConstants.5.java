/**
 * Hero input movement and monster AI, working directly on the entities of the linked Game. Most
 * fields are static and so shared by every instance.
 */
public final class GameConstants {

    Game game;

    public static boolean[] swingAnimFired = {true, true};

    public static short lastDirection = -1;

    public static byte knockbackForce = 0;

    public static short combatTimer = 0;

    public static int heroState = -1;

    public static int heroWidth = -1;

    public static int pendingIndex = -1;

    public byte[] moveImpulse;

    private int crickets;

    public short dashTimer;

    public int drawnObstacles;

    private int[] particleLayer;

    public static final byte[] SHAKE_DECAY = {
        0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * Applies one frame of hero movement from moveImpulse[0]: -1 means no input, 0 moves up (y
     * decreases), 2 down, 1 right (x increases) and 3 left. The hero only moves while in state 3.
     * An idle hero (state 2) is first turned to face the move and switched to state 3.
     */
    public void AIMovement() {
        // With no input, a moving hero drops back to idle. Any other state, such as an attack, is
        // left running.
        if (this.moveImpulse[0] == -1) {
            if (this.game.entities[this.game.heroIndex].heroState == 3) {
                setHeroState(this.game.heroIndex, (byte) 2);
            }
            return;
        }
        // This is read before the branches below change the state, so the turn-and-start step runs
        // at most once per call.
        final boolean wasIdle = this.game.entities[this.game.heroIndex].heroState == 2;
        if (this.moveImpulse[0] == 0) {
            if (wasIdle) {
                if (this.game.entities[this.game.heroIndex].heroDirection != 0) {
                    this.game.entities[this.game.heroIndex].heroDirection = 0;
                }
                setHeroState(this.game.heroIndex, (byte) 3);
            }
            if (this.game.entities[this.game.heroIndex].heroState == 3) {
                // knockbackForce is added both to the target offset and to the step limit, so a
                // non-zero value makes the hero move further this frame.
                moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX, this.game.entities[this.game.heroIndex].posY - this.game.entities[this.game.heroIndex].speed - GameConstants.knockbackForce, this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                // Stopped by a wall: slide sideways when only one of the two corner tiles is open.
                if (this.game.entities[this.game.heroIndex].posY == this.game.entities[this.game.heroIndex].edgeY) {
                    // The probe row lies one tile above the top of the hitbox. Columns are tested
                    // just left of the hitbox and just past its right edge, and tile types 1 and 8
                    // count as blocked.
                    final int probeY = this.game.entities[this.game.heroIndex].hbox[1] - this.game.tileHeight;
                    final int tileType = this.game.tileAt(this.game.entities[this.game.heroIndex].hbox[0] - 1, probeY);
                    final boolean firstOpen = tileType != 1 && tileType != 8;
                    final int tileType2 = this.game.tileAt(this.game.entities[this.game.heroIndex].hbox[0] + this.game.entities[this.game.heroIndex].hbox[2], probeY);
                    final boolean secondOpen = tileType2 != 1 && tileType2 != 8;
                    // The hero is nudged only when exactly one side is open. With both open or
                    // both blocked it stays put.
                    if (firstOpen != secondOpen) {
                        if (firstOpen) {
                            // The masks assume tileWidth is a power of two, since "& tileWidth -
                            // 1" parses as "& (tileWidth - 1)". With tileWidth 16, hbox[0] 37 and
                            // hbox[2] 10, the right edge is 47, and 47 & 15 = 15, so the hero
                            // shifts 15 left.
                            moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX - ((this.game.entities[this.game.heroIndex].hbox[0] + this.game.entities[this.game.heroIndex].hbox[2]) & this.game.tileWidth - 1), this.game.entities[this.game.heroIndex].posY, this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                        } else {
                            // Same example: 37 & 15 = 5, so the hero shifts 16 - 5 = 11 right,
                            // which puts the left edge on the next tile boundary at 48.
                            moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX + this.game.tileWidth - (this.game.entities[this.game.heroIndex].hbox[0] & this.game.tileWidth - 1), this.game.entities[this.game.heroIndex].posY, this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                        }
                    }
                }
            }
        } else if (this.moveImpulse[0] == 2) {
            if (wasIdle) {
                if (this.game.entities[this.game.heroIndex].heroDirection != 2) {
                    this.game.entities[this.game.heroIndex].heroDirection = 2;
                }
                setHeroState(this.game.heroIndex, (byte) 3);
            }
            if (this.game.entities[this.game.heroIndex].heroState == 3) {
                moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX, this.game.entities[this.game.heroIndex].posY + this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                if (this.game.entities[this.game.heroIndex].posY == this.game.entities[this.game.heroIndex].edgeY) {
                    // The probe row is the last pixel row of the tile just below the hitbox
                    // bottom.
                    final int probeY = this.game.entities[this.game.heroIndex].hbox[1] + this.game.entities[this.game.heroIndex].hbox[3] + this.game.tileHeight - 1;
                    final int tileType = this.game.tileAt(this.game.entities[this.game.heroIndex].hbox[0] - 1, probeY);
                    final boolean firstOpen = tileType != 1 && tileType != 8;
                    final int tileType2 = this.game.tileAt(this.game.entities[this.game.heroIndex].hbox[0] + this.game.entities[this.game.heroIndex].hbox[2], probeY);
                    final boolean secondOpen = tileType2 != 1 && tileType2 != 8;
                    if (firstOpen != secondOpen) {
                        if (firstOpen) {
                            moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX - ((this.game.entities[this.game.heroIndex].hbox[0] + this.game.entities[this.game.heroIndex].hbox[2]) & this.game.tileWidth - 1), this.game.entities[this.game.heroIndex].posY, this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                        } else {
                            moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX + this.game.tileWidth - (this.game.entities[this.game.heroIndex].hbox[0] & this.game.tileWidth - 1), this.game.entities[this.game.heroIndex].posY, this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                        }
                    }
                }
            }
        } else if (this.moveImpulse[0] == 1) {
            if (wasIdle) {
                if (this.game.entities[this.game.heroIndex].heroDirection != 1) {
                    this.game.entities[this.game.heroIndex].heroDirection = 1;
                }
                setHeroState(this.game.heroIndex, (byte) 3);
            }
            if (this.game.entities[this.game.heroIndex].heroState == 3) {
                moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX + this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, this.game.entities[this.game.heroIndex].posY, this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                if (this.game.entities[this.game.heroIndex].posX == this.game.entities[this.game.heroIndex].edgeX) {
                    // For horizontal moves the probe is a column one tile ahead, and the two rows
                    // tested are just above the hitbox top and just below its bottom. The nudge
                    // then goes up or down, masked by tileHeight, which also has to be a power of
                    // two.
                    final int probeX = this.game.entities[this.game.heroIndex].hbox[0] + this.game.entities[this.game.heroIndex].hbox[2] + this.game.tileWidth - 1;
                    final int tileType = this.game.tileAt(probeX, this.game.entities[this.game.heroIndex].hbox[1] - 1);
                    final boolean firstOpen = tileType != 1 && tileType != 8;
                    final int tileType2 = this.game.tileAt(probeX, this.game.entities[this.game.heroIndex].hbox[1] + this.game.entities[this.game.heroIndex].hbox[3]);
                    final boolean secondOpen = tileType2 != 1 && tileType2 != 8;
                    if (firstOpen != secondOpen) {
                        if (firstOpen) {
                            moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX, this.game.entities[this.game.heroIndex].posY - ((this.game.entities[this.game.heroIndex].hbox[1] + this.game.entities[this.game.heroIndex].hbox[3]) & this.game.tileHeight - 1), this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                        } else {
                            moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX, this.game.entities[this.game.heroIndex].posY + this.game.tileHeight - (this.game.entities[this.game.heroIndex].hbox[1] & this.game.tileHeight - 1), this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                        }
                    }
                }
            }
        } else if (this.moveImpulse[0] == 3) {
            if (wasIdle) {
                if (this.game.entities[this.game.heroIndex].heroDirection != 3) {
                    this.game.entities[this.game.heroIndex].heroDirection = 3;
                }
                setHeroState(this.game.heroIndex, (byte) 3);
            }
            if (this.game.entities[this.game.heroIndex].heroState == 3) {
                moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX - this.game.entities[this.game.heroIndex].speed - GameConstants.knockbackForce, this.game.entities[this.game.heroIndex].posY, this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                if (this.game.entities[this.game.heroIndex].posX == this.game.entities[this.game.heroIndex].edgeX) {
                    // The probe column is one full tile left of the hitbox.
                    final int probeX = this.game.entities[this.game.heroIndex].hbox[0] - this.game.tileWidth;
                    final int tileType = this.game.tileAt(probeX, this.game.entities[this.game.heroIndex].hbox[1] - 1);
                    final boolean firstOpen = tileType != 1 && tileType != 8;
                    final int tileType2 = this.game.tileAt(probeX, this.game.entities[this.game.heroIndex].hbox[1] + this.game.entities[this.game.heroIndex].hbox[3]);
                    final boolean secondOpen = tileType2 != 1 && tileType2 != 8;
                    if (firstOpen != secondOpen) {
                        if (firstOpen) {
                            moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX, this.game.entities[this.game.heroIndex].posY - ((this.game.entities[this.game.heroIndex].hbox[1] + this.game.entities[this.game.heroIndex].hbox[3]) & this.game.tileHeight - 1), this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
                        } else {
                            moveEntity(this.game.heroIndex, this.game.entities[this.game.heroIndex].posX, this.game.entities[this.game.heroIndex].posY + this.game.tileHeight - (this.game.entities[this.game.heroIndex].hbox[1] & this.game.tileHeight - 1), this.game.entities[this.game.heroIndex].speed + GameConstants.knockbackForce, true);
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
        this.game.entities[monsterID].fadeDelay--;
        if (this.game.entities[monsterID].fadeDelay < 0) {
            this.game.entities[monsterID].fadeDelay = 0;
        }
        // Monsters too far from the view are not updated.
        if (Math.abs(this.game.entities[monsterID].posX - (this.game.volumeBtn.width + 120)) > 180) {
            return;
        }
        // Only idle (2) and moving (3) monsters act. Every other state is left to finish
        // untouched.
        if (this.game.entities[monsterID].heroState == 3 || this.game.entities[monsterID].heroState == 2) {
            boolean attacked = false;
            // While the hero is in state 10 the monster neither attacks nor moves.
            if (this.game.entities[this.game.heroIndex].heroState != 10) {
                // Kind-specific attacks are rolled only on every 8th frame, and only when the
                // caller asks for it.
                if (GameCanvas.frameTick % 8 == 0 && checkAttack) {
                    switch (this.game.entities[monsterID].hid) {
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
                            attacked = this.tryKind18Attack(monsterID);
                            break;
                        }
                        case 19: {
                            attacked = this.tryKind19Attack(monsterID);
                            break;
                        }
                        case 26: {
                            attacked = this.tryKind26Attack(monsterID);
                            break;
                        }
                        case 27: {
                            attacked = this.tryKind27Attack(monsterID);
                            break;
                        }
                        case 28: {
                            attacked = this.tryKind28Attack(monsterID);
                            break;
                        }
                        case 29: {
                            attacked = this.tryKind29Attack(monsterID);
                            break;
                        }
                        case 30: {
                            attacked = this.tryKind30Attack(monsterID);
                            break;
                        }
                        case 31: {
                            attacked = this.tryKind31Attack(monsterID);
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
                if (this.game.entities[monsterID].heroEffect == 0 && this.game.entities[this.game.heroIndex].posY > this.game.entities[monsterID].posY - reachAbove && this.game.entities[this.game.heroIndex].posY < this.game.entities[monsterID].posY + reachBelow) {
                    // The contact range is weaponCount pixels in front of the monster, on the side
                    // it faces. The hero exactly at posX is never hit.
                    if (!attacked && this.game.entities[monsterID].heroDirection() == 0 && this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterID].posX
                            && this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterID].posX + this.game.entities[monsterID].weaponCount) {
                        setHeroState(monsterID, (byte) 4);
                        attacked = true;
                    } else if (!attacked && this.game.entities[monsterID].heroDirection() == 1 && this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterID].posX
                            && this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterID].posX - this.game.entities[monsterID].weaponCount) {
                        setHeroState(monsterID, (byte) 4);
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
                        this.game.entities[monsterID].targetX = this.game.entities[monsterID].posX;
                        this.game.entities[monsterID].targetY = this.game.entities[monsterID].posY - 40;
                    } else {
                        this.game.entities[monsterID].targetX = this.game.entities[monsterID].posX;
                        this.game.entities[monsterID].targetY = this.game.entities[monsterID].posY + 40;
                    }
                }
            }
            // The monster moves only when it did not attack this frame and its pause has run out.
            if (!attacked && this.game.entities[monsterID].fadeDelay == 0) {
                // Near either end of the map the monster is pushed straight back by its speed,
                // ignoring its target. This uses half of hbox(50)[3] as the margin.
                if (this.game.entities[monsterID].posX < this.game.entities[monsterID].hbox(50)[3] / 2) {
                    setHeroState(monsterID, (byte) 3);
                    this.game.entities[monsterID].posX += this.game.entities[monsterID].speed;
                } else if (this.game.entities[monsterID].posX > this.game.mapRows * this.game.tileWidth + this.game.entities[monsterID].hbox(50)[3] / 2) {
                    setHeroState(monsterID, (byte) 3);
                    this.game.entities[monsterID].posX -= this.game.entities[monsterID].speed;
                } else {
                    // Kinds 7, 10 and 31 wander. All other kinds close in through pickMoveTarget.
                    if (this.game.entities[monsterID].targetX == -1) {
                        if (this.game.entities[monsterID].hid != 7 && this.game.entities[monsterID].hid != 10 && this.game.entities[monsterID].hid != 31) {
                            this.pickMoveTarget(monsterID, alignVertically);
                        } else {
                            this.pickWanderTarget(monsterID);
                        }
                    }
                    // The monster turns to face the hero, based on which side the hero is on.
                    if (this.game.entities[monsterID].heroDirection() == 0 && this.game.entities[monsterID].posX > this.game.entities[this.game.heroIndex].posX) {
                        this.game.entities[monsterID].heroDirection = 3;
                    } else if (this.game.entities[monsterID].heroDirection() == 1 && this.game.entities[monsterID].posX < this.game.entities[this.game.heroIndex].posX) {
                        this.game.entities[monsterID].heroDirection = 1;
                    }
                    // A false return from moveEntity starts a pause of ktimer frames in state 2.
                    if (!moveEntity(monsterID, this.game.entities[monsterID].targetX, this.game.entities[monsterID].targetY, this.game.entities[monsterID].speed, true)) {
                        setHeroState(monsterID, (byte) 2);
                        this.game.entities[monsterID].fadeDelay = this.game.entities[monsterID].ktimer;
                        // This is the Manhattan distance to the hero.
                        final int distance = Math.abs(this.game.entities[monsterID].posX - this.game.entities[this.game.heroIndex].posX) + Math.abs(this.game.entities[monsterID].posY - this.game.entities[this.game.heroIndex].posY);
                        // Close to the hero, half of the remaining chance is added. With
                        // pauseChance 40 and a distance of 80, the chance is 40 + 60 / 2 = 70%,
                        // and at 100 or more it is just 40%.
                        if (DrawUtil.random(100) < this.game.entities[monsterID].pauseChance + ((distance < 100) ? ((100 - this.game.entities[monsterID].pauseChance) / 2) : 0)) {
                            if (this.game.entities[monsterID].hid != 7 && this.game.entities[monsterID].hid != 10) {
                                this.pickMoveTarget(monsterID, alignVertically);
                            } else {
                                this.pickWanderTarget(monsterID);
                            }
                            // A new target cancels the pause, so the monster keeps moving on the
                            // next frame.
                            this.game.entities[monsterID].fadeDelay = 0;
                        }
                    }
                }
            } else if (this.game.entities[monsterID].heroState == 2) {
                if (this.game.entities[monsterID].heroDirection() == 0 && this.game.entities[monsterID].posX > this.game.entities[this.game.heroIndex].posX) {
                    this.game.entities[monsterID].heroDirection = 3;
                    setHeroState(monsterID, (byte) 2);
                } else if (this.game.entities[monsterID].heroDirection() == 1 && this.game.entities[monsterID].posX < this.game.entities[this.game.heroIndex].posX) {
                    this.game.entities[monsterID].heroDirection = 1;
                    setHeroState(monsterID, (byte) 2);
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
        if (DrawUtil.collides(this.game.entities[monsterId].hbox(50), new int[] { this.game.entities[this.game.heroIndex].posX - (boxWidth >> 1), this.game.entities[this.game.heroIndex].posY - (boxHeight >> 1), boxWidth, boxHeight }) == 1) {
            if (DrawUtil.random(2) == 0) {
                this.game.entities[monsterId].targetX = this.game.entities[this.game.heroIndex].posX - 30;
            } else {
                this.game.entities[monsterId].targetX = this.game.entities[this.game.heroIndex].posX + 30;
            }
            this.game.entities[monsterId].targetY = this.game.entities[this.game.heroIndex].posY;
        } else {
            final int dx = Math.abs(this.game.entities[monsterId].posX - this.game.entities[this.game.heroIndex].posX);
            final int dy = Math.abs(this.game.entities[monsterId].posY - this.game.entities[this.game.heroIndex].posY);
            // Larger horizontal gaps favour horizontal steps. With dx 200 and dy 50 the chance is
            // 50 + (200 - 100) / 10 = 60%. With dy 200 and dx 0 it is 50 - 40 = 10%.
            if (DrawUtil.random(100) < 50 + (dx - dy * 2) / 10) {
                if (this.game.entities[monsterId].posX > this.game.entities[this.game.heroIndex].posX) {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX - 40;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY;
                } else {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX + 40;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY;
                }
            } else if (alignVertically || DrawUtil.random(100) < 35) {
                if (this.game.entities[monsterId].posY > this.game.entities[this.game.heroIndex].posY) {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX;
                    // The step shrinks to 20 when the monster is within 40 rows of the hero.
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY - ((dy < 40) ? 20 : 40);
                } else {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY + ((dy < 40) ? 20 : 40);
                }
            } else if (DrawUtil.random(100) < 50) {
                this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX;
                this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY + 40;
            } else {
                this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX;
                this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY - 40;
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
        if (DrawUtil.collides(this.game.entities[monsterId].hbox(50), new int[] { this.game.entities[this.game.heroIndex].posX - (boxWidth >> 1), this.game.entities[this.game.heroIndex].posY - (boxHeight >> 1), boxWidth, boxHeight }) == 1) {
            if (DrawUtil.random(2) == 0) {
                this.game.entities[monsterId].targetX = this.game.entities[this.game.heroIndex].posX - 80;
            } else {
                this.game.entities[monsterId].targetX = this.game.entities[this.game.heroIndex].posX + 80;
            }
            this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY;
        } else {
            Math.abs(this.game.entities[monsterId].posX - this.game.entities[this.game.heroIndex].posX);
            final int dy = Math.abs(this.game.entities[monsterId].posY - this.game.entities[this.game.heroIndex].posY);
            // It steps 40 toward the hero 30% of the time.
            if (DrawUtil.random(100) < 30) {
                if (this.game.entities[monsterId].posX > this.game.entities[this.game.heroIndex].posX) {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX - 40;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY;
                } else {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX + 40;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY;
                }
            } else if (DrawUtil.random(100) < 45) {
                if (this.game.entities[monsterId].posY > this.game.entities[this.game.heroIndex].posY) {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY - ((dy < 40) ? dy : 40);
                } else {
                    this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX;
                    this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY + ((dy < 40) ? dy : 40);
                }
            } else if (DrawUtil.random(100) < 50) {
                this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX;
                this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY + 40;
            } else {
                this.game.entities[monsterId].targetX = this.game.entities[monsterId].posX;
                this.game.entities[monsterId].targetY = this.game.entities[monsterId].posY - 40;
            }
        }
    }

    /**
     * Starts a charge (state 7) when the hero is within 12 rows and 48..120 pixels ahead on the
     * facing side, or 48..250 when the hero's hid is 7. malice is the percent chance per check.
     */
    public boolean tryChargeAttack(final int monsterId) {
        boolean attacked = false;
        if (this.game.entities[this.game.heroIndex].posY > this.game.entities[monsterId].posY - 12 && this.game.entities[this.game.heroIndex].posY < this.game.entities[monsterId].posY + 12) {
            // Facing 0 looks toward larger x. Every other facing value takes the branch toward
            // smaller x.
            if (this.game.entities[monsterId].heroDirection() == 0) {
                if (this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterId].posX + 48 && this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterId].posX + ((this.game.entities[this.game.heroIndex].hid == 7) ? 250 : 120)
                        && DrawUtil.random(100) < this.game.entities[monsterId].malice) {
                    attacked = true;
                    setHeroState(monsterId, (byte) 7);
                }
            } else if (this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterId].posX - 48 && this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterId].posX - ((this.game.entities[this.game.heroIndex].hid == 7) ? 250 : 120)
                    && DrawUtil.random(100) < this.game.entities[monsterId].malice) {
                attacked = true;
                setHeroState(monsterId, (byte) 7);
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
        if (this.game.entities[monsterId].heroDirection() == 0) {
            if (this.game.entities[this.game.heroIndex].posY > this.game.entities[monsterId].posY - 15 && this.game.entities[this.game.heroIndex].posY < this.game.entities[monsterId].posY + 15 && this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterId].posX + 60
                    && this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterId].posX + 200 && DrawUtil.random(100) < this.game.entities[monsterId].malice) {
                attacked = true;
                setHeroState(monsterId, (byte) 7);
            }
            // State 9 needs currencyCount below half of tickGoal, and the hero either more than 80
            // ahead or more than 50 rows away. Each use lowers strikeImpulse by 10, down to a
            // floor of 10, so it never stops completely.
            if (this.game.entities[monsterId].currencyCount < this.game.entities[monsterId].tickGoal / 2
                    && (this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterId].posX + 80 || Math.abs(this.game.entities[this.game.heroIndex].posY - this.game.entities[monsterId].posY) > 50)
                    && DrawUtil.random(100) < this.game.entities[monsterId].strikeImpulse) {
                this.game.entities[monsterId].strikeImpulse -= 10;
                if (this.game.entities[monsterId].strikeImpulse < 10) {
                    this.game.entities[monsterId].strikeImpulse = 10;
                }
                attacked = true;
                setHeroState(monsterId, (byte) 9);
            }
        } else {
            if (this.game.entities[this.game.heroIndex].posY > this.game.entities[monsterId].posY - 15 && this.game.entities[this.game.heroIndex].posY < this.game.entities[monsterId].posY + 15 && this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterId].posX - 60
                    && this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterId].posX - 200 && DrawUtil.random(100) < this.game.entities[monsterId].malice) {
                attacked = true;
                setHeroState(monsterId, (byte) 7);
            }
            if (this.game.entities[monsterId].currencyCount < this.game.entities[monsterId].tickGoal / 2
                    && (this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterId].posX - 80 || Math.abs(this.game.entities[this.game.heroIndex].posY - this.game.entities[monsterId].posY) > 50)
                    && DrawUtil.random(100) < this.game.entities[monsterId].strikeImpulse) {
                this.game.entities[monsterId].strikeImpulse -= 10;
                if (this.game.entities[monsterId].strikeImpulse < 10) {
                    this.game.entities[monsterId].strikeImpulse = 10;
                }
                attacked = true;
                setHeroState(monsterId, (byte) 9);
            }
        }
        return attacked;
    }

    /**
     * Melee kind. State 7 is rolled with malice when the hero is within 10 rows and 0..70 ahead.
     * State 8 is rolled with spazImpulse when the hero is within 20 rows and 40..150 ahead. In the
     * 40..70 overlap both can succeed, and state 8 wins because it is set last.
     */
    public boolean tryMeleeAttack(final int monsterId) {
        boolean attacked = false;
        if (this.game.entities[monsterId].heroDirection() == 0) {
            if (this.game.entities[this.game.heroIndex].posY > this.game.entities[monsterId].posY - 10 && this.game.entities[this.game.heroIndex].posY < this.game.entities[monsterId].posY + 10 && this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterId].posX + 0
                    && this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterId].posX + 70 && DrawUtil.random(100) < this.game.entities[monsterId].malice) {
                attacked = true;
                setHeroState(monsterId, (byte) 7);
            }
            if (this.game.entities[this.game.heroIndex].posY > this.game.entities[monsterId].posY - 20 && this.game.entities[this.game.heroIndex].posY < this.game.entities[monsterId].posY + 20 && this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterId].posX + 40
                    && this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterId].posX + 150 && DrawUtil.random(100) < this.game.entities[monsterId].spazImpulse) {
                attacked = true;
                setHeroState(monsterId, (byte) 8);
            }
        } else {
            if (this.game.entities[this.game.heroIndex].posY > this.game.entities[monsterId].posY - 10 && this.game.entities[this.game.heroIndex].posY < this.game.entities[monsterId].posY + 10 && this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterId].posX - 0
                    && this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterId].posX - 70 && DrawUtil.random(100) < this.game.entities[monsterId].malice) {
                attacked = true;
                setHeroState(monsterId, (byte) 7);
            }
            if (this.game.entities[this.game.heroIndex].posY > this.game.entities[monsterId].posY - 20 && this.game.entities[this.game.heroIndex].posY < this.game.entities[monsterId].posY + 20 && this.game.entities[this.game.heroIndex].posX < this.game.entities[monsterId].posX - 40
                    && this.game.entities[this.game.heroIndex].posX > this.game.entities[monsterId].posX - 150 && DrawUtil.random(100) < this.game.entities[monsterId].spazImpulse) {
                attacked = true;
                setHeroState(monsterId, (byte) 8);
            }
        }
        if (this.game.entities[this.game.heroIndex].posY > this.game.entities[monsterId].posY - 8 && this.game.entities[this.game.heroIndex].posY < this.game.entities[monsterId].posY + 4) {}
        return attacked;
    }

}
