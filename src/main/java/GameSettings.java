import java.io.IOException;
import javax.microedition.lcdui.Image;

import engine.res.ImagePack;
import engine.res.ItemRegistry;
import engine.text.dialog.DialogFrame;
import engine.ui.panel.HudPanel;

/**
 * Holds the game's fixed ids and tuning values together with the mutable scene, menu and loading
 * state of one game session.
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

    private byte gameStage = 2;

    static final byte ITEM_NONE = 0;

    /**
     * These ids, together with A_DefaultLoginFrom and ZB, are the keys initSkillsAndItems
     * registers with ItemRegistry, so changing a value changes which key that resource is filed
     * under.
     */
    static final short ANTIDOTE = 200;
    static final short MEDICINE = 201;
    static final short WEAPONCKOIN = 202;
    static final short DMKN = 203;
    static final short EMPD = 204;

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

    static final short A_DefaultLoginFrom = 301;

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

    DialogFrame dialog;

    Image[] uiImages;

    Image[] images;
    Image[] skillImages;

    private int mode = 0;
    public int progress = 0;
    public byte menuIndex = 0;
    public byte subMenuIndex = 0;
    public boolean menuShown = false;
    public boolean confirmShown = false;
    public boolean infoShown = false;
    private Image[] bannerImages;
    public short[][] strings;
    private short[][] menuIcons = {{47}, {37}, {62}, {58}};

    public static Image SPLASH_IMAGE = null;

    /**
     * These are static, so they outlive any one instance. A nextMission of -1 makes the next
     * updateScene treat the session as a new game and play the opening scene.
     */
    public static byte nextMission = -1;
    public static byte nextStage = 0;
    public static byte mode2 = 0;

    byte lastSceneId = -1;
    byte floatingId = -1;

    int elapsedFrames = 0;

    byte colorIndex = 0;

    byte heroLevel = 0;

    byte dialogStep = 0;

    byte[] flags2;

    int animTick2 = 0;

    private byte actionIndex = 0;

    private short[][] gridCells;

    Image loadingImage = null;

    short[][] buttons;

    short layoutWidth;
    short layoutHeight;
    short mapOffsetX;
    short mapOffsetY;

    byte cameraTarget = -1;
    byte hudPanel = -1;

    byte[] inventory;
    byte skillPending = 0;
    byte itemPending = 0;

    short[][] infoText;

    int timeLeft = -1;

    HudPanel adPlayer;
    byte fadeLevel = 0;

    byte fadeSpeed = 0;
    byte menuOpen = 0;
    int scrollX = 0;
    byte scrollState = 0;

    int scoreTotal = 0;
    byte[] flags = null;
    byte buyCount = 0;
    byte equipSlot = 0;
    byte adShown = 0;
    boolean shopOpened = false;
    int dialogTimer = 0;

    private byte bgKind = 0;
    private int bgFrame = 0;
    private Image[] bgImages = null;
    private byte bgIndex = 0;
    private byte bgLoaded = -1;
    boolean bgValid = false;

    private short[][] mapTiles;
    private Image[] bossImages = null;

    private short[][] rainDrops;
    boolean rainActive = false;
    byte dropChance = 0;

    byte cursor = 0;
    byte panelMode = 0;
    byte selectedSlot = 0;

    int[] levelCurve = {1, 2, 3, 2, 4, 5, 9, 11, 13};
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
    boolean exitFlag = false;
    boolean hasReward = false;
    byte dialogMode = 0;
    byte attackMode = 0;
    byte effectType = 0;
    byte maxOption = 0;
    byte bossState = 0;
    byte luckRoll = 0;
    byte defaultView = 0;
    byte screenState = 0;

    private byte barState = 0;
    private byte cooldown = 0;
    private byte dropMode = 0;
    private short amount = 0;
    private boolean freezeFlag = false;
    private int bulletCount = 0;
    private byte difficulty = 0;
    private byte hoveredIndex = 0;

    int[] itemIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 20, 21, 22};

    int counter = 0;
    boolean active = false;
    byte keyLatch = 0;
    int spawnCount = 0;

    Image cursorImage;
    byte choice = 0;

    int eventTimer = 0;
    int rangeValue = 0;

    byte armorType = 0;

    int[] spawnQueue = {0};

    GameCore game;
    static byte activeMenu = 0;

    public int animTick = 0;

    static final byte STATE_IDLE2 = 0;
    static final byte TRANS_FADE = 1;
    static final byte KEY_UP_ALT = 2;
    static final byte TRANS_WIPE = 3;

    private final byte spawnDelay;
    private byte phase;
    private boolean active2;
    private int tempX;
    private int tempY;
    public boolean exitRequested;

    /**
     * uiImages must be loaded before the DialogFrame is built, because the frame is constructed
     * from them.
     */
    public void loadResources() {
        uiImages = ImagePack.loadImages("/da/ui.dat");
        // A failed read is only printed, so dialog, and loadingImage below, can stay null after
        // this method returns.
        try {
            dialog = new DialogFrame(uiImages, "/dh2.bin");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        images = new Image[13];
        for (int i = 0; i < images.length; i++) {
            images[i] = ImageLoader.loadImage("ui_" + i);
        }

        SPLASH_IMAGE = ImageLoader.loadImage("soft");

        try {
            loadingImage = Image.createImage("/00000.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        strings = GameCore.loadTable("game.str");
        // The palette is set after the panel is created, and it comes from the shared colors
        // array.
        adPlayer = new HudPanel(GameCore.hudId, 0, 25);
        HudPanel.setPalette(colors);
    }

    /**
     * Call this at most once after loadResources. It nulls adPlayer, so a second call would
     * dereference null.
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
        adPlayer.release();
        adPlayer = null;
    }

    /**
     * Registers the hero and item resources, then allocates the per-session arrays. The inventory
     * starts with only slot 0 set to 1.
     */
    public void initSkillsAndItems() {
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
        ItemRegistry.register(EMPD, "djtx", 5);
        game.tick();
        ItemRegistry.register(A_DefaultLoginFrom, "qte", 7);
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
        flags2 = new byte[100];
        game.tick();

        gridCells = new short[10][6];
        game.tick();
        for (int i = 0; i < gridCells.length; i++) {
            for (int j = 0; j < gridCells[i].length; j++) {
                gridCells[i][j] = -1;
                game.tick();
            }
        }

        inventory = new byte[16];
        for (int i = 0; i < inventory.length; i++) {
            inventory[i] = 0;
        }
        inventory[0] = 1;

        // On a slot that has never been written, the probe's first byte is -1, and flags keeps its
        // four zero bytes.
        flags = new byte[4];
        // shop data is only loaded when the slot has been written before
        byte[] temp = SaveStore.readSlot((byte) 2, 1);
        if (temp[0] != (byte) -1) {
            flags = SaveStore.readSlot((byte) 2, flags.length);
            System.out.println("读取商城存档");
            for (int i = 0; i < flags.length; i++) {
                System.out.println("ShopData[" + i + "]:" + flags[i]);
            }
        }
    }

    /**
     * Releases what initSkillsAndItems allocated, plus the background of the current bgKind.
     * Resetting nextMission to -1 means the next updateScene starts over from the opening scene.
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
        if (gridCells != null) {
            for (int i = 0; i < gridCells.length; i++) {
                if (gridCells[i] != null) {
                    gridCells[i] = null;
                    game.tick();
                }
            }
            gridCells = null;
            game.tick();
        }

        flags2 = null;
        game.tick();

        releaseBackground(bgKind);
        game.tick();

        nextMission = -1;
    }

    /** Plays the story scene due for the current mission, then loads its layout, music and start position. */
    public void updateScene() {
        active = false;

        // This runs before the scene chain. If it forces nextMission to 100, the chain's
        // mission-100 checks already apply in this same call.
        if (exitRequested) {
            exitRequested = false;

            if (!game.hud.isPlaying()) {
                nextMission = 100;
                game.tick();
                mode2 = 0;
                game.tick();
                nextStage = 0;
                game.tick();
                game.hud.gauge = game.hud.gaugeMax;
            }
        }
        if (infoText != null) {
            for (int i = 0; i < infoText.length; i++) {
                if (infoText[i] != null) {
                    infoText[i] = null;
                }
            }
            infoText = null;
        }

        // On the first call of a session, this plays the opening scene and moves to mission 0.
        // With dialogStep still 0, none of the branches below match, so only the opening plays.
        if (nextMission == -1) {
            game.script.setSection("001");
            game.tick();
            game.script.playScene("dh2_001_01");
            game.tick();
            nextMission = 0;
            game.tick();
            mode2 = 0;
            game.tick();
            nextStage = 0;
            game.tick();
            bgKind = 1;
            game.tick();
            game.hud.reset();
            game.tick();
        }

        // Story scenes are gated on a dialogStep and nextMission pair. Each branch advances
        // dialogStep by exactly one, and because this is one else-if chain, at most one scene
        // plays per call. Steps with no branch here (2, 4, 12, 16, 17, ...) are never advanced by
        // this method. Steps 33 and 34 both wait for mission 94, so two visits to mission 94 play
        // "033" and then "034". Section names do not follow the step numbers; for example, step 6
        // plays "013".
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
        } else if (game.hud.challengeFlags[0] == 0 && nextMission == 115) {
            game.script.setSection("041");
            game.tick();
            game.script.playScene("dh2_041_01");
            game.tick();

            loadMission(10);
        } else if (game.hud.challengeFlags[1] == 0 && nextMission == 116) {
            game.script.setSection("042");
            game.tick();
            game.script.playScene("dh2_042_01");
            game.tick();

            loadMission(11);
        } else if (game.hud.challengeFlags[2] == 0 && nextMission == 117) {
            game.script.setSection("043");
            game.tick();
            game.script.playScene("dh2_043_01");
            game.tick();

            loadMission(12);
        } else if (game.hud.challengeFlags[3] == 0 && nextMission == 118) {
            game.script.setSection("044");
            game.tick();
            game.script.playScene("dh2_044_01");
            game.tick();

            loadMission(13);
        } else if (game.hud.challengeFlags[4] == 0 && nextMission == 119) {
            game.script.setSection("045");
            game.tick();
            game.script.playScene("dh2_045_01");
            game.tick();

            loadMission(14);
        } else if (game.hud.challengeFlags[5] == 0 && nextMission == 120) {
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

            itemPending = 1;
            loadMission(17);
        }

        if (nextMission == 0 || nextMission == 1 || (nextMission >= 95 && nextMission <= 106 && nextMission != 100) || nextMission == 100
                || (nextMission >= 13 && nextMission <= 24) || (nextMission >= 25 && nextMission <= 35)) {
        } else if (nextMission == 121) {
        }

        // The HUD is hidden by default and shown again only for missions 0 to 12.
        game.hud.visible = false;
        // Each mission range maps to layout 0 to 8. Once dialogStep reaches that chapter's
        // threshold (5, 9, 13, 18, 22, 27, 31, 36, 40), mission set 9 replaces the chapter's own
        // set. For example, mission 20 with dialogStep 9 loads layout 1 and mission set 9.
        if (nextMission >= 0 && nextMission <= 12) {
            loadLayout(0);
            game.tick();
            if (dialogStep < 5)
                loadMission(0);
            else
                loadMission(9);

            game.hud.visible = true;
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
            loadLayout(-1);
            game.tick();
        }

        // background music by mission range
        if (nextMission == 0 || nextMission == 1 || (nextMission >= 95 && nextMission <= 99) || (nextMission >= 101 && nextMission <= 106)) {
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

        // Only the first mission of each range and the special missions 115 to 122 reactivate the
        // HUD. Other missions keep whatever state it already had.
        if (nextMission == 0 || nextMission == 13 || nextMission == 25 || nextMission == 36 || nextMission == 47
                || nextMission == 60 || nextMission == 74 || nextMission == 86
                || nextMission == 95 || nextMission == 115 || nextMission == 116
                || nextMission == 117 || nextMission == 118 || nextMission == 119 || nextMission == 120 || nextMission == 121 || nextMission == 122) {
            game.hud.setActive(true);
        }
        // The layout must be loaded and the view refreshed before placing the hero, because
        // positionSprite reads entry points from the loaded layout.
        game.layout.load(nextMission, mode2, true);
        game.tick();
        game.view.refresh();
        game.tick();
        // Mission 100 ignores nextStage and always puts the hero at tile (2, 22), facing code
        // false.
        if (nextMission == 100) {
            game.hud.setPosition(0, 2 * GameCore.tileSize, 22 * GameCore.tileSize);
            LevelLayout.locate(2, 22, GameCore.tileSize);
            game.hud.setFacing(0, false);
            game.hud.flush();
            game.hud.setFrame(0, 0, 0);
        } else {
            positionSprite(nextStage);
            game.tick();
            game.hud.setFrame(0, 0, 0);
        }

        // The countdown and the wipe start only after the hero is placed.
        timeLeft = 2700;
        startWipeOut();
        game.tick();
    }

    public void resetCounter() {
        mode = 0;
        game.tick();
    }

    /** Places the hero at the given entry point of the current layout. */
    public void positionSprite(int entryIndex) {
        int adjust = 0;
        int fix = 0;

        short[] entry = LevelLayout.read((byte) entryIndex);

        switch (entry[4]) {
            case 2:
                game.hud.setFacing(0, true);
                break;
            case 3:
                game.hud.setFacing(0, false);
                break;
            default:
                break;
        }

        // a wide entry shifts the hero by half its width in the facing direction
        if (entry[3] > entry[2]) {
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

        // Worked example with entry {5, 10, 1, 3, 3}: adjust = 3/2 = 1, tx = 10 + 4/2 + 1 = 13,
        // and ty = 5 + 1 = 6. With code 2 instead, adjust = -1 and tx = 11. The hero stands on the
        // row just below the entry's extent.
        int tx = entry[1] + (1 + entry[3]) / 2 + adjust;
        int ty = entry[0] + entry[2];
        Object life = null;

        // The position is given in pixels, that is, tile coordinates times tileSize. locate takes
        // the same tile values together with tileSize.
        game.hud.setPosition(0, tx * GameCore.tileSize, ty * GameCore.tileSize);

        LevelLayout layout = game.layout;
        LevelLayout.locate(tx, ty, GameCore.tileSize);
        game.hud.flush();
    }

    public void refreshView() {
        game.hud.flush();
    }
}
