package lt.selmera.chart.util;

import java.awt.Container;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

import lt.selmera.chart.View;
import lt.selmera.image.gif.GIFEncoder;

/**
 * This class allows to export image of chart into GIF file.
 *
 */
public class GIFEncoderPlugin extends ImagePlugin
{
    /**
     * Constructor of GifEncoderPlugin
     *
     * @param width
     * @param height
     * @param view
     */
    public GIFEncoderPlugin(int width, int height, View view)
    {
        super(width, height, view);
        // Every constructor creates the encoder. setTransparent and setLZW cast it to GIFEncoder
        // and depend on that assignment.
        encoder = new GIFEncoder();
    }

    /**
     * Constructor of GifEncoderPlugin
     *
     * @param view
     */
    public GIFEncoderPlugin(View view)
    {
        super(view);
        encoder = new GIFEncoder();
    }

    /**
     * Constructor of GifEncoderPlugin
     *
     * @param width
     * @param height
     * @param container
     */
    public GIFEncoderPlugin(int width, int height, Container container)
    {
        super(width, height, container);
        encoder = new GIFEncoder();
    }

    /**
     * Constructor of GifEncoderPlugin
     *
     * @param container
     */
    public GIFEncoderPlugin(Container container)
    {
        super(container);
        encoder = new GIFEncoder();
    }

    /**
     * Sets if background image should be transparent
     *
     * @param transparent if transparent background required
     */
    public void setTransparent(boolean transparent)
    {
        ((GIFEncoder)encoder).setTransparent(transparent);
    }

    /**
     * Sets if LZW should be used for image compression
     *
     * @param set if LZW compression should be used
     */
    public void setLZW(boolean set)
    {
        ((GIFEncoder)encoder).setLZW(set);
    }

    /** Renders the chart (scaled to the plugin's size if one was given) and writes it as GIF. */
    public void generateImageFile(OutputStream out)
    {
        if (chartView != null) {
            imageBuilder = new ChartImageBuilder(chartView);
        } else if (container != null) {
            imageBuilder = new ChartImageBuilder(container);
        }
        imageBuilder.render();
        chartImage = scaleImage
                ? imageBuilder.getImage().getScaledInstance(imageWidth, imageHeight, Image.SCALE_SMOOTH)
                : imageBuilder.getImage();
        RuntimeException failure = null;
        try {
            encoder.encode(chartImage, out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            failure = new RuntimeException(e);
        } catch (IOException e) {
            failure = new RuntimeException(e);
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (failure != null) {
            throw failure;
        }
    }
}
