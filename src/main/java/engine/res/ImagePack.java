package engine.res;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** A pack of PNG images: an int count, then each image as an int length and its bytes. */
public class ImagePack {

    public static Image[] loadImages(String path) {
        InputStream in = ImagePack.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("pack missing: " + path);
            return new Image[0];
        }
        DataInputStream din = new DataInputStream(in);
        try {
            Image[] images = new Image[din.readInt()];
            for (int i = 0; i < images.length; i++) {
                byte[] data = new byte[din.readInt()];
                din.readFully(data);
                images[i] = Image.createImage(data, 0, data.length);
            }
            return images;
        } catch (IOException ex) {
            ex.printStackTrace();
            return new Image[0];
        } finally {
            try {
                din.close();
            } catch (IOException ex) {
                // closing a resource stream
            }
        }
    }
}
