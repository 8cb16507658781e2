package lt.selmera.chart;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * Base of the chart plugins: keeps the chart it is installed on and
 * activates/deactivates itself with it, at install and each time the chart
 * moves to another container (a panel shown later, a print renderer and back).
 */
public abstract class AbstractChartPlugin implements ChartPlugin, ViewListener, Serializable {

    private AbstractChart chart;

    public void install(AbstractChart chart) {
        if (this.chart != null) {
            uninstall(this.chart);
        }
        this.chart = chart;
        if (chart != null) {
            chart.addViewListener(this);
            activate();
        }
    }

    public void uninstall(AbstractChart chart) {
        if (this.chart != null && this.chart == chart) {
            chart.removeViewListener(this);
            deactivate();
            this.chart = null;
        }
    }

    public void viewActivated(View view) {
        activate();
    }

    public void viewDeactivated(View view) {
        deactivate();
    }

    public void viewInvalidated(View view) {
    }

    public AbstractChart chart() {
        return chart;
    }

    protected void activate() {
    }

    protected void deactivate() {
    }

    public void paint(Graphics g) {
    }
}
