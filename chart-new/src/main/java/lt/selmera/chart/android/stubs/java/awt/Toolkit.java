/*
 * Supplies image loading and screen size on top of ImageIO and the Android window service. Both
 * image loaders delegate to ImageIO; an IOException is printed and then turned into a
 * HeadlessException. Screen size needs ImageIO to hold a Context. getDefaultToolkit returns a
 * fresh instance on each call, since the class keeps no state.
 */
package lt.selmera.chart.android.stubs.java.awt;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.net.URL;

import lt.selmera.chart.android.stubs.java.awt.image.ImageProducer;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;

public class Toolkit {
    public static Toolkit getDefaultToolkit() {
        return new Toolkit();
    }

    public Image getImage(URL url) throws HeadlessException {
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new HeadlessException();
    }

    public Image getImage(String imageUrl) throws HeadlessException {
        return createImage(imageUrl);
    }

    public Dimension getScreenSize() {
        Context context = ImageIO.getContext();
        if (context != null) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            return new Dimension(d.getWidth(), d.getHeight());
        }
        // Without a context there is no window service to query for the display size.
        throw new IllegalArgumentException("Current activity is not set.");
    }    
    
    public Image createImage(String imageUrl) throws HeadlessException {
        try {
            return ImageIO.read(imageUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new HeadlessException();
    }

    public Image createImage(ImageProducer producer) {
        // The Image constructor starts production at once with its own consumer.
        return new Image(producer);
    }

    public Cursor createCustomCursor(Image cursor, Point hotSpot, String name) {
        // Always returns null; no cursor is created.
        return null;
    }
}
