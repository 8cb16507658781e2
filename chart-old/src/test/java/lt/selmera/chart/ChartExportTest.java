/*
 * Builds small charts in code or from chart XML and checks what the export code produces by
 * decoding it: image files are read back with ImageIO at their size, SVG is parsed for its root
 * element, image map HTML and chart XML are searched for expected text, and painted images are
 * scanned pixel by pixel for known colours. `chart` puts a ChartImageBuilder over the chart before
 * giving it bounds, and `export` adds each plugin to that chart before asking it to write.
 * `xmlPanel` parses a chart XML view, takes its first panel, attaches the view to that panel,
 * sizes it to the target image, then validates and renders into the image; `paintXml` and `pie3D`
 * wrap it. `count` and the pixel loops compare colours with the alpha byte masked off.
 */
package lt.selmera.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.xml.ChartXMLExport;
import lt.selmera.chart.xml.ChartXMLParser;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.servlet.ImageMap;
import lt.selmera.chart.servlet.ImageMapLink;
import lt.selmera.chart.util.GIFEncoderPlugin;
import lt.selmera.chart.util.ImagePlugin;
import lt.selmera.chart.util.JPEGEncoderPlugin;
import lt.selmera.chart.util.PNGEncoderPlugin;
import lt.selmera.chart.util.SVGEncoderPlugin;
import lt.selmera.chart.util.WBMPEncoderPlugin;
import lt.selmera.image.png.PNGEncoder;

import org.junit.Test;

/** The export plugins write a chart that is on show (here in an image builder) as image files. */
public class ChartExportTest {

    /**
     * A series of y = x*x for x = 0..10 on axes spanning 0..10 and 0..100, so the last point (10,
     * 100) sits at the top right corner.
     */
    private static Chart2D chart() {
        MathAxisMapper xm = new MathAxisMapper(0, 10);
        MathAxisMapper ym = new MathAxisMapper(0, 100);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        Double[] xs = new Double[11];
        Double[] ys = new Double[11];
        for (int i = 0; i <= 10; i++) {
            xs[i] = new Double(i);
            ys[i] = new Double(i * i);
        }
        ConnectedSeries s = new ConnectedSeries(new SimpleChartDataModel2D(xs, ys), xa, ya);
        Chart2D c = new Chart2D();
        c.setObjects(new ChartObject[] {s, xa, ya});
        c.setXAxis(xa);
        c.setYAxis(ya);
        // The builder is not kept: it is created over c so that the chart is on show for the
        // export plugins, and the 320x240 bounds set after it are the size WBMP output takes.
        new ChartImageBuilder(c);
        c.setBounds(0, 0, 320, 240);
        return c;
    }

    private static byte[] export(Chart2D c, ImagePlugin plugin) {
        // The plugin is added to the chart it was built for before it writes the file into memory.
        c.addPlugin(plugin);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        plugin.generateImageFile(out);
        return out.toByteArray();
    }

    /**
     * ImageIO.read returns null for data it cannot decode, so the null check catches an unreadable
     * format before the size is compared.
     */
    private static void assertImage(byte[] data, int w, int h) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        assertNotNull(img);
        assertEquals(w, img.getWidth());
        assertEquals(h, img.getHeight());
    }

    @Test
    public void pngJpegGifAndWbmpAreReadableAtTheRequestedSize() throws IOException {
        Chart2D c = chart();
        assertImage(export(c, new PNGEncoderPlugin(200, 150, c)), 200, 150);
        assertImage(export(c, new JPEGEncoderPlugin(200, 150, c)), 200, 150);
        assertImage(export(c, new GIFEncoderPlugin(200, 150, c)), 200, 150);
        // The WBMP plugin takes no size, so its image comes out at the chart's 320x240 bounds.
        assertImage(export(c, new WBMPEncoderPlugin(c)), 320, 240);
    }

    @Test
    public void pngOfAnInterlacedGifKeepsItsRowsInOrder() throws Exception {
        // Each row has its own grey, row y being y * 0x101010 (row 3 is 0x303030), so any
        // reordering of rows changes a checked colour.
        BufferedImage grey = new BufferedImage(4, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 4; x++) {
                grey.setRGB(x, y, y * 0x101010);
            }
        }
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(grey, "gif", gif);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The GIF bytes are decoded through ImageIcon into an AWT image, which PNGEncoder then
        // writes as PNG.
        new PNGEncoder().encode(new ImageIcon(gif.toByteArray()).getImage(), png);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        for (int y = 0; y < 16; y++) {
            // The alpha byte is masked off so that only RGB is compared.
            assertEquals(y * 0x101010, img.getRGB(2, y) & 0xffffff);
        }
    }

    @Test
    public void svgIsAnSvgDocument() throws Exception {
        Chart2D c = chart();
        byte[] svg = export(c, new SVGEncoderPlugin(c));
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Stops the parser from loading an external DTD the SVG may declare, so parsing needs only
        // the bytes in hand.
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        String root = f.newDocumentBuilder().parse(new ByteArrayInputStream(svg))
                .getDocumentElement().getNodeName();
        assertEquals("svg", root);
        // A path element shows that the series itself was drawn, not only the document frame.
        assertTrue(new String(svg, "UTF-8").contains("<path"));
    }

    @Test
    public void imageMapLinksEachPointWithItsIndex() {
        MathAxisMapper xm = new MathAxisMapper(0, 10);
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        // Two points at (2, 2) and (8, 8), well inside both 0..10 axes, so each gets a hot spot.
        ScatterSeries points = new ScatterSeries(new SimpleChartDataModel2D(
                new Double[] {2.0, 8.0}, new Double[] {2.0, 8.0}), xa, ya);
        Chart2D c = new Chart2D();
        c.setObjects(new ChartObject[] {points, xa, ya});
        c.setXAxis(xa);
        c.setYAxis(ya);
        ChartImageBuilder builder = new ChartImageBuilder(c);
        ImageMap map = new ImageMap();
        // Each point of the series links to the page, with its index appended as a query
        // parameter.
        map.defineLink(new ImageMapLink(points, "point.jsp"));
        builder.setHotSpotMap(map);
        // The builder draws the chart with the map set before the map is turned into HTML.
        builder.render();
        String html = map.renderMap();
        assertTrue(html, html.contains("href=\"point.jsp?index=0\""));
        assertTrue(html, html.contains("href=\"point.jsp?index=1\""));
        assertTrue(html, html.contains("coords="));
    }

    @Test
    public void chartIsWrittenBackAsChartXml() throws Exception {
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"A", "B"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        BarSeries bars = new BarSeries(new SimpleChartDataModel2D(new Object[] {"A", "B"},
                new Object[] {3.0, 7.0}), xa, ya);
        bars.setName("sales");
        Chart2D c = new Chart2D();
        c.setObjects(new ChartObject[] {bars, xa, ya});
        c.setXAxis(xa);
        c.setYAxis(ya);
        // The title lives on the LabeledChart, and setContainer ties the view back to the panel
        // that the export reads.
        LabeledChart labeled = new LabeledChart(c);
        labeled.setTitle("Sales");
        JChartPanel panel = new JChartPanel(labeled);
        labeled.setContainer(panel);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ChartXMLExport(panel).export(out);
        String xml = out.toString("UTF-8");
        assertTrue(xml, xml.contains("title=\"Sales\""));
        assertTrue(xml, xml.contains("<category name=\"B\"/>"));
        // A BarSeries is written with the type "column", and its values appear as y attributes.
        assertTrue(xml, xml.contains("<series name=\"sales\" type=\"column\""));
        assertTrue(xml, xml.contains("<data y=\"7.0\"/>"));
    }

    @Test
    public void aPanelsPositionIsWrittenAsLeftAndTop() throws Exception {
        JChartPanel panel = xmlPanel("<xaxis name=\"x\" type=\"math\" range=\"0:2\"/><yaxis name=\"y\" type=\"math\" range=\"0:2\"/>",
                new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB));
        panel.setLocation(10, 20);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ChartXMLExport(panel).export(out);
        String xml = out.toString("UTF-8");
        // The position is written as top followed by left, in that order within the element.
        assertTrue(xml, xml.contains("top=\"20\" left=\"10\""));
    }

    @Test
    public void horizontalSeparatorIsWrittenBackAsHorizontal() throws Exception {
        JChartPanel panel = xmlPanel("<xaxis name=\"x\" type=\"math\" range=\"0:2\"/><yaxis name=\"y\" type=\"math\" range=\"0:2\"/>"
                + "<chartdata><separator orientation=\"horizontal\" value=\"1\" title=\"limit\"/><series name=\"s\" type=\"line\">"
                + "<data x=\"0\" y=\"0\"/><data x=\"2\" y=\"2\"/></series></chartdata>",
                new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ChartXMLExport(panel).export(out);
        String xml = out.toString("UTF-8");
        assertTrue(xml, xml.contains("orientation=\"horizontal\""));
    }

    /** The panel ChartXMLParser builds for a chart XML document, its chart shown there and painted into img. */
    private static JChartPanel xmlPanel(String chart, BufferedImage img) throws Exception {
        return xmlPanel("chart2d", chart, img);
    }

    private static JChartPanel xmlPanel(String type, String chart, BufferedImage img) throws Exception {
        // The chart markup is wrapped in a view with a single chart element of the given type on a
        // white background.
        String xml = "<?xml version=\"1.0\"?><view><chart type=\"" + type + "\" bgcolor=\"#FFFFFF\">" + chart
                + "</chart></view>";
        ChartXMLParser parser = new ChartXMLParser();
        // Parsing fills the parser with panels, and getJChartPanel(0) takes the first, the only
        // one here.
        parser.getChartPanel(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        JChartPanel panel = parser.getJChartPanel(0);
        View view = panel.getView();
        view.setContainer(panel);
        view.setBounds(0, 0, img.getWidth(), img.getHeight());
        java.awt.Graphics g = img.getGraphics();
        // Validation with the same graphics lays the view out before it is rendered.
        view.validate(g);
        view.render(g);
        return panel;
    }

    /** The chart that a chart XML document describes, painted into a 300x300 image. */
    private static BufferedImage paintXml(String chart) throws Exception {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        xmlPanel(chart, img);
        return img;
    }

    /** How many pixels of the image have the colour rgb. */
    private static int count(BufferedImage img, int rgb) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if ((img.getRGB(x, y) & 0xffffff) == rgb) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void histogramAxisFitsTheCounts() throws Exception {
        // The value 1 occurs three times and 2 and 3 once each; the y axis is declared as 0:1, but
        // the counts reach 3, so the bars only compare properly if the axis grows to fit them.
        BufferedImage img = paintXml("<xaxis name=\"x\" type=\"math\" range=\"0:4\"/>"
                + "<yaxis name=\"y\" type=\"math\" range=\"0:1\"/><chartdata><series name=\"h\" type=\"histogram\">"
                + "<fill bgcolor=\"#FF0000\"/><data value=\"1\"/><data value=\"2\"/><data value=\"1\"/>"
                + "<data value=\"3\"/><data value=\"1\"/></series></chartdata>");
        int tallest = 0;
        int lowest = Integer.MAX_VALUE;
        // For each column the red pixels are counted, and the tallest and lowest counts are kept
        // over the columns that have any red.
        for (int x = 0; x < 300; x++) {
            int h = 0;
            for (int y = 0; y < 300; y++) {
                if ((img.getRGB(x, y) & 0xffffff) == 0xff0000) {
                    h++;
                }
            }
            if (h > 0) {
                tallest = Math.max(tallest, h);
                lowest = Math.min(lowest, h);
            }
        }
        // the bar of value 1 (3 times) stands three times as high as those of 2 and 3 (once each)
        assertEquals(3.0, (double) tallest / lowest, 0.2);
    }

    @Test
    public void chartXmlIsParsedIntoAPanelThatPaintsIt() throws Exception {
        BufferedImage img = paintXml("<xaxis name=\"x\" type=\"math\" range=\"0:2\"/><yaxis name=\"y\" type=\"math\" range=\"0:2\"/>"
                + "<chartdata><series name=\"s\" type=\"line\"><line color=\"#FF0000\" thickness=\"3\"/>"
                + "<marker type=\"0\" fillcolor=\"#00FF00\" dotsize=\"8\"/>"
                + "<data x=\"0\" y=\"0\"/><data x=\"1\" y=\"1\"/><data x=\"2\" y=\"2\"/></series></chartdata>");
        // A 3-pixel red line runs across the whole plot, and the 8-pixel green markers sit on its
        // three points.
        int red = count(img, 0xff0000);
        int green = count(img, 0x00ff00);
        assertTrue("the red diagonal is drawn: " + red, red > 200);
        assertTrue("its points wear the series' marker: " + green, green > 20);
    }

    @Test
    public void pieSlicesTakeTheirFillsLabelsAndExplosion() throws Exception {
        // Slice a holds 75 of 100 and slice b 25, b being pushed out by 0.1 of the radius; labels
        // are drawn in magenta.
        BufferedImage img = paintXml("<chartdata><labels type=\"percent\" position=\"outside\" color=\"#FF00FF\"/>"
                + "<series name=\"a\" type=\"pie\"><fill bgcolor=\"#CC6600\"/><data value=\"75\"/></series>"
                + "<series name=\"b\" type=\"pie\"><fill bgcolor=\"#0066CC\"/><exploded radius=\"0.1\"/>"
                + "<data value=\"25\"/></series></chartdata>");
        // a (0..270 degrees clockwise from twelve) fills the lower right, b (270..360) the upper left
        assertEquals(0xCC6600, img.getRGB(175, 175) & 0xffffff);
        assertEquals(0x0066CC, img.getRGB(116, 116) & 0xffffff);
        // b stands off from the centre by its exploded radius
        assertTrue(0x0066CC != (img.getRGB(143, 143) & 0xffffff));
        // each label beside its slice: "75%" to the lower right, "25%" to the upper left
        int[] labels = new int[4];
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                if ((img.getRGB(x, y) & 0xffffff) == 0xff00ff) {
                    // Quadrant index: 0 upper left, 1 upper right, 2 lower left, 3 lower right;
                    // for example (200, 40) adds to 1.
                    labels[(x < 150 ? 0 : 1) + (y < 150 ? 0 : 2)]++;
                }
            }
        }
        // Magenta appears only in the upper left and lower right quadrants, beside their own
        // slices.
        assertTrue(labels[0] > 0 && labels[3] > 0 && labels[1] == 0 && labels[2] == 0);
    }

    /** A 3D pie without labels whose second slice is exploded by radius, painted into a 300x300 image. */
    private static BufferedImage pie3D(String radius) throws Exception {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // The chart3d type with neither fills nor labels, so only the pie and its offset change
        // the picture.
        xmlPanel("chart3d", "<chartdata><series name=\"a\" type=\"pie\"><data value=\"75\"/></series>"
                + "<series name=\"b\" type=\"pie\"><exploded radius=\"" + radius + "\"/><data value=\"25\"/></series>"
                + "</chartdata>", img);
        return img;
    }

    @Test
    public void explodedSliceOfA3DPieWithoutLabelsStandsOff() throws Exception {
        // the exploded slice stands off from the rest: more of the black background shows
        assertTrue(count(pie3D("0.3"), 0) > count(pie3D("0"), 0));
    }

    @Test
    public void pluginsOfAnXmlChartReachItsPanel() throws Exception {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        JChartPanel panel = xmlPanel("<xaxis name=\"x\" type=\"math\" range=\"0:4\"/>"
                + "<yaxis name=\"y\" type=\"math\" range=\"0:10\"/><chartdata><plugin type=\"tooltip\"/>"
                + "<plugin type=\"boxzoomer\"/><series name=\"sales\" type=\"bar\"><fill bgcolor=\"#FF0000\"/>"
                + "<data x=\"2\" y=\"8\"/></series></chartdata>", img);
        int x = 0;
        // Scans row 200 from the left up to the first red pixel, the bar's left edge.
        while ((img.getRGB(x, 200) & 0xffffff) != 0xff0000) {
            x++;
        }
        // Moving the mouse 2 pixels inside the bar makes the tooltip plugin show text naming the
        // series.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, x + 2, 200, 0, false));
        assertTrue(panel.getToolTipText(), panel.getToolTipText().contains("sales"));

        // a shift-click zooms the axes out to three times their span: the bar narrows
        int wide = count(img, 0xff0000);
        // A left click with shift held, at the same point inside the bar, goes to the box zoomer.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0,
                InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK, x + 2, 200, 1, false, MouseEvent.BUTTON1));
        // A fresh image is used because the old one still holds the first painting.
        img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        panel.getView().render(img.getGraphics());
        // Widening both axes shrinks the bar in both directions, so well under half of its pixels
        // remain.
        assertTrue(count(img, 0xff0000) < wide / 2);
    }
}
