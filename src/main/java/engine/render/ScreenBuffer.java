package engine.render;

/** The camera: the map position of the screen's top-left corner. */
public class ScreenBuffer {
    private static int offsetX;
    private static int offsetY;

    public static int getOffsetX() {
        return offsetX;
    }

    public static int getOffsetY() {
        return offsetY;
    }

    public static void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }
}
