package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the JDK 1.2-6 JPEG encoder: writes the image with the javax.imageio JPEG
 * writer, at the quality and JFIF density of its JPEGEncodeParam.
 */
public class JPEGImageEncoder {

    private final OutputStream out;
    private final JPEGEncodeParam param;

    JPEGImageEncoder(OutputStream out, JPEGEncodeParam param) {
        this.out = out;
        this.param = param;
    }

    public JPEGEncodeParam getJPEGEncodeParam() {
        return param;
    }

    public void encode(BufferedImage image) throws IOException {
        Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new IOException("no JPEG writer");
        }
        ImageWriter writer = (ImageWriter) writers.next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            ImageWriteParam wp = writer.getDefaultWriteParam();
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionQuality(param.quality);
            IIOMetadata metadata = writer.getDefaultImageMetadata(
                    ImageTypeSpecifier.createFromRenderedImage(image), wp);
            setDensity(metadata);
            writer.write(null, new IIOImage(image, null, metadata), wp);
        } finally {
            writer.dispose();
            // closing the image stream flushes it into out and leaves out open; left open, its
            // finalizer would flush it later, from another thread, into a stream that may by then
            // serve someone else (a servlet container reuses a connection's output)
            ios.close();
        }
    }

    private void setDensity(IIOMetadata metadata) throws IOException {
        String format = "javax_imageio_jpeg_image_1.0";
        Node root = metadata.getAsTree(format);
        Element jfif = find(root, "app0JFIF");
        if (jfif == null) {
            return;
        }
        jfif.setAttribute("resUnits", Integer.toString(param.densityUnit));
        jfif.setAttribute("Xdensity", Integer.toString(param.xDensity));
        jfif.setAttribute("Ydensity", Integer.toString(param.yDensity));
        metadata.setFromTree(format, root);
    }

    private static Element find(Node node, String name) {
        if (name.equals(node.getNodeName())) {
            return (Element) node;
        }
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            Element e = find(c, name);
            if (e != null) {
                return e;
            }
        }
        return null;
    }
}
