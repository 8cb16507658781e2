/*
 * Shows the description of the chart entity under the mouse pointer as the Swing tool tip of the
 * chart's component. activate and deactivate add and remove one listener, and each mouse move it
 * sees runs updateToolTip.
 */
package lt.selmera.chart.view;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;

/**
 * A chart plugin that shows the description of the entity under the mouse as the tool tip of
 * the chart's Swing container.
 */
public class ToolTipManager extends AbstractChartPlugin {

    /**
     * One final instance, so deactivate removes the same listener that activate added.
     */
    private final MouseMotionListener listener = new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            updateToolTip(e);
        }
    };

    protected void activate() {
        chart().container().addMouseMotionListener(listener);
    }

    protected void deactivate() {
        chart().container().removeMouseMotionListener(listener);
    }

    /**
     * Does nothing unless the container's component is a JComponent. With no hot spot map, or no
     * entity at the point, the text is set to null, which turns the Swing tool tip off.
     */
    void updateToolTip(MouseEvent e) {
        Component c = chart().container().getComponent();
        if (!(c instanceof JComponent)) {
            return;
        }
        HotSpotMap map = chart().container().getHotSpotMap();
        ChartEntity entity = map == null ? null : map.findEntityAt(e.getPoint());
        ((JComponent) c).setToolTipText(entity == null ? null : entity.getDescription());
    }
}
