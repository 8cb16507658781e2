/*
 * Marks a picked point of a line series with a V-shaped band. A mouse press inside the chart finds
 * the series point whose projected screen position is nearest the press. If that point is within
 * the pick tolerance and is not the first point, the press records it along with an earlier
 * reference key; otherwise the mask is hidden. `paint` then draws a vertical bar through the
 * picked value and two arms running back to the reference key. `init` must run first; until it
 * does, both `mousePressed` and `paint` return at once. The `showMask` field and the stored keys
 * carry state from the press to painting.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 *
 * A Vertical masking plugin
 *
 *
 */
public class VMaskPlugin extends AbstractChartPlugin<Chart2D> implements MouseMotionListener,  MouseListener {

    private static final long serialVersionUID = 1753050171963335443L;

    /**
     * Colour, stroke and composite used by paint; the constructor sets them to a red, 1-pixel,
     * fully opaque line.
     */
    private Style style = new Style();

    private boolean initialized;
    private AxisMapper mapperX;
    private AxisMapper mapperY;

    private LineSeries lineSeries;
    private double sigma;

    private Object maskAtKey;
    private Object maskReferenceKey;
    /**
     * Number of points between the reference key and the picked key, capped at maxKeySpan; it also
     * widens the far end of the arms.
     */
    private int keySpan;
    private int maxKeySpan = 10;
    private double maskAtValue;
    private boolean showMask;

    private boolean highlightPickedPoint = true;
    private double highlightRadius = 2;

    /**
     * Screen-pixel distance within which a press counts as hitting a point.
     */
    private double tolerance = 3.0;

    public VMaskPlugin() {
        style.setForeground(Color.RED);
        style.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
        style.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
    }

    public void init(AxisMapper mapperX, AxisMapper mapperY, LineSeries lineSeries, double sigma) {
        this.initialized = true;
        this.mapperX = mapperX;
        this.mapperY = mapperY;
        this.lineSeries = lineSeries;
        this.sigma = sigma;
    }

    public void setSigma(double sigma) {
        this.sigma = sigma;
    }

    public void setPickTolerance(double tolerance) {
        this.tolerance = tolerance;
    }

    public void setHighlightPickedPoint(boolean highlight) {
        this.highlightPickedPoint = highlight;
    }

    public void setHighlightRadius(double highlightRadius) {
        this.highlightRadius = highlightRadius;
    }

    public void setForeground(Color c) {
        style.setForeground(c);
    }

    public void setStroke(Stroke s) {
        style.setStroke(s);
    }

    public void setComposite(Composite composite) {
        style.setComposite(composite);
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        if (!initialized) {
            return;
        }
        Point p = e.getPoint();
        Point2D point = new Point2D(p.x, p.y);
        // A press outside the chart hides the mask, repainting only if one was showing.
        if (!getChart().getBounds().contains(point)) {
            if (this.showMask) {
                this.showMask = false;
                getChart().repaint();
            }
            return;
        }
        Projector2D projector = getChart().getProjector();
        ChartDataModel model = (ChartDataModel) lineSeries.getDataModel();
        // Starting at infinity lets any finite distance win; on an empty model min stays infinite
        // and nothing is picked.
        double min = Double.POSITIVE_INFINITY;
        int minIx = 0;
        Point2D mappedPoint = new Point2D();
        int count = model.getPointCount();
        for (int i = 0; i < count; i++) {
            mappedPoint.set(
                    mapperX.map(model.getValueAt(DataColumnType.KEY, i)),
                    mapperY.map(model.getValueAt(DataColumnType.VALUE, i)));
            // Projecting in place turns data coordinates into pixels, so the distance is measured
            // in the same units as the press and the tolerance.
            projector.project(mappedPoint, mappedPoint);
            double dx = point.x - mappedPoint.x;
            double dy = point.y - mappedPoint.y;

            double distance = Math.sqrt(dx * dx + dy * dy);
            // A strict comparison keeps the earliest of equally near points.
            if (distance < min) {
                min = distance;
                minIx = i;
            }
        }
        this.showMask = false;
        if (min <= this.tolerance) {
            // Index 0 has no earlier point to anchor the arms, so pressing on the first point
            // never shows a mask.
            if (minIx > 0) {
                this.showMask = true;
                // For example, minIx 4 with maxKeySpan 10 gives keySpan 4 and reference index 0;
                // minIx 25 gives keySpan 10 and reference index 15.
                this.keySpan = Math.min(this.maxKeySpan, minIx);
                this.maskReferenceKey = model.getValueAt(DataColumnType.KEY, minIx - this.keySpan);
                this.maskAtKey = model.getValueAt(DataColumnType.KEY, minIx);
                // The cast expects the value column to hold Double objects.
                this.maskAtValue = (Double)model.getValueAt(DataColumnType.VALUE, minIx);
            }
        }
        getChart().repaint();
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
        this.showMask = false;
    }

    public void mouseMoved(MouseEvent e) {

    }

    @Override
    public void activate() {
        this.getChart().getContainer().addMouseListener(this);
    }

    @Override
    public void deactivate() {
        this.getChart().getContainer().removeMouseListener(this);
    }

    public void paint(AbstractGraphics graphics) {
        if (!initialized) {
            return;
        }
        if (!this.showMask) {
            return;
        }

        Projector2D projector = getChart().getProjector();
        Rectangle2D clip = graphics.getClipBounds();
        // Drawing is limited to the projection area; the original clip is restored at the end of
        // paint.
        graphics.setClip(clip.createIntersection(projector.getProjectionAreaReference()));
        graphics.setColor(style.getForeground());
        graphics.setStroke((Stroke) style.getStroke());
        graphics.setComposite((Composite) style.getComposite());

        // The bar's half-height is 3 sigma. The arm's far end grows with keySpan: with sigma 1 and
        // keySpan 5, ts = 3 + 2*0.5 = 4, and at full span it is 5 sigma.
        double td = this.sigma * 3;
        double ts = this.sigma * (3 + 2 * ((double)this.keySpan / this.maxKeySpan));

        // The points at the picked key sit at value, value-td and value+td. The two points at the
        // reference key sit at value±ts.
        Point2D ptValue = new Point2D(mapperX.map(this.maskAtKey), mapperY.map(this.maskAtValue));
        Point2D ptP = new Point2D(mapperX.map(this.maskAtKey), mapperY.map(this.maskAtValue - td));
        Point2D ptN = new Point2D(mapperX.map(this.maskAtKey), mapperY.map(this.maskAtValue + td));
        Point2D ptPS = new Point2D(mapperX.map(this.maskReferenceKey), mapperY.map(this.maskAtValue - ts));
        Point2D ptNS = new Point2D(mapperX.map(this.maskReferenceKey), mapperY.map(this.maskAtValue + ts));

        projector.project(ptValue, ptValue);
        projector.project(ptP, ptP);
        projector.project(ptN, ptN);
        projector.project(ptPS, ptPS);
        projector.project(ptNS, ptNS);

        if (this.highlightPickedPoint) {
            // The circle's bounding box is rounded to whole pixels; a radius of 2 gives a 4-pixel
            // box offset by 2 from the centre.
            graphics.fill(new Ellipse2D(
                (int) (ptValue.x - this.highlightRadius + 0.5),
                (int) (ptValue.y - this.highlightRadius + 0.5),
                (int) (this.highlightRadius * 2 + 0.5),
                (int) (this.highlightRadius * 2 + 0.5)));
        }


        // The vertical bar spans ±td at the picked key. Each arm joins the matching ±ts point at
        // the reference key to a bar end.
        graphics.draw(new Line2D(ptP, ptN));
        graphics.draw(new Line2D(ptPS, ptP));
        graphics.draw(new Line2D(ptNS, ptN));

        graphics.setClip(clip);
    }
}
