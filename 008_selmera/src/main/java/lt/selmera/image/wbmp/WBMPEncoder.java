package lt.selmera.image.wbmp;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import lt.selmera.image.AbstractEncoder;

/**
 * Encoder of WBMP format (black and white pixels stored as bits).
 */
public class WBMPEncoder extends AbstractEncoder {

  private int width, height;
  /**
   * A pixel whose average brightness is above this value becomes bit 1, otherwise 0.
   */
  private int threshold = 127; // Level of clearness when pixel will become black or white
  private DataOutputStream out;
  private Image image;

  public String getContentType() {
    return "wbmp";
  }

  /**
   * Encode image to defined output stream.
   * @param image image to encode
   * @param outputStream stream where encoded image would be written
   * @exception IOException
   * @exception InterruptedException
   */
  public void encode(Image image, OutputStream outputStream) throws IOException, InterruptedException {
    try {
      out = new DataOutputStream(outputStream);
      this.image = image;
      this.width = this.image.getWidth(null);
      this.height = this.image.getHeight(null);

      writeHeader();
      writePixels();
    } catch (java.awt.AWTException e) {
      IOException ioe = new IOException(e.getMessage());
      ioe.initCause(e);
      throw ioe;
    } finally {
      // Runs even on failure, and it closes the caller's stream too.
      out.close();
      out = null;
      image = null;
    }
  }

  /**
   * Set grey level when he begins to be treated as black pixel.
   * @param clearness value in range from 0 (white) to 1 (black).
   */
  public void setClearness(float clearness) {
    if (clearness < 0) {
      threshold = 0;
      return;
    }
    if (clearness > 1) {
      threshold = 255;
      return;
    }
    // For example, clearness 0.5 gives threshold 127.
    threshold = (int)(clearness * 255);
  }

  private void writeHeader() throws IOException {
    // The header is two zero bytes followed by width and height as multi-byte integers.
    out.write(0x00);  // Type
    out.write(0x00);  // Extension type
    writeMultiByteInt(width);
    writeMultiByteInt(height);
  }

  private void writePixels() throws IOException, AWTException {
    int map[] = new int[width * height];

    PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, map, 0, width);

    try {
      if (!grabber.grabPixels()) {
        throw new AWTException("Image grabber returned false: " + grabber.status());
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("Interrupted while grabbing pixels");
    }

    byte bits = 0;

    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int v = map[y * width + x];
        // The grey level is the mean of R, G and B with alpha ignored, e.g. (255 + 0 + 0) / 3 =
        // 85.
        v = (((v >> 16) & 0xFF) + ((v >> 8) & 0xFF) + (v & 0xFF)) / 3;

        byte b = v > threshold ? (byte)1 : (byte)0;
        bits = (byte)((bits << 1) | b);

        // Bits fill from the low end and shift toward the top, so a byte written after every
        // eighth column holds the leftmost pixel in its high bit.
        if (((x + 1) % 8) == 0) {
          out.write(bits);
          bits = 0;
        }
      }

      // Each row is padded to a whole byte with zero bits; a width of 10 adds 6 shifts, leaving
      // the last 2 pixels in the top bits.
      if (width % 8 != 0) {
        for (int x = width; x < ((width / 8) + 1) * 8; x++) {
          bits = (byte)((bits << 1) | 0);
        }
        out.write(bits);
        bits = 0;
      }
    }
  }

  /**
   * This writes 7 bits per byte, the highest group first, with the top bit set on every byte but
   * the last. For example, 300 is 100101100 in binary and becomes 0x82 0x2C, and 0 becomes a
   * single 0x00.
   */
  private void writeMultiByteInt(int i) throws IOException {
    // Determine how many bytes are needed to store this number
    String iString = Integer.toBinaryString(i);
    int length = iString.length();
    int outBytes = iString.length() / 7;
    if ((iString.length() % 7) != 0) {
      outBytes ++;
    }

    int[] out2 = new int[outBytes];

    // All bytes will be stored as binary sring
    for (int b = out2.length - 1; b >= 0; b --) {
      StringBuffer byteBuffer = new StringBuffer("");
      for (int s = 0; s < 7; s ++) {
        if (--length < 0) {
          byteBuffer.insert(0, '0');
        } else {
          byteBuffer.insert(0, iString.charAt(length));
        }
      }

      if (b == out2.length -1) {
        byteBuffer.insert(0, '0');
      } else {
        byteBuffer.insert(0, '1');
      }

      out2[b] = Integer.parseInt(byteBuffer.toString(), 2);
    }

    for (int b = 0; b < out2.length; b ++) {
      out.write(out2[b]);
    }
  }
}
