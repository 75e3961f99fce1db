/*
 * Runs the game: the constructor reads the application properties, and run() builds the shared
 * objects on its own thread before entering a frame loop of about 66 ms. A scene change requested
 * through changeScene is stored in nextScene and applied by switchScene at the start of the next
 * frame. Key events are queued as encoded integers and only acted on inside paint, just before the
 * frame is drawn. While the loading flag is set, paint draws only the progress prompt, and tick()
 * advances that prompt from inside the loading work.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

import engine.ui.panel.HudPanel;

/**
 * The full-screen canvas and its loop. It loads what both scenes share, runs the menu scene
 * (state 2), the game scene (state 3) and the billing screen (state 4), and switches scenes behind
 * the loading screen. Keys are queued and handled on the painting thread, just before a frame.
 */
public class GameCore extends Canvas implements Runnable {
    /**
     * Indexed by the left and right label ids that drawSoftKeys receives.
     */
    static final String[] SOFT_KEYS = {"确定", "返回", "是", "否", "退出", "退出", "切换", "", "访问"};
    static int screenWidth = 240;
    static int screenHeight = 320;
    static int tileSize = 16;
    static Random random = new Random();
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static boolean running = true;
    static boolean soundOn = false;
    static int spendLimit = 0;
    static int tipMode = 0;
    static int hudId = 0;
    static String music = null;
    /**
     * 2 menu scene, 3 game scene, 4 billing screen; paint and dispatch branch on it.
     */
    static byte state = 2;
    static String[] siteUrls = {"", ""};
    static GameCore core;

    final CMidlet midlet;
    GameSettings gameplay;
    MenuScreen screenManager;
    Player player;
    HudPanel textBox, tipBox, talker;
    SpriteLayer scene, sprites, mapLayer, objectLayer, overlayLayer;
    StoryScript script;
    LevelLayout layout;
    Billing billing = new Billing();
    ChoiceMenu choiceMenu;
    Image titleImage;
    int splashRed = 255, splashGreen = 255, splashBlue = 255;
    boolean showMoreGames;
    String moreGamesUrl;
    short[] aboutStrings;

    /**
     * -1 means no switch is pending; volatile because changeScene may write it from another thread
     * while the loop thread reads it.
     */
    private volatile byte nextScene = -1;
    /**
     * While true, paint returns after the progress prompt, so no scene is drawn or fed keys while
     * it is half built.
     */
    private volatile boolean loading = true;
    private int loadStep = 0;
    private int loadTotal = 60;
    /**
     * Each entry is mapKey(code) * 2 plus 1 for a press or 0 for a release.
     */
    final Vector keys = new Vector();
    private String playing = null;
    private javax.microedition.media.Player musicPlayer;

    /**
     * Reads the application properties; SpendLimit defaults to 0 when absent, and the second site
     * URL is MoreGamesUrl only when it is non-empty.
     */
    public GameCore(CMidlet midlet) {
        this.midlet = midlet;
        core = this;
        setFullScreenMode(true);
        moreGamesUrl = midlet.getAppProperty("MoreGamesUrl");
        showMoreGames = moreGamesUrl != null && moreGamesUrl.length() > 0;
        siteUrls = new String[] {"", showMoreGames ? moreGamesUrl : ""};
        String limit = midlet.getAppProperty("SpendLimit");
        spendLimit = limit == null ? 0 : Integer.parseInt(limit.trim());
        aboutStrings = toShorts(midlet.getAppProperty("MIDlet-Name") + "|版本 " + midlet.getAppProperty("MIDlet-Version")
                + "|开发商 " + midlet.getAppProperty("MIDlet-Vendor") + "|" + midlet.getAppProperty("MIDlet-Description"));
    }

    /**
     * Builds every shared object on the loop thread, so nothing here is ready while the
     * constructor returns; the canvas size is only read once the thread runs.
     */
    public void run() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        gameplay = new GameSettings(this);
        gameplay.loadResources();
        textBox = new HudPanel(1, 2, 25);
        tipBox = new HudPanel(2, 2, 25);
        talker = new HudPanel(3, 2, 25);
        titleImage = ImageLoader.loadImage("logo");
        player = new Player(this);
        scene = new SpriteLayer(40);
        sprites = new SpriteLayer(16);
        mapLayer = new SpriteLayer(16);
        objectLayer = new SpriteLayer(16);
        overlayLayer = new SpriteLayer(8);
        script = new StoryScript(this);
        layout = new LevelLayout(this);
        choiceMenu = new ChoiceMenu(this);
        // Loading starts before the menu is built, so tick() calls made while it enters move a
        // 40-step bar.
        startLoading(40);
        screenManager = new MenuScreen();
        screenManager.enter(this, midlet);
        state = 2;
        loading = false;
        while (running) {
            long start = System.currentTimeMillis();
            // Switching on the loop thread between frames keeps the scene objects from being
            // replaced in the middle of a paint.
            if (nextScene != -1) {
                switchScene(nextScene);
            }
            repaint();
            serviceRepaints();
            // Sleeps for whatever is left of 66 ms, but at least 5 ms: a 50 ms frame sleeps 16, a
            // 70 ms frame sleeps 5.
            long rest = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException ex) {
                return;
            }
        }
        stopMusic();
    }

    private void startLoading(int total) {
        loadStep = 0;
        loadTotal = total;
        tipMode = 0;
        loading = true;
    }

    /** 2 the menu scene, 3 the game scene (from the game scene: reload the mission). */
    public static void changeScene(byte s) {
        core.nextScene = s;
    }

    private void switchScene(byte s) {
        nextScene = -1;
        // Entering the game from the menu also builds skills, items and the hero, so its bar gets
        // 130 steps instead of 40.
        startLoading(s == 3 && state == 2 ? 130 : 40);
        // Keys pressed for the old scene must not reach the new one.
        keys.removeAllElements();
        if (s == 3) {
            if (state == 2) {
                screenManager.release();
                screenManager = null;
                gameplay.initSkillsAndItems();
                player.reset();
                // The flag is cleared before loading so a later switch does not read the save
                // again.
                if (gameplay.loadFromSave) {
                    gameplay.loadFromSave = false;
                    player.load();
                }
            }
            gameplay.updateScene();
            // Runs after player.load(), which can set GameSettings.nextMission from the save.
            player.explore(GameSettings.nextMission);
            // A hero who fell enters the reloaded mission with full hp.
            if (player.hp <= 0) {
                player.revive();
            }
            GameSettings.activeMenu = 0;
            state = 3;
        } else if (s == 2) {
            gameplay.unloadAssets();
            GameSettings.activeMenu = 0;
            screenManager = new MenuScreen();
            screenManager.enter(this, midlet);
            state = 2;
        }
        loading = false;
    }

    /** One loading step: the loading screen's bar grows. */
    public void tick() {
        // Capped at loadTotal; it repaints synchronously because the loop thread is busy switching
        // and would not repaint until the work ends.
        if (loading) {
            loadStep = Math.min(loadStep + 1, loadTotal);
            repaint();
            serviceRepaints();
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (loading) {
            // Both are built in run(), so a paint that comes before them draws nothing.
            if (gameplay != null && tipBox != null) {
                gameplay.drawPrompt(g, loadStep, loadTotal);
                tipMode = 1;
            }
            return;
        }
        // Keys are handled one by one in arrival order on the painting thread, before the frame
        // they affect is drawn.
        while (!keys.isEmpty()) {
            int k = ((Integer) keys.elementAt(0)).intValue();
            keys.removeElementAt(0);
            // The shift keeps negative codes: a press of -6 is stored as -11, and -11 >> 1 is -6
            // while -11 & 1 is 1.
            dispatch(k >> 1, (k & 1) == 1);
            // Once a handler asks for a scene switch, the keys still queued are dropped so the old
            // scene does not receive them.
            if (nextScene != -1) {
                keys.removeAllElements();
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (state == 2 && screenManager != null) {
            screenManager.paint(g);
        } else if (state == 3) {
            // The story script advances before the scene is painted; its own drawing is hidden
            // while a game menu is open.
            script.update();
            gameplay.paint(g);
            if (GameSettings.activeMenu == 0) {
                script.draw(g);
            }
        } else if (state == 4) {
            gameplay.drawAdState(g);
        }
    }

    private void dispatch(int k, boolean pressed) {
        if (state == 2 && screenManager != null) {
            if (pressed) {
                screenManager.keyPressed(k);
            }
        } else if (state == 3) {
            if (pressed) {
                gameplay.keyPressed(k);
            } else {
                gameplay.keyReleased(k);
            }
        } else if (state == 4 && pressed) {
            gameplay.handleKey(k);
        }
    }

    /** Number keys and soft keys (-6 left, -7 right) stay as they are; the others become game actions. */
    int mapKey(int keyCode) {
        // Number keys stay raw so that, for example, KEY_NUM2 and UP reach the handlers as
        // different codes; a key with no game action keeps its own code.
        if (keyCode == -6 || keyCode == -7 || keyCode == KEY_STAR || keyCode == KEY_POUND
                || (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)) {
            return keyCode;
        }
        int action = getGameAction(keyCode);
        return action != 0 ? action : keyCode;
    }

    protected void keyPressed(int keyCode) {
        // KEY_NUM5 (53) becomes 107; releases store the even value, 106.
        keys.addElement(new Integer(mapKey(keyCode) * 2 + 1));
    }

    protected void keyReleased(int keyCode) {
        keys.addElement(new Integer(mapKey(keyCode) * 2));
    }

    /** The start of every frame: the music named by music plays while sound is on. */
    public void prePaint(Graphics g) {
        // The track only changes when music or soundOn changes; turning sound off makes want null
        // and stops the player.
        String want = soundOn ? music : null;
        if (want == null ? playing == null : want.equals(playing)) {
            return;
        }
        stopMusic();
        // Recorded before creating the player, so a track that fails is not tried again on every
        // frame.
        playing = want;
        if (want != null) {
            try {
                musicPlayer = Manager.createPlayer(GameCore.class.getResourceAsStream("/" + want), "audio/midi");
                // -1 loops the track until it is closed.
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
            } catch (Exception ex) {
                System.out.println("music unavailable: " + ex);
                musicPlayer = null;
            }
        }
    }

    private void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
        }
    }

    /** The soft-key labels: left and right are label ids, -1 none. */
    public static void drawSoftKeys(Graphics g, byte left, byte right, int color, int x, int y, int w, int h) {
        // Labels sit 2 px inside the bottom-left and bottom-right corners of the given box.
        g.setFont(font);
        g.setColor(color);
        if (left >= 0) {
            g.drawString(SOFT_KEYS[left], x + 2, y + h - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right >= 0) {
            g.drawString(SOFT_KEYS[right], x + w - 2, y + h - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static int textWidth(short[] s) {
        return font.stringWidth(TextPainter.text(s));
    }

    /** A UTF-8 resource as text; a missing one is reported and gives "". */
    static String readText(String path) {
        // On a read error the text read so far is returned.
        InputStream in = GameCore.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("resource missing: " + path);
            return "";
        }
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader r = new InputStreamReader(in, "UTF-8");
            char[] buf = new char[512];
            int n;
            while ((n = r.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            r.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        // Running to i == length adds the last part, so "a\nb\n" gives {"a", "b", ""} and an empty
        // string gives {""}; one trailing '\r' is cut from each part so CRLF files split the same.
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep) {
                String p = s.substring(start, i);
                if (p.endsWith("\r")) {
                    p = p.substring(0, p.length() - 1);
                }
                parts.addElement(p);
                start = i + 1;
            }
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }

    static short[] toShorts(String s) {
        short[] out = new short[s.length()];
        for (int i = 0; i < out.length; i++) {
            // Each UTF-16 char is kept as one short; TextPainter.text turns it back into a String.
            out[i] = (short) s.charAt(i);
        }
        return out;
    }

    /** The strings of /NAME, one entry a line. */
    public static short[][] loadStrings(String name) {
        // An empty or missing resource gives one empty entry.
        String[] lines = split(readText("/" + name), '\n');
        short[][] out = new short[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            out[i] = toShorts(lines[i]);
        }
        return out;
    }
}
