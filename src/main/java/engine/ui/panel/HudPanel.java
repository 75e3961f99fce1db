package engine.ui.panel;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box: the text is word-wrapped to the box width and split into pages of the box height.
 * It can be shown a page at a time or as a box that scrolls by itself.
 */
public class HudPanel {
    private static int[] palette = {0xFFFFFF};
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private final int spacing;
    private final int pause;
    private String[] lines;
    private int linesPerPage = 1;
    private int page = 0;
    private int color;
    private int scroll = 0;
    private int wait = 0;

    /** id names the box; spacing is added between lines, pause is the scrolling box's start pause. */
    public HudPanel(int id, int spacing, int pause) {
        this.spacing = spacing;
        this.pause = pause;
    }

    public static void setPalette(int[] colors) {
        palette = colors;
    }

    public boolean needsText() {
        return lines == null;
    }

    public void reset() {
        lines = null;
        page = 0;
        scroll = 0;
        wait = 0;
    }

    public void release() {
        reset();
    }

    public int lineHeight() {
        return font.getHeight() + spacing;
    }

    public int charWidth() {
        return font.charWidth('\u56fd');
    }

    public void setText(short[] text, int w, int h, boolean fill, int colorIndex, int color) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; text != null && i < text.length; i++) {
            sb.append((char) text[i]);
        }
        setText(sb.toString(), w, h, fill, colorIndex, color);
    }

    /**
     * Wraps text to w pixels and h pixels a page. A '\n' (or a '|' in the data files) breaks a
     * line. With fill the color comes from the palette at colorIndex.
     */
    public void setText(String text, int w, int h, boolean fill, int colorIndex, int color) {
        Vector out = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '|') {
                out.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (font.stringWidth(line.toString() + c) > w && line.length() > 0) {
                int cut = line.toString().lastIndexOf(' ');
                if (c != ' ' && cut > 0 && c < 0x2E80) {
                    out.addElement(line.toString().substring(0, cut));
                    String rest = line.toString().substring(cut + 1);
                    line.setLength(0);
                    line.append(rest);
                } else {
                    out.addElement(line.toString());
                    line.setLength(0);
                }
                if (c == ' ') {
                    continue;
                }
            }
            line.append(c);
        }
        if (line.length() > 0 || out.isEmpty()) {
            out.addElement(line.toString());
        }
        lines = new String[out.size()];
        out.copyInto(lines);
        linesPerPage = Math.max(1, h / lineHeight());
        page = 0;
        scroll = 0;
        wait = 0;
        this.color = fill ? palette[colorIndex % palette.length] : color;
    }

    public int pageCount() {
        if (lines == null) {
            return 0;
        }
        return (lines.length + linesPerPage - 1) / linesPerPage;
    }

    /** The page shown, counted from 1. */
    public int currentPage() {
        return page + 1;
    }

    public boolean isAtEnd() {
        return page >= pageCount() - 1;
    }

    public void nextPage() {
        if (!isAtEnd()) {
            page++;
        }
    }

    public void previousPage() {
        if (page > 0) {
            page--;
        }
    }

    /** The current page. */
    public void draw(Graphics g, int x, int y) {
        if (lines == null) {
            return;
        }
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < linesPerPage && page * linesPerPage + i < lines.length; i++) {
            g.drawString(lines[page * linesPerPage + i], x, y + i * lineHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The whole text in a box of linesPerPage lines that scrolls by speed pixels a frame (upward
     * for a negative speed) after a pause of wait frames; with loop it starts over at the end.
     */
    public void draw(Graphics g, int x, int y, int speed, int waitFrames, boolean loop) {
        if (lines == null) {
            return;
        }
        int boxHeight = linesPerPage * lineHeight();
        g.setClip(x, y, 1000, boxHeight);
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * lineHeight() + scroll, Graphics.TOP | Graphics.LEFT);
        }
        int textHeight = lines.length * lineHeight();
        if (textHeight <= boxHeight) {
            return;
        }
        if (wait < waitFrames + pause) {
            wait++;
            return;
        }
        scroll += speed < 0 ? speed : -speed;
        if (scroll + textHeight < 0 && loop) {
            scroll = boxHeight;
        }
    }
}
