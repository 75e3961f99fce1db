/*
 * Runs the startup and main-menu screens as a state machine held in the byte field state. paint
 * draws the current state's screen and then advances frameTick; keyPressed handles keys for the
 * current state, which may change state, toggle sound, start or load a game, open a URL or quit.
 * enter must run before paint or keyPressed, because it sets game and midlet and loads strings,
 * images, the menu code list and whether save slot 1 holds data. release clears those references,
 * including game and midlet. pageIndex is shared: it counts logo pages during the splash and is
 * the menu cursor afterwards.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.render.RenderOptions;
import engine.render.ScreenBuffer;

/**
 * 菜单场景：管理启动界面与主菜单的所有状态机、资源加载和绘制流程
 */
public class MenuScreen {
    /**
     * During the splash this is the logo page (0, 1, then any higher value ends the splash). In
     * the menu it indexes both menuCodes and the label table in paintMenu, which have the same
     * length for the same showMoreGames flag.
     */
    private int pageIndex = 0;
    /**
     * Holds the second logo, loaded lazily on splash page 1 and dropped whenever the page
     * advances.
     */
    private Image titleImage = null;
    private Image[] soundImages;
    private Image[] menuImages;
    private boolean skipIntro = false;
    /**
     * When true, choosing sound on or off leads to STATE_EXIT_WAIT instead of the press-start
     * screen.
     */
    private boolean mainMenuFlag = false;
    private short step = 1;
    /**
     * Action code for each menu entry, interpreted by the switch in handleMenuKey (for example, 10
     * asks about a new game and 12 quits).
     */
    private byte[] menuCodes;
    /**
     * Set in enter from the first byte of save slot 1. It decides whether the load entry loads or
     * shows the notice, and it sets the default cursor.
     */
    private boolean hasSave = false;
    private byte slot = 0;
    private byte lastState = 0;
    Image backImage = null;
    boolean busy = false;
    byte level = 0;
    byte mode = 0;
    int cursor = 0;
    static boolean loadingCopyright = false;
    ScreenBuffer screenBuffer;
    RenderOptions menuRenderer;
    RenderOptions textRenderer;
    RenderOptions dialogRenderer;
    short[][] extraStrings;
    Image[] spriteImages = null;
    int wordCount;
    byte prevState = 0;
    byte nextState = 0;
    byte timer = 0;
    byte fadeLevel = 0;
    short[][] copyrightStrings;
    boolean exitRequested = false;
    short[][] menuStrings;
    Image[] tjImages;
    public byte selectedIndex;
    int elapsedTicks = 0;
    /**
     * Holds one of the STATE_* constants, and both paint and keyPressed switch on it. It is
     * public, so code outside this class can read it.
     */
    public byte state = 0;
    /**
     * Incremented at the end of every paint, so it counts frames. The splash uses it as a page
     * timer, press-start uses it to blink, and the menu uses it to jiggle the arrows.
     */
    private int frameTick = 0;
    private final byte STATE_SPLASH = 0, STATE_SOUND = 1, STATE_PRESS_START = 2;
    public final byte STATE_MENU = 3;
    private final byte STATE_SOUND_SETTING = 4, STATE_HELP = 5, STATE_ABOUT = 6, STATE_MORE_GAMES = 7, STATE_EXIT_WAIT = 8, STATE_NOTICE = 9, STATE_NEW_GAME = 10, STATE_PLACEHOLDER = 11, STATE_HIDDEN = 12, STATE_BLANK = 13, STATE_COPYRIGHT = 14;
    public final byte STATE_RESERVED = 15, STATE_EMPTY_PAGE = 16, STATE_TUTORIAL = 17;

    /**
     * 进入菜单场景并预加载字符串、图片与存档
     * @param core 游戏核心实例
     * @param midlet MIDlet 控制器
     */
    public void enter(GameCore core, CMidlet midlet) {
        // The core is stored first because every later step calls this.game.tick() between loads.
        this.game = core;
        this.game.tick();
        this.midlet = midlet;
        this.game.tick();
        // 只在启动界面进行预加载

        if (state == STATE_SPLASH) {

            loadingCopyright = true;



            prepareCopyright();
            copyrightStrings = GameCore.loadStrings("Copyright.str");
            this.game.tick();
        }
        loadingCopyright = false;
        // Menu strings are loaded on every entry. The painters index into them: 10 for
        // press-start, 11 for the notice, 12 and 13 for the new-game question, 19 to 21 for the
        // tutorial, plus the label table in paintMenu.
        menuStrings = GameCore.loadStrings("menu.str");
        this.game.tick();

        // The cursor starts at the first entry unless a save moves it below.
        this.pageIndex = 0;
        this.game.tick();

        this.titleImage = null;
        this.game.tick();

        this.menuImages = new Image[2];
        this.game.tick();

        this.menuImages[0] = ImageLoader.loadImage("menu_0");
        this.game.tick();

        this.menuImages[1] = ImageLoader.loadImage("menu_1");
        this.game.tick();

        // Tutorial images come from /img/tj0.png to /img/tj2.png. An IOException is printed, and
        // it leaves the failing entry and every later entry null.
        this.tjImages = new Image[3];

        try {
            for (int i = 0; i < 3; i++) {
                tjImages[i] = javax.microedition.lcdui.Image.createImage("/img/tj" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The entry list depends on showMoreGames and has seven codes with it, six without.
        // paintMenu picks its label table by the same flag, so index i refers to the same entry in
        // both.
        if (this.game.showMoreGames) {
            this.menuCodes = new byte[]{10, 9, 7, 4, 5, 6, 12};
            this.game.tick();
        } else {
            this.menuCodes = new byte[]{10, 9, 4, 5, 6, 12};
            this.game.tick();
        }

        // A first byte of -1 in slot 1 is treated as no save.
        byte[] saved = SaveStore.readSlot((byte) 1, 1);
        this.game.tick();


        if (saved[0] != -1) {
            this.hasSave = true;
            this.game.tick();

            // When this instance starts directly at the menu, the cursor is put on index 1. That
            // index holds code 9, the load entry, in both lists.
            if (this.state == STATE_MENU) {

                this.pageIndex = 1;
            }
            this.game.tick();

        } else {
            this.hasSave = false;
            this.game.tick();

        }
        GameCore.music = "1.mid";

    }

    /**
     * 释放所有资源，避免内存泄漏
     */
    public void release() {
        // onHide runs before anything is cleared.
        onHide();
        this.game.tick();

        // Each array has its elements nulled before the array reference itself is dropped.
        if (copyrightStrings != null) {
            for (int i = 0; i < copyrightStrings.length; i++) {
                if (copyrightStrings[i] != null) {
                    copyrightStrings[i] = null;
                    this.game.tick();
                }
            }
            copyrightStrings = null;
            this.game.tick();
        }
        if (menuStrings != null) {
            for (int i = 0; i < menuStrings.length; i++) {
                if (menuStrings[i] != null) {
                    menuStrings[i] = null;
                    this.game.tick();
                }
            }
            menuStrings = null;
            this.game.tick();
        }
        if (soundImages != null) {
            for (int i = 0; i < soundImages.length; i++) {
                if (soundImages[i] != null) {
                    soundImages[i] = null;
                    this.game.tick();
                }
            }
            soundImages = null;
            this.game.tick();

        }
        if (menuImages != null) {
            for (int i = 0; i < menuImages.length; i++) {
                if (menuImages[i] != null) {
                    menuImages[i] = null;
                    this.game.tick();
                }
            }
            menuImages = null;
            this.game.tick();

        }
        // tjImages is not null-checked here, so release expects enter to have allocated it.
        for (int i = 0; i < tjImages.length; i++) {
            if (tjImages[i] != null) {
                tjImages[i] = null;
            }
        }
        titleImage = null;
        this.game.tick();

        menuCodes = null;
        this.game.tick();

        if (backImage != null) {
            backImage = null;
        }
        this.game.tick();

        // After this, game and midlet are null, so paint and keyPressed must not run again until
        // enter is called.
        this.game = null;
        this.midlet = null;
    }

    public void prepareCopyright() {
    }

    /**
     * 释放资源前调用
     */
    public void onHide() {
    }

    private GameCore game;
    private CMidlet midlet;
    private static boolean firstRun = true;

    private void paintSplash(Graphics graphics) {
        // Each logo page is shown for 46 paints: when frameTick passes 45 it resets to 0, the page
        // advances, and both logo references are dropped.
        if (this.frameTick > 45) {
            this.frameTick = 0;
            this.pageIndex++;
            // 释放Logo图片
            this.titleImage = null;
            game.titleImage = null;
        }

        // Page 0 shows the core's title image over the splash colour. Page 1 lazily loads "sphinx"
        // on black. Any higher page ends the splash.
        switch (this.pageIndex) {
            case 0:
                graphics.setColor(game.splashRed, game.splashGreen, game.splashBlue);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

                // Images are centred as (screen − image) / 2; for example, a 240-pixel screen and
                // a 100-pixel image give x = 70.
                graphics.drawImage(game.titleImage,
                        (GameCore.screenWidth - game.titleImage.getWidth()) / 2,
                        (GameCore.screenHeight - game.titleImage.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
                break;

            case 1:
                // 如果第二张Logo图片未加载，则加载它
                if (this.titleImage == null) {
                    this.titleImage = ImageLoader.loadImage("sphinx");
                }
                graphics.setColor(0x000000); //黑幕
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.drawImage(this.titleImage,
                        (GameCore.screenWidth - this.titleImage.getWidth()) / 2,
                        (GameCore.screenHeight - this.titleImage.getHeight()) / 2,
                        Graphics.TOP | Graphics.LEFT);
                break;

            // pageIndex is reset to 0 so it can serve as the menu cursor later. The text box is
            // reset so the next text screen lays out its text afresh.
            default:
                // 释放Logo图片
                this.titleImage = null;
                game.titleImage = null;
                this.pageIndex = 0;
                this.state = STATE_SOUND;

                if (this.skipIntro) {
                    this.state = STATE_COPYRIGHT;
                }

                this.game.textBox.reset();

                break;
        }
    }

    private void paintSound(Graphics graphics) {
        //背景
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // The two sound-prompt images are loaded on the first paint of this state and kept until
        // release.
        if (this.soundImages == null) {
            this.soundImages = new Image[2];
            this.soundImages[0] = ImageLoader.loadImage("sound_0");
            this.soundImages[1] = ImageLoader.loadImage("sound_1");
        }
        // The first image ends exactly at the vertical centre and the second starts one pixel
        // below it, so they stack around the middle.
        graphics.drawImage(this.soundImages[0],
                (GameCore.screenWidth - this.soundImages[0].getWidth()) / 2,
                GameCore.screenHeight / 2 - this.soundImages[0].getHeight(),
                Graphics.TOP | Graphics.LEFT);

        graphics.drawImage(this.soundImages[1],
                (GameCore.screenWidth - this.soundImages[1].getWidth()) / 2,
                GameCore.screenHeight / 2 + 1,
                Graphics.TOP | Graphics.LEFT);

        GameCore.drawSoftKeys(graphics, (byte) 2, (byte) 3,
                0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    private void paintPressStart(Graphics graphics) {
        graphics.drawImage(this.menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

        // The prompt is drawn on three of every four frames (hidden when frameTick is 0, 4, 8, …),
        // which makes it blink.
        if (this.frameTick % 4 != 0) {
            TextPainter.drawOutlinedText(
                    graphics,
                    this.menuStrings[10],
                    (GameCore.screenWidth - GameCore.textWidth(this.menuStrings[10])) / 2,
                    GameCore.screenHeight - 33,
                    0xffffff,
                    0x760424
            );
        }
    }

    private void paintTutorial(Graphics g) {
        // Tutorial page selectedIndex 0, 1 or 2 maps to menu string 19, 20 or 21.
        final int[] pageTexts = {19, 20, 21};


        int w = GameCore.screenWidth;
        int h = GameCore.screenHeight;
        // The clip is reset to the full screen between steps so that the later drawing is not
        // limited to a smaller clip set earlier.
        g.setClip(0, 0, w, h);

        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);

        g.setColor(0xffffff);
        // The text area is 100×60 and drawn with its top-left at (w/2 − 50, h/2 − 30), which
        // centres it on the screen.
        game.textBox.setText(this.menuStrings[pageTexts[selectedIndex]], 100, 60, false, 0, 0XFFFFFF);
        game.textBox.draw(g, w / 2 - 50, h / 2 - 30, -2, 5, true);
        g.setClip(0, 0, w, h);
        // selectedIndex + 1 is added as a number before the concatenation, so page 0 shows "1/3".
        g.drawString(selectedIndex + 1 + "/3", w / 2, h - 25, 0);

        GameCore.drawSoftKeys(g, (byte) 8, (byte) 3,
                0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.setClip(0, 0, w, h);
        // Anchor 3 combines HCENTER and VCENTER, so the page image is centred on (w/2, 30).
        g.drawImage(tjImages[selectedIndex], w / 2, 30, 3);

    }

    /**
     * Left and right wrap around three pages: left from 0 goes to 2, and right from 2 goes to 0.
     * Both reset the text box so the new page's text is laid out.
     */
    private void handleTutorialKey(int key) {
        if (key == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
            game.textBox.reset();
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                selectedIndex = 2;
            }
        } else if (key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
            game.textBox.reset();
            if (selectedIndex < 2) {
                selectedIndex++;
            } else {
                selectedIndex = 0;
            }
        } else if (key == -6) {
            GameCore.running = false;
            this.midlet.openUrl(midlet.getAppProperty("Tj" + (selectedIndex + 1) + "Url"));
            midlet.quit();
        } else if (key == -7) {
            state = STATE_MENU;
        }
    }

    private void paintMenu(Graphics graphics) {
        graphics.drawImage(this.menuImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);

        // The label table maps the cursor to a menu string index, in the same order as menuCodes.
        // For example, with more games, index 2 is code 7 with label 15.
        int[] labels = null;
        if (this.game.showMoreGames)
            labels = new int[]{0, 1, 15, 3, 2, 4, 9};
        else {
            labels = new int[]{0, 1, 3, 2, 4, 9};
        }
        TextPainter.drawOutlinedText(
                graphics,
                this.menuStrings[labels[this.pageIndex]],
                (GameCore.screenWidth - GameCore.textWidth(this.menuStrings[labels[this.pageIndex]])) / 2,
                GameCore.screenHeight - 33,
                0xffffff,
                0x760424
        );

        // Two arrow images flank the label, with edges 50 pixels left and right of centre.
        // frameTick % 2 pushes each one a further pixel outward on odd frames. The right arrow
        // goes through drawTransformed with transform 2.
        graphics.drawImage(this.menuImages[1],
                GameCore.screenWidth / 2 - 50 - this.menuImages[1].getWidth() - this.frameTick % 2,
                GameCore.screenHeight - 33,
                Graphics.TOP | Graphics.LEFT);

        ImageLoader.drawTransformed(this.menuImages[1], graphics, 2,
                GameCore.screenWidth / 2 + 50 + this.frameTick % 2,
                GameCore.screenHeight - 33);
    }

    private void handleMenuKey(int key) {
        if (key == Canvas.KEY_NUM4 || key == Canvas.LEFT) {
            // The cursor is decremented first and wraps to the last index when it goes negative.
            // For example, with six entries, 0 → −1 → 5.
            this.pageIndex = --this.pageIndex < 0 ? (byte) (this.menuCodes.length - 1) : this.pageIndex;
        } else if (key == Canvas.KEY_NUM6 || key == Canvas.RIGHT) {
            // The cursor is incremented and wraps to 0 past the last index. For example, with six
            // entries, 5 → 6 → 0.
            this.pageIndex = ++this.pageIndex > this.menuCodes.length - 1 ? 0 : this.pageIndex;
        } else if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE || key == -6) {
            switch (this.menuCodes[this.pageIndex]) {
                case 17:
                    this.state = STATE_TUTORIAL;
                    this.selectedIndex = 0;
                    break;

                // With a save, the gameplay is flagged to load it and scene 3 starts. Without a
                // save, the no-save notice is shown.
                case 9:
                    if (this.hasSave) {
                        this.game.gameplay.loadFromSave = true;
                        GameCore.changeScene((byte) 3);
                    } else {

                        this.state = STATE_NOTICE;
                    }
                    break;
                case 7:
                    this.state = STATE_MORE_GAMES;
                    break;
                case 10:
                    this.state = STATE_NEW_GAME;
                    break;
                case 4:
                    this.state = STATE_SOUND_SETTING;
                    break;
                case 5:
                    this.state = STATE_HELP;
                    this.game.textBox.reset();
                    break;
                case 6:
                    this.state = STATE_ABOUT;
                    this.game.textBox.reset();
                    break;
                case 12:
                    // running is cleared before the MIDlet quits, as in the other exit paths that
                    // follow a confirm key.
                    GameCore.running = false;
                    this.midlet.quit();
                    break;
            }
        }
    }

    private void paintNone(Graphics g) {
        // 不执行任何操作
    }

    private void handleBackKey(int key) {
        // Only key -7 returns to the menu; every other key is ignored.
        if (key == -7) {
            state = STATE_MENU;
        }
    }

    private void paintMoreGames(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        graphics.setColor(0xffffff);

        graphics.drawString("更多游戏", GameCore.screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
        // The address shown comes from siteUrls[1], while the confirm key in keyPressed opens
        // game.moreGamesUrl.
        graphics.drawString("请访问：" + GameCore.siteUrls[1], GameCore.screenWidth / 2, GameCore.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawLine(GameCore.screenWidth / 2 - 40, 30, GameCore.screenWidth / 2 + 40, 30);

        // The soft-key labels are drawn as plain strings in the bottom corners rather than through
        // drawSoftKeys.
        graphics.drawString("确定", 0, GameCore.screenHeight - 25, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("返回", GameCore.screenWidth, GameCore.screenHeight - 25, Graphics.TOP | Graphics.RIGHT);
    }

    private void paintSoundSetting(Graphics g) {
        g.setColor(0x411930);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // The content of this screen is drawn by the gameplay object over the background fill.
        this.game.gameplay.drawToggleScreen(g);
    }

    private void paintHelp(Graphics g) {
        g.setColor(0x411930);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        this.game.gameplay.drawSubMenu(g);
    }

    public void handleHelpKey(int keyCode) {
        // Every key in the help state goes to the gameplay sub-menu handler. Nothing in this class
        // moves the state out of STATE_HELP.
        game.gameplay.handleSubMenuKey(keyCode);
    }

    private void paintAbout(Graphics graphics) {
        String string = null;

        graphics.setColor(0x411930);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        graphics.setColor(0xffffff);
        graphics.drawString("关于", GameCore.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);

        // The about text is laid out only when the player asks for it, into an area 20 pixels
        // narrower and 80 pixels shorter than the screen. It is then drawn at (10, 30).
        if (this.game.gameplay.adPlayer.needsText()) {
            this.game.gameplay.adPlayer.setText(this.game.aboutStrings, GameCore.screenWidth - 20, GameCore.screenHeight - 80, false, 0, 0xffffff);
        }

        this.game.gameplay.adPlayer.draw(graphics, 10, 30);


        // A page counter such as "2/3" is right-aligned 50 pixels above the bottom, but only when
        // the text spans more than one page.
        if (this.game.gameplay.adPlayer.pageCount() > 1) {
            string = this.game.gameplay.adPlayer.currentPage() + "/" + this.game.gameplay.adPlayer.pageCount();

            graphics.drawString(
                    string,
                    GameCore.screenWidth - graphics.getFont().stringWidth(string),
                    GameCore.screenHeight - 50,
                    Graphics.TOP | Graphics.LEFT
            );

            GameCore.drawSoftKeys(
                    graphics,
                    (byte) -1,
                    (byte) 1,
                    0xffffff,
                    0,
                    0,
                    GameCore.screenWidth,
                    GameCore.screenHeight
            );
        } else {
            GameCore.drawSoftKeys(
                    graphics,
                    (byte) -1,
                    (byte) 1,
                    0xffffff,
                    0,
                    0,
                    GameCore.screenWidth,
                    GameCore.screenHeight
            );
        }
    }

    private void paintIdle(Graphics g) {
        // 不执行任何绘制操作
    }

    private void paintNewGameQuestion(Graphics graphics) {
        graphics.setColor(0x411930);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // The two question lines are centred horizontally, the first 20 pixels above the vertical
        // centre and the second at it.
        TextPainter.drawText(
                graphics,
                this.menuStrings[12],
                (GameCore.screenWidth - GameCore.textWidth(this.menuStrings[12])) / 2,
                GameCore.screenHeight / 2 - 20,
                0xffffff
        );
        TextPainter.drawText(
                graphics,
                this.menuStrings[13],
                (GameCore.screenWidth - GameCore.textWidth(this.menuStrings[13])) / 2,
                GameCore.screenHeight / 2,
                0xffffff
        );

        GameCore.drawSoftKeys(graphics, (byte) 0, (byte) 1,
                0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    private void paintBlank(Graphics g) {
    }

    private void paintPlaceholder(Graphics g) {
    }

    // 没有存档时的提示
    private void paintNoSaveNotice(Graphics graphics) {
        graphics.setColor(0x411930);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // Menu string 11 is centred horizontally at the vertical centre, and keyPressed leaves
        // this screen only on key -7.
        TextPainter.drawText(
                graphics,
                this.menuStrings[11],
                (GameCore.screenWidth - GameCore.textWidth(this.menuStrings[11])) / 2,
                GameCore.screenHeight / 2,
                0xffffff
        );

        GameCore.drawSoftKeys(graphics, (byte) -1, (byte) 1,
                0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    public void keyPressed(int keyCode) {
        switch (this.state) {
            // Any key skips the current logo page and restarts its 46-paint timer. From page 0 it
            // shows page 1, where paint loads "sphinx"; from page 1 it makes the next paint end
            // the splash.
            case STATE_SPLASH:
                this.frameTick = 0;
                this.pageIndex++;
                this.titleImage = null;
                break;
            case STATE_SOUND:
                // Key -6 turns sound on and -7 turns it off, and either one moves on. Other keys
                // leave the prompt showing.
                if (keyCode == -6) {
                    GameCore.soundOn = true;
                    this.state = STATE_PRESS_START;
                    if (this.mainMenuFlag) {
                        this.state = STATE_EXIT_WAIT;
                    }
                } else if (keyCode == -7) {
                    GameCore.soundOn = false;
                    this.state = STATE_PRESS_START;
                    if (this.mainMenuFlag) {
                        this.state = STATE_EXIT_WAIT;
                    }
                }
                break;
            case STATE_PRESS_START:
                // Any key opens the menu, with the cursor on the load entry (index 1) if a save
                // exists and otherwise on the first entry.
                this.state = STATE_MENU;
                this.pageIndex = 0;
                if (this.hasSave) {
                    this.pageIndex = 1;
                }
                break;
            case STATE_MENU: // 主菜单
                handleMenuKey(keyCode);
                break;
            case STATE_SOUND_SETTING:
                // Key -6 flips the sound flag and stays on this screen, so repeated presses toggle
                // it. Key -7 returns to the menu.
                if (keyCode == -6) {
                    GameCore.soundOn = !GameCore.soundOn;
                } else if (keyCode == -7) {
                    this.state = STATE_MENU;
                }
                break;
            case STATE_HELP:
                this.handleHelpKey(keyCode);
                break;
            case STATE_ABOUT:
                if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                    this.game.gameplay.adPlayer.previousPage();
                } else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
                    this.game.gameplay.adPlayer.nextPage();
                } else if (keyCode == -7) {
                    // Leaving resets the about text box, so the next visit lays out and starts its
                    // text from the beginning.
                    this.state = STATE_MENU;
                    this.game.gameplay.adPlayer.reset();
                }
                break;
            case STATE_MORE_GAMES:
                if (keyCode == -6 || keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    GameCore.running = false;
                    this.midlet.openUrl(this.game.moreGamesUrl);
                    this.midlet.quit();
                } else if (keyCode == -7) {
                    this.state = STATE_MENU;
                }
                break;
            case STATE_EXIT_WAIT:
                if (keyCode == -7) {
                    // This only records the request; the state stays unchanged here.
                    this.exitRequested = true;
                }
                break;
            case STATE_NOTICE:
                if (keyCode == -7) {
                    this.state = STATE_MENU;
                }
                break;
            case STATE_NEW_GAME:
                // Confirming clears nextMission to -1 and the dialog step to 0, deletes save slot
                // 1, and then starts scene 3.
                if (keyCode == -6) {
                    GameSettings.nextMission = -1;
                    this.game.gameplay.dialogStep = 0;
                    SaveStore.delete((byte) 1);
                    GameCore.changeScene((byte) 3);
                } else if (keyCode == -7) {
                    this.state = STATE_MENU;
                }
                break;
            case STATE_COPYRIGHT:
                this.handleCopyrightKey(keyCode);
                break;
            case STATE_EMPTY_PAGE:
                handleBackKey(keyCode);
                break;

            case STATE_TUTORIAL:
                handleTutorialKey(keyCode);
                break;
            default:
                break;
        }
    }

    public void onKey(int keyCode) {
    }

    public MenuScreen() {
        if (firstRun) {
            this.state = STATE_SPLASH;
            firstRun = false;
        } else {
            this.state = STATE_MENU;
        }
    }

    public void paint(Graphics graphics) {
        // prePaint runs before every state's drawing, including the states that draw nothing.
        this.game.prePaint(graphics);

        switch (this.state) {
            case STATE_SPLASH:
                paintSplash(graphics);
                break;
            case STATE_SOUND:
                paintSound(graphics);
                break;
            case STATE_PRESS_START:
                paintPressStart(graphics);
                break;
            case STATE_MENU:
                paintMenu(graphics);
                break;
            case STATE_SOUND_SETTING:
                paintSoundSetting(graphics);
                break;
            case STATE_HELP:
                paintHelp(graphics);
                break;
            case STATE_ABOUT:
                paintAbout(graphics);
                break;
            case STATE_MORE_GAMES:
                paintMoreGames(graphics);
                break;
            case STATE_EXIT_WAIT:
                paintIdle(graphics);
                // The exit-wait state draws only its soft keys.
                GameCore.drawSoftKeys(
                        graphics,
                        (byte) -1,
                        (byte) 4,
                        0xffffff,
                        0,
                        0,
                        GameCore.screenWidth,
                        GameCore.screenHeight
                );
                break;
            case STATE_NOTICE:
                paintNoSaveNotice(graphics);
                break;
            case STATE_NEW_GAME:
                paintNewGameQuestion(graphics);
                break;
            case STATE_PLACEHOLDER:
                paintPlaceholder(graphics);
                break;
            case STATE_BLANK:
                paintBlank(graphics);
                break;
            case STATE_COPYRIGHT:
                paintCopyright(graphics);
                break;
            case STATE_EMPTY_PAGE:
                paintNone(graphics);
                break;

            case STATE_TUTORIAL:
                paintTutorial(graphics);
                break;

            default:
                break;
        }

        // 推进帧计数
        this.frameTick++;
    }

    public void paintCopyright(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        TextPainter.drawText(
                graphics,
                this.copyrightStrings[0],
                (GameCore.screenWidth - GameCore.textWidth(this.copyrightStrings[0])) / 2,
                10,
                0xffffff
        );

        if (this.game.textBox.needsText()) {
            // The body height is rounded down to a multiple of 25. For example, a 320-pixel screen
            // gives (320 − 50) / 25 * 25 = 250.
            this.game.textBox.setText(
                    this.copyrightStrings[1],
                    GameCore.screenWidth - 20,
                    (GameCore.screenHeight - 50) / 25 * 25,
                    false,
                    0,
                    0xffffff
            );
        }

        this.game.textBox.draw(graphics, 10, 30);

        GameCore.drawSoftKeys(graphics, (byte) 0, (byte) 5,
                0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    public void handleCopyrightKey(int keyCode) {
        // Up and down page through the body. A confirm key resets the text box and moves on to the
        // sound prompt. Key -7 quits the MIDlet directly.
        if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
            this.game.textBox.previousPage();
        } else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
            this.game.textBox.nextPage();
        } else if (keyCode == -6 || keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            this.state = STATE_SOUND;
            this.game.textBox.reset();
        } else if (keyCode == -7) {
            this.midlet.quit();
        }
    }

}
