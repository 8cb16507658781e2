package lt.selmera.chart.plugins;

import java.awt.Container;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.View;
import lt.selmera.image.tiff.TIFFEncoder;
import lt.selmera.image.tiff.TIFFType;

/**
 * Image plugin that writes the chart as TIFF. Each constructor sets the encoder for a TIFFType;
 * the forms without a type use RGB.
 */
public class TIFFEncoderPlugin<ChartType extends Chart<?>> extends ImagePlugin<ChartType> {

	private static final long serialVersionUID = 7983603588836733054L;

	/**
	 * Constructor. 
	 * @param tiffType type of Tiff Image
	 * @param imageWidth pixel width of image
	 * @param imageHeight pixel height of image
	 * @param chartView view to render
	 */
	public TIFFEncoderPlugin(final TIFFType tiffType, final int imageWidth, final int imageHeight, final View chartView) {
		super(imageWidth, imageHeight, chartView);
		// The inherited encoder must stay a TIFFEncoder, because setTiffType casts it to that
		// type.
		this.encoder = new TIFFEncoder(tiffType);
	}
	
	/**
	 * Constructor. TIFF Image Type RGB.
	 * @param imageWidth pixel width of image
	 * @param imageHeight pixel height of image
	 * @param chartView view to render
	 */
	public TIFFEncoderPlugin(final int imageWidth, final int imageHeight, final View chartView) {
		this(TIFFType.RGB, imageWidth, imageHeight, chartView);
	}
	
	/**
	 * Constructor. 
	 * @param tiffType type of Tiff Image
	 * @param chartView view to render
	 */
	public TIFFEncoderPlugin(final TIFFType tiffType, final View chartView) {
		super(chartView);
		this.encoder = new TIFFEncoder(tiffType);
	}
		
	/**
	 * Constructor. TIFF Image Type RGB.
	 * @param chartView view to render
	 */
	public TIFFEncoderPlugin(final View chartView) {
		this(TIFFType.RGB, chartView);
	}
	
	/**
	 * Constructor with view container.
	 * @param tiffType type of Tiff Image
	 * @param imageWidth pixel width of image
	 * @param imageHeight pixel height of image
	 * @param container container with view to render
	 */
	public TIFFEncoderPlugin(final TIFFType tiffType, final int imageWidth, final int imageHeight, final Container container) {
		// The container constructors render the view held by the given container instead of a view
		// passed directly.
		super(imageWidth, imageHeight, container);
		this.encoder = new TIFFEncoder(tiffType);
	}

	/**
	 * Constructor with view container. TIFF Image Type RGB.
	 * @param imageWidth pixel width of image
	 * @param imageHeight pixel height of image
	 * @param container container with view to render
	 */
	public TIFFEncoderPlugin(final int imageWidth, final int imageHeight, final Container container) {
		this(TIFFType.RGB, imageWidth, imageHeight, container);
	}
	
	/**
	 * Constructor with view container.
	 * @param tiffType type of Tiff Image
	 * @param container container with view to render
	 */
	public TIFFEncoderPlugin(final TIFFType tiffType, final Container container) {
		super(container);
		this.encoder = new TIFFEncoder(tiffType);
	}
	
	/**
	 * Constructor with view container. TIFF Image Type RGB.
	 * @param container container with view to render
	 */
	public TIFFEncoderPlugin(final Container container) {
		this(TIFFType.RGB, container);
	}
	
	/**
	 * Sets tiff image type
	 * @param type type of Tiff Image
	 */
	public void setTiffType(final TIFFType type) {
		((TIFFEncoder) encoder).setTiffType(type);
	}
}
