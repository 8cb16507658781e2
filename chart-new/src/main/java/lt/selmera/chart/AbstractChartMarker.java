package lt.selmera.chart;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.MarkerPaintTags;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;

/**
 * Defines a Marker on a chart.
 */
public abstract class AbstractChartMarker extends AbstractChartObject<MarkerPaintTags> {

    private static final long serialVersionUID = -5849523816443018075L;

    protected final AxisMapper axisMapper;

    protected String label;

    protected TextStyle<MarkerTextPaintTags> textStyle = this.style.getTextStyle();

    /**
     * Creates a new marker; executed implicitly when an instance of a child
     * is created.
     * 
     * @param axisMapper
     *            Marker axis mapper
     */
    public AbstractChartMarker(AxisMapper axisMapper) {
        this.axisMapper = axisMapper;
    }

    @Override
    public int getSortPosition() {
        return 2; // marker is over series
    }

    /**
     * Sets the label of this Marker.
     * 
     * @param label
     *            A String containing the new Marker Label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the default TextStyle of this Marker
     * 
     * @return A Text Style
     */
    public TextStyle<MarkerTextPaintTags> getTextStyle() {
        return textStyle;
    }

    /**
     * Returns the Marker current label or null if the marker has no label.
     * 
     * @return A String containing the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Specifies the drawing mode of this marker.
     * 
     * @param paintMode
     */
    public final void setPaintMode(PaintMode paintMode) {
        this.style.setProperty("paintMode", paintMode);
    }

    /**
     * Gets the {@link PaintMode}.
     * 
     * @return The paintMode of this Marker
     */
    public final PaintMode getPaintMode() {
        return (PaintMode) style.getProperty("paintMode");
    }

    // - protected utility methods ------------------------------

    /**
     * Checks if the label is empty : null or whitespace.
     */
    protected boolean isLabelEmpty() {
        return this.label == null || this.label.trim().length() == 0;
    }

    public AxisMapper getAxisMapper() {
        return axisMapper;
    }

    @Override
    public AbstractStyle getStyle(StyleType styleType) {
        if (styleType == StyleType.TEXT) {
            return this.textStyle;
        }
        return super.getStyle(styleType);
    }

    @Override
    public Object getParent() {
        return this;
    }

}
