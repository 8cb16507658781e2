package lt.selmera.chart.plugins;

import java.awt.Container;

import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.View;
import lt.selmera.image.png.PNGEncoder;

/**
 * Chart plugin implementation for encoding the {@link Chart} image data
 * as PNG using {@link PNGEncoder}.
 * 
 * @param <ChartType>
 *          Chart type this plugins is intended for.
 * 
 * @see Chart
 * @see PNGEncoder
 * 
 */
public class PNGEncoderPlugin<ChartType extends Chart<?>> extends ImagePlugin<ChartType> {

  /**
   * Unlike the JPEG plugin, this class does not override processBeforeEncoding, so the encoder
   * gets the image exactly as the base class hands it over.
   */
  private static final long serialVersionUID = 5966151891080008482L;

  /**
   * A constructor used when this plugin is to be attached to a {@link View} object.
   * 
   * @param outputWidth
   *          Output image width in pixels.
   * @param outputHeight
   *          Output image height in pixels.
   * @param view
   *          a View object to be associated with.
   */
  public PNGEncoderPlugin(int outputWidth, int outputHeight, View view) {
    super(outputWidth, outputHeight, view);
    // encoder is the inherited field and is set only after super returns, so the superclass
    // constructor runs before any PNGEncoder exists. Every constructor here keeps this order.
    encoder = new PNGEncoder();
  }

  /**
   * A constructor used when this plugin is to be attached to a {@link View} object.
   * 
   * @param view
   *          a View object to be associated with.
   */
  public PNGEncoderPlugin(View view) {
    super(view);
    encoder = new PNGEncoder();
  }

  /**
   * A constructor used when this plugin is not to be attached to a {@link lt.selmera.chart.engine.View} object. In this case one should supply a {@link Container} object from which screen image
   * will be taken.
   * 
   * @param outputWidth
   *          Output image width in pixels.
   * @param outputHeight
   *          Output image height in pixels.
   * @param container
   *          Container object to be read from.
   */
  public PNGEncoderPlugin(int outputWidth, int outputHeight, Container container) {
    super(outputWidth, outputHeight, container);
    encoder = new PNGEncoder();
  }

  /**
   * A constructor used when this plugin is not to be attached to a {@link lt.selmera.chart.engine.View} object.
   * 
   * @param container
   *          Container object to be read from.
   */
  public PNGEncoderPlugin(Container container) {
    super(container);
    encoder = new PNGEncoder();
  }

}
