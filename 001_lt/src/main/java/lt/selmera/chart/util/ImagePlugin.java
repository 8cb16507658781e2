package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.View;
import lt.selmera.image.AbstractEncoder;

/**
 * If one wishes to obtain a graphics file from the chart component he
 * must build a plugin. This plugin is a concrete class of this abstract
 * <code>ImagePlugin</code> class.
 *
 */
public abstract class ImagePlugin extends AbstractChartPlugin {

  /**
   * Set only by the sized constructors. The other constructors leave these at zero until a
   * subclass copies them from the builder's size.
   */
  protected int imageWidth, imageHeight;

  /**
   * Each constructor sets exactly one of chartView and container and leaves the other null.
   */
  protected View chartView = null;
  protected Container container = null;

  protected ChartImageBuilder imageBuilder;

  /**
   * True only for the sized constructors, where the rendered image is scaled to imageWidth by
   * imageHeight.
   */
  protected boolean scaleImage;

  protected Image chartImage;

  protected AbstractEncoder encoder = null;


  /**
   * Constructor for <code>ImagePlugin</code> with specified size image file.
   * @param width width of image
   * @param height height of image
   * @param chartObject <code>View</code> to be saved to file
   */
  public ImagePlugin(int width, int height, View chartObject) {

    imageWidth = width;

    imageHeight = height;

    this.chartView = chartObject;

    this.scaleImage = true;
  }

  /**
   * Constructor for <code>ImagePlugin</code> with default size image file.
   * @param chartObject <code>View</code> to be saved to file
   */
  public ImagePlugin(View chartObject) {

    this.chartView = chartObject;

    this.scaleImage = false;
  }

  /**
   * Constructor for <code>ImagePlugin</code> with specified size image file.
   * @param width width of image
   * @param height height of image
   * @param container <code>Container</code> to be saved to file
   */
  public ImagePlugin(int width, int height, Container container) {

    imageWidth = width;

    imageHeight = height;

    this.container = container;

    this.scaleImage = true;
  }

  /**
   * Constructor for <code>ImagePlugin</code> with default size image file.
   * @param container <code>Container</code> to be saved to file
   */
  public ImagePlugin(Container container) {

    this.container = container;

    this.scaleImage = false;
  }

  public void activate() {
  }

  public void deactivate() {
  }

  public AbstractEncoder getEncoder() {
    return this.encoder;
  }

  /**
   * Generates the image and writes it to the given stream.
   * @param out The output stream
   */
  public abstract void generateImageFile(OutputStream out);

 /**
  * The builder class of the image building. The client must call the
  * <code>render</code> method to get the image.
  *
  */
 protected static class ChartImageBuilder {

   /**
    * Images are created with <code>BufferedImageFactory</code> on Java
    * versions from 1.2 on, otherwise with
    * <code>AWTImageFactory</code>.
    */
   private static final ImageFactory imageFactory =
           (System.getProperty("java.version").compareTo("1.2") >= 0) ?
        (ImageFactory) new BufferedImageFactory() : (ImageFactory) new AWTImageFactory();

   protected View chart = null;

   protected Container container = null;

   protected Dimension size;

   protected Image image;

   protected Insets insets = new Insets(0, 0, 0, 0);


   /**
     * Construct a chart builder with the specified chart to base the image
     * builder on.
     */
   public ChartImageBuilder(View chart) {

      this.chart = chart;

      // The insets are all zero at this point, so the size is the chart bounds truncated to int.
      // For example, bounds of 300.7 x 200.2 give 300 x 200.
      this.size = new Dimension((int)chart.getBounds().getWidth()
         + insets.left + insets.right, (int)chart.getBounds().getHeight()
         + insets.top + insets.bottom);
  } // ChartImageBuilder(View chart)


  /**
   * Construct a chart builder with specified container to base the image
   * builder on.
   */
  public ChartImageBuilder(Container container) {

     this.container = container;

    // Copies the container size, so resizing the container later does not change this builder's
    // image size.
    this.size = new Dimension(container.getSize());
  } // ChartImageBuilder(Container container)


  /**
   * The image is created once and reused by later renders, so its size is fixed at construction.
   */
  private synchronized void ensureImage() {

     if (image == null) {

        image = imageFactory.createImage(size.width, size.height);
      }
   }

   /**
    * Render the image (with the given background).
    */
   public synchronized void render() {

     ensureImage();

     Graphics g = image.getGraphics();

     // The background comes first from the chart style, then from the container, and falls back to
     // white.
     if (chart != null && chart.getStyle().getBackground() != null)
        g.setColor(chart.getStyle().getBackground());
     else if (container != null && container.getBackground() != null)
        g.setColor(container.getBackground());
     else
        g.setColor(Color.white);

     g.fillRect(0, 0, size.width, size.height);

     if (chart != null) {

        // Moves the chart to the image origin at its current size, so it draws from (0,0) of the
        // image.
        chart.setBounds(0, 0, chart.getSize().width, chart.getSize().height);
        // Layout is validated against the same Graphics before rendering.
        chart.validate(g);
        chart.render(g);

        // Disposes and returns early so that a chart is never also painted as a container.
        g.dispose();
        return;
     }
     if (container != null)
        container.paintComponents(g);

     g.dispose();

   } // render()

   public Image getImage() {

     return image;
   }

   /**
    * Interface for image creation.
    */
   protected interface ImageFactory {

      /**
       * Construct a java.awt.Image of the given size.
       */
      Image createImage(int width, int height);

   } // ImageFactory


   /**
    * Encapsulates a v1.2-style BufferedImage.
    */
   protected static final class BufferedImageFactory implements ImageFactory {

      public Image createImage(int width, int height) {

         // This type has no alpha channel. The full background fill above covers every pixel.
         return new BufferedImage(width, height,
            BufferedImage.TYPE_3BYTE_BGR);
      } // createImage(int, int)

   }


   /**
    * Use the pre-1.2 method for creating images.
    */
   protected static final class AWTImageFactory implements ImageFactory {

      /** The frame used for image creation. */
      private static final Component frame = new Frame();

      // initialize
      static {
         // Gives the frame a native peer. Component.createImage returns null without one, and
         // constructing a Frame fails in headless mode.
         frame.addNotify();
      } // static initializer

      public Image createImage(int width, int height) {

         Image image = frame.createImage(width, height);

         if (image == null)
            throw new RuntimeException("Could not create image buffer");
         else
            return image;
      }
   } // AWTImageFactory

 }


}
