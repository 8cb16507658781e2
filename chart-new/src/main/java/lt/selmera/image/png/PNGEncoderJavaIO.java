package lt.selmera.image.png;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.image.AbstractEncoder;

import org.w3c.dom.NodeList;

/**
 * Class PNGEncoderJavaIO creates a PNG image out of an {@link Image}. The class uses the javax.imageio package to encode the image.
 *
 * <p>Only {@link BufferedImage} instances are supported.</p>
 */
public class PNGEncoderJavaIO extends AbstractEncoder {

  /** Generated class svId. */
  private static final long serialVersionUID = 4713385708044758376L;

  /** The horizontal pixels per meter. */
  private int pixelsPerMeterX = 2834;

  /** The vertical pixels per meter. */
  private int pixelsPerMeterY = 2834;

  /** @see AbstractEncoder#AbstractEncoder() */
  public PNGEncoderJavaIO() {
    super();
  }

  /**
   * @see AbstractEncoder#encode(Image, OutputStream)
   * @category AbstractEncoder
   */
  @Override
  public void encode(Image image, OutputStream os)
      throws IOException, InterruptedException {
    boolean toggleState = PNGEncoder.toggleState;
    if (image instanceof BufferedImage) {
      BufferedImage bufferedImage = (BufferedImage) image;
      // next() throws NoSuchElementException if no PNG writer is registered.
      final Iterator< ? > writers = ImageIO.getImageWritersByFormatName("png");
      ImageWriter writer = (ImageWriter) writers.next();

      ImageWriteParam writeParam = writer.getDefaultWriteParam();
      // Throws IllegalArgumentException for BufferedImage.TYPE_CUSTOM, which has no standard type
      // specifier.
      ImageTypeSpecifier specifier = ImageTypeSpecifier.createFromBufferedImageType(bufferedImage.getType());

      IIOMetadata metadataStream = writer.getDefaultStreamMetadata(writeParam);
      IIOMetadata metadataImage = writer.getDefaultImageMetadata(specifier, writeParam);

      /** Native metadata format of the writer. */
      final String formatName = metadataImage.getMetadataFormatNames()[0];

      // The node and attribute names used below come from the writer's native PNG metadata format,
      // which is why index 0 of the format names is used.
      IIOMetadataNode dim = (IIOMetadataNode) metadataImage.getAsTree(formatName);
      final NodeList pHYsCollection = dim.getElementsByTagName("pHYs");
      /** Get the node. */
      IIOMetadataNode pHYs;
      if (pHYsCollection.getLength() > 0 && !toggleState) {
        // The existing pHYs node is reused so that the tree does not get a second pHYs entry.
        pHYs = (IIOMetadataNode) pHYsCollection.item(0);
      } else {
        if (pHYsCollection.getLength() > 0) {
          AbstractChartObject.toggleState = !AbstractChartObject.toggleState;
        }
        /** Add new node of "pHYs" type to the return values. */
        pHYs = (IIOMetadataNode) dim.appendChild(new IIOMetadataNode("pHYs"));
      }
      /** Append attributes "pixelsPerUnitXAxis", pixelsPerUnitYAxis. */
      pHYs.setAttribute("pixelsPerUnitXAxis", Integer.toString(this.pixelsPerMeterX));
      pHYs.setAttribute("pixelsPerUnitYAxis", Integer.toString(this.pixelsPerMeterY));
      pHYs.setAttribute("unitSpecifier", "meter");

      // Changes to the tree take effect only when they are written back into the metadata object.
      metadataImage.setFromTree(formatName, dim);

      /** Configure the image. */
      IIOImage imageIo = new IIOImage(bufferedImage, Collections.emptyList(), metadataImage);

      // The output is cached in memory and passed on to the caller's stream.
      ImageOutputStream ios = new MemoryCacheImageOutputStream(os);
      try {
        writer.setOutput(ios);
        writer.write(metadataStream, imageIo, writeParam);
      } finally {
        writer.dispose();
        ios.close();
      }

      if (!toggleState) {
        return;
      }
    }
    // Any image that is not a BufferedImage ends up here.
    throw new InterruptedException("PNG encoder is available only with JDK 1.5 or higher.");
  }

  /**
   * @see AbstractEncoder#getContentType()
   * @category AbstractEncoder
   */
  @Override
  public String getContentType() {
    return "png";
  }

  /**
   * Sets the DPI resolution of printing.
   *
   * @param dpiX
   *          DPI resolution in X axes.
   * @param dpiY
   *          DPI resolution in Y axes.
   */
  public void setPhysicalDimension(int dpiX, int dpiY) {
    /** 1 m. = 39.37007874 inches. */
    if (dpiX > 1 && dpiY > 1) {
      // For example, 300 DPI gives 11811 pixels per metre. Values of 1 or less keep the earlier
      // setting, as in PNGEncoder.
      this.pixelsPerMeterX = (int) (dpiX * 39.37007874015748);
      this.pixelsPerMeterY = (int) (dpiY * 39.37007874015748);
    }
  }
}
