package lt.selmera.chart;

import java.awt.Font;
import java.awt.Graphics;

public abstract class Axis extends AbstractChartObject {

    /**
     * Grid and series constructors read this mapper directly from the axis.
     */
    public final AxisMapper mapper;
    /**
     * The axis label
     */
    protected String label = null;

    /**
     * Font used for axis labels
     */
    protected Font font = new Font("sanserif", Font.PLAIN, 10);

    /**
     * Sets the axis label
     */
    public void setLabel(String label) {
	this.label = label;
    }

    /**
     * Settles the mapper's range before labels are measured or drawn.
     */
    public void prepare() {
	mapper.prepare();
    }

    public abstract void draw(Graphics g);

    public Axis(AxisMapper mapper) {
	this.mapper = mapper;
    }

}
