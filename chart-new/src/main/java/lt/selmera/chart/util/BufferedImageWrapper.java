package lt.selmera.chart.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;
import lt.selmera.chart.android.stubs.javax.imageio.stream.MemoryCacheImageInputStream;
import lt.selmera.chart.android.stubs.javax.imageio.stream.MemoryCacheImageOutputStream;
import lt.selmera.chart.style.Entry;
import lt.selmera.chart.style.Key;

/**
 * The class <code>BufferedImageWrapper</code> contains the settings
 * that would allow to paint an image in the chart.
 * 
 */

public class BufferedImageWrapper extends Entry implements Serializable {

	/**
	 * Constructs new object.
	 * @param aKey - the key.
	 */
	
	public BufferedImageWrapper(Key aKey) {
		super(aKey);
	}
	
	/**
	 * Constructs new object.
	 * @param aKey - the key.
	 * @param aImage - the image.
	 */
	
	public BufferedImageWrapper(Key aKey, Image aImage) {
		this(aKey);
		// Goes through setImage so the image is stored the same way as a later assignment.
		setImage(aImage);
	}
	
	/**
	 * Constructs new object.
	 * @param aImage - the image.
	 */
	
	public BufferedImageWrapper(Image aImage) {
		// Every wrapper built this way gets a new Key constructed with the same two arguments.
		this(new Key("image", ""), aImage);
	}
	
	/** The image to be painted */
	private Image image = null;
	
	/**
	 * Gets the image that will be painted.
	 * @return image that will be painted.
	 */
	
	public Image getImage() {
		return image;
	}
	
	/**
	 * Sets the image that will be painted.
	 * @param aImage - the image that will be painted.
	 */
	
	public void setImage(Image aImage) {
		image = aImage;
	}
	
	/**
	 * Saves object containing image.
	 * @param stream
	 * @throws IOException
	 */
	
	private void writeObject(ObjectOutputStream stream) throws IOException {
		// Only a BufferedImage is streamed; for any other image nothing at all is written. Neither
		// this method nor readObject streams the key or other Entry state.
		if (image instanceof BufferedImage) {
			// JPEG encoding is lossy and carries no alpha channel, so the image read back can
			// differ from the one saved.
			ImageIO.write((BufferedImage)getImage(), "jpg", new MemoryCacheImageOutputStream(stream));
		}
	}
	
	/**
	 * Reads object containing image.
	 * @param stream
	 * @throws IOException
	 */

	private void readObject(ObjectInputStream stream) throws IOException {
		// Expects the JPEG bytes exactly as written by writeObject, at the current stream
		// position; when writeObject wrote nothing, no image is read.
		if (stream.available() > 0) {
			setImage(ImageIO.read(new MemoryCacheImageInputStream(stream)));
		}
	}	
	
	/**
	 * Disposes object.
	 */
			
	public void dispose() {
		image = null;
		// After this the wrapper holds neither an image nor a key.
		key = null;
	}	
	
}
