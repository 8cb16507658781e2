/*
 * Draws a 3D scatter series. Each data row whose x, y and z values are all non-null becomes a
 * point: it is mapped through three axis mappers, transformed by the chart's Projector3D and
 * painted with one shared Marker kept in the style under "marker". A line can also be drawn from
 * each point to a copy of it flattened onto a ProjectionPlane, in the color stored as the style's
 * "fill". There are two painting paths. Without a MarkerPainter, draw paints the markers itself.
 * After showMarker, getMarkerConstraints supplies one constraint per point and the overload of
 * drawMarkers that takes a constraints array paints them. Both paths register hot spots for each
 * point unless the chart is in draft mode.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.legend.LegendMarkerSymbol;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.LabeledMarkerConstraints;
import lt.selmera.chart.marker.MarkerConstraints;
import lt.selmera.chart.marker.MarkerDecorableSeries;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.MarkerPainter;
import lt.selmera.util.ObjectArray;

public class ScatterSeries3D extends MarkerDecorableSeries {

    protected final ChartDataModel3D model;
    protected final AxisMapper xMapper;
    protected final AxisMapper yMapper;
    protected final AxisMapper zMapper;
    /**
     * When false, no projection lines are drawn even if a plane and a fill color are set; starts
     * as true.
     */
    protected boolean projectionLine = true;
    /**
     * Plane where each point's projection line ends; null, the default, means no lines until
     * showProjection is called.
     */
    protected ProjectionPlane projectionPlane;

    public ScatterSeries3D(ChartDataModel3D model, AxisMapper xMapper,
                           AxisMapper yMapper, AxisMapper zMapper) {
        super(model);
        this.style.setTag("connected3D");
        this.model = model;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        this.zMapper = zMapper;
        // Falls back to the series color only when the style has no foreground yet, so a color set
        // earlier is kept.
        if (this.style.getForeground() == null) {
            style.setForeground(getSeriesColor());
        }
        initLegendSymbol();
    }


    protected void initLegendSymbol() {
        symbol = new LegendMarkerSymbol(style);
        symbol.setReferencedEntity(this);
    }

    /**
     * Shows markers using this series style
     */
    public void showMarkers(Marker marker) {
        style.setObject("marker", marker);
    }

    /**
     * Sets the color of the line
     */
    public void setLineColor(Color color) {
        style.setForeground(color);
    }

    /**
     * Shows projection using the pecified color
     */
    public void showProjection(ProjectionPlane projectionPlane, Color color) {
        // A line is drawn only when this plane and a non-null fill color are both set and
        // projectionLine is true.
        this.projectionPlane = projectionPlane;
        // use fill color to store the projection color. This is all that we need
        this.style.setColor("fill", color);
    }

    /**
     * Only toggles the flag; the plane and color from showProjection are kept, so lines come back
     * when it is switched on again.
     */
    public void showProjectionLine(boolean show) {
        projectionLine = show;
    }

    /**
     * Draws the data points using this series style
     */
    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        if (chart().isDraftMode()) {
            Graphics2DFallback.strategy.setAntialiasing(g, false);
        }

        // Earlier hot spots for this series are cleared on every draw, even when a MarkerPainter
        // is set and no markers are painted here.
        chart().container().getHotSpotMap().clearEntity(this);

        // With a MarkerPainter attached through showMarker, this method paints no markers.
        if (markerPainter == null) {
            drawMarkers(g);
        }

    }

    protected void drawMarkers(Graphics g) {
        Projector3D projector = (Projector3D) chart().projector();
        HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
        Rectangle projectionArea = projector.getProjectionArea();

        final Projector3D p3d = projector;

        // points are already transformed, so the proxy only projects them
        Projector3D proxy = new ProxyProjector3D(p3d) {
            public Point project(NormalizedPoint p, Point point) {
                return projectTo2D((Point3D) p, point);
            }

            public Point project(NormalizedPoint p) {
                return projectTo2D((Point3D) p);
            }

            public void transform(Point3D point) {
            }

            public void untransform(Point3D point) {
            }
        };

        Marker marker = (Marker) style.getObject("marker");
        // One Marker instance is reused for every point, so nothing is drawn when none is set.
        if (marker == null) return;
        for (int i = 0, count = model.getValueCount(); i < count; i++) {
            // Rows with any null coordinate are skipped and get no marker, line or hot spot.
            if (model.getXValueAt(i) == null || model.getYValueAt(i) == null || model.getZValueAt(i) == null) {
                continue;
            }

            Point3D location = new Point3D(xMapper.map((Object) model.getXValueAt(i)),
                    yMapper.map((Object) model.getYValueAt(i)),
                    zMapper.map((Object) model.getZValueAt(i)));

            // do projection
            if (projectionPlane != null && !chart().isDraftMode() &&
                    style.getColor("fill") != null && projectionLine) {
                Point start = new Point();
                Point end = new Point();

                // The copy is taken before the transform because projectionPlane.project zeroes
                // one mapped coordinate (XY zeroes z, XZ zeroes y, YZ zeroes x), while transform
                // changes location in place.
                Point3D projectionLocation = new Point3D(location);
                projectionPlane.project(projectionLocation);
                // first transform to the real space associated with the projector
                projector.transform(location);
                projector.transform(projectionLocation);
                // then project to 2D space
                proxy.projectTo2D(location, start);
                proxy.projectTo2D(projectionLocation, end);
                // The line is drawn before the marker, so the marker is painted over the line's
                // end at the point; the previous color is restored afterwards.
                Color oldColor = g.getColor();
                g.setColor((Color) style.getColor("fill"));

                g.drawLine(start.x, start.y, end.x, end.y);
                g.setColor(oldColor);
            } else {
                // Without a projection line the point still has to be transformed before the
                // marker is placed.
                projector.transform(location);
            }
            // do painting
            marker.setLocation(proxy, location);
            // A new entity is created for each point, and the same one goes to the marker and to
            // both hot spots.
            ChartEntity entity = getMarkerEntity(i);
            marker.setEntity(entity);

            if (marker instanceof SimpleMarkerBase) {
                // The shared marker's colors are saved so a selected point's focus colors do not
                // carry over to later points.
                Color prevBackground = ((SimpleMarkerBase) marker).getFillColor();
                Color prevForeground = ((SimpleMarkerBase) marker).getOutlineColor();

                // Selection is read for each point from a flag keyed by the index as a string, for
                // example "3" for index 3; only the value 1 counts as selected.
                if (style.getFlag(i + "", "selection") == 1) {
                    ((SimpleMarkerBase) marker).setFillColor((Color) style.getBackground("focus"));
                    ((SimpleMarkerBase) marker).setOutlineColor((Color) style.getForeground("focus"));
                    Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
                }

                marker.prepare(g);
                marker.draw(g);

                ((SimpleMarkerBase) marker).setFillColor(prevBackground);
                ((SimpleMarkerBase) marker).setOutlineColor(prevForeground);
                // The stroke is cleared after every SimpleMarkerBase point, selected or not.
                Graphics2DFallback.strategy.setStroke(g, null);
            } else {
                marker.prepare(g);
                marker.draw(g);
            }

            // Each point gets two hot spots: the marker bounds clipped to the projection area, and
            // the projected point itself.
            if (!chart().isDraftMode()) {
                hotSpotMap.mapEntity(entity,
                        projectionArea.intersection(marker.getBounds()));
                hotSpotMap.mapEntity(entity, proxy.project(location));
            }
            // reset clears the per-point state from the shared marker before the next row.
            marker.reset();
        }
    }

    /**
     * Returns a new entity on each call, so two calls for the same index give distinct objects.
     */
    public ChartEntity getMarkerEntity(final int idx) {
        return new IndexedChartElementEntity(this, model, idx);
    }

    /**
     * The constraints array is read through j, which advances only for rows with no null
     * coordinate, the same rows getMarkerConstraints keeps. The model must stay unchanged between
     * the two calls, and the array needs an entry for every complete row, or indexing runs past
     * its end.
     */
    public void drawMarkers(Graphics g, MarkerConstraints[] constraints) {
        Projector3D projector = (Projector3D) chart().projector();
        HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
        Rectangle projectionArea = projector.getProjectionArea();

        Marker marker = (Marker) style.getObject("marker");
        if (marker == null) {
            return;
        }

        int j = 0;

        for (int i = 0, count = model.getValueCount(); i < count; i++) {
            if (model.getXValueAt(i) == null || model.getYValueAt(i) == null || model.getZValueAt(i) == null) {
                continue;
            }

            // do projection
            if (projectionPlane != null && !chart().isDraftMode() &&
                    style.getColor("fill") != null && projectionLine) {

                // The location is mapped here only for the projection line; otherwise the marker's
                // position comes from its constraint.
                Point3D location = new Point3D(xMapper.map((Object) model.getXValueAt(i)),
                        yMapper.map((Object) model.getYValueAt(i)),
                        zMapper.map((Object) model.getZValueAt(i)));
                Point3D projectionLocation = new Point3D(location);

                Point start = new Point();
                Point end = new Point();

                projectionPlane.project(projectionLocation);
                // first transform to the real space associated with the projector
                projector.transform(location);
                projector.transform(projectionLocation);
                // then project to 2D space
                projector.projectTo2D(location, start);
                projector.projectTo2D(projectionLocation, end);
                Color oldColor = g.getColor();
                g.setColor((Color) style.getColor("fill"));

                g.drawLine(start.x, start.y, end.x, end.y);
                g.setColor(oldColor);
            }

            // do painting
            MarkerConstraints constr = constraints[j++];
            if (constr == null) continue;
            // The shared marker is configured from the constraint with the real projector; unlike
            // drawMarkers(Graphics), this path makes no prepare call.
            constr.applyTo(marker, projector);

            if (marker instanceof SimpleMarkerBase) {
                Color prevBackground = ((SimpleMarkerBase) marker).getFillColor();
                Color prevForeground = ((SimpleMarkerBase) marker).getOutlineColor();

                if (style.getFlag(i + "", "selection") == 1) {
                    ((SimpleMarkerBase) marker).setFillColor((Color) style.getBackground("focus"));
                    ((SimpleMarkerBase) marker).setOutlineColor((Color) style.getForeground("focus"));
                    Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
                }

                marker.draw(g);

                ((SimpleMarkerBase) marker).setFillColor(prevBackground);
                ((SimpleMarkerBase) marker).setOutlineColor(prevForeground);
                Graphics2DFallback.strategy.setStroke(g, null);
            } else {
                marker.draw(g);
            }

            if (!chart().isDraftMode()) {
                // For a LabeledMarker the hot spot covers the label bounds instead of the marker
                // bounds.
                Rectangle labelBounds = marker instanceof LabeledMarker ?
                        ((LabeledMarker) marker).getLabelBounds() : marker.getBounds();
                hotSpotMap.mapEntity(constr.getEntity(),
                        projectionArea.intersection(labelBounds));
                // The transform is applied to a new Point3D built from the stored location, so the
                // constraint keeps its axis-mapped point for later draws.
                Point3D hotSpot = new Point3D((Point3D) constr.getLocation());
                projector.transform(hotSpot);
                hotSpotMap.mapEntity(constr.getEntity(),
                        projector.projectTo2D(hotSpot));
            }

            marker.reset();
        }
    }

    public AxisMapper getYMapper() {
        return yMapper;
    }

    public AxisMapper getXMapper() {
        return xMapper;
    }

    public AxisMapper getZMapper() {
        return zMapper;
    }

    /**
     * Returns null when no marker is set. Otherwise it returns one constraint per row with all
     * three values non-null, in row order; labeled and balloon markers get
     * LabeledMarkerConstraints. Locations are axis-mapped but not transformed by the projector.
     */
    public MarkerConstraints[] getMarkerConstraints() {
        ObjectArray constraints = new ObjectArray();
        Marker marker = (Marker) style.getObject("marker");

        if (marker == null) return null;

        for (int i = 0, count = model.getValueCount(); i < count; i++) {
            if (model.getXValueAt(i) == null || model.getYValueAt(i) == null || model.getZValueAt(i) == null) {
                continue;
            }

            MarkerConstraints current;
            if (marker instanceof LabeledMarker || marker instanceof BaloonLabelMarker) {
                current = new LabeledMarkerConstraints();
            } else {
                current = new MarkerConstraints();
            }

            current.setEntity(getMarkerEntity(i));

            current.setLocation(new Point3D(xMapper.map((Object) model.getXValueAt(i)),
                    yMapper.map((Object) model.getYValueAt(i)),
                    zMapper.map((Object) model.getZValueAt(i))));
            constraints.addElement(current);
        }

        MarkerConstraints res[] = new MarkerConstraints[constraints.size()];
        for (int i = 0, size = res.length; i < size; i++) {
            res[i] = (MarkerConstraints) constraints.elementAt(i);
        }
        return res;
    }

    /**
     * Besides setting the marker, registers this series with the painter and stores the painter,
     * after which draw stops painting markers itself.
     */
    public void showMarker(Marker marker, MarkerPainter painter) {
        showMarkers(marker);
        painter.addMarkerDecorableSeries(this);
        markerPainter = painter;

    }
}
