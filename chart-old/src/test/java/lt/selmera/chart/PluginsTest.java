/*
 * Drives the chart's mouse plugins with synthetic mouse events on a JChartPanel that is never
 * shown. It also checks that printing leaves the on-screen layout, hot spots and view ranges as
 * they were. show lays out and renders the chart and routes the panel's getGraphics to an
 * off-screen image. mouse dispatches one event straight to the panel. Most tests call show before
 * adding their plugins and then assert on projector angles, explosion radii, hot spots or the
 * mappers' view ranges.
 */
package lt.selmera.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.BoxZoomer;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.PieSeries;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.chart2D.ScrollableAxis2DX;
import lt.selmera.chart.chart3D.Axis3DX;
import lt.selmera.chart.chart3D.Axis3DY;
import lt.selmera.chart.chart3D.Axis3DZ;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.ChartRotator;
import lt.selmera.chart.chart3D.PieSeries3D;
import lt.selmera.chart.chart3D.PlaneMapper3DZ;
import lt.selmera.chart.chart3D.SimpleProjector3D;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.models.SimpleChartDataModel1D;
import lt.selmera.chart.print.ChartPrinter;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.util.DrillDown;

import org.junit.Test;

/** The mouse plugins, driven by mouse events on the chart's Swing panel. */
public class PluginsTest {

    /** The chart in a panel that is not on screen: its graphics draw on an off-screen image. */
    private static JChartPanel show(AbstractChart chart) {
        // Each getGraphics call returns a new Graphics on this one image, so plugin drawing lands
        // off-screen.
        final BufferedImage screen = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        JChartPanel panel = new JChartPanel(chart) {
            public Graphics getGraphics() {
                return screen.getGraphics();
            }
        };
        // Gives the panel a hot-spot map so tests can hit-test entities after rendering.
        panel.setHotSpotMap(new SimpleHotSpotMap());
        panel.setSize(400, 300);
        chart.setContainer(panel);
        // The chart bounds match the panel's 400 by 300 size, so projected points fall inside the
        // panel.
        chart.setBounds(0, 0, 400, 300);
        Graphics g = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
        // validate comes before render, both on the Graphics of a separate scratch image.
        chart.validate(g);
        chart.render(g);
        return panel;
    }

    private static void mouse(Component c, int id, int modifiers, Point p) {
        // A MouseEvent with time 0, one click, no popup trigger and button 1. dispatchEvent
        // delivers it on the calling thread, so its effects are visible when the call returns.
        c.dispatchEvent(new MouseEvent(c, id, 0, modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void draggingTurnsThe3DView() {
        MathAxisMapper m = new MathAxisMapper(0, 1);
        Axis3DX ax = new Axis3DX(m);
        Axis3DY ay = new Axis3DY(m);
        Axis3DZ az = new Axis3DZ(m);
        Chart3D chart = new Chart3D();
        chart.setAxis(ax, ay, az);
        chart.setObjects(new ChartObject[] {ax, ay, az});
        JChartPanel panel = show(chart);
        chart.addPlugin(new ChartRotator());
        // The rotation angle is read before the drag so the change can be measured.
        SimpleProjector3D projector = (SimpleProjector3D) chart.projector();
        double before = projector.getRotationAngle();
        mouse(panel, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, new Point(100, 100));
        mouse(panel, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_MASK, new Point(150, 100));
        mouse(panel, MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, new Point(150, 100));
        // A 50-pixel horizontal drag is expected to turn the view by 50 / 250 = 0.2.
        assertEquals(before + 50 / 250.0, projector.getRotationAngle(), 1e-9);
    }

    @Test
    public void explodeDraggingABarLeavesThePieSegmentsInPlace() {
        Axis2DX xa = new Axis2DX(new LabelAxisMapper(new Object[] {"a", "b"}));
        Axis2DY ya = new Axis2DY(new MathAxisMapper(0, 10));
        BarSeries bars = new BarSeries(new SimpleChartDataModel2D(new Object[] {"a", "b"},
                new Object[] {9.0, 9.0}), xa, ya);
        PieSeries pie = new PieSeries(new SimpleChartDataModel1D(new Object[] {1.0, 1.0}));
        // Exploding is enabled only on the pie; Ctrl with button 1 is the explode gesture used
        // below.
        pie.enableExploding(true);
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {bars, pie, xa, ya});
        chart.setXAxis(xa);
        chart.setYAxis(ya);
        JChartPanel panel = show(chart);
        // the first bar, below the pie; the pie's first segment lies to the right of its centre
        Point bar = chart.projector().project(new Point2D(0.25, 0.05));
        int explode = InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK;
        mouse(panel, MouseEvent.MOUSE_PRESSED, explode, bar);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, explode, new Point(bar.x + 40, bar.y));
        // The drag began on a bar, so the pie's first segment must keep an explosion radius of
        // zero.
        assertEquals(0.0, pie.getPieChartEntity(0).getExplosionRadius(), 1e-9);
    }

    @Test
    public void pressingASliceOfTheOther3DPieLeavesThisPieAlone() {
        // The small pie has a single slice, so it has no slice index 3.
        PieSeries3D small = new PieSeries3D(new SimpleChartDataModel1D(new Object[] {1.0}),
                new PlaneMapper3DZ(0.5), new PlaneMapper3DZ(0.4), 0.2, 0);
        PieSeries3D large = new PieSeries3D(new SimpleChartDataModel1D(new Object[] {1.0, 1.0, 1.0, 1.0}));
        Chart3D chart = new Chart3D();
        chart.setObjects(new ChartObject[] {large, small});
        JChartPanel panel = show(chart);
        // the fourth slice of the large pie, an index the small pie does not have
        Point slice = new Point(250, 160);
        // The hit test must give the large pie's slice 3. assertEquals compares with equals, so a
        // new entity with the same series and index matches.
        assertEquals(new IndexedChartElementEntity(large, 3), panel.getHotSpotMap().findEntityAt(slice));
        // No assertion follows: the test fails only if handling the press throws.
        mouse(panel, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, slice);
    }

    /** Points on two scrollable axes. */
    private static Chart2D scatter(ScrollableMathAxisMapper xm, ScrollableMathAxisMapper ym) {
        // Wraps the x mapper in a plain Axis2DX. The overload below accepts any Axis2DX, so a
        // ScrollableAxis2DX can be passed too.
        return scatter(new Axis2DX(xm), ym);
    }

    private static Chart2D scatter(Axis2DX xa, ScrollableMathAxisMapper ym) {
        Axis2DY ya = new Axis2DY(ym);
        // The point (5, 5) on the 0 to 10 axes maps to (0.5, 0.5), the centre of the plot.
        ScatterSeries points = new ScatterSeries(new SimpleChartDataModel2D(
                new Double[] {2.0, 5.0, 8.0}, new Double[] {2.0, 5.0, 8.0}), xa, ya);
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {points, xa, ya});
        chart.setXAxis(xa);
        chart.setYAxis(ya);
        return chart;
    }

    /** A shift-drag over the middle half of the plot; the axes then show that half. */
    private static void boxZoom(Component panel, AbstractChart chart, ScrollableMathAxisMapper xm,
            ScrollableMathAxisMapper ym) {
        Rectangle area = chart.projector().getProjectionArea();
        int zoom = InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK;
        // Shift with button 1 starts the box zoom. Integer division can shift the corners by a
        // pixel, hence the 0.02 tolerance on x below.
        mouse(panel, MouseEvent.MOUSE_PRESSED, zoom, new Point(area.x + area.width / 4, area.y + area.height / 4));
        mouse(panel, MouseEvent.MOUSE_DRAGGED, zoom,
                new Point(area.x + area.width * 3 / 4, area.y + area.height * 3 / 4));
        mouse(panel, MouseEvent.MOUSE_RELEASED, zoom,
                new Point(area.x + area.width * 3 / 4, area.y + area.height * 3 / 4));
        assertEquals(0.25, xm.getViewRange().getMinimum(), 0.02);
        assertEquals(0.75, xm.getViewRange().getMaximum(), 0.02);
        // The y check asks only that the view shrink below 0.6 of the full range.
        assertTrue(ym.getViewRange().getMaximum() - ym.getViewRange().getMinimum() < 0.6);
    }

    @Test
    public void boxZoomAndDrillDownOnA2DChart() {
        ScrollableMathAxisMapper xm = new ScrollableMathAxisMapper(0, 10);
        ScrollableMathAxisMapper ym = new ScrollableMathAxisMapper(0, 10);
        Chart2D chart = scatter(xm, ym);
        JChartPanel panel = show(chart);

        DrillDown drill = new DrillDown();
        // A one-element array lets the anonymous listener record the command it receives.
        final String[] command = new String[1];
        drill.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                command[0] = e.getActionCommand();
            }
        });
        chart.addPlugin(drill);
        Point middle = chart.projector().project(new Point2D(0.5, 0.5));
        mouse(panel, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, middle);
        // A press on the middle point must fire the SELECT command.
        assertEquals("SELECT", command[0]);
        // The drill-down is removed before the box zoomer is added, so it no longer receives the
        // later drags.
        chart.removePlugin(drill);

        chart.addPlugin(new BoxZoomer(xm, ym));
        boxZoom(panel, chart, xm, ym);
    }

    /** The chart's page printed on a thread of its own, as ChartPrinter prints. */
    private static void print(AbstractChart chart) throws Exception {
        Graphics page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB).getGraphics();
        // ChartPrintable is an inner class of ChartPrinter, so it is created through a printer
        // instance. It prints page 0 on a 612 by 792 image.
        FutureTask<Integer> job = new FutureTask<>(() -> new ChartPrinter(chart).new ChartPrintable(
                chart, ChartPrinter.FIT_TO_PAGE_MODE).print(page, new PageFormat(), 0));
        new Thread(job).start();
        // Waits at most two minutes; get throws TimeoutException if the print has not finished by
        // then.
        assertEquals(Printable.PAGE_EXISTS, (int) job.get(2, TimeUnit.MINUTES));
    }

    @Test
    public void aPrintedChartStaysInItsPanel() throws Exception {
        ScrollableMathAxisMapper xm = new ScrollableMathAxisMapper(0, 10);
        ScrollableMathAxisMapper ym = new ScrollableMathAxisMapper(0, 10);
        Chart2D chart = scatter(xm, ym);
        JChartPanel panel = show(chart);
        // the window lays out and paints the panel on the event thread, also while a page is drawn
        Graphics screen = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
        List<Rectangle> shown = new ArrayList<>();
        // Paints the panel and records the projection area after each paint.
        Runnable paint = () -> {
            panel.paint(screen);
            shown.add(chart.projector().getProjectionArea());
        };
        chart.addPlugin(new AbstractChartPlugin() {
            protected void activate() {
                // activate calls paint right away, with a null Graphics.
                paint(null);
            }

            public void paint(Graphics g) {
                // Off the event thread it runs the paint runnable there and waits for it, so a
                // print on another thread repaints the panel meanwhile. On the event thread it
                // does nothing, because invokeAndWait cannot be called from that thread.
                if (!EventQueue.isDispatchThread()) {
                    try {
                        EventQueue.invokeAndWait(paint);
                    } catch (Exception e) {
                        // invokeAndWait throws checked exceptions, which paint cannot declare, so
                        // they are rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        chart.addPlugin(new BoxZoomer(xm, ym));
        EventQueue.invokeAndWait(panel::doLayout);
        EventQueue.invokeAndWait(paint);
        // The area from the first paint is the reference all later paints must match.
        Rectangle area = shown.get(0);
        Point middle = chart.projector().project(new Point2D(0.5, 0.5));
        ChartEntity tip = panel.getHotSpotMap().findEntityAt(middle);
        assertNotNull(tip);

        print(chart);
        // the middle point's tool tip answers where the point is shown, as before the print
        assertEquals(tip, panel.getHotSpotMap().findEntityAt(middle));
        EventQueue.invokeAndWait(paint);
        // Every area recorded during and after the print must equal the first one.
        assertEquals(Collections.nCopies(shown.size(), area), shown);
        // Box zoom must still behave as before the print.
        boxZoom(panel, chart, xm, ym);
    }

    @Test
    public void eachYAxisGetsItsOwnViewRangeBackAfterPrinting() {
        ScrollableMathAxisMapper left = new ScrollableMathAxisMapper(0, 10);
        ScrollableMathAxisMapper right = new ScrollableMathAxisMapper(0, 10);
        // Only the left axis gets a narrowed view; the right one keeps the full 0 to 1.
        left.getViewRange().setRange(0.2, 0.4);
        Chart2D chart = new Chart2D();
        chart.setObjects(new ChartObject[] {new Axis2DY(left), new Axis2DY(right)});
        // The top-level ChartPrintable is created and disposed without printing anything.
        new lt.selmera.chart.print.ChartPrintable(chart).dispose();
        assertEquals(0.2, left.getViewRange().getMinimum(), 1e-9);
        assertEquals(0.0, right.getViewRange().getMinimum(), 1e-9);
        assertEquals(1.0, right.getViewRange().getMaximum(), 1e-9);
    }

    @Test
    public void aPrintLeavesTheScrollableAxisMouseFirst() throws Exception {
        ScrollableMathAxisMapper xm = new ScrollableMathAxisMapper(0, 10);
        ScrollableMathAxisMapper ym = new ScrollableMathAxisMapper(0, 10);
        Chart2D chart = scatter(new ScrollableAxis2DX(xm), ym);
        JChartPanel panel = show(chart);
        chart.addPlugin(new BoxZoomer(xm, ym));

        print(chart);
        // Repaints on the event thread after the print, before the drag.
        EventQueue.invokeAndWait(() -> panel.paint(panel.getGraphics()));
        // the axis takes the shift-drag before the box zoomer: x alone is zoomed
        Rectangle area = chart.projector().getProjectionArea();
        int zoom = InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK;
        mouse(panel, MouseEvent.MOUSE_PRESSED, zoom, new Point(area.x + area.width / 4, area.y + area.height / 4));
        mouse(panel, MouseEvent.MOUSE_DRAGGED, zoom, new Point(area.x + area.width * 3 / 4, area.y + area.height * 3 / 4));
        mouse(panel, MouseEvent.MOUSE_RELEASED, zoom, new Point(area.x + area.width * 3 / 4, area.y + area.height * 3 / 4));
        assertTrue(xm.getViewRange().getMaximum() - xm.getViewRange().getMinimum() < 0.6);
        // y must stay at the full 0 to 1, so the box zoomer did not zoom it.
        assertEquals(0.0, ym.getViewRange().getMinimum(), 1e-9);
        assertEquals(1.0, ym.getViewRange().getMaximum(), 1e-9);
    }
}
