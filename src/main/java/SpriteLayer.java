/*
 * SpriteLayer keeps every actor in a set of parallel arrays indexed by slot, so slot i is read
 * across all of them at once. clear() marks each slot removed and hidden with id and kind -1, and
 * setSprite() fills a slot and makes it visible. draw() counts a tick, paints each visible slot at
 * its map position minus the ScreenBuffer camera offset, and steps animation frames every third
 * tick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.render.ScreenBuffer;
import engine.res.ItemRegistry;

/**
 * Slots of actors. A slot's position is the top centre of its box. Kinds: 1 enemy, 2 NPC, 3 door,
 * 18 a dropped item; the others are effects.
 */
public class SpriteLayer {
    static final short ENEMY = 1, NPC = 2, DOOR = 3, DROP = 18;
    /**
     * Picked by kind & 3, so kinds share colours; for example DROP 18 & 3 = 2 gives the third
     * entry, and ENEMY 1 gives the second.
     */
    static final int[] KIND_COLORS = {0x3060C0, 0xC03030, 0x30A050, 0x806040};

    short[] x, y, kind, id, frame;
    byte[] subType, dir, hp, speed, status, value, count;
    boolean[] obstacle, hidden, removed;
    String[] name;
    /**
     * Counts draw() calls; frames advance only on ticks divisible by 3.
     */
    int tick = 0;

    public SpriteLayer(int slots) {
        x = new short[slots];
        y = new short[slots];
        kind = new short[slots];
        id = new short[slots];
        frame = new short[slots];
        subType = new byte[slots];
        dir = new byte[slots];
        hp = new byte[slots];
        speed = new byte[slots];
        status = new byte[slots];
        value = new byte[slots];
        count = new byte[slots];
        obstacle = new boolean[slots];
        hidden = new boolean[slots];
        removed = new boolean[slots];
        name = new String[slots];
        clear();
    }

    /** Empties every slot. */
    public void clear() {
        for (int i = 0; i < x.length; i++) {
            removed[i] = true;
            hidden[i] = true;
            // With id and kind -1, find() cannot return an emptied slot, because it also requires
            // kind != -1.
            id[i] = -1;
            kind[i] = -1;
        }
    }

    public int count() {
        return x.length;
    }

    public boolean isRemoved(int i) {
        return removed[i];
    }

    public boolean isVisible(int i) {
        return !hidden[i] && !removed[i];
    }

    /** The slot holding the actor with this id, or -1. */
    public int find(short actorId) {
        for (int i = 0; i < x.length; i++) {
            if (id[i] == actorId && kind[i] != -1) {
                return i;
            }
        }
        return -1;
    }

    /** True once the actor in slot has been beaten; a missing actor (-1) is not. */
    public boolean isCleared(int slot) {
        // An emptied slot also counts as cleared, since clear() leaves removed true.
        return slot >= 0 && removed[slot];
    }

    public byte getStatus(int i) {
        return status[i];
    }

    public void setStatus(int i, byte v) {
        status[i] = v;
    }

    public byte getValue(int i) {
        return value[i];
    }

    public int getCount(int i) {
        return count[i];
    }

    public short getKind(int i) {
        return kind[i];
    }

    public void setSprite(int i, int px, int py, short type, byte sub, byte facing, boolean obs, String actorName,
            byte life, byte spd, byte state, short actorId) {
        x[i] = (short) px;
        y[i] = (short) py;
        kind[i] = type;
        subType[i] = sub;
        dir[i] = facing;
        obstacle[i] = obs;
        name[i] = actorName;
        hp[i] = life;
        speed[i] = spd;
        status[i] = state;
        id[i] = actorId;
        frame[i] = 0;
        hidden[i] = false;
        removed[i] = false;
    }

    public void setFrame(int i, short f) {
        frame[i] = f;
    }

    public int boxWidth(int i) {
        // Doors get a 24 x 32 box, drops 16 x 12, and every other kind 16 x 24.
        return kind[i] == DOOR ? 24 : 16;
    }

    public int boxHeight(int i) {
        return kind[i] == DOOR ? 32 : kind[i] == DROP ? 12 : 24;
    }

    public int boxOffsetX(int i) {
        // Centres the box on x: a door at x = 100 spans 88 to 112.
        return -boxWidth(i) / 2;
    }

    public int boxOffsetY(int i) {
        return 0;
    }

    public int posX(int i) {
        return x[i];
    }

    public int posY(int i) {
        return y[i];
    }

    /** Draws one slot: its kind's sheet at its frame, or a box in the kind's colour. */
    public void paint(Graphics g, int i) {
        // Screen position is map position plus box offset minus the camera offset.
        int sx = x[i] + boxOffsetX(i) - ScreenBuffer.getOffsetX();
        int sy = y[i] + boxOffsetY(i) - ScreenBuffer.getOffsetY();
        Image sheet = ItemRegistry.sheet(kind[i]);
        // Drops are always drawn as a coloured box, even when their kind has a sheet.
        if (sheet != null && kind[i] != DROP) {
            g.setClip(sx, sy, boxWidth(i), boxHeight(i));
            // The sheet is a row of cells, one box wide, and frame % 4 picks the cell: frame 5 at
            // width 16 gives cell 1, so the sheet is shifted 16 pixels left and the clip shows
            // only that cell.
            g.drawImage(sheet, sx - (frame[i] % 4) * boxWidth(i), sy, Graphics.TOP | Graphics.LEFT);
            // Resets the clip to the full screen so later drawing is not cut to this box.
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        } else {
            g.setColor(KIND_COLORS[kind[i] & 3]);
            g.fillRect(sx, sy, boxWidth(i), boxHeight(i));
        }
    }

    /** Draws every visible slot and steps its animation. */
    public void draw(Graphics g) {
        tick++;
        for (int i = 0; i < x.length; i++) {
            if (isVisible(i)) {
                paint(g, i);
                // Drop frames never advance.
                if (kind[i] != DROP && tick % 3 == 0) {
                    frame[i]++;
                }
            }
        }
    }
}
