package lt.selmera.chart.xml.objects;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart2D.ScatterSeries;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.chart.xml.charts.ChartPropertiesFactory;

/**
 * Series marker selector plugin.
 * <p/>
 * <p>Based on ScatterSeries.MarkerEntity and ChartEntity
 *
 */

public class MarkerSelector extends AbstractChartPlugin implements MouseMotionListener {

    private ScatterSeries.MarkerEntity entity;
    private SimpleMarkerBase marker;


    /**
     * Constructs a new <code>MarkerSelector</code> and sets marker data.
     *
     * @param aMarkerData marker data
     */
    public MarkerSelector(Marker aMarkerData) {

        // With null data, no marker is built.
        if (aMarkerData != null) {
            marker = ChartPropertiesFactory.getMarker(aMarkerData);
        }
    }


    /**
     * Activates plugin.
     */
    public void activate() {
        // Registered on the chart container so that pointer motion reaches mouseMoved and
        // mouseDragged.
        chart().container().addMouseMotionListener(this);
    }


    /**
     * Cleans all variables used by plug-in.
     */
    public void deactivate() {
        chart().container().removeMouseMotionListener(this);
    }


    /**
     * Handles mouse dragged events.
     */
    public void mouseDragged(MouseEvent e) {

        if (entity != null) {
            // Bounds are read before the entity is cleared, so the repaint erases the area where
            // the marker was drawn.
            Rectangle r = marker.getBounds();
            entity = null;
            chart().repaint(r);
        }
    }


    /**
     * Handles mouse move events: if mouse cursor is inside scatter serie point,
     * creates new chart marker and repaints that area.
     */
    public void mouseMoved(MouseEvent e) {

        HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
        ChartEntity newEntity = hotSpotMap.findEntityAt(e.getPoint());

        // The pointer left the highlighted point, so that point is cleared and its old area
        // repainted.
        if ((entity != null) && !entity.equals(newEntity)) {
            Rectangle r = marker.getBounds();
            entity = null;
            chart().repaint(r);
        }

        // After the block above, entity is either null or equal to newEntity, so moving within the
        // same point causes no repaint.
        if ((marker != null) && (newEntity instanceof ScatterSeries.MarkerEntity) && !newEntity.equals(entity)) {
            e.consume();
            entity = (ScatterSeries.MarkerEntity) newEntity;
            marker.setEntity(entity);

            Point markerPosition = hotSpotMap.getEntityPosition(entity);

            // Falls back to the pointer position when the hot-spot map has no position for the
            // entity.
            if (markerPosition == null) {
                markerPosition = e.getPoint();
            }

            marker.setLocation(DirectProjector.instance, new Point2D(markerPosition.x, markerPosition.y));
            Graphics g = chart().container().getUpdateGraphics();
            // The marker must be prepared with graphics before its bounds are read.
            marker.prepare(g);

            Rectangle r = marker.getBounds();
            // Disposed here because the graphics was obtained for this call only.
            g.dispose();
            chart().repaint(r);
        }
    }


    /**
     * Paints marker on the screen.
     */
    public void paint(Graphics g) {

        // Draws only while a point is highlighted.
        if (entity != null) {
            marker.draw(g);
        }
    }
}
