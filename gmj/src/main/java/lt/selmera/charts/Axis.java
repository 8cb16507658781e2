/*
 * Base of a chart axis: it holds a mapper, an optional title and a font, passes key registration
 * and preparation straight to the mapper, and leaves drawing into a given area to subclasses.
 */
package lt.selmera.charts;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class Axis {
    public AxisMapper mapper;

    /**
     * The axis title, or null.
     */
    protected String label = null;

    protected Font font = new Font("sanserif", Font.PLAIN, 10);

    public Axis(AxisMapper mapper) {
        this.mapper = mapper;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void prepare() {
        mapper.prepare();
    }

    public void registerKey(Object key) {
        mapper.registerKey(key);
    }

    public abstract void draw(Graphics g, Rectangle area);
}
