package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.style.tags.VectorPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Draws each point of a vector series as an arrow from (key, value) to (extent, extra): a shaft
 * painted with the "pole" tag ending in a head painted with the "cone" tag, as the legend symbol
 * shows it. Points with a null coordinate are skipped. The recorded key and value ranges are the
 * data values of both ends.
 */
public class VectorStrategy extends AbstractVectorStrategy<Projector2D> {
	private static final long serialVersionUID = 1L;

	/**
	 * Half the shaft's width, the head's length and half its width, in pixels. The head takes at
	 * most half of a short arrow.
	 */
	protected double poleWidth = 1.5, coneLength = 10, coneWidth = 4.5;

	private final Point2D tempPoint = new Point2D();

	@Override
	public void draw(AbstractGraphics g, Projector2D projector, PlaneMapper mapper, HotSpotMap hotSpotMap,
			Style style, Object baseValue, VectorSeries vector) {
		super.draw(g, projector, mapper, hotSpotMap, style, baseValue, vector);
		ChartObjectsMap objectsMap = vector.getChart().container().getChartObjectsMap();
		for (int i = 0; i < model.getPointCount(); i++) {
			Object[] v = { model.getValueAt(DataColumnType.KEY, i), model.getValueAt(DataColumnType.VALUE, i),
					model.getValueAt(DataColumnType.EXTENT, i), model.getValueAt(DataColumnType.EXTRA, i) };
			if (v[0] == null || v[1] == null || v[2] == null || v[3] == null)
				continue;
			double bx = xMapper.map(v[0]), by = yMapper.map(v[1]), ex = xMapper.map(v[2]), ey = yMapper.map(v[3]);
			minMaxValues.get(DataColumnType.KEY).setMinMax(v[0]);
			minMaxValues.get(DataColumnType.KEY).setMinMax(v[2]);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(v[1]);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(v[3]);
			Point2D begin = projectPoint(projector, tempPoint, new Point2D(), bx, by);
			Point2D end = projectPoint(projector, tempPoint, new Point2D(), ex, ey);
			double dx = end.x - begin.x, dy = end.y - begin.y, length = Math.sqrt(dx * dx + dy * dy);
			if (length == 0)
				continue;
			// u runs along the arrow, (-uy, ux) across it
			double ux = dx / length, uy = dy / length;
			double head = Math.min(coneLength, length / 2), nx = end.x - ux * head, ny = end.y - uy * head;
			Polygon2D pole = new Polygon2D();
			pole.addPoint(begin.x - uy * poleWidth, begin.y + ux * poleWidth);
			pole.addPoint(nx - uy * poleWidth, ny + ux * poleWidth);
			pole.addPoint(nx + uy * poleWidth, ny - ux * poleWidth);
			pole.addPoint(begin.x + uy * poleWidth, begin.y - ux * poleWidth);
			pole.close();
			Polygon2D cone = new Polygon2D();
			cone.addPoint(nx - uy * coneWidth, ny + ux * coneWidth);
			cone.addPoint(end.x, end.y);
			cone.addPoint(nx + uy * coneWidth, ny - ux * coneWidth);
			cone.close();
			ShapePainter.paintFill(g, VectorPaintTags.POLE, vector.getPaintMode(), pole, style, i);
			ShapePainter.paintOutline(g, VectorPaintTags.POLE, pole, style, i);
			ShapePainter.paintFill(g, VectorPaintTags.CONE, vector.getPaintMode(), cone, style, i);
			ShapePainter.paintOutline(g, VectorPaintTags.CONE, cone, style, i);
			if (!(hotSpotMap instanceof NullHotSpotMap)) {
				Polygon2D line = new Polygon2D();
				line.addPoint(begin.x, begin.y);
				line.addPoint(end.x, end.y);
				Polygon2D area = ShapePainter.calculateSelection(line);
				hotSpotMap.mapEntity(new IndexedChartElementEntity(vector, metaModel, model, i), area);
				objectsMap.mapChartObject(vector, SeriesPaintTags.DEFAULT, area);
			}
		}
	}
}
