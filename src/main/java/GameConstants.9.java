/**
 * Most fields are static and shared by every instance. host and world are dereferenced throughout,
 * so they must be set before any method runs.
 */
public final class GameConstants {
   GameCanvas host;
   Game world;
   public static int[] counters = new int[]{0, 0, 0, 0};
   public static short comboDamage = -1;
   public static int effectY = -1;
   public static byte[] bonusTable = new byte[]{0, -1, -1, 0};
   public static byte[][] achievedFlags = new byte[][]{{1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
   public static byte level = 1;
   public static byte maxLevel = 15;
   public static int expGained = 0;
   public static boolean active = false;
   public static byte dirtyFlag = 0;
   public static byte[] slotLevels = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
   public static byte[] cooldowns = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   public static boolean paused = false;
   public static boolean blocked = false;
   public static byte[] imageBuffer;
   public static byte lives = 2;
   public static byte transitionTimer;
   public static short bonus = 0;
   public static short tick = 0;
   public static int lastScore = 0;
   public static int hoverIndex = -1;
   public static int dialogFrame = -1;
   public static int gemIcon = -1;
   public static int barImage = -1;
   public static int lastSound = -1;
   protected int nextState2;
   public static short lastSpriteIdx;
   public static short battleMode;
   public static int cursorSprite;
   private int visibleCount;
   private int actionTimer;
   private int actionTarget;
   private int animTick;
   public int groupIndex;
   public int defaultSpeed;
   public int[] animFrames;
   public int actorIndex;
   public short attackPower;
   public int charIndex;
   public int frame2;
   public static int animDuration;
   public static boolean enabled = true;
   public static short menuTimer;
   public byte phase;
   public int bgColor;
   public int delayTimer;
   public int pending;
   private String[] labels;
   private String message;
   public static boolean detailsAllowed;
   public static int frameTimer;
   public static int effectCount;
   public static byte gameMode;
   private int[] cellBuffer;
   private int[] hitHeights;
   private int dropCount;
   private int dropTimer;
   private int[] dropLanes;
   public static boolean alertShown = false;
   byte subState = 0;
   public static String lastItemName = "";
   short[][] hitboxes;
   short[][] extraHitboxes;
   int animFrame = -1;
   int animLimit = 100;
   int[] flashColors = new int[]{16711680, 16777215};

   // Moves an entity towards (targetX, targetY) by at most step; a negative step moves it by the given offsets instead.
   // Returns whether the entity moved and has not yet reached the target.
   public boolean moveEntity(int index, int targetX, int targetY, int step, boolean animate) {
      // An entity already on the target is left untouched, including its state.
      if (step >= 0 && targetX == this.world.entities[index].x && targetY == this.world.entities[index].y) {
         return false;
      } else {
         if (animate && this.world.entities[index].state != 3) {
            this.setEntityState(index, (byte)3);
         }

         this.hitHeights = this.world.entities[index].getBounds(50);
         if (step >= 0) {
            if (targetX == this.world.entities[index].x) {
               this.dropCount = 0;
               this.dropTimer = step;
            } else if (targetY == this.world.entities[index].y) {
               this.dropCount = step;
               this.dropTimer = 0;
            } else {
               // split the step between both axes in proportion to the remaining distance
               this.dropTimer = Math.abs(targetY - this.world.entities[index].y) * step / (Math.abs(targetX - this.world.entities[index].x) + Math.abs(targetY - this.world.entities[index].y));
               // Integer division rounds the vertical share down and the horizontal axis takes the
               // remainder. With 30 px across, 10 px down and a step of 8, that is 2 vertical and
               // 6 horizontal.
               this.dropCount = step - this.dropTimer;
            }

            // Direction codes here and in direction: 0 decreases y, 1 increases x, 2 increases y,
            // 3 decreases x.
            if (this.dropTimer != 0) {
               if (this.world.entities[index].y > targetY) {
                  // Clamping to the target stops an overshoot when the step exceeds the distance
                  // left.
                  this.world.entities[index].y = Math.max(targetY, this.world.entities[index].y - this.world.moveDistance(index, this.hitHeights, 0, this.dropTimer, this.world.entities[index].collisionLayer));
                  // The state is re-applied only when the direction actually changes.
                  if (animate && this.world.entities[index].direction != 0) {
                     this.world.entities[index].direction = 0;
                     this.setEntityState(index, this.world.entities[index].state);
                  }
               } else if (this.world.entities[index].y < targetY) {
                  this.world.entities[index].y = Math.min(targetY, this.world.entities[index].y + this.world.moveDistance(index, this.hitHeights, 2, this.dropTimer, this.world.entities[index].collisionLayer));
                  if (animate && this.world.entities[index].direction != 2) {
                     this.world.entities[index].direction = 2;
                     this.setEntityState(index, this.world.entities[index].state);
                  }
               }
            }

            // blocked vertically: spend the whole step on the horizontal axis
            if (this.world.entities[index].behavior < 3 && targetX != this.world.entities[index].x && this.world.entities[index].y == this.world.entities[index].prevY) {
               this.dropCount = step;
               this.dropTimer = 0;
            }

            if (this.dropCount != 0) {
               if (this.world.entities[index].x > targetX) {
                  this.world.entities[index].x = Math.max(targetX, this.world.entities[index].x - this.world.moveDistance(index, this.hitHeights, 3, this.dropCount, this.world.entities[index].collisionLayer));
                  if (animate && this.world.entities[index].direction != 3) {
                     this.world.entities[index].direction = 3;
                     this.setEntityState(index, this.world.entities[index].state);
                  }
               } else if (this.world.entities[index].x < targetX) {
                  this.world.entities[index].x = Math.min(targetX, this.world.entities[index].x + this.world.moveDistance(index, this.hitHeights, 1, this.dropCount, this.world.entities[index].collisionLayer));
                  if (animate && this.world.entities[index].direction != 1) {
                     this.world.entities[index].direction = 1;
                     this.setEntityState(index, this.world.entities[index].state);
                  }
               }
            }
         } else {
            // A negative step treats targetX and targetY as signed pixel offsets. These moves are
            // not clamped and leave direction unchanged.
            this.dropCount = targetX;
            this.dropTimer = targetY;
            if (this.dropCount > 0) {
               this.world.entities[index].x += this.world.moveDistance(index, this.hitHeights, 1, this.dropCount, this.world.entities[index].collisionLayer);
            } else if (this.dropCount < 0) {
               this.world.entities[index].x -= this.world.moveDistance(index, this.hitHeights, 3, -this.dropCount, this.world.entities[index].collisionLayer);
            }

            if (this.dropTimer > 0) {
               this.world.entities[index].y += this.world.moveDistance(index, this.hitHeights, 2, this.dropTimer, this.world.entities[index].collisionLayer);
            } else if (this.dropTimer < 0) {
               this.world.entities[index].y -= this.world.moveDistance(index, this.hitHeights, 0, -this.dropTimer, this.world.entities[index].collisionLayer);
            }
         }

         // Reaching the target counts as no longer moving. Otherwise movement is judged against
         // prevX and prevY, which this method never updates, so an entity that is fully blocked
         // returns false.
         if (step >= 0 && targetX == this.world.entities[index].x && targetY == this.world.entities[index].y) {
            return false;
         } else {
            return this.world.entities[index].x == this.world.entities[index].prevX && this.world.entities[index].y == this.world.entities[index].prevY ? false : true;
         }
      }
   }

   public boolean moveByFacing(int index) {
      if (this.world.entities[index].waypoint == -1) {
         switch(this.world.entities[index].direction) {
         case 0:
            // Aiming speed + 1 px ahead keeps the target out of reach in one step, so the call
            // keeps returning true while the way is open.
            return this.moveEntity(index, this.world.entities[index].x, this.world.entities[index].y - this.world.entities[index].speed - 1, this.world.entities[index].speed, true);
         case 1:
            return this.moveEntity(index, this.world.entities[index].x + this.world.entities[index].speed + 1, this.world.entities[index].y, this.world.entities[index].speed, true);
         case 2:
            return this.moveEntity(index, this.world.entities[index].x, this.world.entities[index].y + this.world.entities[index].speed + 1, this.world.entities[index].speed, true);
         case 3:
            return this.moveEntity(index, this.world.entities[index].x - this.world.entities[index].speed - 1, this.world.entities[index].y, this.world.entities[index].speed, true);
         }
      } else {
         // waypoint holds an index into waypoints, not a waypoint id.
         return this.moveEntity(index, this.world.waypoints[this.world.entities[index].waypoint].x, this.world.waypoints[this.world.entities[index].waypoint].y, this.world.entities[index].speed, true);
      }

      // A direction outside 0 to 3 does not move the entity.
      return false;
   }

   // Trigger codes 30..90 fire when the health percentage falls to the code or below.
   public boolean isTriggerMatch(int trigger, int event) {
      switch(trigger) {
      case -1:
         if (gameMode == 1) {
            return true;
         }

         return false;
      default:
         if (trigger >= 30 && trigger <= 90) {
            // Fires at or below the threshold but only above 10 percent. Trigger 50 matches 40 and
            // 11 but not 10 or 0, so a dead entity never fires it.
            if (event <= trigger && event > 10) {
               return true;
            }

            return false;
         }

         if (trigger == 7) {
            if (event == 7) {
               return true;
            }

            return false;
         } else if ((trigger & 3) != event) {
            return false;
         } else if ((trigger & 4) == 4) {
            if (detailsAllowed) {
               if (SlotTable.slots[trigger >>> 3].state == 4) {
                  return true;
               }

               return false;
            }

            return false;
         } else if (SlotTable.slots[trigger >>> 3].state == 4) {
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * -1 means the caller itself. Non-negative ids are searched from the highest index down, so the
    * highest matching index wins. Other negative ids give notFound.
    */
   public int findTargetIndex(ScriptEvent event, int notFound, int self) {
      int i;
      if (event.targetId == -1) {
         return self;
      } else if (event.targetId >= 0) {
         for(i = this.world.entityCount - 1; i >= 0; --i) {
            if (this.world.entities[i].scriptId == event.targetId) {
               return i;
            }
         }

         return notFound;
      } else {
         return notFound;
      }
   }

   public void runEvent(ScriptEvent event, int targetIndex, int sourceIndex) {
      switch(event.opcode) {
      case -29:
         event.status = 0;
         this.message = GameStrings.tutorialTexts[event.param];
         this.nextState2 = 47;
         this.subState = 1;
         break;
      case -28:
         int newX = 0;
         int newY = 0;
         byte newDirection = 0;

         // The loop runs downwards and keeps overwriting, so with several scriptId 2 entities the
         // lowest index wins. With none, the scriptId 3 entities go to (0, 0) with direction 0.
         // Facing 0 places them 80 px to the left, otherwise to the right, kept 10 px inside the
         // map width; with tileSize 16 and 20 columns, x stays within 10 to 310.
         for(int i = this.world.entityCount - 1; i >= 0; --i) {
            if (this.world.entities[i].scriptId == 2) {
               newX = this.world.entities[i].x + (this.world.entities[i].facing() == 0 ? -80 : 80);
               newY = this.world.entities[i].y;
               newDirection = this.world.entities[i].direction;
               if (newX < 10) {
                  newX = 10;
               } else if (newX > this.world.tileSize * this.world.columns - 10) {
                  newX = this.world.tileSize * this.world.columns - 10;
               }
            }
         }

         for(int i = this.world.entityCount - 1; i >= 0; --i) {
            if (this.world.entities[i].scriptId == 3) {
               this.world.entities[i].direction = (byte)newDirection;
               this.world.entities[i].x = newX;
               this.world.entities[i].y = newY;
            }
         }

         ScriptScheduler.fireIfValid(40);
         break;
      case -27:
         // This is not one-shot: every run after tick reaches param repositions the entities and
         // fires event 3 again.
         if (tick >= event.param) {
            for(int i = this.world.entityCount - 1; i >= 0; --i) {
               if (this.world.entities[i].scriptId == 2) {
                  this.world.entities[i].x = this.world.camera.scrollX + 240;
               }
            }

            for(int i = this.world.waypointCount - 1; i >= 0; --i) {
               if (this.world.waypoints[i].id == 1) {
                  this.world.waypoints[i].x = this.world.camera.scrollX + 160;
               }
            }

            ScriptScheduler.fireIfValid(3);
         }
         break;
      case -26:
         // param packs two values: param % 100 is the tick threshold and param / 100 the event to
         // fire. For example, 1205 fires event 12 once tick reaches 5.
         if (tick >= event.param % 100) {
            ScriptScheduler.fireIfValid(event.param / 100);
         }
         break;
      case -25:
         this.animFrame = 0;
         this.animLimit = 100;
         this.flashColors[0] = 16711680;
         this.flashColors[1] = 16777215;
         alertShown = true;

         // hp is set to 0 directly rather than through applyHealthChange, so these kills add no
         // score, experience or death triggers. The whole array is scanned, not just entityCount,
         // and null slots are skipped.
         for(int i = 0; i < this.world.entities.length; ++i) {
            if (this.world.entities[i] != null && this.world.entities[i].state != 0 && this.world.entities[i].type >= 6 && this.world.entities[i].type <= 35) {
               this.world.entities[i].hp = 0;
               this.setEntityState(i, (byte)11);
            }
         }

         if (enabled) {
            // Vibration failures are swallowed so the rest of the alert still runs.
            try {
               this.host.display.vibrate(2000);
            } catch (RuntimeException ignored) {
            }
         }
         break;
      case -24:
         this.nextState2 = 50;
         break;
      default:
         // Opcodes 1 to 101 put their slot into state 4, the state that slot-encoded triggers test
         // for. Any other unlisted opcode only gets the status transition below.
         if (event.opcode > 0 && event.opcode < 102) {
            SlotTable.slots[event.opcode].state = 4;
         }
         break;
      case -21:
         for(int i = this.world.entityCount - 1; i >= 0; --i) {
            if (this.world.entities[i].scriptId == event.targetId) {
               for(int w = this.world.waypointCount - 1; w >= 0; --w) {
                  if (event.param == this.world.waypoints[w].id) {
                     this.world.entities[i].x = this.world.waypoints[w].x;
                     this.world.entities[i].y = this.world.waypoints[w].y;
                     break;
                  }
               }
            }
         }
         break;
      case -15:
         this.setEntityState(targetIndex, (byte)event.param);
         break;
      case -19:
         // Phase toggles between 1 and 2, and the sign of delayTimer follows the direction. Any
         // other phase ignores this opcode.
         if (this.phase == 1) {
            this.phase = 2;
            this.delayTimer = 7;
            this.bgColor = event.param;
            ScriptScheduler.setCursorState(8);
         } else if (this.phase == 2) {
            this.phase = 1;
            this.delayTimer = -7;
            this.bgColor = event.param;
            ScriptScheduler.setCursorState(8);
         }
         break;
      case -18:
         if (event.targetId == -1) {
            this.attackPower = this.world.entities[sourceIndex].scriptId;
         } else {
            this.attackPower = event.targetId;
         }

         this.actorIndex = sourceIndex;
         this.animFrames = ItemBalance.buildList(lastSpriteIdx, this.attackPower);
         if (this.animFrames[0] == 1) {
            this.actionTimer = ItemBalance.lookupCode(lastSpriteIdx, this.attackPower);
            if (this.actionTimer > -1) {
               this.actionTarget = -1;
               this.nextState2 = 45;
               this.setEntityState(this.world.playerIndex, (byte)2);
            }
         } else {
            this.setEntityState(this.world.playerIndex, (byte)2);
            if (this.world.entities[this.actorIndex].state == 3) {
               this.setEntityState(this.actorIndex, (byte)2);
            }

            if (this.world.entities[this.world.playerIndex].type == 0) {
               this.nextState2 = 48;
            }
         }
         break;
      case -17:
         SlotTable.flags[event.param] = 1;
         break;
      case -16:
         for(int i = this.world.entityCount - 1; i >= 0; --i) {
            if (this.world.entities[i].scriptId == event.targetId) {
               this.world.entities[i].direction = (byte)event.param;
               this.setEntityState(i, this.world.entities[i].state);
               break;
            }
         }
         break;
      case -14:
         for(int w = this.world.waypointCount - 1; w >= 0; --w) {
            if (event.param == this.world.waypoints[w].id) {
               // The array index of the waypoint is stored, not its id.
               this.world.entities[targetIndex].waypoint = (short)w;
               if (this.world.entities[targetIndex].behavior <= 3) {
                  this.setEntityState(targetIndex, (byte)3);
               }
               break;
            }
         }
         break;
      case -13:
         for(int i = this.world.entityCount - 1; i >= 0; --i) {
            if (this.world.entities[i].scriptId == event.targetId) {
               this.world.camera.follow(i);
               break;
            }
         }
         break;
      case -12:
         animDuration = 5;
         break;
      case -11:
         // The previous player is closed and released before a new one is created, with a
         // collection in between.
         if (GameCanvas.soundPlayer != null) {
            GameCanvas.soundPlayer.closePlayer();
            GameCanvas.soundPlayer = null;
         }

         System.gc();
         GameCanvas.soundPlayer = new MidiPlayer();
         if (GameCanvas.soundPlayer.playMidi(1, event.param)) {
            // musicState only changes when playback actually starts.
            GameCanvas.musicState = 2;
         }
         break;
      case -10:
         event.status = 0;
         this.message = GameStrings.tutorialTexts[event.param];
         this.nextState2 = 47;
         this.subState = 0;
         break;
      case -9:
         this.showTip(GameStrings.emptyStrings[event.param]);
         break;
      case -8:
         this.actionTimer = event.param;
         this.actionTarget = ScriptScheduler.getCursor();
         this.nextState2 = 45;
         break;
      case -7:
         ScriptScheduler.setCursorState(event.param);
         break;
      case -6:
         ScriptScheduler.fireIfValid(event.param);
         break;
      case -5:
         this.nextState2 = 41;
         break;
      case -4:
         this.nextState2 = 46;
         break;
      case -3:
         // This only acts while paused, the all-clear flag, is set.
         if (paused) {
            // The +10 is added only below 10, so repeats do not stack: 3 becomes 13 and then stays
            // there.
            if (slotLevels[dirtyFlag] < 10) {
               slotLevels[dirtyFlag] = (byte)(slotLevels[dirtyFlag] + 10);
            }

            // Only the low byte of param is kept, sign-extended, so 200 becomes -56.
            battleMode = (short)((byte)event.param);
            cursorSprite = event.targetId;
            this.nextState2 = 40;
         }
         break;
      case -2:
         this.nextState2 = 43;
         break;
      case -1:
         return;
      }

      // Every opcode except -1 ends here: a status of 1 becomes 2 and 3 becomes 0. Opcodes -29 and
      // -10 set the status to 0 first, so neither transition applies to them.
      if (event.status == 1) {
         event.status = 2;
      } else if (event.status == 3) {
         event.status = 0;
      }

   }

   public void levelUp() {
      // No level is gained beyond maxLevel. Only when maxLevel is 15 does hitting the cap set
      // lives to 5 and request state -30.
      if (level < maxLevel) {
         ++level;
         this.world.entities[this.world.playerIndex].level = level;
         ItemBalance.initBattle(this.world.entities[this.world.playerIndex]);
         // The heal follows initBattle, so it fills up to whatever maxHp that call leaves.
         this.world.entities[this.world.playerIndex].hp = this.world.entities[this.world.playerIndex].maxHp;
         this.spawnSkillEffect(this.world.playerIndex, (short)160, 10);
         this.spawnText(this.world.playerIndex, "level up", FloatingText.KIND_LABEL);
         if (enabled) {
            try {
               this.host.display.vibrate(1000);
            } catch (RuntimeException ignored) {
            }
         }
      } else if (maxLevel == 15) {
         this.host.lives = 5;
         GameCanvas.nextState = -30;
      }

   }

   // Sets the all-clear flag when no cooldown runs and no enemy other than the excluded one is left.
   public void updateAllClear(int excludedIndex) {
      // paused doubles as the all-clear flag. It is cleared by any running cooldown or any
      // remaining enemy: types 6 to 35 in a non-zero state with hp or respawns left.
      paused = true;

      int i;
      for(i = 0; i < cooldowns.length; ++i) {
         if (cooldowns[i] > 0) {
            paused = false;
            break;
         }
      }

      for(i = 0; i < this.world.entities.length; ++i) {
         if (this.world.entities[i] != null && excludedIndex != i && this.world.entities[i].state != 0 && this.world.entities[i].type >= 6 && this.world.entities[i].type <= 35 && (this.world.entities[i].hp > 0 || this.world.entities[i].respawns > 0)) {
            paused = false;
            break;
         }
      }

      if (blocked && paused) {
         // transitionTimer saturates at 127, the byte maximum. After a wave is spawned the flag is
         // cleared again.
         if (transitionTimer < 127) {
            ++transitionTimer;
         }

         this.spawnWave();
         paused = false;
      }

   }

   public void applyHealthChange(int index, int delta, int source, boolean lethal) {
      // Types above 35 are never forced into death by lethal; only reaching 0 hp kills them.
      if (this.world.entities[index].type > 35) {
         lethal = false;
      }

      // Entities already at 0 hp are ignored, so a kill is processed only once.
      if (this.world.entities[index].hp > 0) {
         int target;
         if (index == this.world.playerIndex) {
            // hp is clamped to 0..maxHp, and the player's value is mirrored into
            // GameState.values[0].
            this.world.entities[index].hp = Math.max(0, Math.min(this.world.entities[index].maxHp, this.world.entities[index].hp + delta));
            GameState.values[0] = this.world.entities[index].hp;
         } else {
            this.world.entities[index].hp = Math.max(0, Math.min(this.world.entities[index].maxHp, this.world.entities[index].hp + delta));
         }

         if (delta <= 0) {
            if (lethal || this.world.entities[index].hp < 1) {
               this.world.entities[index].stunTimer = this.world.entities[index].stunDuration;
               this.setEntityState(index, (byte)11);
               if (this.world.entities[index].type <= 35) {
                  if (index != this.world.playerIndex) {
                     // Death knock-back is vertical and only inside a 40 px band around the
                     // player. With player y 100, y 90 gets -2, 105 gets 0, 110 gets 2 and 130
                     // gets 0.
                     if (this.world.entities[index].y > this.world.entities[this.world.playerIndex].y - 20 && this.world.entities[index].y < this.world.entities[this.world.playerIndex].y + 20) {
                        if (this.world.entities[index].y < this.world.entities[this.world.playerIndex].y - 8) {
                           this.world.entities[index].knockY = -2;
                        } else if (this.world.entities[index].y > this.world.entities[this.world.playerIndex].y + 8) {
                           this.world.entities[index].knockY = 2;
                        } else {
                           this.world.entities[index].knockY = 0;
                        }
                     } else {
                        this.world.entities[index].knockY = 0;
                     }
                  }

                  if (this.world.entities[index].hp < 1) {
                     if (this.world.entities[index].type >= 6) {
                        ++bonus;
                        // tick counts only kills of type 16 and up, or of level above 1.
                        if (this.world.entities[index].type >= 16 || this.world.entities[index].level > 1) {
                           ++tick;
                        }

                        // Experience is halved by integer division until stage goal 4 is reached,
                        // so an expValue of 75 gives 37.
                        lastScore += this.world.entities[index].expValue / (GameCanvas.stageProgress[4] >= GameCanvas.stageGoals[4] ? 1 : 2);
                        expGained += this.world.entities[index].expValue / (GameCanvas.stageProgress[4] >= GameCanvas.stageGoals[4] ? 1 : 2);
                        // At most one level is gained per kill. At level 2, 1900 plus 300 gives
                        // 2200, which leaves 200 at level 3. The amount is still deducted when
                        // levelUp cannot raise the level.
                        if (expGained >= level * 1000) {
                           expGained -= level * 1000;
                           this.levelUp();
                        }
                     }

                     if (this.world.entities[index].level == 3) {
                        this.tickUnits();
                     }

                     this.updateAllClear(-1);
                  }
               } else if (this.world.entities[index].hp < 1 && this.world.entities[index].type == 54) {
                  if (this.world.entities[index].level >= 1 && this.world.entities[index].level <= 5) {
                     // achievedFlags[0][level - 1] marks each item as taken. Levels 1 to 5 only
                     // show the name once. Levels 6 to 10 also set lives to 2 + level (8 to 12),
                     // request state -30 and store 5 as the flag. Names come from index level + 3,
                     // which is 4 to 13.
                     if (achievedFlags[0][this.world.entities[index].level - 1] <= 0) {
                        lastItemName = GameStrings.upgradeItemNames[this.world.entities[index].level + 3];
                        achievedFlags[0][this.world.entities[index].level - 1] = 1;
                        this.spawnText(index, GameStrings.upgradeItemNames[this.world.entities[index].level + 3], FloatingText.KIND_LABEL);
                     }
                  } else if (this.world.entities[index].level >= 6 && this.world.entities[index].level <= 10 && achievedFlags[0][this.world.entities[index].level - 1] <= 0) {
                     this.host.lives = (byte)(2 + this.world.entities[index].level);
                     GameCanvas.nextState = -30;
                     lastItemName = GameStrings.upgradeItemNames[this.world.entities[index].level + 3];
                     achievedFlags[0][this.world.entities[index].level - 1] = 5;
                     this.spawnText(index, GameStrings.upgradeItemNames[this.world.entities[index].level + 3], FloatingText.KIND_LABEL);
                  }
               } else if (this.world.entities[index].hp < 1 && this.world.entities[index].type == 51 && this.world.entities[index].level >= 1 && this.world.entities[index].level <= 4) {
                  this.spawnBullet(index, (short)(this.world.entities[index].level + 40), this.world.entities[index].x, this.world.entities[index].y, (short)0, 0);
               }

               if (this.world.entities[index].hp < 1) {
                  // Event code 2 is the death trigger; it runs only while the script status is 1.
                  if (this.world.entities[index].script.opcode != -1 && this.world.entities[index].script.status == 1 && this.isTriggerMatch(this.world.entities[index].script.trigger, 2)) {
                     target = this.findTargetIndex(this.world.entities[index].script, -1, index);
                     this.runEvent(this.world.entities[index].script, target, index);
                  }

                  this.tickPendingTimer(index);
               }
            } else {
               this.world.entities[index].stunTimer = this.world.entities[index].stunDuration;
               if (!this.world.entities[index].wasHit) {
                  this.world.entities[index].wasHit = true;
               }

               this.setEntityState(index, (byte)5);
               if (this.world.entities[index].type <= 35 && index != this.world.playerIndex) {
                  // push the hit entity back away from its facing side
                  this.moveEntity(index, this.world.entities[index].x + ((this.world.entities[index].facing() << 1) - 1) * 3, this.world.entities[index].y, 3, false);
               }
            }

            // This runs after the death handling as well. Health is a whole percentage: 45 of 120
            // gives 37, which meets a trigger of 40. updateAllClear then counts enemies without
            // this entity.
            if (this.world.entities[index].script.trigger >= 30 && this.world.entities[index].script.trigger <= 90 && this.world.entities[index].script.opcode != -1 && this.world.entities[index].script.status == 1 && this.isTriggerMatch(this.world.entities[index].script.trigger, this.world.entities[index].hp * 100 / this.world.entities[index].maxHp)) {
               target = this.findTargetIndex(this.world.entities[index].script, -1, index);
               this.runEvent(this.world.entities[index].script, target, index);
               this.updateAllClear(index);
            }
         }

      }
   }

   public void markSeen(int slot) {
      int i;
      // grow the list by ten free (-1) entries when it is full
      if (GameState.score == GameState.buffer.length) {
         int[] previous = GameState.buffer;
         GameState.buffer = new int[GameState.score + 10];

         // Only the new tail is set to -1, and the copy covers only the old indices, so both
         // survive. A full buffer of 10 becomes 20 entries with indices 10 to 19 free.
         for(i = GameState.buffer.length - 10; i < GameState.buffer.length; ++i) {
            GameState.buffer[i] = -1;
         }

         System.arraycopy(previous, 0, GameState.buffer, 0, previous.length);
      }

      // The slot is appended before its state becomes 2 and the follow-up calls run.
      GameState.buffer[GameState.score++] = slot;
      SlotTable.slots[slot].state = 2;
      if (SlotTable.slots[slot].dependents != null) {
         for(i = SlotTable.slots[slot].dependents.length - 1; i >= 0; --i) {
         }
      }

      this.onSkillStart(slot);
      this.refreshTargets();
   }
}
