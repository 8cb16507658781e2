/*
 * Draws each event of an EventSeries as a horizontal line from its start to its end at the height
 * of its value, with optional start and end markers, and records the screen area each drawn event
 * covers. Model values go through the series' x and y axis mappers into normalized 0..1
 * coordinates, then through the plane mapper and projector to screen points. For each drawn event
 * a hit rectangle is built around the line and markers, stored in the series' clip list under the
 * event index and, outside draft mode, registered with the hot spot map. The loop stops at the
 * first event whose start maps past 1, so no later event is drawn.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AbstractDrawingStrategy;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.Style;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;

public class EventDrawingStrategy extends AbstractDrawingStrategy {
    /**
     * The element must be an EventSeries backed by an EventChartDataModel, or the casts below
     * throw; a null element draws nothing.
     */
    public void draw(AbstractChartSeries element, Graphics g,
            HotSpotMap hotSpotMap, Projector projector) {
        if (element == null)
            return;

        Rectangle bounds = projector.getProjectionArea();

        Point start = new Point();
        Point stop = new Point();

        PlaneMapper mapper = ((EventSeries) element).mapper;
        IndexedClipList clipList = ((EventSeries) element).clipList;

        // Both points are reused as output buffers by mapper.map for every event, so their initial
        // coordinates never matter.
        NormalizedPoint startPoint  = mapper.map(0, 0);
        NormalizedPoint stopPoint  = mapper.map(0, 0);
        EventChartDataModel model = (EventChartDataModel)element.getDataModel();
        Style style = element.style;
        Marker startMarker = (Marker) style.getObject("startMarker");
        Marker endMarker = (Marker) style.getObject("endMarker");
        g.setColor(style.getForeground());
        Object stroke = style.getStroke();
        Rectangle r1 = new Rectangle();
        int valueCount = model.getValueCount();
        for (int i = 0; i < valueCount; i++) {
            // An event missing its start, end or value is skipped, so it gets no line, no clip
            // entry and no hot spot.
            if (model.getEventStart(i) == null
                    || model.getEventEnd(i) == null
                    || model.getEventValue(i) == null) {
                continue;
            }
            AxisMapper xamapper = ((EventSeries) element).getXMapper();
            AxisMapper yamapper = ((EventSeries) element).getYMapper();
            double eventStart = xamapper.map(model.getEventStart(i));
            double eventEnd = xamapper.map(model.getEventEnd(i));
            double eventValue = yamapper.map(model.getEventValue(i));

            // An event ending left of the visible range, or whose value lies outside 0..1
            // vertically, is skipped; an event ending past 1 is still drawn, clipped.
            if (eventEnd < 0 || eventValue < 0 || eventValue > 1) {
                continue;
            }
            if (eventStart > 1) {
                break;
            }
            // calculate temporary values with default start and stop point values 0 and 1
            projector.project(mapper.map(Math.max(eventStart, 0), eventValue, startPoint), start);
            // Start is clamped to 0 and end to 1, so an event mapped to -0.2..1.3 is drawn across
            // 0..1 only.
            projector.project(mapper.map(Math.min(eventEnd, 1), eventValue, stopPoint), stop);

            // Selection is a per-event flag stored in the style under the event index as a string
            // key; only the value 1 switches to the "focus" stroke and color.
            if (style.getFlag(i + "", "selection") == 1) {
                // selection flag is TRUE
                // set style for selected points
                Graphics2DFallback.strategy.setStroke(g,style.getStroke("focus"));
                g.setColor(style.getForeground("focus"));
                g.drawLine(start.x, start.y, stop.x, stop.y);
            } else {
                // selection flag is UNDEFINED or FALSE
                // set style for unselected or not defined points
                Graphics2DFallback.strategy.setStroke(g,stroke);
                g.setColor(style.getForeground(i + ""));
                g.drawLine(start.x, start.y, stop.x, stop.y);
                Graphics2DFallback.strategy.setStroke(g,null);
            }

            ChartEntity ce = ((EventSeries) element).getEventEntity(i);

            // The hit rectangle begins as a 3-pixel band centred on the line, from start.y - 1 and
            // as wide as the clamped line; marker bounds are then added to it.
            r1.x = start.x;
            r1.y = start.y - 1;
            r1.width = stop.x - start.x;
            r1.height = 3;
            if (startMarker != null) {
                // The start marker appears only when the real start is visible, and it is placed
                // at the unclamped start rather than the clamped line end.
                if (eventStart >= 0) {
                    mapper.map(eventStart, eventValue, startPoint);
                    startMarker.setLocation(projector, startPoint);

                    startMarker.setEntity(ce);

                    startMarker.prepare(g);
                    // The marker instance comes from the style and is shared by every event, so
                    // its colors are switched to the focus colors only for this draw and then
                    // restored.
                    if(startMarker instanceof SimpleMarkerBase) {
                        Color oldBackground = ((SimpleMarkerBase) startMarker).getFillColor();
                        Color oldForeground = ((SimpleMarkerBase) startMarker).getOutlineColor();
                        if(style.getFlag(i + "", "selection") == 1) {
                            ((SimpleMarkerBase) startMarker).setFillColor(style.getBackground("focus"));
                            ((SimpleMarkerBase) startMarker).setOutlineColor(style.getForeground("focus"));
                        }
                        startMarker.draw(g);
                        ((SimpleMarkerBase) startMarker).setFillColor(oldBackground);
                        ((SimpleMarkerBase) startMarker).setOutlineColor(oldForeground);
                    }
                    else {
                        startMarker.draw(g);
                    }
                    r1.add(startMarker.getBounds());
                    // Reset comes after the bounds are read, since the same marker is placed again
                    // for the next event.
                    startMarker.reset();
                }
            }
            if (endMarker != null) {
                // Likewise, the end marker appears only when the real end lies within the visible
                // range.
                if (eventEnd <= 1) {
                    mapper.map(eventEnd, eventValue, stopPoint);
                    endMarker.setLocation(projector, stopPoint);

                    endMarker.setEntity(ce);

                    endMarker.prepare(g);
                    if(endMarker instanceof SimpleMarkerBase) {
                        Color oldBackground = ((SimpleMarkerBase) endMarker).getFillColor();
                        Color oldForeground = ((SimpleMarkerBase) endMarker).getOutlineColor();
                        if(style.getFlag(i + "", "selection") == 1) {
                            ((SimpleMarkerBase) endMarker).setFillColor(style.getBackground("focus"));
                            ((SimpleMarkerBase) endMarker).setOutlineColor(style.getForeground("focus"));
                        }
                        endMarker.draw(g);
                        ((SimpleMarkerBase) endMarker).setFillColor(oldBackground);
                        ((SimpleMarkerBase) endMarker).setOutlineColor(oldForeground);
                    }
                    else {
                        endMarker.draw(g);
                    }
                    r1.add(endMarker.getBounds());
                    endMarker.reset();
                }
            }

            // EventSeries reads these entries to find repaint areas and to decide which events can
            // be picked as nearest.
            clipList.setClip(i, r1);

            // In draft mode no hot spots are registered, so events drawn then cannot be found
            // through the hot spot map.
            if (!element.chart().isDraftMode()) {
                // The pick area is cut down to the projection area, and the line's midpoint is
                // also mapped to the same entity.
                Rectangle pickRect = bounds.intersection(r1);
                Point center = new Point((stop.x + start.x) / 2, start.y);

                hotSpotMap.mapEntity(ce, pickRect);
                hotSpotMap.mapEntity(ce, center);

            }
        }
    }

}
