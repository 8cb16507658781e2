/*
 * Writes a BufferedImage as JPEG through the first registered ImageIO JPEG writer, with a
 * configurable compression quality and pixel density. encode flattens any alpha onto an RGB image.
 * It then edits the writer's default image metadata so the JFIF header records xDensity and
 * yDensity in dots per inch, and writes through an in-memory cached stream. setQuality and
 * setPhysicalDimension only store values that the next encode call reads.
 */
package lt.selmera.image.jpeg;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import lt.selmera.image.AbstractEncoder;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JPEG encoder using the javax.imageio API.
 */
public class JPEGEncoder extends AbstractEncoder {

    private static final long serialVersionUID = -6348426120804715617L;
    /**
     * Passed to ImageWriteParam.setCompressionQuality, which accepts 0.0 to 1.0; the value is not
     * checked here.
     */
    private float quality = 0.5f;

    // density in pixels per inch
    private int xDensity = 72;
    private int yDensity = 72;

    public JPEGEncoder() {
        super();
    }

    @Override
    public String getContentType() {
        return "jpeg";
    }

    public void setQuality(float quality) {
        this.quality = quality;
    }

    /**
     * Both values must exceed 1 or neither is stored, so (300, 0) leaves the 72 by 72 default in
     * place.
     */
    public void setPhysicalDimension(int dpiX, int dpiY) {
        // ignore wrong values
        if (dpiX > 1 && dpiY > 1) {
            this.xDensity = dpiX;
            this.yDensity = dpiY;
        }
    }

    @Override
    public void encode(Image image, OutputStream os) throws IOException, InterruptedException {
        if (image instanceof BufferedImage) {
            BufferedImage bimg = (BufferedImage) image;
            // Images with alpha are drawn onto an opaque TYPE_INT_RGB copy, so the image handed to
            // the writer has no alpha channel.
            if (bimg.getColorModel().hasAlpha()) {
                BufferedImage bi2 = new BufferedImage(bimg.getWidth(), bimg.getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = (Graphics2D) bi2.getGraphics();
                g2.drawImage(bimg, 0, 0, null);
                g2.dispose();
                bimg = bi2;
            }
            // next() throws NoSuchElementException if no JPEG writer is registered.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam writeParam = writer.getDefaultWriteParam();
            ImageTypeSpecifier typeSpecifier = ImageTypeSpecifier.createFromBufferedImageType(bimg.getType());
            IIOMetadata metadataGlobal = writer.getDefaultStreamMetadata(writeParam);
            IIOMetadata metadata = writer.getDefaultImageMetadata(typeSpecifier, writeParam);
            // The first listed format is the writer's native one, and its tree holds the
            // JPEGvariety and app0JFIF nodes searched below.
            final String formatName = metadata.getMetadataFormatNames()[0];
            final Node tree = metadata.getAsTree(formatName);
            final NodeList childNodes = tree.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node node = childNodes.item(i);
                if (node.getNodeName().equals("JPEGvariety")) {
                    final NodeList jv = node.getChildNodes();
                    for (int ijv = 0; ijv < jv.getLength(); ijv++) {
                        if (jv.item(ijv).getNodeName().equals("app0JFIF")) {
                            NamedNodeMap nnm = jv.item(ijv).getAttributes();
                            for (int jvjjfif = 0; jvjjfif < nnm.getLength(); jvjjfif = jvjjfif + 1) { // iterate through jfif attributes
                                boolean resUnits = nnm.item(jvjjfif).getNodeName().equals("resUnits");
                                if (resUnits) { // set dpi
                                    // JFIF unit code 1 means dots per inch, so Xdensity and
                                    // Ydensity are read as DPI.
                                    nnm.item(jvjjfif).setNodeValue("1");
                                } else if (nnm.item(jvjjfif).getNodeName().equals("Xdensity")) {
                                    nnm.item(jvjjfif).setNodeValue(String.valueOf(xDensity));
                                } else if (nnm.item(jvjjfif).getNodeName().equals("Ydensity")) {
                                    nnm.item(jvjjfif).setNodeValue(String.valueOf(yDensity));
                                }
                            }
                        }
                    }
                    // Only the first JPEGvariety node is examined.
                    break;
                }
            }
            try {
                // Edits to the DOM copy take effect only once they are written back here. If the
                // tree is rejected, the default density stays in the file.
                metadata.setFromTree(formatName, tree);
            } catch (IIOInvalidTreeException e) {
                // ignore
            }
            IIOImage image2 = new IIOImage(bimg, Collections.<BufferedImage>emptyList(), metadata);
            // Explicit mode must be set before a quality can be given; otherwise
            // setCompressionQuality throws IllegalStateException.
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionQuality(quality);
            // Buffers output in memory. Closing it flushes to os but leaves os open for the
            // caller.
            MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(os);
            try {
                writer.setOutput(ios);
                writer.write(metadataGlobal, image2, writeParam);
            } finally {
                // The nested finally makes sure the writer is disposed even when closing the
                // stream throws.
                try {
                    ios.close();
                } finally {
                    writer.dispose();
                }
            }
        } else
            throw new InterruptedException("JPEG encoder is available only with JDK 1.2 or higher.");
    }
}
