import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.lcdui.Canvas;

/** Starts the real CMidlet inside MicroEmulator without a window and presses its keys. */
public class GameHarness {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the game with the given application properties (one "Key: value" a line). */
    static GameCore start(String properties) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        w.write("MIDlet-Name: 游戏\nMIDlet-Version: 1.0\nMIDlet-Vendor: 开发者\nMIDlet-Description: about\n"
                + "MIDlet-1: 游戏, , CMidlet\n" + properties);
        w.close();
        final String[] args = {"--device", "device/device.xml", "--rms", "memory", "--propertiesjad", jad.getPath(),
            "--appclassloader", "system", "CMidlet"};
        Thread t = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        };
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 200 && (GameCore.core == null || GameCore.core.screenManager == null || GameCore.state != 2); i++) {
            Thread.sleep(50);
        }
        frames(3);
        return GameCore.core;
    }

    /** Waits for n frames of the game loop. */
    static void frames(int n) throws InterruptedException {
        Thread.sleep(70L * n + 20);
    }

    /** A key press and release, handled by the game, then two frames. */
    static void key(int code) throws InterruptedException {
        GameCore.core.keyPressed(code);
        GameCore.core.keyReleased(code);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCore.core.keys.isEmpty();
            }
        });
        frames(2);
    }

    /** Holds a key down for n frames. */
    static void hold(int code, int n) throws InterruptedException {
        GameCore.core.keyPressed(code);
        frames(n);
        GameCore.core.keyReleased(code);
        frames(2);
    }

    /** From the start: sound off, past the press-key page, new game confirmed, until mission 0 plays. */
    static GameCore newGame(String properties) throws Exception {
        final GameCore core = start(properties);
        newGameFromMenu(core);
        return core;
    }

    /** A new game past the opening scene's two pages: mission 0 in play. */
    static GameCore playMissionZero(String properties) throws Exception {
        GameCore core = newGame(properties);
        key(Canvas.KEY_NUM5);
        key(Canvas.KEY_NUM5);
        return core;
    }

    /** From the menu scene's start: sound off, past the press-key page, new game confirmed. */
    static void newGameFromMenu(final GameCore core) throws Exception {
        toMainMenu(core);
        key(action(Canvas.FIRE));
        key(LEFT_SOFT);
        waitFor(new Condition() {
            public boolean holds() {
                return GameCore.state == 3 && GameCore.core.keys.isEmpty();
            }
        });
    }

    /** Waits for the menu scene; on the first start answers the sound question and the press-key page. */
    static void toMainMenu(final GameCore core) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return core.screenManager != null && (core.screenManager.state == 1 || core.screenManager.state == 3);
            }
        });
        if (core.screenManager.state == 1) {
            key(RIGHT_SOFT);
            key(Canvas.KEY_NUM5);
        }
    }

    /** Walks the hero until its x is near tx. */
    static void walkTo(int tx) throws Exception {
        Player hero = GameCore.core.player;
        int key = action(hero.posX(0) < tx ? Canvas.RIGHT : Canvas.LEFT);
        GameCore.core.keyPressed(key);
        for (int i = 0; i < 1500 && Math.abs(hero.posX(0) - tx) > 3 && (hero.posX(0) < tx) == (key == action(Canvas.RIGHT)); i++) {
            Thread.sleep(10);
        }
        GameCore.core.keyReleased(key);
        frames(3);
    }

    /** Waits until the mission has been loaded and play goes on. */
    static void waitMission(final int mission) throws Exception {
        org.junit.Assert.assertTrue("mission " + mission, waitFor(new Condition() {
            public boolean holds() {
                return GameSettings.nextMission == mission && GameSettings.activeMenu == 0 && GameCore.core.keys.isEmpty()
                        && GameCore.state == 3;
            }
        }));
        frames(2);
    }

    /** Walks to the door with this id, takes it with key 0 and waits for the mission; a scene there is read to its end. */
    static void throughDoor(int doorId, int mission) throws Exception {
        walkTo(GameCore.core.scene.posX(GameCore.core.scene.find((short) doorId)));
        key(Canvas.KEY_NUM0);
        waitMission(mission);
        while (GameCore.core.script.running) {
            key(Canvas.KEY_NUM5);
        }
    }

    /** Fights the enemies with ids from..to by keys: walks onto the nearest and strikes, until all are cleared or a scene starts. */
    static void fight(int from, int to) throws Exception {
        SpriteLayer scene = GameCore.core.scene;
        Player hero = GameCore.core.player;
        for (int n = 0; n < 300; n++) {
            int best = -1;
            for (int id = from; id <= to; id++) {
                int slot = scene.find((short) id);
                if (slot != -1 && !scene.isCleared(slot) && (best == -1
                        || Math.abs(scene.posX(slot) - hero.posX(0)) < Math.abs(scene.posX(best) - hero.posX(0)))) {
                    best = slot;
                }
            }
            if (best == -1 || GameCore.core.script.running) {
                return;
            }
            walkTo(scene.posX(best));
            key(Canvas.KEY_NUM5);
            frames(5);
            while (GameSettings.activeMenu == 4) {
                key(Canvas.KEY_NUM0);
            }
        }
        org.junit.Assert.fail("enemies " + from + ".." + to + " still stand");
    }

    /** A field of the object, private ones too, as a number (booleans as 0/1). */
    static int get(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        Object v = f.get(o);
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
    }

    /** Waits until the field (see get) is 0, as a timed pop-up closing. */
    static boolean waitForZero(final Object o, final String name) throws InterruptedException {
        return waitFor(new Condition() {
            public boolean holds() {
                try {
                    return get(o, name) == 0;
                } catch (Exception ex) {
                    return false;
                }
            }
        });
    }

    /** The phone key code of a game action (Canvas.LEFT, ...). */
    static int action(int gameAction) {
        return GameCore.core.getKeyCode(gameAction);
    }

    /** Waits until the condition holds, at most about ten seconds. */
    static boolean waitFor(Condition c) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (c.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    interface Condition {
        boolean holds();
    }

    static final int NUM0 = Canvas.KEY_NUM0;
}
