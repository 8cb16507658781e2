package lt.selmera.image;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image in one file format.
 */
public abstract class AbstractEncoder {

    /** The format's name in a content type ("png" for image/png). */
    public abstract String getContentType();

    public abstract void encode(Image image, OutputStream out)
            throws IOException, InterruptedException;
}
