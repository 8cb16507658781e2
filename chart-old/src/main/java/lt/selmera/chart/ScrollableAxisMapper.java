package lt.selmera.chart;

/**
 * An axis mapper of which a part (the view range, normalized 0..1) is shown and can be scrolled.
 */
public interface ScrollableAxisMapper extends AxisMapper {

    AxisMapperRange getViewRange();
}
