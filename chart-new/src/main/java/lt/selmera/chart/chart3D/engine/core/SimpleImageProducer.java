/*
 * Hands one fixed pixel array to a single image consumer as a complete, top-down, single-pass
 * frame. The array is kept by reference, so resend can push its current contents again. Only the
 * most recent consumer is tracked. startProduction sends dimensions, properties, colour model and
 * hints the first time it sees a consumer, then sends the pixels and marks the frame done.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.android.stubs.java.awt.image.ColorModel;
import lt.selmera.chart.android.stubs.java.awt.image.ImageConsumer;
import lt.selmera.chart.android.stubs.java.awt.image.ImageProducer;
import java.util.Hashtable;

final class SimpleImageProducer implements ImageProducer {

	private ImageConsumer oc;
	/**
	 * The consumer that already received the setup calls, so a repeat start skips them.
	 */
	private ImageConsumer setUp;
	private int width;
	private int height;
	private ColorModel cm;
	private int[] pixels;
	private int hints;
	private int status;
	
		   
	public SimpleImageProducer(int width, int height, ColorModel cm, int[] pixels) {
	
		this.width = width;
		this.height = height;
		this.cm = cm;
		this.pixels = pixels;
		this.hints = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME;
		this.status = ImageConsumer.SINGLEFRAMEDONE;
	}

		  
	public synchronized void addConsumer(ImageConsumer ic) {
		
		this.oc = ic;
	}
		   
	
	@Override
	public final void startProduction(ImageConsumer ic) {
		
		// Dimensions, color model and hints are sent only the first time production starts for a
		// consumer. A repeat call pushes pixels only.
		if (setUp != ic) {
			
			oc = ic;
			setUp = ic;
			oc.setDimensions(width, height);
			oc.setProperties(new Hashtable<String, Object>());
			oc.setColorModel(cm);
			oc.setHints(hints);
		}

		// Offset 0 with scan size width means pixels must hold at least width * height values, row
		// by row.
		oc.setPixels(0, 0, width, height, cm, pixels, 0, width);
		oc.imageComplete(status);
	}
	
	
	public void resend() {
		
		// Does nothing until a consumer has been added or production has started.
		if (oc != null) startProduction(oc);
	}
	
	
	@Override
	public final boolean isConsumer(ImageConsumer ic) {
		
		return oc == ic;
	}
	
		  
	public final void requestTopDownLeftRightResend(
			ImageConsumer ic) {
		
	}

		  
	@Override
	public final void removeConsumer(ImageConsumer ic) {
		
	}
}
