package lt.selmera.chart;

import java.awt.Graphics;
import java.io.Serializable;

import lt.selmera.chart.legend.Legend;

/**
 * How a series draws its elements; a series hands itself, its hot-spot map and projector to it.
 */
public abstract class AbstractDrawingStrategy implements Serializable {

    public abstract void draw(AbstractChartSeries series, Graphics g, HotSpotMap hotSpotMap,
            Projector projector);

    /** The legend entry of the series, or null to let the series make its own. */
    public Legend.Entry createLegendEntry(Style style, String text) {
        return null;
    }

    /** The legend entries of the series, or null to let the series make its own. */
    public Legend.Entry[] createLegendEntries(Style style, String text) {
        return null;
    }
}
