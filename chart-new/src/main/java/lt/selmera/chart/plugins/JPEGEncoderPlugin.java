package lt.selmera.chart.plugins;

import java.awt.Container;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.View;
import lt.selmera.image.jpeg.JPEGEncoder;

/**
 * Chart plugin implementation for encoding the {@link Chart} {@link Image} data
 * as JPEG using {@link JPEGEncoder}.
 * 
 * @param <ChartType> Chart type this plugins is intended for. 
 *  
 * @see Chart
 * @see JPEGEncoder
 */
public class JPEGEncoderPlugin<ChartType extends Chart<?>> extends ImagePlugin<ChartType> {
	
	private static final long serialVersionUID = 8008883171926429079L;
	private PixelGrabber pixelGrabber;
	
	/**
	 * A constructor used when this plugin is to be attached to a {@link View} object.
	 * 
	 * @param outputWidth Output image width in pixels.
	 * @param outputHeight Output image height in pixels.
	 * @param view a View object to be associated with.
	 */
	public JPEGEncoderPlugin(int outputWidth, int outputHeight, View view) {
		// encoder is the inherited field and is set only after super returns, so the superclass
		// constructor runs before any JPEGEncoder exists. Every constructor below keeps this
		// order.
		super(outputWidth, outputHeight, view);
		encoder = new JPEGEncoder();
	}
	
	/**
	 * A constructor used when this plugin is to be attached to a {@link View} object.
	 * 
	 * @param view a View object to be associated with.
	 */
	public JPEGEncoderPlugin(View view) {
		super(view);
		encoder = new JPEGEncoder();
	}

	/**
	 * A constructor used when this plugin is not to be attached to a {@link lt.selmera.chart.engine.View} object.
	 * In this case one should supply a {@link Container} object from which screen image will be taken.
	 * 
	 * @param outputWidth Output image width in pixels.
	 * @param outputHeight Output image height in pixels.
	 * @param container Container object to be read from.
	 */
	public JPEGEncoderPlugin(int outputWidth, int outputHeight, Container container) {
		super(outputWidth, outputHeight, container);
		encoder = new JPEGEncoder();
	}

	/**
	 * A constructor used when this plugin is not to be attached to a {@link lt.selmera.chart.engine.View} object.
	 * 
	 * @param container Container object to be read from.
	 */
	public JPEGEncoderPlugin(Container container) {
		super(container);
		encoder = new JPEGEncoder();
	}

	/**
	 * Copies the pixels of the chart image into a new RGB image,
	 * sized after the given image, before it is encoded.
	 */
	@Override
	protected Image processBeforeEncoding(Image screenImage) {
		// getWidth/getHeight with a null observer return -1 while the size is not yet known, which
		// would make the array size negative.
		int w = screenImage.getWidth(null);
		int h = screenImage.getHeight(null);
		// One int per pixel, row by row, so 800 x 600 gives 480000 entries.
		int[] pixels = new int[w * h];
        // Pixels are read from chartImage but cropped to the size of screenImage. Scansize w packs
        // rows tightly, so pixel (x, y) lands at index y * w + x.
        pixelGrabber = new PixelGrabber(chartImage, 0, 0, w, h, pixels, 0, w);
        try {
          // Blocks until the pixels are delivered. If interrupted, encoding stops with an
          // exception instead of going on with a partly filled array.
          pixelGrabber.grabPixels();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new RuntimeException("Pixel grabbing was interrupted", e);
        }
        
        // TYPE_INT_RGB ignores the alpha byte of the grabbed ARGB values, because JPEG has no
        // alpha channel.
        BufferedImage ret = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        ret.setRGB(0, 0, w, h, pixels, 0, w);        
		return ret;
	}
	
}
