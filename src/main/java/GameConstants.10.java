import javax.microedition.lcdui.Graphics;

public final class GameConstants {
    
   GameCanvas canvas;
	Game world;
	public static byte pendingAction = -1;
	public static short focusIndex2 = -1;
	public static short comboDamage = -1;
	public static short damageTaken = -1;
	public static int hitNumber = 0;
	public static int bombActive = 0;
	public static short actionTimer2 = -1;
	public static boolean flashing = false;
	public static short energy = 0;
	public static short maxEnergy = 100;
	public static boolean paused = false;
	public static boolean blocked = false;
	public static byte transitionTimer;
	public static short hintTimer = -1;
	public static short tick = 0;
	public static int heartIcon = -1;
	public static int slotC = -1;
	public static int numberFont = -1;
	public static int damageFont = -1;
	public static int hoverIndex = -1;
	public static int expIcon = -1;
	public static int dialogFrame = -1;
	public static int coinIcon = -1;
	public static int bestSlot = -1;
	public static int diamondIcon = -1;
	public static int gemIcon = -1;
	public static int shadowIcon = -1;
	public static int slotN = -1;
	public static int slotO = -1;
	public static int slotP = -1;
	public static int barImage = -1;
	public static int slotR = -1;
	public static int[] spriteIds = new int[]{-1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public static short battleMode;
	private int visibleCount;
	private int[] activeIndices;
	public int defaultSpeed;
	public int cameraOffset;
	public int letterboxX;
	public int letterboxY;
	public int pending;
	public int pendingId;
	private String[] labels;
	private byte[] labelIds;
	public static int effectCount;
	private int[] dropLanes;
	public static final byte[] fadeTable = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1 };
	short[][] extraHitboxes;
	byte flashStep = -1;
	byte buttonHeld = 0;
	int frame = 0;
	int animFrame = -1;

	/**
	 * Only ids 40 to 101 touch the buffer and slot table; other ids only reach onSkillEnd.
	 */
	public void releaseSkill(int p1, int p2) {
		int i, j;
		if (p1 >= 40 && p1 < 102) {
			// The buffer holds GameState.score live entries. The match is removed by shifting the
			// tail left, and the freed last cell is set to -1.
			for (i = 0; i < GameState.score && GameState.buffer[i] != p1; i++);
			for (; i < GameState.score - 1; i++) {
				GameState.buffer[i] = GameState.buffer[i + 1];
				if (GameState.buffer[i] == -1) {
					break;
				}
			}
			GameState.buffer[--GameState.score] = -1;
			if (SlotTable.slots[p1].remaining > 0) {
				SlotTable.slots[p1].remaining--;
				if (SlotTable.slots[p1].remaining == 0) {
					SlotTable.slots[p1].state = 4;
				} else {
					SlotTable.slots[p1].state = 1;
				}
			} else if (SlotTable.slots[p1].remaining == -1) {
				SlotTable.slots[p1].state = 1;
			} else {
				return;
			}

			if (SlotTable.slots[p1].costs != null) {
				for (j = SlotTable.slots[p1].costs.length - 1; j >= 0; j--) {
				}
			}
			if (SlotTable.slots[p1].requirements != null) {
				for (j = SlotTable.slots[p1].requirements.length - 1; j >= 0; j--) {
				}
			}

			GameState.count += SlotTable.slots[p1].reward;
			if (SlotTable.slots[p1].cost > 0) {
				// A cost at least as large as delays[0] advances counter 0. Once that counter
				// reaches 40, the leftover delay is zeroed instead of going negative.
				if (SlotTable.slots[p1].cost >= GameState.delays[0]) {
					GameState.delays[0] -= SlotTable.slots[p1].cost;
					GameState.advanceCounter((byte) 0);
					if (GameState.counters[0] == 40) {
						GameState.delays[0] = 0;
					}
				} else {
					GameState.delays[0] -= SlotTable.slots[p1].cost;
				}
			}
			if (SlotTable.slots[p1].kind != 0) {
				if (SlotTable.slots[p1].kind == 3) {
					for (j = SlotTable.slots[p1].children.length - 1; j >= 0; j--) {
					}
				} else if (SlotTable.slots[p1].kind == 2) {
				}
			}

			onSkillEnd(p1);
			refreshTargets();
		} else {
			onSkillEnd(p1);
		}
	}

	/**
	 * Sets the slot back to state 1 and removes p1 from the buffer in the same way as
	 * releaseSkill, but gives no reward and calls onSkillStop.
	 */
	public void cancelSkill(int p1) {
		int i = 0;
		while (i < GameState.score) {
			if (GameState.buffer[i] == p1) {
				// Change slot status
				SlotTable.slots[p1].state = 1;
				if (SlotTable.slots[p1].requirements != null) {
					for (int j = SlotTable.slots[p1].requirements.length - 1; j >= 0; j--) {
					}
				}
				break;
			}
			i++;
		}
		// Remove the skill from the buffer
		for (; i < GameState.score - 1; i++) {
			GameState.buffer[i] = GameState.buffer[i + 1];
			if (GameState.buffer[i] == -1) {
				break;
			}
		}
		GameState.buffer[--GameState.score] = -1;
		onSkillStop(p1);
		refreshTargets();
	}

	public void onSkillStart(int p1) {
	}

	public void onSkillEnd(int p1) {
	}

	public void onSkillStop(int p1) {
	}

	/**
	 * The pending id fires once, on the call that brings the count from 1 to 0. A count of 0 or
	 * less does nothing.
	 */
	public void tickPendingTimer(int p1) {
		if (pending > 0) {
			pending--;
			if (pending == 0) {
				ScriptScheduler.fireIfValid(pendingId);
			}
		}
	}

	/**
	 * Only category 3 units are updated. A type-three match wins over type one, and a unit
	 * matching neither gets -1.
	 */
	public void refreshTargets() {
		for (int i = world.count - 1; i >= 0; i--) {
			if (world.units[i].category == 3) {
				if (ItemBalance.hasTypeThree(battleMode, world.units[i].id)) {
					world.units[i].affinity = 0;
				} else if (ItemBalance.hasTypeOne(battleMode, world.units[i].id)) {
					world.units[i].affinity = 1;
				} else {
					world.units[i].affinity = -1;
				}
			}
		}
	}

	public void onReset() {
	}

	public void onAction(int p1) {
	}

	/**
	 * buttonHeld must be 0 to 2 to pick a label image. Button 2 holds the finished banner for 8
	 * frames longer.
	 */
	public void drawFlash(Graphics g) {
		int c2 = -1;
		switch (buttonHeld) {
		case 0:
			c2 = slotN;
			break;
		case 1:
			c2 = slotO;
			break;
		case 2:
			c2 = slotP;
			break;
		}
		int width = ImageBank.images[c2].getWidth();
		int height = ImageBank.images[c2].getHeight();
		int y = ImageBank.images[barImage].getHeight();
		int done = 10;
		if (buttonHeld == 2) {
			done = 18;
		}
		if (flashStep > -1) {
			g.clipRect(0, 0, 240, 320);
			g.setColor(13034751);
			g.fillRect(0, 64, 240, y + 2);
			g.setColor(5994);
			g.fillRect(0, 65, 240, y);
			// At step 4 the bar's right edge is at 240, so it is fully in; at step 0 it is at 0.
			// The flash ends by setting -2, and the increment below leaves it at -1, which is
			// idle.
			if (flashStep > 8 + done) {
				flashStep = -2;
			} else if (flashStep <= 4) {
				// Bar slides in from the right
				g.drawImage(ImageBank.images[barImage],
						240 - (240 * (4 - flashStep)) / 4, 65, 24);
			} else if (flashStep <= 8) {
				// Label rises into the bar
				g.drawImage(ImageBank.images[barImage], 240, 65, 24);
				// The label starts height*(8-step)/4 below its rest position and is clipped to the
				// bar. At step 5 it is three quarters of its height low; at step 8 it is in place.
				g.setClip(4, 64 + (y + 2 - height) / 2, width, height);
				g.drawImage(ImageBank.images[c2], 4, 64 + height
						+ (y + 2 - height) / 2 + (height * (8 - flashStep)) / 4,
						36);
			} else {
				g.drawImage(ImageBank.images[barImage], 240, 65, 24);
				g.drawImage(ImageBank.images[c2], 4, 64 + height
						+ (y + 2 - height) / 2, 36);
			}
			flashStep++;
		}
	}

	/**
	 * Walks from index p1 down to the first unit deeper than 1. Shadows are anchored at their
	 * centre (HCENTER|VCENTER) under each unit.
	 */
	public void drawShadows(Graphics g, int p1) {
		int c4 = 0;
		g.setClip(0, 0, 240, 320);
		while (p1 >= 0) {
			int s = this.activeIndices[p1];
			if (this.world.units[s].depth > 1) {
				break;
			}
			if (this.world.units[s].animTimer <= 35
					&& this.world.units[s].state != 0
					&& this.world.units[s].state != 1) {
				g.drawImage(
						ImageBank.images[shadowIcon],
						this.world.units[s].x
								- (this.world.camera.x + this.cameraOffset),
						this.world.units[s].y
								- (this.world.camera.y + (this.cameraOffset >> 1)),
						3);
			}
			--p1;
		}
	}

	public void render(Graphics g) {
		g.setClip(0, 0, 240, 320);
		this.world
				.paintWorld(
						g,
						0,
						this.world.camera.x + this.cameraOffset,
						this.world.camera.y
								+ (this.cameraOffset < 0 ? 0 : this.cameraOffset));
		drawFlash2(g);
		int c_enemy = 1;
		for (int i = this.visibleCount - 1; i >= 0; --i) {
			int s = this.activeIndices[i];
			// Shadows are drawn once, just before the first depth-1 unit, so that they sit beneath
			// it.
			if (c_enemy != 0 && this.world.units[s].depth == 1) {
				c_enemy = 0;
				drawShadows(g, i);
			}
			if ((this.world.units[s].animTimer > 84) && (animFrame > -1)) {
				continue;
			}
			// State 6 units blink, drawn on 2 of every 4 frames. The player flickers on odd frames
			// while invulnTimer is above 5.
			if ((this.world.units[s].state == 6)
					&& (GameCanvas.frameCounter % 4 > 1)) {
				if (this.world.units[s].animTimer > 35) {
					this.world.units[s].paint(g,
							this.world.camera.x + this.cameraOffset,
							this.world.camera.y + (this.cameraOffset >> 1));
				}
			} else if ((s != this.world.playerIndex)
					|| (this.world.units[s].invulnTimer <= 5)
					|| (GameCanvas.frameCounter % 2 > 0)) {
				if (this.world.units[s].animTimer == 161) {
					if (paused) {
						this.world.units[s].paint(
								g,
								this.world.camera.x + this.cameraOffset,
								this.world.camera.y
										+ (this.cameraOffset >> 1));
					}
				} else {
					this.world.units[s].paint(g, this.world.camera.x
							+ this.cameraOffset, this.world.camera.y
							+ (this.cameraOffset >> 1));
				}
			}
		}
		for (int k = 0; k < 20; ++k) {
			if (this.world.texts[k].state != 0) {
				if (this.world.texts[k].kind == 160
						&& this.world.texts[k].ownerId == 10) {
					this.world.texts[k].x = this.world.units[this.world.playerIndex].x;
					this.world.texts[k].y = this.world.units[this.world.playerIndex].y;
				}
				this.world.texts[k].paint(g, this.world.camera.x,
						this.world.camera.y);
			}
		}
		if (this.cameraOffset != 0) {
			if ((this.world.camera.x == 0) && (this.cameraOffset < 0)) {
				g.setColor(0);
				g.setClip(0, 0, this.cameraOffset, 320);
				g.fillRect(0, 0, this.cameraOffset, 320);
			} else if ((this.world.camera.x == (this.world.mapColumns << this.world.tileShift) - 240)
					&& (this.cameraOffset > 0)) {
				g.setColor(0);
				g.setClip(240 - this.cameraOffset, 0, this.cameraOffset, 320);
				g.fillRect(240 - this.cameraOffset, 0, this.cameraOffset, 320);
			}
		}
		g.setColor(0);
		g.setClip(0, 0, 240, 320);
		if (this.letterboxX > 0) {
			g.fillRect(0, 0, this.letterboxX, 320);
			g.fillRect(240 - this.letterboxX, 0, this.letterboxX, 320);
		}
		if (this.letterboxY > 0) {
			g.fillRect(0, 0, 240, this.letterboxY);
			g.fillRect(0, 320 - this.letterboxY, 240, this.letterboxY);
		}
		if ((battleMode != 0) && (battleMode != 90) && paused
				&& (((GameCanvas.frameCounter % 8) / 2) >= 2)) {
			g.drawImage(ImageBank.images[slotR], 120, 50, 17);
		}
		if (pendingAction == 10) {
			if (((GameCanvas.frameCounter % 8) / 2) >= 2) {
				DrawUtil.drawOutlinedString(g, "Press 5 key to attack", 120,
						100, 17, 16777215, 16711680);
			}
		} else if (pendingAction == 14) {
			if (((GameCanvas.frameCounter % 8) / 2) >= 2) {
				DrawUtil.drawOutlinedString(g,
						"Press 1 BrightShadow Bot chopped", 120,
						100, 17, 16777215, 16711680);
			}
		} else if (pendingAction == 18) {
			if (((GameCanvas.frameCounter % 8) / 2) >= 2) {
				DrawUtil.drawOutlinedString(g, "press 3 To invincible cut ",
						120, 100, 17, 16777215, 16711680);
			}
		} else if (pendingAction == 22) {
			if (((GameCanvas.frameCounter % 8) / 2) >= 2) {
				DrawUtil.drawOutlinedString(g,
						"Press 7 to use a magic weapon", 120,
						100, 17, 16777215, 16711680);
			}
		}
		g.setClip(0, 0, 240, 320);
		try {
			drawFlash(g);
		} catch (RuntimeException rx) {
		}
		g.setClip(0, 0, 240, 320);
		for (int m = 0; m < GameCanvas.spriteQueue.length; ++m) {
			if (GameCanvas.spriteQueue[m] != null) {
				this.canvas.drawSprite(g, GameCanvas.spriteQueue[m], 16777215,
						16777215, 1, true);
			}
			if ((GameCanvas.spriteQueue[m] != null)
					&& (this.canvas.isFinished(GameCanvas.spriteQueue[m]))) {
				// A finished queue entry is still drawn on its last frame before being cleared.
				GameCanvas.spriteQueue[m] = (int[][]) null;
			}
		}
		drawHud(g);
		// The digit strip is ten digits wide, so the number is centred on x 120. With a 100-pixel
		// strip and hitNumber 123, x is 120 - 10*3/2 = 105. The number shows for frames 1 to 25.
		if (bombActive > 0) {
			DrawUtil.drawNumber(
					g,
					damageFont,
					hitNumber,
					120 - (ImageBank.images[damageFont].getWidth() / 10)
							* new StringBuffer().append("").append(hitNumber)
									.toString().length() / 2, 50, bombActive);
			bombActive++;
			if (bombActive > 25) {
				bombActive = 0;
			}
		}
	}

	/**
	 * max must not be 0. With width 90, current 37 and max 200, the filled part is 16 pixels. The
	 * trailing segment length comes from damageTaken when drawLabel is true and from comboDamage
	 * otherwise. Both are shared statics.
	 */
	public void drawStatusBar(Graphics g, int x, int y, int width, int height,
			int depth, int current, int max, int valColor, int lowColor,
			int animColor, boolean drawLabel) {
		int c1 = width * current / max;
		int c2 = 0;
		if (drawLabel) {
			c2 = width * damageTaken / max;
		} else {
			c2 = width * comboDamage / max;
		}
		// A nonzero value never rounds down to an empty bar when there is a trailing colour.
		if (animColor > 0 && current > 0 && c1 == 0) {
			c1 = 1;
		}
		g.setColor(valColor);
		g.fillRect(x, y, c1, height);
		g.setColor(lowColor);
		g.fillRect(x, y + 2, c1, depth);
		if (animColor > -1) {
			// Trailing segment shrinks by a 25th of the maximum each frame
			g.setColor(animColor);
			g.fillRect(x + c1, y, c2, height + depth);
			if (drawLabel) {
				if (damageTaken > 0) {
					// With max 200 the segment loses 8 per frame, and it is clamped at 0.
					damageTaken -= max / 25;
					if (damageTaken < 0) {
						damageTaken = 0;
					}
				}
			} else if (comboDamage > 0) {
				comboDamage -= max / 25;
				if (comboDamage < 0) {
					comboDamage = 0;
				}
			}
		}
	}

	public void drawHud(Graphics graphics) {
		graphics.drawImage(ImageBank.images[dialogFrame], 0, 0, 20);
		int startY = 17;
		int yOff = 2;
		int digitWidth = ImageBank.images[numberFont].getWidth() / 10;
		short drawLevel = hintTimer;
		if (blocked) {
			drawLevel = (short) (transitionTimer + 1);
		}
		if (drawLevel > -1) {
			DrawUtil.drawNumberImages(graphics, slotC, drawLevel, 20, 5,
					ImageBank.images[slotC].getWidth() / 10, 3, 3, 20);
			graphics.setClip(0, 0, 240, 320);
		}
		if (focusIndex2 > -1) {
			drawStatusBar(graphics, 154, 31, 62, 2, 1,
					this.world.units[focusIndex2].hp,
					this.world.units[focusIndex2].maxHp, 16515072, 11206656,
					16433087, false);
			int dx = 148;
			int dy = 27;
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank.images[expIcon], dx, dy, 20);
			dx += 79;
			dy += 4;
			DrawUtil.drawNumberImages(graphics, numberFont, transitionTimer + 1,
					dx, dy, digitWidth, 1, 2, 20);
			graphics.setClip(0, 0, 240, 320);
			if ((this.world.units[focusIndex2].hp > 0)
					|| (GameCanvas.frameCounter % 4 > 1)) {
				try {
					int initX = 238;
					int initY = 27;
					if (this.world.units[focusIndex2].animTimer < 35) {
						graphics.drawImage(
								ImageBank.images[spriteIds[this.world.units[focusIndex2].animTimer]],
								initX, initY, 40);
					}
				} catch (RuntimeException rx) {
				}
			}
			if (this.world.units[focusIndex2].nameIndex > 0) {
				DrawUtil.drawOutlinedString(graphics,
						GameStrings.namePool[this.world.units[focusIndex2].nameIndex - 1], 155,
						8, 20, 16777215, 0);
			}
		}
		int iconBaseY = 1;
		int portraitTop = 320 - ImageBank.images[hoverIndex].getHeight();
		int scheme = 16515072;
		int info = 11206656;
		int value = this.world.units[this.world.playerIndex].hp;
		int tmp = this.world.units[this.world.playerIndex].maxHp;
		// Below 20 percent health the bar colours alternate every frame. Below 50 percent they
		// change 2 frames in 4. For example, hp 30 of 200 gives 15 percent.
		if (value * 100 / tmp < 20) {
			if (GameCanvas.frameCounter % 2 / 1 == 0) {
				scheme = 16506590;
				info = 16708338;
			}
		} else if (value * 100 / tmp < 50) {
			if (GameCanvas.frameCounter % 4 / 2 == 0) {
				scheme = 16759996;
				info = 16751301;
			}
		}
		drawStatusBar(graphics, iconBaseY + 49, portraitTop + 22, 90, 2, 3,
				value, tmp, scheme, info, 16433087, true);
		drawStatusBar(graphics, iconBaseY + 49, portraitTop + 35, 90, 2, 3,
				energy, maxEnergy, 1350974, 15872, -1, true);
		graphics.drawImage(ImageBank.images[hoverIndex], iconBaseY,
				portraitTop, 20);
		DrawUtil.drawNumberImages(graphics, numberFont, value, iconBaseY + 136,
				portraitTop + 22, digitWidth, 1, 0, 24);
		DrawUtil.drawNumberImages(graphics, numberFont, energy, iconBaseY + 136,
				portraitTop + 35, digitWidth, 1, 0, 24);
		DrawUtil.drawNumberImages(graphics, numberFont,
				this.world.units[this.world.playerIndex].level, iconBaseY + 14,
				portraitTop + 42, digitWidth, 1, 2, 20);
		graphics.setClip(0, 0, 240, 320);
		int posX = 240 - ImageBank.images[coinIcon].getWidth();
		int posY = 320 - ImageBank.images[coinIcon].getHeight() - 3;
		graphics.drawImage(ImageBank.images[coinIcon], posX, posY, 20);
		posX += 11;
		posY += 5;
		graphics.drawImage(ImageBank.images[bestSlot], posX, posY, 20);
		posX += ImageBank.images[bestSlot].getWidth() + 1;
		graphics.drawImage(ImageBank.images[diamondIcon], posX, posY, 20);
		posX += ImageBank.images[diamondIcon].getWidth() + 1;
		graphics.drawImage(ImageBank.images[gemIcon], posX, posY, 20);
		posX += 14;
		posY += 15;
		// Each 7 by 7 clip window shows frame j of the heart strip, because the strip is shifted
		// left by j*7.
		for (int j = 2; j >= 0; --j) {
			graphics.setClip(posX, posY, 7, 7);
			graphics.drawImage(ImageBank.images[heartIcon], posX - (j * 7),
					posY, 20);
			posX -= ImageBank.images[bestSlot].getWidth() + 1;
		}
		graphics.setClip(0, 0, 240, 320);
		// Scrolling ticker: moves left and wraps around once fully off screen
		frame -= 4;
		int msgRenderX = frame;
		GameCanvas canvasRef = this.canvas;
		if (msgRenderX < -GameCanvas.currentFont.stringWidth("* Key release [ days Jedi off ]") - 60) {
			frame = 300;
		}
		DrawUtil.drawOutlinedString(graphics, "* Key release [ days Jedi off ]",
				frame, 279, 36, 16777215, 16711680);
	}

	/**
	 * Each counter counts down once per call, and the tip is drawn only below 28. From 4 to 24 it
	 * sits fully in view. At 27 and 1 it is shifted left by three quarters of its width, at 26 and
	 * 2 by half, and at 25 and 3 by a quarter, so it slides in and out. Slot 0 is the lowest line.
	 */
	public void drawTips(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setFont(GameCanvas.baseFont);
		for (int i = 4; i >= 0; --i) {
			if (labelIds[i] > 0) {
				labelIds[i]--;
				if (labelIds[i] == 0) {
					labels[i] = null;
				} else if (labelIds[i] < 28) {
					if ((labelIds[i] >= 4) && (labelIds[i] <= 24)) {
						DrawUtil.drawOutlinedString(g, labels[i], 2, 296
								- (i + 1) * GameCanvas.lineHeight, 20, 16776960,
								0);
					} else if ((labelIds[i] != 3) && (labelIds[i] != 25)) {
						if ((labelIds[i] != 2) && (labelIds[i] != 26)) {
							if ((labelIds[i] == 1) || (labelIds[i] == 27)) {
								DrawUtil.drawOutlinedString(
										g,
										labels[i],
										2 - (GameCanvas.baseFont
												.stringWidth(labels[i]) * 3 >> 2),
										296 - (i + 1) * GameCanvas.lineHeight,
										20, 16776960, 0);
							}
						} else {
							DrawUtil.drawOutlinedString(g, labels[i], 2
									- (GameCanvas.baseFont
											.stringWidth(labels[i]) >> 1), 296
									- (i + 1) * GameCanvas.lineHeight, 20,
									16776960, 0);
						}
					} else {
						DrawUtil.drawOutlinedString(g, labels[i], 2
								- (GameCanvas.baseFont.stringWidth(labels[i]) >> 2),
								296 - (i + 1) * GameCanvas.lineHeight, 20,
								16776960, 0);
					}
				}
			}
		}
	}

	public void drawOverlay(Graphics g) {
	}

	public void drawFrame(Graphics g) {
	}

	/**
	 * Uses the first free slot of the 20 text slots. If none is free, the effect is dropped.
	 */
	public void spawnEffect(int x, int y, int amount) {
		for (int s = 0; s < 20; ++s) {
			if (this.world.texts[s].state == 0) {
				this.world.texts[s].initNumber(x, y, amount);
				return;
			}
		}
	}

	public void spawnText(int x, String txt, int alpha) {
		for (int s = 0; s < 20; ++s) {
			if (this.world.texts[s].state == 0) {
				this.world.texts[s].initLabel(x, txt, alpha);
				return;
			}
		}
	}

	public void spawnSkillEffect(int unitIndex, short type, int id) {
		int i = 0;
		while (i < 20) {
			if (this.world.texts[i].state == 0) {
				// These flags are set only when a free slot exists.
				if (type == 90) {
					flashing = true;
					actionTimer2 = 1000;
				}
				this.world.texts[i].initAnimation(type, id,
						this.world.units[unitIndex].x,
						this.world.units[unitIndex].y);
				return;
			}
			i++;
		}
	}

	/**
	 * A new tip outlives every tip still shown by 4 frames, with a floor of 28. With counters 20
	 * and 27 left, delay is 27 and the new tip gets 31. If all five slots are busy the tip is
	 * dropped.
	 */
	public void showTip(String tip) {
		// New tips last 4 frames longer than the longest one still shown
		int delay = 24;
		for (int i = 4; i >= 0; --i) {
			if (labelIds[i] > 0) {
				delay = Math.max(delay, labelIds[i]);
			}
		}
		for (int i2 = 0; i2 < 5; ++i2) {
			if (labelIds[i2] == 0) {
				labels[i2] = tip;
				System.out.println(new StringBuffer().append("Tip:")
						.append(tip).toString());
				labelIds[i2] = (byte) (delay + 4);
				return;
			}
		}
	}
}
