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
 * This is an abstract class of a chart plugin that is used to generate
 * image files.
 * Derived from chart plugin, this class is fully plugin-able. There
 * is also a set of utility classes provided through the inner 'protected
 * static class' approach that can be used by derived classes to save
 * the time spent implementing common functions.
 * For a list of available functions, take a look at utility classes inside
 * this class.
 */
public abstract class ImagePlugin extends AbstractChartPlugin {


    /**
     * Both stay 0 when a constructor without a size is used. Only the sized constructors assign
     * them.
     */
    protected int imageWidth, imageHeight;


    protected View chartView = null;
    protected Container container = null;
    protected ChartImageBuilder imageBuilder;
    /**
     * This is true only when an explicit width and height were given.
     */
    protected boolean scaleImage;
    protected Image chartImage;

    //Image encoder used to produce the image output
    protected AbstractEncoder encoder = null;

    /*
     * Constructor with given image size and reference to a chart object.
     */
    public ImagePlugin(int widht, int height, View ch) {
        imageWidth = widht;
        imageHeight = height;
        chartView = ch;
        scaleImage = true;
    }

    /**
     * With no size given, imageWidth and imageHeight keep their default 0.
     */
    public ImagePlugin(View ch) {
        chartView = ch;
        scaleImage = false;
    }


    public ImagePlugin(int widht, int height, Container cn) {
        imageWidth = widht;
        imageHeight = height;
        container = cn;
        scaleImage = true;
    }

    public ImagePlugin(Container cn) {
        container = cn;
        scaleImage = false;
    }

    public void activate() {
    }

    public void deactivate() {
    }
    
    public AbstractEncoder getEncoder(){
    	return this.encoder;
    }

    /**
     * Specific image file generation goes here.
     *
     * @param out the stream to write image data to.
     */
    public abstract void generateImageFile(OutputStream out);


    /**
     * An inner class that can be used to generate image object from the chart
     * controlled by this plugin.
     */
    protected static class ChartImageBuilder  {

        /**
         * The factory is chosen once, when the class loads: Java 1.2 and later get BufferedImages,
         * Java 1.1 gets the AWT factory.
         */
        private static final ImageFactory factory =
            //Java versions from 1.2 on use BufferedImage
            System.getProperty("java.version").compareTo("1.2") >= 0  ?
                (ImageFactory) new BufferedImageFactory() :
                (ImageFactory) new AWTImageFactory();

        protected View chart = null;
        protected Container container = null;
        protected Dimension size;
        protected Image image;
        protected Insets insets;

        /*
         * Constructor with the chart to render. Size of the image follows
         * the chart bounds.
         */
        public ChartImageBuilder(View linkedChart) {
            this.insets = new Insets(0, 0, 0, 0);
            chart = linkedChart;
            // The casts truncate fractional bounds, so a width of 100.7 gives 100. The insets are
            // all zero here, so they add nothing.
            size = new Dimension(
                (int) chart.getBounds().getWidth() + insets.left + insets.right,
                (int) chart.getBounds().getHeight() +
                       insets.top + insets.bottom);
        }

        /*
         * Constructor with given container. Size of the container will be used
         * as size for result image.
         */
        public ChartImageBuilder(Container c) {
            this.insets = new Insets(0, 0, 0, 0);
            container = c;
            // This copies the size at construction, so a later resize of the container does not
            // change the image size.
            size = new Dimension(container.getSize());
        }

        /**
         * Ensures that the image object will be allocated prior to rendering.
         */
        private synchronized void ensureImage() {
            // The image is allocated once. Its size is fixed by the first render, and later
            // renders draw over the same image.
            if (image != null) {
                return;
            }
            // A BufferedImage cannot be created with a zero or negative width or height.
            image = factory.createImage(size.width, size.height);
        }

        /**
         * Renders the chart on the newly created image of automatically
         * determined size.
         */
        public synchronized void render() {
            ensureImage();
            Graphics g = image.getGraphics();
            // The background comes from the chart style first, then the container, then white.
            if (chart != null && chart.getStyle().getBackground() != null) {
                g.setColor(chart.getStyle().getBackground());
            } 
            //rendering components that available in the given container
            else if (container != null && container.getBackground() != null) {
                g.setColor(container.getBackground());
            } 
            else {
                g.setColor(Color.white); //default
            }
            // The whole image is filled first, so content left from an earlier render is covered.
            g.fillRect(0, 0, size.width, size.height);

            if (chart != null) {
                // The chart is moved to the origin but keeps its own size, so it draws from the
                // image's top-left corner.
                chart.setBounds(0, 0, chart.getSize().width, chart.getSize().height);
                chart.validate(g);
                chart.render(g);
                // When a chart is present, the container is never painted.
                g.dispose();
                return;
            }
            
            if (container != null) {
                container.paintComponents(g);
            }
            g.dispose();
        }


        /**
         * Returns the image object produced by contained chart renderer.
         *
         * @return the rendered image, or null before rendering
         */
        public Image getImage() {
            return image;
        }

        /*
         * This protected interface is an image factory, that is used to create
         * plain in-memory buffered images for further rendering
         */
        protected interface ImageFactory {
            public Image createImage(int w, int h);
        }

        /*
         * Factory of BufferedImages.
         */
        protected static final class BufferedImageFactory implements ImageFactory {
            public Image createImage(int w, int h) {
                // RGB, no transparency
                //w - width of the image
                //h - height of the image
                return new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
            }
        }

        /*
         * This is a generic image factory. In case BufferedImage is not used,
         * simple awt image is created through a hidden frame component.
         */
        protected static final class AWTImageFactory implements ImageFactory {

            /**
             * addNotify makes the frame displayable, which createImage(w, h) needs to return an
             * image. Constructing a Frame fails in a headless environment.
             */
            private static final Component frame = new Frame();

            static {
                frame.addNotify();
            }


            /*
             * w = a width of the requested image
             * h = a height of the requested image
             */
            public Image createImage(int w, int h) {
                Image img;
                img = frame.createImage(w, h);
                if (img != null) {
                    return img;
                } 
                // A null from createImage is turned into an exception, so callers never receive a
                // null image.
                throw new RuntimeException("Could not create image buffer");
            }
        }

    }

}
