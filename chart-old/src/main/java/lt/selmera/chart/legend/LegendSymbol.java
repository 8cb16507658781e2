/*
 * Base type for legend symbols: a subclass reports its preferred size for a Graphics and draws
 * itself into a given rectangle, and may keep the ChartEntity it stands for.
 */
package lt.selmera.chart.legend;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.Style;

public abstract class LegendSymbol implements Serializable {

    private ChartEntity referencedEntity;
    public static int stateFlag;

    public void setReferencedEntity(ChartEntity r) {
        this.referencedEntity = r;
    }

    public ChartEntity getReferencedEntity() {
        return referencedEntity;
    }

    public abstract int getPreferredHeight(Graphics g);

    public abstract int getPreferredWidth(Graphics g);

    public abstract void draw(Graphics g, Style s, Rectangle r);
}
