/*
 * Exercises the chart bean through the Swing components of its customizer, the font chooser, chart
 * printing and the maths classes, each test checking results it computes or reads back. The
 * customizer helpers flatten the customizer's component tree into one list, which `list` and
 * `button` then search, so a test selects series types and clicks buttons as a user would and then
 * inspects the bean's chart. Printing goes to a PostScript stream service writing into memory
 * rather than a printer. The maths tests use inputs whose exact answers are easy to check by hand,
 * such as a straight line, a plane and small label counts.
 */
package lt.selmera.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JList;

import lt.selmera.beans.JFontChooser;
import lt.selmera.chart.beans.MChart2D;
import lt.selmera.chart.beans.MChart2DCustomizer;
import lt.selmera.chart.beans.data.SourcedChartDataModel2D;
import lt.selmera.chart.beans.data.SourcedChartDataModel3D;
import lt.selmera.chart.chart2D.BubbleSeries;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.print.ChartPrinter;
import lt.selmera.math.CubicSpline;
import lt.selmera.math.DelaunayTriangulation;
import lt.selmera.math.FormulaParser;
import lt.selmera.math.Interpolator2D;
import lt.selmera.math.statistics.HistogramFactory;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.models.SimpleChartDataModel1D;

import org.junit.Test;

/** The chart bean with its sample data, its customizer, the font chooser, printing and the maths. */
public class BeansAndMathsTest {

    /**
     * Walks the tree depth first, adding each child before its own children, so components nested
     * in panels and scroll panes are reached too.
     */
    private static void collect(Container c, List out) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            out.add(children[i]);
            if (children[i] instanceof Container) {
                collect((Container) children[i], out);
            }
        }
    }

    /** The customizer's components after adding the series of the given types on its Series tab. */
    private static List customizerWith(MChart2D bean, String[] types) {
        MChart2DCustomizer customizer = new MChart2DCustomizer();
        // Binding the customizer to the bean makes the series added through its buttons land in
        // the bean's chart.
        customizer.setObject(bean);
        List components = new ArrayList();
        // The component list is taken once, before any series is added, so later lookups only find
        // components that existed at this point.
        collect(customizer, components);
        for (int i = 0; i < types.length; i++) {
            // The type is chosen in the list whose first entry is "Line", and each Add click
            // appends one series of that type, so the types array gives the order of the new
            // series.
            list(components, "Line").setSelectedValue(types[i], false);
            button(components, "Add").doClick();
        }
        return components;
    }

    /**
     * Matches by equality of element 0 and skips empty lists through the size check; a missing
     * list fails the test with an AssertionError instead of returning null.
     */
    private static JList list(List components, Object first) {
        for (int i = 0; i < components.size(); i++) {
            Object c = components.get(i);
            if (c instanceof JList && ((JList) c).getModel().getSize() > 0
                    && first.equals(((JList) c).getModel().getElementAt(0))) {
                return (JList) c;
            }
        }
        throw new AssertionError("no list starting with " + first);
    }

    private static JButton button(List components, String text) {
        for (int i = 0; i < components.size(); i++) {
            Object c = components.get(i);
            // The label is trimmed and matched by prefix, so the button is found even when its
            // text has padding or more words after the given text.
            if (c instanceof JButton && ((JButton) c).getText().trim().startsWith(text)) {
                return (JButton) c;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void customizerAddsASeriesThatReadsTheSampleData() {
        MChart2D bean = new MChart2D();
        customizerWith(bean, new String[] {"Line"});

        ChartObject[] objects = bean.getChart().getObjects();
        // The series just added is taken to be the last of the chart's objects.
        ConnectedSeries series = (ConnectedSeries) objects[objects.length - 1];
        SourcedChartDataModel2D model = (SourcedChartDataModel2D) series.getDataModel();
        // Naming the data set and its X and Y columns points the model at the sample data; the
        // checks then expect 10 rows, with the decreasing column starting at 100.
        model.setDataSetName("Sample Data Set");
        model.setXColumnName("Numbers (increasing)");
        model.setYColumnName("Numbers (decreasing)");
        assertEquals(10, model.getValueCount());
        assertEquals(100, ((Number) model.getYValueAt(0)).intValue());
        // The Y mapper's range has to take in the largest sample value, 100.
        ScrollableMathAxisMapper y = (ScrollableMathAxisMapper) MChart2D.getYMapperOfSeries(series);
        assertTrue(y.getRange().getMaximum() >= 100);
    }

    @Test
    public void customizerMovesAScatterSeriesInItsListAndInTheChartAlike() {
        MChart2D bean = new MChart2D();
        List components = customizerWith(bean, new String[] {"Line", "Scatter", "Bar"});
        ChartObject[] objects = bean.getChart().getObjects();
        // Three series were appended, so the third last chart object is the Line series, and the
        // customizer list showing the added series is the one that starts with it.
        JList added = list(components, objects[objects.length - 3]);
        added.setSelectedValue(objects[objects.length - 2], false);
        // Backward moves the selected Scatter series one place towards the front: the list and the
        // chart must then agree element by element, and the selection must follow the series to
        // first place.
        button(components, "Backward").doClick();

        objects = bean.getChart().getObjects();
        assertEquals(3, added.getModel().getSize());
        for (int i = 0; i < 3; i++) {
            assertSame(objects[objects.length - 3 + i], added.getModel().getElementAt(i));
        }
        assertTrue(added.getSelectedValue() instanceof ScatterSeries);
        assertSame(added.getSelectedValue(), objects[objects.length - 3]);
    }

    @Test
    public void customizerAddsABubbleSeriesOverItsThreeColumnModel() {
        MChart2D bean = new MChart2D();
        customizerWith(bean, new String[] {"Bubble"});

        ChartObject[] objects = bean.getChart().getObjects();
        BubbleSeries bubble = (BubbleSeries) objects[objects.length - 1];
        assertTrue(bubble.getDataModel() instanceof SourcedChartDataModel3D);
        // the legend shows a shaded bubble, not a plain square in one colour
        BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        // The legend symbol is drawn into a 20x20 image, and the loop visits all 400 pixels as
        // column i % 20 of row i / 20.
        bubble.createLegendSymbol().draw(img.getGraphics(), bubble.style, new Rectangle(0, 0, 20, 20));
        Set colours = new HashSet();
        for (int i = 0; i < 400; i++) {
            colours.add(new Integer(img.getRGB(i % 20, i / 20)));
        }
        // More than three distinct colours shows a shaded symbol; a flat square would give only
        // one or two.
        assertTrue(colours.toString(), colours.size() > 3);
    }

    @Test
    public void fontChooserKeepsTheChosenFont() {
        Font font = new Font(Font.SERIF, Font.BOLD, 14);
        // The chooser is built from a starting font and colour and must report that font
        // unchanged.
        JFontChooser chooser = new JFontChooser(font, java.awt.Color.red);
        assertEquals(font, chooser.getSelectedFont());
    }

    @Test
    public void fontChooserKeepsACustomColourWithoutAsking() {
        java.awt.Color colour = new java.awt.Color(10, 20, 30);
        JFontChooser chooser = new JFontChooser(new Font(Font.SERIF, Font.BOLD, 14), colour);
        assertEquals(colour, chooser.getSelectedColor());
    }

    @Test
    public void chartPrintsOnePageToAPostScriptFile() throws Exception {
        MChart2D bean = new MChart2D();
        bean.getChart().setBounds(0, 0, 400, 300);
        ChartPrinter printer = new ChartPrinter(bean.getChart());
        // ChartPrintable is an inner class, so it is created through the printer instance, here in
        // fit-to-page mode.
        Printable printable = printer.new ChartPrintable(bean.getChart(), ChartPrinter.FIT_TO_PAGE_MODE);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        PrinterJob job = PrinterJob.getPrinterJob();
        // The first stream service for PostScript writes into the byte array, so the printed
        // output can be inspected.
        job.setPrintService(PrinterJob.lookupStreamPrintServices("application/postscript")[0]
                .getPrintService(file));
        job.setPrintable(printable);
        job.print();
        String ps = new String(file.toByteArray(), "ISO-8859-1");
        assertTrue(ps.startsWith("%!PS"));
        // Splitting on the page marker gives one more piece than there are markers, so subtracting
        // one counts the pages.
        assertEquals(1, ps.split("%%Page:").length - 1);
    }

    @Test
    public void formulaParserPopsEveryOperatorThatBindsAsTight() throws Exception {
        // Power binds tighter than multiplication: 2^2 = 4, 8*4 = 32, +1 = 33, whereas applying
        // the operators left to right would give (8*2)^2+1 = 257.
        assertEquals(33.0, new FormulaParser("8*2^2+1").eval(), 1e-9);
    }

    @Test
    public void mathsComputeFromTheirInput() throws Exception {
        // With x = 3, 2*3+1 = 7.
        assertEquals(7.0, new FormulaParser("2*x+1").eval(3), 1e-9);
        // The points lie on the line y = 2x, so the spline through them must give 3 at x = 1.5.
        CubicSpline spline = new CubicSpline(new double[] {0, 1, 2, 3}, new double[] {0, 2, 4, 6}, 4);
        assertEquals(3.0, spline.interpolateAt(1.5), 1e-9);
        // A 3x3 grid with x = i % 3 and y = i / 3 (i = 5 gives (2, 1)), and z = x + 2y on a plane,
        // so interpolation inside any triangle is exact.
        Interpolator2D.Point[] points = new Interpolator2D.Point[9];
        for (int i = 0; i < 9; i++) {
            double x = i % 3;
            double y = i / 3;
            points[i] = new Interpolator2D.Point(x, y, x + 2 * y);
        }
        DelaunayTriangulation t = new DelaunayTriangulation(points);
        t.triangulate();
        assertEquals(0.5 + 2 * 1.5, t.interpolateAt(0.5, 1.5), 1e-9);
        assertNotNull(t);

        // "a" appears three times and "b" and "c" once each, giving three bars, and the histogram
        // registers each distinct label as a key of the category mapper.
        SimpleChartDataModel1D values = new SimpleChartDataModel1D(new Object[] {"a", "b", "a", "c", "a"});
        LabelAxisMapper categories = new LabelAxisMapper();
        ChartDataModel2D counts = new HistogramFactory(values, HistogramFactory.SIMPLE_HISTOGRAM,
                categories).getHistogramModel();
        assertEquals(3, counts.getValueCount());
        for (int i = 0; i < counts.getValueCount(); i++) {
            int expected = "a".equals(counts.getXValueAt(i)) ? 3 : 1;
            assertEquals(expected, ((Number) counts.getYValueAt(i)).intValue());
        }
        assertEquals(3, categories.getRegisteredKeys().length);
    }

    @Test
    public void cumulativeHistogramAddsUpInTheOrderOfTheAxisKeys() {
        SimpleChartDataModel1D values = new SimpleChartDataModel1D(new Object[] {"c", "a", "b", "a"});
        // The mapper starts with four keys, "none" among them, which no value uses; the cumulative
        // counts follow the key order: a = 2, a+b = 3, a+b+c = 4, that is i + 2.
        LabelAxisMapper categories = new LabelAxisMapper(new Object[] {"none", "a", "b", "c"});
        ChartDataModel2D counts = new HistogramFactory(values, HistogramFactory.CUMULATIVE_HISTOGRAM,
                categories).getHistogramModel();
        for (int i = 0; i < 3; i++) {
            assertEquals("abc".substring(i, i + 1), counts.getXValueAt(i));
            assertEquals(i + 2, ((Number) counts.getYValueAt(i)).intValue());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void cubicSplineRefusesEqualLastTwoXValues() {
        // The last two x values are equal, which the constructor must reject with
        // IllegalArgumentException.
        new CubicSpline(new double[] {0, 1, 1}, new double[] {0, 2, 3}, 3);
    }
}
