/*
 * Paints a radar series as one closed polygon. draw asks the subclass for the polygon through
 * getPolygon, fills and then outlines it with ShapePainter using the series paint mode and the
 * style, and finally registers the polygon in the chart's object map under the default tag. The
 * class keeps no fields, so nothing carries over between calls.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractRadarMapper;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Polygon2D;

public abstract class AbstractRadarStrategy<ChartProjector extends Projector> implements AbstractStrategy,
                                                                                         Serializable {

    private static final long serialVersionUID = 2808422218709570927L;

    /**
     * Returns null because this strategy stores no model. draw passes the series' data model
     * straight to getPolygon instead.
     */
    public ArrayDataModel getModel() {
        return null;
    }

    public void draw(AbstractGraphics g, ChartProjector projector, AxisMapper mapper, HotSpotMap hotSpotMap, Style style, RadarSeries radarSeries) {
        ChartObjectsMap chartObjectsMap = radarSeries.getChart().container().getChartObjectsMap();
        // The casts require a radar mapper and a ChartDataModel. Any other type makes draw throw
        // ClassCastException before anything is painted.
        Polygon2D polygon = getPolygon(projector,
                                       (AbstractRadarMapper) mapper,
                                       (ChartDataModel) radarSeries.getDataModel());

        ShapePainter.paintFill(g,
                               SeriesPaintTags.DEFAULT,
                               radarSeries.getPaintMode(),
                               polygon,
                               style);

        // The outline is drawn after the fill, so it stays visible on top of the fill.
        ShapePainter.paintOutline(g,
                                  SeriesPaintTags.DEFAULT,
                                  polygon,
                                  style);

        // The same polygon that was painted is mapped, so the area that responds to the series
        // matches the drawn shape.
        chartObjectsMap.mapChartObject(radarSeries, SeriesPaintTags.DEFAULT, polygon);
    }

    public abstract Polygon2D getPolygon(ChartProjector p, AbstractRadarMapper mapper, ChartDataModel model);
}
