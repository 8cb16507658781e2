package lt.selmera.chart.mapper;

/** A numeric range minimum..maximum. */
public interface MathRange {

    double getMinimum();

    double getMaximum();
}
