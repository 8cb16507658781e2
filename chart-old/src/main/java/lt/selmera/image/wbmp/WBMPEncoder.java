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
 * Writes an AWT Image as a type 0 WBMP: two zero bytes, width and height as multi-byte ints, then
 * one bit per pixel, most significant bit first, with each row padded to a whole byte.
 */
public class WBMPEncoder extends AbstractEncoder {
    private int width, height;
    /**
     * Integer division, so the default threshold is 127.
     */
    private int clearnessThreshold = 255 / 2;
    private DataOutputStream out;
    private Image image;

    public String getContentType() {
        return "wbmp";
    }

    /**
     * @see lt.selmera.image.AbstractEncoder#encode
     */
    public void encode(Image image, OutputStream os) throws IOException, InterruptedException {
        try {
            this.out = new DataOutputStream(os);
            this.image = image;
            this.width = this.image.getWidth(null);
            this.height = this.image.getHeight(null);
            this.writeHeader();
            this.writeBitmapData();
        } catch (AWTException e) {
            throw new IOException(e);
        } finally {
            // Closing the DataOutputStream also closes the caller's stream os.
            this.out.close();
            this.out = null;
            image = null;
        }
    }

    /**
     * The default clearness setting is 0.5. It can be set using this method.
     *
     * @param threshold A float between 0.0 and 1.0; pixels whose average brightness
     *                  exceeds this fraction of full brightness are written as set bits,
     *                  so smaller values give a brighter (less black) wbmp image.
     *                  Values below 0 set the threshold to 0, values above 1 to 255.
     */
    public void setClearness(float threshold) {
        // 0.5 gives (int) 127.5 = 127, the same as the default.
        if (threshold < 0.0f)
			this.clearnessThreshold = 0;
		else if (threshold > 1.0f)
			this.clearnessThreshold = 255;
		else
			this.clearnessThreshold = (int) (255 * threshold);
	}

    private void writeHeader() throws IOException {
        out.write(0); //our image type field (WBMP type 0 is monochrome with dimensions) 
        out.write(0);  //fix header field - always 0
        this.writeMultiByteInt(width); //width multi-byte
        this.writeMultiByteInt(height); //height multi-byte
    }

    private void writeBitmapData() throws IOException, AWTException {
        int[] imageBitmap = new int[width * height];

        //fill the array with pixel data
        PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, width, height, imageBitmap, 0, width);
        try {
            if (!pixelGrabber.grabPixels()) { //this method will wait until it completes
                throw new AWTException("Image grabber returned false: " + pixelGrabber.status());
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while grabbing pixels");
        }

        //write next 'width' pixels
        int bitCount = 0;
        byte value = 0;
        for (int r = 0; r < height; r++) {
            for (int pixel = 0; pixel < width; pixel++) {
                int bit = this.getPixelBit(imageBitmap[(r * width) + pixel]);
                //left shift 1 
                value <<= 1;
                //overlay bit with new one (see |) 
                value = (byte) (value | bit);
                // The count comes from the pixel index, so it restarts at every row; for width 10
                // it ends the row at 2.
                bitCount = (pixel + 1) % 8;
                if (bitCount == 0) { //byte boundary reached
                    //write this byte
                    out.write(value);
                    value = 0;
                }
            }
            // Shifts in 8 - width % 8 zero bits so the row's last bits sit at the top of the byte;
            // for width 10 that is 6 shifts. Widths that are multiples of 8 need no padding.
            if (bitCount != 0) {//there are some extra bits to put into a byte;
                for (int x = width; x < (((width / 8) + 1) * 8); x++) {
                    value <<= 1;
                    value = (byte) (value | 0);
                }
                //write this byte
                out.write(value);
                value = 0;
                bitCount = 0;
            }
        }
    }

    private int getPixelBit(int rgb) {
        // Alpha in the top byte is ignored.
        int r = rgb >> 16 & 255;
        int g = rgb >> 8 & 255;
        int b = rgb & 255;
        int avg = (r + g + b) / 3;
        // The comparison is strict, so a pixel whose average equals the threshold becomes 0; with
        // threshold 0, every non-black pixel becomes 1.
        return avg > clearnessThreshold ? 1 : 0;
    }

    /**
     * Splits the value into 7-bit groups, most significant first, and sets the high bit on every
     * byte but the last; 200 is written as 0x81 0x48, and 0 as a single 0 byte.
     */
    private void writeMultiByteInt(int unencodedInt) throws IOException {
        StringBuffer inputIntString = new StringBuffer(Integer.toBinaryString(unencodedInt)); // get binary String of integer
        int inputLen = inputIntString.length();
        int numNeededBytes = (inputLen / 7);
        if (inputLen % 7 != 0) {
            numNeededBytes++;
        }
        int[] outputBytes = new int[numNeededBytes];

        for (int r = outputBytes.length - 1; r >= 0; r--) {
            StringBuffer outPutString = new StringBuffer("");
            for (int a = 0; a < 7; a++) { //take the next lower bit (the end)
                // inputLen keeps falling below zero on the top group, so the missing high bits are
                // padded with zeros.
                int partingPoint = inputLen - 1;
                if (partingPoint < 0) { //we're out of input bits fill with 0s
                    outPutString.insert(0, '0');
                } else { //input still has bits left
                    outPutString.insert(0, inputIntString.charAt(partingPoint));
                }
                inputLen--;
            }
            if (r == (outputBytes.length - 1)) { //if it is lower-most byte in sequence, mark it as such
                outPutString.insert(0, '0');
            } else { //mark it as a continuation byte
                outPutString.insert(0, '1');
            }
            //parse and load output array
            outputBytes[r] = Integer.parseInt(outPutString.toString(), 2);
        }
        for (int r = 0; r < outputBytes.length; r++) {
            out.write(outputBytes[r]);
        }
    }
}
