/*
 * Base type for encoders that write an AWT Image to a stream and report its content type;
 * subclasses supply encode and getContentType. The held image is transient and travels through
 * serialization inside an ImageIcon.
 */
package lt.selmera.image;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.swing.ImageIcon;


public abstract class AbstractEncoder implements Serializable {
    private static final long serialVersionUID = -966940667105146650L;

    /**
     * Skipped by default serialization; writeObject and readObject carry it instead, and null
     * stays null.
     */
    protected transient Image image;
    
    public abstract void encode(Image image, OutputStream os) throws IOException, InterruptedException;

    public abstract String getContentType();
    
    /**
     * Runs default serialization first, then writes the image wrapped in an ImageIcon.
     * readObject must read back in this same order.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        stream.writeObject(image == null ? null : new ImageIcon(image));
    }

    /**
     * A null icon restores a null image; otherwise the image is taken back out of the ImageIcon.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        Object icon = stream.readObject();
        image = icon == null ? null : ((ImageIcon) icon).getImage();
    }
}
