import game.text.box.HudPanel;
import game.ui.frame.DialogFrame;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameSettings {

	final static byte ROW_HEIGHT = 30;
	final static String versionCode = "016";
	final static short CODE_QTE = 301;
	final static byte FRAME_12 = 12;
    DialogFrame dialog;
	Image[] images;
	public int scrollOffset = 0;
	public byte flashCount = 0;
	public byte cursorIndex = 0;
	public boolean flashing = false;
	public boolean blackout = false;
	public boolean busy = false;
	public short[][] strings;
	public static Image SPLASH_IMAGE = null;
	public static byte nextMission = -1;
	public static byte mode2 = 0;
	byte dialogStep = 0;
	int animTick2 = 0;
	int timeLeft = -1;
	HudPanel adPlayer;
	byte fadeLevel = 0;
	byte fadeSpeed = 0;
	int scrollX = 0;
	byte scrollState = 0;
	int scoreTotal = 0;
	byte[] flags = null;
	byte equipSlot = 0;
	byte adShown = 0;
	boolean shopOpened = false;
	int messageTimer = 0;
	private byte bgKind = 0;
	private int bgFrame = 0;
	private Image[] bgImages = null;
	private byte bgIndex = 0;
	private byte bgLoaded = -1;
	boolean bgValid = false;
	private short[][] bgData;
	private Image[] bossImages = null;
	private short[][] rainDrops;
	boolean rainActive = false;
	byte defaultView = 0;
    GameCore game;
	static byte activeMenu = 0;
	public int animTick = 0;
	final static byte callType = 0;

	public void drawPrompt(final Graphics gfx, int current, int total) {
		gfx.setColor(0);
		gfx.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		// While tipMode is 0, each call loads the prompts again and picks a fresh random tip.
		if (GameCore.tipMode == 0) {
			short[][] sa = GameCore.loadStrings("GamePrompt.str");
			game.tipBox.clear();
			game.tipBox.setText(sa[ImageLoader.randomInt(0, sa.length)], GameCore.screenWidth - 20, GameCore.screenHeight - 80, false, 0, 16777215);
			if (sa != null) {
				for (int i = 0; i < sa.length; i++) {
					if (sa[i] != null) {
						sa[i] = null;
					}
				}
				sa = (short[][]) null;
			}
		}
		TextPainter.drawText(gfx, this.strings[67],
				(GameCore.screenWidth - GameCore.textWidth(this.strings[67])) / 2, 5, 16763431);
		game.tipBox.draw(gfx, 10, 30);
		int px = 10;
		int _py = 0;
		for (int i = 0; i < 6; i++) {
			int tmpPy = 0;
			// The dot at animTick2 % 6 is raised 2 px. The first three dots use their own strings
			// and full-width steps; the last three share strings[71] and half steps.
			if (i == animTick2 % 6) {
				tmpPy = 2;
			} else {
				tmpPy = 0;
			}
			if (i < 3) {
				TextPainter.drawOutlinedText(gfx, this.strings[68 + i], px, GameCore.screenHeight - 50 - tmpPy, 16546646, 10626564);
				px += game.tipBox.charWidth();
			} else {
				TextPainter.drawOutlinedText(gfx, this.strings[71], px, GameCore.screenHeight - 50 - tmpPy, 16546646, 10626564);
				px += game.tipBox.charWidth() / 2;
			}
		}
		// The progress bar is three lines, with the darker colour above and below the lighter
		// middle.
		int prs = ImageLoader.scale(current, total, GameCore.screenWidth);
		int py = GameCore.screenHeight - 25;
		gfx.setColor(7602176);
		gfx.drawLine(0, py, prs, py);
		gfx.drawLine(0, py + 2, prs, py + 2);
		gfx.setColor(14295073);
		gfx.drawLine(0, py + 1, prs, py + 1);
		animTick2++;
	}

	public void drawAdState(final Graphics gfx) {

		switch (fadeLevel) {
			case 0:
				gfx.setColor(4266288);
				gfx.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				if (GameCore.spendLimit != 0) {
					String msg = new StringBuffer().append("本游戏消费上限").append(GameCore.spendLimit)
					.append("元，达到消费上限后不再收取任何费用 anon01 BT和谐。").toString();
					gfx.setColor(16777215);
					gfx.drawString(msg, 0 + scrollX, 0, 0);
					int width = 0;
					width = GameCore.font.stringWidth(msg);
					// text wider than the screen scrolls back and forth, pausing at each end
					if (width > GameCore.screenWidth) {
						// State 0 scrolls left until the right end shows, then 2 pauses. State 1
						// scrolls right back to 0, then 3 pauses. scoreTotal counts the pause,
						// which lasts 51 frames before the direction flips.
						if (scrollState == 0) {
							scrollX--;
							if (scrollX + width < GameCore.screenWidth) {
								scrollState = 2;
								scoreTotal = 0;
							}
						} else if (scrollState == 1) {
							scrollX++;
							if (scrollX > 0) {
								scrollState = 3;
								scoreTotal = 0;
							}
						} else if ((scrollState == 2) || (scrollState == 3)) {
							scoreTotal++;
							if (scoreTotal > 50) {
								scrollState = (byte) (scrollState == 2 ? 1 : 0);
							}
						}
					}
				}
				if (adPlayer.isEmpty()) {
					String eqn = game.billing.getDescription(fadeSpeed);
					// The box height is rounded down to whole lines. For example, a screen height
					// of 320 and line height 16 give 260, which becomes 256.
					adPlayer.setText(eqn, GameCore.screenWidth - 40,
							(GameCore.screenHeight - 60) / adPlayer.lineHeight() * adPlayer.lineHeight(), false, 0, 16777215);
					adShown = 1;
				}
				adPlayer.draw(gfx, 20, 25);
				if (adPlayer.pageCount() > 1) {
					gfx.drawString(new StringBuffer().append(adPlayer.currentPage()).append(" / ").append(adPlayer.pageCount()).toString(),
							GameCore.screenWidth / 2, GameCore.screenHeight - 25, 17);
				}
				gfx.drawString("点播", 0, GameCore.screenHeight - 25, 0);
				gfx.drawString("返回", GameCore.screenWidth, GameCore.screenHeight - 25, 0x10 | 8);
				break;
			case 1:
				gfx.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				gfx.setColor(0);
				gfx.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				game.billing.draw(gfx);
				// The state goes back to idle before the reward is applied, so one completed
				// purchase pays out only once.
				if (game.billing.state == game.billing.stateDone) {
					game.billing.state = game.billing.stateIdle;
					applyReward(game.billing.productId);
				}
		}
	}

	public void applyReward(int dataID) {
		switch (dataID) {
			case 0:
				flags[0] = 1;
				game.player.money += 3000;
				break;
			case 1:
				flags[1] = 1;
				break;
			case 2:
				flags[2] = 1;
				break;
			case 3:
				// Slot 3 is cleared rather than set, so this reward can be bought again. It adds
				// 10 of the item, capped at 1000, and fully restores the player.
				flags[3] = 0;
				game.player.items[2][6] += 10;
				if (game.player.items[2][6] > 1000) {
					game.player.items[2][6] = 1000;
				}
				for (int i = 0; i < game.player.statusFlags.length; i++) {
					game.player.statusFlags[i] = 1;
				}
				activeMenu = 0;
				game.player.hp = game.player.maxHp;
				game.player.mp = game.player.maxMp;
				game.player.revive();
				// drawScene skips drawing the player on odd blinkTimer values, so this gives a
				// blink after revival.
				game.player.blinkTimer = 100;
				equipSlot = 0;
		}
		// Flags are saved after every call, including for an unmatched id.
		SaveStore.save(flags, (byte) 2);
	}

	/**
	 * This switches GameCore.state to 4. resetState returns it to 3.
	 */
	public void enterState(int state, int speed) {
		fadeLevel = (byte) state;
		fadeSpeed = (byte) speed;
		GameCore.state = 4;
		adPlayer.reset();
	}

	private void handleKey2(final int key) {
		switch (fadeLevel) {
			case 0:
				// Key code 50 is the '2' key in MIDP and 56 the '8' key. Both are paired with 1
				// and 6 for paging.
				if ((key != 50) && (key != 1)) {
					if ((key != 56) && (key != 6)) {
						if (key == -7) {
							adPlayer.reset();
							adShown = 0;
							resetState();
						} else if ((key == -6) && (adShown == 1)) {
							if (adPlayer.isAtEnd()) {
								fadeLevel = 1;
								game.billing.start(fadeSpeed, 0);
							}
						}
					} else {
						adPlayer.nextPage();
					}
				} else {
					adPlayer.previousPage();
				}
				break;
			case 1:
				if (handleRainKey(key)) {
					resetState();
				}
				break;
			case 2:
				if (key == -7) {
					resetState();
				}
				break;
		}
	}

	private void resetState() {
		fadeLevel = 0;
		fadeSpeed = 0;
		GameCore.state = 3;
		adPlayer.reset();
	}

	/**
	 * Returns true when the billing flow should be left. States 1, 3 and 5 take keys here; any
	 * other state ignores them.
	 */
	private boolean handleRainKey(int key) {
		switch (game.billing.state) {
			case 1:
				if ((key != 50) && (key != 1)) {
					if ((key != 56) && (key != 6)) {
						if (key == -6) {
							game.billing.state = game.billing.stateConfirm;
							Billing.reset();
						} else if (key == -7) {
							Billing.reset();
							return true;
						}
					} else {
						game.billing.nextItem();
					}
				} else {
					game.billing.previousItem();
				}
				break;
			case 3:
				if (key == -6) {
					game.billing.confirm();
				} else if (key == -7) {
					game.billing.cancel();
					return true;
				}
				break;
			case 5:
				if (key == -6) {
					return true;
				}
				break;
		}
		return false;
	}

	public void drawCounter(Graphics g, int rem, int px, int py) {
		g.drawImage(images[8], px - images[8].getWidth(), py -
				images[8].getHeight() / 2, 0);
		ImageLoader.drawTransformed(images[8], g, 2, px - 1, py -
				images[8].getHeight() / 2);
		int[] ipys = {-1, 0, 1, 0};
		int fid = (animTick / 2) % ipys.length;
		// The clip is a 7x9 window, and the strip behind it shifts left by rem widths of
		// images[8], so rem picks the cell shown. ipys bobs it by -1, 0, 1, 0, one step per two
		// ticks.
		g.setClip(px - images[8].getWidth() + 8, py -
				images[8].getHeight() / 2 + 4 + ipys[fid], 7, 9);
		g.drawImage(images[7], px - images[8].getWidth() - rem *
				images[8].getWidth() + 8, py -
				images[8].getHeight() / 2 + 4 + ipys[fid], 0);
		g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	private void drawScene(Graphics gfx) {
		int miniMapPX = 0;
		int miniMapPY = 0;
		int miniMapWidth = GameCore.screenWidth / 4;
		int miniMapHeight = GameCore.screenHeight / 3;
		// The mini map is a quarter of the screen wide and a third high, centred horizontally,
		// with its bottom edge 6 tiles above the screen bottom.
		miniMapPX = (GameCore.screenWidth - miniMapWidth) / 2;
		miniMapPY = GameCore.screenHeight - miniMapHeight - 6 * GameCore.tileSize;
		game.miniMap.setViewport(0, 0, miniMapPX, miniMapPY, miniMapWidth, miniMapHeight);
		drawBackground(gfx, true);
		LevelLayout.drawMap(gfx);
		game.mapLayer.draw(gfx);
		// Blackout and flash are drawn after the background and map but before objects and the
		// player, so they cover only the layers beneath.
		drawBlackout(gfx);
		drawFlash(gfx);
		game.objectLayer.draw(gfx);
		
		// while blinking, odd frames update the player without drawing it
		if (!(game.player.blinkTimer % 2 == 0)) {
			for (int i = 0; i < game.player.spriteCount(); i++) {
				game.player.updateSprite(i);
				game.player.advanceSprite(i);
			}
		} else {
			game.player.draw(gfx);
		}
		game.actorLayer.draw(gfx);	
		game.effectLayer.draw(gfx);
		drawFloatingText(gfx);
		drawHud(gfx, true);
		drawParticles(gfx);
		game.player.drawStatus(gfx);
		drawOverlay(gfx);
		drawEffects(gfx);
		game.overlayLayer.draw(gfx);
		checkQuestProgress();
		game.player.update();
		// scrollOffset counts down by one per frame until it reaches zero.
		if (scrollOffset != 0) {
			scrollOffset--;
		}
	}

	private void drawHud(final Graphics gfx, boolean drawBottom) {
		gfx.drawImage(images[2], 0, 0, 0);
		// Bars are at most 83 px (43*2-3) long.
		int hpWidth = ImageLoader.scale(game.player.hp, game.player.maxHp, 43 * 2 - 3);
		int mpWidth = ImageLoader.scale(game.player.mp, game.player.maxMp, 43 * 2 - 3);
		int expWidth = ImageLoader.scale(game.player.exp, game.player.maxExp, 43 * 2 - 3);
		// Values above their maximum are pulled back here. The widths above were already taken
		// from the raw values.
		if (game.player.hp > game.player.maxHp) {
			game.player.hp = game.player.maxHp;
		}
		if (game.player.mp > game.player.maxMp) {
			game.player.mp = game.player.maxMp;
		}
		if (game.player.exp > game.player.maxExp) {
			game.player.exp = game.player.maxExp;
		}
		if (hpWidth > 0) {
			gfx.setColor(15739904);
			gfx.drawLine(58, 10, 58 + hpWidth, 10);
			gfx.drawLine(58, 12, 58 + hpWidth, 12);
			gfx.setColor(16628137);
			gfx.drawLine(58, 11, 58 + hpWidth, 11);
		}
		if (mpWidth > 0) {
			gfx.setColor(34032);
			gfx.drawLine(58, 17, 58 + mpWidth, 17);
			gfx.drawLine(58, 19, 58 + mpWidth, 19);
			gfx.setColor(7586047);
			gfx.drawLine(58, 18, 58 + mpWidth, 18);
		}
		if (expWidth > 0) {
			gfx.setColor(15761152);
			gfx.drawLine(58, 25, 58 + expWidth, 25);
			gfx.drawLine(58, 27, 58 + expWidth, 27);
			gfx.setColor(16760179);
			gfx.drawLine(58, 26, 58 + expWidth, 26);
		}
		gfx.setClip(GameCore.screenWidth - 10, 25, 9, 20);
		// The 9x20 clip shows one cell of a four-cell strip, advancing every two ticks.
		gfx.drawImage(images[6], GameCore.screenWidth - 10 - (animTick / 2) % 4 * 9, 25, 0);

		gfx.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		TextPainter.drawNumber(gfx, game.player.money, GameCore.screenWidth - 65, 34, 9, false, 16777215);
		int px = 50;
		if (game.player.firstBuffTime != 0) {
			drawSpriteCell(gfx, px, 32,
					game.player.items[6][0]);
			// Buff times are divided by 15 for display. For example, 450 shows as 30.
			TextPainter.drawNumber(gfx, game.player.firstBuffTime / 15, px + 16, 34, 2, false, 16777215);
			px += 30;
		}
		if (game.player.secondBuffTime != 0) {
			drawSpriteCell(gfx, px, 32,
					game.player.items[7][0]);
			TextPainter.drawNumber(gfx, game.player.secondBuffTime / 15, px + 16, 34, 2, false, 16777215);
		}
		int[] epcolor = {16711680, 65280, 255, 16776960, 65535, 16711935};
		int epx = 5;
		int epy = 45;
		if (game.player.firstEffect != 0) {
			TextPainter.drawText(gfx, strings[72], epx, epy, epcolor[animTick % epcolor.length]);
			epy += 15;
		}
		if (game.player.secondEffect != 0) {
			TextPainter.drawText(gfx, strings[73], epx, epy, epcolor[animTick % epcolor.length]);
			epy += 15;
		}
		if (game.player.thirdEffect != 0) {
			TextPainter.drawText(gfx, strings[74], epx, epy, epcolor[animTick % epcolor.length]);
			epy += 15;
		}
		if (game.player.fourthEffect != 0) {
			TextPainter.drawText(gfx, strings[75], epx, epy, epcolor[animTick % epcolor.length]);
			epy += 15;
		}
		// This centres the slots with 2 px gaps. For example, 4 slots 20 px wide on a 240 px
		// screen span 86 px, starting at x 77.
		int ppx = (GameCore.screenWidth - (game.player.quickSlots.length *
				images[4].getWidth() + (game.player.quickSlots.length - 1) *
				2)) / 2;
		int ppy = GameCore.screenHeight - 30;
		int pContribution = 0;
		for (int i = 0; i < game.player.quickSlots.length; i++) {
			pContribution = ppx + i * (images[4].getWidth() + 2);
			gfx.drawImage(images[4], pContribution, ppy, 0);
			if (game.player.quickSlots[i] != -1) {
				// slot values from 100 up refer to skills, lower ones to items
				if (game.player.quickSlots[i] >= 100) {
					drawSpriteCell(gfx, pContribution + 3, ppy + 2,
							game.player.skills[game.player.quickSlots[i] - 100][1]);
				} else {
					drawSpriteCell(gfx, pContribution + 3, ppy + 2,
							game.player.items[game.player.quickSlots[i]][0]);
				}
			}
			TextPainter.drawFrame(gfx, images[5], i, pContribution + 8, ppy + 17, 7, 7, 1, false);
			gfx.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		}
		if ((nextMission == 118) || (nextMission == 119) || (nextMission == 120)) {
			// timeLeft is divided by 15 and then split by 60. For example, 9000 gives 600, drawn
			// as 10 and 00.
			int tlMinutes = timeLeft / 15;
			TextPainter.drawText(gfx, strings[109], GameCore.screenWidth - 44, 25, 16777215);
			TextPainter.drawText(gfx, strings[110], GameCore.screenWidth - 18, 25, 16777215);
			TextPainter.drawNumber(gfx, tlMinutes / 60, GameCore.screenWidth - 74, 25, 5, false, 16777215);
			TextPainter.drawNumber(gfx, tlMinutes % 60, GameCore.screenWidth - 31, 25, 2, false, 16777215);
		}
		if (shopOpened) {
			gfx.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			int dx = (GameCore.screenWidth - (16 * 11)) / 2;
			int dy = (GameCore.screenHeight - (5 * 14)) / 2;
			dialog.draw(gfx, 8, null, dx, dy);
			TextPainter.drawOutlinedText(gfx, strings[27], (GameCore.screenWidth - GameCore.textWidth(strings[27])) / 2,
					GameCore.screenHeight / 2 - 6, 16777215, 4535371);
			// The message stays until messageTimer counts down to zero.
			messageTimer--;
			if (messageTimer <= 0) {
				shopOpened = false;
			}
		}
		if (drawBottom) {
			gfx.drawImage(SPLASH_IMAGE, 0, GameCore.screenHeight - SPLASH_IMAGE.getHeight(), 0);
			ImageLoader.drawTransformed(SPLASH_IMAGE, gfx, 2, GameCore.screenWidth - SPLASH_IMAGE.getWidth(), GameCore.screenHeight - SPLASH_IMAGE.getHeight());
			int btnOffset = 0;
			switch (0) {
				case 0:
					btnOffset = 0;
					TextPainter.drawText(gfx, strings[46], 0, GameCore.screenHeight - 13 - 2, 16777215);
					TextPainter.drawText(gfx, strings[47], GameCore.screenWidth - btnOffset - GameCore.textWidth(strings[47]),
							GameCore.screenHeight - 13 - 2, 16777215);
					break;
				case 1:
					btnOffset = 0;
					TextPainter.drawText(gfx, strings[47], 0, GameCore.screenHeight - 13 - 2, 16777215);
					TextPainter.drawText(gfx, strings[46], GameCore.screenWidth - btnOffset - GameCore.textWidth(strings[46]),
							GameCore.screenHeight - 13 - 2, 16777215);
					break;
			}
		}
	}

	public void setBackground(int id) {
		// A repeated id returns without reloading. A new id first frees whatever bgKind currently
		// holds.
		if (id != bgLoaded) {
			System.out.println("地图背景更换清空");
			releaseBackground(bgLoaded);
		} else
			if (id == bgLoaded) {
				System.out.println("地图背景相同不需读取");
				return;
			}
		bgKind = (byte) id;
		bgLoaded = (byte) id;
		bgFrame = 0;
		bgIndex = 0;
		bgValid = true;
		System.out.println("地图背景读取");
		switch (bgKind) {
			case 0:
				bgImages = new Image[2];
				for (int i = 0; i < bgImages.length; i++) {
					bgImages[i] = ImageLoader.loadImage(new StringBuffer().append("a").append(i + 1).toString());
				}
				break;
			case 1:
				bgImages = new Image[1];
				for (int i = 0; i < bgImages.length; i++) {
					bgImages[i] = ImageLoader.loadImage(new StringBuffer().append("b").append(i + 1).toString());
				}
				break;
		}
	}

	public void releaseBackground(int id) {
		bgValid = false;
		switch (bgKind) {
			case 0:
				if (bgImages != null) {
					for (int i = 0; i < bgImages.length; i++) {
						if (bgImages[i] != null) {
							bgImages[i] = null;
						}
					}
					bgImages = null;
				}
				releaseRain();
				bgKind = -1;
				bgLoaded = -1;
				break;
			case 1:
				if (bgImages != null) {
					for (int i = 0; i < bgImages.length; i++) {
						if (bgImages[i] != null) {
							bgImages[i] = null;
						}
					}
					bgImages = null;
				}
				if (bgData != null) {
					for (int i = 0; i < bgData.length; i++) {
						if (bgData[i] != null) {
							bgData[i] = null;
						}
					}
					bgData = (short[][]) null;
				}
				bgKind = -1;
				bgLoaded = -1;
				break;
		}
	}

	public void drawBackground(final Graphics gfx, boolean refresh) {
		if (!bgValid) {
			return;
		}
		switch (bgKind) {
			case 0:
				// Each layer is tiled screenWidth/width + 1 times so a partial copy covers the
				// right edge. For example, 240/100+1 gives 3 copies, spanning 300 px.
				for (int i = 0; i < GameCore.screenWidth / bgImages[1].getWidth() + 1; i++) {
					gfx.drawImage(bgImages[1], i * bgImages[1].getWidth(), 0, 0);
				}
				for (int i = 0; i < GameCore.screenWidth / bgImages[0].getWidth() + 1; i++) {
					gfx.drawImage(bgImages[0], i * bgImages[0].getWidth(), GameCore.screenHeight - bgImages[0].getHeight(), 0);
				}
				break;
			case 1:
				for (int i = 0; i < GameCore.screenWidth / bgImages[0].getWidth() + 1; i++) {
					gfx.drawImage(bgImages[0], i * bgImages[0].getWidth(), 0, 0);
				}
		}
	}

	public void drawOverlay(final Graphics gfx) {
		if (!bgValid) {
			return;
		}
		switch (bgKind) {
			case 0:

				break;
			case 1:

		}
	}

	private void initRain() {
		bossImages = new Image[7];
		for (int i = 0; i < bossImages.length; i++) {
			bossImages[i] = ImageLoader.loadImage(new StringBuffer().append("r").append(i + 1).toString());
		}
		// each drop: frame, x, y, whether it stops on tiles
		rainDrops = new short[100][4];
		// Each drop holds its frame, x, y, and a 0/1 mark saying whether it stops on solid tiles.
		for (int i = 0; i < rainDrops.length; i++) {
			rainDrops[i][0] = (short) ImageLoader.abs(GameCore.random.nextInt() % 4);
			if (i % 2 == 0) {
				rainDrops[i][1] = (short) ((short) ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenWidth) + 20);
				rainDrops[i][2] = (short) -ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenHeight);
			} else {
				rainDrops[i][1] = (short) (GameCore.screenWidth + ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenWidth));
				rainDrops[i][2] = (short) ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenHeight);
			}
			rainDrops[i][3] = (short) ImageLoader.abs(GameCore.random.nextInt() % 2);
		}
		rainActive = true;
	}

	private void releaseRain() {
		rainActive = false;
		if (bossImages != null) {
			for (int i = 0; i < bossImages.length; i++) {
				if (bossImages[i] != null) {
					bossImages[i] = null;
				}
			}
			bossImages = null;
		}
		if (rainDrops != null) {
			for (int i = 0; i < rainDrops.length; i++) {
				if (rainDrops[i] != null) {
					rainDrops[i] = null;
				}
			}
			rainDrops = (short[][]) null;
		}
	}

	private void drawRain(final Graphics g) {
		if (!rainActive) {
			return;
		}
		for (int i = 0; i < rainDrops.length; i++) {
			g.drawImage(bossImages[rainDrops[i][0]], rainDrops[i][1],
					rainDrops[i][2], 0);
			// falling drops keep moving until they hit the player or, if marked, a tile in the lower half
			if ((rainDrops[i][0] <= 3) && !ImageLoader.intersects(LevelLayout.cameraX() + rainDrops[i][1],
					LevelLayout.cameraY() + rainDrops[i][2], 1, 1,
					game.player.posX(0) + game.player.boxOffsetX(0),
					game.player.posY(0) + game.player.boxOffsetY(0), game.player.boxWidth(0), game.player.boxHeight(0)) &&
					((rainDrops[i][3] != 1) || !LevelLayout.hasTile(LevelLayout.cameraX() + rainDrops[i][1],
							LevelLayout.cameraY() + rainDrops[i][2], TileTypes.solidTile) ||
							(rainDrops[i][2] <= GameCore.screenHeight / 2))) {
				rainDrops[i][1] -= 10;
				rainDrops[i][2] += 20;
			} else {
				// A drop that stops is snapped onto the top of its tile row. For example, y 75
				// with tileSize 16 gives 64 minus the splash height.
				if (rainDrops[i][0] <= 3) {
					short py = rainDrops[i][2];
					rainDrops[i][2] = ((short) (py / GameCore.tileSize * GameCore.tileSize -
							bossImages[4].getHeight()));
					rainDrops[i][0] = 4;
				} else if (rainDrops[i][0] >= 4) {
					rainDrops[i][0]++;
					// Once the splash passes frame 6, x is set to -1 so the respawn check below
					// recycles the drop.
					if (rainDrops[i][0] == 7) {
						rainDrops[i][1] = -1;
					}
				}
			}
			// Even-indexed drops respawn above the screen at x from 20 to screenWidth+19. Odd ones
			// respawn just right of the screen at any height, so the leftward drift brings them
			// in.
			if ((rainDrops[i][1] < 0) || (rainDrops[i][2] > GameCore.screenHeight)) {
				rainDrops[i][0] = (short) ImageLoader.abs(GameCore.random.nextInt() % 4);
				if (i % 2 == 0) {
					rainDrops[i][1] = (short) ((short) ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenWidth) + 20);
					rainDrops[i][2] = (short) -ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenHeight);
				} else {
					rainDrops[i][1] = (short) (GameCore.screenWidth + ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenWidth));
					rainDrops[i][2] = (short) ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenHeight);
				}
				rainDrops[i][3] = (short) ImageLoader.abs(GameCore.random.nextInt() % 2);
			}
		}
	}

	private void drawEffects(Graphics gfx) {
		if (busy) {
			int fid = 1;
			if ((animTick % 4 != 0) && (animTick % 4 != 1)) {
				fid = 1;
			} else {
				fid = 0;
			}
		}
	}

	private void drawBlackout(Graphics gfx) {
		if (blackout) {
			gfx.setColor(0);
			gfx.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		}
	}

	public void startFlash(int count) {
		// Calls made while a flash is running are ignored.
		if (!flashing) {
			flashCount = (byte) count;
			cursorIndex = 0;
			flashing = true;
		}
	}

	private void drawFlash(Graphics gfx) {
		if (flashing) {
			// One colour is drawn per call, so each pass takes six frames and uses up one count.
			// For example, count 2 gives 12 frames. A count of zero or less still runs one pass.
			int[] colors = {0, 16777215, 0, 16777215, 0, 16777215};
			gfx.setColor(colors[cursorIndex]);
			gfx.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			cursorIndex++;
			if (cursorIndex > colors.length - 1) {
				flashCount--;
				cursorIndex = 0;
				if (flashCount <= 0) {
					flashing = false;
				}
			}
		}
	}

}
