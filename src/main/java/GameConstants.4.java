import javax.microedition.lcdui.Graphics;

public final class GameConstants {

    GameCanvas host;
    BattleField battleField;

    /**
     * 游戏结算界面绘制
     */
    private void paintResultScreen(Graphics g) {

        GameCanvas.drawBackground(g, 0, 320);

        // The last icon slot holds this image and the second-to-last holds the medal overlay.
        g.drawImage(ImageBank.images[iconIds[iconIds.length - 1]], 20, 40, Graphics.TOP | Graphics.LEFT);

        int x = 176, y = 52;
        DrawUtil.drawOutlinedString(g, GameStrings.chapterTitles[host.chapter], x, y, Graphics.TOP | Graphics.HCENTER, 0x562300, 0xFFFFFF);
        DrawUtil.drawOutlinedString(g, GameStrings.chapterMapNames[host.chapter][host.stage], x, y + GameCanvas.currentFont.getHeight() + 2, Graphics.TOP | Graphics.HCENTER, 0x562300, 0xFFFFFF);

        x = 25;
        y = 120;
        int tempX2 = 170;

        g.setColor(0xFFFFFF);
        g.drawString(GameStrings.evaluationItems[1], x, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(resultValues[0] + "", tempX2, y, Graphics.TOP | Graphics.RIGHT);
        y += 24;
        g.drawString(GameStrings.evaluationItems[2], x, y, Graphics.TOP | Graphics.LEFT);
        if (dialogStep > 0) {
            g.drawString(resultValues[1] + "", tempX2, y, Graphics.TOP | Graphics.RIGHT);
        }
        y += 24;
        g.drawString(GameStrings.evaluationItems[3], x, y, Graphics.TOP | Graphics.LEFT);
        String tempString = "";

        // resultValues[2] holds seconds and is shown as minutes : two-digit seconds. For example,
        // 125 shows "2 : 05".
        if (resultValues[2] % 60 > 9) {
            tempString = resultValues[2] % 60 + "";
        } else {
            tempString = "0" + resultValues[2] % 60;
        }
        if (dialogStep > 1) {
            g.drawString(resultValues[2] / 60 + " : " + tempString, tempX2, y, Graphics.TOP | Graphics.RIGHT);
        }
        y += 24;

        g.drawString(GameStrings.evaluationItems[4], x, y, Graphics.TOP | Graphics.LEFT);
        if (dialogStep > 2) {
            g.drawString(resultValues[3] + "", tempX2, y, Graphics.TOP | Graphics.RIGHT);
        }
        y += 36;
        g.drawString(GameStrings.evaluationItems[5], x, y, Graphics.TOP | Graphics.LEFT);

        // 绘制勋章
        g.drawImage(ImageBank.images[GameCanvas.medalBaseImage], 120, 0, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(ImageBank.images[iconIds[iconIds.length - 2]], 120, 7, Graphics.HCENTER | Graphics.TOP);

        x = 112;
        y = 210;

        if (dialogStep > 3) {
            // Medals are stored per map at chapter * 4 + stage. A value above 4 adds the particle
            // celebration.
            if (GameCanvas.medals[host.chapter * 4 + host.stage] > 4) {

                // Particles spawn on every 5th frame with a 60% chance.
                if (GameCanvas.frameCounter % 5 == 0 && DrawUtil.random(100) < 60) {
                    host.spawnParticles(-1, 20, 50 + DrawUtil.random(140), 40 + DrawUtil.random(240), 14, 12, 15, false);
                }

                for (int i = 0; i < GameCanvas.particles.length; i++) {
                    if (GameCanvas.particles[i] != null) {
                        // The colour is picked at random per particle on every frame, so particles
                        // flicker.
                        int[] gj = {0xFF2496, 0x0A66C9, 0x19B400};
                        host.drawParticles(g, GameCanvas.particles[i], gj[DrawUtil.random(3)], -1, 2,
                                true);
                    }
                    // Finished particles are freed in the same pass, after their last draw.
                    if (GameCanvas.particles[i] != null && host.particleFinished(GameCanvas.particles[i])) {
                        GameCanvas.particles[i] = null;
                    }
                }
            }

            // The medal value indexes iconIds directly, so it must stay below the array length.
            g.drawImage(ImageBank.images[iconIds[GameCanvas.medals[host.chapter * 4
                                                         + host.stage]]], x, y, Graphics.TOP | Graphics.LEFT);

        }

        if (dialogState == 1) {
            x = 10;
            // The overlay is centred on the 320 px screen with 10 px padding above and below the
            // text.
            y = 160 - GameCanvas.textBox.height / 2 - 10;
            DrawUtil.drawPanel(g, GameCanvas.panelSkin, 0, y, 240, GameCanvas.textBox.height + 20);
            g.setClip(0, 0, 240, 320);
            GameCanvas.textBox.drawAligned(g, x + 1, y + 10, Graphics.HCENTER | Graphics.TOP, 0, true);
        }

        // 上下黑边
        GameCanvas.drawFrameBars(g, 0, 216, 320, (byte) 1);
    }

    /**
     * 结算界面，按下FIRE
     *
     * @param keyState
     */
    private void handleSelectAction(int keyState) {
        // Input is ignored until all four result items have been revealed.
        if (dialogStep < 4) {
            return;
        }
        switch (keyState) {
            case 5:
            case 10:
                // The first press opens the text overlay if either dialog text is set. The next
                // press leaves the result screen.
                if (dialogState == 0 && (dialogTextBottom != "" || dialogTextTop != "")) {
                    dialogState = 1;
                } else {

                    // 保存当前地图的进度.
                    if (host.progress < host.chapter * 4 + host.stage + 1) {
                        host.progress = (byte) (host.chapter * 4 + host.stage + 1);
                    }

                    // 进入下一关或下一章
                    if (host.stage < 3) {
                        GameCanvas.nextState = -13;
                        // In the furthest chapter this jumps to the first uncleared stage. For
                        // example, progress 7 gives stage 3. In an older chapter it goes back to
                        // stage 0.
                        if (host.chapter == host.progress / 4) {
                            host.stage = (byte) (host.progress % 4);
                        } else {
                            host.stage = 0;
                        }
                        GameCanvas.stateLoaded = false;
                    } else if (host.chapter < 4) {
                        GameCanvas.nextState = -14;
                        GameCanvas.stateLoaded = false;
                        host.chapter++;
                        host.stage = 0;
                    } else {
                        // 全部胜利，游戏结束
                        nextState2 = 43;
                    }

                    // -1 marks a slot as empty, matching the initial values.
                    for (int i = 0; i < iconIds.length; i++) {
                        ImageBank.unload(iconIds[i]);
                        iconIds[i] = -1;
                    }
                    ImageBank.flush();

                    // 记录游戏进度
                    GameCanvas.recordStore.save(2, host.progressData());
                    // 记录勋章数据
                    GameCanvas.recordStore.save(3, GameCanvas.medals);

                    // 播放背景音乐.
                    if (GameCanvas.soundPlayer.play(1, 0)) {
                        GameCanvas.musicState = 2;
                    }
                }
                // Particles are cleared on every accepted press, including the one that only opens
                // the overlay.
                for (int i = 0; i < GameCanvas.particles.length; i++) {
                    if (GameCanvas.particles[i] != null) {
                        GameCanvas.particles[i] = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 读取场景布局
     */
    private void loadLevelLayout() {
        // 读入本关的地图.
        hitboxes = LevelData.boardAreas[host.chapter * 4 + host.stage];
        extraHitboxes = LevelData.boardMarks[host.chapter * 4 + host.stage];

        leftCount = 1000;
        minY = 1000;
        int maxX = 0, maxY = 0;
        // Rows are {x, y, w, h}, and this computes their bounding box. For example, (10,20,30,40)
        // and (50,5,10,10) give left 10, width 50, top 5, height 55. The 1000 start values assume
        // coordinates below 1000. With no rows, the width becomes -1000.
        for (int i = 0; i < hitboxes.length; i++) {
            if (leftCount > hitboxes[i][0]) {
                leftCount = hitboxes[i][0];
            }
            if (maxX < hitboxes[i][0] + hitboxes[i][2]) {
                maxX = hitboxes[i][0] + hitboxes[i][2];
            }
            if (minY > hitboxes[i][1]) {
                minY = hitboxes[i][1];
            }
            if (maxY < hitboxes[i][1] + hitboxes[i][3]) {
                maxY = hitboxes[i][1] + hitboxes[i][3];
            }
        }
        rightCount = maxX - leftCount;
        bottomCount = maxY - minY;

        GameCanvas.textBox.setSize(200, 80);
        GameCanvas.textBox.setFont(GameCanvas.baseFont);
        GameCanvas.textBox.setText(GameStrings.chapterDescriptions[host.chapter * 4
                + host.stage]);
        GameCanvas.textBox.setColor(0xFFFFFF);

        host.textScroll = 0;
        // Multi-line text starts 80 px down, just below the 80 px clip, so it scrolls in from the
        // bottom.
        if (GameCanvas.textBox.lineCount() > 1) {
            host.textScroll = -80;
        }
        host.prepareBoard();
    }

    private void reservedHook() {
    }

    /**
     * 场景布局绘图
     *
     * @param g
     */
    private void paintBoard(Graphics g) {

        GameCanvas.drawBackground(g, 0, 320);
        int TLX = 0;// 偏移
        // The whole layout is drawn 30 px lower than its stored coordinates.
        int TLY = 30;// 偏移

        for (int i = 0; i < hitboxes.length; i++) {
            g.setColor(0);
            g.fillRect(hitboxes[i][0] + TLX, hitboxes[i][1] + TLY,
                    hitboxes[i][2], hitboxes[i][3]);
            // The selected area is green, areas with a level above 9 are gold, and the rest are
            // brown. The legend below uses the same three colours in the same order.
            if (dirtyFlag == i) {
                g.setColor(0x8DFF76);
            } else {
                if (slotLevels[i] > 9) {
                    g.setColor(0xFFD654);
                } else {
                    g.setColor(0x794B2A);
                }
            }
            // The 2 px inset leaves a black border around each area.
            g.fillRect(hitboxes[i][0] + 2 + TLX, hitboxes[i][1] + 2 + TLY,
                    hitboxes[i][2] - 4, hitboxes[i][3] - 4);
        }
        for (int i = 0; i < extraHitboxes.length; i++) {
            g.setColor(0xFFD654);
            g.fillRect(extraHitboxes[i][0] + TLX, extraHitboxes[i][1] + TLY,
                    extraHitboxes[i][2], extraHitboxes[i][3]);
        }

        // 绘制区域类型的含义
        int ix = 8 + 4, iy = TLY + 140 + 30;// 文字的坐标
        int[] clr = {0x8DFF76, 0xFFD654, 0x794B2A};
        for (int i = 0; i < 3; i++) {
            g.setColor(clr[i]);
            g.fillRect(ix, iy, 10, 10);
            g.setColor(0xFFFFFF);
            g.drawString(GameStrings.progressCategories[i], ix + 12, iy + 5
                    - GameCanvas.currentFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            // Each legend entry takes a 12 px swatch, then its text, then a 5 px gap.
            ix += 12 + GameCanvas.currentFont.stringWidth(GameStrings.progressCategories[i])
                    + 5;
        }

        // 对话栏背景
        int value = 320 - 106 + 10;
        DrawUtil.drawPanel(g, GameCanvas.panelSkin, 0, 320 - 106, 240, 106);

        // 绘制对话栏文字
        g.setClip(20, value, 200, 80);

        // Text moves up 2 px per frame. Once it has passed fully above the clip, it restarts from
        // the bottom.
        if (GameCanvas.textBox.lineCount() > 1) {
            host.textScroll += 2;
            if (host.textScroll > GameCanvas.textBox.contentHeight() + 10) {
                host.textScroll = -80;
            }
            GameCanvas.textBox.draw(g, 20, value - host.textScroll);
        } else {
            GameCanvas.textBox.draw(g, 20, value);
        }

        // 上下黑边
        GameCanvas.drawFrameBars(g, 0, 216, 320, (byte) 2);
    }

    private void handleNavigation(int keyState) {
        switch (keyState) {
            case 9:
            case 11:
                nextState2 = 41;
                break;

            default:
                break;
        }
    }

    /**
     * 退出关卡
     */
    private void exitLevel() {
        host.menuIndex = 0;
        host.menuScroll = 0;

        // Particles are cleared after release, and the state switch is queued last.
        release();

        // 清除粒子
        for (int i = 0; i < GameCanvas.particles.length; i++) {
            if (GameCanvas.particles[i] != null) {
                GameCanvas.particles[i] = null;
            }
        }

        GameCanvas.stateLoaded = false;
        GameCanvas.nextState = -6;
    }

    /**
     * 背景绘制
     *
     * @param g
     */
    private void paintBackdrop(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * 重新载入战场
     */
    public void reloadBattle() {
        // Sprites are released before the map loads. The order is load, then setup, then start.
        for (int i = 0; i < spriteIds.length; i++) {
            ImageBank.unload(spriteIds[i]);
            spriteIds[i] = -1;
        }
        battleField.load(mapName(battleMode));
        setupBattle();
        battleField.start(0, true);
        paused = false;
    }

    /**
     * 应用当前选中区域的效果
     */
    public void applySlotEffect() {
        // slotLevels carries two meanings. Values above 9 select the stronger effect, and the
        // value modulo 10 serves as a turn count.
        if (slotLevels[dirtyFlag] > 9) {
            for (int i = 0; i < battleField.units.length; i++) {
                if (battleField.units[i] != null && battleField.units[i].state != 0
                        && (battleField.units[i].typeId <= 35 && battleField.units[i].typeId >= 6
                        || battleField.units[i].typeId == 54 || battleField.units[i].typeId == 51)) {
                    // State is assigned directly, not through setUnitState, so the unit's
                    // animation is left unchanged.
                    battleField.units[i].state = 0;
                }
            }
            paused = true;
        } else {
            for (int i = 0; i < battleField.units.length; i++) {
                if (battleField.units[i] != null && battleField.units[i].state != 0
                        && (battleField.units[i].typeId == 62 || battleField.units[i].typeId == 63)) {
                    // Units of type 62 or 63 get their expiry pushed back by the slot's turn
                    // count.
                    battleField.units[i].expireTurn += slotLevels[dirtyFlag] % 10;
                }
            }
        }
        if (battleMode == 0) {
            // Energy is refilled only for slots below 10.
            if (slotLevels[dirtyFlag] < 10) {
                energy = maxEnergy;
            }
            for (int i = 0; i < battleField.units.length; i++) {
                if (battleField.units[i] != null && battleField.units[i].state != 0
                        && (battleField.units[i].typeId <= 35 && battleField.units[i].typeId >= 6
                        || battleField.units[i].typeId == 54 || battleField.units[i].typeId == 51)) {
                    battleField.units[i].state = 0;
                }
            }
            pendingAction = 0;
            enabledFlags[0] = true;
            enabledFlags[1] = true;
        } else {
            pendingAction = -1;
        }
        actionTimer2 = -1;
        flashing = false;
        effectTimer = -1;
        focusIndex = -1;
        exitIndex = -1;
    }

    /**
     * 回合推进：到期的单位转入状态6
     */
    public void advanceTurn() {
        // All slots advance together. Expiry compares only the last digit of the selected slot, so
        // 19 reads as 9 and 20 reads as 0.
        for (int i = 0; i < slotLevels.length; i++) {
            slotLevels[i]++;
        }
        for (int i = 0; i < battleField.units.length; i++) {
            boolean expired = false;
            if (battleField.units[i] != null) {
                if (battleField.units[i].state != 0 && battleField.units[i].typeId >= 62
                        && battleField.units[i].typeId <= 63
                        && slotLevels[dirtyFlag] % 10 >= battleField.units[i].expireTurn) {
                    setUnitState(i, (byte) 6);
                    expired = true;
                }
                if (battleField.units[i].state != 0 && battleField.units[i].typeId == 61
                        && slotLevels[dirtyFlag] % 10 >= battleField.units[i].expireTurn) {
                    setUnitState(i, (byte) 6);
                    expired = true;
                }
                if (expired) {
                    // An expiring unit still carries out a pending phase-1 command whose skill
                    // passes check 2, and only then is it downed.
                    if (battleField.units[i].command.unitId != -1 && battleField.units[i].command.phase == 1
                            && checkSkill(battleField.units[i].command.skillId, 2)) {
                        int result = evaluateCommand(battleField.units[i].command, -1, i);
                        executeCommand(battleField.units[i].command, result, i);
                    }
                    onUnitDown(i);
                }
            }
        }
    }

    /**
     * 设置单位状态并切换对应动画
     */
    public void setUnitState(int index, byte state) {
        // Class 10 units only record the state, with no animation change and no reset of acting.
        if (battleField.units[index].unitClass == 10) {
            battleField.units[index].state = state;
            return;
        }
        battleField.units[index].acting = false;
        // Each state maps to a fixed animation base plus the unit's own offset. States not listed
        // here keep the current animation but are still stored.
        if (state == 0) {
            battleField.units[index].setAnimation(0);
        } else if (state == 1) {
            battleField.units[index].setAnimation(0);
        } else if (state == 2) {
            battleField.units[index].setAnimation(1 + battleField.units[index].animOffset());
        } else if (state == 3) {
            battleField.units[index].setAnimation(3 + battleField.units[index].animOffset());
        } else if (state == 4) {
            battleField.units[index].setAnimation(5 + battleField.units[index].animOffset());
        } else if (state == 7) {
            battleField.units[index].targetIndex = -1;
            battleField.units[index].setAnimation(21 + battleField.units[index].animOffset());
        } else if (state == 8) {
            battleField.units[index].targetIndex = -1;
            battleField.units[index].setAnimation(23 + battleField.units[index].animOffset());
        } else if (state == 9) {
            battleField.units[index].targetIndex = -1;
            battleField.units[index].setAnimation(25 + battleField.units[index].animOffset());
        } else if (state == 5) {
            battleField.units[index].targetIndex = -1;
            if (battleField.units[index].typeId <= 35) {
                // A non-player unit of type 35 or below turns toward the player. Direction 3 is
                // used when the unit is to the right of the player, 1 otherwise.
                if (index != battleField.playerIndex) {
                    // 面向玩家单位
                    if (battleField.units[index].posX > battleField.units[battleField.playerIndex].posX) {
                        battleField.units[index].direction = 3;
                        battleField.units[index].faceDirection = 3;
                    } else {
                        battleField.units[index].direction = 1;
                        battleField.units[index].faceDirection = 1;
                    }
                }
                battleField.units[index].frame = 0;
            }
            battleField.units[index].setAnimation(17 + battleField.units[index].animOffset());
        } else if (state == 6) {
            battleField.units[index].setAnimation(19 + battleField.units[index].animOffset());
        } else if (state == 11) {
            battleField.units[index].targetIndex = -1;
            if (battleField.units[index].typeId <= 35) {
                if (index != battleField.playerIndex) {
                    // 面向玩家单位
                    if (battleField.units[index].posX > battleField.units[battleField.playerIndex].posX) {
                        battleField.units[index].direction = 3;
                        battleField.units[index].faceDirection = 3;
                    } else {
                        battleField.units[index].direction = 1;
                        battleField.units[index].faceDirection = 1;
                    }
                }
                battleField.units[index].setAnimation(35 + battleField.units[index].animOffset());
            } else {
                battleField.units[index].setAnimation(19 + battleField.units[index].animOffset());
                // Units above type 35 have no state-11 animation, so they fall back to state 6.
                state = 6;
            }
        }
        battleField.units[index].state = state;
    }

    /**
     * 每帧更新玩家单位：持续伤害、能量恢复
     */
    public void updatePlayerStatus() {
        // A player of type 0 in state 0 switches state and skips the rest of the update.
        if (battleField.units[battleField.playerIndex].typeId == 0
                && battleField.units[battleField.playerIndex].state == 0) {
            GameCanvas.nextState = -32;
            return;
        }
        if (hazardType == 5 && battleField.units[battleField.playerIndex].state <= 4
                && battleField.units[battleField.playerIndex].hp > 0 && GameCanvas.frameCounter % 30 == 0) {
            // Hazard 5 removes 5% of max HP every 30 frames. For example, max HP 200 loses 10 per
            // hit, which is 20 hits from full.
            battleField.units[battleField.playerIndex].hp -= battleField.units[battleField.playerIndex].maxHp / 20;
            if (battleField.units[battleField.playerIndex].hp <= 0) {
                // One ammo is spent to survive at 1 HP, and the count shown is the one before
                // spending. With no ammo left, the player goes down.
                if (ammo > 0) {
                    showValue(battleField.playerIndex, (int) ammo, 0);
                    battleField.units[battleField.playerIndex].hp = 1;
                    ammo--;
                } else {
                    setUnitState(battleField.playerIndex, (byte) 11);
                }
            } else {
                showValue(battleField.playerIndex, battleField.units[battleField.playerIndex].maxHp / 20, 0);
            }
        }
        if (bonusTimers[3] > 0) {
            energy = maxEnergy;
        } else if (GameCanvas.frameCounter % 15 == 0) {
            // The bonus only applies on frames that are also multiples of 15. For example,
            // bonusTimers[1] = 5 gives a period of 30, so every other tick adds 2.
            if (bonusTimers[1] > 0 && GameCanvas.frameCounter % (150 / bonusTimers[1]) == 0) {
                energy++;
            }
            energy++;
            // The clamp runs after both increments.
            if (energy > maxEnergy) {
                energy = maxEnergy;
            }
        }
        // Control input is skipped while the player is still acting.
        if (battleField.units[battleField.playerIndex].acting) {
            return;
        }
        handlePlayerControl();
    }

    public static byte pendingAction = -1;
    public static boolean[] enabledFlags = {true, true}; // 功能是否可用
    public static byte[] bonusTimers = new byte[6];
    public static short actionTimer2 = -1;
    public static boolean flashing = false;
    public static byte effectTimer = -1;
    public static short focusIndex = -1;
    public static short exitIndex = -1;
    public static byte[] headerBytes = new byte[]{-1, -1, -1};

    public static byte[][] achievedFlags = {{1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                                            {0, 0, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0, 0, 0, 0, 0}};

    public static byte ammo = 5;
    public static short energy = 0; // 能量

    // 能量槽最大
    public static short maxEnergy = 100;

    public static byte dirtyFlag = 0;

    public static byte[] slotLevels = {0, 0, 0, 0, 0, 0, 0, 0};

    public static boolean paused = false;

    // 结算分数
    public static short bonusPoints = 0;

    // 消灭数
    public static short bonus = 0;

    public static short tick = 0;

    public static int lastScore = 0;

    public static byte hazardType = 0;
    public static int[] spriteIds = {
            -1, -1, -1, -1,
            -1, -1, -1, -1,
            -1, -1, -1, -1,
            -1, -1, -1, -1,
            -1, -1, -1, -1,
            -1, -1, -1, -1,
            -1, -1, -1, -1,
            -1, -1, -1, -1,
            -1, -1, -1, -1,
            -1, -1, -1};
    int portraitId = -1;
    int[] iconIds = {-1, -1, -1, -1, -1, -1, -1, -1};

    public static String dialogTextTop = "";
    public static String dialogTextBottom = "";

    public static byte dialogState = 0;
    // 结算项目逐个显示的阶段
    public static byte dialogStep = 0;
    public static byte dialogMode = 0;

    public static int[] resultValues = {0, 0, 0, 0}; // 结算界面滚动显示的数值
    public static short battleMode;
    short[][] hitboxes; // 场景范围
    short[][] extraHitboxes;

    int leftCount;
    int rightCount; // 场景宽高
    int minY;
    int bottomCount;
    private int actionTimer;
    public int[] auxValues;
    /**
     * Each call moves one result item toward its target, and dialogStep runs 0 to 4. Once a value
     * reaches its target, dialogMode counts down one per call as a pause before the next item.
     * Each step change sets the pause to 10. For example, with bonus 50 and step 3, the value
     * reaches 50 on the 17th call (clamped from 51), then holds for the pause.
     */
    private void advancePhaseTimer() {

        host.playSound((byte) 1);
        switch (dialogStep) {
            case 0: // 击破敌军
                // Large totals count up in bigger steps so the count stays short. For example,
                // bonus 150 with step 21 finishes in 8 calls.
                resultValues[0] += (bonus > 100 ? 21 : 3);
                if (resultValues[0] >= bonus) {
                    resultValues[0] = bonus;
                    if (dialogMode > 0) {
                        dialogMode--;
                    } else {
                        dialogStep = 1;
                        dialogMode = 10;
                    }
                }
                break;
            case 1: // 当我回合数
                resultValues[1] += (tick > 10 ? 3 : 1);
                if (resultValues[1] >= tick) {
                    resultValues[1] = tick;
                    if (dialogMode > 0) {
                        dialogMode--;
                    } else {
                        dialogStep = 2;
                        dialogMode = 10;
                    }
                }
                break;
            case 2: // 结算时间
                resultValues[2] += (bonusPoints > 100 ? 31 : 3);
                if (resultValues[2] >= bonusPoints) {
                    resultValues[2] = bonusPoints;
                    if (dialogMode > 0) {
                        dialogMode--;
                    } else {
                        dialogStep = 3;
                        dialogMode = 10;
                    }
                }
                break;
            case 3: // 游戏得分
                // Scores above 10000 gain 1000 + 321 per call.
                if (lastScore > 10000) {
                    resultValues[3] += 1000;
                }
                resultValues[3] += (lastScore > 1000 ? 321 : 21);
                if (resultValues[3] >= lastScore) {
                    resultValues[3] = lastScore;
                    if (dialogMode > 0) {
                        dialogMode--;
                    } else {
                        dialogStep = 4;
                        dialogMode = 10;
                    }
                }

                break;
            default:
                break;
        }
    }

    protected int nextState2;

}
