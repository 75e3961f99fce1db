import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.render.ScreenBuffer;
import engine.res.ImagePack;
import engine.res.ItemRegistry;
import engine.text.dialog.DialogFrame;
import engine.ui.panel.HudPanel;

/**
 * Mixes fixed tables (ids, state codes, registry keys) with the changing state of every screen.
 * Most fields are package-visible and are read and written directly by the paint and key methods,
 * so what a field such as cursor or menuLevel means depends on which activeMenu value is current.
 */
public class GameSettings {
    static final byte Rskin_size = 30;
    static final byte Rdpad_size = 15;
    /** HUD palette: green, gold, red */
    static final int[] colors = {0x339966, 0xFFD700, 0xFF0000};
    static final byte EF_NONE = 0;
    static final byte IF_NONE = 0;

    static final byte SPRITE_SIZE = 30;
    static final byte MAX_LIFE = 30;
    static final byte LOGO_SHOW_TIME = 30;
    static final byte FADE_STEPS = 50;
    static final String defaultName = "abc";
    static final byte DEF = 3;
    static final boolean debug = false;
    static final boolean DEF_DOWN1 = false;
    static final boolean DEF_DOWN2 = false;
    static final boolean DEF_LEFT = true;
    static final boolean DEF_RIGHT = true;

    static final byte IF_NONE_DEF = 13;
    static final byte DEF_UP2 = 13;
    static final byte EF_NONE_DEF = 0;

    static final byte DEF_LEFT_BLOCK = 2;
    static final byte DEF_UP_BLOCK = 2;

    static final boolean EFFECT_ENABLED = true;

    static final String GAME_VERSION = "016";

    static final String SPEFIC_CHARATER = "恶魔猎手2";

    static final String TEXT_FILE = "/dh2.dat";

    public static final String game_terrace = "N7610";

    public static final String MISC_DATA_FILE = "dh2";

    public static final boolean IS_DEF_UP = false;

    /**
     * Selects the wipe that drawWipe and drawWipeByMode run: 0 grows or shrinks squares on a 16 px
     * grid, 1 draws vertical bars, and 2 slides rows of loadingImage across the screen. The field
     * is private and assigned only here, so style 2 is the one that runs; startWipeOut still
     * checks for 1 to start bars from phase 32.
     */
    private byte wipeStyle = 2;

    static final byte ITEM_NONE = 0;

    /**
     * These ids, together with CODE_QTE, ITEM_DJTX and ZB, are the keys initSkillsAndItems
     * registers with ItemRegistry, so changing a value changes which key that resource is filed
     * under.
     */
    static final short ANTIDOTE = 200;
    static final short MEDICINE = 201;
    static final short WEAPONCKOIN = 202;
    static final short DMKN = 203;

    static final short PX = 101;
    static final short GROUND = 102;
    static final short RGJ = 103;
    static final short BROKEN_WALL = 104;
    static final short BB = 105;
    static final short BPQ = 106;
    static final short TG = 112;
    static final short ZLB = 107;
    static final short CJZ = 108;
    static final short KD = 109;
    static final short CHEST = 110;
    static final short BDLB = 111;

    static final short ZB = 18;

    static final short hujiajuanzhou = 19;
    static final short fiftyCoin = 2;
    static final short twohundrenCoin = 3;
    static final short jpz = 20;
    static final short MKSXX = 6;
    static final short XSBZ = 5;
    static final short DHGZ = 1;
    static final short SNWJ = 16;
    static final short LQ = 7;
    static final short MQ = 14;
    static final short HD = 4;
    static final short JYS = 11;
    static final short JSLA = 59;

    static final byte STATE_BEGINNING = 4;
    static final byte STATE_DISPLAY = 5;
    static final byte STATE_POINTLESS = 6;
    static final byte STATE_DISPLAY_DIALOG = 7;
    static final byte STATE_NEXT = 8;
    static final byte STATE_ONE_WAY = 9;
    static final byte STATE_SHOW_ACTION = 10;
    static final byte STATE_JUDGEMENT = 11;
    static final byte STATE_IN_ACTION = 12;
    static final byte STATE_SELECT = 13;

    /**
     * Frame painter built from uiImages. The first draw argument picks the frame: 0 for the
     * 170x200 dialogs, 6 for the quick-slot pop-up, 7 for the talker box, 8 for the 176x70 message
     * boxes, 10 for a highlighted menu row, 12 for the map panel and 14 for the shop lists. It
     * stays null if its data file fails to load.
     */
    DialogFrame dialog;

    Image[] uiImages;

    /**
     * Thirteen images loaded as ui_0 to ui_12. By use: 1 is the selection corner in drawCorners, 2
     * the HUD top bar, 3 a strip of 16 px icon cells for drawSpriteCell, 4 a quick-slot frame, 5
     * the slot digits, 6 a strip animated in 9 px frames, 7 and 8 the counter parts, and 9 to 12
     * the digit fonts for drawParticles.
     */
    Image[] images;
    /**
     * Fourteen images loaded in initSkillsAndItems and dropped in unloadAssets.
     */
    Image[] skillImages;

    /**
     * Next slot that addSprite writes. It wraps to 0 after game.sprites.count() - 1, so sprite
     * slots are reused in a ring.
     */
    private int spriteCursor = 0;
    public int progress = 0;
    public byte menuIndex = 0;
    public byte subMenuIndex = 0;
    public boolean menuShown = false;
    public boolean confirmShown = false;
    public boolean infoShown = false;
    private Image[] bannerImages;
    /**
     * Text table loaded from game.str. Every screen draws its labels by index (for example 51 for
     * the bottom prompt of the dialogs), so changing the file's order moves every label.
     */
    public short[][] strings;
    private short[][] menuIcons = {{47}, {37}, {62}, {58}};

    /**
     * Drawn by drawHud at the bottom-left corner and, with transform 2, at the bottom-right
     * corner, under the soft-key labels.
     */
    public static Image SPLASH_IMAGE = null;

    /**
     * Mission the next scene load sets up. -1 means no game is in progress: updateScene then plays
     * the opening scene and moves to 0. Ranges 0-12, 13-24, 25-35, 36-46, 47-59, 60-73, 74-85,
     * 86-94 and 95-99/105-114 each have a map table, 100 gets a fixed start tile, and 115-122 are
     * the special missions that checkQuestProgress watches.
     */
    public static byte nextMission = -1;
    /**
     * Entry-point index handed to positionSprite when the scene loads.
     */
    public static byte nextStage = 0;
    /**
     * Passed to game.layout.load together with nextMission.
     */
    public static byte mapVariant = 0;

    /**
     * 0 makes drawFloatingText read an item name and 1 an entry of strings, using floatingId as
     * the index.
     */
    byte floatingSource = -1;
    /**
     * -1 means no floating text is showing; showFloatingText sets it and drawFloatingText clears
     * it after 21 frames.
     */
    byte floatingId = -1;

    /**
     * Pixels the floating text has risen. It grows by one per frame and also counts its lifetime.
     */
    int elapsedFrames = 0;

    /**
     * Index into the six colours of drawFloatingText. It advances each frame, so the text cycles
     * colours while it rises.
     */
    byte colorIndex = 0;

    /**
     * Step of the save prompt described at drawSavePrompt. It is left at 0 after the prompt closes
     * normally.
     */
    byte saveStep = 0;

    /**
     * Story progress. updateScene plays a story scene only when dialogStep and nextMission form
     * one of its listed pairs, and then advances dialogStep by one. It also compares dialogStep
     * with a limit per map range to choose between that range's mission text and text 9.
     * checkQuestProgress and keyPressed move it at certain objectives.
     */
    byte dialogStep = 0;

    /**
     * One hundred marker flags. drawMapView draws a marker with id n only while flags2[n - 1] is
     * 0, so setting the flag hides the marker.
     */
    byte[] flags2;

    /**
     * Frame count of the loading prompt. Each drawPrompt call raises a different glyph of the
     * animated label.
     */
    int animTick2 = 0;

    /**
     * Ring index for spawnParticle. It wraps after the last of the ten slots, so the oldest number
     * is overwritten first.
     */
    private byte nextParticle = 0;

    /**
     * Ten slots of six shorts, laid out as described at spawnParticle. A slot is free while its x
     * or y is -1.
     */
    private short[][] particles;

    /**
     * Image edging each row of the sliding wipe. Its width sets where initScroll starts the bars
     * and its height sets the row height.
     */
    Image loadingImage = null;

    /**
     * Map table of the current layout, filled by loadLayout and drawn by drawMapView. Each row
     * holds the mission id, a colour index (0 or 1), x, y, width and height, then a count c of
     * four-value groups at index 7, and at index 7 + 4c a marker count followed by four values per
     * marker: flag id, colour index, x and y.
     */
    short[][] mapRooms;

    /**
     * Map size in pixels. loadLayout sets 430 by 110 for every table and 0 by 0 for none;
     * drawMapView draws nothing while both are 0.
     */
    short layoutWidth;
    short layoutHeight;
    /**
     * Map position inside the map panel. It is set when the panel centres on the current mission,
     * moved by scrolling, and clamped so the map keeps covering the viewport.
     */
    short mapOffsetX;
    short mapOffsetY;

    /**
     * Scene slots the hero can act on with key 0: npcSlot starts a talk and doorSlot leads to
     * another mission. -1 means none.
     */
    byte npcSlot = -1;
    byte doorSlot = -1;

    /**
     * Sixteen collection marks, each 0 or 1. drawStats adds them up and compares the sum with 16,
     * and checkQuestProgress sets one mark per special mission.
     */
    byte[] collection;
    /**
     * skillPending is set to 1 when mission 122 starts. waveCount counts the completed waves of
     * mission 121 and picks its next script step.
     */
    byte skillPending = 0;
    byte waveCount = 0;

    /**
     * Mission title and body from mission.str, filled by loadMission. It is null while updateScene
     * rebuilds the scene, and drawInfoPanel then shows only its header.
     */
    short[][] infoText;

    /**
     * Frames left in the timed missions 118-120. The HUD divides by 15 to get seconds, so the 2700
     * set by updateScene shows as 180 seconds, or 3:00.
     */
    int timeLeft = -1;

    /**
     * Paged text box for a product description on the billing pages. It must not be used after
     * releaseImages, which sets it to null.
     */
    HudPanel adPlayer;
    /**
     * Billing page: 0 shows the description, 1 runs game.billing, and 2 waits for the right soft
     * key. billingProduct is the product number handed to game.billing.
     */
    byte billingPage = 0;

    byte billingProduct = 0;
    byte menuOpen = 0;
    /**
     * scrollX moves the spend-limit line in drawAdState. scrollState and scrollPause drive its
     * back-and-forth movement, described there.
     */
    int scrollX = 0;
    byte scrollState = 0;

    int scrollPause = 0;
    /**
     * Four shop flags stored in save slot 2 by applyReward. By use: flags[0] == 0 sends doors and
     * the menu shortcuts to billing, flags[1] == 1 allows the jump to mission 100 from the menu,
     * flags[2] == 1 opens the shop from the menu and halves its prices, and flags[3] is cleared by
     * product 3.
     */
    byte[] flags = null;
    /**
     * 1 when the shop was opened from the system menu. On leaving the shop, a 0 here resets the
     * NPC and triggers the "gameshop" script, which only applies to a shop opened from the world.
     */
    byte buyCount = 0;
    /**
     * 1 once drawHeroDown has offered product 3 for this downing. It is cleared again by
     * applyReward(3) and by the hero-down exits.
     */
    byte offerShown = 0;
    /**
     * Becomes 1 when the description text is loaded. Only then does the left soft key move on to
     * billing.
     */
    byte adShown = 0;
    /**
     * While true, drawHud shows strings[27] in a box and counts dialogTimer down. The box closes
     * once dialogTimer reaches 0.
     */
    boolean shopOpened = false;
    int dialogTimer = 0;

    private byte bgKind = 0;
    private int bgFrame = 0;
    /**
     * Images of the current background: a1 and a2 for kind 0, b1 for kind 1. bgLoaded is the id
     * they were loaded for, and -1 forces the next setBackground to load.
     */
    private Image[] bgImages = null;
    private byte bgIndex = 0;
    private byte bgLoaded = -1;
    /**
     * False until setBackground loads a set and again after releaseBackground. drawBackground and
     * drawOverlay return at once while it is false.
     */
    boolean bgValid = false;

    private short[][] mapTiles;
    private Image[] rainImages = null;

    /**
     * Drop state for drawRain, laid out as described at initRain. rainActive stays false until
     * initRain has filled both arrays.
     */
    private short[][] rainDrops;
    boolean rainActive = false;
    byte dropChance = 0;

    /**
     * Row or slot index of the current list. Each panel tab, the gear pop-ups and the equipment
     * grid reuse it, so key handlers reset it to 0 or to a target slot whenever they change tab or
     * level.
     */
    byte cursor = 0;
    byte panelMode = 0;
    /**
     * Quick slot marked in the slot pop-ups of the spell and supply tabs. Left and right wrap it
     * over game.player.quickSlots.
     */
    byte selectedSlot = 0;

    /**
     * Dialog frame for each panel tab, indexed by tabIndex. Its length of 9 is also the tab count
     * that left and right wrap over in handlePanelKey.
     */
    int[] tabFrames = {1, 2, 3, 2, 4, 5, 9, 11, 13};
    private short[] message;
    private boolean confirmOpen = false;
    private int messageTimer = 0;
    private byte hpBarState = -1;
    private byte flashTimer = -1;
    private byte entryCount = 0;
    private byte cursorTarget = -1;
    private byte buttonFocus = 0;
    private int creditCount = 0;
    private short clipWidth = 131;
    boolean gearUnlocked = false;
    boolean skillUnlocked = false;
    byte dialogMode = 0;
    byte mapScroll = 0;
    byte helpPage = 0;
    byte lastHelpTopic = 0;
    byte helpTopic = 0;
    byte menuRow = 0;
    byte lastMenuRow = 0;
    byte screenState = 0;

    private byte shopRow = 0;
    private byte shopPage = 0;
    private byte buyRowCount = 0;
    private short quantity = 0;
    private boolean noMoneyShown = false;
    private int noMoneyTimer = 0;
    private byte sellRowCount = 0;
    private byte sellItem = 0;

    /**
     * Catalogue indexes that the shop's buy list shows, in order. Ids up to 11 are bought by
     * quantity at the price in column 4, and higher ids are bought once at that price times 1000.
     */
    int[] itemIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 20, 21, 22};

    /**
     * Frames counted after a mission's objectives are all cleared. checkQuestProgress needs more
     * than 50 before it opens the end screen, and only the end and time-up handlers reset it to 0.
     */
    int counter = 0;
    /**
     * checkQuestProgress needs this for the story objectives and missions 121 and 122, and clears
     * it when it acts. updateScene clears it for every new scene.
     */
    boolean active = false;
    /**
     * Cleared at the end of every checkQuestProgress call.
     */
    byte keyLatch = 0;
    int spawnCount = 0;

    /**
     * Image shown on the second hero-down page. null marks that the page has not started, as
     * explained in drawHeroDown.
     */
    Image portrait;
    byte choice = 0;

    /**
     * Frame count for the timed hero-down pages. A page moves on once it passes 50.
     */
    int eventTimer = 0;
    /**
     * x of the leading edge of the sliding wipe bars. It moves 30 px per frame.
     */
    int barX = 0;

    /**
     * Sliding-wipe direction: 1 lets only slideInBars draw and 2 lets only slideOutBars draw.
     */
    byte barSlide = 0;

    /**
     * Extra left shift for each bar row, cycled by row index. With one 0 entry every row lines up.
     */
    int[] rowOffsets = {0};

    GameCore game;
    /**
     * Screen selector for paint, keyPressed and keyReleased: 0 world, 1 tab panel, 2 system menu,
     * 3 covering wipe, 4 level-up, 5 choice panel, 6 save prompt, 7 map, 8 shop, 9 mission end, 10
     * quest info, 11 time up, 12 hero down and 13 help. It is static, so every instance shares it.
     */
    static byte activeMenu = 0;

    /**
     * Advanced once per paint. The blinking, pulsing and bobbing effects divide it or take it
     * modulo their cycle length.
     */
    public int animTick = 0;

    static final byte STATE_IDLE2 = 0;
    static final byte TRANS_FADE = 1;
    static final byte KEY_UP_ALT = 2;
    static final byte TRANS_WIPE = 3;

    /**
     * Grid cell of the square and bar wipes, in pixels.
     */
    private final byte wipeCell = 16;
    /**
     * Progress of the square and bar wipes: the side of each square, or the bar reach. The
     * covering wipes grow it from 0 and the reveal wipes shrink it.
     */
    private byte phase;
    private boolean wipeActive;
    private int wipeFrames;
    /**
     * Scene number passed to GameCore.changeScene when a covering wipe finishes: 2 from
     * startTransition and 3 from startWipeIn.
     */
    private int sceneAfterWipe;
    /**
     * Set by the first exit of the hero-down page. updateScene consumes it and, if the player is
     * not playing, sends the game to mission 100 with a full gauge.
     */
    public boolean exitRequested;
    /** Set by the menu's continue entry: the scene load reads the save first. */
    boolean loadFromSave = false;

    /**
     * Loads everything the paint methods index. It must run before the first paint and before
     * initSkillsAndItems.
     */
    public void loadResources() {
        uiImages = ImagePack.loadImages("/da/ui.dat");
        try {
            // The frame painter is built from uiImages, so uiImages must be loaded first. On an
            // IOException the trace is printed and dialog stays null.
            dialog = new DialogFrame(uiImages, "/dh2.bin");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Thirteen images, ui_0 to ui_12. The highest index drawn is 12, in drawParticles.
        images = new Image[13];
        for (int i = 0; i < images.length; i++) {
            images[i] = ImageLoader.loadImage("ui_" + i);
        }

        // Static, so it stays shared by every instance after this load.
        SPLASH_IMAGE = ImageLoader.loadImage("soft");

        try {
            // The loading image must load here, because initScroll and both sliding wipes read its
            // width and height.
            loadingImage = Image.createImage("/00000.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        strings = GameCore.loadStrings("game.str");
        // The HUD panel for billing text; the static HudPanel.setPalette below gets the three
        // colours of the colors array.
        adPlayer = new HudPanel(GameCore.hudId, 0, 25);
        HudPanel.setPalette(colors);
    }

    /**
     * Drops the UI image array and the billing text panel. adPlayer is used without a null check
     * and set to null, so this must run at most once per loadResources.
     */
    public void releaseImages() {
        if (uiImages != null) {
            for (int i = 0; i < uiImages.length; i++) {
                if (uiImages[i] != null) {
                    uiImages[i] = null;
                }
            }
            uiImages = null;
        }
        // Lets the panel free its own data before the reference is dropped.
        adPlayer.release();
        adPlayer = null;
    }

    /**
     * Registers the hero and item resources, then allocates the per-session arrays. The collection
     * starts with only slot 0 set to 1.
     */
    public void initSkillsAndItems() {
        // Each resource is filed under a key and given an index from 0 to 5, then 7 and 9. The
        // hero goes under key 0. game.tick() is called after every step, here and in the loops
        // below.
        ItemRegistry.register((short) 0, "hero", 0);
        game.tick();
        ItemRegistry.register(ANTIDOTE, "dtx", 1);
        game.tick();
        ItemRegistry.register(MEDICINE, "jujian", 2);
        game.tick();
        ItemRegistry.register(WEAPONCKOIN, "zidan", 3);
        game.tick();
        ItemRegistry.register(DMKN, "bztx", 4);
        game.tick();
        ItemRegistry.register(ITEM_DJTX, "djtx", 5);
        game.tick();
        ItemRegistry.register(CODE_QTE, "qte", 7);
        game.tick();
        ItemRegistry.register(ZB, "daoju", 9);
        game.tick();

        bannerImages = new Image[2];
        game.tick();
        bannerImages[0] = ImageLoader.loadImage("01");
        game.tick();
        bannerImages[1] = ImageLoader.loadImage("02");
        game.tick();

        skillImages = new Image[14];
        game.tick();
        for (int i = 0; i < skillImages.length; i++) {
            skillImages[i] = ImageLoader.loadImage("skill_" + i);
            game.tick();
        }
        // Room for marker ids 1 to 100, since drawMapView reads flags2[id - 1]. New arrays start
        // at 0, so every marker is drawn until its flag is set.
        flags2 = new byte[100];
        game.tick();

        // Every field starts at -1, so drawParticles skips all ten slots until spawnParticle fills
        // one.
        particles = new short[10][6];
        game.tick();
        for (int i = 0; i < particles.length; i++) {
            for (int j = 0; j < particles[i].length; j++) {
                particles[i][j] = -1;
                game.tick();
            }
        }

        // Sixteen marks matching the 16 that drawStats compares against. Only slot 0 is set below,
        // so a new game shows 1 of 16.
        collection = new byte[16];
        for (int i = 0; i < collection.length; i++) {
            collection[i] = 0;
        }
        collection[0] = 1;

        // Four zero flags are the default. They are replaced only when the saved slot exists.
        flags = new byte[4];
        // shop data is only loaded when the slot has been written before
        byte[] temp = SaveStore.readSlot((byte) 2, 1);
        // readSlot is asked for one byte first, only to test whether the slot has been written.
        // The full four-byte read follows only when that byte is not -1.
        if (temp[0] != (byte) -1) {
            // The array is replaced by what readSlot returns, so its length comes from that call
            // and not from the default above.
            flags = SaveStore.readSlot((byte) 2, flags.length);
            System.out.println("读取商城存档");
            for (int i = 0; i < flags.length; i++) {
                System.out.println("ShopData[" + i + "]:" + flags[i]);
            }
        }
    }

    /**
     * Drops the per-session arrays and the background that initSkillsAndItems and setBackground
     * loaded, each behind a null check. Resetting nextMission to -1 makes the next updateScene
     * play the opening scene as a new game.
     */
    public void unloadAssets() {
        if (bannerImages != null) {
            for (int i = 0; i < bannerImages.length; i++) {
                if (bannerImages[i] != null) {
                    bannerImages[i] = null;
                    game.tick();
                }
            }
            bannerImages = null;
            game.tick();
        }

        if (skillImages != null) {
            for (int i = 0; i < skillImages.length; i++) {
                if (skillImages[i] != null) {
                    skillImages[i] = null;
                    game.tick();
                }
            }
            skillImages = null;
            game.tick();
        }
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i] != null) {
                    particles[i] = null;
                    game.tick();
                }
            }
            particles = null;
            game.tick();
        }

        flags2 = null;
        game.tick();

        // Frees by the current bgKind, which also stops any rain when it is kind 0.
        releaseBackground(bgKind);
        game.tick();

        nextMission = -1;
    }

    /** Plays the story scene due for the current mission, then loads its layout, music and start position. */
    public void updateScene() {
        // Cleared so that no objective check of the previous scene carries over into the new one.
        active = false;

        // The hero-down exit path sets this. If game.player reports it is not playing, the game
        // goes to mission 100 at stage 0 with the gauge refilled. Otherwise nextMission is left as
        // it was.
        if (exitRequested) {
            exitRequested = false;

            if (!game.player.isPlaying()) {
                nextMission = 100;
                game.tick();
                mapVariant = 0;
                game.tick();
                nextStage = 0;
                game.tick();
                game.player.gauge = game.player.gaugeMax;
            }
        }
        // Old mission text is dropped first. Only a loadMission call later in this method refills
        // it, so missions whose branch loads none show the header alone in the info tab.
        if (infoText != null) {
            for (int i = 0; i < infoText.length; i++) {
                if (infoText[i] != null) {
                    infoText[i] = null;
                }
            }
            infoText = null;
        }

        // New game: the opening scene plays, then mission 0, variant 0 and stage 0 are set, bgKind
        // becomes 1 and the player is reset. Since nextMission is 0 afterwards, the checks below
        // treat it as mission 0.
        if (nextMission == -1) {
            game.script.setSection("001");
            game.tick();
            game.script.playScene("dh2_001_01");
            game.tick();
            nextMission = 0;
            game.tick();
            mapVariant = 0;
            game.tick();
            nextStage = 0;
            game.tick();
            bgKind = 1;
            game.tick();
            game.player.reset();
            game.tick();
        }

        // Each branch pairs a story step with the mission where its scene plays, and moves
        // dialogStep up by one so the scene plays only once. Example: step 0 entering mission 2
        // plays section 002 and leaves step 1, and the next scene waits for mission 12. Steps with
        // no branch here, such as 2, 4 or 12, stay as they are. In this class only
        // checkQuestProgress (17 to 18) and keyPressed (32 to 33) move them.
        if (dialogStep == 0 && nextMission == 2) {
            dialogStep = 1;
            game.tick();
            game.script.setSection("002");
            game.tick();
            game.script.playScene("dh2_002_01");
            game.tick();
        } else if (dialogStep == 1 && nextMission == 12) {
            dialogStep = 2;
            game.tick();
            game.script.setSection("003");
            game.tick();
            game.script.playScene("dh2_003_01");
            game.tick();
        } else if (dialogStep == 3 && nextMission == 0) {
            dialogStep = 4;
            game.tick();
            game.script.setSection("005");
            game.tick();
            game.script.playScene("dh2_005_01");
            game.tick();
        } else if (dialogStep == 5 && nextMission == 100) {
            dialogStep = 6;
            game.tick();
            game.script.setSection("007");
            game.tick();
            game.script.playScene("dh2_007_01");
            game.tick();
        } else if (dialogStep == 6 && nextMission == 13) {
            dialogStep = 7;
            game.tick();
            game.script.setSection("013");
            game.tick();
            game.script.playScene("dh2_013_01");
            game.tick();
        } else if (dialogStep == 7 && nextMission == 23) {
            dialogStep = 8;
            game.tick();
            game.script.setSection("008");
            game.tick();
            game.script.playScene("dh2_008_01");
            game.tick();
        } else if (dialogStep == 8 && nextMission == 24) {
            dialogStep = 9;
            game.tick();
            game.script.setSection("009");
            game.tick();
            game.script.playScene("dh2_009_01");
            game.tick();
        } else if (dialogStep == 9 && nextMission == 100) {
            dialogStep = 10;
            game.tick();
            game.script.setSection("010");
            game.tick();
            game.script.playScene("dh2_010_01");
            game.tick();
        } else if (dialogStep == 10 && nextMission == 25) {
            dialogStep = 11;
            game.tick();
            game.script.setSection("014");
            game.tick();
            game.script.playScene("dh2_014_01");
            game.tick();
        } else if (dialogStep == 11 && nextMission == 35) {
            dialogStep = 12;
            game.tick();
            game.script.setSection("011");
            game.tick();
            game.script.playScene("dh2_011_01");
            game.tick();
        } else if (dialogStep == 13 && nextMission == 100) {
            dialogStep = 14;
            game.tick();
            game.script.setSection("015");
            game.tick();
            game.script.playScene("dh2_015_01");
            game.tick();
        } else if (dialogStep == 14 && nextMission == 36) {
            dialogStep = 15;
            game.tick();
            game.script.setSection("016");
            game.tick();
            game.script.playScene("dh2_016_01");
            game.tick();
        } else if (dialogStep == 15 && nextMission == 45) {
            dialogStep = 16;
            game.tick();
            game.script.setSection("017");
            game.tick();
            game.script.playScene("dh2_017_01");
            game.tick();
        } else if (dialogStep == 18 && nextMission == 100) {
            dialogStep = 19;
            game.tick();
            game.script.setSection("019");
            game.tick();
            game.script.playScene("dh2_019_01");
            game.tick();
        } else if (dialogStep == 19 && nextMission == 47) {
            dialogStep = 20;
            game.tick();
            game.script.setSection("020");
            game.tick();
            game.script.playScene("dh2_020_01");
            game.tick();
        } else if (dialogStep == 20 && nextMission == 59) {
            dialogStep = 21;
            game.tick();
            game.script.setSection("021");
            game.tick();
            game.script.playScene("dh2_021_01");
            game.tick();
        } else if (dialogStep == 22 && nextMission == 100) {
            dialogStep = 23;
            game.tick();
            game.script.setSection("023");
            game.tick();
            game.script.playScene("dh2_023_01");
            game.tick();
        } else if (dialogStep == 23 && nextMission == 60) {
            dialogStep = 24;
            game.tick();
            game.script.setSection("024");
            game.tick();
            game.script.playScene("dh2_024_01");
            game.tick();
        } else if (dialogStep == 24 && nextMission == 73) {
            dialogStep = 25;
            game.tick();
            game.script.setSection("025");
            game.tick();
            game.script.playScene("dh2_025_01");
            game.tick();
        } else if (dialogStep == 25 && nextMission == 72) {
            dialogStep = 26;
            game.tick();
            game.script.setSection("026");
            game.tick();
            game.script.playScene("dh2_026_01");
            game.tick();
        } else if (dialogStep == 27 && nextMission == 100) {
            dialogStep = 28;
            game.tick();
            game.script.setSection("028");
            game.tick();
            game.script.playScene("dh2_028_01");
            game.tick();
        } else if (dialogStep == 28 && nextMission == 74) {
            dialogStep = 29;
            game.tick();
            game.script.setSection("029");
            game.tick();
            game.script.playScene("dh2_029_01");
            game.tick();
        } else if (dialogStep == 29 && nextMission == 84) {
            dialogStep = 30;
            game.tick();
            game.script.setSection("030");
            game.tick();
            game.script.playScene("dh2_030_01");
            game.tick();
        } else if (dialogStep == 31 && nextMission == 100) {
            dialogStep = 32;
            game.tick();
            game.script.setSection("032");
            game.tick();
            game.script.playScene("dh2_032_01");
            game.tick();
        } else if (dialogStep == 33 && nextMission == 94) {
            dialogStep = 34;
            game.tick();
            game.script.setSection("033");
            game.tick();
            game.script.playScene("dh2_033_01");
            game.tick();
        } else if (dialogStep == 34 && nextMission == 94) {
            dialogStep = 35;
            game.tick();
            game.script.setSection("034");
            game.tick();
            game.script.playScene("dh2_034_01");
            game.tick();
        } else if (dialogStep == 36 && nextMission == 100) {
            dialogStep = 37;
            game.tick();
            game.script.setSection("036");
            game.tick();
            game.script.playScene("dh2_036_01");
            game.tick();
        } else if (dialogStep == 37 && nextMission == 95) {
            dialogStep = 38;
            game.tick();
            game.script.setSection("037");
            game.tick();
            game.script.playScene("dh2_037_01");
            game.tick();
        } else if (dialogStep == 38 && nextMission == 114) {
            dialogStep = 39;
            game.tick();
            game.script.setSection("038");
            game.tick();
            game.script.playScene("dh2_038_01");
            game.tick();
        } else if (dialogStep == 40 && nextMission == 0) {
            dialogStep = 41;
            game.tick();
            game.script.setSection("040");
            game.tick();
            game.script.playScene("dh2_040_01");
            game.tick();
        } else if (dialogStep == 41 && nextMission == 100) {
            dialogStep = 42;
            game.tick();
            game.script.setSection("049");
            game.tick();
            game.script.playScene("dh2_049_01");
            game.tick();
        } else if (game.player.challengeFlags[0] == 0 && nextMission == 115) {
            game.script.setSection("041");
            game.tick();
            game.script.playScene("dh2_041_01");
            game.tick();

            loadMission(10);
        } else if (game.player.challengeFlags[1] == 0 && nextMission == 116) {
            game.script.setSection("042");
            game.tick();
            game.script.playScene("dh2_042_01");
            game.tick();

            loadMission(11);
        } else if (game.player.challengeFlags[2] == 0 && nextMission == 117) {
            game.script.setSection("043");
            game.tick();
            game.script.playScene("dh2_043_01");
            game.tick();

            loadMission(12);
        } else if (game.player.challengeFlags[3] == 0 && nextMission == 118) {
            game.script.setSection("044");
            game.tick();
            game.script.playScene("dh2_044_01");
            game.tick();

            loadMission(13);
        } else if (game.player.challengeFlags[4] == 0 && nextMission == 119) {
            game.script.setSection("045");
            game.tick();
            game.script.playScene("dh2_045_01");
            game.tick();

            loadMission(14);
        } else if (game.player.challengeFlags[5] == 0 && nextMission == 120) {
            game.script.setSection("046");
            game.tick();
            game.script.playScene("dh2_046_01");
            game.tick();

            loadMission(15);
        } else if (nextMission == 122) {
            game.script.setSection("047");
            game.tick();
            game.script.playScene("dh2_047_01");
            game.tick();

            skillPending = 1;
            loadMission(16);
        } else if (nextMission == 121) {
            game.script.setSection("048");
            game.tick();
            game.script.playScene("dh2_048_01");
            game.tick();

            waveCount = 1;
            loadMission(17);
        }

        if (nextMission == 0 || nextMission == 1 || (nextMission >= 95 && nextMission <= 106 && nextMission != 100) || nextMission == 100
                || (nextMission >= 13 && nextMission <= 24) || (nextMission >= 25 && nextMission <= 35)) {
        } else if (nextMission == 121) {
        }

        // The hero is hidden before the layout is set up and shown again only in the 0-12 branch.
        // Other ranges leave visible false here.
        game.player.visible = false;
        // Each range loads its map table and, until dialogStep reaches that range's limit, the
        // mission text with the same number; after that it loads text 9. Example: mission 20 with
        // step 8 loads table 1 and text 1, and at step 9 text 9. Missions 100-104 and above 114
        // clear the map table instead.
        if (nextMission >= 0 && nextMission <= 12) {
            loadLayout(0);
            game.tick();
            if (dialogStep < 5)
                loadMission(0);
            else
                loadMission(9);

            game.player.visible = true;
        } else if ((nextMission >= 13 && nextMission <= 24)) {
            loadLayout(1);
            game.tick();
            if (dialogStep < 9)
                loadMission(1);
            else
                loadMission(9);
        } else if ((nextMission >= 25 && nextMission <= 35)) {
            loadLayout(2);
            game.tick();
            if (dialogStep < 13)
                loadMission(2);
            else
                loadMission(9);
        } else if ((nextMission >= 36 && nextMission <= 46)) {
            loadLayout(3);
            game.tick();
            if (dialogStep < 18)
                loadMission(3);
            else
                loadMission(9);
        } else if ((nextMission >= 47 && nextMission <= 59)) {
            loadLayout(4);
            game.tick();
            if (dialogStep < 22)
                loadMission(4);
            else
                loadMission(9);
        } else if ((nextMission >= 60 && nextMission <= 73)) {
            loadLayout(5);
            game.tick();
            if (dialogStep < 27)
                loadMission(5);
            else
                loadMission(9);
        } else if ((nextMission >= 74 && nextMission <= 85)) {
            loadLayout(6);
            game.tick();
            if (dialogStep < 31)
                loadMission(6);
            else
                loadMission(9);
        } else if ((nextMission >= 86 && nextMission <= 94)) {
            loadLayout(7);
            game.tick();
            if (dialogStep < 36)
                loadMission(7);
            else
                loadMission(9);
        } else if ((nextMission >= 95 && nextMission <= 99) || (nextMission >= 105 && nextMission <= 114)) {
            loadLayout(8);
            game.tick();
            if (dialogStep < 40)
                loadMission(8);
            else
                loadMission(9);
        } else {
            // With -1 the map panel has nothing to draw, because drawMapView needs a nonzero size.
            loadLayout(-1);
            game.tick();
        }

        // background music by mission range
        if (nextMission == 0 || nextMission == 1 || (nextMission >= 95 && nextMission <= 99) || (nextMission >= 101 && nextMission <= 106)) {
            // Music goes by mission range, for example 3.mid for mission 100 and 1.mid for 103.
            // Anything not listed, such as 123, falls back to 1.mid.
            GameCore.music = "1.mid";
        } else if ((nextMission >= 2 && nextMission <= 12) || (nextMission >= 60 && nextMission <= 85)
                || (nextMission >= 107 && nextMission <= 120) || nextMission == 122) {
            GameCore.music = "2.mid";
        } else if ((nextMission >= 13 && nextMission <= 35) || nextMission == 100 || nextMission == 121) {
            GameCore.music = "3.mid";
        } else if ((nextMission >= 36 && nextMission <= 59) || (nextMission >= 86 && nextMission <= 94)) {
            GameCore.music = "4.mid";
        } else {
            GameCore.music = "1.mid";
        }

        // The first mission of each map range and every special mission call setActive(true).
        // Other missions keep the player's previous setting.
        if (nextMission == 0 || nextMission == 13 || nextMission == 25 || nextMission == 36 || nextMission == 47
                || nextMission == 60 || nextMission == 74 || nextMission == 86
                || nextMission == 95 || nextMission == 115 || nextMission == 116
                || nextMission == 117 || nextMission == 118 || nextMission == 119 || nextMission == 120 || nextMission == 121 || nextMission == 122) {
            game.player.setActive(true);
        }
        // The layout must be loaded and refreshed before the hero is placed, because
        // positionSprite reads entry points from LevelLayout.
        game.layout.load(nextMission, mapVariant, true);
        game.tick();
        game.layout.refresh();
        game.tick();
        // Mission 100 always starts at tile (2, 22) with a fixed facing. Other missions start at
        // the entry point given by nextStage.
        if (nextMission == 100) {
            game.player.setPosition(0, 2 * GameCore.tileSize, 22 * GameCore.tileSize);
            LevelLayout.locate(2, 22, GameCore.tileSize);
            game.player.setFacing(0, false);
            game.player.resetKeys();
            game.player.setFrame(0, 0, 0);
        } else {
            positionSprite(nextStage);
            game.tick();
            game.player.setFrame(0, 0, 0);
        }

        // 2700 frames is 180 seconds at the 15 frames per second the HUD divides by. It is reset
        // on every load, so the timed missions always start full.
        timeLeft = 2700;
        // The reveal wipe starts only after the scene is fully built, so the first uncovered frame
        // already shows the new map.
        startWipeOut();
        game.tick();
    }

    /**
     * Restarts the addSprite ring at slot 0.
     */
    public void resetSpriteCursor() {
        spriteCursor = 0;
        game.tick();
    }

    /** Places the hero at the given entry point of the current layout. */
    public void positionSprite(int entryIndex) {
        // Entry fields by use: 0 top tile, 1 left tile, 2 height, 3 width and 4 a facing code (2
        // or 3).
        int adjust = 0;

        short[] entry = LevelLayout.read((byte) entryIndex);

        switch (entry[4]) {
            case 2:
                game.player.setFacing(0, true);
                break;
            case 3:
                game.player.setFacing(0, false);
                break;
            default:
                break;
        }

        // a wide entry shifts the hero by half its width in the facing direction
        if (entry[3] > entry[2]) {
            // Example: entry {10, 4, 3, 6, 2} is wider (6) than high (3) and has code 2, so adjust
            // is -3. Then tx = 4 + 7/2 - 3 = 4 and ty = 10 + 3 = 13.
            switch (entry[4]) {
                case 2:
                    adjust = -(entry[3] / 2);
                    break;
                case 3:
                    adjust = entry[3] / 2;
                    break;
                default:
                    break;
            }
        }

        // The hero stands at the horizontal middle of the entry, (1 + width) / 2 tiles in, on its
        // bottom row (top plus height), after any shift from the wide-entry rule.
        int tx = entry[1] + (1 + entry[3]) / 2 + adjust;
        int ty = entry[0] + entry[2];

        game.player.setPosition(0, tx * GameCore.tileSize, ty * GameCore.tileSize);

        // The camera is moved to the same tile as the hero, so the first frame shows the hero on
        // screen.
        LevelLayout.locate(tx, ty, GameCore.tileSize);
        game.player.resetKeys();
    }

    public void refreshView() {
        game.player.resetKeys();
    }


	final static byte ROW_HEIGHT = 30;
	final static String versionCode = "016";
	final static short CODE_QTE = 301;
	final static byte FRAME_12 = 12;
	public int scrollOffset = 0;
	public byte flashCount = 0;
	public byte flashStep = 0;
	public boolean flashing = false;
	public boolean blackout = false;
	public boolean busy = false;
	private short[][] bgData;
	final static byte callType = 0;

	/**
	 * Loading screen drawn once per progress step: a black background, a tip box, a bobbing label
	 * and a progress bar. In tip mode 0 the table is reloaded and a new random tip set on every
	 * call, so the tip changes as loading advances.
	 */
	public void drawPrompt(final Graphics gfx, int current, int total) {
		gfx.setColor(0);
		gfx.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		if (GameCore.tipMode == 0) {
			short[][] sa = GameCore.loadStrings("GamePrompt.str");
			game.tipBox.reset();
			// The random index lies in 0 to sa.length - 1 when randomInt excludes its upper bound,
			// which the use as an array index requires.
			game.tipBox.setText(sa[ImageLoader.randomInt(0, sa.length)], GameCore.screenWidth - 20, GameCore.screenHeight - 80, false, 0, 16777215);
			if (sa != null) {
				for (int i = 0; i < sa.length; i++) {
					if (sa[i] != null) {
						sa[i] = null;
					}
				}
				sa = null;
			}
		}
		// Title centred at the top in a fixed colour; the tip box is drawn below it at (10, 30).
		TextPainter.drawText(gfx, this.strings[67],
				(GameCore.screenWidth - GameCore.textWidth(this.strings[67])) / 2, 5, 16763431);
		game.tipBox.draw(gfx, 10, 30);
		int px = 10;
		// Six glyphs: strings[68] to strings[70], then strings[71] three times at half the
		// character step.
		for (int i = 0; i < 6; i++) {
			int tmpPy = 0;
			// The glyph at animTick2 % 6 is raised 2 px, so the bump moves one glyph per call.
			// Call 7 raises glyph 1.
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
		// The bar length is the progress scaled to the screen width by ImageLoader.scale. The bar
		// itself is three 1 px lines: two outer lines in one colour and a brighter middle line.
		int prs = ImageLoader.scale(current, total, GameCore.screenWidth);
		int py = GameCore.screenHeight - 25;
		gfx.setColor(7602176);
		gfx.drawLine(0, py, prs, py);
		gfx.drawLine(0, py + 2, prs, py + 2);
		gfx.setColor(14295073);
		gfx.drawLine(0, py + 1, prs, py + 1);
		animTick2++;
	}

	/**
	 * Billing screen. Page 0 shows the spend-limit line and the paged product description with
	 * soft-key labels, and page 1 hands drawing to game.billing and applies the reward once it
	 * completes.
	 */
	public void drawAdState(final Graphics gfx) {

		switch (billingPage) {
			case 0:
				gfx.setColor(4266288);
				gfx.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				// The scrolling line only appears when GameCore.spendLimit is not 0.
				if (GameCore.spendLimit != 0) {
					String msg = new StringBuffer().append("本游戏消费上限").append(GameCore.spendLimit)
					.append("元，达到消费上限后不再收取任何费用 anon01 BT和谐。").toString();
					gfx.setColor(16777215);
					gfx.drawString(msg, 0 + scrollX, 0, 0);
					int width = GameCore.font.stringWidth(msg);
					// text wider than the screen scrolls back and forth, pausing at each end
					if (width > GameCore.screenWidth) {
						// State 0 scrolls left until the right end shows, then 2 pauses. State 1
						// scrolls right back to 0, then 3 pauses. scrollPause counts the pause,
						// which lasts 51 frames before the direction flips.
						if (scrollState == 0) {
							scrollX--;
							if (scrollX + width < GameCore.screenWidth) {
								scrollState = 2;
								scrollPause = 0;
							}
						} else if (scrollState == 1) {
							scrollX++;
							if (scrollX > 0) {
								scrollState = 3;
								scrollPause = 0;
							}
						} else if ((scrollState == 2) || (scrollState == 3)) {
							scrollPause++;
							if (scrollPause > 50) {
								scrollState = (byte) (scrollState == 2 ? 1 : 0);
							}
						}
					}
				}
				// The text is set only when the panel has none, so paging is not undone on every
				// frame. The height is rounded down to whole lines: with screen height 320 and 14
				// px lines, 260 becomes 18 lines, or 252 px.
				if (adPlayer.needsText()) {
					String eqn = game.billing.getDescription(billingProduct);
					adPlayer.setText(eqn, GameCore.screenWidth - 40,
							(GameCore.screenHeight - 60) / adPlayer.lineHeight() * adPlayer.lineHeight(), false, 0, 16777215);
					adShown = 1;
				}
				adPlayer.draw(gfx, 20, 25);
				// The page counter appears only for descriptions that need more than one page.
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
				// The billing state is set back to idle before the reward is applied, so a
				// completed purchase is rewarded on one frame only.
				if (game.billing.state == game.billing.stateDone) {
					game.billing.state = game.billing.stateIdle;
					applyReward(game.billing.productId);
				}
		}
	}

	/**
	 * Grants billing product dataID: 0 sets flags[0] and adds 3000 money, 1 and 2 set their flags,
	 * and 3 revives the hero as traced below. The flags are saved to slot 2 after every call, even
	 * for an unknown id.
	 */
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
			// Product 3 clears its own flag, adds 10 to item 2's count with a cap of 1000 (995
			// becomes 1000), sets every status flag, refills hp and mp, revives the player with
			// 100 blink frames and returns to the world screen. offerShown is cleared so a later
			// downing offers it again.
			case 3:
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
				game.player.blinkTimer = 100;
				offerShown = 0;
		}
		SaveStore.save(flags, (byte) 2);
	}

	/**
	 * Opens the billing screen: state becomes the billing page and speed the product number.
	 * GameCore.state 4 is the state that resetState leaves again by setting 3.
	 */
	public void enterState(int state, int speed) {
		billingPage = (byte) state;
		billingProduct = (byte) speed;
		GameCore.state = 4;
		adPlayer.reset();
	}

	/**
	 * Keys for the billing screen. Page 0 pages the text and acts on the soft keys, page 1
	 * forwards keys to handleBillingKey, and page 2 only takes the right soft key.
	 */
	private void handleBillingScreenKey(final int key) {
		switch (billingPage) {
			case 0:
				// The 2 and 8 keys, like up and down, page the description.
				if ((key != Canvas.KEY_NUM2) && (key != Canvas.UP)) {
					if ((key != Canvas.KEY_NUM8) && (key != Canvas.DOWN)) {
						// The right soft key (-7) leaves without buying.
						if (key == -7) {
							adPlayer.reset();
							adShown = 0;
							resetState();
						} else if ((key == -6) && (adShown == 1)) {
							if (adPlayer.isAtEnd()) {
								billingPage = 1;
								game.billing.start(billingProduct, 0);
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
				if (handleBillingKey(key)) {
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
		billingPage = 0;
		billingProduct = 0;
		GameCore.state = 3;
		adPlayer.reset();
	}

	/**
	 * Returns true when the billing flow should be left. States 1, 3 and 5 take keys here, and
	 * the idle state after a completed purchase leaves on the right soft key.
	 */
	private boolean handleBillingKey(int key) {
		// Dispatches on the billing object's own state number, with the layout described above
		// this method.
		switch (game.billing.state) {
			case 0:
				return key == -7;
			// State 1 is a product list: up and down move through it, -6 goes to the confirm state
			// and -7 leaves. Billing.reset() runs on both soft keys.
			case 1:
				if ((key != Canvas.KEY_NUM2) && (key != Canvas.UP)) {
					if ((key != Canvas.KEY_NUM8) && (key != Canvas.DOWN)) {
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
			// State 3 confirms with -6. -7 cancels and leaves the flow.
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

	/**
	 * Counter badge: images[8] is drawn left of px and again with transform 2 right of it. A 7x9
	 * window then shows one cell of the images[7] strip, chosen by shifting the strip left rem
	 * times the badge width, and the window bobs by the ipys offsets.
	 */
	public void drawCounter(Graphics g, int rem, int px, int py) {
		g.drawImage(images[8], px - images[8].getWidth(), py -
				images[8].getHeight() / 2, 0);
		ImageLoader.drawTransformed(images[8], g, 2, px - 1, py -
				images[8].getHeight() / 2);
		int[] ipys = {-1, 0, 1, 0};
		// The offset changes every two paints: animTick 5 gives 5 / 2 = 2, and ipys[2] = 1.
		int fid = (animTick / 2) % ipys.length;
		g.setClip(px - images[8].getWidth() + 8, py -
				images[8].getHeight() / 2 + 4 + ipys[fid], 7, 9);
		g.drawImage(images[7], px - images[8].getWidth() - rem *
				images[8].getWidth() + 8, py -
				images[8].getHeight() / 2 + 4 + ipys[fid], 0);
		g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	/**
	 * World frame. Layers are drawn back to front (background, map, map objects, blackout and
	 * flash, objects, hero, scene, sprites), then the floating text, HUD, particles, status,
	 * overlay and overlay layer. Objective checks and the player update run after drawing, once
	 * per world paint.
	 */
	private void drawScene(Graphics gfx) {
		int followX = 0;
		int followY = 0;
		int followWidth = GameCore.screenWidth / 4;
		int followHeight = GameCore.screenHeight / 3;
		// The camera's follow window is a quarter of the screen wide and a third high, centred
		// horizontally, with its bottom edge 6 tiles above the screen bottom.
		followX = (GameCore.screenWidth - followWidth) / 2;
		followY = GameCore.screenHeight - followHeight - 6 * GameCore.tileSize;
		// Example: on a 240x320 screen with 16 px tiles the window is 60x106 at (90, 118), since
		// 320 - 106 - 96 = 118.
		game.layout.setViewport(0, 0, followX, followY, followWidth, followHeight);
		drawBackground(gfx, true);
		LevelLayout.drawMap(gfx);
		game.mapLayer.draw(gfx);
		// The blackout and flash fills are drawn after the map but before objects, the hero and
		// the HUD, so those stay visible over the full-screen colour.
		drawBlackout(gfx);
		drawFlash(gfx);
		game.objectLayer.draw(gfx);
		
		// while blinking, odd frames update the player without drawing it
		if (!(game.player.blinkTimer % 2 == 0)) {
			for (int i = 0; i < game.player.count(); i++) {
				game.player.updateSprite(i);
				game.player.advanceSprite(i);
			}
		} else {
			game.player.draw(gfx);
		}
		game.scene.draw(gfx);	
		game.sprites.draw(gfx);
		drawFloatingText(gfx);
		drawHud(gfx, true);
		drawParticles(gfx);
		game.player.drawStatus(gfx);
		drawOverlay(gfx);
		drawEffects(gfx);
		game.overlayLayer.draw(gfx);
		// Objective checks and the mission timers run here, so they advance once per world paint
		// and stop while another screen is open.
		checkQuestProgress();
		game.player.update();
		// A pending offset counts down by one per world frame until it reaches 0.
		if (scrollOffset != 0) {
			scrollOffset--;
		}
	}

	/**
	 * HUD: three bars, an animated icon, money, buff icons with seconds left, effect labels, quick
	 * slots, the countdown of timed missions, the shop message and, when drawBottom is true, the
	 * bottom strip with its soft-key labels.
	 */
	private void drawHud(final Graphics gfx, boolean drawBottom) {
		gfx.drawImage(images[2], 0, 0, 0);
		// Bars are up to 83 px (43 * 2 - 3) and start at x 58. The widths are taken before the
		// clamping below, so a value over its maximum is clamped for the next frame, not this one.
		int hpWidth = ImageLoader.scale(game.player.hp, game.player.maxHp, 43 * 2 - 3);
		int mpWidth = ImageLoader.scale(game.player.mp, game.player.maxMp, 43 * 2 - 3);
		int expWidth = ImageLoader.scale(game.player.exp, game.player.maxExp, 43 * 2 - 3);
		if (game.player.hp > game.player.maxHp) {
			game.player.hp = game.player.maxHp;
		}
		if (game.player.mp > game.player.maxMp) {
			game.player.mp = game.player.maxMp;
		}
		if (game.player.exp > game.player.maxExp) {
			game.player.exp = game.player.maxExp;
		}
		// Each bar is three 1 px rows: the outer colour on the first and third and a lighter
		// colour in the middle. HP uses rows 10-12, MP 17-19 and experience 25-27.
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
		// A 9x20 window shows one 9 px frame of images[6]. The frame (animTick / 2) % 4 shifts the
		// strip left: animTick 6 gives frame 3, a 27 px shift.
		gfx.setClip(GameCore.screenWidth - 10, 25, 9, 20);
		gfx.drawImage(images[6], GameCore.screenWidth - 10 - (animTick / 2) % 4 * 9, 25, 0);

		gfx.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		// Money drawn with nine digit places, starting 65 px from the right edge.
		TextPainter.drawNumber(gfx, game.player.money, GameCore.screenWidth - 65, 34, 9, false, 16777215);
		int px = 50;
		// Buff times are shown in seconds, frames divided by 15. When both buffs run, the second
		// icon sits 30 px to the right of the first.
		if (game.player.firstBuffTime != 0) {
			drawSpriteCell(gfx, px, 32,
					game.player.items[6][0]);
			TextPainter.drawNumber(gfx, game.player.firstBuffTime / 15, px + 16, 34, 2, false, 16777215);
			px += 30;
		}
		if (game.player.secondBuffTime != 0) {
			drawSpriteCell(gfx, px, 32,
					game.player.items[7][0]);
			TextPainter.drawNumber(gfx, game.player.secondBuffTime / 15, px + 16, 34, 2, false, 16777215);
		}
		// Each active effect label cycles through these six colours frame by frame. Labels stack
		// 15 px apart from y 45.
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
		// The slot row is centred. With n slots of width w it spans n*w + 2(n - 1) px: four 22 px
		// slots on a 240 px screen span 94 px, starting at x 73.
		int ppx = (GameCore.screenWidth - (game.player.quickSlots.length *
				images[4].getWidth() + (game.player.quickSlots.length - 1) *
				2)) / 2;
		int ppy = GameCore.screenHeight - 30;
		int slotX = 0;
		// A slot of -1 is drawn empty. Values of 100 or more show the icon of skill value - 100,
		// and lower ones the icon of that item.
		for (int i = 0; i < game.player.quickSlots.length; i++) {
			slotX = ppx + i * (images[4].getWidth() + 2);
			gfx.drawImage(images[4], slotX, ppy, 0);
			if (game.player.quickSlots[i] != -1) {
				// slot values from 100 up refer to skills, lower ones to items
				if (game.player.quickSlots[i] >= 100) {
					drawSpriteCell(gfx, slotX + 3, ppy + 2,
							game.player.skillTable[game.player.quickSlots[i] - 100][1]);
				} else {
					drawSpriteCell(gfx, slotX + 3, ppy + 2,
							game.player.items[game.player.quickSlots[i]][0]);
				}
			}
			// Slot number i from the images[5] digit strip, 7x7 per digit.
			TextPainter.drawFrame(gfx, images[5], i, slotX + 8, ppy + 17, 7, 7, 1, false);
			gfx.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		}
		// Missions 118-120 show the time left as minutes and seconds. timeLeft 2700 gives 180
		// seconds, drawn as 3 and 0.
		if ((nextMission == 118) || (nextMission == 119) || (nextMission == 120)) {
			int secondsLeft = timeLeft / 15;
			TextPainter.drawText(gfx, strings[109], GameCore.screenWidth - 44, 25, 16777215);
			TextPainter.drawText(gfx, strings[110], GameCore.screenWidth - 18, 25, 16777215);
			TextPainter.drawNumber(gfx, secondsLeft / 60, GameCore.screenWidth - 74, 25, 5, false, 16777215);
			TextPainter.drawNumber(gfx, secondsLeft % 60, GameCore.screenWidth - 31, 25, 2, false, 16777215);
		}
		if (shopOpened) {
			gfx.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			// The box is centred for 16 * 11 by 5 * 14 px.
			int dx = (GameCore.screenWidth - (16 * 11)) / 2;
			int dy = (GameCore.screenHeight - (5 * 14)) / 2;
			dialog.draw(gfx, 8, null, dx, dy);
			TextPainter.drawOutlinedText(gfx, strings[27], (GameCore.screenWidth - GameCore.textWidth(strings[27])) / 2,
					GameCore.screenHeight / 2 - 6, 16777215, 4535371);
			// The message stays until dialogTimer counts down to zero.
			dialogTimer--;
			if (dialogTimer <= 0) {
				shopOpened = false;
			}
		}
		if (drawBottom) {
			gfx.drawImage(SPLASH_IMAGE, 0, GameCore.screenHeight - SPLASH_IMAGE.getHeight(), 0);
			ImageLoader.drawTransformed(SPLASH_IMAGE, gfx, 2, GameCore.screenWidth - SPLASH_IMAGE.getWidth(), GameCore.screenHeight - SPLASH_IMAGE.getHeight());
			int btnOffset = 0;
			// The switch value is the constant 0, so strings[46] is drawn at the left and
			// strings[47] at the right.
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

	/**
	 * Loads background set id unless it is already loaded. Only ids 0 and 1 have image sets; any
	 * other id still sets bgValid, but the draw switches match no case and draw nothing.
	 */
	public void setBackground(int id) {
		// The old set is freed by releaseBackground, which switches on bgKind, not on the
		// argument.
		if (id != bgLoaded) {
			System.out.println("地图背景更换清空");
			releaseBackground(bgLoaded);
		} else
			if (id == bgLoaded) {
				System.out.println("地图背景相同不需读取");
				return;
			}
		// bgLoaded records the id so that a repeat call returns early.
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

	/**
	 * Frees the images of the current bgKind and resets bgKind and bgLoaded to -1, so the next
	 * setBackground always loads. Kind 0 also stops the rain and kind 1 drops bgData. For any
	 * other kind only bgValid changes.
	 */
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
					bgData = null;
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
				// Each row is tiled screenWidth / width + 1 times so the last tile reaches past
				// the right edge: 240 / 100 + 1 gives 3 tiles covering 300 px. Kind 0 tiles
				// bgImages[1] along the top and bgImages[0] along the bottom, and kind 1 tiles
				// bgImages[0] from the top.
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

	/**
	 * Creates 100 drops. Each drop holds frame (0-3 falling, 4-6 splash), x, y and whether it
	 * stops on solid tiles.
	 */
	private void initRain() {
		rainImages = new Image[7];
		for (int i = 0; i < rainImages.length; i++) {
			rainImages[i] = ImageLoader.loadImage(new StringBuffer().append("r").append(i + 1).toString());
		}
		// each drop: frame, x, y, whether it stops on tiles
		rainDrops = new short[100][4];
		for (int i = 0; i < rainDrops.length; i++) {
			rainDrops[i][0] = (short) ImageLoader.abs(GameCore.random.nextInt() % 4);
			// Even drops start above the screen between x 20 and screenWidth + 19; odd drops start
			// right of the screen at a random height. Moving left and down as they fall, both
			// kinds cross the view diagonally.
			if (i % 2 == 0) {
				rainDrops[i][1] = (short) (ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenWidth) + 20);
				rainDrops[i][2] = (short) -ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenHeight);
			} else {
				rainDrops[i][1] = (short) (GameCore.screenWidth + ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenWidth));
				rainDrops[i][2] = (short) ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenHeight);
			}
			// Half the drops at random stop on solid tiles in the lower half of the screen; the
			// other half fall through them.
			rainDrops[i][3] = (short) ImageLoader.abs(GameCore.random.nextInt() % 2);
		}
		rainActive = true;
	}

	private void releaseRain() {
		rainActive = false;
		if (rainImages != null) {
			for (int i = 0; i < rainImages.length; i++) {
				if (rainImages[i] != null) {
					rainImages[i] = null;
				}
			}
			rainImages = null;
		}
		if (rainDrops != null) {
			for (int i = 0; i < rainDrops.length; i++) {
				if (rainDrops[i] != null) {
					rainDrops[i] = null;
				}
			}
			rainDrops = null;
		}
	}

	/**
	 * Moves and draws every drop once per call. Falling drops step 10 px left and 20 px down, a
	 * drop that hits turns into a splash, and each drop that leaves the screen or ends its splash
	 * is respawned like in initRain.
	 */
	private void drawRain(final Graphics g) {
		if (!rainActive) {
			return;
		}
		for (int i = 0; i < rainDrops.length; i++) {
			g.drawImage(rainImages[rainDrops[i][0]], rainDrops[i][1],
					rainDrops[i][2], 0);
			// falling drops keep moving until they hit the player or, if marked, a tile in the lower half
			if ((rainDrops[i][0] <= 3) && !ImageLoader.intersects(ScreenBuffer.getOffsetX() + rainDrops[i][1],
					ScreenBuffer.getOffsetY() + rainDrops[i][2], 1, 1,
					game.player.posX(0) + game.player.boxOffsetX(0),
					game.player.posY(0) + game.player.boxOffsetY(0), game.player.boxWidth(0), game.player.boxHeight(0)) &&
					((rainDrops[i][3] != 1) || !LevelLayout.hasTile(ScreenBuffer.getOffsetX() + rainDrops[i][1],
							ScreenBuffer.getOffsetY() + rainDrops[i][2], TileTypes.solidTile) ||
							(rainDrops[i][2] <= GameCore.screenHeight / 2))) {
				rainDrops[i][1] -= 10;
				rainDrops[i][2] += 20;
			} else {
				// A falling drop that hit is snapped to the top of its tile row, lifted by the
				// splash height, and switched to frame 4. Example with 16 px tiles: y 150 becomes
				// 144 minus the splash height.
				if (rainDrops[i][0] <= 3) {
					short py = rainDrops[i][2];
					rainDrops[i][2] = ((short) (py / GameCore.tileSize * GameCore.tileSize -
							rainImages[4].getHeight()));
					rainDrops[i][0] = 4;
				} else if (rainDrops[i][0] >= 4) {
					// Splash frames 4 to 6 show for one call each. At 7, x is set to -1 so the
					// respawn check below resets the drop in the same pass, and frame 7 is never
					// drawn.
					rainDrops[i][0]++;
					if (rainDrops[i][0] == 7) {
						rainDrops[i][1] = -1;
					}
				}
			}
			if ((rainDrops[i][1] < 0) || (rainDrops[i][2] > GameCore.screenHeight)) {
				rainDrops[i][0] = (short) ImageLoader.abs(GameCore.random.nextInt() % 4);
				if (i % 2 == 0) {
					rainDrops[i][1] = (short) (ImageLoader.abs(GameCore.random.nextInt() % GameCore.screenWidth) + 20);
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

	/**
	 * Starts count flashes unless one is running. A call during a flash is ignored and does not
	 * add to it.
	 */
	public void startFlash(int count) {
		if (!flashing) {
			flashCount = (byte) count;
			flashStep = 0;
			flashing = true;
		}
	}

	private void drawFlash(Graphics gfx) {
		if (flashing) {
			// One flash is six frames alternating black and white, so a count of 2 fills the
			// screen for 12 frames.
			int[] colors = {0, 16777215, 0, 16777215, 0, 16777215};
			gfx.setColor(colors[flashStep]);
			gfx.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			flashStep++;
			if (flashStep > colors.length - 1) {
				flashCount--;
				flashStep = 0;
				if (flashCount <= 0) {
					flashing = false;
				}
			}
		}
	}

    byte               tabIndex = 0;
    /**
     * 0 means the tab header has menuLevel. Higher values select inner areas or the pop-up panels.
     */
    byte               menuLevel  = 0;

    /**
     * Selects the name colouring in paintGearList. At -1 all gear the hero's level allows is white.
     * Below 100, items whose column 1 is 0 are white and those with 1 are black. At 100 or above
     * the two colours swap.
     */
    private byte       targetSlot = -1;
    /**
     * Number of supplies with a positive count, recounted by every paintSupplyList call.
     * handlePanelKey wraps the supply cursor with it, so it is valid only after the tab has been
     * painted.
     */
    private byte       itemCount;
    /**
     * 0 selects the upper line of the supply pop-up (assign to a slot) and 1 the lower line (use
     * the item).
     */
    private byte       actionChoice = 0;
    /**
     * Offset of the options tab's scrolling line. scrollStart, the clip width, is where it
     * restarts from.
     */
    private int        scrollPos = 0;
    private short      scrollStart = 131;

    final static byte  SCENE_HERO               = 13;

    /**
     * Draws the world as it stands, without moving anything, under the panels and dialogs. It
     * draws each layer's entries that are not removed and are visible, then the HUD without the
     * bottom strip.
     */
    private void paintAll(Graphics g) {

        // рисуем игровой фон
        drawBackground(g, false);
        LevelLayout.drawMap(g);
        for (int i = 0; i < game.mapLayer.count(); i++) {
            if (!game.mapLayer.isRemoved(i) && game.mapLayer.isVisible(i)) {
                game.mapLayer.paint(g, i);
            }
        }
        for (int i = 0; i < game.objectLayer.count(); i++) {
            if (!game.objectLayer.isRemoved(i) && game.objectLayer.isVisible(i)) {
                game.objectLayer.paint(g, i);
            }
        }
        for (int i = 0; i < game.player.count(); i++) {
            if (!game.player.isRemoved(i) && game.player.isVisible(i)) {
                game.player.paint(g, i);
            }
        }
        for (int i = 0; i < game.scene.count(); i++) {
            if (!game.scene.isRemoved(i) && game.scene.isVisible(i)) {
                game.scene.paint(g, i);
            }
        }
        for (int i = 0; i < game.sprites.count(); i++) {
            if (!game.sprites.isRemoved(i) && game.sprites.isVisible(i)) {
                game.sprites.paint(g, i);
            }
        }

        drawHud(g, false);

    }

    /**
     * Tab panel over the world: a 170x200 frame centred on screen (at 35, 60 on a 240x320 screen).
     * It shows the tab highlight while the header has focus, the current tab's page and any
     * pending message.
     */
    private void paintPanel(Graphics g) {
        paintAll(g);
        int xPanel = 170;
        int yPanel = 200;
        int startX = (GameCore.screenWidth - xPanel) / 2;
        int startY = (GameCore.screenHeight - yPanel) / 2;

        // The frame comes from tabFrames[tabIndex], so tabFrames needs an entry for every tabIndex handled
        // below.
        dialog.draw(g, tabFrames[tabIndex], null, startX, startY);

        // выделение вкладки, пока фокус на заголовке
        if (menuLevel == 0) {
            // Only four tab positions are 25 px apart. Every tabIndex above 3 highlights the fourth
            // position.
            if (tabIndex <= 3) {
                drawCorners(g, startX + 46 + tabIndex * 25, startY + 9, 22, 20);
            } else {
                drawCorners(g, startX + 46 + 75, startY + 9, 22, 20);
            }
            // The arrow shifts 1 px on every other paint.
            g.drawImage(images[0], startX + 145 + animTick % 2, startY + 15, 0);
        }

        // Tabs 0 and 7 pass -1 as the left soft-key argument, and 0, 7 and 8 are never entered by
        // handlePanelKey. Tabs 1 to 6 pass 0 and have an inner level.
        switch (tabIndex) {
            case 0:
                paintHeroStatus(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) -1, (byte) 1, 0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            case 1:
                paintGearList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            case 2:
                paintEquipList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            case 3:
                paintSpellList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            case 4:
                paintSupplyList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            case 5:
                paintOptionsPanel(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            case 6:
                drawQuestList(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            case 7:
                drawInfoPanel(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) -1, (byte) 1, 0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            case 8:
                drawStats(g, startX, startY);
                GameCore.drawSoftKeys(g, (byte) 0, (byte) 1, 0xffffff, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                break;
            default:
                break;
        }
        // Drawn last so the message box covers the tab page.
        drawMessage(g);

    }

    // HERO STATUS
    private void paintHeroStatus(Graphics g, int x, int y) {

        // Labels sit in rows 22 px apart from y + 37. Values are right-aligned at x + 150 through
        // drawValueLabel, or drawn as numbers at fixed columns.
        TextPainter.drawText(g, strings[7], x + 14, y + 13, 0xffffff);
        TextPainter.drawText(g, strings[11], x + 20, y + 37, 0xffffff);
        TextPainter.drawText(g, strings[12], x + 20, y + 59, 0xffffff);
        TextPainter.drawText(g, strings[13], x + 20, y + 81, 0xffffff);
        TextPainter.drawText(g, strings[14], x + 20, y + 103, 0xffffff);
        TextPainter.drawText(g, strings[15], x + 20, y + 125, 0xffffff);
        TextPainter.drawNumber(g, game.player.level, x + 132, y + 125, 3, false, 0xffffff);
        TextPainter.drawText(g, strings[16], x + 20, y + 147, 0xffffff);
        drawValueLabel(g, x + 150, y + 147, game.player.exp, game.player.maxExp, 0, 0xffffff);
        TextPainter.drawText(g, strings[17], x + 20, y + 169, 0xffffff);
        drawValueLabel(g, x + 150, y + 37, game.player.hp, game.player.maxHp, 0, 0xffffff);
        drawValueLabel(g, x + 150, y + 59, game.player.mp, game.player.maxMp, 0, 0xffffff);
        // Icons of the equipped primary and secondary items, each followed by its amount.
        drawSpriteCell(g, x + 57, y + 79, game.player.primaryIcon(game.player.accessory, 0));
        TextPainter.drawNumber(g, game.player.primaryAmount, x + 77, y + 81, 3, false, 0xffffff);
        drawSpriteCell(g, x + 112, y + 79, game.player.secondaryIcon(game.player.charm, 0));
        TextPainter.drawNumber(g, game.player.secondaryAmount, x + 132, y + 81, 3, false, 0xffffff);

        // Статусы
        for (int i = 0; i < game.player.statusFlags.length; i++) {
            if (game.player.statusFlags[i] == 1) {
                // Each set status flag shows icon cell 28 + i, 16 px apart.
                drawSpriteCell(g, x + 69 + i * 16, y + 101, 28 + i);
            }
        }

        TextPainter.drawNumber(g, game.player.money, x + 97, y + 169, 9, false, 0xffffff);

    }

    /**
     * Gear list: a scroll knob, five visible rows of 20 px with a level label each, the selection
     * corners and the description box.
     */
    private void paintGearList(Graphics g, int x, int y) {

        TextPainter.drawText(g, strings[1], x + 14, y + 13, 0xffffff);

        // полосочка
        int scrollM = ImageLoader.scale(cursor, (game.player.gearCount() - 1), 88);
        g.setColor(0xffffff);
        g.fillArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);
        g.setColor(0xffff00);
        g.drawArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);

        // Scroll window: the top row is at y + 30 and rows are 20 px apart. The cursor stays on
        // the third visible row, and near the end the window pins the last five rows. Example with
        // 10 items: cursor 4 shows rows 2-6 and cursor 8 shows rows 5-9.
        int M = y;
        if (cursor >= game.player.gearCount() - 3) {
            M = y - ((game.player.gearCount()) - 5) * 20;
        } else if (cursor >= 2) {
            M = y - (cursor - 2) * 20;
        }

        // Rows above the window are skipped, and the first row below y + 110 ends the loop, so at
        // most five rows are drawn.
        for (int i = 0; i < game.player.gearCount(); i++) {
            int yList = (M + 30 + i * 20);
            if (yList >= y + 30) {
                if (yList > y + 30 + 80) {
                    break;
                }
                // иконка
                drawSpriteCell(g, x + 22, yList + 3, game.player.gearTable[i][2]);
                if (targetSlot == -1) {
                    // The level is compared with column 4, the required level. Gear above the hero's
                    // level is drawn in black with the red label.
                    if (game.player.level >= game.player.gearTable[i][4]) {
                        TextPainter.drawOutlinedText(g, game.player.gearText(i, 0), x + 40, yList + 5, 0xffffff, 0x45344b);
                        TextPainter.drawText(g, strings[24], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawOutlinedText(g, game.player.gearText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        TextPainter.drawText(g, strings[21], x + 106, yList + 5, 0xff0000);
                    }
                } else if (targetSlot < 100) {
                    // With a target slot set, the name colour follows column 1 of gearTable as
                    // described at targetSlot. The green label still depends only on the level
                    // check.
                    if (game.player.level >= game.player.gearTable[i][4]) {

                        if (game.player.gearTable[i][1] == 0) {
                            TextPainter.drawOutlinedText(g, game.player.gearText(i, 0), x + 40, yList + 5, 0xffffff, 0x45344b);
                        } else if (game.player.gearTable[i][1] == 1) {
                            TextPainter.drawOutlinedText(g, game.player.gearText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        }

                        TextPainter.drawText(g, strings[24], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawOutlinedText(g, game.player.gearText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        TextPainter.drawText(g, strings[21], x + 106, yList + 5, 0xff0000);
                    }
                } else {
                    if (game.player.level >= game.player.gearTable[i][4]) {

                        if (game.player.gearTable[i][1] == 0) {
                            TextPainter.drawOutlinedText(g, game.player.gearText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        } else if (game.player.gearTable[i][1] == 1) {
                            TextPainter.drawOutlinedText(g, game.player.gearText(i, 0), x + 40, yList + 5, 0xffffff, 0x45344b);
                        }

                        TextPainter.drawText(g, strings[24], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawOutlinedText(g, game.player.gearText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                        TextPainter.drawText(g, strings[21], x + 106, yList + 5, 0xff0000);
                    }
                }

                // The corners appear only while the list has focus, not while the header does.
                if (cursor == i && menuLevel != 0) {
                    drawCorners(g, x + 17, yList + 2, 136, 18);
                }
            }
        }

        // выводим описание предмета
        if (game.textBox.needsText()) {

            short text[];

            // The text box is filled once after each reset. Every cursor move calls
            // game.textBox.reset(), so the description follows the cursor. The header shows the
            // list title.
            if (menuLevel == 0) {
                text = strings[1];
            } else {
                text = game.player.gearText(cursor, 1);
            }

            game.textBox.setText(text, 130, 60, false, 0, 0xffffff);
        }

        game.textBox.draw(g, x + 20, y + 135, -2, 50, true);

        // последнее, убираем клипы
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    // END GEAR LIST

    private void paintEquipList(Graphics g, int x, int y) {
        // Equipment grid: weapon slots in rows of five (y + 46 and y + 70, 24 px apart) with one
        // armor row at y + 106, each slot numbered, and the description box.
        TextPainter.drawText(g, strings[158], x + 14, y + 13, 0xffffff);

        TextPainter.drawText(g, strings[18], x + 20, y + 30, 0xffffff);
        TextPainter.drawText(g, strings[19], x + 20, y + 90, 0xffffff);

        for (int i = 0; i < game.player.weaponSlots.length; i++) {

            // Gear ids 2, 11 and 12 in a weapon slot block every later slot. Painting itself
            // records the lowest such slot in maxWeaponSlot and empties the slots after it, so
            // this method changes player data.
            if (game.player.weaponSlots[i] != -1) { // клетка не пустая

                // проверка на двуручки
                if ((game.player.weaponSlots[i] == 2) || (game.player.weaponSlots[i] == 11) || (game.player.weaponSlots[i] == 12)) {

                    // запоминаем, в какой ячейке двуруч
                    if ((game.player.maxWeaponSlot > i) || (game.player.maxWeaponSlot == -1)) {
                        // Keeps the lowest index: the stored slot is replaced only when it is -1
                        // or higher than i.
                        game.player.maxWeaponSlot = (byte) i;
                    }

                } else {
                    // If the recorded slot no longer holds one of those ids, the record is
                    // cleared.
                    if ((game.player.maxWeaponSlot != -1) && ((game.player.weaponSlots[game.player.maxWeaponSlot] == 2) || (game.player.weaponSlots[game.player.maxWeaponSlot] == 11) || (game.player.weaponSlots[game.player.maxWeaponSlot] == 12))) {
                    } else { // двуруча больше нет
                        game.player.maxWeaponSlot = -1;
                    }
                }

                // ячейки за двуручем очищаем и пропускаем
                if ((game.player.maxWeaponSlot != -1) && (i > game.player.maxWeaponSlot)) {
                    // Slots after the blocking one are emptied and skipped, so they are drawn as
                    // blocked cells.
                    game.player.weaponSlots[i] = -1;
                    continue;
                }

                if (i <= 4) {
                    drawSpriteCell(g, x + 26 + i * 24, y + 46, game.player.gearTable[game.player.weaponSlots[i]][2]);
                } else {
                    drawSpriteCell(g, x + 26 + (i - 5) * 24, y + 70, game.player.gearTable[game.player.weaponSlots[i]][2]);
                }

            } else if ((game.player.maxWeaponSlot != -1) && (i > game.player.maxWeaponSlot)) {
                // An empty slot past the blocking one shows cell 54.
                if (i <= 4) {
                    drawSpriteCell(g, x + 26 + i * 24, y + 46, 54); // пустота
                } else {
                    drawSpriteCell(g, x + 26 + (i - 5) * 24, y + 70, 54); // пустота
                }
            }

            if ((menuLevel == 1) && (i == cursor)) {
                if (i <= 4) {
                    drawCorners(g, x + 26 + i * 24, y + 46, 16, 16);
                } else {
                    drawCorners(g, x + 26 + (i - 5) * 24, y + 70, 16, 16);
                }

            }
            if (i <= 4) {
                TextPainter.drawNumber(g, i + 1, x + 31 + i * 24, y + 52, 2, false, 0xffffff);
            } else {
                TextPainter.drawNumber(g, i + 1, x + 31 + (i - 5) * 24, y + 76, 2, false, 0xffffff);
            }
        }

        for (int i = 0; i < game.player.armorSlots.length; i++) {

            if (game.player.armorSlots[i] != -1) { // клетка не пустая
                drawSpriteCell(g, x + 26 + i * 24, y + 106, game.player.gearTable[game.player.armorSlots[i]][2]);
            }
            if ((menuLevel == 2) && (i == cursor)) {
                drawCorners(g, x + 26 + i * 24, y + 106, 16, 16);
            }
            TextPainter.drawNumber(g, i + 1, x + 31 + i * 24, y + 112, 2, false, 0xffffff);
        }

        // ТЕКСТ ПРЕДМЕТА

        if (game.textBox.needsText()) {
            short text[] = null;
            // The description follows the focus: the header shows the title, blocked weapon slots
            // strings[2], empty slots strings[3], and filled slots their gear text.
            if (menuLevel == 0) {
                text = strings[158];
            } else if (menuLevel == 1) {
                if ((game.player.maxWeaponSlot != -1) && (game.player.maxWeaponSlot < cursor)) {
                    text = strings[2];
                } else if (game.player.weaponSlots[cursor] == -1) {
                    text = strings[3];
                } else {
                    text = game.player.gearText(game.player.weaponSlots[cursor], 1);
                }
            } else if (menuLevel == 2) {
                if (game.player.armorSlots[cursor] == -1) {
                    text = strings[3];
                } else { // usual item from box
                    text = game.player.gearText(game.player.armorSlots[cursor], 1);
                }
            }
            game.textBox.setText(text, 130, 60, false, 0, 0xffffff);
        }
        game.textBox.draw(g, x + 20, y + 135, -2, 50, true);

        // последнее, убираем клипы
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

    }

    /**
     * Spell list with the same scroll window as the gear list, and a quick-slot pop-up at
     * menuLevel 2.
     */
    private void paintSpellList(Graphics g, int x, int y) {

        TextPainter.drawText(g, strings[8], x + 14, y + 13, 0xffffff);

        // полосочка
        int scrollM = ImageLoader.scale(cursor, (game.player.skillCount() - 1), 88);
        g.setColor(0xffffff);
        g.fillArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);
        g.setColor(0xffff00);
        g.drawArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);

        int M = y;
        if (cursor >= game.player.skillCount() - 3) {
            M = y - ((game.player.skillCount()) - 5) * 20;
        } else if (cursor >= 2) {
            M = y - (cursor - 2) * 20;
        }

        for (int i = 0; i < game.player.skillCount(); i++) {
            int yList = (M + 30 + i * 20);
            if (yList >= y + 30) {
                if (yList > y + 30 + 80) {
                    break;
                }
                drawSpriteCell(g, x + 22, yList + 3, game.player.skillTable[i][1]); // иконка
                // The level is checked against column 4. Column 5 set to 0 gives the yellow label, any
                // other value the green one.
                if (game.player.level >= game.player.skillTable[i][4]) {
                    // Skills below the hero's level are drawn with a black name and the red label
                    // strings[21].
                    TextPainter.drawOutlinedText(g, game.player.skillText(i, 0), x + 40, yList + 5, 0xffffff, 0x45344b);
                    if (game.player.skillTable[i][5] == 0) {
                        TextPainter.drawText(g, strings[23], x + 106, yList + 5, 0xffff00);
                    } else {
                        TextPainter.drawText(g, strings[22], x + 106, yList + 5, 0x00ff00);
                    }
                } else {
                    TextPainter.drawOutlinedText(g, game.player.skillText(i, 0), x + 40, yList + 5, 0, 0x45344b);
                    TextPainter.drawText(g, strings[21], x + 106, yList + 5, 0xff0000);
                }

                if (cursor == i && (menuLevel == 1)) {
                    drawCorners(g, x + 17, yList + 2, 136, 18);
                }
            }

        }

        // выводим описание предмета
        if (game.textBox.needsText()) {

            short text[];

            if (menuLevel == 0) {
                text = strings[8];
            } else {
                text = game.player.skillText(cursor, 1);
            }
            game.textBox.setText(text, 130, 60, false, 0, 0xffffff);

        }
        game.textBox.draw(g, x + 20, y + 135, -2, 50, true);

        // последнее, убираем клипы
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        // панелька быстрых слотов - заряженные спелы / итемы
        if (menuLevel == 2) {

            int xPanel = 170;
            int yPanel = 70;
            int startX = (GameCore.screenWidth - xPanel) / 2;
            int startY = (GameCore.screenHeight - yPanel) / 2;

            // Centred 170x70 pop-up. Slots sit 30 px apart and selectedSlot gets the corners.
            dialog.draw(g, 6, null, startX, startY);

            // The same quick-slot pop-up is drawn in paintSupplyList when menuLevel is 3.
            for (int i = 0; i < game.player.quickSlots.length; i++) {
                if (game.player.quickSlots[i] != -1) {

                    if (game.player.quickSlots[i] >= 100) {
                        drawSpriteCell(g, startX + 34 + i * 30, startY + 25, game.player.skillTable[game.player.quickSlots[i] - 100][1]); // спелл
                    } else {
                        drawSpriteCell(g, startX + 34 + i * 30, startY + 25, game.player.items[game.player.quickSlots[i]][0]);
                    }

                }
                if (selectedSlot == i) {
                    drawCorners(g, startX + 34 + i * 30, startY + 25, 16, 16);
                }
            }
        }
    }

    // END SPELL LIST

    private void paintSupplyList(Graphics g, int x, int y) {

        // Supply list of owned items only. It recounts itemCount, clamps the cursor, and maps
        // screen rows to catalogue indexes with two counters.
        TextPainter.drawText(g, strings[9], x + 14, y + 13, 0xffffff);

        int M = y;
        itemCount = 0;
        for (int i = 0; i < game.player.itemCount(); i++) {
            if (game.player.items[i][6] > 0) {
                itemCount++;
            }
        }

        int scrollM = ImageLoader.scale(cursor, (itemCount - 1), 88);
        g.setColor(0xffffff);
        g.fillArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);
        g.setColor(0xffff00);
        g.drawArc(x + 149 - 3, y + 37 - 3 + scrollM, 6, 6, 0, 360);

        // itemCount is the number of supplies with a positive count in column 6. If it is 0, the
        // cursor becomes -1.
        if (cursor > itemCount - 1) {
            // With no supplies the cursor becomes -1, and cursorTarget below then stays -1.
            cursor = (byte) (itemCount - 1);
        }
        // The window scrolls only when there are more than five rows; five or fewer always start
        // at the top.
        if (itemCount > 5) {
            if (cursor >= itemCount - 3) {
                M = y - (itemCount - 5) * 20;
            } else if (cursor >= 2) {
                M = y - (cursor - 2) * 20;
            }
        }

        // i counts screen rows and j is the catalogue index of the i-th owned item. Example with
        // owned items 1, 4 and 7 out of 10: rows 0-2 get j = 1, 4 and 7, and for row 3 the search
        // finds nothing, sets j to -1 and stops.
        int j = -1;
        // Reset on each paint and set only if the cursor's row is drawn. The key handler and the
        // description read it.
        cursorTarget = -1;
        for (int i = 0; i < game.player.itemCount(); i++) {
            // ищем следующую непустую запись, а не просто клетку
            for (int m = j + 1; m < game.player.itemCount(); m++) {
                if (game.player.items[m][6] > 0) {
                    j = m;
                    break;
                }
                j = -1; // на конце списка
            }
            if (j == -1) {
                break;
            }
            int yList = (M + 30 + i * 20);
            if (yList >= y + 30) {
                if (yList > y + 30 + 80) {
                    break;
                }
                drawSpriteCell(g, x + 22, yList + 3, game.player.items[j][0]); // иконка

                TextPainter.drawOutlinedText(g, game.player.itemText(j, 0), x + 40, yList + 5, 0xffffff, 0x45344b);

                // Column 1 value 8 marks an accessory and 9 a charm. They show whether they are
                // equipped, by comparing the index minus their base with the equipped number;
                // other items show their count from column 6.
                if (game.player.items[j][1] == 8) {
                    if (j - game.player.accessoryBase == game.player.accessory) {
                        TextPainter.drawText(g, strings[22], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawText(g, strings[23], x + 106, yList + 5, 0xffff00);
                    }
                } else if (game.player.items[j][1] == 9) {
                    if (j - game.player.charmBase == game.player.charm) {
                        TextPainter.drawText(g, strings[22], x + 106, yList + 5, 0x00ff00);
                    } else {
                        TextPainter.drawText(g, strings[23], x + 106, yList + 5, 0xffff00);
                    }
                } else {
                    TextPainter.drawNumber(g, game.player.items[j][6], x + 122, yList + 5, 4, false, 0xffffff);
                }

                if (cursor == i) {
                    cursorTarget = (byte) j; // i показывает позицию на экране !, а j - номер в каталоге
                }

                if (cursor == i && (menuLevel == 1)) {
                    drawCorners(g, x + 17, yList + 2, 136, 18);
                }

                // The last catalogue entry ends the walk, since no later owned item can follow it.
                if (j == game.player.itemCount() - 1) {
                    break;
                }

            }
        }

        // выводим описание предмета
        if (game.textBox.needsText()) {

            short text[];

            // The title stands in for the description on the header or when the cursor's row was
            // not drawn.
            if (menuLevel == 0 || cursorTarget == -1) {
                text = strings[9];
            } else {
                text = game.player.itemText(cursorTarget, 1);

            }
            game.textBox.setText(text, 130, 60, false, 0, 0xffffff);
        }
        game.textBox.draw(g, x + 20, y + 135, -2, 50, true);

        // последнее, убираем клипы
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        // menuLevel 2 shows the two-line choice for the selected supply and menuLevel 3 the
        // quick-slot pop-up.
        if (menuLevel == 2) { // fast item assign

            int xPanel = 176;
            int yPanel = 70;
            int startX = (GameCore.screenWidth - xPanel) / 2;
            int startY = (GameCore.screenHeight - yPanel) / 2;

            dialog.draw(g, 8, null, startX, startY);

            TextPainter.drawText(g, strings[29], (GameCore.screenWidth - GameCore.textWidth(strings[29])) / 2, GameCore.screenHeight / 2
                    - game.textBox.lineHeight() - 2, 0xffffff);
            TextPainter.drawText(g, strings[28], (GameCore.screenWidth - GameCore.textWidth(strings[28])) / 2, GameCore.screenHeight / 2 + 2, 0xffffff);

            // actionChoice picks which of the two lines is highlighted: 0 for the upper, 1 for the lower.
            if (actionChoice == 0) {
                drawCorners(g, startX + 55, GameCore.screenHeight / 2 - game.textBox.lineHeight() - 2, 50, 13);
            } else if (actionChoice == 1) {
                drawCorners(g, startX + 55, GameCore.screenHeight / 2 + 2, 50, 13);
            }
        } else if (menuLevel == 3) { // fast spell assign

            int xPanel = 170;
            int yPanel = 70;
            int startX = (GameCore.screenWidth - xPanel) / 2;
            int startY = (GameCore.screenHeight - yPanel) / 2;

            dialog.draw(g, 6, null, startX, startY);

            for (int i = 0; i < game.player.quickSlots.length; i++) {
                if (game.player.quickSlots[i] != -1) {

                    if (game.player.quickSlots[i] >= 100) {
                        drawSpriteCell(g, startX + 34 + i * 30, startY + 25, game.player.skillTable[game.player.quickSlots[i] - 100][1]); // спелл
                    } else {
                        drawSpriteCell(g, startX + 34 + i * 30, startY + 25, game.player.items[game.player.quickSlots[i]][0]);
                    }

                }
                if (selectedSlot == i) {
                    drawCorners(g, startX + 34 + i * 30, startY + 25, 16, 16);
                }
            }
        }
    }

    // END SUPPLY LIST

    private void paintOptionsPanel(Graphics g, int x, int y) {

        // Option rows 23 px apart. Row 0 uses strings[11] with item 2's icon and row 1 strings[12]
        // with item 5's icon; later rows use the name and icon of item i + 6.
        TextPainter.drawText(g, strings[32], x + 14, y + 13, 0xffffff);

        for (int i = 0; i < game.player.options.length; i++) {

            if (i == 0) {
                TextPainter.drawText(g, strings[11], x + 45, y + 35, 0xffffa4);
                drawSpriteCell(g, x + 19, y + 34, game.player.items[2][0]);
            } else if (i == 1) {
                TextPainter.drawText(g, strings[12], x + 45, y + 35 + i * 23, 0xffffa4);
                drawSpriteCell(g, x + 19, y + 34 + i * 23, game.player.items[5][0]);
            } else {
                TextPainter.drawText(g, game.player.itemText((i + 6), 0), x + 45, y + 35 + i * 23, 0xffffa4);
                drawSpriteCell(g, x + 19, y + 34 + i * 23, game.player.items[(i + 6)][0]);
            }

            // 0 shows the red label strings[43] and 1 the green strings[42]; other values show
            // none.
            if (game.player.options[i] == 0) {
                TextPainter.drawText(g, strings[43], x + 108, y + 35 + i * 23, 0xff0000);
            } else if (game.player.options[i] == 1) {
                TextPainter.drawText(g, strings[42], x + 108, y + 35 + i * 23, 0x00ff00);
            }

            if (i == cursor && menuLevel != 0) {
                drawCorners(g, x + 40, y + 32 + i * 23, 110, 18);
            }

        }

        // бегущая строка с описанием выбранного пункта
        g.setClip(x + 18, y + 172, scrollStart, 20);
        // The help line is clipped to scrollStart px. On the header it shows the tab title and
        // rearms scrollPos, so the line starts from the right edge when a row is chosen.
        if (menuLevel == 0) {
            TextPainter.drawText(g, strings[32], x + 18, y + 172, 0xffffff);
            scrollPos = scrollStart; // reset text
        } else {
            TextPainter.drawText(g, strings[33 + cursor], x + 18 + scrollPos, y + 172, 0xffffff);

            scrollPos -= 2;

            // The text scrolls 2 px left per paint from the right edge of the clip. It restarts
            // once it has moved its full width. For example, with a 200 px text it restarts when
            // scrollPos reaches -199, about 165 paints later.
            if (GameCore.textWidth(strings[33 + cursor]) <= ImageLoader.abs(scrollPos)) {
                scrollPos = scrollStart; // reset text
            }

        }

    } // END OPTIONS

	/**
	 * Short texts drawn between two numbers by drawValueLabel (index 0 or 2) and after the rating
	 * in drawStats (index 1).
	 */
	private short[][] hints = {{47}, {37}, {62}, {58}};
	/**
	 * While true, drawMessage shows message and counts messageTimer down from 20.
	 */
	private boolean messageVisible = false;
	/**
	 * Gear picked in the gear list that waits for a slot in the equipment tab. -1 means none.
	 */
	private byte pendingItem = -1;
	/**
	 * Level-up page: 0 stats, 1 gear notice and 2 skill notice.
	 */
	byte dialogPage = 0;

	/**
	 * Quest list with the same five-row window as the gear list. Status 0 shows the red
	 * strings[45] and 1 the green strings[44].
	 */
	private void drawQuestList(Graphics gc, int tbX, int tbY) {
		TextPainter.drawText(gc, strings[20], tbX + 14, tbY + 13, 0xFFFFFF);

		int yoff = tbY;
		int yoff2 = tbY;

		int knobOffset = ImageLoader.scale(cursor, game.player.questCount() - 1, 88);

		gc.setColor(0xFFFFFF);
		gc.fillArc(tbX + 149 - 3, tbY + 37 - 3 + knobOffset, 6, 6, 0, 360);
		gc.setColor(0xFFFF00);
		gc.drawArc(tbX + 149 - 3, tbY + 37 - 3 + knobOffset, 6, 6, 0, 360);

		// scroll the list so that the cursor row stays within the visible window
		if (cursor >= game.player.questCount() - 3) {
			yoff2 = tbY - (game.player.questCount() - 5) * 20;
		} else if (cursor >= 2) {
			yoff2 = tbY - (cursor - 2) * 20;
		}

		for (int row = 0; row < game.player.questCount(); row++) {
			int yp = yoff2 + 30 + row * 20;
			if (yp >= tbY + 30) {
				if (yp > tbY + 30 + 80) {
					break;
				}

				TextPainter.drawOutlinedText(
					gc,
					game.player.questText(row, 0),
					tbX + 23,
					yp + 5,
					0xFFFFFF,
					0x45344B
				);

				if (game.player.questStatus[row] == 0) {
					TextPainter.drawText(gc, strings[45], tbX + 106, yp + 5, 0xFF0000);
				} else if (game.player.questStatus[row] == 1) {
					TextPainter.drawText(gc, strings[44], tbX + 106, yp + 5, 0x00FF00);
				}
				if (cursor == row && menuLevel == 1) {
					drawCorners(gc, tbX + 17, yp + 2, 136, 18);
				}
			}
		}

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
		gc.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	/**
	 * Info tab: the mission title centred and its body in the text box. Only the header is drawn
	 * while infoText is null.
	 */
	private void drawInfoPanel(Graphics gc, int tbX, int tbY) {
		TextPainter.drawText(gc, strings[10], tbX + 14, tbY + 13, 0xFFFFFF);

		if (infoText == null) {
			return;
		}
		TextPainter.drawText(
			gc,
			infoText[0],
			(GameCore.screenWidth - GameCore.textWidth(infoText[0])) / 2,
			tbY + 40,
			0xFFFFFF
		);

		if (game.textBox.needsText()) {
			game.textBox.setText(infoText[1], 130, 120, false, 0, 0xFFFFFF);
		}
		game.textBox.draw(gc, tbX + 20, tbY + 60, -2, 50, true);
	}

	private void drawStats(Graphics gc, int tbX, int tbY) {
		// Refreshes the player's figures before they are drawn.
		game.player.refreshStats(false);
		TextPainter.drawText(gc, strings[31], tbX + 14, tbY + 13, 0xFFFFFF);

		TextPainter.drawText(gc, strings[102], tbX + 20, tbY + 39, 0xFFFFFF);
		TextPainter.drawNumber(gc, game.player.score, tbX + 93, tbY + 39, 8, false, 0xFFFFFF);

		TextPainter.drawText(gc, strings[103], tbX + 20, tbY + 59, 0xFFFFFF);
		TextPainter.drawText(gc, strings[109], tbX + 105, tbY + 59, 0xFFFFFF);
		TextPainter.drawText(gc, strings[110], tbX + 129, tbY + 59, 0xFFFFFF);

		// Play time split by 60 into the two number fields: 3725 shows 62 and 5.
		TextPainter.drawNumber(gc, game.player.playTime / 60, tbX + 75, tbY + 59, 5, false, 0xFFFFFF);
		TextPainter.drawNumber(gc, game.player.playTime % 60, tbX + 117, tbY + 59, 2, false, 0xFFFFFF);

		TextPainter.drawText(gc, strings[104], tbX + 20, tbY + 79, 0xFFFFFF);
		// Sum of the collection marks, compared with 16 like the other counts.
		int collected = 0;
		for (int i = 0; i < collection.length; i++) {
			collected += collection[i];
		}
		drawValueLabel(gc, tbX + 141, tbY + 79, collected, 16, 0, 0xFFFFFF);

		TextPainter.drawText(gc, strings[105], tbX + 20, tbY + 99, 0xFFFFFF);
		drawValueLabel(gc, tbX + 141, tbY + 99, game.player.itemsCollected, 16, 0, 0xFFFFFF);

		TextPainter.drawText(gc, strings[106], tbX + 20, tbY + 119, 0xFFFFFF);
		drawValueLabel(gc, tbX + 141, tbY + 119, game.player.enemiesDefeated, 13, 0, 0xFFFFFF);

		TextPainter.drawText(gc, strings[107], tbX + 20, tbY + 139, 0xFFFFFF);
		drawValueLabel(gc, tbX + 141, tbY + 139, game.player.mapsExplored, 32, 0, 0xFFFFFF);

		TextPainter.drawText(gc, strings[146], tbX + 20, tbY + 159, 0xFFFFFF);

			// Five goals worth 20 each, for at most 100. Example: score 2000 and all 16 marks with
			// the other goals unmet gives 40.
			int rating = 0;

			// each goal reached adds 20 to the completion rating
			if(game.player.score >= 1500) {
				rating += 20;
			}
			if(collected >= 16) {
				rating += 20;
			}
			if(game.player.itemsCollected >= 16) {
				rating += 20;
			}
			if(game.player.enemiesDefeated >= 13) {
				rating += 20;
			}
			if(game.player.mapsExplored >= 32) {
				rating += 20;
			}

			TextPainter.drawNumber(gc, rating, tbX + 87, tbY + 159, 8, false, 0xFFFFFF);

		TextPainter.drawText(gc, hints[1], tbX + 135, tbY + 159, 0xFFFFFF);
	}

	// keys: 2/up, 8/down, 4/left, 6/right, 5/fire/-6 select, -7 back
	private void handlePanelKey(int key) {
		// The header level handles tab switching. Left and right wrap over the nine tabs, and
		// down, fire or the left soft key enter the tab's inner level and return at once so the
		// same key is not handled twice.
		if (menuLevel == 0) {
			if (key != Canvas.KEY_NUM4 && key != Canvas.LEFT) {
				if (key != Canvas.KEY_NUM6 && key != Canvas.RIGHT) {
					// The right soft key closes the panel and resets the tab, cursor and level, so
					// the panel next opens on tab 0.
					if (key == -7) {
						activeMenu = 0;
						tabIndex = 0;
						cursor = 0;
						menuLevel = 0;
						messageVisible = false;
						game.textBox.reset();
					} else if (key == Canvas.KEY_NUM8 || key == Canvas.DOWN || key == Canvas.KEY_NUM5 || key == Canvas.FIRE || key == -6) {
						// Tabs 0, 7 and 8 have no inner level, so entering is ignored there.
						if (tabIndex != 0 && tabIndex != 7 && tabIndex != 8) {
							menuLevel = 1;
							pendingItem = -1;
							targetSlot = -1;
							game.textBox.reset();
							return;
						}
						return;
					}
				} else {
					// tabIndex is the tab index and wraps over tabFrames.length (9 entries),
					// so right from tab 8 goes to tab 0.
					tabIndex = ++tabIndex > tabFrames.length - 1 ? (byte) 0 : tabIndex;
					game.textBox.reset();
				}
			} else {
				tabIndex = (byte) (--tabIndex < 0 ? tabFrames.length - 1 : tabIndex);
				game.textBox.reset();
			}
		}

		// Tab handlers below act only at inner levels. A key that switched tabs at the header
		// falls through with menuLevel 0 and does nothing more.
		switch (tabIndex) {
			// Gear list: up and down wrap over the gear, -7 returns to the header, and select
			// places gear as traced below.
			case 1:
				if (menuLevel == 1) {
					if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
						if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
							if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6) {
								if (key == -7) {
									targetSlot = -1;
									menuLevel = 0;
									cursor = 0;
									game.textBox.reset();
								}
								break;
							}
							// Gear above the hero's level is refused with strings[5].
							if (game.player.level >= game.player.gearTable[cursor][4]) {
								// Entered from the list itself: the gear is kept in pendingItem
								// and the equipment tab opens on the weapon row (column 1 value 0)
								// or the armor row (value 1), where a slot is then picked.
								if (targetSlot == -1) {
									tabIndex = 2;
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
								// Entered from a weapon slot: a weapon goes into that slot if it
								// is filled. If it is empty, the weapon goes into the first empty
								// slot, which is the target only when no earlier slot is empty.
								// The tab then returns with the cursor on the target slot.
								if (targetSlot < 100 && game.player.gearTable[cursor][1] == 0) {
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
									tabIndex = 2;
									menuLevel = 1;
									cursor = targetSlot;
									targetSlot = -1;
									game.textBox.reset();
									break;
								}
								// targetSlot values of 100 and up refer to armor slots
								if (targetSlot >= 100 && game.player.gearTable[cursor][1] == 1) {
									// Example: targetSlot 103 means armor slot 3. The armor row is
									// filled the same way as weapons above.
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
									tabIndex = 2;
									menuLevel = 2;
									cursor = targetSlot;
									targetSlot = -1;
									game.textBox.reset();
									break;
								}
								// The gear's type does not fit the slot that asked for it.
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
					cursor = (byte) (--cursor < 0 ? game.player.gearCount() - 1 : cursor);
					game.textBox.reset();
				}
				break;
			case 2:
				// Equipment weapon rows: up and down move by a row of five. Down past the last
				// slot goes to the armor row and up above the first row returns to the header;
				// with ten slots, cursor 7 plus 5 is 12 and moves to armor.
				if (menuLevel == 1) {
					if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
						if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
							if (key != Canvas.KEY_NUM4 && key != Canvas.LEFT) {
								if (key != Canvas.KEY_NUM6 && key != Canvas.RIGHT) {
									if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6) {
										if (key == -7) {
											menuLevel = 0;
											cursor = 0;
											game.textBox.reset();
										}
										break;
									}
									// Slots past the blocking weapon take nothing, and strings[6]
									// is shown.
									if (game.player.maxWeaponSlot != -1 && cursor > game.player.maxWeaponSlot) {
										showMessage(strings[6]);
										return;
									}
									// Gear picked in the gear list is placed here directly if it
									// is a weapon. Otherwise the gear list opens to choose one for
									// this slot.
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
									tabIndex = 1;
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
							cursor = (byte) (--cursor < 0 ? game.player.weaponSlots.length - 1 : cursor);
							game.textBox.reset();
							break;
						}
						// weapon slots are laid out in rows of five
						cursor += 5;
						if (cursor > game.player.weaponSlots.length - 1) {
							menuLevel = 2;
							cursor = 0;
						}
						game.textBox.reset();
						break;
					}
					cursor -= 5;
					if (cursor < 0) {
						menuLevel = 0;
						cursor = 0;
					}
					game.textBox.reset();
					break;
				}
				if (menuLevel == 2) {
					if (key != Canvas.KEY_NUM4 && key != Canvas.LEFT) {
						if (key != Canvas.KEY_NUM6 && key != Canvas.RIGHT) {
							if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6) {
								// In the armor row only -7 and up return to the weapon row; other
								// unhandled keys are ignored.
								if (key != -7 && key != Canvas.KEY_NUM2 && key != Canvas.UP) {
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
							tabIndex = 1;
							// Armor slots are handed to the gear list as 100 + slot so it can tell
							// them from weapon slots.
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
					cursor = (byte) (--cursor < 0 ? game.player.armorSlots.length - 1 : cursor);
					game.textBox.reset();
				}
				break;
			// Spell list: up and down wrap, -7 returns to the header, and select opens the slot
			// pop-up for skills the hero's level allows.
			case 3:
				if (menuLevel == 1) {
					if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
						if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
							if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6) {
								if (key == -7) {
									menuLevel = 0;
									cursor = 0;
									game.textBox.reset();
								}
								break;
							}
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
					cursor = (byte) (--cursor < 0 ? game.player.skillCount() - 1 : cursor);
					game.textBox.reset();
					break;
				}
				if (menuLevel == 2) {
					if (key != Canvas.KEY_NUM4 && key != Canvas.LEFT) {
						if (key != Canvas.KEY_NUM6 && key != Canvas.RIGHT) {
							if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6) {
								if (key == -7) {
									menuLevel = 1;
								}
								break;
							}
							// shortcut values of 100 and up point to skills, lower ones to items
							if (game.player.quickSlots[selectedSlot] >= 100) {
								// Column 5 of skillTable marks a skill as placed in a slot. The
								// skill being replaced loses that mark only if no other slot still
								// holds it.
								boolean sharedElsewhere = false;
								for (int slot = 0; slot < game.player.quickSlots.length; slot++) {
									if (selectedSlot != slot && game.player.quickSlots[slot] == game.player.quickSlots[selectedSlot]) {
										sharedElsewhere = true;
										break;
									}
								}
								if (!sharedElsewhere) {
									game.player.skillTable[game.player.quickSlots[selectedSlot] - 100][5] = 0;
								}
							}
							// The skill is stored as 100 plus its index, the form the HUD and
							// pop-ups read as a skill.
							game.player.quickSlots[selectedSlot] = (byte) (100 + cursor);
							game.player.skillTable[cursor][5] = 1;
							break;
						}
						selectedSlot = ++selectedSlot > game.player.quickSlots.length - 1 ? (byte) 0 : selectedSlot;
						break;
					}
					selectedSlot = (byte) (--selectedSlot < 0 ? game.player.quickSlots.length - 1 : selectedSlot);
				}
				break;
			// Supplies: accessories and charms are equipped straight from the list, and other
			// items open the two-line choice.
			case 4:
				if (menuLevel == 1) {
					if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
						if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
							if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6) {
								if (key == -7) {
									menuLevel = 0;
									cursor = 0;
									game.textBox.reset();
								}
								break;
							}
							// Nothing is owned, so cursorTarget is -1 and there is nothing to act
							// on.
							if (itemCount == 0) {
								return;
							}
							if (game.player.items[cursorTarget][1] == 8) {
								if (cursorTarget - game.player.accessoryBase == game.player.accessory) {
									showMessage(strings[25]);
									break;
								}
								showMessage(strings[26]);
								// The equipped accessory is stored relative to accessoryBase, then
								// applyEquipment recomputes the hero. Charms below work the same
								// way with charmBase.
								game.player.accessory = (byte) (cursorTarget - game.player.accessoryBase);
								game.player.applyEquipment(true);
								break;
							}
							if (game.player.items[cursorTarget][1] == 9) {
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
					cursor = (byte) (--cursor < 0 ? itemCount - 1 : cursor);
					game.textBox.reset();
					break;
				}
				if (menuLevel == 2) {
					if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
						if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
							if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6) {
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
								// useItem's result: 1 returns to the list, 2 shows strings[27],
								// and 3 also clears the description before returning. Other
								// results keep the choice open.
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
						// Up and down toggle between the two lines.
						actionChoice = ++actionChoice > 1 ? (byte) 0 : actionChoice;
						break;
					}
					actionChoice = --actionChoice < 0 ? (byte) 1 : actionChoice;
					break;
				}
				if (menuLevel == 3) {
					if (key != Canvas.KEY_NUM4 && key != Canvas.LEFT) {
						if (key != Canvas.KEY_NUM6 && key != Canvas.RIGHT) {
							if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6) {
								if (key == -7) {
									menuLevel = 2;
								}
								break;
							}
							// When the slot held a skill, that skill's column 5 flag is cleared
							// before the item overwrites it, unless another shortcut slot still
							// holds the skill.
							boolean sharedElsewhere = false;
							for (int slot = 0; slot < game.player.quickSlots.length; slot++)
								if (slot != selectedSlot && game.player.quickSlots[slot] == game.player.quickSlots[selectedSlot]) sharedElsewhere = true;
							if (game.player.quickSlots[selectedSlot] >= 100 && !sharedElsewhere) {
								game.player.skillTable[game.player.quickSlots[selectedSlot] - 100][5] = 0;
							}
							// The item is stored by its catalogue index, below 100, which the HUD
							// reads as an item.
							game.player.quickSlots[selectedSlot] = cursorTarget;
							break;
						}
						selectedSlot = ++selectedSlot > game.player.quickSlots.length - 1 ? (byte) 0 : selectedSlot;
						break;
					}
					selectedSlot = (byte) (--selectedSlot < 0 ? game.player.quickSlots.length - 1 : selectedSlot);
				}
				break;
			case 5:
				if (menuLevel == 1) {
					if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
						if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
							if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6) {
								if (key == -7) {
									menuLevel = 0;
									cursor = 0;
									scrollPos = scrollStart;
									game.textBox.reset();
								}
								break;
							}
							// Toggles the option between 0 and 1. A value other than 0 becomes 0.
							game.player.options[cursor] = (byte) (game.player.options[cursor] == 0 ? 1 : 0);
							break;
						}
						// Moving rearms scrollPos so the new row's help line starts from the
						// right.
						cursor = ++cursor > game.player.options.length - 1 ? (byte) 0 : cursor;
						game.textBox.reset();
						scrollPos = scrollStart;
						break;
					}
					cursor = (byte) (--cursor < 0 ? game.player.options.length - 1 : cursor);
					game.textBox.reset();
					scrollPos = scrollStart;
				}
				break;
			case 6:
				if (menuLevel == 1) {
					if (key != Canvas.KEY_NUM2 && key != Canvas.UP) {
						if (key != Canvas.KEY_NUM8 && key != Canvas.DOWN) {
							// Only -7 makes this test true, since -7 differs from the three keys
							// tested before it.
							if (key != Canvas.KEY_NUM5 && key != Canvas.FIRE && key != -6 && key == -7) {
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
					cursor = (byte) (--cursor < 0 ? game.player.questCount() - 1 : cursor);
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
	private void drawLevelUp(Graphics gc) {
		// Level-up dialog over the world. Page 0 compares the old and new values and lists gear
		// and a skill unlocked at the new level. Pages 1 and 2 show two fixed lines each.
		paintAll(gc);
		int dw = 170;

		int dh = 200;

		int dx = (GameCore.screenWidth - dw)/2;
		int dy = (GameCore.screenHeight - dh)/2;
		dialog.draw(gc, 0, null, dx, dy);

		if (dialogPage == 0) {

		// The stats are compared with the level just below, so one dialog page covers a single
		// level step.
		int prevLevel = game.player.level - 1;

		TextPainter.drawText(
			gc,
			strings[48],
			(GameCore.screenWidth - GameCore.textWidth(strings[48]))/2,
			dy + 15,
			0xFFFF00
		);

		TextPainter.drawText(
			gc,
			strings[15],
			dx + 20,
			dy + 30,
			0xFFFFFF
		);
		drawValueLabelColored(gc, dx + dw - 20, dy + 30, prevLevel, game.player.level, 2, 0xFFFFFF, 0x00FF00);

		TextPainter.drawText(
			gc,
			strings[11],
			dx + 20,
			dy + 45,
			0xFFFFFF
		);
		drawValueLabelColored(gc, dx + dw - 20, dy + 45, game.player.hpAtLevel(prevLevel), game.player.hpAtLevel(game.player.level), 2, 0xFFFFFF, 0x00FF00);

		TextPainter.drawText(
			gc,
			strings[12],
			dx + 20,
			dy + 60,
			0xFFFFFF
		);
		drawValueLabelColored(gc, dx + dw - 20, dy + 60, game.player.mpAtLevel(prevLevel), game.player.mpAtLevel(game.player.level), 2, 0xFFFFFF, 0x00FF00);

		TextPainter.drawText(
			gc,
			strings[52],
			dx + 20,
			dy + 75,
			0xFFFFFF
		);
		drawValueLabelColored(gc, dx + dw - 20, dy + 75, game.player.attackAtLevel(prevLevel), game.player.attackAtLevel(game.player.level), 2, 0xFFFFFF, 0x00FF00);

		TextPainter.drawText(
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
			// Only the first gear whose required level equals the new level is named.
			if (game.player.gearTable[index][4] == game.player.level) {
				unlockIndex = index;
				break;
			}
		}
		if (unlockIndex != -1) {
			TextPainter.drawText(gc, strings[49], (GameCore.screenWidth - GameCore.textWidth(strings[49]))/2, dy + lineY, 0xFFFF00);
			lineY += 15;
			TextPainter.drawText(gc, game.player.gearText(unlockIndex, 0), (GameCore.screenWidth - GameCore.textWidth(game.player.gearText(unlockIndex, 0)))/2, dy + lineY, 0xFFFFFF);
			lineY += 15;
			unlockIndex = -1;
			// gearUnlocked and skillUnlocked are set while painting page 0, and handleLevelUpKey reads them
			// to pick the next page, so page 0 must be drawn before the 0 key is handled.
			gearUnlocked = true;
		}
		// skill unlocked at the new level
		for (int index = 0; index < game.player.skillTable.length; index++) {
			// Only the first skill whose required level equals the new level is named.
			if (game.player.skillTable[index][4] == game.player.level) {
				unlockIndex = index;
				break;
			}
		}
		if (unlockIndex != -1) {
			TextPainter.drawText(gc, strings[50], (GameCore.screenWidth - GameCore.textWidth(strings[50]))/2, dy + lineY, 0xFFFF00);
			lineY += 15;
			TextPainter.drawText(gc, game.player.skillText(unlockIndex, 0), (GameCore.screenWidth - GameCore.textWidth(game.player.skillText(unlockIndex, 0)))/2, dy + lineY, 0xFFFFFF);
			lineY += 15;
			skillUnlocked = true;
		}

		} else if (dialogPage == 1) {
			TextPainter.drawText(gc, strings[98], (GameCore.screenWidth - GameCore.textWidth(strings[98]))/2, dy + dh/2 - 25, 0xFFFFFF);
			TextPainter.drawText(gc, strings[99], (GameCore.screenWidth - GameCore.textWidth(strings[99]))/2, dy + dh/2, 0xFFFFFF);
		} else if (dialogPage == 2) {
			TextPainter.drawText(gc, strings[100], (GameCore.screenWidth - GameCore.textWidth(strings[100]))/2, dy + dh/2 - 25, 0xFFFFFF);
			TextPainter.drawText(gc, strings[101], (GameCore.screenWidth - GameCore.textWidth(strings[101]))/2, dy + dh/2, 0xFFFFFF);
		}

		TextPainter.drawOutlinedText(gc, strings[51], (GameCore.screenWidth - GameCore.textWidth(strings[51]))/2, dy + dh - 30, 0xFFFFFF, 0xFF7800);
	}

	/**
	 * Advances the level-up dialog as traced below.
	 */
	private void handleLevelUpKey(int key) {
		// Only the 0 key advances the dialog; every other key is ignored.
		if (key == Canvas.KEY_NUM0) {
			if (dialogPage == 0) {
				// With more levels waiting, levelUp is called and page 0 is redrawn for them. Only
				// after that do the gear and skill pages follow, each shown once because its flag
				// is cleared when the page opens.
				if (game.player.pendingLevels > 0) {
					game.player.levelUp(game.player.pendingLevels);
				} else if (gearUnlocked) {
					dialogPage = 1;
					gearUnlocked = false;
				} else if (skillUnlocked) {
					dialogPage = 2;
					skillUnlocked = false;
				} else {
					// With nothing more to show, the dialog closes and the page is reset for the
					// next level-up.
					activeMenu = 0;
					dialogPage = 0;
				}
			} else if (dialogPage == 1) {
				if (skillUnlocked) {
					dialogPage = 2;
					skillUnlocked = false;
				} else {
					activeMenu = 0;
					dialogPage = 0;
				}
			} else if (dialogPage == 2) {
				activeMenu = 0;
				dialogPage = 0;
			}
		}
	}

	/**
	 * Shows msg for 20 paints, replacing any message already showing.
	 */
	private void showMessage(short[] msg) {
		message = msg;
		messageTimer = 20;
		messageVisible = true;
	}

	private void drawMessage(Graphics gc) {
		if (messageVisible) {
			gc.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			// Centred 176x70 box with the text at mid-screen.
			int boxX = (GameCore.screenWidth - 176) / 2;
			int boxY = (GameCore.screenHeight - 70) / 2;
			dialog.draw(gc, 8, null, boxX, boxY);
			TextPainter.drawOutlinedText(gc, message, (GameCore.screenWidth - GameCore.textWidth(message)) / 2, GameCore.screenHeight / 2 - 6, 0xFFFFFF, 0x45344B);
			messageTimer--;
			if (messageTimer <= 0) {
				messageVisible = false;
			}
		}
	}



	/**
	 * Four corner marks around a w by h area that pulse outward. The offset is 0, 1, 2 and 1 px
	 * for animTick % 4 = 0 to 3. images[1] is drawn at top-left and with transform modes 1, 2 and
	 * 3 at bottom-left, top-right and bottom-right.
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
		ImageLoader.drawTransformed(images[1], graphics, 1, x - corner, y + h
				- images[1].getHeight() + corner);
		ImageLoader.drawTransformed(images[1], graphics, 2, x + w - images[1].getWidth()
				+ corner, y - corner);
		ImageLoader.drawTransformed(images[1], graphics, 3, x + w - images[1].getWidth()
				+ corner, y + h - images[1].getHeight() + corner);
	}

	

	/**
	 * Draws "value hint second" ending at x right. Digits are 6 px each and the hint 7 px.
	 * Example: 45 and 120 ending at 150 start at 150 - (18 + 12 + 7) = 113, with the hint at 125
	 * and 120 at 132.
	 */
	public void drawValueLabel(Graphics graphics, int right, int y, int value,
			int secondValue, int hintIndex, int color) {
		// The digit count comes from the decimal text, so a minus sign counts as a digit.
		int valueDigits = Integer.toString(value).length();
		int secondDigits = Integer.toString(secondValue).length();
		int valueWidth = valueDigits * 6;
		int x = right - (secondDigits * 6 + valueWidth + 7);
		TextPainter.drawNumber(graphics, value, x, y, valueDigits, false, color);
		TextPainter.drawText(graphics, hints[hintIndex], x
				+ valueWidth, y, color);
		TextPainter.drawNumber(graphics, secondValue, x + valueWidth + 7, y,
				secondDigits, false, color);
	}

	/**
	 * Same layout as drawValueLabel, with the first number in numberColor and the hint and second
	 * number in hintColor.
	 */
	public void drawValueLabelColored(Graphics graphics, int right, int y,
			int value, int secondValue, int hintIndex, int numberColor,
			int hintColor) {
		int valueDigits = Integer.toString(value).length();
		int secondDigits = Integer.toString(secondValue).length();
		int valueWidth = valueDigits * 6;
		int x = right - (secondDigits * 6 + valueWidth + 7);
		TextPainter.drawNumber(graphics, value, x, y, valueDigits, false, numberColor);
		TextPainter.drawText(graphics, hints[hintIndex], x
				+ valueWidth, y, hintColor);
		TextPainter.drawNumber(graphics, secondValue, x + valueWidth + 7, y,
				secondDigits, false, hintColor);
	}

	/**
	 * Shows icon cell of the 16 px strip in images[3]: the strip is shifted left 16 * cell inside
	 * a 16x16 clip, so cell 3 draws at x - 48. The clip is reset to the full screen after.
	 */
	private void drawSpriteCell(Graphics graphics, int x, int y, int cell) {
		graphics.setClip(x, y, 16, 16);
		graphics.drawImage(images[3], x - cell * 16, y, 0);
		graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	/**
	 * Choice dialog over the world with a title and game.choiceMenu's choices. The bottom prompt
	 * is hidden on every fifth paint so it blinks.
	 */
	private void drawWinPanel(Graphics graphics) {
			paintAll(graphics);
			int width = 170;
			int height = 200;
			int x = (GameCore.screenWidth - width) / 2;
			int y = (GameCore.screenHeight - height) / 2;
			dialog.draw(graphics, 0, null, x, y);
			TextPainter.drawText(graphics, strings[54],
							(GameCore.screenWidth - GameCore.textWidth(strings[54])) / 2, y + 20,
							16766720);
			game.choiceMenu.drawChoices(graphics, x + 20, y + 40);
			if (animTick % 5 != 0)
				TextPainter.drawOutlinedText(graphics, strings[51],
								(GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2,
								y + height - 30, 16777215, 3414678);
	}

	/**
	 * Only key 0 confirms the current choice and returns to the world.
	 */
	private void handleSelectKey(int key) {
			if (key == Canvas.KEY_NUM0) {
				activeMenu = 0;
				game.choiceMenu.confirmChoice();
				game.player.resetKeys();
			}
	}

	/**
	 * Save prompt driven by saveStep. In 0 it asks; in 1 it shows a message and moves on; in 2 it
	 * saves on the next paint and moves on; in 3 it shows the result until dismissed. Only
	 * handleSavePromptKey leaves 0 and 3.
	 */
	private void drawSavePrompt(Graphics graphics) {
		
			paintAll(graphics);
			int width = 170;
			int height = 200;
			int x = (GameCore.screenWidth - width) / 2;
			int y = (GameCore.screenHeight - height) / 2;
			dialog.draw(graphics, 0, null, x, y);
			if (saveStep == 0) {
				TextPainter.drawOutlinedText(graphics, strings[60],
								(GameCore.screenWidth - GameCore.textWidth(strings[60])) / 2,
								y + height / 2, 16777215, 3414678);
				GameCore.drawSoftKeys(graphics, (byte) 0, (byte) 1, 16777215, 0, 0,
								GameCore.screenWidth, GameCore.screenHeight);
			} else if (saveStep == 1) {
				TextPainter.drawOutlinedText(graphics, strings[61],
								(GameCore.screenWidth - GameCore.textWidth(strings[61])) / 2,
								y + height / 2, 16777215, 3414678);
				// Step 1 draws its message and moves on, so that message is on screen during the
				// frame before the save runs.
				saveStep = 2;
			} else if (saveStep == 2) {
				// The save runs inside paint, and that frame draws only the dialog frame.
				game.player.save();
				saveStep = 3;
			} else if (saveStep == 3) {
				TextPainter.drawOutlinedText(graphics, strings[62],
								(GameCore.screenWidth - GameCore.textWidth(strings[62])) / 2,
								y + height / 2, 16777215, 3414678);
				GameCore.drawSoftKeys(graphics, (byte) -1, (byte) 1, 16777215, 0, 0,
						GameCore.screenWidth, GameCore.screenHeight);
			}
	}

	/**
	 * In step 0, -6 starts the save and -7 closes the prompt. In step 3, -7 closes it and rearms
	 * step 0. Steps 1 and 2 ignore keys.
	 */
	private void handleSavePromptKey(int key) {
			if (saveStep == 0) {
				if (key == -6)
					saveStep = 1;
				else if (key == -7) {
					activeMenu = 0;
					game.player.resetKeys();
				}
			} else if (saveStep == 3) {
				if (key == -7) {
					saveStep = 0;
					activeMenu = 0;
					game.player.resetKeys();
				}
			}
	}
	/**
	 * Text centred on the hero that rises 1 px per frame from the bottom of the hero's box in
	 * screen coordinates, cycling six colours. Counting from 0 to 20, it lasts 21 frames.
	 */
	private void drawFloatingText(Graphics graphics) {
		if (floatingId != -1) {
			int[] colors = { 16711680, 65280, 255, 16776960, 65535, 16711935 };
			
			int x = game.player.posX(0)
					- ScreenBuffer.getOffsetX();
			int y = game.player.posY(0)
					+ game.player.boxHeight(0)
					- ScreenBuffer.getOffsetY();
			// Source 0 draws an item name and 1 an entry of strings, with floatingId as the index.
			if (floatingSource == 0) {
				TextPainter
						.drawText(graphics,
								game.player.itemText(floatingId, 0),
								x
										- GameCore.textWidth(game.player.itemText(
												floatingId, 0)) / 2,
								y - elapsedFrames, colors[colorIndex]);
			} else if (floatingSource == 1) {
				TextPainter.drawText(graphics, strings[floatingId], x
						- GameCore.textWidth(strings[floatingId]) / 2, y
						- elapsedFrames, colors[colorIndex]);
			}
			colorIndex = ++colorIndex > colors.length - 1 ? (byte) 0
					: colorIndex;
			elapsedFrames++;
			if (elapsedFrames > 20) {
				elapsedFrames = 0;
				floatingId = -1;
				colorIndex = 0;
			}
		}
	}



	/**
	 * Starts floating text at once, replacing any that is showing.
	 */
	public void showFloatingText(int sceneId, int textId) {
		floatingSource = (byte) sceneId;
		floatingId = (byte) textId;
		elapsedFrames = 0;
		colorIndex = 0;
	}
	
	/**
	 * Starts a rising number in the next slot of the particles ring, overwriting the oldest when
	 * every slot is in use. Slot layout: 0 x, 1 y, 2 kind, 3 value, 4 digit count, 5 frames left.
	 */
	public void spawnParticle(int x, int y, int kind, int amount) {
		  int sizeFactor = (kind == 0 ? 4 : 7);
		  // The spread is 20% of amount. Amounts below 5 give a spread of 0, and no number is
		  // spawned.
		  int range = (amount * 20) / 100;
		  if (range <= 0)
		   return;
		  // Java's remainder keeps the sign of nextInt, so the value is amount plus or minus up to
		  // range - 1: for amount 50, from 41 to 59.
		  int value = amount + GameCore.random.nextInt() % range;
		  particles[nextParticle][3] = (short) value;
		  particles[nextParticle][4] =
		    (short) new StringBuffer().append("").append(
		      particles[nextParticle][3]).toString().length();
		  // The number is shifted left by half a glyph per digit (4 px for kind 0's 8 px glyphs
		  // and 7 px for kind 1's 14 px glyphs), so it centres on x. The camera offset is taken
		  // off now, so the number keeps its screen place when the view later scrolls.
		  particles[nextParticle][0] =
		    (short) (x- ScreenBuffer.getOffsetX() - sizeFactor
		      * particles[nextParticle][4]);
		  particles[nextParticle][1] =
		    (short) (y - ScreenBuffer.getOffsetY());
		  particles[nextParticle][2] = (short) kind;
		  // Ten frames of life, rising 5 px each, so a number travels 50 px.
		  particles[nextParticle][5] = 10;
		  nextParticle =
		    ++nextParticle > particles.length - 1
		      ? (byte) 0
		      : nextParticle;
	}
	
	   /**
	    * Draws each live number and moves it up 5 px. The last three frames switch to a second
	    * font.
	    */
	   public void drawParticles(Graphics graphics) {
		  
		    for (int index = 0; index < particles.length; index++) {
			if (particles[index][0] == -1 || particles[index][1] == -1)
			    continue;
			
			// Kind 0 uses 8x10 glyphs from images[9], then images[10] once 3 frames or fewer
			// remain. Kind 1 uses 14x13 glyphs from images[11] and images[12]. Other kinds are not
			// drawn but still rise and expire.
			if (particles[index][2] == 0) {
			    if (particles[index][5] > 3)
			    {
				TextPainter.drawImageNumber(graphics, images[9], particles[index][3],
							particles[index][0], particles[index][1], 8,
							10, particles[index][4], false);
				
			    }
			    else {
				
				TextPainter.drawImageNumber(	graphics, images[10], particles[index][3],
							particles[index][0], particles[index][1], 8,
							10, particles[index][4], false);
			    }
			} else if (particles[index][2] == 1) {
			    if (particles[index][5] > 3 )
			    {
				
				TextPainter.drawImageNumber(	graphics, images[11], particles[index][3],
							particles[index][0], particles[index][1], 14,
							13, particles[index][4], false);
				
			    }
			    else {
				TextPainter.drawImageNumber(	graphics, images[12], particles[index][3],
							particles[index][0], particles[index][1], 14,
							13, particles[index][4], false);
			    }
			}

			particles[index][1] -= 5;
			particles[index][5]--;
			// An expired slot gets x and y of -1, which frees it for spawnParticle and the skip
			// test above.
			if (particles[index][5] <= 0) // reseta
			{
			    particles[index][0] = -1;
			    particles[index][1] = -1;
			}
		    }
		    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	}

	 private void loadLayout(int layoutId) {
		  // The old table is dropped first, so every call replaces it.
		  if (mapRooms != null) {
		   for (int i = 0; i < mapRooms.length; i++)
		    if (mapRooms[i] != null)
		     mapRooms[i] = null;
		   mapRooms = null;
		  }
		  // -1 clears the layout. Any id outside -1..8 leaves mapRooms null once the old table is
		  // dropped, and the sizes unchanged.
		  switch (layoutId) {
		  case -1:
		   layoutWidth = 0;
		   layoutHeight = 0;	
		   break;
		  case 0:
		   layoutWidth = 430;
		   layoutHeight = 110;
		   // Rows follow the format described at mapRooms. Rows with one group at index 7 have
		   // their markers at index 11, and rows with two groups at index 15.
		   mapRooms = new short[][] {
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
		   mapRooms = new short[][] {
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
		   mapRooms = new short[][] {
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
		   mapRooms = new short[][] {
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
		   mapRooms = new short[][] {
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
		   mapRooms = new short[][] {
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
		   mapRooms = new short[][] {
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
		   mapRooms = new short[][] {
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
		   mapRooms = new short[][] {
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
	/**
	 * Draws the current map table inside a clip: each room as a coloured rectangle with a white
	 * outline, a blinking red dot on the room whose id is nextMission, and 4x4 markers whose flag
	 * is still 0.
	 */
	private void drawMapView(Graphics graphics, int x, int y, int width, int height) {
	  if (layoutWidth != 0 || layoutHeight != 0) {
	   short offsetX = mapOffsetX, offsetY = mapOffsetY;
	   int[] colors = new int[] {
	     4149182, 15665939
	   }, markerColors = new int[] {
	     16578927
	   };
	   graphics.setClip(x, y, width, height);
	   int markerStart = 0;
	   for (int i = 0; i < mapRooms.length; i++) {
	    // Column 1 picks one of the two room colours, so it must be 0 or 1.
	    graphics.setColor(colors[mapRooms[i][1]]);
	    
	    graphics.fillRect(offsetX + mapRooms[i][2], offsetY + mapRooms[i][3], mapRooms[i][4], mapRooms[i][5]);
	    
	    graphics.setColor(0xFFFFFF);
	    graphics.drawRect(offsetX + mapRooms[i][2], offsetY + mapRooms[i][3], mapRooms[i][4], mapRooms[i][5]);
	    
	    // marca o mapa recomendado com um ponto vermelho que some a cada quinto quadro
	    if (nextMission == mapRooms[i][0] && animTick % 5 != 0) {
	     graphics.setColor(0xFF0000);
	     graphics.fillRect(offsetX + mapRooms[i][2] + mapRooms[i][4] / 2 - 1, offsetY + mapRooms[i][3] + mapRooms[i][5] / 2 - 1, 4, 4);
	    }
	    // pula os segmentos de 4 valores para achar o inicio da lista de marcadores
	    for (int j = 0; j < mapRooms[i][6]; j++)
	     markerStart = 11 + j * 4;
	    // A row with no marker list after its groups is skipped.
	    if (markerStart >= mapRooms[i].length - 1)
	     continue;
	    // desenha os marcadores cujo flag ainda vale zero
	    for (int k = 0; k < mapRooms[i][markerStart]; k++)
	     if (flags2[mapRooms[i][markerStart + 1 + k * 4] - 1] == 0) {
	      
	      // Column 2 of a marker indexes markerColors, which has a single entry, so it must be 0.
	      graphics.setColor(markerColors[mapRooms[i][markerStart + 2 + k * 4]]);
	      
	      graphics.fillRect(offsetX + mapRooms[i][markerStart + 3 + k * 4], offsetY + mapRooms[i][markerStart + 4 + k * 4], 4, 4);
	     }
	   }
	   graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
	  }
	 }


    // ── Map panel ────────────────────────────────────────────────

    private void drawMapPanel(Graphics graphics) {
        // Map panel: a fixed frame with labels, a 118x87 view 26 px right and 45 px down from the
        // frame corner, and its scrolling state.
        paintAll(graphics);
        int pw = 170, ph = 200;
        int px = (GameCore.screenWidth - pw) / 2, py = (GameCore.screenHeight - ph) / 2;
        dialog.draw(graphics, 12, null, px, py);
        TextPainter.drawText(graphics, strings[30], px + 73, py + 14, 0xFFFFFF);
        TextPainter.drawText(graphics, strings[76], px + 30, py + 148, 0xFFFFFF);
        TextPainter.drawText(graphics, strings[77], px + 72, py + 148, 0xFFFFFF);
        TextPainter.drawText(graphics, strings[78], px + 118, py + 148, 0xFFFFFF);
        TextPainter.drawText(graphics, strings[79], px + 14, py + 171, 0xFFFFFF);
        // Map viewport inside the panel
        px += 26;
        py += 45;
        int viewW = 118, viewH = 87;
        // Centre the view once on the entry matching nextMission
        if (mapScroll == 0 && layoutWidth != 0 && layoutHeight != 0) {
            // Centring runs only while mapScroll is 0, then mapScroll becomes 1. A player who has
            // scrolled keeps their view until the map is closed with mapScroll reset.
            for (int i = 0; i < mapRooms.length; i++) {
                if (nextMission == mapRooms[i][0]) {
                    // mapRooms[i][2..5] are the entry's position and size on the map. The offset
                    // places the entry's centre at the viewport centre. For example, px 61, viewW
                    // 118, x 200 and width 20 give 61+59-200-10 = -90.
                    mapOffsetX = (short)(px + viewW / 2 - mapRooms[i][2] - mapRooms[i][4] / 2);
                    mapOffsetY = (short)(py + viewH / 2 - mapRooms[i][3] - mapRooms[i][5] / 2);
                    break;
                }
            }
            mapScroll = 1;
        }
        // 2 to 5 are held direction keys: each paint moves the map 10 px, with up moving the map
        // down, which shows more of the top.
        if (mapScroll == 2) {
            mapOffsetY += 10;
        } else if (mapScroll == 3) {
            mapOffsetY -= 10;
        } else if (mapScroll == 4) {
            mapOffsetX += 10;
        } else if (mapScroll == 5) {
            mapOffsetX -= 10;
        }
        // Keep the map covering the viewport
        if (mapOffsetX > px) {
            // Example with the frame at x 35: the view starts at 61, so mapOffsetX stays between
            // 61 - (430 - 118) = -251 and 61.
            mapOffsetX = (short)px;
        }
        if (mapOffsetX + layoutWidth < px + viewW) {
            mapOffsetX = (short)(px - (layoutWidth - viewW));
        }
        if (mapOffsetY > py) {
            mapOffsetY = (short)py;
        }
        if (mapOffsetY + layoutHeight < py + viewH) {
            mapOffsetY = (short)(py - (layoutHeight - viewH));
        }
        drawMapView(graphics, px, py, viewW, viewH);
        GameCore.drawSoftKeys(graphics, (byte)-1, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    private void mapKeyToScroll(int keyCode) {
        // Direction keys start scrolling until released. -7 and key 1 close the map.
        switch (keyCode) {
            case Canvas.KEY_NUM2: case Canvas.UP:  mapScroll = 2; break;
            case Canvas.KEY_NUM8: case Canvas.DOWN:  mapScroll = 3; break;
            case Canvas.KEY_NUM4: case Canvas.LEFT:  mapScroll = 4; break;
            case Canvas.KEY_NUM6: case Canvas.RIGHT:  mapScroll = 5; break;
            // -7 has no statement of its own and runs the key 1 case, so both keys close the map
            // the same way.
            case -7:
            // Resetting mapScroll to 0 makes the map re-centre on nextMission the next time it
            // opens.
            case Canvas.KEY_NUM1:  mapScroll = 0; activeMenu = 0; game.player.resetKeys(); break;
        }
    }

    /**
     * Stops map scrolling for direction keys.
     */
    private void resetScrollCommand(int keyCode) {
        // Only direction keys return to idle, so releasing the exit keys leaves mapScroll at 0.
        switch (keyCode) {
            // A released direction key sets 1, which stops scrolling without centring again.
            case Canvas.KEY_NUM2: case Canvas.UP:  mapScroll = 1; break;
            case Canvas.KEY_NUM8: case Canvas.DOWN:  mapScroll = 1; break;
            case Canvas.KEY_NUM4: case Canvas.LEFT:  mapScroll = 1; break;
            case Canvas.KEY_NUM6: case Canvas.RIGHT:  mapScroll = 1; break;
        }
    }

    /**
     * Sub-menu screen (screenState 1).
     */
    public void drawSubMenu(Graphics graphics) {
        // Help topics are strings 87, 89 and 91. Each topic's body is the next entry, so topic 1
        // shows title strings[89] and body strings[90].
        int subOpts[] = {87, 89, 91};
        if (helpPage == 0) {
            TextPainter.drawText(graphics, strings[81],
                (GameCore.screenWidth - GameCore.textWidth(strings[81])) / 2, 10, 16766720);
            // lastHelpTopic is only set here, so the key handler's wrap-around uses whatever value the
            // last draw left.
            lastHelpTopic = (byte)(subOpts.length - 1);
            // The rows are centred at 30 px apart: three rows on a 320 px screen start at y 115.
            int subY = (GameCore.screenHeight - subOpts.length * 30) / 2;
            for (int i = 0; i < subOpts.length; i++) {
                if (i == helpTopic) {
                    dialog.draw(graphics, 10, null, (GameCore.screenWidth - 100) / 2, subY + i * 30);
                }
                TextPainter.drawText(graphics, strings[subOpts[i]],
                    (GameCore.screenWidth - GameCore.textWidth(strings[subOpts[i]])) / 2,
                    subY + i * 30 + 6, 0xFFFFFF);
            }
            GameCore.drawSoftKeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (helpPage == 1) {
            // Text page of the selected option
            if (game.textBox.needsText()) {
                // Filled once per reset, with the full screen width minus 20 px and height minus
                // 60 px.
                game.textBox.setText(strings[subOpts[helpTopic] + 1], GameCore.screenWidth - 20, GameCore.screenHeight - 60, false, 0, 0xFFFFFF);
            }
            TextPainter.drawText(graphics, strings[subOpts[helpTopic]],
                (GameCore.screenWidth - GameCore.textWidth(strings[subOpts[helpTopic]])) / 2, 2, 16766720);
            game.textBox.draw(graphics, 10, 20);
            // A page count appears only for bodies that need more than one page.
            if (game.textBox.pageCount() > 1) {
                drawValueLabel(graphics, GameCore.screenWidth - 2, GameCore.screenHeight - 40, game.textBox.currentPage(), game.textBox.pageCount(), 0, 0xFFFFFF);
                GameCore.drawSoftKeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
            } else {
                GameCore.drawSoftKeys(graphics, (byte)-1, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
            }
        }
    }

    /** Handle sub-menu key. */
    public void handleSubMenuKey(int keyCode) {
        // List page: up and down wrap, -6 opens the topic's text page, and -7 goes back. The back
        // target depends on GameCore.state: 3 returns to the system menu list, and otherwise the
        // screen manager is set to state 3.
        if (helpPage == 0) {
            // Up and down wrap around, from 0 to lastHelpTopic and back.
            if (keyCode==Canvas.KEY_NUM2||keyCode==Canvas.UP) helpTopic=(--helpTopic<0)?lastHelpTopic:helpTopic;
            else if (keyCode==Canvas.KEY_NUM8||keyCode==Canvas.DOWN) helpTopic=(++helpTopic>lastHelpTopic)?(byte)0:helpTopic;
            else if (keyCode==-6) { helpPage=1; game.textBox.reset(); }
            else if (keyCode==-7) { helpPage=0; game.textBox.reset();
                if (GameCore.state==3) screenState=0; else game.screenManager.state=3; }
        } else {
            // Text page: -6, down and key 8 page forward, up and key 2 page back, and -7 returns
            // to the list.
            if (keyCode==-6||keyCode==Canvas.DOWN||keyCode==Canvas.KEY_NUM8) game.textBox.nextPage();
            else if (keyCode==Canvas.UP||keyCode==Canvas.KEY_NUM2) game.textBox.previousPage();
            else if (keyCode==-7) helpPage=0;
        }
    }

    /** Toggle option screen (screenState 2). */
    public void drawToggleScreen(Graphics graphics) {
        TextPainter.drawText(graphics, strings[82],
            (GameCore.screenWidth - GameCore.textWidth(strings[82])) / 2, 10, 16766720);
        // One of two fixed lines is shown, depending on GameCore.soundOn.
        if (GameCore.soundOn) {
            TextPainter.drawText(graphics, strings[84],
                (GameCore.screenWidth - GameCore.textWidth(strings[84])) / 2, GameCore.screenHeight / 2, 0xFFFFFF);
        } else {
            TextPainter.drawText(graphics, strings[85],
                (GameCore.screenWidth - GameCore.textWidth(strings[85])) / 2, GameCore.screenHeight / 2, 0xFFFFFF);
        }
        GameCore.drawSoftKeys(graphics, (byte)6, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }
    public void handleToggleKey(int keyCode) {
        // -6 flips the sound setting. -7 leaves the same way as the help list.
        if (keyCode == -6) { GameCore.soundOn = !GameCore.soundOn; }
        else if (keyCode == -7) { if (GameCore.state==3) screenState=0; else game.screenManager.state=3; }
    }

    // ── Main menu screen ──
    private void drawSystemMenu(Graphics g) {
        // Dark background
        g.setColor(0x411930);
        // System menu on a solid colour: a list of six rows (screenState 0) or one of its
        // sub-screens.
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        if (screenState == 0) {
            int mainOpts[] = {147, 148, 80, 81, 82, 83};
            // lastMenuRow becomes 5, so menuRow 0..5 lines up with the switch cases below.
            lastMenuRow = (byte)(mainOpts.length - 1);
            // Six rows 30 px apart are centred: on a 320 px screen they start at y 70.
            int mainY = (GameCore.screenHeight - mainOpts.length * 30) / 2;
            for (int i = 0; i < mainOpts.length; i++) {
                // Highlight behind the selected option
                if (i == menuRow) {
                    dialog.draw(g, 10, null, (GameCore.screenWidth - 100) / 2, mainY + i * 30);
                }
                TextPainter.drawText(g, strings[mainOpts[i]],
                    (GameCore.screenWidth - GameCore.textWidth(strings[mainOpts[i]])) / 2,
                    mainY + i * 30 + 6, 0xFFFFFF);
            }
            GameCore.drawSoftKeys(g, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (screenState == 1) {
            drawSubMenu(g);
        } else if (screenState == 2) {
            drawToggleScreen(g);
        } else if (screenState == 3) {
            // State 3 asks for confirmation and state 4 shows a notice with only a back key.
            TextPainter.drawText(g, strings[86],
                (GameCore.screenWidth - GameCore.textWidth(strings[86])) / 2, GameCore.screenHeight / 2, 0xFFFFFF);
            GameCore.drawSoftKeys(g, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (screenState == 4) {
            TextPainter.drawText(g, strings[157],
                (GameCore.screenWidth - GameCore.textWidth(strings[157])) / 2, GameCore.screenHeight / 2, 0xFFFFFF);
            GameCore.drawSoftKeys(g, (byte)-1, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }
    }

    // ── Main menu keys ──
    private void handleSystemMenuKey(int keyCode) {
        // Row actions below depend on the shop flags.
        if (screenState == 0) {
            // Menu option navigation
            if (keyCode==Canvas.KEY_NUM2||keyCode==Canvas.UP) menuRow=(--menuRow<0)?lastMenuRow:menuRow;
            else if (keyCode==Canvas.KEY_NUM8||keyCode==Canvas.DOWN) menuRow=(++menuRow>lastMenuRow)?(byte)0:menuRow;
            else if (keyCode==-6) {
                switch (menuRow) {
                    case 0:
                        // Row 0 is refused with the notice during missions 0-12. Elsewhere it
                        // jumps to mission 100 at stage 0 when flags[1] is set; otherwise it shows
                        // the notice while flags[0] is 0, or opens billing product 1.
                        if (nextMission>=0 && nextMission<=12) { screenState=4; break; }
                        if (flags[1]==1) {
                            nextMission=100; nextStage=0; mapVariant=0;
                            startWipeIn();
                            game.player.resetKeys();
                            game.player.setFrame(0, 0, 0);
                        } else if (flags[0]==0) { screenState=4; }
                        else { enterState(0, 1); }
                        break;
                    case 1:
                        // Row 1 opens the shop when flags[2] is set and marks it as opened from
                        // the menu; otherwise it shows the notice or opens billing product 2 under
                        // the same flags[0] rule.
                        if (flags[2]==1) { activeMenu=8; buyCount=1; }
                        else if (flags[0]==0) { screenState=4; }
                        else { enterState(0, 2); }
                        break;
                    case 2:
                        // Row 2 and -7 both close the menu and reset it to row 0.
                        menuRow=0; screenState=0; activeMenu=0;
                        return;
                    case 3: screenState=1; break;
                    case 4: screenState=2; break;
                    case 5: screenState=3; break;
                }
            } else if (keyCode==-7) {
                menuRow=0; screenState=0; activeMenu=0;
                return;
            }
        } else if (screenState == 1) {
            handleSubMenuKey(keyCode);
        } else if (screenState == 2) {
            handleToggleKey(keyCode);
        } else if (screenState == 3) {
            // Confirming state 3 starts the covering wipe that changes to scene 2.
            if (keyCode == -6) {
                menuRow=0; screenState=0;
                startTransition();
            } else if (keyCode == -7) { screenState=0; }
        } else if (screenState == 4) {
            if (keyCode == -7) { screenState=0; }
        }
    }

    // ── Item list screens ──
    private void drawListScreen(Graphics graphics) {
        // Shop screen over the world. shopPage 0 picks buy or sell, 1 and 3 show the buy list (3
        // with the quantity pop-up), and 2 and 4 the sell list (4 with its pop-up). A shortage
        // notice can cover any of them.
        paintAll(graphics);
        int pw = 170, ph = 200;
        int px = (GameCore.screenWidth - pw) / 2, py = (GameCore.screenHeight - ph) / 2;
        int menuOf1 = py;
        if (shopPage == 0) {
            // Sub-state 0: choose a list
            dialog.draw(graphics, 0, null, px, py);
            int subOpts[] = {93, 94};
            int subY = (GameCore.screenHeight - subOpts.length * 30) / 2;
            for (int i = 0; i < subOpts.length; i++) {
                if (i == shopRow) {
                    dialog.draw(graphics, 10, null, (GameCore.screenWidth - 100) / 2, subY + i * 30);
                }
                TextPainter.drawText(graphics, strings[subOpts[i]],
                    (GameCore.screenWidth - GameCore.textWidth(strings[subOpts[i]])) / 2, subY + i * 30 + 6, 0xFFFFFF);
            }
            GameCore.drawSoftKeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (shopPage == 1 || shopPage == 3) {
            // Sub-state 1/3: full item list
            dialog.draw(graphics, 14, null, px, py);
            TextPainter.drawText(graphics, strings[93], px + 14, py + 13, 0xFFFFFF);
            // Animated icon
            graphics.setClip(px + pw - 30, py + 5, 9, 20);
            graphics.drawImage(images[6], px + pw - 30 - animTick / 2 % 4 * 9, py + 5, 0);
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            // Gold display
            TextPainter.drawNumber(graphics, game.player.money,
                px + pw - 85, py + 14, 9, false, 0xFFFFFF);
            // Refreshed on every draw from itemIds (18 entries), so shopRow must stay below this
            // for the description lookup.
            buyRowCount = (byte)itemIds.length;
            // Scroll arrow indicator
            int scrRange = 88;
            // The position indicator moves within 88 px as shopRow goes from 0 to the last row.
            int arrowY = ImageLoader.scale(shopRow, buyRowCount - 1, scrRange);
            graphics.setColor(0xFFFFFF);
            graphics.fillArc(px + 149 - 3, py + 37 - 3 + arrowY, 6, 6, 0, 360);
            graphics.setColor(0xFFFF00);
            graphics.drawArc(px + 149 - 3, py + 37 - 3 + arrowY, 6, 6, 0, 360);
            // Scroll window
            int scrollOf=shopRow>=buyRowCount-3?py-(buyRowCount-5)*20:shopRow>=2?py-(shopRow-2)*20:py;
            for (int i = 0; i < buyRowCount; i++) {
                int i2 = scrollOf + 30 + i * 20;
                if (i2 >= py + 30) {
                    if (i2 > py + 30 + 80) break;
                    // Item icon
                    drawSpriteCell(graphics, px + 22, i2 + 3, game.player.items[itemIds[i]][0]);
                    // Name and price columns
                    if (itemIds[i] <= 11) {
                        // Supplies (ids up to 11) are greyed once the count in column 6 reaches
                        // the limit in column 5, and their price is column 4, halved when flags[2]
                        // is set.
                        if (game.player.items[itemIds[i]][6] >= game.player.items[itemIds[i]][5]) {
                            TextPainter.drawOutlinedText(graphics, game.player.itemText(itemIds[i], 0),
                                px + 40, i2 + 5, 6710886, 4535371);
                        } else {
                            TextPainter.drawOutlinedText(graphics, game.player.itemText(itemIds[i], 0),
                                px + 40, i2 + 5, 0xFFFFFF, 4535371);
                        }
                        if (flags[2]==1) {
                            TextPainter.drawNumber(graphics, game.player.items[itemIds[i]][4] / 2, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                        } else {
                            TextPainter.drawNumber(graphics, game.player.items[itemIds[i]][4], px + 110, i2 + 5, 6, false, 0xFFFFFF);
                        }
                    } else {
                        // Gear is greyed once owned, with count 1, and costs column 4 times 1000:
                        // price 5 shows 5000, or 2500 when halved.
                        if (game.player.items[itemIds[i]][6]==1) {
                            TextPainter.drawOutlinedText(graphics, game.player.itemText(itemIds[i], 0),
                                px + 40, i2 + 5, 6710886, 4535371);
                        } else {
                            TextPainter.drawOutlinedText(graphics, game.player.itemText(itemIds[i], 0),
                                px + 40, i2 + 5, 0xFFFFFF, 4535371);
                        }
                        if (flags[2]==1) {
                            TextPainter.drawNumber(graphics, game.player.items[itemIds[i]][4] * 1000 / 2, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                        } else {
                            TextPainter.drawNumber(graphics, game.player.items[itemIds[i]][4] * 1000, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                        }
                    }
                    // Border on selected row
                    if (shopRow == i) drawCorners(graphics, px + 17, i2 + 2, 136, 18);
                }
            }
            // Description of the selected item
            if (game.textBox.needsText()) {
                // Indexes by shopRow, so shopRow must be a valid row of itemIds.
                short[] text = game.player.itemText(itemIds[shopRow], 1);
                // Filled once per reset with the text of the selected row's item.
                game.textBox.setText(text, 130, 60, false, 0, 0xFFFFFF);
            }
            game.textBox.draw(graphics, px + 20, py + 135, -2, 50, true);
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            // Quantity confirm popup
            if (shopPage == 3) {
                int pw2 = 176, ph2 = 70;
                int px2 = (GameCore.screenWidth - pw2) / 2, py2 = (GameCore.screenHeight - ph2) / 2;
                dialog.draw(graphics, 8, null, px2, py2);
                TextPainter.drawOutlinedText(graphics, strings[95],
                    px2 + (pw2 - GameCore.textWidth(strings[95])) / 2, py2 + 15, 0xFFFFFF, 4535371);
                // Pop-up with the chosen quantity between two arrows for left and right.
                TextPainter.drawNumber(graphics, quantity, px2 + 68, py2 + 35, 4, false, 0xFFFFFF);
                TextPainter.drawLeftArrow(graphics, px2 + 68 - 10, py2 + 36, 0xFFFFFF, 4535371, 5);
                TextPainter.drawRightArrow(graphics, px2 + 68 + 24 + 3, py2 + 36, 0xFFFFFF, 4535371, 5);
            }
            GameCore.drawSoftKeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else if (shopPage == 2 || shopPage == 4) {
            // Sub-state 2/4: owned items — same layout as the full list
            dialog.draw(graphics, 14, null, px, py);
            TextPainter.drawText(graphics, strings[94], px + 14, py + 13, 0xFFFFFF);
            graphics.setClip(px + pw - 30, py + 5, 9, 20);
            graphics.drawImage(images[6], px + pw - 30 - animTick / 2 % 4 * 9, py + 5, 0);
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            TextPainter.drawNumber(graphics, game.player.money,
                px + pw - 85, py + 14, 9, false, 0xFFFFFF);
            // Count owned items
            sellRowCount=0;
            // Counted on each paint; the key handler wraps shopRow with it.
            for(int i=0;i<game.player.itemCount();i++)
                if(game.player.items[i][6]>0)sellRowCount++;
            int scrRange0 = 88;
            int arrowY0 = ImageLoader.scale(shopRow, sellRowCount - 1, scrRange0);
            graphics.setColor(0xFFFFFF);
            graphics.fillArc(px + 149 - 3, py + 37 - 3 + arrowY0, 6, 6, 0, 360);
            graphics.setColor(0xFFFF00);
            graphics.drawArc(px + 149 - 3, py + 37 - 3 + arrowY0, 6, 6, 0, 360);
            // Scroll window
            if(shopRow>sellRowCount-1) shopRow=(byte)(sellRowCount-1);
            // As in paintSupplyList, the window scrolls only with more than five rows.
            int scrollOf0=sellRowCount>5?(shopRow>=sellRowCount-3?py-(sellRowCount-5)*20:shopRow>=2?py-(shopRow-2)*20:py):py;
            // Walk all items, listing only owned ones
            int s=-1; sellItem=-1;
            for(int i=0;i<game.player.itemCount();i++){
                // s is the catalogue index of the i-th owned item, found the same way as in
                // paintSupplyList.
                for(int s2=s+1;s2<game.player.itemCount();s2++) if(game.player.items[s2][6]>0){s=s2;break;} else s=-1;
                if(s==-1)break;
                int i2 = scrollOf0 + 30 + i * 20;
                if (i2 >= py + 30) {
                    if (i2 > py + 30 + 80) break;
                    drawSpriteCell(graphics, px + 22, i2 + 3, game.player.items[s][0]);
                    TextPainter.drawOutlinedText(graphics, game.player.itemText(s, 0),
                        px + 40, i2 + 5, 0xFFFFFF, 4535371);
                    // An equipped accessory or charm shows strings[22] instead of a price. Others
                    // show half the buy price: column 4 / 2 for supplies and column 4 * 1000 / 2
                    // for gear.
                    if(game.player.items[s][1]==8&&s-game.player.accessoryBase==game.player.accessory)
                        TextPainter.drawText(graphics, strings[22], px + 106, i2 + 5, 0xFF00);
                    else if(game.player.items[s][1]==9&&s-game.player.charmBase==game.player.charm)
                        TextPainter.drawText(graphics, strings[22], px + 106, i2 + 5, 0xFF00);
                    else if(s<=11) TextPainter.drawNumber(graphics, game.player.items[s][4]/2, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                    else TextPainter.drawNumber(graphics, game.player.items[s][4]*1000/2, px + 110, i2 + 5, 6, false, 0xFFFFFF);
                    // sellItem is what the sell keys act on, so it is valid only for the row drawn
                    // on the last paint.
                    if(shopRow==i) sellItem=(byte)s;
                    if(shopRow==i) drawCorners(graphics, px + 17, i2 + 2, 136, 18);
                    if(s==game.player.itemCount()-1) break;
                }
            }
            // Show description of hovered item
            if (game.textBox.needsText()) {
                short[] text;
                // sellItem is -1 when the selected row is not drawn or nothing is owned. The
                // list title is then used as the description.
                if(sellItem==-1) text=strings[94]; else text=game.player.itemText(sellItem, 1);
                game.textBox.setText(text, 130, 60, false, 0, 0xFFFFFF);
            }
            game.textBox.draw(graphics, px + 20, py + 135, -2, 50, true);
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            if (shopPage == 4) {
                int pw2 = 176, ph2 = 70;
                int px2 = (GameCore.screenWidth - pw2) / 2, py2 = (GameCore.screenHeight - ph2) / 2;
                dialog.draw(graphics, 8, null, px2, py2);
                TextPainter.drawOutlinedText(graphics, strings[96],
                    px2 + (pw2 - GameCore.textWidth(strings[96])) / 2, py2 + 15, 0xFFFFFF, 4535371);
                TextPainter.drawNumber(graphics, quantity, px2 + 68, py2 + 35, 4, false, 0xFFFFFF);
                TextPainter.drawLeftArrow(graphics, px2 + 68 - 10, py2 + 36, 0xFFFFFF, 4535371, 5);
                TextPainter.drawRightArrow(graphics, px2 + 68 + 24 + 3, py2 + 36, 0xFFFFFF, 4535371, 5);
            }
            GameCore.drawSoftKeys(graphics, (byte)0, (byte)1, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }

        // Notice popup (shared across all sub-states)
        if (noMoneyShown) {
            // Shortage notice over any shop page. It counts its own frames and closes after 21
            // paints.
            int pw2 = 176, ph2 = 70;
            int px2 = (GameCore.screenWidth - pw2) / 2, py2 = (GameCore.screenHeight - ph2) / 2;
            dialog.draw(graphics, 8, null, px2, py2);
            TextPainter.drawOutlinedText(graphics, strings[97],
                px2 + (pw2 - GameCore.textWidth(strings[97])) / 2, py2 + 25, 0xFFFFFF, 4535371);
            noMoneyTimer++;
            if (noMoneyTimer > 20) {
                noMoneyTimer = 0;
                noMoneyShown = false;
            }
        }
    }

    static final byte KEY_UP = 0x32;
    static final byte FRAME_13 = 13;
    private byte pendingIndex = -1;
    private byte previousIndex = -1;
    private byte targetIndex = -1;
    static final byte STEP_2 = 2;

    // 商店按键处理 - 根据当前子状态分发按键事件
    private void handleShopKey(int keyCode) {
        // Top bar: up and down wrap between its two entries.
        if (shopPage == 0) {
            if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                shopRow--;
                if (shopRow < 0) shopRow = 1;
            } else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
                shopRow++;
                if (shopRow > 1) shopRow = 0;
            } else if (keyCode == -6) {
                // Shop sub-states live in shopPage: 0 is the top bar, 1 the buy list, 3 the buy
                // quantity, 2 the sell list and 4 the sell quantity. Entering from the top bar
                // maps bar entry 0 to state 1 (buy) and entry 1 to state 2 (sell).
                shopPage = (byte) (shopRow + 1);
                shopRow = 0;
                quantity = 1;
                game.textBox.reset();
            } else if (keyCode == -7) {
                shopRow = 0;
                // A shop not opened from the menu resets the NPC's status and triggers the
                // "gameshop" script on leaving.
                if (buyCount == 0) {
                    game.scene.setStatus(npcSlot, (byte) 0);
                    game.script.trigger("gameshop");
                }
                buyCount = 0; // 重置购买标记
                activeMenu = 0;
                // In every case the script resumes and the world screen returns with the hero's
                // keys cleared.
                game.script.resume();
                game.player.resetKeys();
            }
        } else if (shopPage == 1) {
            if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                shopRow--;
                if (shopRow < 0) shopRow = (byte) (buyRowCount - 1);
                game.textBox.reset();
            } else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
                shopRow++;
                if (shopRow > buyRowCount - 1) shopRow = 0;
                game.textBox.reset();
            } else if (keyCode == -6) {
                // 购买商品
                if (game.player.items[itemIds[shopRow]][6] >= game.player.items[itemIds[shopRow]][5]) return;
                // Supplies open the quantity pop-up. Gear is bought once at its full price, or
                // half with flags[2], if money allows; otherwise the shortage notice shows.
                if (itemIds[shopRow] <= 11) {
                    System.out.println("买药品");
                    shopPage = 3;
                    quantity = 1;
                } else {
                    if (flags[2] == 1) {
                        if (game.player.money >= game.player.items[itemIds[shopRow]][4] * 1000 / 2) {
                            game.player.money -= game.player.items[itemIds[shopRow]][4] * 1000 / 2;
                            game.player.items[itemIds[shopRow]][6] = 1;
                        } else noMoneyShown = true;
                    } else {
                        if (game.player.money >= game.player.items[itemIds[shopRow]][4] * 1000) {
                            game.player.money -= game.player.items[itemIds[shopRow]][4] * 1000;
                            game.player.items[itemIds[shopRow]][6] = 1;
                        } else noMoneyShown = true;
                    }
                    System.out.println("买装备");
                }
                game.textBox.reset();
            } else if (keyCode == -7) {
                shopRow = 0;
                shopPage = 0;
                game.textBox.reset();
            }
        } else if (shopPage == 3) {
            // 购买数量选择
            if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT) {
                // Quantity wraps between 1 and the room left under the limit. With limit 99 and 95
                // owned, the choices are 1 to 4, and left from 1 goes to 4.
                quantity--;
                if (quantity < 1) {
                    quantity = (short) (game.player.items[itemIds[shopRow]][5] - game.player.items[itemIds[shopRow]][6]);
                }
            } else if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                quantity++;
                if (quantity > game.player.items[itemIds[shopRow]][5] - game.player.items[itemIds[shopRow]][6]) {
                    quantity = 1;
                }
            } else if (keyCode == -6) {
                // 确认购买
                if (flags[2] == 1) {
                    // Quantity purchases use the price column without the *1000 factor, and they
                    // halve after multiplying. For quantity 3 and price 5, the cost is 15, or 7 when
                    // halved.
                    if (game.player.money >= quantity * game.player.items[itemIds[shopRow]][4] / 2) {
                        // Buying adds quantity to the count and charges as described above; the
                        // list then returns with quantity 1.
                        game.player.items[itemIds[shopRow]][6] += quantity;
                        game.player.money -= quantity * game.player.items[itemIds[shopRow]][4] / 2;
                        shopPage = 1;
                        quantity = 1;
                    } else noMoneyShown = true;
                } else {
                    if (game.player.money >= quantity * game.player.items[itemIds[shopRow]][4]) {
                        game.player.items[itemIds[shopRow]][6] += quantity;
                        game.player.money -= quantity * game.player.items[itemIds[shopRow]][4];
                        shopPage = 1;
                        quantity = 1;
                    } else noMoneyShown = true;
                }
            } else if (keyCode == -7) {
                // Backing out leaves quantity at 0. Confirming a buy, or choosing a row in state 1,
                // sets it back to 1.
                quantity = 0;
                // The pop-up closes back to the buy list without buying.
                shopPage = 1;
            }
        } else if (shopPage == 2) {
            // 出售物品选择
            if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                shopRow--;
                if (shopRow < 0) shopRow = (byte) (sellRowCount - 1);
                game.textBox.reset();
            } else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
                shopRow++;
                if (shopRow > sellRowCount - 1) shopRow = 0;
                game.textBox.reset();
            } else if (keyCode == -6) {
                // 出售物品
                if (sellItem == -1) return;
                // Supplies open the quantity pop-up. One gear is sold for half its buy price
                // unless it is the equipped accessory or charm, which is kept.
                if (sellItem <= 11) {
                    System.out.println("卖药品");
                    shopPage = 4;
                    quantity = 1;
                } else {
                    if ((game.player.items[sellItem][1] == 8 && sellItem - game.player.accessoryBase == game.player.accessory) || (game.player.items[sellItem][1] == 9 && sellItem - game.player.charmBase == game.player.charm)) {
                    } else {
                        game.player.items[sellItem][6]--;
                        game.player.money += game.player.items[sellItem][4] * 1000 / 2;
                        System.out.println("卖装备");
                    }
                }
                game.textBox.reset();
            } else if (keyCode == -7) {
                shopRow = 0;
                shopPage = 0;
                game.textBox.reset();
            }
        } else if (shopPage == 4) {
            // 出售数量选择
            if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT) {
                quantity--;
                // Quantity wraps between 1 and the owned count.
                if (quantity < 1) quantity = game.player.items[sellItem][6];
            } else if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                quantity++;
                if (quantity > game.player.items[sellItem][6]) quantity = 1;
            } else if (keyCode == -6) {
                // 确认出售
                game.player.items[sellItem][6] -= quantity;
                // Here the price is halved before multiplying, so odd prices round down per unit.
                // For price 5 and quantity 3, the payout is 2*3 = 6.
                game.player.money += quantity * (game.player.items[sellItem][4] / 2);
                // When the last unit is sold, each quick slot that held this item is emptied.
                if (game.player.items[sellItem][6] <= 0) {
                    for (int k = 0; k < game.player.quickSlots.length; k++) {
                        if (game.player.quickSlots[k] == sellItem) game.player.quickSlots[k] = -1;
                    }
                }
                shopPage = 2;
                quantity = 1;
                game.textBox.reset();
            } else if (keyCode == -7) {
                quantity = 0;
                shopPage = 2;
            }
        }
    }

    // 检查任务完成条件
    private void checkQuestProgress() {
        // Objectives by mission: the listed scene ids must all be cleared, then the counter must
        // pass 50 with the hero neither busy nor locked, which gives a short pause before the
        // result screen. The counter keeps growing while the hero is busy, so the screen opens on
        // the first free frame after that.
        if (nextMission == 24 && dialogStep == 9 && active) {
            int slot1 = game.scene.find((short) 1);
            int slot2 = game.scene.find((short) 2);
            int slot3 = game.scene.find((short) 3);
            int slot4 = game.scene.find((short) 4);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) && game.scene.isCleared(slot4)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    game.script.running = false;
                    activeMenu = 9;
                    active = false;
                    game.textBox.reset();
                }
            }
        } else if (nextMission == 45 && dialogStep == 17 && active) {
            // 检查 0~9 号目标是否全部完成
            int[] slots = new int[10];
            for (int i = 0; i < 10; i++) {
                slots[i] = game.scene.find((short) i);
            }
            boolean allDone = true;
            for (int i = 0; i < 10; i++) {
                if (!game.scene.isCleared(slots[i])) {
                    allDone = false;
                    break;
                }
            }
            if (allDone && !game.player.isBusy() && !game.player.isLocked()) {
                // This sets dialogStep to 18, the value the 10 to 19 branch below
                // tests, and loads the next script step.
                game.gameplay.dialogStep = 18;
                // Loads script section 018 and jumps to its step 02 as soon as the first ten
                // targets are cleared, without the 50-frame pause.
                game.script.load("018");
                game.script.jumpTo("dh2_018_02");
                active = false;
            }
        } else if (nextMission == 45 && dialogStep == 18 && active) {
            // 检查 10~19 号目标是否全部完成
            int[] slots = new int[10];
            for (int i = 10; i < 20; i++) {
                slots[i - 10] = game.scene.find((short) i);
            }
            boolean allDone = true;
            for (int i = 0; i < 10; i++) {
                if (!game.scene.isCleared(slots[i])) {
                    allDone = false;
                    break;
                }
            }
            if (allDone) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    game.script.running = false;
                    activeMenu = 9;
                    active = false;
                    game.textBox.reset();
                }
            }
        } else if (nextMission == 72 && dialogStep == 27 && active) {
            int slot1 = game.scene.find((short) 0);
            int slot2 = game.scene.find((short) 1);
            int slot3 = game.scene.find((short) 2);
            int slot4 = game.scene.find((short) 3);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) && game.scene.isCleared(slot4)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    game.script.running = false;
                    activeMenu = 9;
                    active = false;
                    game.textBox.reset();
                }
            }
        } else if (nextMission == 115) {
            int slot1 = game.scene.find((short) 30);
            int slot2 = game.scene.find((short) 31);
            int slot3 = game.scene.find((short) 32);
            int slot4 = game.scene.find((short) 33);
            int slot5 = game.scene.find((short) 34);
            int slot6 = game.scene.find((short) 35);

            // Mission 115 needs scene ids 30 to 35, 116 needs 50 to 55, 117 needs 70 to 75, 118
            // needs 80 to 85, 119 needs 90 to 95, and 120 needs 80 to 89.
            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    // The challenge flag makes the reward, unlock and collection mark happen only once
                    // per mission. rewardItem holds the reward item shown on the status page.
                    if (game.player.challengeFlags[0] == 0) {
                        // challengeFlags[n] for missions 115 to 120 also stops updateScene from
                        // replaying the mission's intro.
                        game.player.challengeFlags[0] = 1;
                        game.player.rewardItem = 24;
                        game.player.unlock(24);
                        collection[10] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.textBox.reset();
                }
            }
        } else if (nextMission == 116) {
            int slot1 = game.scene.find((short) 50);
            int slot2 = game.scene.find((short) 51);
            int slot3 = game.scene.find((short) 52);
            int slot4 = game.scene.find((short) 53);
            int slot5 = game.scene.find((short) 54);
            int slot6 = game.scene.find((short) 55);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.challengeFlags[1] == 0) {
                        game.player.challengeFlags[1] = 1;
                        game.player.rewardItem = 16;
                        game.player.unlock(16);
                        collection[9] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.textBox.reset();
                }
            }
        } else if (nextMission == 117) {
            int slot1 = game.scene.find((short) 70);
            int slot2 = game.scene.find((short) 71);
            int slot3 = game.scene.find((short) 72);
            int slot4 = game.scene.find((short) 73);
            int slot5 = game.scene.find((short) 74);
            int slot6 = game.scene.find((short) 75);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.challengeFlags[2] == 0) {
                        game.player.challengeFlags[2] = 1;
                        game.player.rewardItem = 25;
                        game.player.unlock(25);
                        collection[8] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.textBox.reset();
                }
            }
        } else if (nextMission == 118) {
            // 带计时器的任务
            if (!Options.paused) timeLeft--;
            // At 0 the time-up screen opens and the objectives are not checked on that frame. A
            // pause leaves the time as it is.
            if (timeLeft <= 0) {
                activeMenu = 11;
                return;
            }
            int slot1 = game.scene.find((short) 80);
            int slot2 = game.scene.find((short) 81);
            int slot3 = game.scene.find((short) 82);
            int slot4 = game.scene.find((short) 83);
            int slot5 = game.scene.find((short) 84);
            int slot6 = game.scene.find((short) 85);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.challengeFlags[3] == 0) {
                        game.player.challengeFlags[3] = 1;
                        game.player.rewardItem = 18;
                        game.player.unlock(18);
                        collection[15] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.textBox.reset();
                }
            }
        } else if (nextMission == 119) {
            if (!Options.paused) timeLeft--;
            if (timeLeft <= 0) {
                activeMenu = 11;
                return;
            }
            int slot1 = game.scene.find((short) 90);
            int slot2 = game.scene.find((short) 91);
            int slot3 = game.scene.find((short) 92);
            int slot4 = game.scene.find((short) 93);
            int slot5 = game.scene.find((short) 94);
            int slot6 = game.scene.find((short) 95);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.challengeFlags[4] == 0) {
                        game.player.challengeFlags[4] = 1;
                        game.player.rewardItem = 27;
                        game.player.unlock(27);
                        collection[14] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.textBox.reset();
                }
            }
        } else if (nextMission == 120) {
            if (!Options.paused) timeLeft--;
            if (timeLeft <= 0) {
                activeMenu = 11;
                return;
            }
            int slot1 = game.scene.find((short) 80);
            int slot2 = game.scene.find((short) 81);
            int slot3 = game.scene.find((short) 82);
            int slot4 = game.scene.find((short) 83);
            int slot5 = game.scene.find((short) 84);
            int slot6 = game.scene.find((short) 85);
            int slot7 = game.scene.find((short) 86);
            int slot8 = game.scene.find((short) 87);
            int slot9 = game.scene.find((short) 88);
            int slot10 = game.scene.find((short) 89);

            if (game.scene.isCleared(slot1) && game.scene.isCleared(slot2) && game.scene.isCleared(slot3) &&
                game.scene.isCleared(slot4) && game.scene.isCleared(slot5) && game.scene.isCleared(slot6) &&
                game.scene.isCleared(slot7) && game.scene.isCleared(slot8) && game.scene.isCleared(slot9) &&
                game.scene.isCleared(slot10)) {
                counter++;
                if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                    if (game.player.challengeFlags[5] == 0) {
                        game.player.challengeFlags[5] = 1;
                        game.player.rewardItem = 19;
                        game.player.unlock(19);
                        collection[13] = 1;
                    }
                    activeMenu = 9;
                    active = false;
                    game.textBox.reset();
                }
            }
        } else if (nextMission == 122 && active) {
            // Mission 122 only waits for the pause and a free hero, then marks collection slot 12.
            counter++;
            if (counter > 50 && !game.player.isBusy() && !game.player.isLocked()) {
                activeMenu = 9;
                active = false;
                collection[12] = 1;
                game.textBox.reset();
            }
        } else if (nextMission == 121 && active) {
            if (!game.player.isBusy() && !game.player.isLocked()) {
                // Wave mission: the next step starts each time all twenty targets 0 to 19 are
                // cleared while the hero is free.
                int completed = 0;
                for (int i = 0; i < 20; i++) {
                    int slot = game.scene.find((short) i);
                    if (game.scene.isCleared(slot)) completed++;
                }
                if (completed >= 20) {
                    // phases runs 1, 3, 5 and so on up to 29 as waveCount goes from 0 to 14. At
                    // waveCount 15 it reaches 31 and the mission ends.
                    int phases = waveCount * 2 + 1;
                    if (phases > 30) {
                        activeMenu = 9;
                        active = false;
                        game.textBox.reset();
                        return;
                    } else {
                        game.script.load("048");
                        String id = "";
                        // Ids below 10 are zero-padded. waveCount 4 gives "dh2_048_09", and
                        // waveCount 5 gives "dh2_048_11".
                        if (waveCount * 2 + 1 < 10) {
                            id = "dh2_048_0" + (waveCount * 2 + 1);
                        } else {
                            id = "dh2_048_" + (waveCount * 2 + 1);
                        }
                        // After the jump, active is cleared so this check waits until it is armed
                        // again.
                        game.script.jumpTo(id);
                        waveCount++;
                        active = false;
                    }
                }
            }
        }

        // The latch is cleared on every call, whatever the mission.
        if (keyLatch != 0) keyLatch = 0;
    }

    // 空实现
    private void paintHelp(Graphics g) {}

    // 空实现
    private void handleIdleKey(int keyCode) {}

    // 绘制状态页面
    private void paintMissionEnd(Graphics g) {
        // Mission result over the world: score, three counts and any reward on the first page, or
        // the four lines of the -100 page.
        paintAll(g);

        int width = 170;
        int height = 200;
        int x = (GameCore.screenWidth - width) / 2;
        int y = (GameCore.screenHeight - height) / 2;

        dialog.draw(g, 0, null, x, y);
        game.player.refreshStats(false);

        // rewardItem == -100 selects the second page, with four fixed lines. -1 means there is no
        // reward line.
        if (game.player.rewardItem == -100) {
            TextPainter.drawText(g, strings[119], (GameCore.screenWidth - GameCore.textWidth(strings[119])) / 2, y + 50, 0xFFFFFF);
            TextPainter.drawText(g, strings[120], (GameCore.screenWidth - GameCore.textWidth(strings[120])) / 2, y + 75, 0xFFFFFF);
            TextPainter.drawText(g, strings[121], (GameCore.screenWidth - GameCore.textWidth(strings[121])) / 2, y + 100, 0xFFFFFF);
            TextPainter.drawText(g, strings[122], (GameCore.screenWidth - GameCore.textWidth(strings[122])) / 2, y + 125, 0xFFFFFF);
            TextPainter.drawOutlinedText(g, strings[51], (GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2, y + height - 30, 0xFFFFFF, 0xFF7800);
            return;
        }

        TextPainter.drawText(g, strings[108], (GameCore.screenWidth - GameCore.textWidth(strings[108])) / 2, y + 19, 0xFFFFFF);

        TextPainter.drawText(g, strings[102], x + 20, y + 39, 0xFFFFFF);
        // The score is shown over game.player.bgIndex with hint 2 between them.
        drawValueLabel(g, x + 150, y + 39, game.player.score, game.player.bgIndex, 2, 0xFFFFFF);

        TextPainter.drawText(g, strings[105], x + 20, y + 59, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 59, game.player.itemsCollected, 16, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawText(g, strings[106], x + 20, y + 79, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 79, game.player.enemiesDefeated, 13, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawText(g, strings[107], x + 20, y + 99, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 99, game.player.mapsExplored, 32, 0, 0x00FF00, 0xFFFFFF);

        if (game.player.rewardItem != -1) {
            TextPainter.drawText(g, strings[114], (GameCore.screenWidth - GameCore.textWidth(strings[114])) / 2, y + 119, 0xFFFFFF);
            TextPainter.drawText(g, game.player.itemText(game.player.rewardItem, 0), (GameCore.screenWidth - GameCore.textWidth(game.player.itemText(game.player.rewardItem, 0))) / 2, y + 139, 0xFFFF00);
        }

        TextPainter.drawOutlinedText(g, strings[51], (GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2, y + height - 30, 0xFFFFFF, 0xFF7800);
    }

    // 按 0 键关闭页面
    private void handleMissionEndKey(int keyCode) {
        // Key 0 first turns a reward page into the -100 page, and a second press closes the screen
        // and wipes to mission 100.
        if (keyCode == Canvas.KEY_NUM0) {
            if (game.player.rewardItem != -1 && game.player.rewardItem != -100) {
                game.player.rewardItem = -100;
                return;
            }
            activeMenu = 0;
            game.player.resetKeys();
            // The counter restarts so the next mission's pause counts from 0.
            counter = 0;
            // State is reset before startWipeIn, so the wipe starts from mission 100, nextStage 0.
            nextMission = 100;
            nextStage = 0;
            game.player.rewardItem = -1;
            startWipeIn();
        }
    }

    private void paintQuestInfo(Graphics g) {
        paintAll(g);

        int width = 170;
        int height = 200;
        int x = (GameCore.screenWidth - width) / 2;
        int y = (GameCore.screenHeight - height) / 2;

        dialog.draw(g, 0, null, x, y);
        TextPainter.drawText(g, strings[111], (GameCore.screenWidth - GameCore.textWidth(strings[111])) / 2, y + 19, 0xFFFF00);
        // Title from questText column 0 and the second line from column 2, both for
        // game.player.currentQuest.
        TextPainter.drawText(g, game.player.questText(game.player.currentQuest, 0), (GameCore.screenWidth - GameCore.textWidth(game.player.questText(game.player.currentQuest, 0))) / 2, y + 39, 0xFFFF00);

        TextPainter.drawText(g, strings[112], (GameCore.screenWidth - GameCore.textWidth(strings[112])) / 2, y + 59, 0xFFFFFF);
        TextPainter.drawText(g, game.player.questText(game.player.currentQuest, 2), (GameCore.screenWidth - GameCore.textWidth(game.player.questText(game.player.currentQuest, 2))) / 2, y + 79, 0xFFFFFF);

        TextPainter.drawOutlinedText(g, strings[51], (GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2, y + height - 30, 0xFFFFFF, 0xFF7800);
    }

    private void handleQuestInfoKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM0) {
            activeMenu = 0;
            game.player.resetKeys();
        }
    }

    // 统计页面
    private void paintTimeUp(Graphics g) {
        // Time-up page with the same figures as the mission result but no reward line.
        paintAll(g);
        game.player.refreshStats(false);

        int width = 170;
        int height = 200;
        int x = (GameCore.screenWidth - width) / 2;
        int y = (GameCore.screenHeight - height) / 2;

        dialog.draw(g, 0, null, x, y);
        TextPainter.drawText(g, strings[113], (GameCore.screenWidth - GameCore.textWidth(strings[113])) / 2, y + 19, 0xFFFFFF);

        TextPainter.drawText(g, strings[102], x + 20, y + 39, 0xFFFFFF);
        drawValueLabel(g, x + 150, y + 39, game.player.score, game.player.bgIndex, 0, 0xFFFFFF);

        TextPainter.drawText(g, strings[105], x + 20, y + 59, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 59, game.player.itemsCollected, 16, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawText(g, strings[106], x + 20, y + 79, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 79, game.player.enemiesDefeated, 13, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawText(g, strings[107], x + 20, y + 99, 0xFFFFFF);
        drawValueLabelColored(g, x + 150, y + 99, game.player.mapsExplored, 32, 0, 0x00FF00, 0xFFFFFF);

        TextPainter.drawOutlinedText(g, strings[51], (GameCore.screenWidth - GameCore.textWidth(strings[51])) / 2, y + height - 30, 0xFFFFFF, 0xFF7800);
    }

    /**
     * Key 0 returns to mission 100 at stage 0 with the gauge refilled and the action buttons set
     * to NO_ACTION.
     */
    private void handleTimeUpKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM0) {
            activeMenu = 0;
            game.player.resetKeys();
            counter = 0;
            nextMission = 100;
            nextStage = 0;
            game.player.gauge = game.player.gaugeMax;
            game.player.buttonImages = game.player.NO_ACTION;
            startWipeIn();
        }
    }

	final static short ITEM_DJTX       = 204;


	/**
	 * Hero-down screen. On its first entry with flags[0] set it offers billing product 3 instead,
	 * and the next paint with offerShown set shows the pages. Pages 0-2 show a prompt and the
	 * chosen reply; page 3 is a talk with a portrait that ends in one of two exits.
	 */
	private void drawHeroDown(Graphics gc) {
		// Runs enterState once: offerShown stays 1 until an intro exit path sets it back to 0.
		if (offerShown == 0 && flags[0] == 1) {
			enterState(0, 3);
			offerShown = 1;
			return;
		}
		
		gc.setColor(0); 
		gc.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight); 
		// Pages 0-2 share the four prompt lines. Page 0 adds the soft keys, and pages 1 and 2 add
		// their reply lines and count eventTimer.
		if (game.player.offerPage == 0 || game.player.offerPage == 1 || game.player.offerPage == 2)
		{
			TextPainter.drawText(gc, strings[139], (GameCore.screenWidth - GameCore.textWidth(strings[139])) / 2, 25, 0xFFFFFF); 
			TextPainter.drawText(gc, strings[140], (GameCore.screenWidth - GameCore.textWidth(strings[140])) / 2, 50, 0xFFFFFF);
			TextPainter.drawText(gc, strings[141], (GameCore.screenWidth - GameCore.textWidth(strings[141])) / 2, 75, 0xFFFFFF); 
			TextPainter.drawText(gc, strings[142], (GameCore.screenWidth - GameCore.textWidth(strings[142])) / 2, 100, 0xFFFFFF); 
			if (game.player.offerPage == 0)
			{
				GameCore.drawSoftKeys(gc, (byte) 2, (byte) 3, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
			}
			if (game.player.offerPage == 1)
			{
				TextPainter.drawText(gc, strings[143], (GameCore.screenWidth - GameCore.textWidth(strings[143])) / 2, 125, 0xFFFFFF); 
			}
			else if (game.player.offerPage == 2)
			{
				TextPainter.drawText(gc, strings[144], (GameCore.screenWidth - GameCore.textWidth(strings[144])) / 2, 125, 0xFFFFFF);
				TextPainter.drawText(gc, strings[145], (GameCore.screenWidth - GameCore.textWidth(strings[145])) / 2, 150, 0xFFFFFF);
			}
			if (game.player.offerPage == 1 || game.player.offerPage == 2)
			{
				eventTimer++;
			}
			// Chosen screens count 51 frames, then offerPage 3 moves on to the second page.
			if (eventTimer > 50)
			{
				eventTimer = 0;
				game.player.offerPage = 3;
			}
		}
		else 
		{
			// A null portrait marks the first frame of this page, so the talker, choice and
			// timer are reset once. Clearing it at the end re-arms that reset.
			if (portrait == null)
			{
				portrait = ImageLoader.loadImage("head8");
				game.talker.reset(); 
				choice = 0; 
				eventTimer = 0;
			} 
			TextPainter.drawText(gc, strings[115], (GameCore.screenWidth - GameCore.textWidth(strings[115])) / 2, GameCore.screenHeight / 4, 0xFFFFFF); 
			gc.drawImage(portrait, 0, GameCore.screenHeight - 70, 36);
			dialog.draw(gc, 7, null, 0, GameCore.screenHeight - 80);
			// The talker text is set once per reset. Choosing a reply resets the talker so the
			// reply text is loaded on the next paint.
			if (game.talker.needsText())
			{
				if (choice == 0) 
				{
					game.talker.setText(strings[116], GameCore.screenWidth - 50, game.talker.lineHeight() * 3, true, 0, 0xFFFFFF);
				}
				else if (choice == 1)
				{
					game.talker.setText(strings[117], GameCore.screenWidth - 50, game.talker.lineHeight() * 3, true, 0, 0xFFFFFF);
				}
				else if (choice == 2)
				{
					game.talker.setText(strings[118], GameCore.screenWidth - 50, game.talker.lineHeight() * 3, true, 0, 0xFFFFFF);
				}
			}
			game.talker.draw(gc, 25, GameCore.screenHeight - 62); 
			if (choice == 0)
			{
				GameCore.drawSoftKeys(gc, (byte) 2, (byte) 3, 0xFFFFFF, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
			}
			// Only replies 1 and 2 are timed, so the question page waits for a key.
			if (choice == 1 || choice == 2)
			{
				eventTimer++; 
			}
			if (eventTimer > 50)
			{
				portrait = null;
				eventTimer = 0;
				game.talker.reset();
				// Reply 1 sets exitRequested and wipes to the scene load, where updateScene
				// decides the target. Reply 2 sends the game to mission 100 with a full gauge.
				if (choice == 1) 
				{
					offerShown = 0;
					exitRequested = true;
					startWipeIn();
				}
				else if (choice == 2)
				{
					offerShown = 0;
					nextMission = 100;
					nextStage   = 0;
					game.player.gauge = game.player.gaugeMax;
					startWipeIn(); 
				}
			}    
		}
	}

	/**
	 * On pages 0-2, -6 chooses page 1 and sets every status flag, and -7 chooses page 2. On the
	 * talk page the first soft key picks reply 1 or 2, and after that keys are ignored.
	 */
	private void handleHeroDownKey(int num) {
		if (game.player.offerPage == 0 || game.player.offerPage == 1 || game.player.offerPage == 2)
		{
			if (num == -6) 
			{
				game.player.offerPage = 1;
				for(int i = 0; i <game.player.statusFlags.length; i++)
				{
					game.player.statusFlags[i] = 1;
				}
			}
			else if (num == -7)
			{
				game.player.offerPage = 2;
			}
		}
		else if (choice == 0) 
		{
			if (num == -6) 
			{
				choice = 1; 
				game.talker.reset();
			}
			else if (num == -7)
			{
				choice = 2; 
				game.talker.reset();
			}
		}
	}

	/**
	 * Loads mission stageId's title and body from mission.str: entries 2n and 2n + 1, so stage 9
	 * reads entries 18 and 19. The whole table is loaded on every call and dropped once the two
	 * entries are kept.
	 */
	private void loadMission(int stageId) {
		infoText = new short[2][];

		short[][] temp = GameCore.loadStrings("mission.str"); 
    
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
		// The label bobs 1, 2, 3 and 2 px below y, changing every two paints.
		int[] offsets = {1, 2, 3, 2};
		TextPainter.drawText(gc, strings[123 + index], x - GameCore.textWidth(strings[123 + index]) / 2, y + offsets[animTick / 2 % offsets.length], 0xFFFFFF);
	}

	/**
	 * Key presses go to the current screen's handler. In the world screen the script sees the key
	 * first, and the hero handles it only while Options.locked is false.
	 */
	public void keyPressed(int key) 
	{
		switch (activeMenu) {
		case 0:
			game.script.onKey(key); 
			if (!Options.locked) 
			{
				// Key 1 opens the map, -7 the tab panel and -6 the system menu. Each also stops a
				// walking hero when handleIdleKey(0) returns 1.
				if (key == Canvas.KEY_NUM1) 
				{
					mapScroll = 0; 
					activeMenu = 7;
					if (game.player.handleIdleKey(0) == 1) 
					{
						game.player.walking = false;
						game.player.setFrame(0, 0, 0); 
					}
				}
				else if (key == -7) 
				{
					activeMenu = 1;
					if (game.player.handleIdleKey(0) == 1)
					{
						game.player.walking = false;
						game.player.setFrame(0, 0, 0); 
					}            
				}
				else if (key == -6)
				{
					activeMenu = 2; 
					if (game.player.handleIdleKey(0) == 1)
					{
						game.player.walking = false;
						game.player.setFrame(0, 0, 0); 
					}
				}
				else if (npcSlot!=-1 && game.scene.getStatus(npcSlot) == 0 && game.player.handleIdleKey(0) == 0 && (key == Canvas.KEY_NUM0)) {
					// Key 0 next to an NPC with status 0, while the hero is idle, sets its status
					// to 1.
					game.scene.setStatus(npcSlot, (byte)1);
				}
				else if (doorSlot != -1 && key == Canvas.KEY_NUM0 && game.player.handleIdleKey(0) == 0) 
				{
					// At story step 32, a door whose count is 6 leads to mission 94 and advances
					// the story to 33, taking priority over the shop-flag check.
					if (dialogStep == 32 && game.scene.getCount(doorSlot) == 6) {
						dialogStep = 33;
						nextMission = 94;
						nextStage = 0;
						doorSlot = -1;
						startWipeIn();
						break;
					}
					// Without flags[0], a door opens billing product 0 instead of travelling.
					if (flags[0] == 0) 
					{
						enterState(0, 0);
						return;
					}
					// Otherwise the door's status is the target mission and its value the entry
					// point, and the wipe to the scene load starts.
					nextMission = game.scene.getStatus(doorSlot);
					nextStage   = game.scene.getValue(doorSlot);
					doorSlot = -1;
					startWipeIn(); 
				}
				else 
				{
					game.player.handleOtherKey(key);
				}
			}
			break;
		case 2: 
			handleSystemMenuKey(key);
			break;
		case 5: 
			handleSelectKey(key);
			break;
		case 1: 
			handlePanelKey(key);
			break;
		case 4:
			handleLevelUpKey(key);
			break;
		case 6:
			handleSavePromptKey(key);
			break;
		case 10:
			handleQuestInfoKey(key);
			break;
		case 7: 
			mapKeyToScroll(key);
			break;
		case 8: 
			handleShopKey(key); 
			break;
		case 9: 
			handleMissionEndKey(key);
			break;
		case 11: 
			handleTimeUpKey(key);
			break;
		case 12:
			handleHeroDownKey(key);
			break;
		case 13: 
			handleIdleKey(key);
			break;
		}
	}

	/**
	 * Releases matter only in the world screen, where they go to the hero unless input is locked
	 * or the key is -7, and in the map, where they stop scrolling.
	 */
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
				break; 
			}
			game.player.handleReleaseKey(key);
			break;
		case 7: 
			resetScrollCommand(key); 
			break;    
		}
	}

	/**
	 * Keys for the billing screen go to handleBillingScreenKey.
	 */
	public void handleKey(int key)
	{
		handleBillingScreenKey(key);
	}

	public void onPointerPressed(int x) {}
	public void onPointerDragged(int x, int y) {}
	public void onPointerReleased(int x, int y) {}
	public void onSizeHint(int x, int y) {}
	public void onScrollHint(int x, int y) {}

	public void resetStats(byte id, int value) {
		// Only id 1 clears level, experience, money and the enemy count.
		if (id == 1) 
		{
			game.player.level = 0;
			game.player.exp   = 0;
			game.player.money  = 0;
			game.player.enemiesDefeated = 0;
		}
	}

	public void paint(Graphics gc) 
	{
		// The game prepares the frame first, then the current screen draws.
		game.prePaint(gc); 

		switch (activeMenu) {
		case 0:
			drawScene(gc);
			break;
		case 1: 
			paintPanel(gc);
			break;
		case 2:
			drawSystemMenu(gc);
			break;
		case 3: 
			paintAll(gc);
			// While a covering wipe runs the world is drawn frozen under it, and the wipe ends in
			// the scene change.
			drawWipeByMode(gc);
			break;
		case 4:
			drawLevelUp(gc);
			break;
		case 5: 
			drawWinPanel(gc);
			break;
		case 6: 
			drawSavePrompt(gc);
			break;
		case 10: 
			paintQuestInfo(gc);
			break;
		case 7: 
			drawMapPanel(gc);
			break;
		case 8: 
			drawListScreen(gc);
			break;
		case 9: 
			paintMissionEnd(gc);
			break;
		case 11: 
			paintTimeUp(gc);
			break;
		case 12:
			drawHeroDown(gc);
			break;
		case 13: 
			paintHelp(gc);
			break;
		}

		// The reveal wipe draws after any screen, so it covers whatever screen the scene change
		// opened.
		drawWipe(gc); 

		// One tick per paint, on every screen.
		animTick++;
	}


	public int addSprite(int type, int subType, int state, int posX, int posY, boolean obs, int hp, int speed, int item) 
	{
		// The slot is chosen before writing. If it holds a visible sprite of kind CODE_QTE, one
		// slot is skipped, so that sprite is not overwritten. Example with 8 slots and the cursor
		// on an occupied 7: the sprite goes into slot 0 and the cursor moves to 1.
		int ret = spriteCursor;
		// Skip the current slot while it still holds a visible sprite of kind 301
		if (game.sprites.isVisible(ret) && game.sprites.getKind(ret) == CODE_QTE) 
		{
			spriteCursor = ++spriteCursor > game.sprites.count() - 1 ? 0 : spriteCursor;
			ret = spriteCursor; 
		}    

		// The new sprite gets its type, sub-type, position, obstacle flag, hp, speed and state,
		// and then the frame from item.
		game.sprites.setSprite(spriteCursor, posX, posY, (short) type, (byte) subType, (byte) 0, obs, "", (byte) hp, (byte) speed, (byte) state, (short) -1); 

		game.sprites.setFrame(spriteCursor, (short) item);

		spriteCursor = ++spriteCursor > game.sprites.count() - 1 ? 0 : spriteCursor;

		// The returned index is the slot actually written.
		return ret;
	}

	// wipe effects

	public void startWipeOut() {
		// Starts the reveal. drawWipe runs it on each paint until it sets wipeActive false,
		// starting from full squares (phase 16) or 32 for the bar style.
		wipeActive = true;
		phase = 16;
		wipeFrames = 0;
		if (wipeStyle == 1) phase = 32;
		// Sets barSlide to 1, so only slideInBars will draw; slideOutBars returns false until
		// initScroll runs.
		resetScroll();
	}

	/**
	 * Starts the covering wipe: screen 3 draws it over the frozen world, and it ends in scene 2.
	 * initScroll puts the bars right of the screen for the sliding style.
	 */
	public void startTransition() {
		phase = 0;
		activeMenu = 3;
		initScroll();
		// sceneAfterWipe is the scene passed to changeScene when the outgoing wipe finishes: 2 here, 3 for
		// startWipeIn.
		sceneAfterWipe = 2;
	}

	/**
	 * Covering wipe that ends in scene 3. Callers set nextMission and nextStage before calling it.
	 */
	public void startWipeIn() {
		phase = 0;
		activeMenu = 3;
		initScroll();
		sceneAfterWipe = 3;
	}



	// *******MODE WIPES*********

	private void drawCircleWipe(Graphics gc) 
	{  
		// Squares of side phase centred on each 16 px grid cell, which cover the screen at 16.
		// After a 10-frame hold they shrink by 2 per frame and vanish after 8 more frames.
		for (int x = 0; x <= GameCore.screenWidth / wipeCell; x++)
			for (int y = 0; y <= GameCore.screenHeight / wipeCell; y++)
				gc.fillRect(wipeCell / 2 + (x * wipeCell) - (phase / 2), wipeCell / 2 + (y * wipeCell) - (phase / 2), phase, phase);

		if (wipeFrames > 10) 
			phase-=2;  

		if (phase < 0) {
			phase = 0; 
			wipeActive = false;
		}

		wipeFrames++;
	}

	private void drawBarWipe(Graphics gc) 
	{
		// Bars grow leftward from the right edge. Column k appears once phase - 8 > k, and each
		// bar is phase - k wide. After a 10-frame hold phase drops by 1 per frame until the wipe
		// ends at 0.
		for (int k = 0; k < GameCore.screenWidth / wipeCell; k++)        
			if (phase - wipeCell / 2 > k) 
				gc.fillRect(GameCore.screenWidth - k * wipeCell - wipeCell, 0, phase - k, GameCore.screenHeight);

		if (wipeFrames > 10) { phase--; }
		if (phase <= 0) { wipeActive = false;}
		wipeFrames++;
	}

	/**
	 * Runs the reveal wipe of the current style while one is active.
	 */
	private void drawWipe(Graphics gc)
	{
		if (!wipeActive) return;
		gc.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		gc.setColor(0x000000);
		switch (wipeStyle)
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

	/**
	 * Prepares the sliding reveal: the bar edge at 0, the black hold counted from 0, and only
	 * slideInBars allowed to draw.
	 */
	public void resetScroll() {
		barX = 0;
		wipeFrames = 0;
		barSlide = 1; 
	}

	/**
	 * The bars start past the right edge by one image width, so the covering slide enters from off
	 * screen.
	 */
	public void initScroll() {
		barX = GameCore.screenWidth + loadingImage.getWidth();
		barSlide = 2; 
	}

	//Slide the bars leftward until they cover the screen
	public boolean slideOutBars(Graphics gc) 
	{ 
		// Returns false without drawing unless initScroll armed this direction.
		if (barSlide != 2)
		{
			return false;
		} 

		// One row per image height, with one extra row to cover the bottom. Odd rows use the image
		// with transform 1. The fill reaches from the edge past the right side.
		for(int k = 0; k < (GameCore.screenHeight / loadingImage.getHeight()) + 1; k++) {
			if (k % 2 == 0) {
				// rowOffsets gives each row a horizontal offset, cycling by k; with {0} every row
				// lines up.
				gc.drawImage(loadingImage, barX - loadingImage.getWidth() - rowOffsets[k % rowOffsets.length], k * loadingImage.getHeight(), 0); 
			} else if (k % 2 == 1) {
				ImageLoader.drawTransformed(loadingImage, gc, 1, barX - loadingImage.getWidth() - rowOffsets[k % rowOffsets.length], k * loadingImage.getHeight());   
			}
			gc.fillRect(barX - rowOffsets[k % rowOffsets.length], k * loadingImage.getHeight(), GameCore.screenWidth + rowOffsets[k % rowOffsets.length] + 30, loadingImage.getHeight()); 
		}
		// 30 px per frame. On a 240 px screen with a 30 px image, barX starts at 270 and reaches
		// -30 on the tenth call, which returns true.
		barX -= 30; 
		if (barX <= -30) 
		{
			return true;
		} 
		return false;
	}

	//After a short black pause, slide the bars to the right to uncover the screen
	public boolean slideInBars(Graphics gc) { 
		// Returns false without drawing unless resetScroll armed this direction.
		if (barSlide != 1)
		{
			return false;
		}
		// Holds a full black screen for 10 frames, counted in wipeFrames from resetScroll, before
		// uncovering.
		if (wipeFrames < 10) {
			gc.setColor(0x000000); 
			gc.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			wipeFrames++;
			return false;
		}


		// The bars cover everything right of barX, so moving them right uncovers the screen from
		// the left.
		for(int k = 0; k < (GameCore.screenHeight / loadingImage.getHeight()) + 1; k++) {
			if (k % 2 == 0) {
				gc.drawImage(loadingImage, barX - loadingImage.getWidth() - rowOffsets[k % rowOffsets.length], k * loadingImage.getHeight(), 0); 
			} else if (k % 2 == 1) {
				ImageLoader.drawTransformed(loadingImage, gc, 1, barX - loadingImage.getWidth() - rowOffsets[k % rowOffsets.length], k * loadingImage.getHeight());   
			}
			gc.fillRect(barX - rowOffsets[k % rowOffsets.length], k * loadingImage.getHeight(), GameCore.screenWidth + rowOffsets[k % rowOffsets.length], loadingImage.getHeight()); 
		}

		// On a 240 px screen barX goes 0, 30, ... 270 and the ninth call ends the wipe.
		barX += 30;  
		if (barX >= GameCore.screenWidth + 30) 
		{
			wipeActive = false;
			return true;
		}
		return false;
	}



	private void drawWipeByMode(Graphics gc) {
		gc.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		gc.setColor(0x000000);
		// Covering wipes: squares grow by 2 per paint until above 16, bars grow by 1 until 32, and
		// the slide runs until slideOutBars reports cover. Each then calls GameCore.changeScene
		// with sceneAfterWipe.
		switch (wipeStyle) 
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
				// Only the sliding style ends here, and it leaves wipeActive unchanged;
				// startWipeOut sets it for the reveal.
				GameCore.changeScene((byte) sceneAfterWipe);
			}
			break;  
		}
	}

	// function for each specific wipe effect
	private void drawCircleOut(Graphics gc) 
	{ 
		// Same grid of squares as drawCircleWipe, growing from 0 by 2 per paint, so it covers
		// after 9 paints.
		for (int x = 0; x <= GameCore.screenWidth / wipeCell; x++)
			for (int y = 0; y <= GameCore.screenHeight / wipeCell; y++)
				gc.fillRect(wipeCell / 2 + (x * wipeCell) - (phase / 2), wipeCell / 2 + (y * wipeCell) 
					    - (phase / 2), phase, phase); 

		phase+=2;

		if (phase > wipeCell) 
		{
			phase = 0; 
			wipeActive = false;
			GameCore.changeScene((byte) sceneAfterWipe);
		}
	}

	private void drawBarOut(Graphics gc) 
	{ 
		// Same bars as drawBarWipe, growing by 1 per paint, so the scene changes on the 32nd
		// paint.
		for (int k = 0; k < GameCore.screenWidth / wipeCell; k++)
			if (phase - wipeCell / 2 > k) 
				gc.fillRect(GameCore.screenWidth - k * wipeCell - wipeCell, 0, phase - k, GameCore.screenHeight); 

		phase++;

		if (phase >= wipeCell * 2) 
		{
			phase = 0;
			wipeActive = false;
			GameCore.changeScene((byte) sceneAfterWipe);
		}
	}

	/**
	 * Keeps the game core that every method here reads. loadResources is a separate call.
	 */
	public GameSettings(GameCore game) 
	{
		this.game = game;
	}

	/**
	 * Only drops the core reference, so no method that reads game can run after this.
	 */
	public void release() 
	{
		game = null;
	}
}
