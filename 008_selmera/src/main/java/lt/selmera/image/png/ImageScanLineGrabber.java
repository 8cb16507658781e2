package lt.selmera.image.png;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

import lt.selmera.util.DefaultListenerList;

/**
 * This class is used as temporary variable in image scan line grabbing process.
 */
public class ImageScanLineGrabber implements ImageConsumer {

  private ImageProducer producer;
  private boolean grabbing = false;

  int width;
  private int height;
  private int[] pixels;
  /**
   * Every row is delivered in this one reused array, so a consumer must use or copy it inside
   * processScanLine.
   */
  int[] rowBuffer;

  private final DefaultListenerList listeners;

  /**
   * Constructor.
   */
  public ImageScanLineGrabber() {
    this.listeners = new DefaultListenerList(new ImageScanLineConsumer[0]);
  }

//--- Consumer list implementation ---

  public void addImageScanLineConsumer(ImageScanLineConsumer consumer) {
    listeners.addListener(consumer);
  }

  public void removeImageScanLineConsumer(ImageScanLineConsumer consumer) {
    listeners.removeListener(consumer);
  }

  private void notifyScanLine(int[] scanline) {
    ImageScanLineConsumer[] consumers = (ImageScanLineConsumer[])listeners.getListeners();

    for (int i = 0; i < consumers.length; i++) {
      consumers[i].processScanLine(scanline);
    }
  }

  private void notifyRows() {
    for (int y = 0; y < height; y++) {
      System.arraycopy(pixels, y * width, rowBuffer, 0, width);
      notifyScanLine(rowBuffer);
    }
  }

  private void notifyComplete() {
    ImageScanLineConsumer[] consumers = (ImageScanLineConsumer[])listeners.getListeners();

    for (int i = 0; i < consumers.length; i++) {
      consumers[i].imageComplete();
    }
  }

//--- Scan line grabbing ---

  public void startGrabbing() {
    // Repeated calls do nothing until stopGrabbing; setSource must have been called first.
    if (!grabbing) {
      grabbing = true;

      producer.startProduction(this);
    }
  }

  public void stopGrabbing() {
    if (grabbing) {
      grabbing = false;

      producer.removeConsumer(this);
    }
  }

  public void setSource(ImageProducer imageProducer) {
    this.producer = imageProducer;
  }

//--- Image consuming ---

  public void imageComplete(int status) {
    switch (status) {
      case STATICIMAGEDONE :
      case SINGLEFRAMEDONE :
        // Consumers hear of completion on success; on error or abort grabbing stops and they are
        // told as well, so none of them waits for rows that will never come.
        stopGrabbing();

        notifyRows();
        notifyComplete();
        break;

      case IMAGEERROR :
      case IMAGEABORTED :
        stopGrabbing();

        notifyComplete();
        break;
    }
  }

  public void setColorModel(ColorModel colorModel) {
  }

  public void setDimensions(int width, int height) {
    this.width = width;
    this.height = height;

    // The whole image is buffered, so rows may arrive in any order.
    pixels = new int[width * height];
    rowBuffer = new int[width];
  }

  public void setHints(int hints) {
  }

  /**
   * Each byte is an index into the color model; masking makes it unsigned, so byte -1 becomes
   * index 255. After each row the source index skips scansize - w padding entries, e.g. 2 when
   * scansize is 10 and w is 8.
   */
  public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int offset, int scansize) {
    int position = offset;
    int pixelColor;

    for (int i = 0; i < h; i++) {
      int pos = (y + i) * width + x;
      for (int j = 0; j < w; j++) {
        pixelColor = pixels[position++] & 0xFF;
        this.pixels[pos++] = model.getRGB(pixelColor);
      }

      position += scansize - w;
    }
  }

  /**
   * Same as the byte variant, except each int is a pixel value in the model rather than an index.
   */
  public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int offset, int scansize) {
    int position = offset;

    for (int i = 0; i < h; i++) {
      int pos = (y + i) * width + x;
      for (int j = 0; j < w; j++) {
        this.pixels[pos++] = model.getRGB(pixels[position++]);
      }

      position += scansize - w;
    }
  }

  public void setProperties(Hashtable properties) {
  }
}
