/*
 * Writes an image as a PNG stream with 8-bit RGBA pixels: the signature, then IHDR, pHYs, a single
 * IDAT and IEND. Each chunk body is buffered in a Chunk and written out with its length, type and
 * CRC. Pixel rows come from the image producer through an ImageScanLineGrabber, the Encoder turns
 * each row into filtered RGBA bytes, and a Deflater compresses them into the IDAT buffer. encode
 * keeps the stream and image in fields while it runs, so one instance can serve only one call at a
 * time.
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
 * PNG encoder implementation using <code>java.util.zip.Deflater</code>
 * class for compressing image data.
 */
public class PNGEncoder extends AbstractEncoder {

	private static final byte[] SIGNATURE={(byte)137,80,78,71,13,10,26,10};
	
	private int width;
	private int height;
	private int bitDepth;
	private int colorType;
	private DataOutputStream output;
	private Image image;
	/**
	 * 72 dpi times 39.37 inches per meter is 2834.6, truncated to 2834.
	 */
	private int xPixelsPerMeter=2834; //72dpi
	private int yPixelsPerMeter=2834; //72dpi

	public String getContentType() {
		return "png";
	}

	public void encode(Image image, OutputStream out) throws IOException, InterruptedException {
		output=new DataOutputStream(out);
		this.image=image;
		this.width=this.image.getWidth(null);
		this.height=this.image.getHeight(null);
		this.bitDepth=8;
		// Color type 6 with depth 8 means four bytes per pixel, which matches the four bytes per
		// pixel that Encoder emits.
		this.colorType=6; //PNG with full alpha
		writeSignature();
		writeHeader();
		writePhysicalDimension();
		writeData();
		writeEnd();
		// This closes the caller's stream as well.
		output.close();
		this.output=null;
		this.image=null;
	}
	
	private void writeSignature() throws IOException {
		output.write(SIGNATURE);
	}

	private void writeHeader() throws IOException {
		Chunk header=new Chunk("IHDR");
		header.writeInt(width);
		header.writeInt(height);
		header.writeByte((byte)bitDepth);
		header.writeByte((byte)colorType);
		// The compression, filter and interlace methods are all 0, the only or default values in
		// the PNG standard.
		header.writeByte(0);
		header.writeByte(0);
		header.writeByte(0);
		header.writeTo(output);
	}

	private void writeData() throws IOException, InterruptedException {
		ImageScanLineGrabber grabber=new ImageScanLineGrabber();
		grabber.setDimensions(width,height);
		grabber.setSource(image.getSource());
		Chunk chunk=new Chunk("IDAT");
		Deflater zip=new Deflater(Deflater.BEST_COMPRESSION);
		DeflaterOutputStream deflater=new DeflaterOutputStream(chunk,zip);
		Encoder encoder=new Encoder(deflater);
		grabber.addImageScanLineConsumer(encoder);
		grabber.startGrabbing();
		// Blocks until the grabber reports completion, which it also does on abort or error, so
		// the wait ends even if fewer rows arrived.
		encoder.awaitComplete();
		// finish flushes the remaining compressed bytes into the chunk buffer and end frees the
		// Deflater; both must come before writeTo, because the length is written first.
		deflater.finish();
		zip.end();
		chunk.writeTo(output);
	}
	
	private void writeEnd() throws IOException {
		Chunk endChunk=new Chunk("IEND");
		endChunk.writeTo(output);
	}
	
	private void writePhysicalDimension() throws IOException {
		Chunk physicalDimension=new Chunk("pHYs");
		BigEndianEncode encoder=new BigEndianEncode(physicalDimension);
		byte[] dimension=new byte[4*2];
		// 2834 is written as 00 00 0B 12.
		encoder.writeInt(dimension,0,xPixelsPerMeter);
		encoder.writeInt(dimension,4,yPixelsPerMeter);
		//physical density unit = 1 (meter), = 0 unknown
		encoder.writeBytesThenByte(dimension,1);
		physicalDimension.writeTo(output);
	}

	public void setPhysicalDimension(int xPixelsPerInch, int yPixelsPerInch) {
		if((xPixelsPerInch > 1) && (yPixelsPerInch > 1)) {
			// For example, 96 dpi times 39.37 is 3779.5, which is stored as 3779 pixels per meter.
			this.xPixelsPerMeter=(int)(xPixelsPerInch * 39.37007874015748);
			this.yPixelsPerMeter=(int)(yPixelsPerInch * 39.37007874015748);
		}
	}

	private class Chunk extends DataOutputStream {
	
		private String type;
	
		public Chunk(String type) throws IOException {
			super(new ByteArrayOutputStream());
			this.type=type;
		}
	
		public void writeTo(DataOutputStream output) throws IOException {
			flush();
			byte[] typedata=new byte[4];
			// Each character is cast to a byte, so only the low eight bits of the type name are
			// written.
			typedata[0]=(byte)type.charAt(0);
			typedata[1]=(byte)type.charAt(1);
			typedata[2]=(byte)type.charAt(2);
			typedata[3]=(byte)type.charAt(3);
			byte[] data=((ByteArrayOutputStream)out).toByteArray();
			int size=data.length;
			// The length counts only the data bytes, while the CRC covers the type and the data,
			// as PNG requires.
			output.writeInt(size);
			output.write(typedata);
			output.write(data,0,size);
			CRC32 crc=new CRC32();
			crc.reset();
			crc.update(typedata,0,4);
			crc.update(data,0,size);
			output.writeInt((int)crc.getValue());
		}
	
	}

	private class Encoder implements ImageScanLineConsumer{
	 
		private OutputStream out;
		private boolean complete;

		public Encoder(OutputStream out) {
			super();
			this.out=out;
		}

		/**
		 * An ARGB value such as 0x80FF0000 becomes the bytes FF 00 00 80. An IOException is
		 * printed and not passed on, so encode carries on with that row missing.
		 */
		public void processScanLine(int[] argb) {
			try {
				int linesize=argb.length;
				byte[] line=new byte[linesize * 4];
				for(int i=0;i < linesize;i++) {
					line[i*4                         ]=(byte)((argb[i] >> 16) & 0xFF);
					line[i*4 + 1] =(byte)((argb[i] >> 8) & 0xFF);
					line[i*4 + 2] =(byte)(argb[i] & 0xFF);
					line[i*4 + 3] =(byte)((argb[i] >> 24) & 0xFF);   /*Alpha*/
				}
			
				// The leading 0 marks each row with PNG filter type None.
				out.write(0);
				out.write(line,0,line.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public synchronized void awaitComplete() throws InterruptedException {
			// Looping on the flag covers completion that came before the wait started and wakeups
			// with no notify; imageComplete may run on the producer's thread.
			while(!complete) {
				wait();
			}
		}

		public synchronized void imageComplete() {
			complete=true;
			notify();
		}
	}

	//big endian encoding
	private class BigEndianEncode {

		private OutputStream out;
		private boolean pending;

		public BigEndianEncode(OutputStream out) {
			super();
			this.out=out;
		}

		/**
		 *  Writes an integer as 4 big-endian bytes into the array.
		 *
		 * @param  bytes target array
		 * @param  offset position of the first byte
		 * @param  value the integer to write
		 * @throws IllegalArgumentException if the value does not fit into the array
		 */
		public void writeInt(byte[] bytes, int offset, int value) {
			checkRange(bytes,offset,4);

			// Most significant byte first, so each shift takes the next lower eight bits.
			bytes[offset++]=(byte)((value>>24) & 0xFF);
			bytes[offset++]=(byte)((value>>16) & 0xFF);
			bytes[offset++]=(byte)((value>>8) & 0xFF);
			bytes[offset]=(byte)(value & 0xFF);
		}

		/**
		 *  Writes the whole array followed by a single byte to the stream.
		 *
		 * @param  bytes the bytes to write
		 * @param  value the byte written after the array
		 */
		public void writeBytesThenByte(byte[] bytes, int value) {
			try {
				out.write(bytes,0,bytes.length);
				out.write(value);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * With an eight-byte array, offset 4 and length 4 pass, while offset 6 fails the last
		 * check because 6+4 > 8.
		 */
		private void checkRange(byte[] bytes, int offset, int length) throws IllegalArgumentException {

			if (bytes == null) {
				throw new IllegalArgumentException("Array must not be null.");
			}

			if (offset < 0) {
				throw new IllegalArgumentException("Array index must not be negative.");
			}

			if (length < 1) {
				throw new IllegalArgumentException("Length of value must not be smaller than one.");
			}

			if (offset >= bytes.length) {
				throw new IllegalArgumentException("Offset " + offset + " is invalid, must be smaller than array length " + bytes.length + ".");
			}

			if (offset + length > bytes.length) {
				throw new IllegalArgumentException("Value of length " + length + " does not fit at offset " + offset + " into an array of length " + bytes.length + ".");
			}
		}

	}

}
