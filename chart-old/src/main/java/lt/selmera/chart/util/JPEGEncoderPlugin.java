/*
 * Renders either a chart view or an AWT container into an off-screen image through
 * ChartImageBuilder, then copies its pixels into an RGB BufferedImage and passes that to a
 * JPEGEncoder that writes to the caller's stream. Each constructor sets the encoder after the
 * superclass constructor has stored the size and source. When both a view and a container are set,
 * the view is used.
 */
package lt.selmera.chart.util;

import java.awt.Container;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import lt.selmera.chart.View;
import lt.selmera.image.jpeg.JPEGEncoder;

/**
 * This plugin encodes the chart image as JPEG.
 */
public class JPEGEncoderPlugin extends ImagePlugin {

  private PixelGrabber pixelGrabber;

  private BufferedImage bufferedImage = null;

  public JPEGEncoderPlugin(int width, int height, View chartObject) {

    super(width, height, chartObject);

    encoder = new JPEGEncoder();
  }

  public JPEGEncoderPlugin(View chart) {

    super(chart);

    encoder = new JPEGEncoder();
  }

  public JPEGEncoderPlugin(int width, int height, Container container) {

    super(width, height, container);

    encoder = new JPEGEncoder();
  }

  public JPEGEncoderPlugin(Container container) {

    super(container);

    encoder = new JPEGEncoder();
  }


  public void generateImageFile(OutputStream out) {

     if (chartView != null) {

        imageBuilder = new ChartImageBuilder(chartView);

     } else if (container != null)

        imageBuilder = new ChartImageBuilder(container);

     imageBuilder.render();

    // Scaling only happens for the sized constructors. Otherwise the builder's own size is used
    // and is written back into the width and height fields.
    if (scaleImage) {

      chartImage = imageBuilder.getImage().getScaledInstance(imageWidth,
         imageHeight, Image.SCALE_SMOOTH);

    } else {

      chartImage = imageBuilder.getImage();
      imageWidth = imageBuilder.size.width;
      imageHeight = imageBuilder.size.height;
    }

    // One int per pixel with a scan width of imageWidth, so row y starts at index y*imageWidth.
    // For example, a 400x300 image needs 120000 entries.
    int imagePixels[] = new int[imageWidth * imageHeight];
    pixelGrabber = new PixelGrabber(chartImage, 0, 0, imageWidth,
                      imageHeight, imagePixels, 0, imageWidth);

    try {
      // Blocks until the image, including any scaled one, has been produced. On interrupt, the
      // thread's flag is restored and the stream is closed before the method throws.
      pixelGrabber.grabPixels();
    } catch (InterruptedException e) {
       Thread.currentThread().interrupt();
       try {
         out.close();
       } catch (IOException closeError) {
         closeError.printStackTrace();
       }
       throw new RuntimeException("Pixel grabbing was interrupted", e);
    }

    // TYPE_INT_RGB drops the alpha channel of the grabbed ARGB pixels, which suits JPEG because it
    // has no transparency.
    bufferedImage = new BufferedImage(imageWidth, imageHeight,
                       BufferedImage.TYPE_INT_RGB);

    bufferedImage.setRGB(0, 0, imageWidth, imageHeight, imagePixels, 0, imageWidth);

    java.io.IOException encodeError = null;
    try {
      encoder.encode(bufferedImage, out);
    } catch (java.io.IOException e) {
      encodeError = e;
    } catch (InterruptedException e) {
      // An interrupted encode is only printed. The stream is still closed and nothing is thrown.
      e.printStackTrace();
    }

    try {
      // The caller's stream is always closed here, even after an encoding error. A write
      // error is thrown after closing; close errors are printed.
      out.close();
    } catch (IOException e) {
       e.printStackTrace();
    }
    if (encodeError != null) {
      throw new RuntimeException("Writing the encoded image failed", encodeError);
    }
  }
}
