/*
 * Encodes an AWT image as a single-frame GIF89a. The image is grabbed into RGB planes, and one of
 * three palette builders turns it into a colour table plus one byte index per pixel. The table
 * size is padded to a power of two and a white entry is reserved whose index can serve as the
 * transparent colour. The header, screen descriptor, table, optional graphic control block and
 * image descriptor are then written in file order, followed by the pixel data from an LZW or a
 * literal code writer. The per-image arrays are shared instance fields, which encode clears when
 * it finishes.
 */
package lt.selmera.image.gif;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import lt.selmera.image.AbstractEncoder;

public class GIFEncoder extends AbstractEncoder {

	private static final long serialVersionUID = -4582752455647292598L;
	private static final String signature = "GIF89a"; // header
	private int width; // image size
	private int height;
	private int maxColors = 256;
	/**
	 * Index of the reserved white entry: 0 for the exact palette, or the slot just after the
	 * quantized colours for the octree palette.
	 */
	private int transparentIndex;
	byte[] pixelIndices;
	byte[] colorTable;
	int colorTableSize;
	private DataOutputStream out;

	private boolean useLZW = true;
	private boolean interlaced = false;
	private boolean transparent = false;

	public static final int COLOR_PALETTE_WEB = 0;
	public static final int COLOR_PALETTE_EXACT = 1;
	public static final int COLOR_PALETTE_ADAPTIVE_OCTREE = 2;

	private int colorPalette = 0;

	@Override
	public String getContentType() {
		return "gif";
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public void setLZW(boolean lzw) {
		this.useLZW = lzw;
	}

	public void setColorPalette(int colorPalette) {
		this.colorPalette = colorPalette;
	}

	public int getColorPalette() {
		return colorPalette;
	}

	@Override
	public void encode(Image img, OutputStream os)
			throws IOException, InterruptedException {
		try {
			this.out = new DataOutputStream(os);
			this.image = img;
			width = image.getWidth(null);
			height = image.getHeight(null);
			grabPixels();
			writeHeader();
			writeScreenDescriptor();
			writeColorTable();
			if (this.transparent)
				writeGraphicControl();
			writeImageDescriptor();
			writeImageData();
			writeTrailer();
		} catch (AWTException ex) {
			throw new IOException(ex.getMessage(), ex);
		}finally {
			// Closing the DataOutputStream also closes the caller's stream.
			out.close();
			out = null;
			image = null;
			pixelIndices = null;
			colorTable = null;
		}
	}

	/**
	 * Maps a 0..255 channel to the nearest of six levels spaced 51 apart, with cut points at the
	 * midpoints; for example 100 falls between 77 and 128 and becomes 102.
	 */
	private int quantizeChannel(int v) {
		if (v < 26)
			return 0;
		if (v < 77)
			return 51;
		if (v < 128)
			return 102;
		if (v < 179)
			return 153;
		if (v < 230)
			return 204;
		return 255;
	}

	private void grabPixels() throws AWTException {
		int[] pixels = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height,
				pixels, 0, width);
		try {
			if (!grabber.grabPixels()) {
				throw new AWTException("Image grabber returned false: "
						+ grabber.status());
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new AWTException("Interrupted while grabbing pixels");
		}
		int p = 0;
		// Web quantization leaves at most 216 colours, so the exact palette, with its extra white
		// entry, never overflows 256 entries.
		if (colorPalette == COLOR_PALETTE_WEB) {
			byte[][] r = new byte[width][height];
			byte[][] g = new byte[width][height];
			byte[][] b = new byte[width][height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++, p++) {
					r[x][y] = (byte) quantizeChannel((pixels[p] >> 16) & 0xff);
					g[x][y] = (byte) quantizeChannel((pixels[p] >> 8) & 0xff);
					b[x][y] = (byte) quantizeChannel(pixels[p] & 0xff);
				}
			}
			buildExactPalette(r, g, b);
			return;
		}

		byte[][] r = new byte[width][height];
		byte[][] g = new byte[width][height];
		byte[][] b = new byte[width][height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++, p++) {
				r[x][y] = (byte) ((pixels[p] >> 16) & 0xff);
				g[x][y] = (byte) ((pixels[p] >> 8) & 0xff);
				b[x][y] = (byte) (pixels[p] & 0xff);
			}
		}
		// An exact palette that would need more than 256 entries falls through to the octree; any
		// palette value other than web or exact goes straight to the octree.
		if (colorPalette == COLOR_PALETTE_EXACT) {
			if (!hasTooManyColors(r, g, b)) {
				buildExactPalette(r, g, b);
				return;
			}
		}
		buildOctreePalette(r, g, b);
	}

	/**
	 * Runs the same first-seen linear search as buildExactPalette, but without storing indices. It
	 * returns true as soon as a pixel would need an index above 255, so buildExactPalette's
	 * exception is avoided.
	 */
	private boolean hasTooManyColors(byte[][] r, byte[][] g, byte[][] b) {
		int colorCount = 0;
		byte[] pal = new byte[256 * 3];
		// entry 0 holds the white color reserved by the exact palette
		pal[0] = -1;
		pal[1] = -1;
		pal[2] = -1;
		colorCount = 1;
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				int i = 0;
				while (i < colorCount
						&& !((pal[i * 3] == r[x][y])
								&& (pal[(i * 3 + 1)] == g[x][y])
								&& (pal[(i * 3 + 2)] == b[x][y]))) {
					i++;
				}
				if (i > (maxColors - 1))
					return true;
				if (i == colorCount) {
					pal[(i * 3)] = r[x][y];
					pal[(i * 3 + 1)] = g[x][y];
					pal[(i * 3 + 2)] = b[x][y];
					colorCount++;
				}
			}

		return false;
	}

	private void buildOctreePalette(byte[][] r, byte[][] g, byte[][] b) {
		// The octree is asked for at most 255 colours, which leaves one slot for the white entry.
		OctreeQuantizer quant = new OctreeQuantizer(r, g, b, maxColors - 1);
		quant.quantize();
		this.colorTable = quant.getPalette();
		this.pixelIndices = quant.getIndexedPixels();

		// The table is sized to the power of two that holds the colours plus white; 200 colours
		// gives codeSize(201) = 8, so 256 entries.
		this.colorTableSize = (1 << codeSize((colorTable.length / 3) + 1));

		// append a white entry after the quantized colors and use it as the transparent index
		byte[] table = new byte[colorTableSize * 3];
		System.arraycopy(colorTable, 0, table, 0, colorTable.length);
		table[(colorTable.length)] = -1;
		table[(colorTable.length + 1)] = -1;
		table[(colorTable.length + 2)] = -1;
		transparentIndex = colorTable.length / 3;
		colorTable = table;
	}

	private void writeHeader() throws IOException {
		out.write(signature.getBytes());
	}

	private void writeScreenDescriptor() throws IOException {
		writeShort(width);
		writeShort(height);
		int numColors = colorTableSize;
		int bitsPerPixel = 0;
		// colorTableSize is a power of two, so this counts its log2; 16 entries gives 4 and a
		// packed byte of 0xF3.
		while ((numColors >>= 1) != 0) {
			bitsPerPixel++;
		}

		// 0x80 marks a global colour table, 0x70 sets an 8-bit colour resolution, and the low
		// three bits hold the table size as log2 minus one.
		int flags = 0x80;

		flags |= 0x70;

		flags |= bitsPerPixel - 1;
		out.write((byte) flags);
		// The transparent index doubles as the background colour index.
		out.writeByte(transparentIndex);
		out.writeByte(0); // aspect ratio
	}

	private void writeColorTable() throws IOException {
		out.write(colorTable);
	}

	private void writeGraphicControl() throws IOException {
		out.write(0x21);
		out.write(0xF9);
		out.write(4);

		// Packed field with only the transparency flag set, then a zero delay, the transparent
		// index and the block terminator.
		out.write(0x01);

		out.write(0);
		out.write(0);
		out.write((byte) transparentIndex);
		out.write(0);
	}

	private void writeImageDescriptor() throws IOException {
		out.write(0x2C);
		writeShort(0); // image position x,y = 0,0
		writeShort(0);
		writeShort(width); // image size
		writeShort(height);

		int flags = 0;
		if (interlaced) {
			flags |= 0x40;
		}
		out.write(flags);
	}

	private void writeImageData() throws IOException {
		// The minimum code size, written as the first data byte, is raised to 3 for LZW and to 5
		// for the literal writer; for example, 4 table entries give codeSize 2, which LZW raises
		// to 3.
		byte initCodeSize = codeSize(colorTableSize);
		if (useLZW) {
			if (initCodeSize <= 2) {
				initCodeSize = 3;
			}
			out.write(initCodeSize);
			LZWCompressor.LZWCompress(out, initCodeSize, pixelIndices);
		} else {
			if (initCodeSize <= 4) {
				initCodeSize = 5;
			}
			out.write(initCodeSize);
			GIFCompressor.GIFCompress(out, initCodeSize, pixelIndices);
		}
	}

	private void writeTrailer() throws IOException {
		// The zero-length sub-block ends the image data, and 0x3B is the GIF trailer.
		out.write(0x00);
		out.write(0x3b);
	}

	/**
	 * Writes a 16-bit value low byte first, as GIF requires; 300 becomes 0x2C then 0x01.
	 */
	void writeShort(int value) throws IOException {
		out.write((byte) (value & 0xFF));
		out.write((byte) ((value >> 8) & 0xFF));
	}

	/**
	 * Returns the number of bits needed to index size entries, which is ceil(log2 size) with a
	 * minimum of 1; for example, 5 gives 3, 1 gives 1 and 0 gives 0.
	 */
	byte codeSize(int size) {
		byte codeSize = 1;
		if (size-- == 0) {
			return 0;
		}

		while ((size >>= 1) != 0) {
			codeSize = (byte) (codeSize + 1);
		}
		return codeSize;
	}

	/**
	 * Assigns palette indices in the order colours are first met while scanning column by column,
	 * and stores pixelIndices in row-major order. It throws on a 257th colour, then trims the
	 * table to a power of two; 3 colours give 4 entries, the last left as zero.
	 */
	void buildExactPalette(byte[][] r, byte[][] g, byte[][] b)
			throws AWTException {
		int colorCount = 0;
		pixelIndices = new byte[width * height];
		colorTable = new byte[256 * 3];

		// entry 0 is reserved as the white transparent color
		transparentIndex = 0;
		colorTable[(0)] = -1;
		colorTable[(0 + 1)] = -1;
		colorTable[(0 + 2)] = -1;
		colorCount = 1;
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++) {
				int i = 0;
				while (i < colorCount
						&& ((colorTable[(i * 3)] != r[x][y])
								|| (colorTable[(i * 3 + 1)] != g[x][y])
								|| (colorTable[(i * 3 + 2)] != b[x][y]))) {
					i++;
				}

				if (i > (maxColors - 1)) {
					throw new AWTException("Too many colors.");
				}
				pixelIndices[(x + y * width)] = (byte) i;
				if (i == colorCount) {
					colorTable[(i * 3)] = r[x][y];
					colorTable[(i * 3 + 1)] = g[x][y];
					colorTable[(i * 3 + 2)] = b[x][y];
					colorCount++;
				}

			}

		colorTableSize = (1 << codeSize(colorCount));

		byte[] tmpColorTable = new byte[colorTableSize * 3];
		System.arraycopy(colorTable, 0, tmpColorTable, 0, colorCount * 3);
		colorTable = tmpColorTable;
	}

}
