package lt.selmera.chart.plugins;

import java.awt.Container;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.View;
import lt.selmera.image.gif.GIFEncoder;

/**
 * <h1>A Plugin to encode Chart images in GIF format</h1>
 * Using this plugin you can generate a GIF file from a Chart.
 * <p>
 * You can paint a View or a Container. Use the different constructors to
 * indicate an image size and the item you want to paint. Then use the method
 * generateImageFile with an OutputStream as parameter to generate the image.
 * </p>
 * <p>
 * If you use the constructors with no image size, the image is not scaled and
 * the insets are added around the painted item.
 * </p>
 * 
 * @see ImagePlugin
 * @see AbstractChartPlugin
 */

public class GIFEncoderPlugin<ChartType extends Chart<?>> extends
		ImagePlugin<ChartType> {

	private static final long serialVersionUID = -2011503585305615447L;

	// Construct the plugin

	/**
	 * Creates a new instance of this plugin
	 * 
	 * @param imageWidth
	 *          The width of the image
	 * @param imageHeight
	 *          The height of the image
	 * @param view
	 *          The View from the Chart
	 */
	public GIFEncoderPlugin(int imageWidth, int imageHeight, View view) {
		// Constructors with a width and height scale the rendering into that size.
		super(imageWidth, imageHeight, view);
		// Every constructor installs a GIFEncoder; setTransparent and setLZW cast encoder to
		// GIFEncoder and rely on this.
		this.encoder = new GIFEncoder();
	}
	
	/**
	 * Creates a new instance of this plugin. The image size equals to the size of
	 * the View
	 * 
	 * @param view
	 *          The View from the Chart
	 */
	public GIFEncoderPlugin(final View view) {
		// Size comes from the view; the image is not scaled and insets are added around it.
		super(view);
		this.encoder = new GIFEncoder();
	}

	/**
	 * Creates a new instance of this plugin
	 * 
	 * @param imageWidth
	 *          The width of the image
	 * @param imageHeight
	 *          The height of the image
	 * @param container
	 *          The Container from the Chart
	 */
	public GIFEncoderPlugin(int imageWidth, int imageHeight, Container container) {
		super(imageWidth, imageHeight, container);
		this.encoder = new GIFEncoder();
	}

	/**
	 * Creates a new instance of this plugin. The image size equals to the size of
	 * the Container
	 * 
	 * @param container
	 *          The Container from the Chart
	 */
	public GIFEncoderPlugin(final Container container) {
		// Same rule for containers: no scaling, with insets added around the container's size.
		super(container);
		this.encoder = new GIFEncoder();
	}

	/**
	 * Set the transparency of the output image
	 * 
	 * @param desiredTransparency
	 *          transparent if true, not if false
	 */
	public void setTransparent(boolean desiredTransparency) {
		((GIFEncoder) this.encoder).setTransparent(desiredTransparency);
	}

	/**
	 * Sets whether the encoder uses LZW compression.
	 * 
	 * @param desiredEncoding
	 *          LZW if true, not if false
	 */
	public void setLZW(boolean desiredEncoding) {
		((GIFEncoder) this.encoder).setLZW(desiredEncoding);
	}
}
