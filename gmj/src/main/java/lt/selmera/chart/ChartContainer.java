package lt.selmera.chart;

import java.awt.Component;

/**
 * The component a chart is drawn on.
 */
public interface ChartContainer {
    Component getComponent();
}
