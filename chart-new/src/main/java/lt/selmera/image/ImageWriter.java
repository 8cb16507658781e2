/*
 * Renders a chart View to PNG or SVG on a caller's output stream. Each writer builds a graphics
 * target, wraps it as an AbstractGraphics and calls draw, which paints a white background and runs
 * DirectChartRenderer over a w by h rectangle. PNG output is enlarged by resolution/72, through
 * the Graphics2D transform for ordinary views or through setScaleLevel for Chart3D. I/O errors are
 * printed rather than thrown.
 */
package lt.selmera.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.SVGGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.view.DirectChartRenderer;
import lt.selmera.image.png.PNGEncoderJavaIO;
import lt.selmera.math.geom.Rectangle2D;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class ImageWriter {

    public static final int SCREEN_DPI = 72;

    public void writePNG(OutputStream os, View view, int w, int h) {
        writePNG(os, view, w, h, SCREEN_DPI);
    }

    public void writePNG(OutputStream os, View view, int w, int h, int resolution) {
        boolean r = RGBBitmap.toggled;
        // Cast before dividing so that, for example, 100 dpi gives about 1.39 rather than integer
        // division's 1.
        double scaleLevelToPrint = (double)resolution/SCREEN_DPI;
        int printW;
        if (view.getSize().width == w) {
            printW = w;
        } else {
            printW = w;
        }
        int printH = h;
        // Pixel size is the requested size times the scale; 400x300 at 144 dpi gives 2.0 and an
        // 800x600 image.
        printW = (int)(w*scaleLevelToPrint);
        printH = (int)(h*scaleLevelToPrint);
        Image image = new BufferedImage(printW, printH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D)image.getGraphics();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, printW, printH);
        // Ordinary views draw in w by h coordinates and the transform stretches them; a Chart3D is
        // told the scale level instead and draws at full pixel size.
        if (!(view instanceof Chart3D)) {
            g2d.scale(scaleLevelToPrint, scaleLevelToPrint);
            if (r && view instanceof Chart3D) {
                Chart3D chart3D = (Chart3D)view;
                chart3D.setScaleLevel(scaleLevelToPrint);     
            }
        } else {
            Chart3D chart3D = (Chart3D)view;
            chart3D.setScaleLevel(scaleLevelToPrint);
        }
        // The GraphicsManager picks the AbstractGraphics wrapper from the Graphics2D and the view.
        AbstractGraphics graphics = GraphicsManager.getInstance().getGraphics(g2d, view);
        if (view instanceof Chart3D) {
            draw(graphics, view, printW, printH);
            if (r) {
                draw(graphics, view, w, h);
            }
        } else {
            draw(graphics, view, w, h);
        }
        // Sets the 3D scale level back to 1.0 so it does not stay at the print scale after this
        // call.
        if (view instanceof Chart3D) {
            Chart3D chart3D = (Chart3D)view;
            chart3D.setScaleLevel(1.0);
        }
        // Drawing is finished here, so the graphics are released before the pixels are encoded.
        g2d.dispose();
        PNGEncoderJavaIO encoder = new PNGEncoderJavaIO();
        // Passes the dpi to the encoder for both axes.
        encoder.setPhysicalDimension(resolution, resolution);
        try {
            encoder.encode(image, os);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Runs after either encoding outcome, so the stream is closed even when encoding failed.
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writeSVG(OutputStream os, View view, int w, int h) {
        DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
        Document doc = domImpl.createDocument("http://www.w3.org/2000/svg", "svg",
                null);
        try {
            SVGGraphics2D g2d = new SVGGraphics2D(doc);
            g2d.setSVGCanvasSize(new Dimension(w, h));
            AbstractGraphics graphics = new SVGGraphics(g2d);
            draw(graphics, view, w, h);
            OutputStreamWriter out = new OutputStreamWriter(os, "UTF-8");
            boolean useCSS = true; // we want to use CSS style attributes
            // Streams the SVG DOM as UTF-8 with CSS style attributes.
            g2d.stream(out, useCSS);
            out.close();
            os.close();
            g2d.dispose();
        } catch (SVGGraphics2DIOException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The renderer draws the view into the given bounds; the view's container is read first, set
     * back on the view afterwards and then revalidated.
     */
    public void draw(AbstractGraphics g, View view, int w, int h) {
        ViewContainer container = view.container();
        Rectangle2D bounds = new Rectangle2D(0, 0, w, h);
        // Uses the chart library's own Color type, which AbstractGraphics works with.
        g.setColor(lt.selmera.chart.android.stubs.java.awt.Color.WHITE);
        g.fill(bounds);
        DirectChartRenderer cr = new DirectChartRenderer(view);
        cr.setBounds(bounds);
        cr.renderInto(g);
        view.setContainer(container);
        container.revalidate();
    }
}
