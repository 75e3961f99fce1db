import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Image loading and the small numeric helpers the scenes share. */
public class ImageLoader {

    /** Loads /img/NAME.png; a missing image is reported and gives null. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/img/" + name + ".png");
        } catch (IOException ex) {
            System.out.println("image missing: " + name);
            return null;
        }
    }

    /** v * len / max; a max of 0 or less (a list of one or none) gives 0. */
    public static int scale(int v, int max, int len) {
        if (max <= 0) {
            return 0;
        }
        return v * len / max;
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /** A random number from min up to, but not including, max. */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + abs(GameCore.random.nextInt() % (max - min));
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Draws img with a MIDP Sprite transform code (1 flip vertical, 2 mirror, 3 rotate 180). */
    public static void drawTransformed(Image img, Graphics g, int transform, int x, int y) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
