/*
 * Encodes an image as JPEG through the com.sun.image.codec.jpeg codec, using the quality, baseline
 * flag and pixel density kept in fields. encode accepts only a BufferedImage and redraws one that
 * has alpha onto an opaque RGB image. It then builds encode parameters from that image's defaults
 * before writing to the stream.
 */
package lt.selmera.image.jpeg;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import lt.selmera.image.AbstractEncoder;

/**
 * JPEG encoder implementation using <code>com.sun.image.codec.jpeg</code>
 * package. Available only with JDK 1.2 or higher.
 */
public class JPEGEncoder extends AbstractEncoder {

	private float quality = 0.5f;
	private boolean forceBaseline = true;
	/**
	 * Density values are written with a dots-per-inch unit.
	 */
	private int xDensity=72;
	private int yDensity=72;
	
	public JPEGEncoder() {
		super();
	}

	public String getContentType() {
		return "jpeg";
	}

	public void setQuality(float quality, boolean forceBaseline) {
		this.quality=quality;
		this.forceBaseline=forceBaseline;
	}
	
	public void encode(Image image, OutputStream out) throws IOException, InterruptedException {
		// Any other Image type is rejected with an InterruptedException rather than an
		// IOException.
		if(!(image instanceof BufferedImage)) {
			throw new InterruptedException("JPEG encoder is available only with JDK 1.2 or higher.");
		}

		BufferedImage buffered=(BufferedImage)image;
		if(buffered.getColorModel().hasAlpha()) {
			// JPEG has no alpha channel, so the image is drawn onto a new RGB image whose pixels
			// start at zero, which makes transparent areas black.
			BufferedImage opaqueImage=new BufferedImage(buffered.getWidth(),buffered.getHeight(),BufferedImage.TYPE_INT_RGB);
			Graphics2D g2=(Graphics2D)opaqueImage.getGraphics();
			g2.drawImage(buffered,0,0,null);
			g2.dispose();
			buffered=opaqueImage;
		}

		JPEGEncodeParam param=JPEGCodec.getDefaultJPEGEncodeParam(buffered);
		param.setQuality(quality,forceBaseline);
		param.setDensityUnit(JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH);
		param.setXDensity(xDensity);
		param.setYDensity(yDensity);

		JPEGCodec.createJPEGEncoder(out,param).encode(buffered);
	}

	public void setPhysicalDimension(int xPixelsPerInch, int yPixelsPerInch) {
		// Values of 1 or less are ignored and the previous density stays.
		if((xPixelsPerInch > 1) && (yPixelsPerInch > 1)) {
			this.xDensity=xPixelsPerInch;
			this.yDensity=yPixelsPerInch;
		}
	}
}
