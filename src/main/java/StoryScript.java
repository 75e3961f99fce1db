import javax.microedition.lcdui.Graphics;

/**
 * Plays the story scenes of /script/SECTION.txt. A scene starts at its line "@NAME" and runs to
 * "end". Commands: "say TEXT" shows TEXT in the talker, one page a key; "menu N" opens menu
 * state N and waits until play resumes; "step" advances the story step; "active" arms the
 * mission's quest check; "respawn" brings the mission's actors back as its map places them (a new wave);
 * "give ITEM AMOUNT" lists an item for the reward panel (menu 5);
 * "quest N" starts quest N for the quest page (menu 10); "done N" marks quest N done. Keys are locked and the world is paused while a scene runs.
 */
public class StoryScript {
    private final GameCore game;
    private String section = "";
    private String[] lines = new String[0];
    private int pc = 0;
    private boolean waiting = false;
    private boolean showing = false;
    private int npcSlot = -1;
    public boolean running = false;

    public StoryScript(GameCore game) {
        this.game = game;
    }

    public void setSection(String name) {
        load(name);
    }

    /** Reads /script/NAME.txt. */
    public void load(String name) {
        if (!name.equals(section)) {
            section = name;
            lines = GameCore.split(GameCore.readText("/script/" + name + ".txt"), '\n');
        }
    }

    /** Starts scene NAME of the current section. */
    public void playScene(String name) {
        jumpTo(name);
    }

    public void jumpTo(String name) {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().equals("@" + name)) {
                pc = i + 1;
                running = true;
                waiting = false;
                showing = false;
                Options.locked = true;
                Options.paused = true;
                return;
            }
        }
        System.out.println("scene missing: " + section + " " + name);
    }

    /** Jumps to a label of the current section. */
    public void trigger(String label) {
        jumpTo(label);
    }

    /** Goes on after a menu the scene opened. */
    public void resume() {
        waiting = false;
    }

    /** Plays the scene of the NPC in scene slot; the NPC's status returns to 0 when it ends. */
    public void talkTo(int slot) {
        npcSlot = slot;
        load("npc");
        playScene(game.scene.name[slot]);
    }

    /** A key while a scene shows text: the next page, or the next command. */
    public void onKey(int key) {
        if (!running || !showing) {
            return;
        }
        if (game.talker.isAtEnd()) {
            showing = false;
            game.talker.reset();
        } else {
            game.talker.nextPage();
        }
    }

    /** Runs commands until one waits for a key or a menu. */
    public void update() {
        if (waiting && GameSettings.activeMenu == 0) {
            waiting = false;
        }
        while (running && !showing && !waiting && pc < lines.length) {
            String line = lines[pc++].trim();
            int sp = line.indexOf(' ');
            String cmd = sp < 0 ? line : line.substring(0, sp);
            String arg = sp < 0 ? "" : line.substring(sp + 1);
            if (cmd.equals("say")) {
                game.talker.setText(arg, GameCore.screenWidth - 50, game.talker.lineHeight() * 3, false, 0, 0xFFFFFF);
                showing = true;
            } else if (cmd.equals("menu")) {
                GameSettings.activeMenu = Byte.parseByte(arg);
                waiting = true;
                Options.locked = false;
                Options.paused = false;
            } else if (cmd.equals("step")) {
                game.gameplay.dialogStep++;
            } else if (cmd.equals("give")) {
                String[] w = GameCore.split(arg, ' ');
                game.choiceMenu.add(Integer.parseInt(w[0]), Integer.parseInt(w[1]));
            } else if (cmd.equals("quest")) {
                game.player.currentQuest = Byte.parseByte(arg);
                game.player.questStatus[game.player.currentQuest] = 0;
            } else if (cmd.equals("done")) {
                game.player.questStatus[Byte.parseByte(arg)] = 1;
            } else if (cmd.equals("respawn")) {
                game.layout.load(GameSettings.nextMission, GameSettings.mapVariant, true);
            } else if (cmd.equals("active")) {
                game.gameplay.active = true;
            } else if (cmd.equals("end") || cmd.startsWith("@")) {
                finish();
            }
        }
        if (running && pc >= lines.length && !showing && !waiting) {
            finish();
        }
        if (running && !waiting) {
            Options.locked = true;
            Options.paused = true;
        }
    }

    private void finish() {
        running = false;
        Options.locked = false;
        Options.paused = false;
        if (npcSlot != -1) {
            game.scene.setStatus(npcSlot, (byte) 0);
            npcSlot = -1;
        }
        game.player.resetKeys();
    }

    /** The speech box at the bottom of the screen. */
    public void draw(Graphics g) {
        if (running && showing) {
            game.gameplay.dialog.draw(g, 7, null, 0, GameCore.screenHeight - 80);
            game.talker.draw(g, 25, GameCore.screenHeight - 70);
        }
    }
}
