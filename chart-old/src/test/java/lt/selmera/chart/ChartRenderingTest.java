/*
 * Builds charts of the older library, paints them off-screen through ChartImageBuilder and checks
 * the resulting pixels, hot spots or layout numbers. Other tests need no rendering and call
 * mappers, styles, label painters, legends and themes directly. The helpers chart2D and cylinders
 * assemble charts, render sizes and paints one into a BufferedImage, and colours reduces an image
 * to its set of distinct RGB values. Pixel positions come from chart.projector().project, which
 * takes mapped plane coordinates (0 to 1 along each axis), and the tests call it only after a
 * render.
 */
package lt.selmera.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.chart2D.IndexedPieChartLabelEntity;
import lt.selmera.chart.chart2D.PercentageAreaSeries;
import lt.selmera.chart.chart2D.PieSeries;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart2D.VerticalMarkerRange;
import lt.selmera.chart.chart2D.RadarAxisSet;
import lt.selmera.chart.chart2D.RadarChart;
import lt.selmera.chart.chart2D.RadarMapper;
import lt.selmera.chart.chart2D.RadarSeries;
import lt.selmera.chart.chart3D.Axis3DX;
import lt.selmera.chart.chart3D.Axis3DY;
import lt.selmera.chart.chart3D.Axis3DZ;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.CylinderSeries3D;
import lt.selmera.chart.chart3D.FloatingBarSeries3D;
import lt.selmera.chart.chart3D.PercentageAreaSeries3D;
import lt.selmera.chart.chart3D.PseudoChart3D;
import lt.selmera.chart.chart3D.PlaneMapper3DZ;
import lt.selmera.chart.chart3D.SurfaceSeries;
import lt.selmera.chart.legend.ColorScaleLegend;
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.chart3D.SurfaceSeries3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.models.SimpleChartDataModel1D;
import lt.selmera.chart.models.SimpleChartDataModel3D;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.swing.BoundedRangeModelAdapter;
import lt.selmera.chart.themes.BlueOrangeTheme;
import lt.selmera.chart.themes.DarkMagicInGloomyTheme;
import lt.selmera.chart.util.ColorThemesPlugin;
import lt.selmera.chart.util.LabelTextPainter;
import lt.selmera.chart.util.LadderTextPainter;

import org.junit.Test;

/** Charts of the older library painted off-screen, as ChartImageBuilder does for servlets. */
public class ChartRenderingTest {

    // a chart of the given objects over the two axes
    private static Chart2D chart2D(Axis2DX xa, Axis2DY ya, ChartObject... objects) {
        // Copies the objects into an array two slots longer and puts the x and y axes last, so the
        // series come before the axes in the object list. The same axes are also set as the
        // chart's x and y axis. For example, one line series gives {line, xa, ya}.
        Chart2D chart = new Chart2D();
        // Arrays.copyOf pads the two extra slots with null; the next two lines fill them.
        ChartObject[] all = Arrays.copyOf(objects, objects.length + 2);
        all[objects.length] = xa;
        all[objects.length + 1] = ya;
        chart.setObjects(all);
        chart.setXAxis(xa);
        chart.setYAxis(ya);
        return chart;
    }

    // red cylinders of heights 2 and 9 at x = 1 and 2
    private static PseudoChart3D cylinders(MathAxisMapper xm) {
        // The y axis runs from 0 to 10, so the heights 2 and 9 reach about a fifth and nine tenths
        // of the plot. The x mapper comes from the caller so tests can project the cylinder
        // positions 1 and 2 with it.
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        CylinderSeries3D cylinders = new CylinderSeries3D(new SimpleChartDataModel2D(
                new Double[] {1.0, 2.0}, new Double[] {2.0, 9.0}), xa, ya);
        cylinders.setFillColor(Color.red);
        PseudoChart3D chart = new PseudoChart3D();
        chart.setObjects(new ChartObject[] {cylinders, xa, ya});
        chart.setXAxis(xa);
        chart.setYAxis(ya);
        return chart;
    }

    private static BufferedImage render(View view, int w, int h) {
        // The size is set before render so the image is built at the requested width and height.
        // The cast below assumes getImage returns a BufferedImage and throws ClassCastException
        // otherwise.
        ChartImageBuilder builder = new ChartImageBuilder(view);
        builder.setSize(new Dimension(w, h));
        builder.render();
        return (BufferedImage) builder.getImage();
    }

    /**
     * Visits every pixel and keeps each distinct colour once, so the set's size counts the colours
     * in the image.
     */
    private static Set colours(BufferedImage img) {
        Set set = new HashSet();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Masking with 0xffffff drops the alpha byte, so entries compare equal to literals
                // such as 0xff0000 and to Color.getRGB() masked the same way.
                set.add(new Integer(img.getRGB(x, y) & 0xffffff));
            }
        }
        return set;
    }

    @Test
    public void lineSeriesIsDrawnThroughItsProjectedPoints() {
        MathAxisMapper xm = new MathAxisMapper(0, 10);
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        // The line runs from (0,0) to (10,10) on two 0 to 10 axes, so it passes through the mapped
        // point (0.5, 0.5) in the middle of the plot.
        ConnectedSeries line = new ConnectedSeries(new SimpleChartDataModel2D(
                new Double[] {0.0, 10.0}, new Double[] {0.0, 10.0}), xa, ya);
        line.style.setForeground(Color.red);
        Chart2D chart = chart2D(xa, ya, line);
        BufferedImage img = render(chart, 300, 300);

        Point mid = chart.projector().project(new Point2D(0.5, 0.5));
        boolean red = false;
        // Checks the 3x3 block around the projected point, because a rasterised diagonal can miss
        // the exact pixel by one.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                red |= (img.getRGB(mid.x + dx, mid.y + dy) & 0xffffff) == 0xff0000;
            }
        }
        assertTrue("the diagonal passes the middle of the plot", red);
    }

    @Test
    public void fillReachesTheLastPointBeforeTrailingNulls() {
        Axis2DX xa = new Axis2DX(new MathAxisMapper(0, 4));
        Axis2DY ya = new Axis2DY(new MathAxisMapper(0, 10));
        // The third point is null in both x and y, so the last drawable point is (3, 5).
        ConnectedSeries line = new ConnectedSeries(new SimpleChartDataModel2D(
                new Double[] {1.0, 3.0, null}, new Double[] {5.0, 5.0, null}), xa, ya);
        line.setFillColor(Color.red);
        Chart2D chart = chart2D(xa, ya, line);
        BufferedImage img = render(chart, 300, 300);
        // Mapped x 0.7 on the 0 to 4 axis is 2.8, between the points at 1 and 3. Mapped y 0.1 is
        // 1, below the line at 5, so the pixel lies under the last segment.
        Point p = chart.projector().project(new Point2D(0.7, 0.1));
        // Reads only the blue byte. The red fill has none, so a value below 0x80 shows the pixel
        // took a low-blue colour.
        assertTrue("the last segment is filled", (img.getRGB(p.x, p.y) & 0xff) < 0x80);
    }

    @Test
    public void barsPieAndContourPaintTheirColours() {
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"a", "b"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        BarSeries bars = new BarSeries(new SimpleChartDataModel2D(new Object[] {"a", "b"},
                new Object[] {4.0, 8.0}), xa, ya);
        bars.setFillColor(Color.green);
        Chart2D barChart = new Chart2D();
        barChart.setObjects(new ChartObject[] {bars, xa, ya});
        barChart.setXAxis(xa);
        barChart.setYAxis(ya);
        // The bars are filled with pure green, so an exact 0x00ff00 must appear somewhere in the
        // image.
        assertTrue(colours(render(barChart, 200, 200)).contains(new Integer(0x00ff00)));

        // The three values 1, 1 and 2 give three slices; the assertion asks for at least five
        // distinct colours.
        PieSeries pie = new PieSeries(new SimpleChartDataModel1D(new Object[] {1.0, 1.0, 2.0}));
        Chart2D pieChart = new Chart2D();
        pieChart.setObjects(new ChartObject[] {pie});
        assertTrue("three slices, background and outline",
                colours(render(pieChart, 200, 200)).size() >= 5);

        NormalizedMatrix m = new NormalizedMatrix(10, 10);
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                // z = i + j gives values from 0 to 18, rising diagonally across the grid, before
                // normalize is applied.
                m.z[i][j] = i + j;
            }
        }
        m.normalize();
        ContourMap contour = new ContourMap(new PlaneMapper2D(), m);
        contour.setContourCount(4);
        Chart2D contourChart = new Chart2D();
        contourChart.setObjects(new ChartObject[] {contour});
        Set c = colours(render(contourChart, 200, 200));
        // Four contour levels bound five bands, so the test expects both the first and the last
        // entry of a five-colour default palette to be painted.
        Color[] palette = ContourMap.createDefaultPalette(5);
        assertTrue(c.contains(new Integer(palette[0].getRGB() & 0xffffff)));
        assertTrue(c.contains(new Integer(palette[4].getRGB() & 0xffffff)));
    }

    @Test
    public void crowdedPieLabelsOnBothSidesAreKeptBelowTheChartTop() {
        // Thirty equal slices crowd the labels; the same array serves as both x and y of the
        // model.
        Double[] values = new Double[30];
        Arrays.fill(values, 1.0);
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {new PieSeries(new SimpleChartDataModel2D(values, values))});
        // A one-element array lets the anonymous hot-spot map lower the value, since it can only
        // capture a final reference. It starts at Integer.MAX_VALUE so that the first label found
        // replaces it.
        final int[] top = {Integer.MAX_VALUE};
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        builder.setHotSpotMap(new SimpleHotSpotMap() {
            public void mapEntity(ChartEntity entity, Rectangle area) {
                if (entity instanceof IndexedPieChartLabelEntity) {
                    // Keeps the smallest y over all pie label rectangles, which is the top of the
                    // highest label.
                    top[0] = Math.min(top[0], area.y);
                }
            }
        });
        // A 300 by 200 area is shorter than it is wide, which squeezes the labels vertically.
        builder.setSize(new Dimension(300, 200));
        builder.render();
        assertTrue("the highest label on either side starts inside the chart", top[0] >= chart.getBounds().y);
    }

    @Test
    public void scatteredContourWithMarkersIsPainted() {
        MathAxisMapper m = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(m);
        Axis2DY ya = new Axis2DY(m);
        // The model holds four scattered (x, y, z) points with z values 0, 2, 4 and 8.
        ContourMap contour = new ContourMap(new SimpleChartDataModel3D(new Double[] {1.0, 9.0, 5.0, 5.0},
                new Double[] {1.0, 1.0, 9.0, 4.0}, new Double[] {0.0, 2.0, 4.0, 8.0}), xa, ya);
        // A single dot marker at index 0.
        contour.setMarkers(new SimpleChartDataModel2D(new Integer[] {0}, new Integer[] {0}), new DotMarker());
        Set c = colours(render(chart2D(xa, ya, contour), 200, 200));
        // Expects the last entry of an eight-colour default palette to appear in the image.
        assertTrue(c.contains(new Integer(ContourMap.createDefaultPalette(8)[7].getRGB() & 0xffffff)));
    }

    /**
     * JUnit fails the test if it runs longer than 30 seconds.
     */
    @Test(timeout = 30000)
    public void imageFilledBarNarrowerThanItsImageIsTiled() {
        LabelAxisMapper xm = new LabelAxisMapper(new Object[] {"a", "b"});
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        BarSeries bars = new BarSeries(new SimpleChartDataModel2D(new Object[] {"a", "b"},
                new Object[] {4.0, 8.0}), xa, ya);
        // The 400-pixel-wide, one-row green tile is wider than any bar can be in a 200-pixel
        // image.
        BufferedImage tile = new BufferedImage(400, 1, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            tile.setRGB(x, 0, 0x00ff00);
        }
        bars.setFillImage(tile);
        // Paint mode 4 is the mode this test and the marker range test use together with a fill
        // image.
        bars.setPaintMode(4);
        Chart2D chart = chart2D(xa, ya, bars);
        assertTrue(colours(render(chart, 200, 200)).contains(new Integer(0x00ff00)));
    }

    @Test
    public void aWideThinFillImageTilesANarrowMarkerRange() {
        MathAxisMapper xm = new MathAxisMapper(0, 100);
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        // The 200 by 2 blue stripe is wider than the range from 10 to 20, which covers a tenth of
        // the 0 to 100 axis.
        final BufferedImage stripe = new BufferedImage(200, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            stripe.setRGB(x, 0, 0x0000ff);
            stripe.setRGB(x, 1, 0x0000ff);
        }
        // what setFillImage loads from a file, which needs a display
        VerticalMarkerRange range = new VerticalMarkerRange(xa) {{ fillImage = stripe; }};
        range.setPaintMode(4);
        // Covers 10 to 20 on the 0 to 100 x axis, a tenth of the plot width.
        range.setRange(new Double(10), new Double(20));
        Chart2D chart = chart2D(xa, ya, range);
        assertTrue(colours(render(chart, 300, 300)).contains(new Integer(0x0000ff)));
    }

    @Test(timeout = 30000)
    public void aNewBackgroundImageReplacesTheFirst() throws Exception {
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[0]);
        // This builder's getComponent returns a new Panel on each call.
        ChartImageBuilder builder = new ChartImageBuilder(chart) {
            public java.awt.Component getComponent() {
                return new java.awt.Panel();
            }
        };
        builder.setSize(new Dimension(100, 100));
        // The first pass uses red and the second blue, so the second render must show the newer
        // image.
        int[] rgb = {0xff0000, 0x0000ff};
        for (int k = 0; k < 2; k++) {
            BufferedImage bg = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
            Graphics g = bg.getGraphics();
            g.setColor(new Color(rgb[k]));
            g.fillRect(0, 0, 40, 40);
            // Each pass writes its own temporary PNG; deleteOnExit removes it when the JVM exits.
            java.io.File file = java.io.File.createTempFile("background", ".png");
            file.deleteOnExit();
            javax.imageio.ImageIO.write(bg, "png", file);
            chart.setBgImage(file.getPath());
            builder.render();
            // Reads the centre pixel of the 100 by 100 chart, without alpha, and expects the
            // colour of the image set in this pass.
            assertEquals(rgb[k], ((BufferedImage) builder.getImage()).getRGB(50, 50) & 0xffffff);
        }
    }

    @Test
    public void radarAxisWithoutTitleIsSkipped() {
        // Three values give three radar axes; only axes 0 and 1 receive a title below, so axis 2
        // has none.
        SimpleChartDataModel1D model = new SimpleChartDataModel1D(new Object[] {3.0, 5.0, 8.0});
        RadarMapper mapper = new RadarMapper(new MathAxisMapper(0, 10));
        mapper.registerModel(model);
        RadarSeries series = new RadarSeries(mapper, model);
        series.setLineColor(Color.red);
        RadarAxisSet axes = new RadarAxisSet(mapper);
        axes.setTitle(0, "a");
        axes.setTitle(1, "b");
        RadarChart chart = new RadarChart();
        chart.setAxis(axes);
        chart.setObjects(new ChartObject[] {series, axes});
        // Measures the preferred width with the Graphics of a throwaway 1 by 1 image, before any
        // render.
        assertTrue(chart.getPreferredSize(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB)
                .getGraphics()).width > 200);
        // The series line is pure red, so 0xff0000 must appear after rendering.
        assertTrue(colours(render(chart, 300, 300)).contains(new Integer(0xff0000)));
    }

    @Test
    public void flatSurfaceColoursAndLegendFollowTheDataRange() {
        // The 2 by 2 grid holds values from 10 to 15 and is not normalized.
        NormalizedMatrix m = new NormalizedMatrix(2, 2);
        m.z[0][0] = 10;
        m.z[0][1] = 11;
        m.z[1][0] = 14;
        m.z[1][1] = 15;
        lt.selmera.chart.chart2D.SurfaceSeries surface = new lt.selmera.chart.chart2D.SurfaceSeries(
                new SimpleSurfaceChartDataModel(m), new PlaneMapper2D(), new MathAxisMapper(0, 100));
        // With the z mapper set to 0 to 100, the test expects the second of five legend entries to
        // read "10.00", the data minimum.
        assertEquals("10.00", surface.createLegendEntries(5)[1].getLabel());
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {surface});
        Color[] palette = lt.selmera.chart.chart2D.SurfaceSeries.createDefaultPalette(128);
        // Expects the first entry of the 128-colour default palette to be painted.
        assertTrue(colours(render(chart, 200, 200)).contains(new Integer(palette[0].getRGB() & 0xffffff)));
    }

    @Test
    public void percentageAreaStacksByValueOnAShorterSeries() {
        MathAxisMapper xm = new MathAxisMapper(0, 4);
        MathAxisMapper ym = new MathAxisMapper(0, 100);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        // The base series has points only at x 2 and 3, while the top series also has x 1.
        PercentageAreaSeries base = new PercentageAreaSeries(new SimpleChartDataModel2D(
                new Double[] {2.0, 3.0}, new Double[] {1.0, 1.0}), xa, ya);
        PercentageAreaSeries top = new PercentageAreaSeries(new SimpleChartDataModel2D(
                new Double[] {1.0, 2.0, 3.0}, new Double[] {1.0, 1.0, 1.0}), xa, ya);
        top.setStackBaseSeries(base);
        // Stacking by value matches the top series to the base by x value; at x 1 the base series
        // has no point.
        top.setStackedByValue(true);
        top.style.setColor("fill", Color.red);
        Chart2D chart = chart2D(xa, ya, base, top);
        boolean red = false;
        for (java.util.Iterator it = colours(render(chart, 300, 300)).iterator(); it.hasNext();) {
            int rgb = ((Integer) it.next()).intValue();
            // After masking, rgb >> 16 is the red byte. Full red with green and blue below 0x80
            // accepts any lighter or shaded red, not only 0xff0000.
            red |= (rgb >> 16) == 0xff && ((rgb >> 8) & 0xff) < 0x80 && (rgb & 0xff) < 0x80;
        }
        assertTrue("the upper band is filled in its shade of red", red);
    }

    @Test
    public void surfaceIsShadedIn3D() {
        MathAxisMapper mx = new MathAxisMapper(0, 1);
        MathAxisMapper my = new MathAxisMapper(0, 1);
        MathAxisMapper mz = new MathAxisMapper(0, 1);
        NormalizedMatrix m = new NormalizedMatrix(8, 8);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                // sin(i/2) times cos(j/2) makes a wavy surface whose faces tilt in many
                // directions. normalize is called on it next.
                m.z[i][j] = Math.sin(i / 2.0) * Math.cos(j / 2.0);
            }
        }
        m.normalize();
        SurfaceSeries surface = new SurfaceSeries(m);
        // A palette of one colour leaves any difference between the pure blues to the shading.
        surface.setFillPalette(new Color[] {Color.blue});
        Axis3DX ax = new Axis3DX(mx);
        Axis3DY ay = new Axis3DY(my);
        Axis3DZ az = new Axis3DZ(mz);
        Chart3D chart = new Chart3D();
        chart.setAxis(ax, ay, az);
        // The grid lies on the z = 0 plane over the x and y mappers and is listed before the
        // surface.
        chart.setObjects(new ChartObject[] {new Grid(new PlaneMapper3DZ(0), mx, my), surface, ax, ay, az});
        Set c = colours(render(chart, 300, 300));
        int blues = 0;
        for (java.util.Iterator it = c.iterator(); it.hasNext();) {
            int rgb = ((Integer) it.next()).intValue();
            // Counts only colours with red and green both zero and blue above zero.
            if ((rgb & 0xff) > 0 && (rgb >> 16) == 0 && ((rgb >> 8) & 0xff) == 0) {
                blues++;
            }
        }
        assertTrue("faces turned differently to the light get different shades", blues > 3);
    }

    @Test
    public void pseudo3DCylindersRiseToTheirValues() {
        MathAxisMapper xm = new MathAxisMapper(0, 3);
        PseudoChart3D chart = cylinders(xm);
        BufferedImage img = render(chart, 400, 300);
        int[] top = new int[2];
        for (int k = 0; k < 2; k++) {
            // Projects the mapped x of value 1 or 2 at the bottom edge (mapped y 0). On the 0 to 3
            // axis these are 1/3 and 2/3 of the plot width.
            int x = chart.projector().project(new Point2D(xm.map(new Double(k + 1)), 0)).x;
            top[k] = img.getHeight();
            // Scans from the bottom row upwards. Each match overwrites top[k] with a smaller y, so
            // the value left is the highest reddish pixel.
            for (int y = img.getHeight() - 1; y >= 0; y--) {
                for (int dx = 0; dx < 12; dx++) {
                    // Samples the 12 columns to the right of the projected x, clamped to the image
                    // width.
                    int rgb = img.getRGB(Math.min(img.getWidth() - 1, x + dx), y);
                    // Red above 120 with green and blue below 80 accepts the shaded reds of the
                    // cylinder's sides.
                    if (((rgb >> 16) & 0xff) > 120 && (rgb & 0xff) < 80 && ((rgb >> 8) & 0xff) < 80) {
                        top[k] = y;
                    }
                }
            }
        }
        assertTrue("both cylinders are drawn", top[0] < img.getHeight() && top[1] < img.getHeight());
        // The cylinder of value 9 must top out at least 50 pixels above the one of value 2.
        assertTrue("the taller value reaches higher", top[1] < top[0] - 50);
    }

    @Test
    public void scrollingTheViewRangeMovesTheMapping() {
        ScrollableMathAxisMapper mapper = new ScrollableMathAxisMapper(0, 100);
        assertEquals(0.5, mapper.map(new Double(50)), 1e-9);
        // The view range is given as fractions of the whole: 0.5 to 1.0 of the 0 to 100 range is
        // 50 to 100. So 50 maps to 0, 100 maps to 1, and 0.5 maps back to 75.
        mapper.getViewRange().setRange(0.5, 1.0);
        assertEquals(0.0, mapper.map(new Double(50)), 1e-9);
        assertEquals(1.0, mapper.map(new Double(100)), 1e-9);
        assertEquals(75.0, ((Number) mapper.mapBack(0.5)).doubleValue(), 1e-9);
    }

    @Test
    public void aScrollBarModelSetsTheViewRangeFromItsOwnBounds() {
        ScrollableMathAxisMapper mapper = new ScrollableMathAxisMapper(0, 100);
        BoundedRangeModelAdapter model = new BoundedRangeModelAdapter(mapper.getViewRange());
        // The adapter is given Swing-style bounds of 100 to 500, unrelated to the mapper's 0 to
        // 100.
        model.setMinimum(100);
        model.setMaximum(500);
        assertEquals(500, model.getMaximum());
        // The arguments are value 150, extent 50, minimum 100 and maximum 300. The view becomes
        // (150 - 100) / 200 = 0.25 up to (200 - 100) / 200 = 0.5 of the mapper's range.
        model.setRangeProperties(150, 50, 100, 300, false);
        assertEquals(0.25, mapper.getViewRange().getMinimum(), 1e-9);
        assertEquals(0.5, mapper.getViewRange().getMaximum(), 1e-9);
    }

    @Test
    public void aStyleReadsWhatItsParentSetsLater() {
        Stylesheet parent = new Stylesheet();
        parent.setColor("legend", "foreground", Color.red);
        parent.setColor("axis.label", "foreground", Color.red);
        // The style is created while the parent still holds red; the parent switches to blue
        // afterwards.
        Style style = new Style(parent, "axis");
        parent.setColor("legend", "foreground", Color.blue);
        parent.setColor("axis.label", "foreground", Color.blue);
        // Both lookups must return blue, so the style reads the parent's values when asked, not
        // when created. The second lookup shows that "label" inside an "axis" style resolves to
        // the parent's "axis.label".
        assertEquals(Color.blue, style.getColor("legend", "foreground"));
        assertEquals(Color.blue, style.getColor("label", "foreground"));
    }

    @Test
    public void aSerializedStylesheetKeepsItsPaint() throws Exception {
        Stylesheet sheet = new Stylesheet();
        sheet.setPaint(Color.red, "bars");
        // Writes the stylesheet to an in-memory stream and reads it back with standard Java
        // serialization.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        new java.io.ObjectOutputStream(out).writeObject(sheet);
        Stylesheet read = (Stylesheet) new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(out.toByteArray())).readObject();
        assertEquals(Color.red, read.getPaint("bars"));
    }

    @Test
    public void aSlantedLabelWithAnEmptyLineIsPainted() {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        // The second of the two lines is an empty string.
        LadderTextPainter label = new LadderTextPainter(new String[] {"ab", ""});
        label.setAngle(45);
        // The rectangle has zero width and height, so only its position (50, 50) is given.
        label.paint(g, new Rectangle(50, 50, 0, 0));
        // A new TYPE_INT_RGB image is all black, so more than one colour means something was
        // painted.
        assertTrue(colours(img).size() > 1);
    }

    @Test
    public void aLowLabelKeepsItsLinesInsideItsBounds() {
        BufferedImage img = new BufferedImage(100, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        // h is the height of one line in the default font, and the bounds below are exactly one
        // line high.
        int h = g.getFontMetrics().getHeight();
        // The label has two lines but its bounds hold only one, placed in the middle of the
        // 200-pixel image.
        new LabelTextPainter("ab\nab").paint(g, new Rectangle(0, 100, 100, h));
        assertTrue("the first line is drawn", colours(img.getSubimage(0, 100, 100, h)).size() > 1);
        // The band directly below the bounds must still hold a single colour, the untouched black.
        assertEquals("the second line is not", 1, colours(img.getSubimage(0, 100 + h, 100, h)).size());
    }

    @Test
    public void aLabelMeasuredAgainInALargerFontIsWider() {
        Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
        LabelTextPainter label = new LabelTextPainter("abc");
        label.setRotationPoint(new Point(50, 50));
        // The same painter is measured twice, so its second measurement must use the new, larger
        // font.
        int small = label.getPreferedBounds(g, new Font("Dialog", Font.PLAIN, 10)).width;
        assertTrue(label.getPreferedBounds(g, new Font("Dialog", Font.PLAIN, 40)).width > small);
    }

    @Test
    public void aColourLegendWithoutEntriesTakesNoRoom() {
        Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
        assertEquals(new Dimension(0, 0), new ColorScaleLegend().getPreferredSize(g));
    }

    @Test
    public void negativeValuesAloneBoundTheAxis() {
        MathAxisMapper mapper = new MathAxisMapper();
        // A mapper with no explicit range is given only the data values -10 and -2.
        mapper.updateRange(-10);
        mapper.updateRange(-2);
        // The maximum must be -2, the largest value seen, and not 0.
        assertEquals(-2.0, mapper.getRange().getMaximum(), 1e-9);
    }

    @Test
    public void colourMapperStartsAtTheRangeMinimum() {
        ColorMapper colours = new ColorMapper(new MathAxisMapper(100, 200));
        // The value 100 is the range minimum; the whole colour, alpha included, must be Color.red.
        assertEquals(Color.red.getRGB(), colours.getColor(new Double(100)).getRGB());
    }

    @Test
    public void visibleDatesKeepTheChosenLastDate() {
        Date[] dates = new Date[4];
        for (int i = 0; i < 4; i++) {
            // 86400000 ms is one day, so the four dates are midnight UTC on consecutive days from
            // the epoch.
            dates[i] = new Date(86400000L * i);
        }
        DateListAxisMapper list = new DateListAxisMapper(dates);
        // Only the second and third dates are visible.
        list.setVisibleRange(dates[1], dates[2]);
        // With two visible dates, 0.75 is the centre of the second of two equal halves of the
        // axis.
        assertEquals(0.75, list.map(dates[2]), 1e-9);
    }

    @Test
    public void theRightEdgeMapsBackToTheLastDate() {
        Date[] dates = {new Date(0), new Date(86400000L)};
        // mapBack(1.0), the right edge, must give the last date and no later one.
        assertEquals(dates[1], new DateListAxisMapper(dates).mapBack(1.0));
    }

    @Test
    public void aWeekScaleBefore2000MarksItsWeeks() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes all fields, including the time of day, so the start is midnight in the
        // default time zone.
        c.clear();
        c.set(1995, Calendar.MARCH, 1);
        Date start = c.getTime();
        // 28 days after the start covers four whole weeks.
        c.add(Calendar.DAY_OF_MONTH, 28);
        DateAxisMapper mapper = new DateAxisMapper(start, c.getTime());
        mapper.setStepScale(Calendar.WEEK_OF_MONTH, 1);
        assertTrue(mapper.getScale().getMarkCount() >= 4);
    }

    @Test
    public void categoryPositionMapsBackToItsSlot() {
        LabelAxisMapper mapper = new LabelAxisMapper(new Object[] {"a", "b", "c", "d"});
        // Four labels give four quarter-wide slots. 0.3 falls in the second, from 0.25 to 0.5, so
        // it gives "b". The right edge 1.0 gives the last label "d".
        assertEquals("b", mapper.mapBack(0.3));
        assertEquals("d", mapper.mapBack(1.0));
    }

    @Test
    public void themeColoursTheSeries() {
        MathAxisMapper xm = new MathAxisMapper(0, 10);
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        BarSeries bars = new BarSeries(new SimpleChartDataModel2D(new Object[] {1.0},
                new Object[] {5.0}), xa, ya);
        Chart2D chart = chart2D(xa, ya, bars);
        new ChartImageBuilder(chart);
        // The theme plugin is added after the chart and its builder are set up, and the test reads
        // the resulting style colour straight from the series.
        chart.addPlugin(new ColorThemesPlugin(ColorThemesPlugin.BLUE_ORANGE_THEME));
        Color fill = bars.style.getColor("fill");
        // Red above 200 and blue below 130 accepts any orange shade the theme picks.
        assertTrue("an orange shade: red high, blue low", fill.getRed() > 200 && fill.getBlue() < 130);
    }

    @Test
    public void aPieBeforeTwoBarSeriesLeavesTheBarsTheirThemeColours() {
        MathAxisMapper m = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(m);
        Axis2DY ya = new Axis2DY(m);
        PieSeries pie = new PieSeries(new SimpleChartDataModel1D(new Object[] {1.0, 2.0}));
        BarSeries first = new BarSeries(new SimpleChartDataModel2D(new Object[] {1.0},
                new Object[] {5.0}), xa, ya);
        BarSeries second = new BarSeries(new SimpleChartDataModel2D(new Object[] {2.0},
                new Object[] {6.0}), xa, ya);
        // The pie comes first in the object list, followed by the two bar series.
        Chart2D chart = chart2D(xa, ya, pie, first, second);
        new ChartImageBuilder(chart);
        chart.addPlugin(new ColorThemesPlugin(ColorThemesPlugin.BLUE_ORANGE_THEME));
        // A three-colour palette from the same theme; the test expects the first bar series to
        // take entry 2 and the second to take entry 1.
        Color[] palette = new BlueOrangeTheme().getPalette(3);
        assertEquals(palette[2], first.style.getColor("fill"));
        assertEquals(palette[1], second.style.getColor("fill"));
    }

    @Test
    public void paletteThemeColoursTheGridAndAxes() {
        MathAxisMapper m = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(m);
        Axis2DY ya = new Axis2DY(m);
        Grid grid = new Grid(xa, ya);
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {grid, xa, ya});
        new ChartImageBuilder(chart);
        chart.addPlugin(new ColorThemesPlugin(new DarkMagicInGloomyTheme()));
        // The grid fill is expected to be the theme's dark blue, 0, 0, 129.
        assertEquals(new Color(0, 0, 129), grid.getFillColor());
    }

    @Test
    public void a3DAxisTitleLeavesTheGraphicsTransformAsItFoundIt() {
        MathAxisMapper mx = new MathAxisMapper(0, 1);
        MathAxisMapper my = new MathAxisMapper(0, 1);
        MathAxisMapper mz = new MathAxisMapper(0, 1);
        Axis3DX ax = new Axis3DX(mx);
        Axis3DY ay = new Axis3DY(my);
        Axis3DZ az = new Axis3DZ(mz);
        ay.setTitle("depth");
        Chart3D chart = new Chart3D();
        chart.setAxis(ax, ay, az);
        chart.setObjects(new ChartObject[] {ax, ay, az});
        // Rendered once first so the axes are laid out before the y axis is drawn again by itself.
        render(chart, 300, 300);

        Graphics2D g = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
        // Draws the titled y axis onto a new Graphics2D whose transform starts as the identity.
        ay.draw(g);
        assertTrue("later drawing is not shifted", g.getTransform().isIdentity());
    }

    @Test
    public void floatingBarStackedByValueRestsOnTheBasePointOfItsX() {
        MathAxisMapper xm = new MathAxisMapper(0, 10);
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        // The base series has a single point, at x 3.
        FloatingBarSeries3D base = new FloatingBarSeries3D(new SimpleChartDataModel3D(
                new Double[] {3.0}, new Double[] {2.0}, new Double[] {1.0}), xm, ym);
        FloatingBarSeries3D top = new FloatingBarSeries3D(new SimpleChartDataModel3D(
                new Double[] {1.0, 2.0, 3.0}, new Double[] {1.0, 1.0, 1.0}, new Double[] {0.0, 0.0, 0.0}), xm, ym);
        top.setStackBaseSeries(base);
        top.setStackedByValue(true);
        // StackedBarPosition is an inner class of BarSeries, so it needs an enclosing series
        // instance, here top.
        BarSeries.StackedBarPosition position = top.new StackedBarPosition();
        // Index 2 is the top series' point at x 3, the one x both series share.
        top.determineBarPosition(2, position);
        // The expected base and top are the values 3 and 4 passed through ym, because
        // determineBarPosition reports positions in mapped coordinates.
        assertEquals(ym.map(new Double(3)), position.getBarBase(), 1e-9);
        assertEquals(ym.map(new Double(4)), position.getBarTop(), 1e-9);
    }

    @Test
    public void percentageArea3DWithATrailingNullShownIsDrawn() {
        MathAxisMapper mx = new MathAxisMapper(0, 4);
        MathAxisMapper my = new MathAxisMapper(0, 100);
        MathAxisMapper mz = new MathAxisMapper(0, 1);
        PercentageAreaSeries3D area = new PercentageAreaSeries3D(new SimpleChartDataModel2D(
                new Double[] {1.0, 2.0, 3.0}, new Double[] {20.0, 30.0, null}),
                new PlaneMapper3DZ(0.4), new PlaneMapper3DZ(0.6), mx, my);
        area.setShowNullValues(true);
        area.setFillColor(Color.green);
        Axis3DX ax = new Axis3DX(mx);
        Axis3DY ay = new Axis3DY(my);
        Axis3DZ az = new Axis3DZ(mz);
        Chart3D chart = new Chart3D();
        chart.setAxis(ax, ay, az);
        chart.setObjects(new ChartObject[] {area, ax, ay, az});
        Set c = colours(render(chart, 300, 300));
        boolean green = false;
        for (java.util.Iterator it = c.iterator(); it.hasNext();) {
            int rgb = ((Integer) it.next()).intValue();
            // Green must exceed both red and blue by more than 60, which accepts shaded greens.
            green |= ((rgb >> 8) & 0xff) > (rgb >> 16) + 60 && ((rgb >> 8) & 0xff) > (rgb & 0xff) + 60;
        }
        assertTrue("the band is filled", green);
    }

    @Test
    public void surfaceWithAnUndefinedCellIsColouredOverItsZRange() {
        NormalizedPointMatrix m = new NormalizedPointMatrix(3, 3);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // x and y step by 0.5 from 0 to 1, and z = 10 + i + j runs from 10 to 14.
                m.setValueAt(i, j, new Point3D(i / 2.0, j / 2.0, 10 + i + j));
            }
        }
        // Removing the (2, 2) cell leaves 13 as the highest defined z.
        m.setValueAt(2, 2, null);
        SurfaceSeries3D surface = new SurfaceSeries3D(new SimpleSurfaceChartDataModel(m), new MathAxisMapper(0, 20));
        surface.setFillPalette(new Color[] {Color.blue, Color.red});
        Axis3DX ax = new Axis3DX(new MathAxisMapper(0, 1));
        Axis3DY ay = new Axis3DY(new MathAxisMapper(0, 1));
        Axis3DZ az = new Axis3DZ(new MathAxisMapper(0, 20));
        Chart3D chart = new Chart3D();
        chart.setAxis(ax, ay, az);
        chart.setObjects(new ChartObject[] {surface, ax, ay, az});
        Set c = colours(render(chart, 300, 300));
        boolean reddish = false;
        for (java.util.Iterator it = c.iterator(); it.hasNext();) {
            int rgb = ((Integer) it.next()).intValue();
            // Any colour with some red and no green or blue counts as the top palette colour, red,
            // possibly shaded.
            reddish |= ((rgb >> 16) & 0xff) > 0 && (rgb & 0xff) == 0 && ((rgb >> 8) & 0xff) == 0;
        }
        assertTrue("the highest cells take the top palette colour", reddish);
    }

    @Test
    public void aSurfaceDrawnOnlyInDraftModeIsPickedAsNoPoint() {
        NormalizedPointMatrix m = new NormalizedPointMatrix(2, 2);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                // A flat 2 by 2 surface at z = 1.
                m.setValueAt(i, j, new Point3D(i, j, 1));
            }
        }
        SurfaceSeries3D surface = new SurfaceSeries3D(new SimpleSurfaceChartDataModel(m), new MathAxisMapper(0, 2));
        Chart3D chart = new Chart3D();
        chart.setObjects(new ChartObject[] {surface});
        chart.setDraftMode(true);
        render(chart, 200, 200);
        // After a render in draft mode, the centre of the 200 by 200 image must map to no surface
        // point.
        assertEquals(null, surface.mapToSurfacePoint(new Point(100, 100)));
    }

    @Test
    public void pseudo3DCylinderIsFoundWhereItIsDrawn() {
        PseudoChart3D chart = cylinders(new MathAxisMapper(0, 3));
        ChartImageBuilder builder = new ChartImageBuilder(chart);
        SimpleHotSpotMap hotSpots = new SimpleHotSpotMap();
        builder.setHotSpotMap(hotSpots);
        builder.setSize(new Dimension(400, 300));
        builder.render();
        BufferedImage img = (BufferedImage) builder.getImage();

        // The middle row, 150 of 300. The value 9 cylinder reaches nine tenths of the 0 to 10
        // axis, so it crosses this row.
        int y = img.getHeight() / 2;
        int first = -1;
        int last = -1;
        for (int x = 0; x < img.getWidth(); x++) {
            int rgb = img.getRGB(x, y);
            // Uses the same reddish test as the height check above. first keeps the leftmost match
            // and last the rightmost.
            if (((rgb >> 16) & 0xff) > 120 && (rgb & 0xff) < 80 && ((rgb >> 8) & 0xff) < 80) {
                first = first < 0 ? x : first;
                last = x;
            }
        }
        assertTrue("the taller cylinder crosses the middle row", first >= 0);
        // The midpoint of the red run must have a hot spot registered during the same render.
        assertTrue(hotSpots.findEntityAt(new Point((first + last) / 2, y)) != null);
    }
}
