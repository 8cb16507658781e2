package lt.selmera.chart;

/**
 * A range minimum..maximum of an axis (a projection range or the visible part of a
 * scrollable axis), which listeners watch while it is adjusted.
 */
public interface AxisMapperRange {

    double getMinimum();

    double getMaximum();

    void setMinimum(double minimum);

    void setExtent(double extent);

    void setRange(double minimum, double maximum);

    boolean isAdjusting();

    void setIsAdjusting(boolean adjusting);

    void addListener(AxisMapperRangeListener listener);

    void removeListener(AxisMapperRangeListener listener);
}
