/*
 * Gathers pixels that an AWT ImageProducer pushes in any order into one width * height ARGB
 * buffer. When the producer signals completion, it delivers that buffer row by row, top to bottom,
 * to every registered scan line consumer and then tells each consumer the image is done. setSource
 * must come before startGrabbing.
 */
package lt.selmera.image.png;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Takes an image from its producer and hands it on, one complete ARGB row at a time in top-down
 * order, to its scan line consumers. Rows are collected in full first, since a producer may
 * deliver pixels in any order.
 */
public class ImageScanLineGrabber implements ImageConsumer {
	private final List<ImageScanLineConsumer> consumers = new ArrayList<ImageScanLineConsumer>();
	private ImageProducer source;
	private int width;
	private int height;
	private int[] pixels;
	/**
	 * Stops a second startGrabbing from restarting production, and makes a completion that arrives
	 * while not grabbing do nothing.
	 */
	private boolean grabbing;

	public synchronized void addImageScanLineConsumer(ImageScanLineConsumer consumer) {
		consumers.add(consumer);
	}

	public synchronized void removeImageScanLineConsumer(ImageScanLineConsumer consumer) {
		consumers.remove(consumer);
	}

	public void setSource(ImageProducer source) {
		this.source = source;
	}

	public void startGrabbing() {
		if (!grabbing) {
			grabbing = true;
			source.startProduction(this);
		}
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
		// Each call allocates a new zeroed buffer. A producer's own setDimensions call therefore
		// replaces the size given by the caller.
		this.pixels = new int[width * height];
	}

	public void setProperties(Hashtable<?, ?> props) {
	}

	public void setColorModel(ColorModel model) {
	}

	public void setHints(int hints) {
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pix, int off, int scansize) {
		// Masking with 0xff turns byte 0xC8 into index 200 rather than -56 before the colour model
		// looks it up.
		for (int row = 0; row < h; row++)
			for (int col = 0; col < w; col++)
				store(x + col, y + row, model.getRGB(pix[off + row * scansize + col] & 0xff));
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pix, int off, int scansize) {
		for (int row = 0; row < h; row++)
			for (int col = 0; col < w; col++)
				store(x + col, y + row, model.getRGB(pix[off + row * scansize + col]));
	}

	private void store(int x, int y, int argb) {
		if (x >= 0 && y >= 0 && x < width && y < height)
			pixels[y * width + x] = argb;
	}

	public void imageComplete(int status) {
		if (!grabbing)
			return;
		grabbing = false;
		source.removeConsumer(this);
		ImageScanLineConsumer[] list;
		synchronized (this) {
			// The copy is taken under the lock, so adding or removing a consumer during delivery
			// does not change this loop.
			list = consumers.toArray(new ImageScanLineConsumer[0]);
		}
		// For error or abort statuses no rows are sent, but consumers still receive imageComplete
		// below.
		if (status == STATICIMAGEDONE || status == SINGLEFRAMEDONE) {
			for (int y = 0; y < height; y++) {
				// Each row gets its own array, and every consumer receives that same array.
				int[] row = new int[width];
				System.arraycopy(pixels, y * width, row, 0, width);
				for (ImageScanLineConsumer c : list)
					c.processScanLine(row);
			}
		}
		for (ImageScanLineConsumer c : list)
			c.imageComplete();
	}
}
