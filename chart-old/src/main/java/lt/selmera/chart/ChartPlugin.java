package lt.selmera.chart;

import java.awt.Graphics;

/**
 * An add-on of a chart (zoomer, tracer, exporter...). The chart installs it,
 * paints it over its content and uninstalls it.
 */
public interface ChartPlugin {

    void install(AbstractChart chart);

    void uninstall(AbstractChart chart);

    void paint(Graphics g);
}
