package lt.selmera.chart;

import java.util.Locale;

/**
 * The marks (ticks) of an axis: their count, their normalized (0..1) positions and labels,
 * and a finer scale between them.
 */
public interface AxisScale {

    int getMarkCount();

    /** The normalized position of mark index. */
    double mapMark(int index);

    /** The index of the mark nearest to the normalized position. */
    int findNearestMark(double position);

    String getLabelAt(int index);

    String getLabelAt(int index, Locale locale);

    /** The finer scale between the marks, or null. */
    AxisScale getSubScale();
}
