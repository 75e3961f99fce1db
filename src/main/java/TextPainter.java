import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws the game's texts (short[] of characters), numbers and small marks. */
public class TextPainter {

    static String text(short[] s) {
        StringBuffer sb = new StringBuffer();
        if (s != null) {
            for (int i = 0; i < s.length; i++) {
                sb.append((char) s[i]);
            }
        }
        return sb.toString();
    }

    public static void drawText(Graphics g, short[] s, int x, int y, int color) {
        g.setFont(GameCore.font);
        g.setColor(color);
        g.drawString(text(s), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** The text in color over a one-pixel outline in outline. */
    public static void drawOutlinedText(Graphics g, short[] s, int x, int y, int color, int outline) {
        drawText(g, s, x - 1, y, outline);
        drawText(g, s, x + 1, y, outline);
        drawText(g, s, x, y - 1, outline);
        drawText(g, s, x, y + 1, outline);
        drawText(g, s, x, y, color);
    }

    static String digits(int value, int digits, boolean zeroPad) {
        String s = String.valueOf(value);
        while (zeroPad && s.length() < digits) {
            s = "0" + s;
        }
        return s;
    }

    /** A number; with zeroPad it is padded with zeros to digits places. */
    public static void drawNumber(Graphics g, int value, int x, int y, int digits, boolean zeroPad, int color) {
        g.setFont(GameCore.font);
        g.setColor(color);
        g.drawString(digits(value, digits, zeroPad), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** A number from a strip of w x h digit cells (0..9, then the minus sign). */
    public static void drawImageNumber(Graphics g, Image strip, int value, int x, int y, int w, int h, int digits, boolean zeroPad) {
        String s = digits(value, digits, zeroPad);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int cell = c == '-' ? 10 : c - '0';
            g.setClip(x + i * w, y, w, h);
            g.drawImage(strip, x + i * w - cell * w, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    /** Cell frame * step of a strip of w x h cells, mirrored when asked. */
    public static void drawFrame(Graphics g, Image strip, int frame, int x, int y, int w, int h, int step, boolean mirrored) {
        int cell = frame * step;
        g.setClip(x, y, w, h);
        if (mirrored) {
            g.drawRegion(strip, cell * w, 0, w, h, 2, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(strip, x - cell * w, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawLeftArrow(Graphics g, int x, int y, int color, int outline, int size) {
        g.setColor(outline);
        g.fillTriangle(x - 1, y + size, x + size + 1, y - 1, x + size + 1, y + 2 * size + 1);
        g.setColor(color);
        g.fillTriangle(x, y + size, x + size, y, x + size, y + 2 * size);
    }

    public static void drawRightArrow(Graphics g, int x, int y, int color, int outline, int size) {
        g.setColor(outline);
        g.fillTriangle(x + size + 1, y + size, x - 1, y - 1, x - 1, y + 2 * size + 1);
        g.setColor(color);
        g.fillTriangle(x + size, y + size, x, y, x, y + 2 * size);
    }
}
