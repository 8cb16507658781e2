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
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.axis.Axis3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.series.Line3DSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 *
 * Plugin that draws marker and label of current value under mouse cursor in 3D chart.
 * Marker and label will show only if mouse is hovering over {@linkplain #lineSeries}
 */
public class Value3DPainter extends AbstractChartPlugin<Chart3D> implements MouseMotionListener, MouseListener {
    private static final long serialVersionUID = -8239080517947508460L;

    private Line3DSeries lineSeries;

    private AxisMapper xMapper;
    private AxisMapper yMapper;
    private AxisMapper zMapper;

    private Color labelColor;
    private Font labelFont;

    private int numbersPrecision = 2;
    private Locale locale;

    private Point3D point;
    private TextPainter labelPainter = new TextPainter();

    /**
     * Creates plugin.
     *
     * @param series Series to track
     * @param axisX X axis
     * @param axisY Y axis
     * @param axisZ Z axis
     */
    public Value3DPainter(Line3DSeries series, Axis3D axisX, Axis3D axisY, Axis3D axisZ) {
        this(series, axisX, axisY, axisZ, Color.BLACK, null, 2, null);
    }

    /**
     * Creates plugin.
     *
     * @param series Series to track
     * @param axisX X axis
     * @param axisY Y axis
     * @param axisZ Z axis
     * @param labelColor labels color
     * @param labelFont labels font. Use null to use default chart font.
     * @param precision numbers precision
     * @param locale locale used to form labels
     */
    public Value3DPainter(Line3DSeries series, Axis3D axisX, Axis3D axisY, Axis3D axisZ, Color labelColor, Font labelFont, int precision, Locale locale) {
        this.lineSeries = series;
        this.xMapper = axisX.getMapper();
        this.yMapper = axisY.getMapper();
        this.zMapper = axisZ.getMapper();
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
     * Does nothing
     */
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Recalculates marked line point
     */
    public void mouseMoved(MouseEvent e) {
        updateLinePoint(e);
        // The event is consumed on every move, whether or not the series is under the cursor.
        e.consume();
    }

    private void updateLinePoint(MouseEvent e) {
        // Only a JChartPanel container can report the series under the cursor. With any other
        // container the point never changes.
        if (getChart().getContainer() instanceof JChartPanel) {
            if (((JChartPanel) getChart().getContainer()).getToolTipEntity(e) == lineSeries) {
                Point p = e.getPoint();
                // The cursor is projected back at depth 0, and only its x and z feed the line
                // lookup.
                Point3D p3D = getChart().getProjector().projectBack(new Point3D(p.x, p.y, 0));
                this.point = lineSeries.getStrategy().getLinePoint(p3D.x, p3D.z);
                // While the cursor is over the series, every move repaints.
                getChart().getContainer().getComponent().repaint();
            } else {
                // Off the series, a repaint happens only when a shown point is cleared, not on
                // every move.
                if (this.point != null) {
                    this.point = null;
                    getChart().getContainer().getComponent().repaint();
                }
            }
        }

    }

    /**
     * Draws marker point over line
     */
    public void paint(AbstractGraphics graphics) {
        if (point != null) {
            drawLabel(graphics, this.point);
        }
    }

    /**
     * Forms label's string
     */
    protected String assemblePointText(Object x, Object y, Object z) {
        return "(" + getValue(x) + ", " + getValue(y) + ", " + getValue(z) + ")";
    }

    /**
     * Draws label
     */
    private void drawLabel(AbstractGraphics graphics, Point3D p) {
        // Only points inside the unit cube are labelled.
        if (p.x < 0 || p.x > 1 || p.y < 0 || p.y > 1 || p.z < 0 || p.z > 1) {
            return;
        }
        Projector3D projector = getChart().getProjector();
        // A null labelFont falls back to the chart style font on each paint.
        graphics.setFont(labelFont == null ? getChart().getStyle().getFont() : labelFont);

        FontMetrics metrics = graphics.getFontMetrics();
        Rectangle2D bounds = projector.getProjectionAreaReference();
        graphics.clip(bounds);

        String text = assemblePointText(xMapper.mapBack(p.x), yMapper.mapBack(p.y), zMapper.mapBack(p.z));
        labelPainter.setText(text);
        Dimension dim = labelPainter.getMinimumSize(metrics);

        Point3D textPoint = new Point3D(p.x, p.y, p.z);
        projector.project(textPoint, textPoint);

        // The label is centred on the projected point and shifted by the projection area origin.
        // For example, width 60, height 14, projected point (100, 50) and area origin (10, 20)
        // give x 80 and y 63 plus the descent.
        double x = textPoint.x - dim.getWidth() * 0.5 + bounds.x;
        double y = textPoint.y - dim.getHeight() * 0.5 + metrics.getDescent() + bounds.y;

        // limit label position against chart bounds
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

        graphics.setColor(labelColor);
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
        // The first label resolves a null locale from the chart and stores it in the field. From
        // then on getLocale returns it, and later chart locale changes are not picked up.
        if (locale == null) {
            locale = getChart().getLocale();
        }
        String result;
        if (value instanceof Number) {
            // Numbers are rounded before formatting with the locale's number format. Dates use the
            // short date and medium time styles. Anything else uses toString.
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
        // Precision 2 turns 3.14159 into 314.159, rounds it to 314 and divides back to 3.14.
        // Precision 0 gives 3.
        return numbersPrecision == 0 ? Math.round(value) :
                ((double) Math.round(value * StrictMath.pow(10, numbersPrecision)) / StrictMath.pow(10, numbersPrecision));
    }
    
}
