/**
 * Static fields are shared by every instance. Each instance keeps its world, the visible slot list
 * and its own frame counters.
 */
public final class GameConstants {
   Game world;
   /**
    * Values 0..21 hold every non-player entity in updateEntities. Values above 21 also force the
    * enabledFlags drops.
    */
   public static byte pendingAction = -1;
   /**
    * Each flag allows one forced drop: index 0 for kind 45, index 1 for kind 48.
    */
   public static boolean[] enabledFlags = new boolean[]{true, true};
   public static short focusIndex2 = -1;
   public static short comboTimer = -1;
   public static short comboDamage = -1;
   public static byte[] bonusTimers = new byte[]{0, 0, 0, 0, 0, 0};
   public static int accumulated = 0;
   public static int animFrame3 = 0;
   public static int bombActive = 0;
   public static boolean flashing = false;
   public static byte[][] achievedFlags = new byte[][]{{1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
   public static int[] itemCounts = new int[]{0, 0, 0, 0, 0, 0};
   public static Session assets;
   /**
    * Holds {flag, x, y} of the player's return point for the state 8 warp.
    */
   public static int[] cooldowns2 = new int[]{0, 0, 0};
   public static short tick = 0;
   public static int hoverIndex = -1;
   private int visibleCount;
   private int[] activeIndices;
   public int[] animFrames;
   public static int animDuration = 0;
   public static boolean detailsAllowed = false;
   public static byte dialogState = 0;
   int frame = 0;
   int animFrame = -1;

   /**
    * The bonus timer runs first, then every visible slot from the top down. The player always
    * updates. Other entities update only when no animation, flash or pendingAction 0..21 is
    * holding them.
    */
   public void updateEntities() {
      int slot;
      // While bonusTimers[5] counts down, every third frame hits each on-screen enemy with bullet
      // kind 82 from the player. On-screen enemies are kinds 6..35, not in state 0 or 6, inside
      // the 240 by 320 view rectangle.
      if (bonusTimers[5] > 0) {
         if (GameClock.frameCounter % 3 == 0) {
            for (slot = this.visibleCount - 1; slot >= 0; slot--) {
               int enemy = this.activeIndices[slot];
               if (this.world.entities[enemy].kind >= 6
                     && this.world.entities[enemy].kind <= 35
                     && MathUtil.collides(
                        this.world.entities[enemy].box(50),
                        new int[]{
                           this.world.view.left,
                           this.world.view.top,
                           240,
                           320
                        }
                     )
                     == 1
                  && this.world.entities[enemy].state != 0
                  && this.world.entities[enemy].state != 6) {
                  this.spawnBullet(
                     this.world.playerIndex,
                     (short) 82,
                     this.world.entities[enemy].posX,
                     this.world.entities[enemy].posY,
                     (short) 100,
                     0
                  );
               }
            }
         }

         bonusTimers[5]--;
         // This is the same counter reset used when a kind 94, 91 or 98 entity ends: accumulated
         // moves to animFrame3 and is cleared, and bombActive becomes 1.
         if (bonusTimers[5] == 0) {
            animFrame3 = accumulated;
            accumulated = 0;
            bombActive = 1;
            animDuration = 0;
         }
      }

      for (slot = this.visibleCount - 1; slot >= 0; slot--) {
         int index2 = this.activeIndices[slot];
         if (index2 == this.world.playerIndex) {
            this.updateShooter(index2);
         } else if (this.world.entities[index2].state != 0
            && animFrame < 0
            && !flashing
            && (pendingAction < 0 || pendingAction > 21)) {
            // Entities in state 6 drop at most one pickup of kind 45..50; type 0 means no drop.
            if (this.world.entities[index2].state == 6) {
               if (this.world.entities[index2].kind >= 6 && this.world.entities[index2].kind <= 35 && this.world.entities[index2].dropFlag == 1) {
                  int type = 0;
                  // pendingAction is above 21 here, so this is the forced drop. It gives 45 first,
                  // then 48, each once via enabledFlags; after that nothing drops.
                  if (pendingAction > 0) {
                     if (enabledFlags[0]) {
                        enabledFlags[0] = false;
                        type = 45;
                     } else if (enabledFlags[1]) {
                        enabledFlags[1] = false;
                        type = 48;
                     }
                  } else if (this.world.entities[index2].kind <= 15) {
                     // Kinds 6..15 drop only when the first roll is under 70. The second roll maps
                     // values up to 10 to 46, up to 30 to 48, and the rest to 45.
                     if (MathUtil.random(100) < 70) {
                        type = MathUtil.random(100);
                        if (type <= 10) {
                           type = 46;
                        } else if (type <= 30) {
                           type = 48;
                        } else {
                           type = 45;
                        }
                     }
                  } else if (this.world.entities[index2].kind <= 25) {
                     // Kinds 16..25 always drop: a roll up to 10 gives 47, up to 70 gives 49, and
                     // the rest give 46.
                     type = MathUtil.random(170);
                     if (type <= 10) {
                        type = 47;
                     } else if (type <= 70) {
                        type = 49;
                     } else {
                        type = 46;
                     }
                  } else {
                     MathUtil.random(180);
                     // Kinds 26..35 give 50 for rolls up to 80, and 47 otherwise.
                     if (MathUtil.random(100) <= 80) {
                        type = 50;
                     } else {
                        type = 47;
                     }
                  }

                  if (type >= 45 && type <= 50) {
                     this.spawnBullet(
                        index2,
                        (short) type,
                        this.world.entities[index2].posX,
                        this.world.entities[index2].posY,
                        (short) 0,
                        0
                     );
                  }
               }
            } else {
               behavior: {
                  if (this.world.entities[index2].kind == 99) {
                     this.world.entities[index2].posX = this.world.entities[this.world.playerIndex].posX;
                     this.world.entities[index2].posY = this.world.entities[this.world.playerIndex].posY;
                     // Kind 99 sits on the player. Every third frame it fires bullet 100 at each
                     // on-screen enemy not in state 0, 1, 6, 10 or 11. Speed is 1113 + 1600 *
                     // achievedFlags[2][9]: 1113 with flag 0, 2713 with flag 1.
                     if (GameClock.frameCounter % 3 == 0) {
                        for (int targetSlot = this.visibleCount - 1; targetSlot >= 0; targetSlot--) {
                           int enemy = this.activeIndices[targetSlot];
                           if (this.world.entities[enemy].kind >= 6
                              && this.world.entities[enemy].kind <= 35
                              && MathUtil.collides(
                                 this.world.entities[enemy].box(50),
                                 new int[]{
                                    this.world.view.left,
                                    this.world.view.top,
                                    240,
                                    320
                                 }
                              )
                              == 1
                              && this.world.entities[enemy].state != 0
                              && this.world.entities[enemy].state != 1
                              && this.world.entities[enemy].state != 6
                              && this.world.entities[enemy].state != 10
                              && this.world.entities[enemy].state != 11) {
                              this.spawnBullet(
                                 this.world.playerIndex,
                                 (short) 100,
                                 this.world.entities[enemy].posX,
                                 this.world.entities[enemy].posY,
                                 (short) (1113 + 1600 * achievedFlags[2][9]),
                                 0
                              );
                           }
                        }
                     }
                  } else if (this.world.entities[index2].kind == 94) {
                     // held == 1 freezes kind 94. When moveByFacing returns false, the entity is
                     // removed and the counters reset. Otherwise it fires bullet 94 at a random
                     // point within 80 by 60 around itself, every (4 - achievedFlags[2][4])
                     // frames, at speed 800 + 1150 * flag. With flag 0 that is every 4th frame at
                     // 800; with flag 1, every 3rd frame at 1950. The flag must stay below 4 to
                     // keep the modulus positive.
                     if (this.world.entities[index2].held != 1) {
                        if (!this.moveByFacing(index2)) {
                           this.world.entities[index2].state = 0;
                           animDuration = 0;
                           animFrame3 = accumulated;
                           accumulated = 0;
                           bombActive = 1;
                        } else if (GameClock.frameCounter % (4 - achievedFlags[2][4]) == 0) {
                           this.spawnBullet(
                              this.world.playerIndex,
                              (short) 94,
                              this.world.entities[index2].posX - 40 + MathUtil.random(80),
                              this.world.entities[index2].posY - 30 + MathUtil.random(60),
                              (short) (800 + 1150 * achievedFlags[2][4]),
                              -1
                           );
                        }
                     }
                  } else if (this.world.entities[index2].kind == 93) {
                     this.world.entities[index2].posX = this.world.entities[this.world.playerIndex].posX;
                     this.world.entities[index2].posY = this.world.entities[this.world.playerIndex].posY;
                  } else if ((this.world.entities[index2].kind >= 71 && this.world.entities[index2].kind <= 81
                        || this.world.entities[index2].kind == 91
                        || this.world.entities[index2].kind == 98)
                     && this.world.entities[index2].kind != 73
                     && this.world.entities[index2].kind != 79
                     && this.world.entities[index2].kind != 80) {
                     if (!this.moveByFacing(index2)) {
                        this.world.entities[index2].state = 0;
                        // only some kinds reset the counters once removed
                        switch (this.world.entities[index2].kind) {
                           case 91:
                              if (bombActive != 0) {
                                 animDuration = 0;
                                 break behavior;
                              }
                              break;
                           case 95:
                           case 98:
                           case 99:
                              break;
                           default:
                              break behavior;
                        }

                        animDuration = 0;
                        animFrame3 = accumulated;
                        accumulated = 0;
                        bombActive = 1;
                     }
                  } else if (this.world.entities[index2].kind >= 6 && this.world.entities[index2].kind <= 15) {
                     this.updateEnemy(index2, true, 6, 4, false);
                  } else if (this.world.entities[index2].kind >= 16 && this.world.entities[index2].kind <= 25) {
                     this.updateEnemy(index2, true, 6, 4, false);
                  } else if (this.world.entities[index2].kind >= 26 && this.world.entities[index2].kind <= 35) {
                     this.updateEnemy(index2, true, 4, 4, true);
                  } else if (this.world.entities[index2].kind == 39) {
                     this.moveVertically(index2);
                  } else if (this.world.entities[index2].kind == 40) {
                     this.updateBehavior(index2);
                  } else if (this.world.entities[index2].kind == 52) {
                     this.beginHitAnimation(index2);
                  } else if (this.world.entities[index2].kind >= 45 && this.world.entities[index2].kind <= 47) {
                     this.moveEntity(index2, this.world.entities[this.world.playerIndex].posX, this.world.entities[this.world.playerIndex].posY, 8, false);
                  }
               }

               // Runs after every branch, including break behavior exits, so attack timing applies
               // to every entity not in state 6.
               this.updateShooter(index2);
            }
         }
      }
   }

   /**
    * Handles drops and pickups without the hold checks used in updateEntities.
    */
   public void updateItems() {
      for (int index = this.visibleCount - 1; index >= 0; index--) {
         int item = this.activeIndices[index];
         if (this.world.entities[item].state != 0) {
            if (this.world.entities[item].state == 6) {
               // Kinds 26 and up drop regardless of dropStage; lower kinds need dropStage 2 or
               // more.
               if ((this.world.entities[item].dropStage >= 2 || this.world.entities[item].kind >= 26) && this.world.entities[item].dropFlag == 1) {
                  int type;
                  if (this.world.entities[item].kind <= 25) {
                     int roll = MathUtil.random(150);
                     if (roll <= 50) {
                        type = 47;
                     } else if (roll <= 100) {
                        type = 49;
                     } else {
                        type = 46;
                     }
                  } else {
                     MathUtil.random(180);
                     if (MathUtil.random(100) <= 80) {
                        type = 50;
                     } else {
                        type = 47;
                     }
                  }

                  this.spawnBullet(
                     item,
                     (short) type,
                     this.world.entities[item].posX,
                     this.world.entities[item].posY,
                     (short) 0,
                     0
                  );
                  // dropStage 1 stops the dropStage test passing on later frames.
                  this.world.entities[item].dropStage = 1;
               }
            } else {
               // Pickups home in on the player at speed 8. A false return from moveEntity removes
               // the pickup and counts it as collected.
               if (this.world.entities[item].kind >= 45
                  && this.world.entities[item].kind <= 50
                  && !this.moveEntity(item, this.world.entities[this.world.playerIndex].posX, this.world.entities[this.world.playerIndex].posY, 8, false)) {
                  this.world.entities[item].state = 0;
                  this.spawnSkillEffect(item, (short) 160, 7);
                  // Kinds 45..47 use labels 5..7 and kinds 48..50 use labels 2..4, each followed
                  // by 1. For example, kind 46 shows label 6 then "1".
                  if (this.world.entities[item].kind < 48) {
                     this.spawnText(
                        this.world.playerIndex,
                        new StringBuffer()
                           .append(Texts.upgradeRequirementLabels[5 + this.world.entities[item].kind - 45])
                           .append(1)
                           .toString(),
                        TextKinds.KIND_LABEL
                     );
                  } else {
                     this.spawnText(
                        this.world.playerIndex,
                        new StringBuffer()
                           .append(Texts.upgradeRequirementLabels[2 + this.world.entities[item].kind - 48])
                           .append(1)
                           .toString(),
                        TextKinds.KIND_LABEL
                     );
                  }

                  // itemCounts has one slot for each pickup kind 45..50.
                  itemCounts[this.world.entities[item].kind - 45]++;
               }

               this.updateShooter(item);
            }
         }
      }
   }

   public int findTargetIndex() {
      int count = 0;
      int[] candidates = new int[10];

      for (int index2 = this.visibleCount - 1; index2 >= 0; index2--) {
         int enemy = this.activeIndices[index2];
         if (this.world.entities[enemy].kind >= 6
            && this.world.entities[enemy].kind <= 35
            && MathUtil.collides(
               this.world.entities[enemy].box(50),
               new int[]{
                  this.world.view.left,
                  this.world.view.top,
                  240,
                  320
               }
            )
               == 1
            && (
               this.world.entities[enemy].state == 2
                  || this.world.entities[enemy].state == 3
                  || this.world.entities[enemy].state == 4
                  || this.world.entities[enemy].state == 7
                  || this.world.entities[enemy].state == 8
                  || this.world.entities[enemy].state == 9
                  || this.world.entities[enemy].state == 5
            )) {
            // Stops once nine candidates are held (count > 8), so the last array entry is never
            // filled. Slots are scanned from the top down, so with more than nine eligible enemies
            // the higher slots win.
            if (count > candidates.length - 2) {
               break;
            }

            candidates[count] = enemy;
            count++;
         }
      }

      // Returns -1 when no on-screen enemy is in state 2, 3, 4, 5, 7, 8 or 9.
      return count <= 0 ? -1 : candidates[MathUtil.random(count)];
   }

   public void updateShooter(int entity) {
      if (this.world.entities[entity].state == 7) {
         // Ids 7000..8400 fire a bullet whose kind is id / 100, e.g. 7350 gives kind 73.
         // attack1Interval must be nonzero for ids in this range.
         if (this.world.entities[entity].attack1Id >= 7000 && this.world.entities[entity].attack1Id <= 8400) {
            // Fires on frames start, start + interval and so on, up to end: start 4, interval 3,
            // end 12 fires on 4, 7 and 10.
            if (this.world.entities[entity].stateFrame >= this.world.entities[entity].attack1Start
               && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack1End
               && (this.world.entities[entity].stateFrame - this.world.entities[entity].attack1Start) % this.world.entities[entity].attack1Interval == 0) {
               // (facing << 1) + 1 passes 1 for facing 0 and 3 for facing 1.
               this.spawnBullet(
                  entity,
                  (short)(this.world.entities[entity].attack1Id / 100),
                  this.world.entities[entity].posX,
                  this.world.entities[entity].posY,
                  this.world.entities[entity].attack1Speed,
                  (this.world.entities[entity].facing() << 1) + 1
               );
            }
         } else if (this.world.entities[entity].attack1Speed > 0) {
            if (this.world.entities[entity].stateFrame >= this.world.entities[entity].attack1Start
               && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack1End) {
               // Dash target x is posX - (2 * facing - 1) * speed, so facing 0 moves +speed along
               // x and facing 1 moves -speed.
               this.moveEntity(
                  entity,
                  this.world.entities[entity].posX - ((this.world.entities[entity].facing() << 1) - 1) * this.world.entities[entity].attack1Speed,
                  this.world.entities[entity].posY,
                  this.world.entities[entity].attack1Speed,
                  false
               );
            }
         } else if (this.world.entities[entity].attack1Speed == -1
            && this.world.entities[entity].stateFrame >= this.world.entities[entity].attack1Start
            && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack1End) {
            // Jumps beside the player at speed 500: 20 px to the +x side when facing 0, to the -x
            // side when facing 1. Direction then becomes 3 or 1 to match.
            this.moveEntity(
               entity,
               this.world.entities[this.world.playerIndex].posX - ((this.world.entities[entity].facing() << 1) - 1) * 20,
               this.world.entities[this.world.playerIndex].posY,
               500,
               false
            );
            if (this.world.entities[entity].facing() == 0) {
               this.world.entities[entity].direction = 3;
            } else {
               this.world.entities[entity].direction = 1;
            }
         }
      } else if (this.world.entities[entity].state == 8) {
         if (this.world.entities[entity].attack2Id >= 7000 && this.world.entities[entity].attack2Id <= 8400) {
            if (this.world.entities[entity].stateFrame >= this.world.entities[entity].attack2Start
               && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack2End
               && (this.world.entities[entity].stateFrame - this.world.entities[entity].attack2Start) % this.world.entities[entity].attack2Interval == 0) {
               this.spawnBullet(
                  entity,
                  (short)(this.world.entities[entity].attack2Id / 100),
                  this.world.entities[entity].posX,
                  this.world.entities[entity].posY,
                  this.world.entities[entity].attack2Speed,
                  (this.world.entities[entity].facing() << 1) + 1
               );
            }
         } else if (this.world.entities[entity].attack2Speed > 0) {
            if (this.world.entities[entity].stateFrame >= this.world.entities[entity].attack2Start
               && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack2End) {
               this.moveEntity(
                  entity,
                  this.world.entities[entity].posX - ((this.world.entities[entity].facing() << 1) - 1) * this.world.entities[entity].attack2Speed,
                  this.world.entities[entity].posY,
                  this.world.entities[entity].attack2Speed,
                  false
               );
            }
         } else if (this.world.entities[entity].attack2Speed == -1
            && this.world.entities[entity].stateFrame >= this.world.entities[entity].attack2Start
            && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack2End) {
            // The player's warp reads cooldowns2 as {flag, x, y}. Flag 1 returns to the stored
            // point with 30 frames of invincibility. Otherwise the player jumps next to a random
            // target from findTargetIndex. If no target is in view, it returns to the stored point
            // and clears the flag.
            if (entity == this.world.playerIndex) {
               if (cooldowns2[0] == 1) {
                  this.moveEntity(entity, cooldowns2[1], cooldowns2[2], 500, false);
                  // Position is written directly after moveEntity, so the player ends exactly on
                  // the stored point whatever moveEntity did.
                  this.world.entities[entity].posX = cooldowns2[1];
                  this.world.entities[entity].posY = cooldowns2[2];
                  this.world.entities[this.world.playerIndex].invincibleTimer = 30;
               } else {
                  int target2 = this.findTargetIndex();
                  if (target2 >= 0) {
                     this.moveEntity(
                        entity, this.world.entities[target2].posX - ((this.world.entities[entity].facing() << 1) - 1) * 20, this.world.entities[target2].posY, 500, false
                     );
                  } else {
                     this.moveEntity(entity, cooldowns2[1], cooldowns2[2], 500, false);
                     this.world.entities[entity].posX = cooldowns2[1];
                     this.world.entities[entity].posY = cooldowns2[2];
                     cooldowns2[0] = 0;
                  }
               }
            } else {
               this.moveEntity(
                  entity,
                  this.world.entities[this.world.playerIndex].posX - ((this.world.entities[entity].facing() << 1) - 1) * 20,
                  this.world.entities[this.world.playerIndex].posY,
                  500,
                  false
               );
            }

            if (this.world.entities[entity].facing() == 0) {
               this.world.entities[entity].direction = 3;
            } else {
               this.world.entities[entity].direction = 1;
            }
         }
      } else if (this.world.entities[entity].state == 9) {
         if (this.world.entities[entity].attack3Id >= 7000 && this.world.entities[entity].attack3Id <= 8400) {
            if (this.world.entities[entity].stateFrame >= this.world.entities[entity].attack3Start
               && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack3End
               && (this.world.entities[entity].stateFrame - this.world.entities[entity].attack3Start) % this.world.entities[entity].attack3Interval == 0) {
               this.spawnBullet(
                  entity,
                  (short)(this.world.entities[entity].attack3Id / 100),
                  this.world.entities[entity].posX,
                  this.world.entities[entity].posY,
                  this.world.entities[entity].attack3Speed,
                  (this.world.entities[entity].facing() << 1) + 1
               );
            }
         } else if (this.world.entities[entity].attack3Id < 0) {
            // a negative attack id heals instead of attacking
            if (this.world.entities[entity].stateFrame >= this.world.entities[entity].attack3Start
               && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack3End
               && (this.world.entities[entity].stateFrame - this.world.entities[entity].attack3Start) % this.world.entities[entity].attack3Interval == 0) {
               // attack3Id is negative here, so subtracting it adds hp: an id of -50 heals 50,
               // then hp is clamped to maxHp.
               this.world.entities[entity].hp -= this.world.entities[entity].attack3Id;
               focusIndex2 = (short)entity;
               comboDamage = 0;
               comboTimer = 30;
               if (this.world.entities[entity].hp > this.world.entities[entity].maxHp) {
                  this.world.entities[entity].hp = this.world.entities[entity].maxHp;
               }
            }
         } else if (this.world.entities[entity].attack3Speed > 0) {
            if (this.world.entities[entity].stateFrame >= this.world.entities[entity].attack3Start
               && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack3End) {
               this.moveEntity(
                  entity,
                  this.world.entities[entity].posX - ((this.world.entities[entity].facing() << 1) - 1) * this.world.entities[entity].attack3Speed,
                  this.world.entities[entity].posY,
                  this.world.entities[entity].attack3Speed,
                  false
               );
            }
         } else if (this.world.entities[entity].attack3Speed == -1
            && this.world.entities[entity].stateFrame >= this.world.entities[entity].attack3Start
            && this.world.entities[entity].stateFrame <= this.world.entities[entity].attack3End) {
            this.moveEntity(
               entity,
               this.world.entities[this.world.playerIndex].posX - ((this.world.entities[entity].facing() << 1) - 1) * 20,
               this.world.entities[this.world.playerIndex].posY,
               500,
               false
            );
            if (this.world.entities[entity].facing() == 0) {
               this.world.entities[entity].direction = 3;
            } else {
               this.world.entities[entity].direction = 1;
            }
         }
      }
   }

   public void checkCollisions() {
      for (int index = this.visibleCount - 1; index >= 0; index--) {
         int entity = this.activeIndices[index];
         if (this.world.entities[entity].state != 0 && this.world.entities[entity].state != 6) {
            // Pairs only with lower slots, so each unordered pair is tested once per frame. The
            // sign of getAffinity decides which side resolveCollision receives first; zero skips
            // the pair.
            for (int index2 = index - 1; index2 >= 0; index2--) {
               int bullet = this.activeIndices[index2];
               if (this.world.entities[bullet].state != 0 && this.world.entities[bullet].state != 6) {
                  byte target2 = getAffinity((short)this.world.entities[entity].layer, (short)this.world.entities[bullet].layer);
                  if (target2 > 0) {
                     this.resolveCollision(entity, bullet);
                  }

                  if (target2 < 0) {
                     this.resolveCollision(bullet, entity);
                  }
               }
            }

            // The outer loop runs from the top slot down, and each entity is paired only with
            // lower slots. So by the time an entity reaches this point, every pair it belongs to
            // has been resolved this frame. Status 4 (overlapped as target) drops back to 2.
            // Status 5 (missed every partner) settles to 1 and, for trigger 7, runs its event.
            if (this.world.entities[entity].script.status == 4) {
               this.world.entities[entity].script.status = 2;
            } else if (this.world.entities[entity].script.status == 5) {
               this.world.entities[entity].script.status = 1;
               if (this.world.entities[entity].script.trigger == 7) {
                  int eventTarget = this.selectEventTarget(this.world.entities[entity].script, -1, entity);
                  this.runEvent(this.world.entities[entity].script, eventTarget, entity);
               }
            }
         }
      }
   }

   public void resolveCollision(int attacker, int target) {
      // Target layers 6 and 7 take the hit path below. Every other layer takes the interaction
      // path and returns.
      if (this.world.entities[target].layer != 6 && this.world.entities[target].layer != 7) {
         if (MathUtil.collides(this.world.entities[attacker].box(50), this.world.entities[target].box(50)) > 0) {
            this.handleInteraction(attacker, target);
            // Status 2 or 5 becomes 4 on overlap. A later miss only rewrites status 2, so one
            // overlap in a frame keeps the entity at 4 whatever its other partners do.
            if (this.world.entities[target].script.status == 2 || this.world.entities[target].script.status == 5) {
               this.world.entities[target].script.status = 4;
            }
         } else {
            // Layer 0 against layer 3 without overlap checks whether attacker faces target with a
            // gap of at most 8 px. Bounds are read as {x, y, width, height}. Direction 0 looks
            // toward smaller y, 1 toward larger x, 2 toward larger y and 3 toward smaller x.
            if (this.world.entities[attacker].layer == 0 && this.world.entities[target].layer == 3) {
               int facingTarget = 0;
               switch (this.world.entities[attacker].direction) {
                  case 0:
                     if (this.world.entities[attacker].bounds[0] + this.world.entities[attacker].bounds[2] > this.world.entities[target].bounds[0]
                        && this.world.entities[attacker].bounds[0] < this.world.entities[target].bounds[0] + this.world.entities[target].bounds[2]
                        && this.world.entities[attacker].posY > this.world.entities[target].posY
                        && this.world.entities[attacker].bounds[1] < this.world.entities[target].bounds[1] + this.world.entities[target].bounds[3] + 8) {
                        facingTarget = 1;
                     }
                     break;
                  case 1:
                     if (this.world.entities[attacker].bounds[1] + this.world.entities[attacker].bounds[3] > this.world.entities[target].bounds[1]
                        && this.world.entities[attacker].bounds[1] < this.world.entities[target].bounds[1] + this.world.entities[target].bounds[3]
                        && this.world.entities[attacker].posX < this.world.entities[target].posX
                        && this.world.entities[attacker].bounds[0] + this.world.entities[attacker].bounds[2] > this.world.entities[target].bounds[0] - 8) {
                        facingTarget = 1;
                     }
                     break;
                  case 2:
                     if (this.world.entities[attacker].bounds[0] + this.world.entities[attacker].bounds[2] > this.world.entities[target].bounds[0]
                        && this.world.entities[attacker].bounds[0] < this.world.entities[target].bounds[0] + this.world.entities[target].bounds[2]
                        && this.world.entities[attacker].posY < this.world.entities[target].posY
                        && this.world.entities[attacker].bounds[1] + this.world.entities[attacker].bounds[3] > this.world.entities[target].bounds[1] - 8) {
                        facingTarget = 1;
                     }
                     break;
                  case 3:
                     if (this.world.entities[attacker].bounds[1] + this.world.entities[attacker].bounds[3] > this.world.entities[target].bounds[1]
                        && this.world.entities[attacker].bounds[1] < this.world.entities[target].bounds[1] + this.world.entities[target].bounds[3]
                        && this.world.entities[attacker].posX > this.world.entities[target].posX
                        && this.world.entities[attacker].bounds[0] < this.world.entities[target].bounds[0] + this.world.entities[target].bounds[2] + 8) {
                        facingTarget = 1;
                     }
                     break;
                  default:
                     break;
               }

               // Needs facing, an event id and script status 1. The state changes and the turn
               // only happen when detailsAllowed is set. (d + 2) & 3 is the opposite direction,
               // e.g. 1 gives 3 and 2 gives 0.
               if (facingTarget != 0 && this.world.entities[target].script.eventId != -1 && this.world.entities[target].script.status == 1) {
                  this.applySpecialEffect(attacker, target);
                  if (detailsAllowed) {
                     this.setUnitState(attacker, (byte)2);
                     // turn the target to face the attacker
                     this.world.entities[target].direction = (byte)(this.world.entities[attacker].direction + 2 & 3);
                     if (this.world.entities[target].state == 2 || this.world.entities[target].state == 3) {
                        this.setUnitState(target, (byte)2);
                     }
                  }
               }
            }

            // Status 2 turns to 5 on a miss. If no partner overlaps later in the frame,
            // checkCollisions settles it to 1.
            if (this.world.entities[target].script.status == 2) {
               this.world.entities[target].script.status = 5;
            }
         }

         // Runs for overlapping and non-overlapping pairs alike. Each side in state 4, 7, 8 or 9
         // gets tryAttack on the other, so both can strike in one call. Layer 3 targets are
         // excluded.
         if (this.world.entities[attacker].team != this.world.entities[target].team && this.world.entities[target].layer != 3) {
            if (this.world.entities[attacker].state == 4
               || this.world.entities[attacker].state == 7
               || this.world.entities[attacker].state == 8
               || this.world.entities[attacker].state == 9) {
               this.tryAttack(attacker, target);
            }

            if (this.world.entities[target].state == 4
               || this.world.entities[target].state == 7
               || this.world.entities[target].state == 8
               || this.world.entities[target].state == 9) {
               this.tryAttack(target, attacker);
            }
         }
         return;
      }

      // Targets in state 0 or 1 never hit, and an invincible attacker is skipped entirely, guard
      // included.
      if (this.world.entities[target].state <= 1) {
         return;
      }

      if (this.world.entities[attacker].invincibleTimer > 0) {
         return;
      }

      // The hit is blocked while attacker is in state 6, 10 or 11. It is also blocked inside the
      // guard window of attacker's current attack (states 7, 8, 9), but only against kinds below
      // 90 or kind 82.
      if (this.world.entities[attacker].state != 6
         && this.world.entities[attacker].state != 10
         && this.world.entities[attacker].state != 11
         && (this.world.entities[attacker].state != 7
            || this.world.entities[attacker].stateFrame < this.world.entities[attacker].attack1GuardStart
            || this.world.entities[attacker].stateFrame > this.world.entities[attacker].attack1GuardEnd
            || this.world.entities[target].kind >= 90 && this.world.entities[target].kind != 82)
         && (this.world.entities[attacker].state != 8
            || this.world.entities[attacker].stateFrame < this.world.entities[attacker].attack2GuardStart
            || this.world.entities[attacker].stateFrame > this.world.entities[attacker].attack2GuardEnd
            || this.world.entities[target].kind >= 90 && this.world.entities[target].kind != 82)
         && (this.world.entities[attacker].state != 9
            || this.world.entities[attacker].stateFrame < this.world.entities[attacker].attack3GuardStart
            || this.world.entities[attacker].stateFrame > this.world.entities[attacker].attack3GuardEnd
            || this.world.entities[target].kind >= 90 && this.world.entities[target].kind != 82)) {
         // A box 52 overlap goes through tryKnockback, then applyAttack with true. A box 51
         // overlap only hits when target has no armor, and then removes target unless it is kind
         // 93, 94 or 95.
         if (MathUtil.collides(this.world.entities[attacker].box(50), this.world.entities[target].box(52)) > 0) {
            if (this.tryKnockback(target, attacker)) {
               this.applyAttack(target, attacker, true);
            }
         } else if (MathUtil.collides(this.world.entities[attacker].box(50), this.world.entities[target].box(51)) > 0) {
            if (this.world.entities[target].armor == 0 && this.tryKnockback(target, attacker)) {
               this.applyAttack(target, attacker, false);
               if (this.world.entities[target].kind != 95 && this.world.entities[target].kind != 93 && this.world.entities[target].kind != 94) {
                  this.world.entities[target].state = 0;
               }
            }
         }
         return;
      }

      // Only a guarding player gets here. The player gets the effect and 3 frames of
      // invincibility, and a box 51 overlap removes target even for kinds 93 to 95.
      if (attacker == this.world.playerIndex
         && this.world.entities[attacker].invincibleTimer < 1
         && (this.world.entities[attacker].state == 7 || this.world.entities[attacker].state == 8 || this.world.entities[attacker].state == 9)) {
         if (MathUtil.collides(this.world.entities[attacker].box(50), this.world.entities[target].box(52)) > 0) {
            this.spawnSkillEffect(attacker, (short)160, 3);
            this.world.entities[attacker].invincibleTimer = 3;
         } else if (MathUtil.collides(this.world.entities[attacker].box(50), this.world.entities[target].box(51)) > 0) {
            this.spawnSkillEffect(attacker, (short)160, 3);
            this.world.entities[attacker].invincibleTimer = 3;
            this.world.entities[target].state = 0;
         }
      }
   }
}
