import javax.microedition.lcdui.Graphics;

import engine.render.ScreenBuffer;

/**
 * A mission's map from /map/MISSION.txt. Lines: "bg KIND" the background, "entry ROW COL H W DIR"
 * an entry point, "t ..." a row of tiles ('#' solid), and
 * "actor LAYER KIND COL ROW ID HP SPEED STATUS VALUE COUNT DROP NAME" an actor, LAYER being s
 * (scene), m (map), o (object) or v (overlay). The camera keeps the hero in the follow window.
 */
public class LevelLayout {
    private static byte[][] tiles = new byte[0][0];
    private static short[][] entries = new short[0][];
    private static int viewX, viewY, viewW = 1, viewH = 1;
    private final GameCore game;

    public LevelLayout(GameCore game) {
        this.game = game;
    }

    /** Entry point i: {row, col, h, w, dir}. */
    public static short[] read(byte i) {
        return entries[i];
    }

    public static int widthPixels() {
        return (tiles.length == 0 ? 0 : tiles[0].length) * GameCore.tileSize;
    }

    private static int heightPixels() {
        return tiles.length * GameCore.tileSize;
    }

    /** Centres the camera on tile (tx, ty). */
    public static void locate(int tx, int ty, int tileSize) {
        moveCamera(tx * tileSize - GameCore.screenWidth / 2, ty * tileSize - GameCore.screenHeight / 2);
    }

    private static void moveCamera(int cx, int cy) {
        cx = Math.max(0, Math.min(cx, widthPixels() - GameCore.screenWidth));
        cy = Math.max(0, Math.min(cy, heightPixels() - GameCore.screenHeight));
        ScreenBuffer.setOffset(cx, cy);
    }

    /** Whether the tile under map pixel (px, py) is of this type; outside the map is empty. */
    public static boolean hasTile(int px, int py, int type) {
        int r = py / GameCore.tileSize;
        int c = px / GameCore.tileSize;
        if (px < 0 || py < 0 || r >= tiles.length || c >= tiles[r].length) {
            return false;
        }
        return tiles[r][c] == type;
    }

    public static void drawMap(Graphics g) {
        int ts = GameCore.tileSize;
        int ox = ScreenBuffer.getOffsetX();
        int oy = ScreenBuffer.getOffsetY();
        for (int r = oy / ts; r < tiles.length && r * ts - oy < GameCore.screenHeight; r++) {
            for (int c = ox / ts; c < tiles[r].length && c * ts - ox < GameCore.screenWidth; c++) {
                if (tiles[r][c] == TileTypes.solidTile) {
                    g.setColor(0x6B4A2B);
                    g.fillRect(c * ts - ox, r * ts - oy, ts, ts);
                    g.setColor(0x8C6A3F);
                    g.drawRect(c * ts - ox, r * ts - oy, ts - 1, ts - 1);
                }
            }
        }
    }

    /** Loads the map of a mission (its map variant when not 0); with actors its actors fill the layers. */
    public void load(int mission, int mapVariant, boolean actors) {
        String text = GameCore.readText("/map/" + mission + (mapVariant == 0 ? "" : "_" + mapVariant) + ".txt");
        String[] lines = GameCore.split(text, '\n');
        int rows = 0;
        int entryCount = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("t ")) {
                rows++;
            } else if (lines[i].startsWith("entry ")) {
                entryCount++;
            }
        }
        tiles = new byte[rows][];
        entries = new short[entryCount][];
        rows = 0;
        entryCount = 0;
        int[] next = new int[4];
        SpriteLayer[] layers = {game.scene, game.mapLayer, game.objectLayer, game.overlayLayer};
        if (actors) {
            for (int l = 0; l < layers.length; l++) {
                layers[l].clear();
            }
            game.sprites.clear();
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            String[] w = GameCore.split(line, ' ');
            if (line.startsWith("t ")) {
                String row = lines[i].substring(2);
                tiles[rows] = new byte[row.length()];
                for (int c = 0; c < row.length(); c++) {
                    tiles[rows][c] = row.charAt(c) == '#' ? TileTypes.solidTile : TileTypes.emptyTile;
                }
                rows++;
            } else if (w[0].equals("bg")) {
                game.gameplay.setBackground(Integer.parseInt(w[1]));
            } else if (w[0].equals("entry")) {
                entries[entryCount++] = new short[] {Short.parseShort(w[1]), Short.parseShort(w[2]),
                        Short.parseShort(w[3]), Short.parseShort(w[4]), Short.parseShort(w[5])};
            } else if (w[0].equals("actor") && actors) {
                int l = "smov".indexOf(w[1].charAt(0));
                SpriteLayer layer = layers[l];
                int slot = next[l]++;
                short kind = Short.parseShort(w[2]);
                int ts = GameCore.tileSize;
                layer.setSprite(slot, Integer.parseInt(w[3]) * ts + ts / 2, 0, kind, Byte.parseByte(w[11]), (byte) 0,
                        false, w.length > 12 ? w[12] : "", Byte.parseByte(w[6]), Byte.parseByte(w[7]),
                        Byte.parseByte(w[8]), Short.parseShort(w[5]));
                layer.y[slot] = (short) ((Integer.parseInt(w[4]) + 1) * ts - layer.boxHeight(slot));
                layer.value[slot] = Byte.parseByte(w[9]);
                layer.count[slot] = Byte.parseByte(w[10]);
            }
        }
    }

    /** Puts the camera on the hero again. */
    public void refresh() {
        follow(game.player.posX(0), game.player.posY(0));
    }

    /** The follow window: the hero may move inside (x, y, w, h) of the screen before the camera moves. */
    public void setViewport(int a, int b, int x, int y, int w, int h) {
        viewX = x + a;
        viewY = y + b;
        viewW = w;
        viewH = h;
    }

    /** Moves the camera so that map point (px, py) stays in the follow window. */
    public void follow(int px, int py) {
        int cx = ScreenBuffer.getOffsetX();
        int cy = ScreenBuffer.getOffsetY();
        if (px - cx < viewX) {
            cx = px - viewX;
        } else if (px - cx > viewX + viewW) {
            cx = px - viewX - viewW;
        }
        if (py - cy < viewY) {
            cy = py - viewY;
        } else if (py - cy > viewY + viewH) {
            cy = py - viewY - viewH;
        }
        moveCamera(cx, cy);
    }
}
