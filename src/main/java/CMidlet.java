import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: creates the game canvas, shows it and runs its loop. */
public class CMidlet extends MIDlet {
    private GameCore core;

    protected void startApp() {
        if (core == null) {
            GameCore.running = true;
            core = new GameCore(this);
            Display.getDisplay(this).setCurrent(core);
            new Thread(core).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCore.running = false;
    }

    public void quit() {
        GameCore.running = false;
        notifyDestroyed();
    }

    /** Asks the phone to open url. */
    public void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (Exception ex) {
            System.out.println("cannot open " + url + ": " + ex);
        }
    }
}
