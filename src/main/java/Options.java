/** Flags that a running story scene sets: keys locked, world paused. */
public class Options {
    public static boolean locked = false;
    public static boolean paused = false;
}
