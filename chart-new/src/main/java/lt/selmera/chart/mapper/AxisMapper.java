package lt.selmera.chart.mapper;

import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.text.AbstractTextPainter;

/**
 * Interface representing tie of two spaces
 */
public interface AxisMapper extends Serializable{

    /**
     * This value is restored by setDefaultBarSpacing and lies inside the 0..1 clamp used by
     * AbstractAxisMapper.
     */
    public static final float DEFAULT_BAR_SPACING = 0.3f;

    /**
     * This value is restored by setDefaultSeriesSpacing and lies inside the -1..1 clamp used by
     * AbstractAxisMapper.
     */
    public static final float DEFAULT_SERIES_SPACING = 0.2f;

    /** Add listener interested in mapping changes */
    void addListener(AxisMapperListener listener);

    /** Remove listener interested in mapping changes */
    void removeListener(AxisMapperListener listener);

    /** Return axis scale model */
    AxisScale getScale();

    /**
     * Map value into projection coordinates.
     * <br>
     * This method tries to apply mapping to the value from the source space to mapper
     * target projection coordinates. If the mapping function is non-linear, the mapping is
     * not possible to be determined in some or all points in the projection, in which case
     * the return value is undefined.
     *
     * @param value source space
     * @return coordinate in projection space
     */
    double map(Object value);

    /**
     * Map position in projection coordinates back to the value.
     * <br>
     * This method tries to apply mapping to the value from the source space to mapper
     * target projection coordinates. If the mapping function is non-linear, or the
     * mapping is otherwise non-bijective, the return value is undefined.
     *
     * @param position mapper in projection space
     * @return value in the source space
     */
    Object mapBack(double position);

    /**
     * Format axis key into string with respect to mapper
     * 
     * @param key axis key
     * @return formatted key
     */
    String formatKey(Object key);

    /** Set mapper projection range */
    void setProjectionRange(double minimum, double maximum);

    /** Get mapper projection range */
    AxisMapperRange getProjectionRange();

    /**
     * Adjust and return currently visible range.
     * <br>
     * While returned value is read-only, in fact, after all
     * adjustment are finished, the changed are applied to the
     * mapper underlying model.
     */
    AxisMapperRange getViewRange();

    /**
     * The shown implementations measure by setting the painter's text, so the painter's text is
     * not preserved across these calls.
     */
    double getPreferredHeight(AbstractGraphics g, AbstractTextPainter textPainter);

    double getPreferredWidth(AbstractGraphics g, AbstractTextPainter textPainter);

    /**
     * Set space of bar in BarSeries
     * @param spacing - relative space of bar space
     */
    void setBarSpacing(float spacing);

    /**
     * Get space of bar in BarSeries
     * @return relative space of bar space
     */
    float getBarSpacing();

    /**
     * Get space between BarSeries
     * @return relative gap between series
     */
    float getSeriesSpacing();

    /**
     * Set space between BarSeries
     * @param spacing - positive space - relative gap between bars
     * negative space - relative gap between bars
     */
    void setSeriesSpacing(float spacing);

    /**
     * Set default bar spacing
     */
    void setDefaultBarSpacing();

    /**
     * Set default series spacing
     */
    void setDefaultSeriesSpacing();
}
