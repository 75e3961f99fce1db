import engine.ui.frame.DialogFrame;
import javax.microedition.lcdui.Graphics;

/**
 * Menu screen with tabs selected by cursor_ticks, plus the level-up dialog and a timed message
 * box.
 */
public class GameSettings  {
	DialogFrame dialog;
	public short[][] strings;
	private short[][] symbols = {{47}, {37}, {62}, {58}};
	byte[] inventory;
	short[][] infoText;
	byte cursor_ticks = 0;
	byte cursor = 0;
	byte menuLevel = 0;
	byte selectedSlot = 0;
	int[] levelCurve = {1, 2, 3, 2, 4, 5, 9, 11, 13};
	private short[] message;
	private boolean messageVisible = false;
	private int messageTimer = 0;
	private byte pendingItem = -1;
	private byte targetSlot = -1;
	private byte itemCount = 0;
	private byte cursorTarget = -1;
	private byte actionChoice = 0;
	private int scrollPos = 0;
	private short scrollStart = 131;
	boolean exitFlag = false;
	boolean hasReward = false;
	byte dialogPage = 0;
	GameCore game;
	static byte screenState = 0;
	private boolean active;

	private void drawItemList(Graphics gc, int tbX, int tbY) {
		TextPainter.drawString(gc, strings[20], tbX + 14, tbY + 13, 0xFFFFFF);

		int yoff = tbY;
		int yoff2 = tbY;

		int knobOffset = MathUtil.scale(cursor, game.player.questCount() - 1, 88);

		gc.setColor(0xFFFFFF);
		gc.fillArc(tbX + 149 - 3, tbY + 37 - 3 + knobOffset, 6, 6, 0, 360);
		gc.setColor(0xFFFF00);
		gc.drawArc(tbX + 149 - 3, tbY + 37 - 3 + knobOffset, 6, 6, 0, 360);

		// scroll the list so that the cursor row stays within the visible window
		if (cursor >= game.player.questCount() - 3) {
			// Five rows of 20 px are visible. Near the end the list is pinned so the last row sits
			// at the bottom; otherwise the cursor sits on the third visible row. With 10 quests
			// and cursor 8, yoff2 = tbY - 100 and rows 5 to 9 show; with cursor 4, rows 2 to 6
			// show.
			yoff2 = tbY - (game.player.questCount() - 5) * 20;
		} else if (cursor >= 2) {
			yoff2 = tbY - (cursor - 2) * 20;
		}

		for (int row = 0; row < game.player.questCount(); row++) {
			int yp = yoff2 + 30 + row * 20;
			// Rows scrolled above the window are skipped, and since yp only grows, the first row
			// below the window ends the loop.
			if (yp >= tbY + 30) {
				if (yp > tbY + 30 + 80) {
					break;
				}

				TextPainter.drawOutlinedString(
					gc,
					game.player.questText(row, 0),
					tbX + 23,
					yp + 5,
					0xFFFFFF,
					0x45344B
				);

				if (game.player.questStatus[row] == 0) {
					TextPainter.drawString(gc, strings[45], tbX + 106, yp + 5, 0xFF0000);
				} else if (game.player.questStatus[row] == 1) {
					TextPainter.drawString(gc, strings[44], tbX + 106, yp + 5, 0x00FF00);
				}
				if (cursor == row && menuLevel == 1) {
					drawCorners(gc, tbX + 17, yp + 2, 136, 18);
				}
			}
		}

		// Text is reloaded only when the box asks for it. Key handlers call textBox.reset() after
		// cursor moves so the description follows the selection.
		if (game.textBox.needsText()) {
			short[] text;
			if (menuLevel == 0) {
				text = strings[20];
			} else {
				text = game.player.questText(cursor, 1);
			}

			game.textBox.setText(text, 130, 60, false, 0, 0xFFFFFF);
		}

		game.textBox.draw(gc, tbX + 20, tbY + 135, -2, 50, true);
		// Restores the full-screen clip for anything painted after this panel.
		gc.setClip(0, 0, GameCore.width, GameCore.height);
	}

	private void drawInfoPanel(Graphics gc, int tbX, int tbY) {
		TextPainter.drawString(gc, strings[10], tbX + 14, tbY + 13, 0xFFFFFF);

		// Without infoText only the title is drawn.
		if (infoText == null) {
			return;
		}
		TextPainter.drawString(
			gc,
			infoText[0],
			(GameCore.width - GameCore.textWidth(infoText[0])) / 2,
			tbY + 40,
			0xFFFFFF
		);

		if (game.textBox.needsText()) {
			game.textBox.setText(infoText[1], 130, 120, false, 0, 0xFFFFFF);
		}
		game.textBox.draw(gc, tbX + 20, tbY + 60, -2, 50, true);
	}

	private void drawStats(Graphics gc, int tbX, int tbY) {
		// Stats are refreshed before any value below is read.
		game.player.refreshStats(false);
		TextPainter.drawString(gc, strings[31], tbX + 14, tbY + 13, 0xFFFFFF);

		TextPainter.drawString(gc, strings[102], tbX + 20, tbY + 39, 0xFFFFFF);
		TextPainter.drawNumber(gc, game.player.score, tbX + 93, tbY + 39, 8, false, 0xFFFFFF);

		TextPainter.drawString(gc, strings[103], tbX + 20, tbY + 59, 0xFFFFFF);
		TextPainter.drawString(gc, strings[109], tbX + 105, tbY + 59, 0xFFFFFF);
		TextPainter.drawString(gc, strings[110], tbX + 129, tbY + 59, 0xFFFFFF);

		// With playTime 125 this shows 2 and 5.
		TextPainter.drawNumber(gc, game.player.playTime / 60, tbX + 75, tbY + 59, 5, false, 0xFFFFFF);
		TextPainter.drawNumber(gc, game.player.playTime % 60, tbX + 117, tbY + 59, 2, false, 0xFFFFFF);

		TextPainter.drawString(gc, strings[104], tbX + 20, tbY + 79, 0xFFFFFF);
		int totalM = 0;
		for (int i = 0; i < inventory.length; i++) {
			totalM += inventory[i];
		}
		drawValueLabel(gc, tbX + 141, tbY + 79, totalM, 16, 0, 0xFFFFFF);

		TextPainter.drawString(gc, strings[105], tbX + 20, tbY + 99, 0xFFFFFF);
		drawValueLabel(gc, tbX + 141, tbY + 99, game.player.itemsCollected, 16, 0, 0xFFFFFF);

		TextPainter.drawString(gc, strings[106], tbX + 20, tbY + 119, 0xFFFFFF);
		drawValueLabel(gc, tbX + 141, tbY + 119, game.player.enemiesDefeated, 13, 0, 0xFFFFFF);

		TextPainter.drawString(gc, strings[107], tbX + 20, tbY + 139, 0xFFFFFF);
		drawValueLabel(gc, tbX + 141, tbY + 139, game.player.mapsExplored, 32, 0, 0xFFFFFF);

		TextPainter.drawString(gc, strings[146], tbX + 20, tbY + 159, 0xFFFFFF);

			// Five goals of 20 each give a rating from 0 to 100, and the thresholds match the
			// maxima passed to drawValueLabel above. A score of 2000 with 16 collected items and
			// nothing else gives 40.
			int pcounter = 0;

			// each goal reached adds 20 to the completion rating
			if(game.player.score >= 1500) {
				pcounter += 20;
			}
			if(totalM >= 16) {
				pcounter += 20;
			}
			if(game.player.itemsCollected >= 16) {
				pcounter += 20;
			}
			if(game.player.enemiesDefeated >= 13) {
				pcounter += 20;
			}
			if(game.player.mapsExplored >= 32) {
				pcounter += 20;
			}

			TextPainter.drawNumber(gc, pcounter, tbX + 87, tbY + 159, 8, false, 0xFFFFFF);

		TextPainter.drawString(gc, symbols[1], tbX + 135, tbY + 159, 0xFFFFFF);
	}

	// keys: 50/1 up, 56/6 down, 52/2 left, 54/5 right, 53/8/-6 select, -7 back
	private void handleKey3(int key) {
		// menuLevel 0 is the tab strip. Left and right change the tab, -7 closes the screen and
		// clears the menu state, and down or select enters the tab.
		if (menuLevel == 0) {
			if (key != 52 && key != 2) {
				if (key != 54 && key != 5) {
					if (key == -7) {
						screenState = 0;
						cursor_ticks = 0;
						cursor = 0;
						menuLevel = 0;
						messageVisible = false;
						game.textBox.reset();
					} else if (key == 56 || key == 6 || key == 53 || key == 8 || key == -6) {
						// Tabs 0, 7 and 8 have no list to enter, so down or select does nothing
						// there.
						if (cursor_ticks != 0 && cursor_ticks != 7 && cursor_ticks != 8) {
							menuLevel = 1;
							pendingItem = -1;
							targetSlot = -1;
							game.textBox.reset();
							return;
						}
						return;
					}
				} else {
					// cursor_ticks is the tab index and wraps over levelCurve.length (9 entries),
					// so right from tab 8 goes to tab 0.
					cursor_ticks = ++cursor_ticks > levelCurve.length - 1 ? (byte) 0 : cursor_ticks;
					game.textBox.reset();
				}
			} else {
				cursor_ticks = (byte) (--cursor_ticks < 0 ? levelCurve.length - 1 : (int) cursor_ticks);
				game.textBox.reset();
			}
		}

		// Each case is one tab, and menuLevel is the depth inside it. At menuLevel 0 only the tab
		// strip above reacts, so no case below matches.
		switch (cursor_ticks) {
			case 1:
				if (menuLevel == 1) {
					if (key != 50 && key != 1) {
						if (key != 56 && key != 6) {
							if (key != 53 && key != 8 && key != -6) {
								if (key == -7) {
									targetSlot = -1;
									menuLevel = 0;
									cursor = 0;
									game.textBox.reset();
								}
								break;
							}
							// Column 4 of gearTable is the required level; below it strings[5] is
							// shown.
							if (game.player.level >= game.player.gearTable[cursor][4]) {
								// Coming from the list with no targetSlot, the chosen item moves
								// to tab 2 as pendingItem. It lands on the weapon grid for type 0
								// and on the armor row for type 1.
								if (targetSlot == -1) {
									cursor_ticks = 2;
									pendingItem = cursor;
									if (game.player.gearTable[cursor][1] == 0) {
										menuLevel = 1;
									} else if (game.player.gearTable[cursor][1] == 1) {
										menuLevel = 2;
									}
									cursor = 0;
									game.textBox.reset();
									break;
								}
								// Coming from a slot, the item type must match the slot kind: type
								// 0 for weapon slots, type 1 for armor slots. Otherwise strings[4]
								// is shown.
								if (targetSlot < 100 && game.player.gearTable[cursor][1] == 0) {
									// An empty target slot is not filled directly: the item goes
									// into the first empty weapon slot, which keeps equipped
									// weapons packed to the front. An occupied slot is replaced in
									// place.
									if (game.player.weaponSlots[targetSlot] == -1) {
										for (int slot = 0; slot < game.player.weaponSlots.length; slot++) {
											if (game.player.weaponSlots[slot] == -1) {
												game.player.weaponSlots[slot] = cursor;
												break;
											}
										}
									} else {
										game.player.weaponSlots[targetSlot] = cursor;
									}
									cursor_ticks = 2;
									menuLevel = 1;
									cursor = targetSlot;
									targetSlot = -1;
									game.textBox.reset();
									break;
								}
								// targetSlot values of 100 and up refer to armor slots
								if (targetSlot >= 100 && game.player.gearTable[cursor][1] == 1) {
									targetSlot -= 100;
									if (game.player.armorSlots[targetSlot] == -1) {
										for (int slot = 0; slot < game.player.armorSlots.length; slot++) {
											if (game.player.armorSlots[slot] == -1) {
												game.player.armorSlots[slot] = cursor;
												break;
											}
										}
									} else {
										game.player.armorSlots[targetSlot] = cursor;
									}
									cursor_ticks = 2;
									menuLevel = 2;
									cursor = targetSlot;
									targetSlot = -1;
									game.textBox.reset();
									break;
								}
								showMessage(strings[4]);
								break;
							}
							showMessage(strings[5]);
							break;
						}
						cursor = ++cursor > game.player.gearCount() - 1 ? (byte) 0 : cursor;
						game.textBox.reset();
						break;
					}
					cursor = (byte) (--cursor < 0 ? game.player.gearCount() - 1 : (int) cursor);
					game.textBox.reset();
				}
				break;
			case 2:
				if (menuLevel == 1) {
					if (key != 50 && key != 1) {
						if (key != 56 && key != 6) {
							if (key != 52 && key != 2) {
								if (key != 54 && key != 5) {
									if (key != 53 && key != 8 && key != -6) {
										if (key == -7) {
											menuLevel = 0;
											cursor = 0;
											game.textBox.reset();
										}
										break;
									}
									// With a pending item, selecting a slot equips it here
									// directly instead of going back to the gear list.
									if (pendingItem != -1) {
										if (game.player.gearTable[pendingItem][1] != 0) {
											showMessage(strings[4]);
											return;
										}
										game.player.weaponSlots[cursor] = pendingItem;
										pendingItem = -1;
										game.textBox.reset();
										break;
									}
									// A maxWeaponSlot of -1 means no limit. Otherwise slots past
									// it refuse selection with strings[6].
									if (game.player.maxWeaponSlot != -1 && cursor > game.player.maxWeaponSlot) {
										showMessage(strings[6]);
										return;
									}
									cursor_ticks = 1;
									targetSlot = cursor;
									menuLevel = 1;
									cursor = 0;
									game.textBox.reset();
									break;
								}
								cursor = ++cursor > game.player.weaponSlots.length - 1 ? (byte) 0 : cursor;
								game.textBox.reset();
								break;
							}
							cursor = (byte) (--cursor < 0 ? game.player.weaponSlots.length - 1 : (int) cursor);
							game.textBox.reset();
							break;
						}
						// weapon slots are laid out in rows of five
						cursor += 5;
						// The grid moves by rows of five. With 10 weapon slots, down from 7 gives
						// 12 and moves to the armor row.
						if (cursor > game.player.weaponSlots.length - 1) {
							menuLevel = 2;
							cursor = 0;
						}
						game.textBox.reset();
						break;
					}
					// Up from 3 gives -2 and returns to the tab strip.
					cursor -= 5;
					if (cursor < 0) {
						menuLevel = 0;
						cursor = 0;
					}
					game.textBox.reset();
					break;
				}
				if (menuLevel == 2) {
					// Up or back returns to the weapon grid at its first slot.
					if (key != 52 && key != 2) {
						if (key != 54 && key != 5) {
							if (key != 53 && key != 8 && key != -6) {
								if (key != -7 && key != 50 && key != 1) {
									break;
								}
								menuLevel = 1;
								cursor = 0;
								game.textBox.reset();
								break;
							}
							if (pendingItem != -1) {
								if (game.player.gearTable[pendingItem][1] != 1) {
									showMessage(strings[4]);
									return;
								}
								game.player.armorSlots[cursor] = pendingItem;
								pendingItem = -1;
								game.textBox.reset();
								break;
							}
							cursor_ticks = 1;
							// Armor slots are encoded as cursor + 100 in a byte, so this only fits
							// while there are at most 28 armor slots (index up to 27).
							targetSlot = (byte) (cursor + 100);
							menuLevel = 1;
							cursor = 0;
							game.textBox.reset();
							break;
						}
						cursor = ++cursor > game.player.armorSlots.length - 1 ? (byte) 0 : cursor;
						game.textBox.reset();
						break;
					}
					cursor = (byte) (--cursor < 0 ? game.player.armorSlots.length - 1 : (int) cursor);
					game.textBox.reset();
				}
				break;
			case 3:
				if (menuLevel == 1) {
					if (key != 50 && key != 1) {
						if (key != 56 && key != 6) {
							if (key != 53 && key != 8 && key != -6) {
								if (key == -7) {
									menuLevel = 0;
									cursor = 0;
									game.textBox.reset();
								}
								break;
							}
							// Column 4 of skillTable is the required level, as with gear.
							if (game.player.level >= game.player.skillTable[cursor][4]) {
								menuLevel = 2;
								break;
							}
							showMessage(strings[5]);
							break;
						}
						cursor = ++cursor > game.player.skillCount() - 1 ? (byte) 0 : cursor;
						game.textBox.reset();
						break;
					}
					cursor = (byte) (--cursor < 0 ? game.player.skillCount() - 1 : (int) cursor);
					game.textBox.reset();
					break;
				}
				if (menuLevel == 2) {
					if (key != 52 && key != 2) {
						if (key != 54 && key != 5) {
							if (key != 53 && key != 8 && key != -6) {
								if (key == -7) {
									menuLevel = 1;
								}
								break;
							}
							// shortcut values of 100 and up point to skills, lower ones to items
							if (game.player.shortcutSlots[selectedSlot] >= 100) {
								// Before the slot is overwritten, the old skill's in-use flag
								// (column 5) is cleared, but only if no other shortcut slot still
								// holds that skill.
								boolean sharedElsewhere = false;
								for (int slot = 0; slot < game.player.shortcutSlots.length; slot++) {
									if (selectedSlot != slot && game.player.shortcutSlots[slot] == game.player.shortcutSlots[selectedSlot]) {
										sharedElsewhere = true;
										break;
									}
								}
								if (!sharedElsewhere) {
									game.player.skillTable[game.player.shortcutSlots[selectedSlot] - 100][5] = 0;
								}
							}
							// Skills use the same byte encoding: the shortcut value is 100 + skill
							// index, which keeps the skill index at 27 or below.
							game.player.shortcutSlots[selectedSlot] = (byte) (100 + cursor);
							game.player.skillTable[cursor][5] = 1;
							break;
						}
						selectedSlot = ++selectedSlot > game.player.shortcutSlots.length - 1 ? (byte) 0 : selectedSlot;
						break;
					}
					selectedSlot = (byte) (--selectedSlot < 0 ? game.player.shortcutSlots.length - 1 : (int) selectedSlot);
				}
				break;
			case 4:
				if (menuLevel == 1) {
					if (key != 50 && key != 1) {
						if (key != 56 && key != 6) {
							if (key != 53 && key != 8 && key != -6) {
								if (key == -7) {
									menuLevel = 0;
									cursor = 0;
									game.textBox.reset();
								}
								break;
							}
							// cursorTarget, not cursor, is the item index used below. With an
							// empty list, select does nothing.
							if (itemCount == 0) {
								return;
							}
							// Type 8 and 9 items are equipped at once rather than opening the
							// action menu. Their stored index is relative to accessoryBase or
							// charmBase, and re-selecting the current one only shows strings[25].
							if (game.player.itemTable[cursorTarget][1] == 8) {
								if (cursorTarget - game.player.accessoryBase == game.player.accessory) {
									showMessage(strings[25]);
									break;
								}
								showMessage(strings[26]);
								game.player.accessory = (byte) (cursorTarget - game.player.accessoryBase);
								game.player.applyEquipment(true);
								break;
							}
							if (game.player.itemTable[cursorTarget][1] == 9) {
								if (cursorTarget - game.player.charmBase == game.player.charm) {
									showMessage(strings[25]);
									break;
								}
								showMessage(strings[26]);
								game.player.charm = (byte) (cursorTarget - game.player.charmBase);
								game.player.applyEquipment(true);
								break;
							}
							actionChoice = 0;
							menuLevel = 2;
							break;
						}
						cursor = ++cursor > itemCount - 1 ? (byte) 0 : cursor;
						game.textBox.reset();
						break;
					}
					cursor = (byte) (--cursor < 0 ? itemCount - 1 : (int) cursor);
					game.textBox.reset();
					break;
				}
				if (menuLevel == 2) {
					if (key != 50 && key != 1) {
						if (key != 56 && key != 6) {
							if (key != 53 && key != 8 && key != -6) {
								if (key == -7) {
									menuLevel = 1;
								}
								break;
							}
							if (actionChoice == 0) {
								menuLevel = 3;
								break;
							}
							if (actionChoice == 1) {
								// A useItem result of 1 or 3 returns to the list (3 also reloads
								// the text), and 2 shows strings[27]. Any other result leaves the
								// action menu open.
								int result = game.player.useItem(cursorTarget);
								if (result == 1) {
									menuLevel = 1;
									break;
								}
								if (result == 2) {
									showMessage(strings[27]);
									break;
								}
								if (result == 3) {
									game.textBox.reset();
									menuLevel = 1;
								}
							}
							break;
						}
						actionChoice = ++actionChoice > 1 ? (byte) 0 : actionChoice;
						break;
					}
					actionChoice = --actionChoice < 0 ? (byte) 1 : actionChoice;
					break;
				}
				if (menuLevel == 3) {
					if (key != 52 && key != 2) {
						if (key != 54 && key != 5) {
							if (key != 53 && key != 8 && key != -6) {
								if (key == -7) {
									menuLevel = 2;
								}
								break;
							}
							// When the slot held a skill, that skill's column 5 flag is cleared
							// before the item overwrites it; other shortcut slots are not checked
							// here.
							if (game.player.shortcutSlots[selectedSlot] >= 100) {
								game.player.skillTable[game.player.shortcutSlots[selectedSlot] - 100][5] = 0;
							}
							game.player.shortcutSlots[selectedSlot] = cursorTarget;
							break;
						}
						selectedSlot = ++selectedSlot > game.player.shortcutSlots.length - 1 ? (byte) 0 : selectedSlot;
						break;
					}
					selectedSlot = (byte) (--selectedSlot < 0 ? game.player.shortcutSlots.length - 1 : (int) selectedSlot);
				}
				break;
			case 5:
				if (menuLevel == 1) {
					if (key != 50 && key != 1) {
						if (key != 56 && key != 6) {
							if (key != 53 && key != 8 && key != -6) {
								if (key == -7) {
									menuLevel = 0;
									cursor = 0;
									// scrollPos restarts at scrollStart whenever the selected
									// option changes or the tab is left.
									scrollPos = scrollStart;
									game.textBox.reset();
								}
								break;
							}
							game.player.options[cursor] = (byte) (game.player.options[cursor] == 0 ? 1 : 0);
							break;
						}
						cursor = ++cursor > game.player.options.length - 1 ? (byte) 0 : cursor;
						game.textBox.reset();
						scrollPos = scrollStart;
						break;
					}
					cursor = (byte) (--cursor < 0 ? game.player.options.length - 1 : (int) cursor);
					game.textBox.reset();
					scrollPos = scrollStart;
				}
				break;
			case 6:
				if (menuLevel == 1) {
					if (key != 50 && key != 1) {
						if (key != 56 && key != 6) {
							// This condition reduces to key == -7, so select keys do nothing in
							// the quest list.
							if (key != 53 && key != 8 && key != -6 && key == -7) {
								menuLevel = 0;
								cursor = 0;
								game.textBox.reset();
							}
							break;
						}
						cursor = ++cursor > game.player.questCount() - 1 ? (byte) 0 : cursor;
						game.textBox.reset();
						break;
					}
					cursor = (byte) (--cursor < 0 ? game.player.questCount() - 1 : (int) cursor);
					game.textBox.reset();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draw dialog
	 */
	private void drawDialog(Graphics gc) {
		paintAll(gc);
		int dw = 170;

		int dh = 200;

		int dx = (GameCore.width - dw)/2;
		int dy = (GameCore.height - dh)/2;
		dialog.draw(gc, 0, null, dx, dy);

		if (dialogPage == 0) {

		// Each stat row shows the value at the previous level next to the value at the current
		// one.
		int prevLevel = game.player.level - 1;

		TextPainter.drawString(
			gc,
			strings[48],
			(GameCore.width - GameCore.textWidth(strings[48]))/2,
			dy + 15,
			0xFFFF00
		);

		TextPainter.drawString(
			gc,
			strings[15],
			dx + 20,
			dy + 30,
			0xFFFFFF
		);
		drawValueLabelColored(gc, dx + dw - 20, dy + 30, prevLevel, game.player.level, 2, 0xFFFFFF, 0x00FF00);

		TextPainter.drawString(
			gc,
			strings[11],
			dx + 20,
			dy + 45,
			0xFFFFFF
		);
		drawValueLabelColored(gc, dx + dw - 20, dy + 45, game.player.hpAtLevel(prevLevel), game.player.hpAtLevel(game.player.level), 2, 0xFFFFFF, 0x00FF00);

		TextPainter.drawString(
			gc,
			strings[12],
			dx + 20,
			dy + 60,
			0xFFFFFF
		);
		drawValueLabelColored(gc, dx + dw - 20, dy + 60, game.player.mpAtLevel(prevLevel), game.player.mpAtLevel(game.player.level), 2, 0xFFFFFF, 0x00FF00);

		TextPainter.drawString(
			gc,
			strings[52],
			dx + 20,
			dy + 75,
			0xFFFFFF
		);
		drawValueLabelColored(gc, dx + dw - 20, dy + 75, game.player.attackAtLevel(prevLevel), game.player.attackAtLevel(game.player.level), 2, 0xFFFFFF, 0x00FF00);

		TextPainter.drawString(
			gc,
			strings[53],
			dx + 20,
			dy + 90,
			0xFFFFFF
		);
		drawValueLabelColored(gc, dx + dw - 20, dy + 90, game.player.defenseAtLevel(prevLevel), game.player.defenseAtLevel(game.player.level), 2, 0xFFFFFF, 0x00FF00);

		int lineY = 105;
		int unlockIndex = -1;
		// gear unlocked at the new level
		for (int index = 0; index < game.player.gearTable.length; index++) {
			// Only the first gear entry whose required level equals the new level is listed; the
			// skill loop below does the same.
			if (game.player.gearTable[index][4] == game.player.level) {
				unlockIndex = index;
				break;
			}
		}
		if (unlockIndex != -1) {
			TextPainter.drawString(gc, strings[49], (GameCore.width - GameCore.textWidth(strings[49]))/2, dy + lineY, 0xFFFF00);
			lineY += 15;
			TextPainter.drawString(gc, game.player.gearText(unlockIndex, 0), (GameCore.width - GameCore.textWidth(game.player.gearText(unlockIndex, 0)))/2, dy + lineY, 0xFFFFFF);
			lineY += 15;
			unlockIndex = -1;
			// exitFlag and hasReward are set while painting page 0, and handleConfirm reads them
			// to pick the next page, so page 0 must be drawn before key 48 is handled.
			exitFlag = true;
		}
		// skill unlocked at the new level
		for (int index = 0; index < game.player.skillTable.length; index++) {
			if (game.player.skillTable[index][4] == game.player.level) {
				unlockIndex = index;
				break;
			}
		}
		if (unlockIndex != -1) {
			TextPainter.drawString(gc, strings[50], (GameCore.width - GameCore.textWidth(strings[50]))/2, dy + lineY, 0xFFFF00);
			lineY += 15;
			TextPainter.drawString(gc, game.player.skillText(unlockIndex, 0), (GameCore.width - GameCore.textWidth(game.player.skillText(unlockIndex, 0)))/2, dy + lineY, 0xFFFFFF);
			lineY += 15;
			int resetIndex = -1;
			hasReward = true;
		}

		} else if (dialogPage == 1) {
			TextPainter.drawString(gc, strings[98], (GameCore.width - GameCore.textWidth(strings[98]))/2, dy + dh/2 - 25, 0xFFFFFF);
			TextPainter.drawString(gc, strings[99], (GameCore.width - GameCore.textWidth(strings[99]))/2, dy + dh/2, 0xFFFFFF);
		} else if (dialogPage == 2) {
			TextPainter.drawString(gc, strings[100], (GameCore.width - GameCore.textWidth(strings[100]))/2, dy + dh/2 - 25, 0xFFFFFF);
			TextPainter.drawString(gc, strings[101], (GameCore.width - GameCore.textWidth(strings[101]))/2, dy + dh/2, 0xFFFFFF);
		}

		TextPainter.drawOutlinedString(gc, strings[51], (GameCore.width - GameCore.textWidth(strings[51]))/2, dy + dh - 30, 0xFFFFFF, 0xFF7800);
	}

	private void handleConfirm(int key) {
		// Only key 48 advances the dialog; every other key is ignored.
		if (key == 48) {
			// Page order: pending levels are applied first and page 0 stays, then page 1 if gear
			// was unlocked, then page 2 if a skill was unlocked, then the screen closes. Each flag
			// is cleared as its page is entered.
			if (dialogPage == 0) {
				if (game.player.pendingLevels > 0) {
					game.player.levelUp(game.player.pendingLevels);
				} else if (exitFlag) {
					dialogPage = 1;
					exitFlag = false;
				} else if (hasReward) {
					dialogPage = 2;
					hasReward = false;
				} else {
					screenState = 0;
					dialogPage = 0;
				}
			} else if (dialogPage == 1) {
				if (hasReward) {
					dialogPage = 2;
					hasReward = false;
				} else {
					screenState = 0;
					dialogPage = 0;
				}
			} else if (dialogPage == 2) {
				screenState = 0;
				dialogPage = 0;
			}
		}
	}

	private void showMessage(short[] msg) {
		message = msg;
		// The message stays up for 20 calls of drawMessage, which counts it down.
		messageTimer = 20;
		messageVisible = true;
	}

	private void drawMessage(Graphics gc) {
		if (messageVisible) {
			// The clip is widened first so the box is not cut by a panel's clip.
			gc.setClip(0, 0, GameCore.width, GameCore.height);
			int boxX = (GameCore.width - 176) / 2;
			int boxY = (GameCore.height - 70) / 2;
			dialog.draw(gc, 8, null, boxX, boxY);
			TextPainter.drawOutlinedString(gc, message, (GameCore.width - GameCore.textWidth(message)) / 2, GameCore.height / 2 - 6, 0xFFFFFF, 0x45344B);
			messageTimer--;
			if (messageTimer <= 0) {
				messageVisible = false;
			}
		}
	}
}
