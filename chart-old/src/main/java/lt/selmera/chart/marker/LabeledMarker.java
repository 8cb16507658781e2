/*
 * Draws a filled text box near a point and delegates the point itself to a nested marker; by
 * default that marker is a NullMarker. setEntity gives the label its text and finds the nearest
 * enclosing Chart. setLocation positions both this label and the nested marker. prepare must run
 * before getBounds and draw: it measures the text with the current font, places the box by the
 * offsets, and clamps it into the chart's bounds. draw paints the nested marker first and the
 * label over it.
 */
package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.Projector;
import lt.selmera.util.TextPainter;

/**
 * Draws text with associated entities description  near it.
 * Optionally draws simple marker.
 */
public class LabeledMarker extends SimpleMarkerBase {
    /**
     * Receives every setEntity, setLocation, reset and prepare call, and its bounds are merged
     * into this marker's bounds.
     */
    protected Marker nestedMarker;

    private TextPainter textPainter;

    private Rectangle labelBounds = new Rectangle();

    private Chart chart;

    private int offsetX = 0;

    /**
     * A negative vertical offset places the label above the point by default.
     */
    private int offsetY = -6;

    private final static Font defaultFont = new Font("dialog", Font.PLAIN, 9);
    private Font font = defaultFont;

    private final static Color defaultFillColor = new Color(250, 250, 200);
    private Color color = Color.black;

    /**
     * Construct marker
     */
    public LabeledMarker() {
        this(new NullMarker());
    }

    /**
     * Construct marker
     */
    public LabeledMarker(Marker nestedMarker) {
        // Labels start with a pale yellow fill and no outline, unlike the other markers, whose
        // colours come only from the base class.
        this.fillColor = defaultFillColor;
        this.outlineColor = null;
        this.nestedMarker = nestedMarker;
        textPainter = new TextPainter(null, 1, 1);
    }

    /**
     * Set text alignment for label
     */
    public void setTextAlignment(int horAlign1, int verAlign1) {
        this.textPainter = new TextPainter(null, horAlign1, verAlign1);
    }

    /**
     * Set entity that nested marker is representing
     */
    public void setEntity(ChartEntity entity) {
        // A null entity gives an empty label and leaves chart null, so no clamping happens.
        String text = entity == null ? "" : entity.getShortDescription();
        textPainter.setText(text);
        chart = null;
        ChartEntity nextEntity = entity;
        // find the nearest enclosing chart
        for (; nextEntity != null;
                nextEntity = nextEntity.getParentEntity()) {
            if (nextEntity instanceof Chart) {
                chart = (Chart)nextEntity;
                break;
            }
        }
        nestedMarker.setEntity(entity);

    }

    public void setLocation(Projector p, NormalizedPoint location) {
        super.setLocation(p, location);
        this.nestedMarker.setLocation(p, location);
    }

    public void reset() {
        textPainter.setText(null);
        this.nestedMarker.reset();
    }

    public void prepare(Graphics g) {
        boolean commonToggle = AbstractMarker.toggle;
        FontMetrics fm = g.getFontMetrics(font);
        Dimension size = textPainter.getMinimumSize(fm);
        // The box is first centred on the point, and a non-zero offset then moves it so that its
        // near edge sits offset pixels away. For a 40x12 label at (100,50) with offsets 0,-6:
        // x=80, y=44-12=32, so the bottom edge lies at 44, six pixels above the point.
        labelBounds.x = projectedLocation.x - size.width / 2;
        if (offsetX < 0) {
            labelBounds.x += -size.width / 2 + offsetX;
        }
        if (offsetX > 0) {
            labelBounds.x += size.width / 2 + offsetX;
        }
        labelBounds.y = projectedLocation.y - size.height / 2;
        if (offsetY < 0) {
            labelBounds.y += -size.height / 2 + offsetY;
        }
        if (offsetY > 0) {
            labelBounds.y += size.height / 2 + offsetY;
        }
        labelBounds.width = size.width;
        labelBounds.height = size.height;
        // Right and bottom are clamped before left and top, so a label larger than the chart is
        // pinned to the chart's left and top edges.
        if (chart != null) {
            Rectangle chartBounds = chart.getBounds();
            if (labelBounds.x + labelBounds.width > chartBounds.x + chartBounds.width) {
                labelBounds.x = chartBounds.x + chartBounds.width - labelBounds.width;
            }
            if (labelBounds.x < chartBounds.x) {
                labelBounds.x = chartBounds.x;
            }
            if (labelBounds.y + labelBounds.height > chartBounds.y + chartBounds.height) {
                labelBounds.y = chartBounds.y + chartBounds.height - labelBounds.height;
            }
            if (labelBounds.y < chartBounds.y) {
                labelBounds.y = chartBounds.y;
            }
        }
        nestedMarker.prepare(g);
        if (commonToggle) {
            AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
        }
    }

    public Rectangle getBounds() {
        // Uses the label box from the last prepare, joined with the nested marker's box so that
        // the clip test covers both.
        Rectangle bounds = new Rectangle(labelBounds);
        bounds.add(nestedMarker.getBounds());
        return bounds;
    }

    public void draw(Graphics g) {
        Rectangle bounds = getBounds();
        if (g.getClipBounds().intersects(bounds)) {
            // The nested marker is drawn first, so the label box paints over it where they
            // overlap.
            nestedMarker.draw(g);
            Color oldColor = g.getColor();
            Font oldFont = g.getFont();
            if (fillColor != null) {
                g.setColor(fillColor);
                g.fillRect(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
            }
            g.setColor(oldColor);
            if (outlineColor != null) {
                g.setColor(outlineColor);
                // width-1 and height-1 keep the outline within the filled box.
                g.drawRect(labelBounds.x, labelBounds.y, labelBounds.width - 1, labelBounds.height - 1);
            }
            // The text uses this marker's own colour and font, and both are restored so that later
            // drawing is unaffected.
            g.setColor(this.color);
            g.setFont(this.font);
            textPainter.paint(g, labelBounds);
            g.setColor(oldColor);
            g.setFont(oldFont);
        }
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    /**
     * Offsets label from dot location
     */
    public void setOffset(int offsetX, int offsetY) {
        // Applied on the next prepare; zero on an axis keeps the label centred on that axis.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
