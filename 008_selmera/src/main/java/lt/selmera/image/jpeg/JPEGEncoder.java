package lt.selmera.image.jpeg;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import lt.selmera.image.AbstractEncoder;

/**
 * Encoder of JPEG format.
 */
public class JPEGEncoder extends AbstractEncoder {

  private float quality = 0.5f;
  private boolean forceBaseline = true;

  public String getContentType() {
    return "jpeg";
  }

  /**
   * Set encoded image quality.
   * @param quality image quality
   * @param forceBaseline if set to true image will be in baseline mode
   */
  public void setQuality(float quality, boolean forceBaseline) {
    // Both values are stored without a range check and take effect on the next encode call.
    this.quality = quality;
    this.forceBaseline = forceBaseline;
  }

  /**
   * Encode image to defined output stream.
   * @param image image to encode
   * @param outputStream stream where encoded image would be written
   * @exception IOException
   * @exception InterruptedException
   */
  public void encode(Image image, OutputStream outputStream) throws IOException, InterruptedException {
    if (image instanceof BufferedImage) {
      // Default parameters are derived from the image's own layout, and the stored quality and
      // baseline flag then override the defaults.
      JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam((BufferedImage) image);
      param.setQuality(quality, forceBaseline);
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outputStream, param);
      encoder.encode((BufferedImage) image);
    } else {
      // A non-BufferedImage is rejected with InterruptedException, not IOException, so callers
      // catching only IOException will not see it.
      throw new InterruptedException("JPEG encoder is available only with JDK 1.2 or higher.");
    }
  }
}
