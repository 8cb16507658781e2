package lt.selmera.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.chart2D.PieSeries;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart2D.VerticalMarkerRange;
import lt.selmera.chart.chart3D.Axis3DX;
import lt.selmera.chart.chart3D.Axis3DY;
import lt.selmera.chart.chart3D.Axis3DZ;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.CylinderSeries3D;
import lt.selmera.chart.chart3D.PseudoChart3D;
import lt.selmera.chart.chart3D.PlaneMapper3DZ;
import lt.selmera.chart.chart3D.SurfaceSeries;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.models.SimpleChartDataModel1D;
import lt.selmera.chart.servlet.ChartImageBuilder;
import lt.selmera.chart.themes.DarkMagicInGloomyTheme;
import lt.selmera.chart.util.ColorThemesPlugin;

import org.junit.Test;

/** Charts of the older library painted off-screen, as ChartImageBuilder does for servlets. */
public class ChartRenderingTest {

    private static BufferedImage render(View view, int w, int h) {
        ChartImageBuilder builder = new ChartImageBuilder(view);
        builder.setSize(new Dimension(w, h));
        builder.render();
        return (BufferedImage) builder.getImage();
    }

    private static Set colours(BufferedImage img) {
        Set set = new HashSet();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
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
        ConnectedSeries line = new ConnectedSeries(new SimpleChartDataModel2D(
                new Double[] {0.0, 10.0}, new Double[] {0.0, 10.0}), xa, ya);
        line.style.setForeground(Color.red);
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {line, xa, ya});
        chart.setXAxis(xa);
        chart.setYAxis(ya);
        BufferedImage img = render(chart, 300, 300);

        Point mid = chart.projector().project(new Point2D(0.5, 0.5));
        boolean red = false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                red |= (img.getRGB(mid.x + dx, mid.y + dy) & 0xffffff) == 0xff0000;
            }
        }
        assertTrue("the diagonal passes the middle of the plot", red);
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
        assertTrue(colours(render(barChart, 200, 200)).contains(new Integer(0x00ff00)));

        PieSeries pie = new PieSeries(new SimpleChartDataModel1D(new Object[] {1.0, 1.0, 2.0}));
        Chart2D pieChart = new Chart2D();
        pieChart.setObjects(new ChartObject[] {pie});
        assertTrue("three slices, background and outline",
                colours(render(pieChart, 200, 200)).size() >= 5);

        NormalizedMatrix m = new NormalizedMatrix(10, 10);
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                m.z[i][j] = i + j;
            }
        }
        m.normalize();
        ContourMap contour = new ContourMap(new PlaneMapper2D(), m);
        contour.setContourCount(4);
        Chart2D contourChart = new Chart2D();
        contourChart.setObjects(new ChartObject[] {contour});
        Set c = colours(render(contourChart, 200, 200));
        Color[] palette = ContourMap.createDefaultPalette(5);
        assertTrue(c.contains(new Integer(palette[0].getRGB() & 0xffffff)));
        assertTrue(c.contains(new Integer(palette[4].getRGB() & 0xffffff)));
    }

    @Test
    public void aWideThinFillImageTilesANarrowMarkerRange() {
        MathAxisMapper xm = new MathAxisMapper(0, 100);
        MathAxisMapper ym = new MathAxisMapper(0, 10);
        Axis2DX xa = new Axis2DX(xm);
        Axis2DY ya = new Axis2DY(ym);
        final BufferedImage stripe = new BufferedImage(200, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            stripe.setRGB(x, 0, 0x0000ff);
            stripe.setRGB(x, 1, 0x0000ff);
        }
        // what setFillImage loads from a file, which needs a display
        VerticalMarkerRange range = new VerticalMarkerRange(xa) {{ fillImage = stripe; }};
        range.setPaintMode(4);
        range.setRange(new Double(10), new Double(20));
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {range, xa, ya});
        chart.setXAxis(xa);
        chart.setYAxis(ya);
        assertTrue(colours(render(chart, 300, 300)).contains(new Integer(0x0000ff)));
    }

    @Test
    public void surfaceIsShadedIn3D() {
        MathAxisMapper mx = new MathAxisMapper(0, 1);
        MathAxisMapper my = new MathAxisMapper(0, 1);
        MathAxisMapper mz = new MathAxisMapper(0, 1);
        NormalizedMatrix m = new NormalizedMatrix(8, 8);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                m.z[i][j] = Math.sin(i / 2.0) * Math.cos(j / 2.0);
            }
        }
        m.normalize();
        SurfaceSeries surface = new SurfaceSeries(m);
        surface.setFillPalette(new Color[] {Color.blue});
        Axis3DX ax = new Axis3DX(mx);
        Axis3DY ay = new Axis3DY(my);
        Axis3DZ az = new Axis3DZ(mz);
        Chart3D chart = new Chart3D();
        chart.setAxis(ax, ay, az);
        chart.setObjects(new ChartObject[] {new Grid(new PlaneMapper3DZ(0), mx, my), surface, ax, ay, az});
        Set c = colours(render(chart, 300, 300));
        int blues = 0;
        for (java.util.Iterator it = c.iterator(); it.hasNext();) {
            int rgb = ((Integer) it.next()).intValue();
            if ((rgb & 0xff) > 0 && (rgb >> 16) == 0 && ((rgb >> 8) & 0xff) == 0) {
                blues++;
            }
        }
        assertTrue("faces turned differently to the light get different shades", blues > 3);
    }

    @Test
    public void pseudo3DCylindersRiseToTheirValues() {
        MathAxisMapper xm = new MathAxisMapper(0, 3);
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
        BufferedImage img = render(chart, 400, 300);
        int[] top = new int[2];
        for (int k = 0; k < 2; k++) {
            int x = chart.projector().project(new Point2D(xm.map(new Double(k + 1)), 0)).x;
            top[k] = img.getHeight();
            for (int y = img.getHeight() - 1; y >= 0; y--) {
                for (int dx = 0; dx < 12; dx++) {
                    int rgb = img.getRGB(Math.min(img.getWidth() - 1, x + dx), y);
                    if (((rgb >> 16) & 0xff) > 120 && (rgb & 0xff) < 80 && ((rgb >> 8) & 0xff) < 80) {
                        top[k] = y;
                    }
                }
            }
        }
        assertTrue("both cylinders are drawn", top[0] < img.getHeight() && top[1] < img.getHeight());
        assertTrue("the taller value reaches higher", top[1] < top[0] - 50);
    }

    @Test
    public void scrollingTheViewRangeMovesTheMapping() {
        ScrollableMathAxisMapper mapper = new ScrollableMathAxisMapper(0, 100);
        assertEquals(0.5, mapper.map(new Double(50)), 1e-9);
        mapper.getViewRange().setRange(0.5, 1.0);
        assertEquals(0.0, mapper.map(new Double(50)), 1e-9);
        assertEquals(1.0, mapper.map(new Double(100)), 1e-9);
        assertEquals(75.0, ((Number) mapper.mapBack(0.5)).doubleValue(), 1e-9);
    }

    @Test
    public void aStyleReadsWhatItsParentSetsLater() {
        Stylesheet parent = new Stylesheet();
        parent.setColor("legend", "foreground", Color.red);
        parent.setColor("axis.label", "foreground", Color.red);
        Style style = new Style(parent, "axis");
        parent.setColor("legend", "foreground", Color.blue);
        parent.setColor("axis.label", "foreground", Color.blue);
        assertEquals(Color.blue, style.getColor("legend", "foreground"));
        assertEquals(Color.blue, style.getColor("label", "foreground"));
    }

    @Test
    public void categoryPositionMapsBackToItsSlot() {
        LabelAxisMapper mapper = new LabelAxisMapper(new Object[] {"a", "b", "c", "d"});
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
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {bars, xa, ya});
        chart.setXAxis(xa);
        chart.setYAxis(ya);
        new ChartImageBuilder(chart);
        chart.addPlugin(new ColorThemesPlugin(ColorThemesPlugin.BLUE_ORANGE_THEME));
        Color fill = bars.style.getColor("fill");
        assertTrue("an orange shade: red high, blue low", fill.getRed() > 200 && fill.getBlue() < 130);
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
        assertEquals(new Color(0, 0, 129), grid.getFillColor());
    }
}
