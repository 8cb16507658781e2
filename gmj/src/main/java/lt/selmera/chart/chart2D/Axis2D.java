/*
 * Base for axes drawn on a 2D chart; it passes its mapper straight to Axis.
 */
package lt.selmera.chart.chart2D;

import java.awt.Graphics;

import lt.selmera.chart.Axis;
import lt.selmera.chart.AxisMapper;

public abstract class Axis2D extends Axis {

    public abstract void draw(Graphics g);

    public Axis2D(AxisMapper mapper) {
	super(mapper);
    }

}
