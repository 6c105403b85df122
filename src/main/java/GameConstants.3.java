import javax.microedition.lcdui.Graphics;

/**
 * Screen logic for the stage flow: in-stage update and drawing, the dialogue
 * menu, the story portrait, the stage result screen and achievement checks.
 */
public final class GameConstants {
    GameCanvas host;
    Game world;
    public static byte pendingAction = -1;
    public static short selectedItem = -1;
    public static int elapsedTicks = 0;
    public static short lastEventId = -1;
    /**
     * These slots hold stage indices (chapter * 4 + stage), and -1 marks a free slot.
     */
    public static byte[] headerBytes = {-1, -1, -1};
    public static byte[] collectedStars = {-1, -1, -1};
    public static byte[] collectedItems = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Row 0 holds counters. Rows 1 (8 entries) and 2 (10 entries) hold earned flags for
     * achievement ids 1 to 8 and 9 to 18.
     */
    public static byte[][] achievedFlags = {{1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    public static int[] itemCounts = {0, 0, 0, 0, 0, 0};
    public static byte hintIndex = 0;
    public static boolean hintShown = false;
    public static int[] cooldowns2 = {0, 0, 0};
    public static int stepCount = 0;
    public static boolean finished = false;
    public static boolean blocked = false;
    public static byte transitionTimer;
    public static short hintTimer = -1;
    public static short bonusPoints = 0;
    public static short bonus = 0;
    public static short tick = 0;
    public static byte animFrame2 = 0;
    public static int focusActor = -1;
    public static int focusEvent = -1;
    public static int hoverX = -1;
    public static int hoverY = -1;
    public static int pickedRow = -1;
    public static int pickedColumn = -1;
    public static int pickedItem = -1;
    protected int nextState2;
    protected int nextState;
    private int playState;
    public static short lastSpriteIdx;
    private int visibleCount;
    private int[] activeIndices;
    private int actionTimer;
    private int actionTarget;
    private int menuTimer;
    public int frameIndex;
    public int[] animFrames;
    public int gold;
    public int actorIndex;
    public short attackPower;
    public int charIndex;
    public int menuX;
    public byte menuMode;
    public int counter;
    public static int animDuration;
    public int cameraOffset;
    public static boolean soundEnabled = true;
    public byte phase;
    public int bgColor;
    public int delayTimer;
    private String[] optionLabels;
    private byte[] optionFlags;
    private String message;
    public static int globalTimer;
    private int[] laneOffsets;
    private int[] laneTargets;
    private int[] dropLanes;
    private String[] dropLabels;
    public static final byte[] DEFAULT_FLAGS = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static boolean alertShown = false;
    byte subState = 0;
    int portraitId = -1;
    int[] resourceIds = {-1, -1, -1, -1, -1, -1, -1, -1};
    public static String dialogTextTop = "";
    public static String dialogTextBottom = "";
    public static byte dialogState = 0;
    public static byte dialogStep = 0;
    public static byte dialogMode = 0;
    public static int[] resultValues = {0, 0, 0, 0};
    short[][] routeTable;
    short[][] routeOffsets;
    int animFrame = -1;
    int animLimit = 100;

    private void update() {
        this.host.playSound((byte) 1);

        // ------ 檢測各種畫面的跳轉與設置 -----
        // 進場演出
        if (GameCanvas.stateTimer > 0) {
            GameCanvas.stateTimer--;
            // The state switch is requested one tick before the fade ends, so the counter never
            // sits at 0 in this state.
            if (GameCanvas.stateTimer == 1) {
                this.nextState2 = this.playState;
            }

            // Nothing else updates during a fade in or out.
            return;
        } else if (GameCanvas.stateTimer < 0) {
            GameCanvas.stateTimer++;

            return;
        }

        // While this animation runs past frame limit 31, every even frame is skipped, so the stage
        // updates at half speed.
        if (this.animFrame > -1 && this.animLimit > 31 && GameCanvas.frameCounter % 2 == 0) {
            return;
        }

        // screen shake
        if (GameConstants.animDuration > 0) {
            GameConstants.animDuration--;
            if (GameConstants.animDuration > 0) {
                // frameCounter % 4 gives -2..1. Mapping -2 to 0 and doubling makes the offset
                // cycle 0, -2, 0, 2.
                this.cameraOffset = GameCanvas.frameCounter % 4 - 2;
                if (this.cameraOffset == -2) {
                    this.cameraOffset = 0;
                }

                this.cameraOffset *= 2;
            } else {
                // The last tick of the shake restores the offset so the camera does not stay
                // displaced.
                this.cameraOffset = 0;
            }
        }

        ScriptScheduler.update();

        this.collectVisible();
        this.updateBullets();

        if (GameConstants.alertShown) {
            this.updateItems();
        }

        // 只處理正在執行腳本的 Actor (ay == 3)
        for (int i1 = this.visibleCount - 1; i1 >= 0; i1--) {
            int index = this.activeIndices[i1];
            if (this.world.actors[index].kind == 3 && this.world.actors[index].scriptIndex > -1) {
                if (!this.updateEnemy(index, this.world.scripts[this.world.actors[index].scriptIndex].targetX,
                        this.world.scripts[this.world.actors[index].scriptIndex].targetY,
                        this.world.actors[index].speed, true)) {
                    // The step's event runs before scriptIndex advances, because runEvent and
                    // findTargetIndex read the current step.
                    if (this.isTriggerMatch(this.world.scripts[this.world.actors[index].scriptIndex].trigger, 1)) {
                        this.runEvent(this.world.scripts[this.world.actors[index].scriptIndex],
                                this.findTargetIndex(this.world.scripts[this.world.actors[index].scriptIndex],
                                        index, -1), -1);
                    }

                    // Advances to the script's next step only after updateEnemy returns false.
                    this.world.actors[index].scriptIndex =
                            this.world.scripts[this.world.actors[index].scriptIndex].next;
                }
            }
        }

        // Pending scheduler work waits while the first cooldown is still positive.
        if (GameConstants.cooldowns2[0] <= 0) {
            this.world.scheduler.checkPending();
        }
    }

    private void drawScene(Graphics graphics) {
        // In phase 2 with no fade, only the background colour is drawn and the scene is skipped.
        if (this.delayTimer == 0 && this.phase == 2) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(this.bgColor);
            graphics.fillRect(0, 0, 240, 320);

            return;
        }

        this.render(graphics);
        graphics.setClip(0, 0, 240, 320);
        this.drawTips(graphics);
        if (this.delayTimer != 0) {
            DrawUtil.fillAlphaRect(graphics, 0, 0, 240, 320, this.bgColor, this.delayTimer);
        }

        if (GameCanvas.stateTimer != 0) {
            DrawUtil.fillAlphaRect(graphics, 0, 0, 240, 320, 0, GameCanvas.stateTimer);
        }
    }

    private void showTextBox() {
        this.host.textScroll = 0;
        GameCanvas.textBox.setSize(192, 116);
        GameCanvas.textBox.setFont(GameCanvas.baseFont);
        GameCanvas.textBox.setText(this.message);
        GameCanvas.textBox.setColor(0xFFFFFF);
        if (GameCanvas.textBox.getPageCount() > 1) {
            // Starting at minus the box height places the text just below the clip, so it scrolls
            // in from the bottom.
            this.host.textScroll = -116;
        }
    }

    private void resumeScreen() {
        this.host.playSound((byte) 1);
        this.updateBullets();
    }

    private void paintConfirm(Graphics graphics) {
        this.render(graphics);
        graphics.setClip(0, 0, 240, 320);
        // The frame is 30 pixels taller while the Yes/No row is shown.
        DrawUtil.drawTiledBorder(graphics, GameCanvas.panelSkin, 0, 86, 240, 136
                + (this.subState <= 0 ? 0 : 30));
        if (this.subState > 0) {
            graphics.setClip(0, 0, 240, 320);

            int i1 = 120;
            int i2 = 237 - GameCanvas.currentFont.getHeight() / 2;
            int i3 = GameCanvas.currentFont.charWidth('是');
            int i4 = GameCanvas.currentFont.getHeight();
            graphics.setColor(0xFFFFFF);
            // subState 1 highlights the option 50 pixels left of the centre (Yes), and 2
            // highlights the one on the right (No).
            graphics.fillRect(i1 + (this.subState == 1 ? -50 : 50) - 5, i2 - 1, i3 + 10, i4 + 2);

            graphics.setColor(0);
            graphics.drawString("Yes", i1 - 50, i2, 20);
            graphics.drawString("No", i1 + 50, i2, 20);
        }

        // This clip matches the 192 x 116 text box set up in showTextBox.
        graphics.setClip(24, 96, 192, 116);
        if (GameCanvas.textBox.getPageCount() > 1) {
            this.host.textScroll += 2; // 每步增加2

            if (this.host.textScroll > GameCanvas.textBox.getTextHeight() + 10) { // 捲動到底後復位
                this.host.textScroll = -116;
            }

            GameCanvas.textBox.paint(graphics, 24, 96 - this.host.textScroll);
        } else {
            GameCanvas.textBox.paint(graphics, 24, 96);
        }

        GameCanvas.drawSoftKeyLabel(graphics, 0, 216, 320, (byte) 1);
    }

    private void handleKey2(int i1) {
        switch (i1) {
            case 4: // for側鍵4
            case 6: {
                // Keys 4 and 6 only swap between 1 and 2. With subState 0 they do nothing.
                if (this.subState == 1) {
                    this.subState = 2;
                } else if (this.subState == 2) {
                    this.subState = 1;
                }

                break;
            }

            case 5:
            case 10: {
                if (this.nextState == 46) {
                    this.nextState2 = 46;
                } else {
                    this.nextState2 = 41;
                }

                // A pending action is written only when none is queued (0): 1 for Yes, 23
                // otherwise.
                if (GameConstants.pendingAction == 0) {
                    if (this.subState == 1) {
                        GameConstants.pendingAction = 1;
                    } else {
                        GameConstants.pendingAction = 23;
                    }
                }

                break;
            }
        }
    }

    private void buildMenu() {
        this.gold = 0;
        this.menuX = 16;
        this.dropLabels = new String[1];
        this.dropLanes = new int[1];
        this.dropLanes[0] = 64;
        // The list height leaves one spare line above the animFrames[0] entries.
        GameCanvas.listWidget.init(this.dropLanes[0], (this.animFrames[0] + 1) * GameCanvas.lineHeight,
                GameCanvas.baseFont, this.dropLanes[0], GameCanvas.lineHeight, 0, this.dropLanes);

        if (this.world.actors[this.actorIndex].typeId == 181) {
            this.menuMode = 1;
            // animFrames[0] is the entry count, and ids start at animFrames[1].
            this.charIndex = this.animFrames[this.gold + 1];
        } else {
            this.menuMode = 0;
            this.charIndex = -1;
            this.dropLabels[0] = "Dialogue";
            GameCanvas.listWidget.addItem(0, this.dropLabels);
        }

        for (int e = 1; e < this.animFrames[0]; e++) {
            // Slot ids are offset by 40 into blankPair, so every listed id must be at least 40.
            this.dropLabels[0] = GameStrings.blankPair[this.animFrames[e] - 40];
            // "&&" binds first: the label is marked when the slot is state 2 and can activate, or
            // when it is state 3.
            if (SlotTable.slots[this.animFrames[e]].state == 2
                    && SlotTable.canActivate(this.animFrames[e])
                    || SlotTable.slots[this.animFrames[e]].state == 3) {
                StringBuffer sb = new StringBuffer();

                this.dropLabels[0] = sb.append(this.dropLabels[0])
                        .append("(Completed)").toString();
            }

            GameCanvas.listWidget.addItem(0, this.dropLabels);
        }
    }

    private void resetScreen() {
        this.host.playSound((byte) 1);
        this.updateBullets();
    }

    private void paintList(Graphics graphics) {
        int i1 = GameCanvas.lineHeight * (GameCanvas.listWidget.count + 1);
        int i2 = 48;

        this.render(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(GameCanvas.baseFont);
        graphics.setColor(0xFFFFFF);
        // Row 0 is left empty, so the highlighted entry sits one line below its index.
        graphics.fillRect(this.menuX + 2,
                i2 + GameCanvas.lineHeight * (this.gold + 1) + 2,
                GameCanvas.listWidget.width - 4, GameCanvas.lineHeight - 4);
        graphics.setColor(0);

        int i3 = 0;
        for (int i4 = 0; i4 < GameCanvas.listWidget.count; i4++) {
            boolean flag;
            if (i4 == this.gold) {
                flag = true;
            } else {
                flag = false;
            }

            ListView.drawLabel(graphics, GameCanvas.listWidget.items[i4].columnValues[0],
                    this.menuX + 4,
                    i2 + GameCanvas.lineHeight * (i4 + 1),
                    this.dropLanes[0], GameCanvas.lineHeight, 17, flag);
        }

        if (GameCanvas.stateTimer != 0) {
            DrawUtil.fillAlphaRect(graphics, 0, 0, 240, 320, 0, GameCanvas.stateTimer);
        }
    }

    private void handleMenuKey(int i1) {
        // Keys are ignored while a fade is running.
        if (GameCanvas.stateTimer != 0) {
            return;
        }

        // ------ 分析按鈕
        switch (i1) {
            case 2: { // 上 for側鍵2
                // Adding count - 1 wraps upward without a negative remainder. With count 4, 0 goes
                // to 3.
                this.gold = (this.gold + (this.animFrames[0] - 1)) % this.animFrames[0]; // 上邊會有一個dialogue的選項
                if (this.menuMode == 0) {
                    if (this.gold > 0) {
                        // In mode 0 entry 0 is Dialogue, so entry n maps to animFrames[n]. Mode 1
                        // has no Dialogue, so it reads animFrames[n + 1], and its last entry maps
                        // to -1.
                        this.charIndex = this.animFrames[this.gold];
                    } else {
                        this.charIndex = -1;
                    }
                } else if (this.menuMode == 1) {
                    if (this.gold == this.animFrames[0] - 1) {
                        this.charIndex = -1;
                    } else {
                        this.charIndex = this.animFrames[this.gold + 1];
                    }
                }

                break;
            }

            case 5:
            case 10: { // 選擇 for側鍵5
                if (this.menuMode == 0 && this.gold == 0) {
                    this.actionTimer = KeyMapperHelperUnused.lookupCodeStub(GameConstants.lastSpriteIdx, this.attackPower);
                    this.actionTarget = -1;
                    this.nextState2 = 45;
                } else if (this.menuMode == 1 && this.gold == this.animFrames[0] - 1) {
                    this.nextState2 = 41;
                    break;
                } else if (this.charIndex >= 102) {
                    this.onAction(this.charIndex);
                } else if (SlotTable.slots[this.charIndex].state == 1) {
                    ;
                } else if (SlotTable.slots[this.charIndex].state == 3) {
                    ;
                }

                break;
            }

            case 8: { // 下 for側鍵8
                this.gold = (this.gold + 1) % this.animFrames[0]; // 上邊會有一個dialogue的選項
                if (this.menuMode == 0) {
                    if (this.gold > 0) {
                        this.charIndex = this.animFrames[this.gold];
                    } else {
                        this.charIndex = -1;
                    }
                } else if (this.menuMode == 1) {
                    if (this.gold == this.animFrames[0] - 1) {
                        this.charIndex = -1;
                    } else {
                        this.charIndex = this.animFrames[this.gold + 1];
                    }
                }

                break;
            }

            case 11: {
                this.nextState2 = 41;
                break;
            }
        }
    }

    private void loadResources() {
        // Starts a 28-tick fade.
        GameCanvas.stateTimer = 28;

        if (GameCanvas.soundPlayer != null) {
            // The old player is closed and dropped before collecting garbage, so only one MIDI
            // player exists at a time.
            GameCanvas.soundPlayer.closePlayer();
            GameCanvas.soundPlayer = null;
        }

        System.gc();

        // 播放新BGM
        GameCanvas.soundPlayer = new MidiPlayer();
        // soundState becomes 2 only if playback actually started.
        if (GameCanvas.soundPlayer.playMidi(1, 7)) {
            GameCanvas.soundState = 2;
        }
    }

    private void tickTransition() {
        this.host.playSound((byte) 1);
        if (GameCanvas.stateTimer > 0) {
            GameCanvas.stateTimer--;
            if (GameCanvas.stateTimer == 1) {
                // At the end of the fade this goes to state 53 when blocked, otherwise to 44 after
                // images are flushed.
                if (GameConstants.blocked) {
                    this.nextState2 = 53;
                } else {
                    this.nextState2 = 44;
                    ImageBank.flush(); // release image data
                }
            }
        }
    }

    private void paintTransition(Graphics graphics) {
        if (GameCanvas.stateTimer != 0) {
            DrawUtil.fillAlphaRect(graphics, 0, 0, 240, 320, 0, GameCanvas.stateTimer);
        }
    }

    private void onKeyIgnored(int i1) {}

    private void loadPortrait() {
        this.portraitId = ImageBank.load("chatu_7");

        GameCanvas.imageCache.reclaim();

        int i1 = 100;
        GameCanvas.textBox.setSize(200, i1);
        GameCanvas.textBox.setFont(GameCanvas.currentFont);
        GameCanvas.textBox.setText(GameStrings.chapterStoryTexts[5]);
        GameCanvas.textBox.setColor(0xFFFFFF);
        if (GameCanvas.textBox.getPageCount() > 1) {
            // Starts the scroll 100 pixels down, just below the text area.
            this.host.textScroll = -i1;
        }
    }

    private void tickIdle() {
        this.host.playSound((byte) 1);
    }

    private void paintPortrait(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        int i1 = 10;
        // Anchor 17 is HCENTER | TOP, which centres the portrait 10 pixels from the top.
        graphics.drawImage(ImageBank.images[this.portraitId], 120, i1, 17);

        // The text area starts 10 pixels below the portrait.
        int i2 = i1 + ImageBank.images[this.portraitId].getHeight()
                + 10;
        int i3 = 100;
        graphics.setClip(0, i2, 240, i3);
        if (GameCanvas.textBox.getPageCount() > 1) {
            this.host.textScroll += 2;
            if (this.host.textScroll > GameCanvas.textBox.getTextHeight() + 10) {
                this.host.textScroll = -i3;
            }

            GameCanvas.textBox.paint(graphics, 20, i2 - this.host.textScroll);
        } else {
            GameCanvas.textBox.paint(graphics, 20, i2);
        }

        GameCanvas.drawSoftKeyLabel(graphics, 0, 216, 320, (byte) 1);
        GameCanvas.drawSoftKeyLabel(graphics, 0, 216, 320, (byte) 2);
    }

    private void handleConfirm(int i1) {
        switch (i1) {
            case 5:
            case 10:
            case 11: {
                // The portrait is released before the flush so that its image is included.
                ImageBank.release(this.portraitId);
                this.portraitId = -1;
                ImageBank.flush();

                this.host.menuCursor = 0;
                this.host.menuScroll = 0;
                GameCanvas.storyActive = false;
                GameCanvas.screenRequest = -6;

                break;
            }
        }
    }

    private void loadStageData() {
        // ------ 紀錄分數
        GameCanvas.totalScore += GameConstants.bonus;
        GameCanvas.totalCombo += GameConstants.tick;

        // highestLevel is 1-based, one more than transitionTimer.
        if (GameCanvas.highestLevel < GameConstants.transitionTimer + 1) {
            GameCanvas.highestLevel = (byte) (GameConstants.transitionTimer + 1);
        }

        this.release();

        // 依据关数载入图片资源
        for (int i1 = 0; i1 < this.resourceIds.length - 3; i1++) {
            this.resourceIds[i1] = ImageBank.load("pinfen" + i1);
        }

        // animFrame2 wraps at 5, so the tx image ranges over 201 to 205.
        if (GameConstants.animFrame2 == 5) {
            GameConstants.animFrame2 = 0;
        }

        // A stageInfo value of 3 loads guanka4.
        this.resourceIds[this.resourceIds.length - 3] = ImageBank.load("guanka"
                + ((LevelData.stageInfo[this.host.chapter * 4 + this.host.stage][2] - 1) * 2));

        this.resourceIds[this.resourceIds.length - 2] = ImageBank.load("ui" + 5);
        this.resourceIds[this.resourceIds.length - 1] = ImageBank.load("tx"
                + (201 + GameConstants.animFrame2));

        // 回收记忆体
        GameCanvas.imageCache.reclaim();

        this.host.saveProgress();

        // 成就檢測
        this.checkAchievement(1);
        this.checkAchievement(2);
        this.checkAchievement(8);
        this.checkAchievement(15);
    }

    private void onStart() {}

    private void drawStats(Graphics graphics) {
        GameCanvas.drawBorderRect(graphics, 0, 320);

        int i1 = 54;
        int i2 = 80;
        int i3 = 184; // 右座標

        graphics.setColor(0xFFFFFF);

        graphics.drawString(GameStrings.scoreCategories[1], i1, i2, 20);
        graphics.drawString("" + (GameConstants.transitionTimer + 1), i3, i2, 24);

        i2 += 26;
        graphics.drawString(GameStrings.scoreCategories[2], i1, i2, 20);
        graphics.drawString("" + GameConstants.bonus, i3, i2, 24);

        i2 += 26;
        graphics.drawString(GameStrings.scoreCategories[3], i1, i2, 20);
        graphics.drawString("" + GameConstants.tick, i3, i2, 24);

        GameCanvas.drawSoftKeyLabel(graphics, 0, 216, 320, (byte) 1);
    }

    private void handleLeave(int i1) {
        switch (i1) {
            case 5:
            case 10: {
                this.nextState2 = 44;

                // Every slot is released and reset to -1 before the flush and save.
                for (int i2 = 0; i2 < this.resourceIds.length; i2++) {
                    ImageBank.release(this.resourceIds[i2]);
                    this.resourceIds[i2] = -1;
                }

                ImageBank.flush(); // release image data

                // 存檔
                GameCanvas.recordStore.save(2, this.host.buildSaveData());

                break;
            }
        }
    }

    /** Returns the index of a newly earned achievement, or -1. */
    private int checkAchievement(int i1) {
        // Ids 1 to 8 map to achievedFlags[1][id - 1] and ids 9 to 18 to achievedFlags[2][id - 9].
        // A newly earned id returns id - 1. A flag that is already set returns -1, so each
        // achievement is reported once. Id 9 always returns here because achievedFlags[2][0]
        // starts at 1. Id 0 would index -1.
        int i2 = -1;

        if (i1 < 9) {
            if (GameConstants.achievedFlags[1][i1 - 1] > 0) {
                return -1;
            }
        } else {
            if (GameConstants.achievedFlags[2][i1 - 9] > 0) {
                return -1;
            }
        }

        switch (i1) {
            case 1: {
                if (GameCanvas.totalScore > 200) {
                    GameConstants.achievedFlags[1][0] = 1;
                    i2 = 0;
                }
                break;
            }

            case 2: {
                if (GameCanvas.totalCombo > 30) {
                    GameConstants.achievedFlags[1][1] = 1;
                    i2 = 1;
                }
                break;
            }

            case 3: {
                for (int i3 = 0; i3 < GameCanvas.stageRanks.length; i3++) {
                    if (GameCanvas.stageRanks[i3] == 5) {
                        GameConstants.achievedFlags[1][2] = 1;
                        i2 = 2;
                        return i2;
                    }
                }

                break;
            }

            case 4: {
                if (this.world.actors[this.world.playerIndex].hp >= this.world.actors[this.world.playerIndex].maxHp) {
                    // Each full-HP stage index is stored in the first free (-1) slot of
                    // headerBytes. The loop stops early if this stage is already stored, so
                    // repeats are not counted. The flag is earned when the last of the three slots
                    // fills.
                    for (int i3 = 0; i3 < GameConstants.headerBytes.length
                            && GameConstants.headerBytes[i3] != this.host.chapter
                                    * 4 + this.host.stage; i3++) {
                        if (GameConstants.headerBytes[i3] == -1) {
                            GameConstants.headerBytes[i3] = (byte) (this.host.chapter * 4 + this.host.stage);
                            if (i3 == GameConstants.headerBytes.length - 1) {
                                GameConstants.achievedFlags[1][3] = 1;
                                i2 = 3;
                            }

                            break;
                        }
                    }
                }

                break;
            }

            case 5: {
                if (GameConstants.bonusPoints < 180) {
                    // Same slot scheme as id 4, using collectedStars. Only stages finishing with
                    // bonusPoints under 180 are recorded.
                    for (int i3 = 0; i3 < GameConstants.collectedStars.length
                            && GameConstants.collectedStars[i3] != this.host.chapter
                                    * 4 + this.host.stage; i3++) {
                        if (GameConstants.collectedStars[i3] == -1) {
                            GameConstants.collectedStars[i3] = (byte) (this.host.chapter * 4 + this.host.stage);
                            if (i3 == GameConstants.collectedStars.length - 1) {
                                GameConstants.achievedFlags[1][4] = 1;
                                i2 = 4;
                            }

                            break;
                        }
                    }
                }

                break;
            }

            case 6: {
                // Row 0 of achievedFlags holds counters read with ">= 3", not earned flags.
                if (GameConstants.achievedFlags[0][3] >= 3) {
                    GameConstants.achievedFlags[1][5] = 1;
                    i2 = 5;
                }

                break;
            }

            case 7: {
                // Breaks on the first rank below 4, so the flag is set only when every stage rank
                // is at least 4. An empty rank array never sets it.
                for (int i3 = 0; i3 < GameCanvas.stageRanks.length; i3++) {
                    if (GameCanvas.stageRanks[i3] < 4) {
                        break;
                    }
                    if (i3 == GameCanvas.stageRanks.length - 1) {
                        GameConstants.achievedFlags[1][6] = 1;
                        i2 = 6;
                    }
                }

                break;
            }

            case 8: {
                if (GameConstants.itemCounts[2] >= 81) {
                    GameConstants.achievedFlags[1][7] = 1;
                    i2 = 7;
                }

                break;
            }

            case 10: {
                if (this.host.chapter * 4 + this.host.stage == 1) {
                    GameConstants.achievedFlags[2][1] = 1;
                    i2 = 9;
                }

                break;
            }

            case 11: {
                if (GameConstants.bonusPoints < 240) {
                    // Only the first four of the ten collectedItems slots are used. Filling slot 3
                    // earns the flag.
                    for (int i3 = 0; i3 < 4
                            && GameConstants.collectedItems[i3] != this.host.chapter
                                    * 4 + this.host.stage; i3++) {
                        if (GameConstants.collectedItems[i3] == -1) {
                            GameConstants.collectedItems[i3] = (byte) (this.host.chapter * 4 + this.host.stage);
                            if (i3 == 3) {
                                GameConstants.achievedFlags[2][2] = 1;
                                i2 = 10;
                            }

                            break;
                        }
                    }
                }

                break;
            }

            case 12: {
                if (this.host.chapter * 4 + this.host.stage == 7) {
                    GameConstants.achievedFlags[2][3] = 1;
                    i2 = 11;
                }

                break;
            }

            case 13: {
                if (GameConstants.achievedFlags[0][2] >= 3) {
                    GameConstants.achievedFlags[2][4] = 1;
                    i2 = 12;
                }

                break;
            }

            case 14: {
                if (this.host.chapter * 4 + this.host.stage == 11) {
                    GameConstants.achievedFlags[2][5] = 1;
                    i2 = 13;
                }

                break;
            }

            case 15: {
                int i3 = 0;

                // This counts row-1 flags set earlier in the same pass. Callers run ids 1 to 8
                // before 15, so a flag earned moments ago is already counted.
                for (int i4 = 0; i4 < GameConstants.achievedFlags[1].length; i4++) {
                    if (GameConstants.achievedFlags[1][i4] > 0) {
                        i3++;
                    }
                }

                if (i3 >= 6) {
                    GameConstants.achievedFlags[2][6] = 1;
                    i2 = 14;
                }

                break;
            }

            case 16: {
                if (this.host.chapter * 4 + this.host.stage == 15) {
                    GameConstants.achievedFlags[2][7] = 1;
                    i2 = 15;
                }

                break;
            }

            case 17: {
                if (this.host.chapter * 4 + this.host.stage == 19) {
                    GameConstants.achievedFlags[2][8] = 1;
                    i2 = 16;
                }

                break;
            }

            case 18: {
                for (int i3 = 0; i3 < GameCanvas.stageRanks.length; i3++) {
                    if (GameCanvas.stageRanks[i3] < 5) {
                        break;
                    }
                    if (i3 == GameCanvas.stageRanks.length - 1) {
                        GameConstants.achievedFlags[2][9] = 1;
                        i2 = 17;
                    }
                }

                break;
            }
        }

        return i2;
    }

    private void buildResult() {
        for (int i1 = 0; i1 < GameCanvas.layerData.length; i1++) {
            if (GameCanvas.layerData[i1] != null) {
                GameCanvas.layerData[i1] = (int[][]) null;
            }
        }

        for (int i1 = 0; i1 < GameConstants.resultValues.length; i1++) {
            GameConstants.resultValues[i1] = 0;
        }

        GameConstants.dialogMode = 10;
        GameConstants.dialogStep = 0;

        GameConstants.dialogTextBottom = ""; // 成就，刷新
        if (GameCanvas.soundPlayer != null) {
            GameCanvas.soundPlayer.closePlayer();
            GameCanvas.soundPlayer = null;
        }

        System.gc();
        GameCanvas.soundPlayer = new MidiPlayer();
        if (GameCanvas.soundPlayer.playMidi(1, 6)) {
            GameCanvas.soundState = 2;
        }

        // 等級評價
        int i1 = 20;
        short s1;
        if (GameConstants.hintTimer > 0) {
            // Integer division comes before the multiply, so hintTimer 95 gives 9 * 3 = 27.
            s1 = (short) (GameConstants.hintTimer / 10 * 3);
        } else {
            // Worked example with integer division: hintTimer -30 and bonusPoints 120 give (300 -
            // 120) / (30 / 3) * 3 = 18 * 3 = 54. A result below zero is clamped to 0 on the next
            // lines.
            s1 = (short) ((Math.abs(GameConstants.hintTimer) * 10 - GameConstants.bonusPoints)
                    / (Math.abs(GameConstants.hintTimer) / 3) * 3);
            if (s1 < 0) {
                s1 = 0;
            }
        }

        // Score is s1 + 20 + (hp percent / 10) * 4. With s1 54 and hp 50 of 100 this is 54 + 20 +
        // 20 = 94.
        short s2 = (short) ((short) (s1 + 20)
                + this.world.actors[this.world.playerIndex].hp * 100
                        / this.world.actors[this.world.playerIndex].maxHp / 10 * 4);

        // Bands map the score to ranks 0 to 5. For example, 94 falls in the "<= 95" band and gives
        // rank 4; anything above 95 gives 5.
        int i2;
        if (s2 <= 30) {
            i2 = 0;
        } else if (s2 <= 50) {
            i2 = 1;
        } else if (s2 <= 70) {
            i2 = 2;
        } else if (s2 <= 85) {
            i2 = 3;
        } else if (s2 <= 95) {
            i2 = 4;
        } else {
            i2 = 5;
        }

        // Stages are indexed chapter * 4 + stage. This replaces any earlier rank stored for the
        // same stage.
        GameCanvas.stageRanks[this.host.chapter * 4 + this.host.stage] = (byte) i2;

        // 累計得分
        GameCanvas.totalScore += GameConstants.bonus;
        GameCanvas.totalCombo += GameConstants.tick;

        // 依据关数载入图片资源
        for (int i3 = 0; i3 < this.resourceIds.length - 2; i3++) {
            this.resourceIds[i3] = ImageBank.load("pinfen" + i3);
        }

        if (GameConstants.animFrame2 == 5) {
            GameConstants.animFrame2 = 0;
        }

        this.resourceIds[this.resourceIds.length - 1] = ImageBank.load("xiaoditu_"
                + LevelData.stageInfo[this.host.chapter * 4 + this.host.stage][2]);

        this.resourceIds[this.resourceIds.length - 2] = ImageBank.load("caidan_20");

        // 回收记忆体
        GameCanvas.imageCache.reclaim();

        this.host.saveProgress();

        // 成就檢測
        boolean flag2 = true;
        // Ids are checked in ascending order, which id 15 relies on. The first newly earned name
        // gets the skillNames[19] prefix; later ones are joined with commas.
        for (int i3 = 0; i3 < 18; i3++) {
            int i4 = this.checkAchievement(i3 + 1);
            if (i4 != -1) {
                if (flag2) {
                    flag2 = false;
                    GameConstants.dialogTextBottom = GameStrings.skillNames[19]
                            + GameStrings.skillNames[i4];
                } else {
                    GameConstants.dialogTextBottom = GameConstants.dialogTextBottom + ","
                            + GameStrings.skillNames[i4];
                }
            }
        }

        GameConstants.dialogState = 0;
        if (GameConstants.dialogTextTop != "" || GameConstants.dialogTextBottom != "") {
            GameCanvas.textBox.setSize(200, 320);
            GameCanvas.textBox.setText(GameConstants.dialogTextTop
                    + (GameConstants.dialogTextTop != "" && GameConstants.dialogTextBottom != "" ? "%n%" : "")
                    + GameConstants.dialogTextBottom);
            GameCanvas.textBox.setColor(0xFFFFFF);
            this.host.textScroll = 0;
            // Width is set before the text so the line wrapping uses 200. The height is then
            // shrunk to the wrapped text height.
            GameCanvas.textBox.setSize(200, GameCanvas.textBox.getTextHeight());
        }

        this.release();
    }
}
