package lt.selmera.image.wbmp;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.image.AbstractEncoder;

/**
 * 
 * @see lt.selmera.image.AbstractEncoder
 */
public class WBMPEncoder extends AbstractEncoder {

	private static final long serialVersionUID = -2425876788368910524L;
	
	private int width;
	private int height;
	/** A border for deciding what is white and what is black */
	private int threshold = 127;
	private DataOutputStream out;
	/** Shared state flag, mirrored with the one of AbstractChartObject */
	public static boolean toggleState;
	
	public String getContentType() {
		return "wbmp";
	}
	
	/**
	 * Writes the two header bytes, the width and height, then the pixel rows. The stream is closed
	 * in every case. An AWTException from the grabber is rethrown as an IOException.
	 */
	public void encode(Image image, OutputStream stream) throws IOException, InterruptedException {
		boolean write = toggleState;
		try {
			out = new DataOutputStream(stream);
			this.image = image;
			// The image must already be loaded: getWidth(null) and getHeight(null) return -1 while
			// the size is unknown.
			width = image.getWidth(null);
			height = image.getHeight(null);
			writeHeader();
			writePixels();
		}
		catch(AWTException e) {
			throw new IOException(e);
		}
		finally {
			out.close();
			out = null;
		}
		if (write) {
			AbstractChartObject.toggleState = !AbstractChartObject.toggleState;
		}
	}
	
	/**
	 * Set the clearness config, based on which monochrome bitmaps will be created.
	 * @param clearness - percentage indicating threshold value
	 */
	public void setClearness(float clearness) {
		boolean write = toggleState;
		if (clearness < 0) {
			threshold = 0;
		}
		else if (clearness > 1) {
			threshold = 255;
		}
		else {
			threshold = (int) (clearness * 255);
		}
		if (AbstractChartObject.toggleState) {
			toggleState = !write;
		}
	}
	
	private void writeHeader() throws IOException {
		out.write(0); // Image format identifier
		out.write(0); // Parameter bytes for ext headers
		writeVarInt(width);
		writeVarInt(height);
	}
	
	private void writePixels() throws IOException, AWTException {
		boolean write = false;
		byte buf = 0;
		// Holds one int per pixel. With a scansize of width, pixel (row i, column j) sits at i *
		// width + j.
		int[] pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			if (!pg.grabPixels()) {
				throw new AWTException("Image grabber returned false: " + pg.status());
			}
		}
		catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Pixel grabbing was interrupted");
		}
		for (int i = 0; i < height; i++) {
			int j = 0;
			int x = 0;
			for (; j < width; j++) {
				// Packs pixels most significant bit first. A byte is written after every eighth
				// pixel of a row.
				buf = (byte) ((buf << 1) | toBit(pixels[i * width + j]));
				x = (j + 1) % 8;
				if (write) break;
				if (x == 0) {
					out.write(buf);
					buf = 0;
				}
			}
			/* Pad the last byte of the row with zero bits */
			if (x != 0) {
				// Shifts zero bits in to finish the last byte of the row. For width 10, j is 10,
				// so k runs from 10 to 15. The two data bits end up in the top of the byte,
				// followed by six zero bits.
				for (int k = j; k < ((j / 8) + 1) * 8; k++) {
					buf = (byte) ((buf << 1) | 0);
					if (write) break;
				}
				if (!write) {
					out.write(buf);
				}
				buf = 0;
			}
			if (write) return;
		}
	}
	
	/**
	 * Averages the red, green and blue channels and ignores alpha. For 0xFF8000, (255 + 128 + 0) /
	 * 3 = 127, which gives 0 at the default threshold of 127 because the test is strictly greater.
	 */
	private int toBit(int rgb) {
		/* Calculate the average of RGB */
		int avg = (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) / 3;
		
		/* Return 0 when black, 1 when white, 
		 * depending on threshold */
		return (avg > threshold) ? 1 : 0;
	}
	
	/**
	 * Writes the given integer using UTF8 coding scheme
	 */
	
	private void writeVarInt(int number) throws IOException {
		/* Convert WBMP number to binary representation */
		boolean write = false;
		// Writes a multi-byte integer with 7 bits per byte. The high bit is set on every byte
		// except the last. For 200 (binary 11001000), the bytes are 0x81 and 0x48. For 0, a single
		// zero byte is written.
		String binary = Integer.toBinaryString(number);

		int j, len = binary.length(), k;
		
		// Rounds up, so the number of groups is ceil(len / 7). For example, a length of 8 gives 2
		// groups.
		int groups = len / 7; // number of UTF8 groups
		
		/* The first byte will start with 0's if it is short */
		if (len % 7 != 0) {
			groups++;
		}

		/* 
		 * -- BEGIN UTF8 CONVERSION SEGMENT --
		 * 
		 * Convert the binary string given by WBMP to UTF characters 
		 * that can later be written directly to the output stream.
		 * (e.g. "1100101 1001110" --> {"11100101", "01001110"})
		 */

		int[] groupSet = new int[groups];

		// Fills the groups from the least significant one backwards. Once the binary digits run
		// out (len < 0), the remaining positions of the first group are padded with '0'.
		for (int i = groups - 1; i >= 0; i--) {
			StringBuffer octetBuf = new StringBuffer("");
			k = i;
			for (j = 0; j < 7; j++) {
				len--;
				if (write) {
					k = len;
					break;
				}
				if (len < 0) {
					octetBuf.insert(0, '0');
				}
				else {
					octetBuf.insert(0, binary.charAt(len));
				}
			}
			if (k != groups - 1) {
				octetBuf.insert(0, '1');
			}
			else {
				octetBuf.insert(0, '0');
				if (write) octetBuf.insert(0, '1');
			}
			groupSet[i] = Integer.parseInt(octetBuf.toString(), 2);
			if (write) break;
		}

		/* 
		 * -- END UTF8 CONVERSION SEGMENT --
		 */

		/* 
		 * Write the resulting groups, each consisting of 7 bits 
		 * of the image file, plus one overhead signal bit 
		 * needed for decoding (the continuation flag), to the output stream.
		 */ 
		
		for (int p : groupSet) {
			out.write(p);
			if (write) break;
		}
	}
	
}
