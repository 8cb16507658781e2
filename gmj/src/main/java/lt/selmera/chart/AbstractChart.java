package lt.selmera.chart;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Keeps the container and area of a chart, and lays the chart out again (prepareChart) on the
 * first paint after a preparation was requested.
 */
public abstract class AbstractChart implements Chart {

    protected ChartContainer container;
    protected Rectangle area;
    private boolean preparationRequested = true;

    public void setContainer(ChartContainer container, Rectangle area) {
	this.container = container;
	this.area = area;
	invalidate();
    }

    public Component container() {
	return container == null ? null : container.getComponent();
    }

    public void paint(Graphics g) {
	if (preparationRequested) {
	    preparationRequested = false;
	    prepareChart(g);
	}
    }

    protected abstract void prepareChart(Graphics g);

    protected void requestPreparation() {
	preparationRequested = true;
    }

    public void refresh() {
	Component c = container();
	if (c != null)
	    c.repaint();
    }

    public void invalidate() {
	requestPreparation();
	refresh();
    }
}
