package lt.selmera.chart.view;

/**
 * A view beside a chart (legend, colour scale) that may stretch along the chart's side.
 */
public interface ExpandableDecoration {

    boolean isHorizontallyExpandable();

    boolean isVerticallyExpandable();
}
