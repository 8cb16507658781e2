/*
 * A chart series of events, each a span from a start to an end at a value, read from an
 * EventChartDataModel. Painting is handed to a replaceable drawing strategy, by default
 * EventDrawingStrategy, which refills the transient clip list with each drawn event's screen
 * rectangle. eventBounds repeats the same geometry without painting to find areas to repaint when
 * data changes, and getNearestChildEntity uses the clip list so that only events drawn on the last
 * paint can be picked. Every geometry method goes through getProjector, which narrows the chart's
 * projection area to the axis mappers' projection ranges.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AbstractDrawingStrategy;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.IndexedDataModelChangeEvent;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendSegmentSymbol;
import lt.selmera.chart.util.Graphics2DFallback;

public class EventSeries extends AbstractChartSeries {

    /**
     * Holds one screen rectangle per drawn event, keyed by model index; draw clears it and the
     * strategy refills it, so it only reflects the last paint.
     */
    transient IndexedClipList clipList = new IndexedClipList();
    protected final EventChartDataModel model;
    protected final PlaneMapper mapper;
    /**
     * setDrawStrategy and draw are both synchronized, so the strategy cannot be swapped in the
     * middle of a paint.
     */
    private AbstractDrawingStrategy drawStrategy = new EventDrawingStrategy();

    /**
     * xMapper and yMapper are inherited fields. The foreground falls back to the series color only
     * when the style has none, and the legend symbol is built last so it sees that color.
     */
    public EventSeries(EventChartDataModel model, PlaneMapper mapper,AxisMapper xamapper, AxisMapper yamapper) {
        super(model);
        style.setTag("eventSeries");
        this.model = model;
        this.mapper = mapper;
        this.xMapper = xamapper;
        this.yMapper = yamapper;
        if (style.getForeground() == null)
            style.setForeground(getSeriesColor());
        initLegendSymbol();
    }

    /**
     * Uses a fresh PlaneMapper2D and the axes' own mappers.
     */
    public EventSeries(EventChartDataModel model, Axis2D xAxis, Axis2D yAxis) {
        this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
    }

    protected void initLegendSymbol() {
        symbol = new LegendSegmentSymbol(style);
        symbol.setReferencedEntity(this);
    }

    /**
     * Both markers are read back from the style on every draw and bounds pass, so a change shows
     * on the next repaint; each instance is shared by all events.
     */
    public void showMarkers(Marker start, Marker end) {
        style.setObject("startMarker", start);
        style.setObject("endMarker", end);
    }

    public void setColor(Color color) {
        style.setForeground(color);
    }

    public void setBackground(Color color) {
        style.setBackground(color);
    }

    /**
     * Indexed changes repaint only the affected area; any other event, or an action code not
     * listed, repaints the whole series. Action 1 measures the changed events from the current
     * model before shifting the clip list; action 2 repaints the old clip area before dropping
     * those entries; action 3 repaints the union of the old clip area and the newly measured one,
     * so both the old and new positions are redrawn.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
        if (event instanceof IndexedDataModelChangeEvent) {
            IndexedDataModelChangeEvent ide = (IndexedDataModelChangeEvent) event;
            switch (ide.getAction()) {
                case 1:
                    repaint(eventBounds(ide.getFirstIndex(), ide.getLastIndex()));
                    clipList.insert(ide.getFirstIndex(), ide.getLastIndex());
                    return;
                case 2:
                    repaint(clipList.clipBounds(ide.getFirstIndex(), ide.getLastIndex()));
                    clipList.remove(ide.getFirstIndex(), ide.getLastIndex());
                    return;
                case 3:
                    repaint(mergeRectangles(clipList.clipBounds(ide.getFirstIndex(), ide.getLastIndex()),
                            eventBounds(ide.getFirstIndex(), ide.getLastIndex())));
                    return;
            }
        }
        repaint();
    }

    /**
     * Measures the union of screen rectangles for events min..max using the same geometry as
     * EventDrawingStrategy, but markers are only prepared, never drawn. The range is clamped to
     * the model, so min = -3 and max = 100 with 10 events covers indices 0..9. Returns null when
     * no event in the range is visible.
     */
    Rectangle eventBounds(int min, int max) {
        // This graphics is only needed so the markers can prepare and report their bounds; it is
        // disposed before returning.
        Graphics g = chart().container().getUpdateGraphics();
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        Projector2D projector = (Projector2D)getProjector();
        Marker startMarker = (Marker) style.getObject("startMarker");
        Marker endMarker = (Marker) style.getObject("endMarker");
        min=Math.max(0, min);
        max=Math.min(model.getValueCount()-1, max);
        Point start = new Point();
        Point stop = new Point();
        NormalizedPoint startPoint  = mapper.map(0, 0);
        NormalizedPoint stopPoint  = mapper.map(0, 0);
        Rectangle r1 = new Rectangle();
        Rectangle result = null;

        for (int i = min; i <= max; i++) {
            if (model.getEventStart(i) == null
                    || model.getEventEnd(i) == null
                    || model.getEventValue(i) == null) {
                continue;
            }
            double eventStart = xMapper.map(model.getEventStart(i));
            double eventEnd = xMapper.map(model.getEventEnd(i));
            double eventValue = yMapper.map(model.getEventValue(i));

            if (eventEnd < 0 || eventValue < 0 || eventValue > 1) {
                continue;
            }
            // Stops at the first event starting past the right edge, as drawing does, so the
            // measured area matches what was painted.
            if (eventStart > 1) {
                break;
            }

            projector.project(mapper.map(Math.max(eventStart, 0), eventValue, startPoint), start);
            projector.project(mapper.map(Math.min(eventEnd, 1), eventValue, stopPoint), stop);


            ChartEntity ce = getEventEntity(i);

            r1.x = start.x;
            r1.y = start.y-1;
            r1.width = stop.x - start.x;
            r1.height = 3;
            if (startMarker != null) {
                if (eventStart >= 0) {
                    mapper.map(eventStart, eventValue, startPoint);
                    startMarker.setLocation(projector, startPoint);
                    startMarker.setEntity(ce);
                    startMarker.prepare(g);
                    r1.add(startMarker.getBounds());
                    startMarker.reset();
                }
            }
            if (endMarker != null) {
                if (eventEnd <= 1) {
                    mapper.map(eventEnd, eventValue, stopPoint);
                    endMarker.setLocation(projector, stopPoint);
                    endMarker.setEntity(ce);
                    endMarker.prepare(g);
                    r1.add(endMarker.getBounds());
                    endMarker.reset();
                }
            }
            // The first visible event seeds the result; adding r1 to a copy of itself leaves it
            // unchanged.
            if (result == null) {
                result = new Rectangle(r1);
            }
            result.add(r1);
        }
        g.dispose();
        return result;
    }

    /**
     * Hot spots and clip entries from the previous paint are cleared first, so an event that is no
     * longer drawn cannot still be picked.
     */
    public synchronized void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
        hotSpotMap.clearEntity(this);
        clipList.clear();
        Projector projector = getProjector();

        drawStrategy.draw(this, g, hotSpotMap, projector);
    }

    /**
     * Each call builds a new entity from this series, the model and the index.
     */
    public ChartEntity getEventEntity(int index) {
        return new IndexedChartElementEntity(this, model, index);
    }

    /**
     * Works on a clone of the chart projector, so narrowing the area does not change the chart's
     * own projector. For y, with area y = 0, height = 200 and a projection range of 0.5..1: y = 0
     * + 200 - 200 * 1 = 0 and height = 200 * 0.5 = 100, the top half.
     */
    public Projector getProjector() {
        Projector projector = (Projector)chart().projector().clone();
        Rectangle bounds = projector.getProjectionArea();

        if (yMapper != null) {
            bounds.y = (int) (bounds.y + bounds.height
                    - bounds.height * yMapper.getProjectionRange().getMaximum());
            bounds.height = (int) (bounds.height * (yMapper.getProjectionRange().getMaximum()
                    - yMapper.getProjectionRange().getMinimum()));
        }
        if (xMapper != null) {
            bounds.x = (int) (bounds.x + bounds.width
                    - bounds.width * xMapper.getProjectionRange().getMaximum());
            bounds.width = (int) (bounds.width * (xMapper.getProjectionRange().getMaximum()
                    - xMapper.getProjectionRange().getMinimum()));
        }

        projector.setProjectionArea(bounds);
        return projector;
    }

    /**
     * Tolerates nulls: returns the other rectangle when one is null, and null only when both are.
     */
    static Rectangle mergeRectangles(Rectangle a, Rectangle b) {
        return a == null ? b : b == null ? a : a.union(b);
    }

    /**
     * p is in screen coordinates; a point outside the chart's full projection area yields null.
     * Unlike drawing, the ends here are not clamped. Inside the event's x span the distance is
     * vertical only; beyond it, the distance is measured to the nearer endpoint. With start
     * (10,50), stop (90,50) and p (95,53), dist = sqrt(25 + 9) ≈ 5.83. Only events with a clip
     * entry count, and the strict comparison keeps the lowest index on ties.
     */
    public ChartEntity getNearestChildEntity(Point p) { // p is in screen
        final Projector projector = getProjector();

        Rectangle rectangle = chart().projector().getProjectionArea();
        if (!rectangle.contains(p)) {
            return null;
        }
        ChartEntity result = null;
        Point start = new Point();
        Point stop = new Point();
        NormalizedPoint np = mapper.map(0, 0);
        int count = model.getValueCount();
        double distance = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            if (model.getEventValue(i) == null || model.getEventStart(i) == null || model.getEventEnd(i) == null) {
                continue;
            }
            double eventStart = xMapper.map(model.getEventStart(i));
            double eventEnd = xMapper.map(model.getEventEnd(i));
            double eventValue = yMapper.map(model.getEventValue(i));

            projector.project(mapper.map(eventStart, eventValue, np), start);
            projector.project(mapper.map(eventEnd, eventValue, np), stop);

            double dist = Double.MAX_VALUE;
            if (start.x <= p.x && p.x <= stop.x) {
                dist = Math.abs(p.y - start.y);
            }
            else if (p.x < start.x) {
                dist = Math.sqrt((start.x - p.x) * (start.x - p.x)
                        + (start.y - p.y) * (start.y - p.y));
            } else {
                dist = Math.sqrt((stop.x - p.x) * (stop.x - p.x)
                        + (stop.y - p.y) * (stop.y - p.y));
            }
            if (dist < distance) {
                if (clipList.clipBounds(i, i) != null) {
                    distance = dist;
                    result = getEventEntity(i);
                }
            }
        }
        return result;
    }

    public AbstractDrawingStrategy getDrawStrategy() {
        return drawStrategy;
    }

    public synchronized void setDrawStrategy(AbstractDrawingStrategy strategy) {
        this.drawStrategy = strategy;
    }

    /**
     * The strategy's entry is used when it gives one; if the strategy is null or returns null, the
     * superclass entry is used. The strategy is asked twice when it does give one.
     */
    public Legend.Entry createLegendEntry() {
        if (drawStrategy != null) {
            if (drawStrategy.createLegendEntry(style, getName()) == null) {
                return super.createLegendEntry();
            }
            return drawStrategy.createLegendEntry(style, getName());
        }
        return super.createLegendEntry();
    }

    /**
     * Uses the same fallback rule as createLegendEntry, applied to the array form.
     */
    public Legend.Entry[] createLegendEntries() {
        if (drawStrategy != null) {
            if (drawStrategy.createLegendEntries(style, getName()) == null) {
                return super.createLegendEntries();
            }
            return drawStrategy.createLegendEntries(style, getName());
        }
        return super.createLegendEntries();
    }
}
