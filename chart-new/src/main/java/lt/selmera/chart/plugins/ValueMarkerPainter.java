package lt.selmera.chart.plugins;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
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
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 *
 * Plugin that draws marker and label of current value under mouse cursor
 * Marker and label will show only while dragging with the modifier mask 4096 held
 */
public class ValueMarkerPainter extends AbstractChartPlugin<Chart2D> implements MouseMotionListener, MouseListener {
    private static final long serialVersionUID = -8239080517947508460L;

    private LineSeries lineSeries;

    private AxisMapper xMapper;
    private AxisMapper yMapper;

    private Color markerColor;
    private Color labelColor;
    private Font labelFont;

    private int numbersPrecision = 2;
    private Locale locale;

    private Point2D point;
    private TextPainter labelPainter = new TextPainter();

    /**
     * Creates plugin.
     *
     * @param series Series to track
     * @param axisX X axis
     * @param axisY Y axis
     */
    public ValueMarkerPainter(LineSeries series, Axis2D axisX, Axis2D axisY) {
        // Marker and label both default to black. The font falls back to the chart's, and
        // precision defaults to 2. A null locale is taken from the chart on first use.
        this(series, axisX, axisY, Color.BLACK, Color.BLACK, null, 2, null);
    }

    /**
     * Creates plugin.
     *
     * @param series Series to track
     * @param axisX X axis
     * @param axisY Y axis
     * @param labelColor labels color
     * @param labelFont labels font. Use null to use default chart font.
     * @param precision numbers precision
     * @param locale locale used to form labels
     */
    public ValueMarkerPainter(LineSeries series, Axis2D axisX, Axis2D axisY, Color markerColor, Color labelColor, Font labelFont, int precision, Locale locale) {
        this.lineSeries = series;
        this.xMapper = axisX.getMapper();
        this.yMapper = axisY.getMapper();
        this.markerColor = markerColor;
        this.labelColor = labelColor;
        this.labelFont = labelFont;
        this.numbersPrecision = precision;
        this.locale = locale;
    }

    /**
     * Activates the plugin.
     */
    public void activate() {
        getChart().getContainer().addMouseMotionListener(this);
        getChart().getContainer().addMouseListener(this);
    }

    /**
     * Deactivates the plugin.
     */
    public void deactivate() {
        getChart().getContainer().removeMouseMotionListener(this);
        getChart().getContainer().removeMouseListener(this);
    }

    /**
     * Recalculates marked line's point
     */
    public void mouseDragged(MouseEvent e) {
        // Cleared first, so a drag outside the projection area or without the modifier bits leaves
        // no point.
        Point2D shown = point;
        point = null;
        Point p = e.getPoint();
        Point2D p2D = new Point2D(p.x, p.y);
        int modifiers = 4096;
        // Every bit of the mask must be held, checked with a bitwise and against getModifiersEx.
        if (getChart().getProjector().getProjectionAreaReference().contains(p2D) && (e.getModifiersEx() & modifiers) == modifiers) {
            Point2D p2DBack = getChart().getProjector().projectBack(p2D);
            // Only the back-projected x is used, so the marker follows the line at that x, not the
            // cursor's y.
            this.point = lineSeries.getStrategy().getLinePointByX(p2DBack.x);
            // A null lookup result leaves no marker, but the event is still consumed.
            if ((point != null || shown != null) && getChart() != null) {
                getChart().repaint();
            }
            e.consume();
        } else if (shown != null && getChart() != null) {
            getChart().repaint();
        }
    }

    /**
     * Does nothing
     */
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Draws marker lines and label over them
     */
    public void paint(AbstractGraphics graphics) {
        if (point != null) {
            drawMarkers(graphics, this.point);
        }
    }

    /**
     * Forms labels string
     */
    protected String assemblePointText(Object x, Object y) {
        return "(" + getValue(x) + ", " + getValue(y) + ")";
    }

    /**
     * Draws lines from point p to the x=0 and y=0 axes
     * and a label with point coordinates above point p.
     *
     * @param graphics Graphics to draw on
     * @param p Point on line to draw marker and label over.
     */
    private void drawMarkers(AbstractGraphics graphics, Point2D p) {
        Projector2D projector = getChart().getProjector();
        graphics.setColor(markerColor);
        graphics.setFont(labelFont == null ? getChart().getStyle().getFont() : labelFont);

        Rectangle2D bounds = projector.getProjectionAreaReference();
        graphics.clip(bounds);
        Point2D mid = new Point2D(p.x, p.y);
        // Guide lines run from the point to mapped coordinate 0 on each axis. midX keeps the
        // point's y and midY keeps its x.
        Point2D midX = new Point2D(0, p.y);
        Point2D midY = new Point2D(p.x, 0);
        projector.project(mid, mid);
        projector.project(midX, midX);
        projector.project(midY, midY);
        graphics.draw(new Line2D(mid, midX));
        graphics.draw(new Line2D(mid, midY));

        // Marker lines use markerColor; the label uses labelColor.
        graphics.setColor(labelColor);
        String s = assemblePointText(xMapper.mapBack(p.x), yMapper.mapBack(p.y));
        FontMetrics metrics = graphics.getFontMetrics();
        labelPainter.setText(s);
        Dimension dim = labelPainter.getMinimumSize(metrics);

        // The label is centred horizontally, with its bottom, less the font descent, at the point.
        // For example, width 60, height 14, descent 3 and point (100, 50) give x 70 and y 39.
        double x = mid.x - dim.getWidth() * 0.5;
        double y = mid.y - dim.getHeight() + metrics.getDescent();
        // The right edge is clamped before the left and the top before the bottom. So a label
        // wider than the area sticks to the left edge, and one taller than the area to the bottom
        // edge.
        if (x + dim.getWidth() > bounds.x + bounds.width) {
            x = bounds.x + bounds.width - dim.getWidth();
        }
        if (x < bounds.x) {
            x = bounds.x;
        }
        if (y - metrics.getDescent() < bounds.y) {
            y = bounds.y;
        }
        if (y + dim.getHeight() - metrics.getDescent() > bounds.y + bounds.height) {
            y = bounds.y + bounds.height - dim.getHeight();
        }

        labelPainter.paint(graphics, new Rectangle2D(x, y));
    }

    /**
     * Does nothing
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Does nothing
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Does nothing
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Does nothing
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Clear all selections
     */
    public void mouseReleased(MouseEvent e) {
        // Only a release that clears a shown point is consumed; other releases are left alone.
        if (point != null) {
            point = null;
            if (getChart() != null) {
                getChart().repaint();
            }
            e.consume();
        }
    }

    /**
     * @param markerColor color of marker lines
     */
    public void setMarkerColor(Color markerColor) {
        this.markerColor = markerColor;
    }

    /**
     * @return color of marker lines
     */
    public Color getMarkerColor() {
        return markerColor;
    }

    /**
     * @return color of labels
     */
    public Color getLabelColor() {
        return labelColor;
    }

    /**
     * @param labelColor color of labels
     */
    public void setLabelColor(Color labelColor) {
        this.labelColor = labelColor;
    }

    /**
     * @return font of labels
     */
    public Font getLabelFont() {
        return labelFont;
    }

    /**
     * @param labelFont font of labels
     */
    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }

    /**
     * @return precision of numbers
     */
    public int getNumbersPrecision() {
        return numbersPrecision;
    }

    /**
     * @param precision precision of numbers
     */
    public void setNumbersPrecision(int precision) {
        this.numbersPrecision = precision;
    }

    /**
     * @return locale of labels
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * @param locale locale of labels
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Returns value as string
     */
    @SuppressWarnings("deprecation")
	protected String getValue(Object value) {
        // The first label resolves a null locale from the chart and keeps it in the field. From
        // then on getLocale returns it, and later chart locale changes are not picked up.
        if (locale == null) {
            locale = getChart().getLocale();
        }
        String result;
        if (value instanceof Number) {
            result = NumberFormat.getNumberInstance(locale).format(round(((Number) value).doubleValue()));
        } else if (value instanceof Date) {
            result = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale).format((Date) value);
        } else {
            result = value.toString();
        }
        return result;
    }

    /**
     * Rounds value to the precision of numbers
     */
    protected double round(double value) {
        // Precision 1 turns 2.46 into 24.6, rounds it to 25 and divides back to 2.5. Precision 0
        // gives 2.
        return numbersPrecision == 0 ? Math.round(value) :
                ((double) Math.round(value * StrictMath.pow(10, numbersPrecision)) / StrictMath.pow(10, numbersPrecision));

    }

}
