package engine.res;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** The sprite sheets of the actors, filed by actor kind. */
public class ItemRegistry {
    private static final Hashtable sheets = new Hashtable();

    /** Loads /img/NAME.png as the sheet of kind id; index is the loading step it
     * was registered at, which only the loading order uses. */
    public static void register(short id, String name, int index) {
        try {
            sheets.put(new Short(id), Image.createImage("/img/" + name + ".png"));
        } catch (IOException ex) {
            System.out.println("sheet missing: " + name);
        }
    }

    /** The sheet of kind id, or null when none was registered. */
    public static Image sheet(short id) {
        return (Image) sheets.get(new Short(id));
    }
}
