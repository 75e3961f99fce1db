package engine.text.dialog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel frames by id. The frame file holds a short count, then for each frame its byte id, short
 * width and height, and int fill and border colours; the ui images give the corner ornament.
 */
public class DialogFrame {
    private final Image[] uiImages;
    private final short[][] sizes = new short[128][];
    private final int[][] colors = new int[128][];

    public DialogFrame(Image[] uiImages, String path) throws IOException {
        this.uiImages = uiImages;
        InputStream in = DialogFrame.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("frame file missing: " + path);
        }
        DataInputStream din = new DataInputStream(in);
        try {
            int count = din.readShort();
            for (int i = 0; i < count; i++) {
                int id = din.readByte();
                sizes[id] = new short[] {din.readShort(), din.readShort()};
                colors[id] = new int[] {din.readInt(), din.readInt()};
            }
        } finally {
            din.close();
        }
    }

    /** Draws frame id with its top-left corner at x, y; a String title is centred on its top edge. */
    public void draw(Graphics g, int id, Object title, int x, int y) {
        if (sizes[id] == null) {
            return;
        }
        int w = sizes[id][0];
        int h = sizes[id][1];
        g.setColor(colors[id][0]);
        g.fillRect(x, y, w, h);
        g.setColor(colors[id][1]);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        if (uiImages.length > 0 && uiImages[0] != null && h > 2 * uiImages[0].getHeight()) {
            Image c = uiImages[0];
            g.drawImage(c, x, y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(c, 0, 0, c.getWidth(), c.getHeight(), 2, x + w - c.getWidth(), y, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(c, 0, 0, c.getWidth(), c.getHeight(), 1, x, y + h - c.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawRegion(c, 0, 0, c.getWidth(), c.getHeight(), 3, x + w - c.getWidth(), y + h - c.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (title instanceof String) {
            g.drawString((String) title, x + w / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
