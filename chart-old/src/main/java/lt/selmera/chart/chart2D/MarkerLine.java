package lt.selmera.chart.chart2D;

import java.awt.Color;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.PlaneMapper;

/**
 * A line across the plot at one value (level) of an axis, with an optional label. The style
 * gives the line colour (foreground) and stroke, and for tag "label" its colours, "position"
 * (0..1 along the line), "orientation" (1 = turned 90 degrees) and "alignment" (2 = before,
 * 3 = after the line).
 */
public abstract class MarkerLine extends AbstractChartObject {

    protected final PlaneMapper mapper;
    protected final AxisMapper axisMapper;
    protected Object level;
    protected String label;
    protected int alpha = 255;

    public MarkerLine(PlaneMapper mapper, AxisMapper axisMapper) {
        this.mapper = mapper;
        this.axisMapper = axisMapper;
        style.setObject("label", "position", new Double(0.5));
    }

    public AxisMapper getAxisMapper() {
        return axisMapper;
    }

    public Object getLevel() {
        return level;
    }

    public void setLevel(Object level) {
        this.level = level;
        repaint();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        repaint();
    }

    public Color getColor() {
        return style.getForeground();
    }

    public void setColor(Color color) {
        style.setForeground(color);
        repaint();
    }

    /** The label background's opacity (0..255). */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
