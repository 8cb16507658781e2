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
	private int height;
	int[] pixels;
	private int[] row;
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

	private void notifyRows() {
		for(int y=0;y < height;y++) {
			System.arraycopy(pixels, y*width, row, 0, width);
			notifyScanLine(row);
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
				notifyRows();
				notifyComplete();
				break;
		}
	}

	public void setColorModel(ColorModel model) {
		
	}

	/**
	 * The whole image is buffered, so rows may arrive in any order.
	 */
	public void setDimensions(int width, int height) {
		this.width=width;
		this.height=height;
		pixels=new int[width*height];
		row=new int[width];
	}

	public void setHints(int hintflags) {
		
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
		int srcindex=off;
		for(int r=0;r < h;r++) {
			int idx=(y+r)*width+x;
			for(int c=0;c < w;c++) {
				// Bytes are masked to 0..255 before the colour model lookup because Java bytes are
				// signed.
				this.pixels[idx++]=model.getRGB(pixels[srcindex++] & 0xff);
			}
			// Skips the gap between w and scansize in the source.
			srcindex+=scansize-w;
		}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
		int srcindex=off;
		for(int r=0;r < h;r++) {
			int idx=(y+r)*width+x;
			for(int c=0;c < w;c++) {
				this.pixels[idx++]=model.getRGB(pixels[srcindex++]);
			}
			srcindex+=scansize-w;
		}
	}

	public void setProperties(Hashtable properties) {
		
	}

}
