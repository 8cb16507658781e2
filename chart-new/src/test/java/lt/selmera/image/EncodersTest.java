/*
 * Round-trips a small test picture through the PNG, GIF, JPEG, TIFF and WBMP encoders and reads
 * the bytes back with ImageIO to check the size, and for PNG, GIF and TIFF the red pixel. It also
 * checks that an encoder holding its image survives Java serialization and that GIF keeps colours
 * under its octree and exact palettes. A last test checks that the TIFF directory lists its tags
 * in order and names no next directory.
 */
package lt.selmera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.junit.Test;

import lt.selmera.image.gif.GIFEncoder;
import lt.selmera.image.jpeg.JPEGEncoder;
import lt.selmera.image.png.PNGEncoder;
import lt.selmera.image.tiff.TIFFEncoder;
import lt.selmera.image.wbmp.WBMPEncoder;

public class EncodersTest {

	static BufferedImage picture() {
		// The image is 40 by 30 white with red over x 5 to 14 and y 5 to 24, so (8, 10) is red and
		// (30, 10) white.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 40, 30);
		g.setColor(Color.red);
		g.fillRect(5, 5, 10, 20);
		g.dispose();
		return img;
	}

	static BufferedImage roundTrip(AbstractEncoder encoder) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		encoder.encode(picture(), out);
		// ImageIO.read returns null when no reader recognises the bytes.
		BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertNotNull(encoder.getContentType() + " readable", read);
		assertEquals(40, read.getWidth());
		assertEquals(30, read.getHeight());
		return read;
	}

	@Test
	public void pngKeepsPixels() throws Exception {
		BufferedImage read = roundTrip(new PNGEncoder());
		// PNG keeps alpha, so opaque red reads back as 0xffff0000.
		assertEquals(0xffff0000, read.getRGB(8, 10));
		assertEquals(0xffffffff, read.getRGB(30, 10));
	}

	@Test
	public void gifJpegTiffWbmpAreReadable() throws Exception {
		BufferedImage gif = roundTrip(new GIFEncoder());
		// Alpha is masked off for GIF and TIFF; JPEG and WBMP are only checked for size.
		assertEquals(0xff0000, gif.getRGB(8, 10) & 0xffffff);
		roundTrip(new JPEGEncoder());
		BufferedImage tiff = roundTrip(new TIFFEncoder());
		assertEquals(0xff0000, tiff.getRGB(8, 10) & 0xffffff);
		roundTrip(new WBMPEncoder());
	}

	@Test
	public void anEncoderHoldingItsImageSerializesAndReadsTheImageBack() throws Exception {
		WBMPEncoder encoder = new WBMPEncoder();
		// Encoding stores the picture in the encoder, and the encoder is then serialized with it.
		encoder.encode(picture(), new ByteArrayOutputStream()); // keeps the image
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(encoder);
		AbstractEncoder read = (AbstractEncoder) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// Reading the image field directly works from the same package, and a width of 40 shows
		// the image came back.
		assertEquals(40, read.image.getWidth(null));
	}

	@Test
	public void gifKeepsTheColoursOfItsOwnPalettes() throws Exception {
		// 200 colours for the octree palette, whose first pixel gets a high index, and 256 colours
		// besides white for the exact palette
		BufferedImage[] images = { new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB) };
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 10; y++)
				images[0].setRGB(x, y, (x * 12) << 16 | (y * 25) << 8 | 200);
		images[0].setRGB(0, 0, 0xffffff);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				images[1].setRGB(x, y, (x * 16) << 16 | (y * 16) << 8);
		int[] palettes = { GIFEncoder.COLOR_PALETTE_ADAPTIVE_OCTREE, GIFEncoder.COLOR_PALETTE_EXACT };
		for (int i = 0; i < 2; i++) {
			GIFEncoder gif = new GIFEncoder();
			gif.setColorPalette(palettes[i]);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			gif.encode(images[i], out);
			BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
			for (int x = 0; x < images[i].getWidth(); x++)
				for (int y = 0; y < images[i].getHeight(); y++)
					for (int shift = 0; shift < 24; shift += 8) // one pair of the 256 colours may be merged
						assertEquals("palette " + palettes[i] + " at " + x + "," + y, images[i].getRGB(x, y) >> shift & 0xff,
								read.getRGB(x, y) >> shift & 0xff, i == 0 ? 0 : 16);
		}
	}

	@Test
	public void tiffDirectoryHoldsItsEntriesInTagOrderThenNoNextDirectory() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TIFFEncoder().encode(picture(), out);
		ByteBuffer tiff = ByteBuffer.wrap(out.toByteArray()); // big-endian, as its "MM" says
		// The first directory's offset sits at byte 4 after the byte order and magic; the
		// directory starts with a 2-byte entry count followed by 12-byte entries, each beginning
		// with its tag.
		int ifd = tiff.getInt(4), entries = tiff.getShort(ifd);
		for (int i = 1; i < entries; i++)
			assertTrue(tiff.getShort(ifd + 2 + 12 * i) > tiff.getShort(ifd + 2 + 12 * (i - 1)));
		// The 4 bytes after the last entry give the next directory's offset, and 0 means there is
		// none.
		assertEquals(0, tiff.getInt(ifd + 2 + 12 * entries));
	}
}
