/*
 * Base for chart objects: it keeps the owning chart given to setChart, and by default returns no
 * tooltip at any point.
 */
package lt.selmera.chart;

import java.awt.Graphics;
import java.awt.Point;

public abstract class AbstractChartObject implements ChartObject {

    private Chart chart;

    public void setChart(Chart chart) {
	this.chart = chart;
    }

    public Chart chart() {
	return chart;
    }

    public abstract void draw(Graphics g);

    public String tipAt(Point p) {
	return null;
    }

}
