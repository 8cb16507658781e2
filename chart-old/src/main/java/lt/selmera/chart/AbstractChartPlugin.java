package lt.selmera.chart;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * Base of the chart plugins: keeps the chart it is installed on and
 * activates/deactivates itself with it.
 */
public abstract class AbstractChartPlugin implements ChartPlugin, Serializable {

    private AbstractChart chart;

    public void install(AbstractChart chart) {
        if (this.chart != null) {
            uninstall(this.chart);
        }
        this.chart = chart;
        if (chart != null) {
            activate();
        }
    }

    public void uninstall(AbstractChart chart) {
        if (this.chart != null && this.chart == chart) {
            deactivate();
            this.chart = null;
        }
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
