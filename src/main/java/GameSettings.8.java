import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameSettings
{

	final static byte ROW_HEIGHT       = 30;
	final static String versionCode    = "016";
	private byte gameStage             = 2;
	final static short ITEM_DJTX       = 204;
	game.ui.dialog.DialogFrame dialog;
	private int mode                   = 0; 
	public boolean blackout            = false;
	public short[][] strings;
	public static byte nextMission     = -1;
	public static byte nextStage       = 0; 
	public static byte mode2           = 0;
	byte dialogStep = 0;
	Image loadingImage = null;
	byte cameraTarget = -1;
	byte hudPanel = -1;
	short[][] infoText;
	byte[] flags = null;
	byte equipSlot = 0;
	byte attackMode = 0;
	Image cursorImage;
	byte choice = 0;
	int  eventTimer = 0;
	int rangeValue = 0;
	byte armorType = 0;
	int[] spawnQueue = {0};
	GameCore game;
	static byte activeMenu = 0;
	public int animTick = 0;

	private final byte spawnDelay = 16;
	private byte phase = 0;
	private boolean active2 = false;
	private int tempX = 0;
	private int tempY = 0;
	public boolean exitRequested = false;


	private void drawIntro(Graphics gc) {
		// Runs enterState once: equipSlot stays 1 until an intro exit path sets it back to 0.
		if (equipSlot == 0 && flags[0] == 1) {
			enterState(0, 3);
			equipSlot = 1;
			return;
		}
		
		gc.setColor(0); 
		gc.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight); 
		if (game.settings.inventory == 0 || game.settings.inventory == 1 || game.settings.inventory == 2)
		{
			TextPainter.drawText(gc, strings[139], (GameCore.screenWidth - GameCore.textWidth(strings[139])) / 2, 25, 0xFFFFFF); 
			TextPainter.drawText(gc, strings[140], (GameCore.screenWidth - GameCore.textWidth(strings[140])) / 2, 50, 0xFFFFFF);
			TextPainter.drawText(gc, strings[141], (GameCore.screenWidth - GameCore.textWidth(strings[141])) / 2, 75, 0xFFFFFF); 
			TextPainter.drawText(gc, strings[142], (GameCore.screenWidth - GameCore.textWidth(strings[142])) / 2, 100, 0xFFFFFF); 
			if (game.settings.inventory == 0)
			{
				GameCore.drawBox(gc, (byte) 2, (byte) 3, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
			}
			if (game.settings.inventory == 1)
			{
				TextPainter.drawText(gc, strings[143], (GameCore.screenWidth - GameCore.textWidth(strings[143])) / 2, 125, 0xFFFFFF); 
			}
			else if (game.settings.inventory == 2)
			{
				TextPainter.drawText(gc, strings[144], (GameCore.screenWidth - GameCore.textWidth(strings[144])) / 2, 125, 0xFFFFFF);
				TextPainter.drawText(gc, strings[145], (GameCore.screenWidth - GameCore.textWidth(strings[145])) / 2, 150, 0xFFFFFF);
			}
			if (game.settings.inventory == 1 || game.settings.inventory == 2)
			{
				eventTimer++;
			}
			// Chosen screens count 51 frames, then inventory 3 moves on to the second page.
			if (eventTimer > 50)
			{
				eventTimer = 0;
				game.settings.inventory = 3;
			}
		}
		else 
		{
			// A null cursorImage marks the first frame of this page, so the talker, choice and
			// timer are reset once. Clearing it at the end re-arms that reset.
			if (cursorImage == null)
			{
				cursorImage = ImageLoader.load("head8");
				game.talker.clear(); 
				choice = 0; 
				eventTimer = 0;
			} 
			TextPainter.drawText(gc, strings[115], (GameCore.screenWidth - GameCore.textWidth(strings[115])) / 2, GameCore.screenHeight / 4, 0xFFFFFF); 
			gc.drawImage(cursorImage, 0, GameCore.screenHeight - 70, 36);
			dialog.drawFrame(gc, 7, null, 0, GameCore.screenHeight - 80);
			if (game.talker.isReady())
			{
				if (choice == 0) 
				{
					game.talker.drawMessage(strings[116], GameCore.screenWidth - 50, game.talker.lineHeight() * 3, true, 0, 0xFFFFFF);
				}
				else if (choice == 1)
				{
					game.talker.drawMessage(strings[117], GameCore.screenWidth - 50, game.talker.lineHeight() * 3, true, 0, 0xFFFFFF);
				}
				else if (choice == 2)
				{
					game.talker.drawMessage(strings[118], GameCore.screenWidth - 50, game.talker.lineHeight() * 3, true, 0, 0xFFFFFF);
				}
			}
			game.talker.drawPortrait(gc, 25, GameCore.screenHeight - 62); 
			if (choice == 0)
			{
				GameCore.drawBox(gc, (byte) 2, (byte) 3, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
			}
			if (choice == 1 || choice == 2)
			{
				eventTimer++; 
			}
			if (eventTimer > 50)
			{
				cursorImage = null;
				game.talker.clear();
				if (choice == 1) 
				{
					equipSlot = 0;
					exitRequested = true;
					startWipeIn();
				}
				else if (choice == 2)
				{
					equipSlot = 0;
					nextMission = 100;
					nextStage   = 0;
					game.settings.gauge = game.settings.GAUGE_MAX;
					startWipeIn(); 
				}
			}    
		}
	}

	private void onIntroKey(int num) {
		if (game.settings.inventory == 0 || game.settings.inventory == 1 || game.settings.inventory == 2)
		{
			if (num == -6) 
			{
				game.settings.inventory = 1;
				for(int i = 0; i <game.settings.FRAME_8.length; i++)
				{
					game.settings.FRAME_8[i] = 1;
				}
			}
			else if (num == -7)
			{
				game.settings.inventory = 2;
			}
		}
		else if (choice == 0) 
		{
			if (num == -6) 
			{
				choice = 1; 
				game.talker.clear();
			}
			else if (num == -7)
			{
				choice = 2; 
				game.talker.clear();
			}
		}
	}

	private void loadMission(int stageId) {
		infoText = new short[2][];

		short[][] temp = GameCore.readStrings("mission.str"); 
    
		// Each stage owns two consecutive entries; stage 3 uses entries 6 and 7. infoText keeps
		// its own references, so clearing temp afterwards does not lose them.
		infoText[0] = temp[stageId * 2]; 
		infoText[1] = temp[stageId * 2 + 1]; 
    
		if (temp != null) 
		{
			for (int i = 0; i < temp.length; i++)
			{
				if (temp[i] != null)
				{
					temp[i] = null;
				}
			}
      
			temp = null;
		}
	}

	// Draws a centered label that bobs up and down with the animation tick
	public void drawBouncingLabel(Graphics gc, int x, int y, int index)
	{
		int[] offsets = {1, 2, 3, 2};
		// The offset changes every 2 ticks, so a full bob takes 8 painted frames.
		TextPainter.drawText(gc, strings[123 + index], x - GameCore.textWidth(strings[123 + index]) / 2, y + offsets[animTick / 2 % offsets.length], 0xFFFFFF);
	}

	public void keyPressed(int key) 
	{
		switch (activeMenu) {
		case 0:
			game.input.onKey(key); 
			if (!Options.locked) 
			{
				if (key == Canvas.KEY_NUM1) 
				{
					attackMode = 0; 
					activeMenu = 7;
					if (game.settings.handleIdleKey(0) == 1) 
					{
						game.settings.fadeSpeed = false;
						game.settings.setValues(0, 0, 0); 
					}
				}
				else if (key == -7) 
				{
					activeMenu = 1;
					if (game.settings.handleIdleKey(0) == 1)
					{
						game.settings.fadeSpeed = false;
						game.settings.setValues(0, 0, 0); 
					}            
				}
				else if (key == -6)
				{
					activeMenu = 2; 
					if (game.settings.handleIdleKey(0) == 1)
					{
						game.settings.fadeSpeed = false;
						game.settings.setValues(0, 0, 0); 
					}
				}
				else if (cameraTarget!=-1 && game.saves.getStatus(cameraTarget) == 0 && game.settings.handleIdleKey(0) == 0 && (key == Canvas.KEY_NUM0)) {
					game.saves.setStatus(cameraTarget, (byte)1);
				}
				else if (hudPanel != -1 && key == Canvas.KEY_NUM0 && game.settings.handleIdleKey(0) == 0) 
				{
					if (dialogStep == 32 && game.saves.getCount(hudPanel) == 6) {
						dialogStep = 33;
						nextMission = 94;
						nextStage = 0;
						// Cleared before the wipe so a repeated key cannot start a second
						// transition.
						hudPanel = -1;
						startWipeIn();
						// Leaves the switch so the flag check and stage lookup below are skipped.
						break;
					}
					if (flags[0] == 0) 
					{
						enterState(0, 0);
						return;
					}
					nextMission = game.saves.getStatus(hudPanel);
					nextStage   = game.saves.getValue(hudPanel);
					hudPanel = -1;
					startWipeIn(); 
				}
				else 
				{
					game.settings.handleOtherKey(key);
				}
			}
			break;
		case 2: 
			handleShopKey(key);
			break;
		case 5: 
			handleSelectKey(key);
			break;
		case 1: 
			handleDialogKey(key);
			break;
		case 4:
			handleConfirm(key);
			break;
		case 6:
			handleKeyState(key);
			break;
		case 10:
			handleChoiceKey(key);
			break;
		case 7: 
			handleBackKey(key);
			break;
		case 8: 
			handleRestartKey(key); 
			break;
		case 9: 
			handleKey4(key);
			break;
		case 11: 
			handleNewGameKey(key);
			break;
		case 12:
			onIntroKey(key);
			break;
		case 13: 
			handleKey3(key);
			break;
		}
	}

	public void keyReleased(int key) 
	{
		switch (activeMenu)
		{
		case 0:    
			if (Options.locked)
			{
				return;
			}
			if (key == -7)
			{
				// Release of this key is not forwarded to the settings handler.
				break; 
			}
			game.settings.handleReleaseKey(key);
			break;
		case 7: 
			resetScrollCommand(key); 
			break;    
		}
	}

	public void handleKey(int key)
	{
		handleKey2(key);
	}

	public void onPointerPressed(int x) {}
	public void onPointerDragged(int x, int y) {}
	public void onPointerReleased(int x, int y) {}
	public void onSizeHint(int x, int y) {}
	public void onScrollHint(int x, int y) {}

	public void resetStats(byte id, int value) {
		if (id == 1) 
		{
			game.stats.level = 0;
			game.stats.exp   = 0;
			game.stats.gold  = 0;
			game.stats.kills = 0;
		}
	}

	public void paint(Graphics gc) 
	{
		game.drawGame(gc); 

		switch (activeMenu) {
		case 0:
			drawScene(gc);
			break;
		case 1: 
			drawDialog(gc);
			break;
		case 2:
			drawMainScreen(gc);
			break;
		case 3: 
			paintAll(gc);
			drawWipeByMode(gc);
			break;
		case 4:
			drawConfirm(gc);
			break;
		case 5: 
			drawWinPanel(gc);
			break;
		case 6: 
			drawStatePanel(gc);
			break;
		case 10: 
			paintChoice(gc);
			break;
		case 7: 
			drawMenuPanel(gc);
			break;
		case 8: 
			drawListScreen(gc);
			break;
		case 9: 
			paintStatus(gc);
			break;
		case 11: 
			paintStats(gc);
			break;
		case 12:
			drawIntro(gc);
			break;
		case 13: 
			paintHelp(gc);
			break;
		}

		// Drawn after the menu so the wipe covers it; animTick advances once per painted frame.
		drawWipe(gc); 

		animTick++;
	}


	/**
	 * Writes the sprite into the slot at the round-robin cursor and returns that slot's index. The
	 * cursor wraps to 0 after count() - 1. Only one slot is ever skipped, so if the next slot also
	 * holds a visible kind-301 sprite, it is overwritten.
	 */
	public int addSprite(int type, int subType, int state, int posX, int posY, boolean obs, int hp, int speed, int item) 
	{
		int ret = mode;
		// Skip the current slot while it still holds a visible sprite of kind 301
		if (!game.sprites.isHidden(ret) && game.sprites.getKind(ret) == 301) 
		{
			// Skipping moves the cursor past the protected slot. Without this, setSprite below
			// would overwrite it.
			mode = ++mode > game.sprites.count() - 1 ? 0 : mode;
			ret = mode; 
		}    

		game.sprites.setSprite(mode, posX, posY, (short) type, (byte) subType, (byte) 0, obs, "", (byte) hp, (byte) speed, (byte) state, (short) -1); 

		game.sprites.setFrame(mode, (short) item);

		// Advances the cursor so the next call starts on a fresh slot. With 8 sprites, a call
		// using slot 7 leaves the cursor at 0.
		mode = ++mode > game.sprites.count() - 1 ? 0 : mode;

		return ret;
	}

	// wipe effects

	public void startWipeOut() {
		// The shrink wipes count phase down from the size the grow wipes end at. That is 16 for
		// the square grid and 32 for the bars, so the two halves match.
		active2 = true;
		phase = 16;
		tempX = 0;
		if (gameStage == 1) phase = 32;
		// Sets armorType to 1, so only slideInBars will draw; slideOutBars returns false until
		// initScroll runs.
		resetScroll();
	}

	public void startTransition() {
		phase = 0;
		activeMenu = 3;
		initScroll();
		// tempY is the scene passed to changeScene when the outgoing wipe finishes: 2 here, 3 for
		// startWipeIn.
		tempY = 2;
	}

	public void startWipeIn() {
		phase = 0;
		activeMenu = 3;
		initScroll();
		tempY = 3;
	}



	// *******MODE WIPES*********

	private void drawCircleWipe(Graphics gc) 
	{  
		// Each square is centred in a 16 px cell; <= also covers a partial last column and row.
		for (int x = 0; x <= GameCore.screenWidth / spawnDelay; x++)
			for (int y = 0; y <= GameCore.screenHeight / spawnDelay; y++)
				gc.fillRect(spawnDelay / 2 + (x * spawnDelay) - (phase / 2), spawnDelay / 2 + (y * spawnDelay) - (phase / 2), phase, phase);

		// Holds full size for 11 frames before shrinking by 2 per frame.
		if (tempX > 10) 
			phase-=2;  

		if (phase < 0) {
			phase = 0; 
			active2 = false;
		}

		tempX++;
	}

	private void drawBarWipe(Graphics gc) 
	{
		for (int k = 0; k < GameCore.screenWidth / spawnDelay; k++)        
			if (phase - spawnDelay / 2 > k) 
				gc.fillRect(GameCore.screenWidth - k * spawnDelay - spawnDelay, 0, phase - k, GameCore.screenHeight);

		if (tempX > 10) { phase--; }
		if (phase <= 0) { active2 = false;}
		tempX++;
	}

	private void drawWipe(Graphics gc)
	{
		if (!active2) return;
		gc.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		gc.setColor(0x000000);
		switch (gameStage)
		{
		case 0:
			drawCircleWipe(gc);
			break;
		case 1:
			drawBarWipe(gc);
			break;
		case 2:
			slideInBars(gc);
			break;
		}
	}

	public void resetScroll() {
		rangeValue = 0;
		tempX = 0;
		armorType = 1; 
	}

	public void initScroll() {
		// Needs loadingImage to be loaded first. Starting one image width past the right edge lets
		// the bar heads slide in from off screen. With a 240 px screen and a 60 px image, this
		// starts at 300 and reaches -30 after 11 frames.
		rangeValue = GameCore.screenWidth + loadingImage.getWidth();
		armorType = 2; 
	}

	//Slide the bars leftward until they cover the screen
	public boolean slideOutBars(Graphics gc) 
	{ 
		if (armorType != 2)
		{
			return false;
		} 

		// The + 1 covers a partial last row when the screen height is not a multiple of the image
		// height.
		for(int k = 0; k < (GameCore.screenHeight / loadingImage.getHeight()) + 1; k++) {
			if (k % 2 == 0) {
				// spawnQueue gives each row a horizontal offset, cycling by k; with {0} every row
				// lines up.
				gc.drawImage(loadingImage, rangeValue - loadingImage.getWidth() - spawnQueue[k % spawnQueue.length], k * loadingImage.getHeight(), 0); 
			} else if (k % 2 == 1) {
				ImageLoader.drawTiled(loadingImage, gc, 1, rangeValue - loadingImage.getWidth() - spawnQueue[k % spawnQueue.length], k * loadingImage.getHeight());   
			}
			// The extra 30 px matches the per-frame step, so the fill leaves no gap behind the
			// moving bar head.
			gc.fillRect(rangeValue - spawnQueue[k % spawnQueue.length], k * loadingImage.getHeight(), GameCore.screenWidth + spawnQueue[k % spawnQueue.length] + 30, loadingImage.getHeight()); 
		}
		rangeValue -= 30; 
		if (rangeValue <= -30) 
		{
			return true;
		} 
		return false;
	}

	//After a short black pause, slide the bars to the right to uncover the screen
	public boolean slideInBars(Graphics gc) { 
		if (armorType != 1)
		{
			return false;
		}
		// Holds a full black screen for 10 frames, counted in tempX from resetScroll, before
		// uncovering.
		if (tempX < 10) {
			gc.setColor(0x000000); 
			gc.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			tempX++;
			return false;
		}


		for(int k = 0; k < (GameCore.screenHeight / loadingImage.getHeight()) + 1; k++) {
			if (k % 2 == 0) {
				gc.drawImage(loadingImage, rangeValue - loadingImage.getWidth() - spawnQueue[k % spawnQueue.length], k * loadingImage.getHeight(), 0); 
			} else if (k % 2 == 1) {
				ImageLoader.drawTiled(loadingImage, gc, 1, rangeValue - loadingImage.getWidth() - spawnQueue[k % spawnQueue.length], k * loadingImage.getHeight());   
			}
			gc.fillRect(rangeValue - spawnQueue[k % spawnQueue.length], k * loadingImage.getHeight(), GameCore.screenWidth + spawnQueue[k % spawnQueue.length], loadingImage.getHeight()); 
		}

		rangeValue += 30;  
		// Stops once the bars have moved a full step past the right edge.
		if (rangeValue >= GameCore.screenWidth + 30) 
		{
			active2 = false;
			return true;
		}
		return false;
	}



	private void drawWipeByMode(Graphics gc) {
		gc.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		gc.setColor(0x000000);
		switch (gameStage) 
		{
		case 0: 
			drawCircleOut(gc); 
			break;
		case 1:
			drawBarOut(gc);
			break; 
		//Slide Out bars
		case 2:
			if (slideOutBars(gc))
			{
				GameCore.changeScene((byte) tempY);
			}
			break;  
		}
	}

	// function for each specific wipe effect
	private void drawCircleOut(Graphics gc) 
	{ 
		for (int x = 0; x <= GameCore.screenWidth / spawnDelay; x++)
			for (int y = 0; y <= GameCore.screenHeight / spawnDelay; y++)
				gc.fillRect(spawnDelay / 2 + (x * spawnDelay) - (phase / 2), spawnDelay / 2 + (y * spawnDelay) 
					    - (phase / 2), phase, phase); 

		phase+=2;

		// Grows 0, 2, …, 18 and switches scene on the frame it passes 16, so the squares cover
		// each 16 px cell.
		if (phase > spawnDelay) 
		{
			phase = 0; 
			active2 = false;
			GameCore.changeScene((byte) tempY);
		}
	}

	private void drawBarOut(Graphics gc) 
	{ 
		for (int k = 0; k < GameCore.screenWidth / spawnDelay; k++)
			if (phase - spawnDelay / 2 > k) 
				gc.fillRect(GameCore.screenWidth - k * spawnDelay - spawnDelay, 0, phase - k, GameCore.screenHeight); 

		phase++;

		// Runs 32 frames, matching the 32 that drawBarWipe counts down from.
		if (phase >= spawnDelay * 2) 
		{
			phase = 0;
			active2 = false;
			GameCore.changeScene((byte) tempY);
		}
	}

	public GameSettings(GameCore game) 
	{
		this.game = game;
	}

	public void release() 
	{
		game = null;
	}
}
