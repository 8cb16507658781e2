/*
 * Draws a 2D chart: after the base paint, each chart object is drawn in array order. prepareChart
 * prepares each axis mapper, then sets the projection area to the chart area minus a border and
 * the space the left, right and bottom axes report. Axis setters and reset request preparation;
 * objects are bound to the chart when set and unbound on reset.
 */
package lt.selmera.chart.chart2D;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.Projector;

public class Chart2D extends AbstractChart {

    protected final int border = 10;
    protected Projector2D projector;

    protected ChartObject[] objects;

    protected Axis2DX axisB;
    protected Axis2DY axisL;
    protected Axis2DY axisR;

    /**
     * Creates a new 2D chart.
     */
    public Chart2D() {
	projector = new Projector2D();
    }

    /**
     * Meant to force 1:1 aspect ratio; currently only installs a fresh
     * projector
     */
    public void enableAspectRatio11() {
	projector = new Projector2D();
    }

    public void paint(Graphics g) {
	super.paint(g);

	if (objects == null)
	    return;

	for (int n = 0; n < objects.length; n++)
	    objects[n].draw(g);
    }

    protected void prepareChart(Graphics g) {
	if (axisB != null)
	    axisB.prepare();
	if (axisL != null)
	    axisL.prepare();
	if (axisR != null)
	    axisR.prepare();

	int rh = (axisR == null) ? 0 : axisR.width(g);
	int lh = (axisL == null) ? 0 : axisL.width(g);
	int bh = (axisB == null) ? 0 : axisB.height(g);
	// For example, a 400x300 area with a left axis of 40, no right axis and a bottom axis of 20
	// gives a plot at (area.x+50, area.y+10) that is 340x260.
	Rectangle pArea = new Rectangle(area.x + border + lh, area.y + border,
		area.width - lh - rh - border * 2, area.height - bh - border
			* 2);
	projector.setProjectionArea(pArea);
    }

    public Projector projector() {
	return projector;
    }

    public void reset() {
	if (objects != null)
	    for (int i = 0; i < objects.length; i++)
		objects[i].setChart(null);

	objects = null;
	requestPreparation();
    }

    public void setLAxis(Axis2DY axis) {
	axisL = axis;
	axisL.alignRight = false;
	requestPreparation();
    }

    public void setObjects(ChartObject[] objects) {
	// Reset detaches the old objects first, so the old series stop listening to their providers
	// before the new ones attach.
	reset();
	this.objects = objects;
	for (int i = 0; i < this.objects.length; i++)
	    this.objects[i].setChart(this);
    }

    public void setRAxis(Axis2DY axis) {
	axisR = axis;
	axisR.alignRight = true;
	requestPreparation();
    }

    public void setXAxis(Axis2DX axis) {
	axisB = axis;
	requestPreparation();
    }

    public String tipAt(Point p) {
	if (objects == null)
	    return null;
	String tip = null;
	// The search starts from the last object, which paints on top, and returns the first non-null
	// tip.
	for (int i = objects.length - 1; (i >= 0) && (tip == null); i--)
	    tip = objects[i].tipAt(p);
	return tip;
    }

}
