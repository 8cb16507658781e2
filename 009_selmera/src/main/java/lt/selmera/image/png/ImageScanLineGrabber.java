package lt.selmera.image.png;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

import lt.selmera.util.DefaultListenerList;

/**
 * An utility class that allows to grab scan line by scan line the pixel
 * data of an image.
 */
public class ImageScanLineGrabber implements ImageConsumer {

	private ImageProducer source;
	private boolean grabbing=false;
	int width;
	int[] pixels;
	private final DefaultListenerList consumers=new DefaultListenerList(new ImageScanLineConsumer[0]);
	
	public ImageScanLineGrabber() {
		super();
	}

	public void addImageScanLineConsumer(ImageScanLineConsumer consumer) {
		consumers.addListener(consumer);
	}
	
	public void removeImageScanLineConsumer(ImageScanLineConsumer consumer) {
		consumers.removeListener(consumer);
	}
	
	/**
	 * Every consumer receives the same row array, which the next row overwrites. Consumers must
	 * use it before returning.
	 */
	private void notifyScanLine(int[] pixels) {
		ImageScanLineConsumer[] snapshot=(ImageScanLineConsumer[])consumers.getListeners();
		for(int i=0;i < snapshot.length;i++) {
			snapshot[i].processScanLine(pixels);
		}
	}

	private void notifyComplete() {
		ImageScanLineConsumer[] snapshot=(ImageScanLineConsumer[])consumers.getListeners();
		for(int i=0;i < snapshot.length;i++) {
			snapshot[i].imageComplete();
		}
	}
	
	/**
	 * The flag prevents starting production twice. The source must be set before this call.
	 */
	public void startGrabbing() {
		if(!grabbing) {
			grabbing=true;
			source.startProduction(this);
		}
	}
	
	public void stopGrabbing() {
		if(grabbing) {
			grabbing=false;
			source.removeConsumer(this);
		}
	}
	
	public void setSource(ImageProducer source) {
		this.source=source;
	}

	/**
	 * Abort and error stop production too, and consumers hear of completion then as well, so none
	 * of them waits for rows that will never come.
	 */
	public void imageComplete(int status) {
		switch(status) {
			case IMAGEABORTED :
			case IMAGEERROR :
				stopGrabbing();
				notifyComplete();
				break;
			case STATICIMAGEDONE :
			case SINGLEFRAMEDONE :
				stopGrabbing();
				notifyComplete();
				break;
		}
	}

	public void setColorModel(ColorModel model) {
		
	}

	/**
	 * Only one row is buffered; the height is not kept.
	 */
	public void setDimensions(int width, int height) {
		this.width=width;
		pixels=new int[width];
	}

	public void setHints(int hintflags) {
		
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
		int srcindex=off;
		int idx=x;
		for(int r=0;r < h;r++) {
			for(int c=0;c < w;c++) {
				// Bytes are masked to 0..255 before the colour model lookup because Java bytes are
				// signed.
				this.pixels[idx++]=model.getRGB(pixels[srcindex++] & 0xff);
				// A row is passed on once its last column is filled. Rows delivered in parts
				// notify only when the part reaching the right edge arrives.
				if(idx == width) {
					notifyScanLine(this.pixels);
				}
			}
			// Skips the gap between w and scansize in the source. Later rows in the block start at
			// column x too.
			srcindex+=scansize-w;
			idx=x;
		}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
		int srcindex=off;
		int idx=x;
		for(int r=0;r < h;r++) {
			for(int c=0;c < w;c++) {
				this.pixels[idx++]=model.getRGB(pixels[srcindex++]);
				if(idx == width) {
					notifyScanLine(this.pixels);
				}
			}
			srcindex+=scansize-w;
			idx=x;
		}
	}

	public void setProperties(Hashtable properties) {
		
	}

}
