package lt.selmera.chart.plugins;

import java.awt.Container;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.View;
import lt.selmera.image.wbmp.WBMPEncoder;

/**
 * This class is {@link ImagePlugin} implementation which uses {@link WBMPEncoder}.
 */
public class WBMPEncoderPlugin <ChartType extends Chart<?>> extends ImagePlugin<ChartType> {
	
	private static final long serialVersionUID = -2935277226308307964L;

	/**
	 * Creates the plugin for the given view. The created chart plugin produces the image
	 * with provided dimensions.
	 * 
	 * @param width desired image width
	 * @param height desired image height
	 * @param view view plugin should be bound to
	 */
	public WBMPEncoderPlugin(int width, int height, View view) {
		super(width, height, view);
		// The encoder field belongs to ImagePlugin and is set only after the superclass
		// constructor returns. Every constructor here assigns it, so a new constructor must do the
		// same.
		encoder = new WBMPEncoder();
	}

	/**
	 * Creates the plugin for the given view.
	 * 
	 * @param view view plugin should be bound to
	 */
	public WBMPEncoderPlugin(View view) {
		super(view);
		encoder = new WBMPEncoder();
	}

	/**
	 * Creates the plugin for the given container. The created chart plugin produces the image
	 * with provided dimensions.
	 * 
	 * @param imageWidth desired image width
	 * @param imageHeight desired image height
	 * @param container container to get the properties from
	 */
	public WBMPEncoderPlugin(int imageWidth, int imageHeight, Container container) {
		// Same encoder setup as the view constructors. Only the source of the image properties
		// differs.
		super(imageWidth, imageHeight, container);
		encoder = new WBMPEncoder();
	}

	/**
	 * Creates the plugin for the given container.
	 *
	 * @param container container to get the properties from
	 */
	public WBMPEncoderPlugin(Container container) {
		super(container);
		encoder = new WBMPEncoder();
	}
}
