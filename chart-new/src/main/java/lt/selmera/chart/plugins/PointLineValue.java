/*
 * Shows the data coordinates of a point on a registered line series near a mouse press.
 * mousePressed projects each segment of each series into screen space and keeps the closest one
 * whose tolerance-widened bounding box contains the press. When the press lies within the
 * tolerance, it stores the matching point in chart coordinates in pt. paint reads pt to draw
 * dashed guide lines, a small circle and a label whose values are mapped back through the axis
 * mappers and rounded to two decimals. A drag clears the stored point.
 */
package lt.selmera.chart.plugins;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class PointLineValue extends AbstractChartPlugin<Chart2D> implements MouseMotionListener, MouseListener {

    private static final long serialVersionUID = 5964511241867132394L;
    /**
     * Series searched on each press; it starts empty unless an array is passed to the constructor.
     */
    private List<LineSeries> lineSeries;
    private AxisMapper mapperX;
    private AxisMapper mapperY;
    /**
     * Picked point in unprojected chart coordinates, or null when nothing is shown; set by
     * mousePressed and read by paint.
     */
    private Point2D pt = null;
    /**
     * Pixel distance a press may lie from a segment and still count; each segment's bounding box
     * is widened by this on every side.
     */
    private int tolerance = 1;
    private TextPainter labelPainter = new TextPainter();

    /**
     * The first axis supplies the mapper for keys and the second the mapper for values.
     */
    public PointLineValue(Axis2D axis1, Axis2D axis2) {
        this(axis1.getMapper(), axis2.getMapper(), null);
    }

    public PointLineValue(AxisMapper mapper1, AxisMapper mapper2) {
        this(mapper1, mapper2, null);
    }

    public PointLineValue(Axis2D axis1, Axis2D axis2, LineSeries[] lineSeries) {
        this(axis1.getMapper(), axis2.getMapper(), lineSeries);
    }

    /**
     * The array's elements are added to a new list, so later changes to the array do not affect
     * the search; null gives an empty list.
     */
    public PointLineValue(AxisMapper mapper1, AxisMapper mapper2, LineSeries[] lineSeries) {
        this.mapperX = mapper1;
        this.mapperY = mapper2;
        this.lineSeries = new ArrayList<>();

        if (lineSeries != null) {
            for (int i = 0; i < lineSeries.length; i++) {
                this.lineSeries.add(lineSeries[i]);
            }
        }

    }

    public void addLineSeries(LineSeries series) {
        lineSeries.add(series);
    }

    /**
     * Presses up to this distance are snapped onto the nearest segment; with 0 only presses
     * exactly on a segment are accepted.
     */
    public void setFaultTolerance(int fTol) {
        this.tolerance = fTol;
    }

    @Override
    public void activate() {
        getChart().getContainer().addMouseListener(this);
        getChart().getContainer().addMouseMotionListener(this);
    }

    @Override
    public void deactivate() {
        getChart().getContainer().removeMouseListener(this);
        getChart().getContainer().removeMouseMotionListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Clears the point without requesting a repaint, so the marker stays on screen until the
        // chart next repaints.
        pt = null;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        Point2D loc = new Point2D(pt.x, pt.y);

        // Presses outside the chart bounds leave the previous point in place.
        if (!getChart().getBounds().contains(loc)) {
            return;
        }

        Projector2D proj = getChart().getProjector();

        Line2D line = null;
        this.pt = null;
        // Starts above any real pixel distance so the first segment that passes the bounds test is
        // taken.
        double minDist = Integer.MAX_VALUE;
        int size = lineSeries.size();
        Point2D pt1 = new Point2D();
        Point2D pt2 = new Point2D();

        for (int idx = 0; idx < size; idx++) {
            // Each series needs at least one point because index 0 is read before the loop; a
            // one-point series yields no segment.
            ChartDataModel dm = (ChartDataModel) lineSeries.get(idx).getDataModel();

            pt1.set(
                this.mapperX.map(dm.getValueAt(DataColumnType.KEY, 0)),
                this.mapperY.map(dm.getValueAt(DataColumnType.VALUE, 0))
            );
            proj.project(pt1, pt1);

            int pCount = dm.getPointCount();

            // Each pass forms the segment from the previous point to point i, and pt1.set(pt2)
            // shifts the window, so n points give n - 1 segments.
            for (int i = 1; i < pCount; i++) {
                pt2.set(
                    this.mapperX.map(dm.getValueAt(DataColumnType.KEY, i)),
                    this.mapperY.map(dm.getValueAt(DataColumnType.VALUE, i))
                );
                proj.project(pt2, pt2);

                Line2D line1 = new Line2D(pt1, pt2);
                double dist = line1.getDistanceTo(loc);
                // A closer segment still needs the press inside its widened box; for (0,0) to
                // (10,0) with tolerance 1 the box spans x -1..11 and y -1..1, so a press at (5,3)
                // is rejected.
                if (dist < minDist) {
                    Rectangle2D bounds = line1.getBounds2D();
                    bounds.setFrame(bounds.x - tolerance, bounds.y - tolerance,
                            bounds.width + 2 * tolerance, bounds.height + 2 * tolerance);

                    if (bounds.contains(loc)) {
                        minDist = dist;
                        line = new Line2D(pt1, pt2);
                    }
                }

                pt1.set(pt2);
            }
        }

        // No segment passed the bounds test, so pt stays null and paint draws nothing.
        if (line == null) {
            return;
        }

        // An exact hit maps the press back into chart coordinates unchanged; a hit farther than
        // the tolerance leaves pt null.
        if (minDist == 0) {
            this.pt = proj.projectBack(loc);
        } else if (minDist <= tolerance) {
            // move loc onto the nearest line: foot of the perpendicular from loc

            pt1.set((int) line.x1, (int) line.y1);
            pt2.set((int) line.x2, (int) line.y2);

            // l1 is the distance from the segment start to the press, l0 the distance along the
            // segment to the foot of the perpendicular, and l2 the segment length; segment (0,0)
            // to (10,0) with press (4,1) gives minDist 1, l1 = sqrt 17, l0 = 4, l2 = 10, t = 0.4,
            // so the point becomes (4,0).
            double l1 = Math
                    .sqrt((loc.x - pt1.x) * (loc.x - pt1.x) + (loc.y - pt1.y) * (loc.y - pt1.y));
            double l0 = Math.sqrt(l1 * l1 - minDist * minDist);
            double l2 = Math
                    .sqrt((pt2.x - pt1.x) * (pt2.x - pt1.x) + (pt2.y - pt1.y) * (pt2.y - pt1.y));

            // A zero-length segment puts the point on its start.
            double t = l2 == 0 ? 0 : l0 / l2;

            loc.x = (int) (pt1.x + t * (pt2.x - pt1.x));
            loc.y = (int) (pt1.y + t * (pt2.y - pt1.y));
            // The snapped screen point is converted back in place, so pt holds chart coordinates
            // as in the exact-hit branch.
            proj.projectBack(loc, loc);
            this.pt = loc;

        }

    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void paint(AbstractGraphics g2d) {
        if (pt != null) {

            // pt is projected again on each paint, so the marker follows the current projection.
            Projector proj = getChart().getProjector();

            g2d.setColor(Color.black);
            // square cap, round join, dashed
            g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 0.0f, new float[] {
                    10.0f, 4.0f}, 0.0f));

            Point2D axPt = new Point2D(pt.x, pt.y);
            // tPt and rPt share one coordinate with the point and have 0 in the other, so the
            // dashed lines run from the point to where each chart coordinate is 0.
            Point2D tPt = new Point2D(0, pt.y);
            Point2D rPt = new Point2D(pt.x, 0);

            proj.project(axPt, axPt);
            proj.project(tPt, tPt);
            proj.project(rPt, rPt);
            g2d.draw(new Line2D(axPt, tPt));
            g2d.draw(new Line2D(axPt, rPt));

            g2d.draw(new Ellipse2D((int) axPt.x - 1.0, (int) axPt.y - 1.0, 2.0, 2.0));

            // Both mappers must return a Double here; each value is then rounded to two decimals,
            // so 3.14159 becomes 314.159, then 314, then 3.14.
            double x_hat = (Double) mapperX.mapBack(pt.x);
            double y_hat = (Double) mapperY.mapBack(pt.y);

            x_hat = Math.round(x_hat * 100.0) / 100.0;
            y_hat = Math.round(y_hat * 100.0) / 100.0;

            String str = "( " + x_hat + " ; " + y_hat + " )";

            Rectangle2D b = proj.getProjectionAreaReference();
            FontMetrics fm = g2d.getFontMetrics();
            labelPainter.setText(str);

            Dimension textDim = labelPainter.getMinimumSize(fm);

            // The label is centered over the point and placed above it, then pushed inside the
            // projection area, first right then left, then top then bottom; when the label is
            // wider than the area, the left edge wins.
            double sx = axPt.x - textDim.getWidth() / 2.0;
            double sy = axPt.y - textDim.getHeight() + fm.getDescent();

            if (sx + textDim.getWidth() > b.x + b.width) {
                sx = b.x + b.width - textDim.getWidth();
            }
            if (sx < b.x) {
                sx = b.x;
            }
            if (sy - fm.getDescent() < b.y) {
                sy = b.y;
            }
            if (sy + textDim.getHeight() - fm.getDescent() > b.y + b.height) {
                sy = b.y + b.height - textDim.getHeight();
            }

            labelPainter.paint(g2d, new Rectangle2D(sx, sy));

        }
    }
}
