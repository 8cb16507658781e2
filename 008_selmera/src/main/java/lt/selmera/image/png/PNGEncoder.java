/*
 * Writes an image as an 8-bit RGBA PNG made of the signature, an IHDR header, one IDAT data chunk
 * and an IEND trailer, in that order. Each chunk's bytes are gathered in a Chunk buffer, then
 * framed with length, type and CRC when written to the output. Pixel rows come from an
 * ImageScanLineGrabber that feeds the inner Encoder, which turns each row into filtered RGBA bytes
 * and pushes them through a deflate stream into the IDAT chunk. The calling thread blocks until
 * the grabber reports completion. The fields hold the state of one encode call and are cleared at
 * its end.
 */
package lt.selmera.image.png;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import lt.selmera.image.AbstractEncoder;

/**
 * Encoder of PNG format.
 */
public class PNGEncoder extends AbstractEncoder {

  private static final byte[] signature = {
    (byte)137,  80,  78,  71,  13,  10,  26,  10 // 89 50 4e 47 0d 0a 1a 0a
  };

  private int width, height;
  private int bitDepth, colorType;
  private DataOutputStream out;
  private Image image;

  public String getContentType() {
    return "png";
  }

  /**
   * Encode image to defined output stream.
   * @param image image to encode
   * @param outputStream stream where encoded image would be written
   * @exception IOException
   * @exception InterruptedException
   */
  public void encode(Image image, OutputStream outputStream) throws IOException, InterruptedException {
    // All write helpers below use this shared stream, so it must be set before any of them runs.
    out = new DataOutputStream(outputStream);
    this.image = image;
    this.width = this.image.getWidth(null);
    this.height = this.image.getHeight(null);

    this.bitDepth = 8;
    // In the PNG standard, colour type 6 is truecolour with alpha, so at depth 8 each pixel takes
    // four bytes.
    this.colorType = 6;

    writeSignature();
    writeHeader();
    writeImageData();
    writeEnd();

    out.close();
    out = null;
    this.image = null;
  }

  private void writeSignature() throws IOException {
    out.write(signature);
  }

  private void writeHeader() throws IOException {
    Chunk chunk = new Chunk(this, "IHDR");
    chunk.writeInt(width);                // Width
    chunk.writeInt(height);               // Height
    chunk.writeByte((byte)bitDepth);      // Bit depth
    chunk.writeByte((byte)colorType);     // Color type
    chunk.writeByte((byte)0);             // Compression method
    chunk.writeByte((byte)0);             // Filter method
    chunk.writeByte((byte)0);             // Interlace method
    chunk.writeTo(out);
  }

  private void writeImageData() throws IOException, InterruptedException {
    ImageScanLineGrabber reader = new ImageScanLineGrabber();
    reader.setDimensions(width, height);
    reader.setSource(image.getSource());

    Chunk chunk = new Chunk(this, "IDAT");
    Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
    // The Deflater is passed in, so finish() flushes its remaining output and end() then frees it
    // separately.
    DeflaterOutputStream dout = new DeflaterOutputStream(chunk, deflater);
    Encoder encoder = new Encoder(dout);

    reader.addImageScanLineConsumer(encoder);

    reader.startGrabbing();             // Begin image scan grabbing

    // If the producer delivers synchronously, done is already true here and no wait happens.
    encoder.awaitCompletion();          // Await end of encoding

    dout.finish();
    deflater.end();

    // The IDAT chunk is framed only after all compressed data is in its buffer, because the length
    // field comes first.
    chunk.writeTo(out);
  }

  private void writeEnd() throws IOException {
    Chunk chunk = new Chunk(this, "IEND");
    chunk.writeTo(out);
  }

  private static class Chunk extends DataOutputStream {

    private String type;
    private final PNGEncoder outer;

    public Chunk(PNGEncoder encoder, String type) throws IOException {
      super(new ByteArrayOutputStream());

      this.outer = encoder;
      this.type = type;
    }

    /**
     * The type string needs at least four characters; each is cast straight to one byte.
     */
    public void writeTo(DataOutputStream out) throws IOException {
      flush();

      byte[] type = new byte[4];  // Types are always encoded with 4 byte
      type[0] = (byte)this.type.charAt(0);
      type[1] = (byte)this.type.charAt(1);
      type[2] = (byte)this.type.charAt(2);
      type[3] = (byte)this.type.charAt(3);

      byte[] bytes = ((ByteArrayOutputStream)super.out).toByteArray();
      int length = bytes.length;

      // Write chunk
      out.writeInt(length);
      out.write(type);
      out.write(bytes, 0, length);

      // Calculate CRC32 for given portion of bytes
      CRC32 crc = new CRC32();
      crc.reset();
      // The CRC covers the type and data bytes but not the length field.
      crc.update(type, 0, type.length);
      crc.update(bytes, 0, length);
      // Write this CRC32 value
      out.writeInt((int)crc.getValue());
    }
  }

  private class Encoder implements ImageScanLineConsumer {

    private OutputStream output;
    private boolean done;

    public Encoder(OutputStream output) {
      this.output = output;
    }

    /**
     * Each ARGB int becomes R, G, B, A bytes, so 0x80FF0000 gives FF 00 00 80; the leading 0 is
     * the PNG filter-type byte for no filtering.
     */
    public void processScanLine(int[] scanline) {
      try {
        int length = scanline.length;
        byte[] bytes = new byte[length * 4];

        for (int i = 0; i < length; i ++) {
          bytes[i*4] = (byte)((scanline[i] >> 16) & 0xFF);
          bytes[i*4+1] = (byte)((scanline[i] >> 8) & 0xFF);
          bytes[i*4+2] = (byte)(scanline[i] & 0xFF);
          bytes[i*4+3] = (byte)((scanline[i] >> 24) & 0xFF);
        }

        output.write(0);
        output.write(bytes, 0, bytes.length);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    public synchronized void awaitCompletion() throws InterruptedException {
      while (!done) {
        wait();
      }
    }

    /**
     * Called once the grabber finishes or fails, which releases the thread in awaitCompletion.
     */
    public synchronized void imageComplete() {
      done = true;

      notify();
    }
  }
}
