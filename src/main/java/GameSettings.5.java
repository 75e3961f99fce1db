import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import engine.ui.dialog.DialogFrame;
import engine.view.ScreenBuffer;

public class GameSettings {
	  public int animTick = 0; // quadro da animação
	  public short[][] strings; // os textos do jogo
	  public static byte nextMission = -1; // mapa recomendado, marcado com um ponto piscante
	  Image[] images;
	  byte heroLevel = 0;	  


	/**
	 * Draws images[1] at the four corners of the rectangle. The offset cycles 0, 1, 2, 1 with
	 * animTick, so the corners pulse outward by up to 2 pixels.
	 */
	private void drawCorners(Graphics graphics, int x, int y, int w, int h) {
		int corner = 0;

		if (animTick % 4 == 0)
			corner = 0;

		if (animTick % 4 == 1 || animTick % 4 == 3)
			corner = 1;

		if (animTick % 4 == 2)
			corner = 2;

		graphics.drawImage(images[1], x - corner, y - corner, 0);
		// Bottom and right corners subtract the image size so the image stays inside the rectangle
		// when the offset is 0.
		ImageLoader.drawTransformed(images[1], graphics, 1, x - corner, y + h
				- images[1].getHeight() + corner);
		ImageLoader.drawTransformed(images[1], graphics, 2, x + w - images[1].getWidth()
				+ corner, y - corner);
		ImageLoader.drawTransformed(images[1], graphics, 3, x + w - images[1].getWidth()
				+ corner, y + h - images[1].getHeight() + corner);
	}

	

	/**
	 * Right-aligns "value, hint, secondValue" so it ends at right. Digits are 6 pixels wide and
	 * the hint takes 7. For 12 and 345 the width is 12 + 7 + 18 = 37, so drawing starts at right -
	 * 37. A minus sign counts as a digit.
	 */
	public void drawValueLabel(Graphics graphics, int right, int y, int value,
			int secondValue, int hintIndex, int color) {
		int valueDigits = Integer.toString(value).length();
		int secondDigits = Integer.toString(secondValue).length();
		int valueWidth = valueDigits * 6;
		int x = right - (secondDigits * 6 + valueWidth + 7);
		int textY = y;
		TextPainter.drawNumber(graphics, value, x, textY, valueDigits, false, color);
		TextPainter.drawText(graphics, hints[0 + hintIndex], x
				+ valueWidth, textY, color);
		TextPainter.drawNumber(graphics, secondValue, x + valueWidth + 7, textY,
				secondDigits, false, color);
	}

	/**
	 * Same layout as drawValueLabel. numberColor applies only to the first number; the hint and
	 * the second number use hintColor.
	 */
	public void drawValueLabelColored(Graphics graphics, int right, int y,
			int value, int secondValue, int hintIndex, int numberColor,
			int hintColor) {
		int valueDigits = Integer.toString(value).length();
		int secondDigits = Integer.toString(secondValue).length();
		int valueWidth = valueDigits * 6;
		int x = right - (secondDigits * 6 + valueWidth + 7);
		int textY = y;
		TextPainter.drawNumber(graphics, value, x, textY, valueDigits, false, numberColor);
		TextPainter.drawText(graphics, hints[0 + hintIndex], x
				+ valueWidth, textY, hintColor);
		TextPainter.drawNumber(graphics, secondValue, x + valueWidth + 7, textY,
				secondDigits, false, hintColor);
	}

	/**
	 * images[3] is a strip of 16x16 cells. The strip is shifted left by cell × 16 and clipped so
	 * only that cell shows; the full-screen clip is restored afterwards.
	 */
	private void drawSpriteCell(Graphics graphics, int x, int y, int cell) {
		graphics.setClip(x, y, 16, 16);
		graphics.drawImage(images[3], x - cell * 16, y, 0);
		graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	/**
	 * 170x200 panel centered on screen. The bottom line is hidden on every fifth frame, so it
	 * blinks.
	 */
	private void drawWinPanel(Graphics graphics) {
			paintAll(graphics);
			int width = 170;
			int height = 200;
			int x = (GameCore.screenWidth - width) / 2;
			int y = (GameCore.screenHeight - height) / 2;
			dialog.draw(graphics, 0, null, x, y);
			TextPainter.drawText(graphics, strings[54],
							(GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2, y + 20,
							16766720);
			game.choiceMenu.drawChoices(graphics, x + 20, y + 40);
			if (animTick % 5 != 0)
				TextPainter.drawOutlinedText(graphics, strings[51],
								(GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2,
								y + height - 30, 16777215, 3414678);
	}

	private void handleSelectKey(int key) {
			// 48 is the MIDP key code for the 0 key.
			if (key == 48) {
				activeMenu = 0;
				game.choiceMenu.confirmChoice();
				game.stage.resume();
			}
	}

	/**
	 * Save prompt driven by heroLevel. In 0 it asks; in 1 it shows a message and moves on; in 2 it
	 * saves on the next paint and moves on; in 3 it shows the result until dismissed. Only
	 * handleKeyState leaves 0 and 3.
	 */
	private void drawStatePanel(Graphics graphics) {
		
			paintAll(graphics);
			int width = 170;
			int height = 200;
			int x = (GameCore.screenWidth - width) / 2;
			int y = (GameCore.screenHeight - height) / 2;
			dialog.draw(graphics, 0, null, x, y);
			if (heroLevel == 0) {
				TextPainter.drawOutlinedText(graphics, strings[60],
								(GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2,
								y + height / 2, 16777215, 3414678);
				GameCore.drawSoftKeys(graphics, (byte) 0, (byte) 1, 16777215, 0, 0,
								GameCore.screenWidth, GameCore.screenHeight);
			} else if (heroLevel == 1) {
				TextPainter.drawOutlinedText(graphics, strings[61],
								(GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2,
								y + height / 2, 16777215, 3414678);
				// Saving is left to the next paint, so the frame with this message is drawn before
				// save() runs.
				heroLevel = 2;
			} else if (heroLevel == 2) {
				game.stage.save();
				heroLevel = 3;
			} else if (heroLevel == 3) {
				TextPainter.drawOutlinedText(graphics, strings[62],
								(GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2,
								y + height / 2, 16777215, 3414678);
				GameCore.drawSoftKeys(graphics, (byte) -1, (byte) 1, 16777215, 0, 0,
						GameCore.screenWidth, GameCore.screenHeight);
			}
	}

	/**
	 * Keys count only in states 0 and 3. In 0, key -6 starts the save and -7 resumes without
	 * saving. In 3, -7 goes back to 0, so the next opening asks again.
	 */
	private void handleKeyState(int key) {
			if (heroLevel == 0) {
				if (key == -6)
					heroLevel = 1;
				else if (key == -7) {
					activeMenu = 0;
					game.stage.resume();
				}
			} else if (heroLevel == 3) {
				if (key == -7) {
					heroLevel = 0;
					activeMenu = 0;
					game.stage.resume();
				}
			}
	}

	DialogFrame dialog;
	
	byte lastSceneId = -1;
	byte floatingId = -1;
	int elapsedFrames = 0;
	byte colorIndex = 0;
	/**
	 * Text is centered on entity 0 at its bottom edge, in screen coordinates. It moves up 1 pixel
	 * and steps through 6 colors each frame.
	 */
	private void drawFloatingText(Graphics graphics) {
		if (floatingId != -1) {
			int[] colors = { 16711680, 65280, 255, 16776960, 65535, 16711935 };
			
			int x = game.stage.getX(0)
					- ScreenBuffer.getOffsetX();
			int y = game.stage.getY(0)
					+ game.stage.getHeight(0)
					- ScreenBuffer.getOffsetY();
			// Scene 0 takes the text from the stage's names and scene 1 from strings. Any other
			// value draws nothing but still runs the timer.
			if (lastSceneId == 0) {
				TextPainter
						.drawText(graphics,
								game.stage.getName(floatingId, 0),
								x
										- GameCore.textWidth(game.stage.getName(
												floatingId, 0)) / 2,
								y - elapsedFrames, colors[colorIndex]);
			} else if (lastSceneId == 1) {
				TextPainter.drawText(graphics, strings[floatingId], x
						- GameCore.textWidth(strings[floatingId]) / 2, y
						- elapsedFrames, colors[colorIndex]);
			}
			// Wraps to the first color after the sixth.
			colorIndex = ++colorIndex > colors.length - 1 ? (byte) 0
					: colorIndex;
			elapsedFrames++;
			// The check follows the increment, so frames 0..20 are drawn: 21 frames, rising up to
			// 20 pixels.
			if (elapsedFrames > 20) {
				elapsedFrames = 0;
				floatingId = -1;
				colorIndex = 0;
			}
		}
	}



	/**
	 * Restarts from the first frame and color even if a text is still showing. Both ids are
	 * narrowed to byte, so a textId that narrows to -1 shows nothing.
	 */
	public void showFloatingText(int sceneId, int textId) {
		lastSceneId = (byte) sceneId;
		floatingId = (byte) textId;
		elapsedFrames = 0;
		colorIndex = 0;
	}

	/**
	 * Each entry is a one-element text drawn between the two numbers of a value label. hintIndex
	 * selects entries 0..3.
	 */
	private short[][] hints = { { 47 },{ 37 }, { 62 },{ 58 } };
	private byte actionIndex = 0;
	
	/**
	 * Starts a rising number in the next slot of the gridCells ring, overwriting the oldest when
	 * every slot is in use. Slot layout: 0 x, 1 y, 2 kind, 3 value, 4 digit count, 5 frames left.
	 */
	public void spawnParticle(int x, int y, int kind, int amount) {
		  // Half the glyph width that drawParticles uses for each kind (8 and 14), so the number
		  // can be centered.
		  int sizeFactor = (kind == 0 ? 4 : 7);
		  // The value varies by up to 20% of amount. Below 5 the range rounds to 0 and nothing is
		  // spawned, which also keeps the modulo below from dividing by zero.
		  int range = (amount * 20) / 100;
		  if (range <= 0)
		   return;
		  // nextInt() % range can be negative, so for amount 50 (range 10) the value falls in
		  // 41..59.
		  int value = amount + GameCore.random.nextInt() % range;
		  gridCells[actionIndex][3] = (short) value;
		  // The digit count includes a minus sign when the value is negative.
		  gridCells[actionIndex][4] =
		    (short) new StringBuffer().append("").append(
		      gridCells[actionIndex][3]).toString().length();
		  // Shifts left by half the text width to center the number on x: three digits of kind 0
		  // move it 12 pixels. Subtracting the scroll gives screen coordinates.
		  gridCells[actionIndex][0] =
		    (short) (x- LevelLayout.getScrollX() - sizeFactor
		      * gridCells[actionIndex][4]);
		  gridCells[actionIndex][1] =
		    (short) (y - LevelLayout.getScrollY());
		  gridCells[actionIndex][2] = (short) kind;
		  // The number lives for 10 frames.
		  gridCells[actionIndex][5] = 10;
		  actionIndex =
		    ++actionIndex > gridCells.length - 1
		      ? (byte) 0
		      : actionIndex;
	}

	  private short[][] gridCells;
	
	   public void drawParticles(Graphics graphics) {
		  
		    for (int index = 0; index < gridCells.length; index++) {
			// A slot with x or y at -1 counts as free and is neither drawn nor aged.
			if (gridCells[index][0] == -1 || gridCells[index][1] == -1)
			    continue;
			
			if (gridCells[index][2] == 0) {
			    // For its last 3 frames the number uses the second image of its kind.
			    if (gridCells[index][5] > 3)
			    {
				TextPainter.drawImageNumber(graphics, images[9], gridCells[index][3],
							gridCells[index][0], gridCells[index][1], 8,
							10, gridCells[index][4], false);
				
			    }
			    else {
				
				TextPainter.drawImageNumber(	graphics, images[10], gridCells[index][3],
							gridCells[index][0], gridCells[index][1], 8,
							10, gridCells[index][4], false);
			    }
			} else if (gridCells[index][2] == 1) {
			    if (gridCells[index][5] > 3 )
			    {
				
				TextPainter.drawImageNumber(	graphics, images[11], gridCells[index][3],
							gridCells[index][0], gridCells[index][1], 14,
							13, gridCells[index][4], false);
				
			    }
			    else {
				TextPainter.drawImageNumber(	graphics, images[12], gridCells[index][3],
							gridCells[index][0], gridCells[index][1], 14,
							13, gridCells[index][4], false);
			    }
			}

			// Numbers move up 5 pixels per frame. After 10 frames life reaches 0 and the slot is
			// marked free.
			gridCells[index][1] -= 5;
			gridCells[index][5]--;
			if (gridCells[index][5] <= 0) // reseta
			{
			    gridCells[index][0] = -1;
			    gridCells[index][1] = -1;
			}
		    }
		    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}
	
	GameCore game;

	 private void loadLayout(int layoutId) {
		  if (buttons != null) {
		   for (int i = 0; i < buttons.length; i++)
		    if (buttons[i] != null)
		     buttons[i] = null;
		   buttons = null;
		  }
		  // -1 clears the layout. Any id outside -1..8 leaves buttons null once the old table is
		  // dropped, and the sizes unchanged.
		  switch (layoutId) {
		  case -1:
		   layoutWidth = 0;
		   layoutHeight = 0;	
		   break;
		  case 0:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   buttons = new short[][] {
		     {
		      0, 0, (short) 15, 20, (short) 42, 12, (short) 1, (short) 56, (short) 21, (short) 1, (short) 10
		     },
		     {
		      1, 0, (short) 57, 20, (short) 42, 12, (short) 2, (short) 57, (short) 21, (short) 1, (short) 10, (short) 98,
		      (short) 21, (short) 1, (short) 10, (short) 2, (short) 1, (short) 0, (short) 66, (short) 24, (short) 2,
		      (short) 0, (short) 85, (short) 24
		     },
		     {
		      2, 0, (short) 99, 20, (short) 42, 12, (short) 2, (short) 99, (short) 21, (short) 1, (short) 10, (short) 140,
		      (short) 21, (short) 1, (short) 10
		     },
		     {
		      3, 0, (short) 141, 20, (short) 42, 12, (short) 2, (short) 141, (short) 21, (short) 1, (short) 10,
		      (short) 182, (short) 21, (short) 1, (short) 10, (short) 2, (short) 3, (short) 0, (short) 150, (short) 24,
		      (short) 4, (short) 0, (short) 169, (short) 24
		     },
		     {
		      4, 0, (short) 183, 20, (short) 12, 42, (short) 2, (short) 183, (short) 21, (short) 1, (short) 10,
		      (short) 194, (short) 51, (short) 1, (short) 10, (short) 1, (short) 5, (short) 0, (short) 187, (short) 53
		     },
		     {
		      5, (short) 1, (short) 195, 50, (short) 15, 12, (short) 2, (short) 195, (short) 51, (short) 1, (short) 10,
		      (short) 209, (short) 51, (short) 1, (short) 10
		     },
		     {
		      6, 0, (short) 210, 50, (short) 12, 42, (short) 2, (short) 210, (short) 51, (short) 1, (short) 10,
		      (short) 221, (short) 81, (short) 1, (short) 10
		     },
		     {
		      7, 0, (short) 222, 80, (short) 42, 12, (short) 2, (short) 222, (short) 81, (short) 1, (short) 10,
		      (short) 263, (short) 81, (short) 1, (short) 10
		     },
		     {
		      8, 0, (short) 264, 80, (short) 42, 12, (short) 2, (short) 264, (short) 81, (short) 1, (short) 10,
		      (short) 305, (short) 81, (short) 1, (short) 10, (short) 2, (short) 6, (short) 0, (short) 273, (short) 84,
		      (short) 7, (short) 0, (short) 292, (short) 84
		     },
		     {
		      9, 0, (short) 306, 50, (short) 12, 42, (short) 2, (short) 306, (short) 81, (short) 1, (short) 10,
		      (short) 317, (short) 51, (short) 1, (short) 10
		     },
		     {
		      10, 0, (short) 318, 50, (short) 42, 12, (short) 2, (short) 318, (short) 51, (short) 1, (short) 10,
		      (short) 359, (short) 51, (short) 1, (short) 10, (short) 1, (short) 8, (short) 0, (short) 337, (short) 54
		     },
		     {
		      11, (short) 1, (short) 360, 50, (short) 15, 12, (short) 2, (short) 360, (short) 51, (short) 1, (short) 10,
		      (short) 375, (short) 51, (short) 1, (short) 10
		     },
		     {
		      12, 0, (short) 376, 50, (short) 42, 12, (short) 1, (short) 376, (short) 51, (short) 1, (short) 10
		     }
		   };
		   break;
		  case 1:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   buttons = new short[][] {
				     {
		      13, 0, (short) 0, 49, (short) 42, 12, (short) 1, (short) 41, (short) 50, (short) 1, (short) 10
				     },
		     {
		      14, 0, (short) 42, 49, (short) 42, 12, (short) 2, (short) 42, (short) 50, (short) 1, (short) 10,
		      (short) 83, (short) 50, (short) 1, (short) 10
		     },
		     {
		      15, 0, (short) 84, 49, (short) 42, 12, (short) 2, (short) 84, (short) 50, (short) 1, (short) 10,
		      (short) 125, (short) 50, (short) 1, (short) 10, (short) 1, (short) 9, (short) 0, (short) 102, (short) 53
		     },
		     {
		      16, 0, (short) 126, 49, (short) 15, 12, (short) 2, (short) 126, (short) 50, (short) 1, (short) 10,
		      (short) 141, (short) 50, (short) 1, (short) 10, (short) 1, (short) 10, (short) 0, (short) 132, (short) 53
		     },
		     {
		      17, 0, (short) 142, 19, (short) 12, 42, (short) 2, (short) 142, (short) 50, (short) 1, (short) 10,
		      (short) 153, (short) 20, (short) 1, (short) 10
		     },
		     {
		      18, (short) 1, (short) 154, 19, (short) 15, 12, (short) 2, (short) 154, (short) 20, (short) 1, (short) 10,
		      (short) 169, (short) 20, (short) 1, (short) 10
		     },
		     {
		      19, 0, (short) 170, 19, (short) 42, 12, (short) 2, (short) 170, (short) 20, (short) 1, (short) 10,
		      (short) 211, (short) 20, (short) 1, (short) 10, (short) 1, (short) 11, (short) 0, (short) 188, (short) 23
		     },
		     {
		      20, 0, (short) 212, 19, (short) 15, 12, (short) 2, (short) 212, (short) 20, (short) 1, (short) 10,
		      (short) 227, (short) 20, (short) 1, (short) 10, (short) 1, (short) 12, (short) 0, (short) 218, (short) 23
		     },
		     {
		      21, 0, (short) 228, 19, (short) 42, 12, (short) 2, (short) 228, (short) 20, (short) 1, (short) 10,
		      (short) 29, (short) 20, (short) 1, (short) 10
		     },
		     {
		      22, 0, (short) 270, 19, (short) 42, 12, (short) 2, (short) 270, (short) 20, (short) 1, (short) 10,
		      (short) 312, (short) 20, (short) 1, (short) 10, (short) 1, (short) 13, (short) 0, (short) 288, (short) 23
		     },
		     {
		      23, (short) 1, (short) 312, 19, (short) 15, 12, (short) 2, (short) 313, (short) 20, (short) 1, (short) 10,
		      (short) 328, (short) 20, (short) 1, (short) 10
		     },
		     {
		      24, 0, (short) 328, 19, (short) 15, 12, (short) 1, (short) 343, (short) 20, (short) 1, (short) 10
		     }
		   };
		   break;
		  case 2:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   buttons = new short[][] {
		     {
		      25, 0, (short) 374, 47, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      26, 0, (short) 362, 17, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      27, 0, (short) 320, 17, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      28, 0, (short) 320, 29, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0,
		      (short) 2, (short) 14, (short) 0, (short) 329, (short) 33, (short) 15, (short) 0, (short) 322,
		      (short) 33
		     },
		     {
		      29, 0, (short) 278, 17, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      30, (short) 1, (short) 262, 17, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      31, 0, (short) 246, 17, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      32, 0, (short) 204, 17, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      33, 0, (short) 162, 17, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      34, 0, (short) 120, 17, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      35, 0, (short) 78, 17, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     }
		   };
		   break;
		  case 3:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   buttons = new short[][] {
		     {
		      36, 0, (short) 113, 48, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 16, (short) 0, (short) 131, (short) 51
		     },
		     {
		      37, 0, (short) 155, 18, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      38, 0, (short) 167, 48, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      39, (short) 1, (short) 139, 18, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      40, 0, (short) 209, 48, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 17, (short) 0, (short) 213, (short) 67
		     },
		     {
		      41, 0, (short) 221, 48, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 18, (short) 0, (short) 240, (short) 52
		     },
		     {
		      42, 0, (short) 263, 48, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      43, 0, (short) 151, 78, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 19, (short) 0, (short) 170, (short) 82
		     },
		     {
		      44, 0, (short) 221, 78, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      45, 0, (short) 135, 78, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 20, (short) 0, (short) 140, (short) 82
		     },
		     {
		      46, (short) 1, (short) 193, 78, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     }
		   };
		   break;
		  case 4:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   buttons = new short[][] {
		     {
		      47, 0, (short) 16, 32, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      48, 0, (short) 58, 32, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      49, 0, (short) 100, 32, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      50, 0, (short) 142, 32, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 21, (short) 0, (short) 161, (short) 36
		     },
		     {
		      51, (short) 1, (short) 184, 32, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      52, 0, (short) 200, 32, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      53, 0, (short) 212, 32, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 22, (short) 0, (short) 231, (short) 36
		     },
		     {
		      54, 0, (short) 184, 62, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 23, (short) 0, (short) 189, (short) 66
		     },
		     {
		      55, 0, (short) 254, 32, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 24, (short) 0, (short) 260, (short) 36
		     },
		     {
		      56, 0, (short) 212, 62, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      57, (short) 1, (short) 254, 62, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      58, 0, (short) 270, 62, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      59, 0, (short) 312, 62, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     }
		   };
		   break;
		  case 5:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   buttons = new short[][] {
		     {
		      60, 0, (short) 14, 43, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      61, 0, (short) 56, 43, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 25, (short) 0, (short) 74, (short) 47
		     },
		     {
		      62, 0, (short) 98, 43, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      63, 0, (short) 110, 43, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 26, (short) 0, (short) 128, (short) 47
		     },
		     {
		      64, 0, (short) 152, 43, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      65, 0, (short) 168, 43, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 27, (short) 0, (short) 174, (short) 47
		     },
		     {
		      66, 0, (short) 184, 43, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      67, (short) 1, (short) 82, 73, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      68, 0, (short) 110, 73, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 28, (short) 0, (short) 116, (short) 77
		     },
		     {
		      69, 0, (short) 226, 43, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      70, 0, (short) 268, 43, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      71, 0, (short) 310, 13, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      72, (short) 1, (short) 322, 13, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      73, 0, (short) 338, 13, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 29, (short) 0, (short) 356, (short) 17
		     }
		   };
		   break;
		  case 6:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   buttons = new short[][] {
		     {
		      74, 0, (short) 283, 64, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 30, (short) 0, (short) 302, (short) 68
		     },
		     {
		      75, 0, (short) 241, 64, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      76, 0, (short) 199, 64, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      77, 0, (short) 157, 64, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 31, (short) 0, (short) 176, (short) 68
		     },
		     {
		      78, 0, (short) 145, 34, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      79, (short) 1, (short) 129, 64, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      80, 0, (short) 103, 34, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      81, 0, (short) 157, 34, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 32, (short) 0, (short) 176, (short) 38
		     },
		     {
		      82, 0, (short) 199, 34, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      83, 0, (short) 241, 34, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      84, 0, (short) 283, 34, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      85, 0, (short) 87, 34, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 33, (short) 0, (short) 93, (short) 38
		     }
		   };
		   break;
		  case 7:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   buttons = new short[][] {
		     {
		      86, 0, (short) 98, 39, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 34, (short) 0, (short) 103, (short) 43
		     },
		     {
		      87, 0, (short) 114, 39, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      88, 0, (short) 156, 39, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 35, (short) 0, (short) 161, (short) 43
		     },
		     {
		      89, 0, (short) 172, 39, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      90, (short) 1, (short) 184, 69, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      91, 0, (short) 200, 69, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 36, (short) 0, (short) 206, (short) 73
		     },
		     {
		      92, 0, (short) 216, 69, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 2,
		      (short) 37, (short) 0, (short) 218, (short) 73, (short) 38, (short) 0, (short) 225, (short) 73
		     },
		     {
		      93, 0, (short) 232, 69, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      94, 0, (short) 248, 69, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     }
		   };
		   break;
		  case 8:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   buttons = new short[][] {
		     {
		      95, 0, (short) 10, 94, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      96, 0, (short) 52, 94, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      97, 0, (short) 94, 94, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      98, 0, (short) 136, 64, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 39, (short) 0, (short) 139, (short) 82
		     },
		     {
		      99, 0, (short) 148, 64, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      105, 0, (short) 190, 64, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0,
		      (short) 1, (short) 40, (short) 0, (short) 209, (short) 68
		     },
		     {
		      106, 0, (short) 232, 64, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      107, 0, (short) 274, 64, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      108, (short) 1, (short) 290, 64, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      109, 0, (short) 306, 64, (short) 42, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 41, (short) 0, (short) 324, (short) 68
		     },
		     {
		      110, 0, (short) 348, 64, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      111, 0, (short) 364, 34, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 1,
		      (short) 42, (short) 0, (short) 368, (short) 53
		     },
		     {
		      112, 0, (short) 376, 3, (short) 12, 42, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      113, (short) 1, (short) 388, 3, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     },
		     {
		      114, 0, (short) 404, 3, (short) 15, 12, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0
		     }
		   };
		   break;
		  default:
		   break;
		  }
	 }

	 byte defaultView = 0;
	 /**
	  * Each row is: 0 id compared with nextMission, 1 fill color index, 2..5 x, y, width and
	  * height in layout coordinates, 6 number of 4-value segments from index 7, then a marker
	  * count and its markers.
	  */
	 short[][] buttons;
	 /**
	  * Added to every button and marker position, so the layout can scroll inside the clip.
	  */
	 short mapOffsetX, mapOffsetY;
	 short layoutWidth, layoutHeight; // tamanho do proprio mapa (logico)
	 /**
	  * Indexed by marker id minus 1; 0 keeps the marker visible.
	  */
	 byte[] flags2;
	private void drawButtons(Graphics graphics, int x, int y, int width, int height) {
	  // Zero width and height, set by loadLayout(-1), mean there is no layout to draw.
	  if (layoutWidth != 0 || layoutHeight != 0) {
	   short offsetX = mapOffsetX, offsetY = mapOffsetY;
	   int[] colors = new int[] {
	     4149182, 15665939
	   }, markerColors = new int[] {
	     16578927
	   };
	   graphics.setClip(x, y, width, height);
	   int markerStart = 0;
	   for (int i = 0; i < buttons.length; i++) {
	    // The color index must be 0 or 1.
	    graphics.setColor(colors[buttons[i][1]]);
	    
	    graphics.fillRect(offsetX + buttons[i][2], offsetY + buttons[i][3], buttons[i][4], buttons[i][5]);
	    
	    graphics.setColor(0xFFFFFF);
	    graphics.drawRect(offsetX + buttons[i][2], offsetY + buttons[i][3], buttons[i][4], buttons[i][5]);
	    
	    // marca o mapa recomendado com um ponto vermelho que some a cada quinto quadro
	    if (nextMission == buttons[i][0] && animTick % 5 != 0) {
	     graphics.setColor(0xFF0000);
	     // The 4x4 dot starts 1 pixel up and left of the center. On a 42x12 button it covers
	     // 20..23 across and 5..8 down from the corner.
	     graphics.fillRect(offsetX + buttons[i][2] + buttons[i][4] / 2 - 1, offsetY + buttons[i][3] + buttons[i][5] / 2 - 1, 4, 4);
	    }
	    // pula os segmentos de 4 valores para achar o inicio da lista de marcadores
	    for (int j = 0; j < buttons[i][6]; j++)
	     markerStart = 11 + j * 4;
	    // A row that ends at the marker count, or before it, has no markers to draw.
	    if (markerStart >= buttons[i].length - 1)
	     continue;
	    // desenha os marcadores cujo flag ainda vale zero
	    for (int k = 0; k < buttons[i][markerStart]; k++)
	     if (flags2[buttons[i][markerStart + 1 + k * 4] - 1] == 0) {
	      
	      // Each marker is 4 values: a 1-based index into flags2, an index into markerColors (only
	      // 0 exists), and x and y in layout coordinates. A marker is drawn only while its flag is
	      // still 0.
	      graphics.setColor(markerColors[buttons[i][markerStart + 2 + k * 4]]);
	      
	      graphics.fillRect(offsetX + buttons[i][markerStart + 3 + k * 4], offsetY + buttons[i][markerStart + 4 + k * 4], 4, 4);
	     }
	   }
	   graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	  }
	 }

	 static byte activeMenu = 0;
}
