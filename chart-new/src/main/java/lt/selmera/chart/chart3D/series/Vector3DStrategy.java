package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart3D.engine.Cone3D;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Pole3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.Shape3D;
import lt.selmera.chart.chart3D.engine.Transformation3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.style.tags.VectorPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;

/**
 * Draws each point of a 3D vector series as an arrow from its begin (KEY, VALUE, EXTENT on the X,
 * Y and Z axes) to its end (EXTRA, EXTRA2, EXTRA3): a pole painted with the "pole" tag, ending in
 * a cone painted with the "cone" tag. Points with a null coordinate are skipped. The recorded
 * ranges are mapped positions and cover both ends.
 */
public class Vector3DStrategy<ChartProjector extends Projector> extends AbstractVector3DStrategy<ChartProjector> {
	private static final long serialVersionUID = 1L;

	/**
	 * Widths of the pole and the cone and the cone's length, as parts of the chart's cube. The
	 * cone takes at most half of a short vector.
	 */
	protected double poleWidth = 0.02;
	protected double coneWidth = 0.06;
	protected double coneLength = 0.1;

	private Pole3D pole;
	private Cone3D cone;

	@Override
	public void draw(AbstractGraphics g, Projector projector, PlaneMapper3D mapper, HotSpotMap hotSpotMap,
			boolean antialias, Style style, Object baseValue, Vector3DSeries series) {
		super.draw(g, projector, mapper, hotSpotMap, antialias, style, baseValue, series);
		if (pole == null) {
			pole = new Pole3D();
			cone = new Cone3D();
		}
		ChartObjectsMap objectsMap = series.getChart().container().getChartObjectsMap();
		for (int i = 0; i < model.getPointCount(); i++) {
			Point3D begin = getPoint(i, DataColumnType.KEY, DataColumnType.VALUE, DataColumnType.EXTENT);
			Point3D end = getPoint(i, DataColumnType.EXTRA, DataColumnType.EXTRA2, DataColumnType.EXTRA3);
			if (begin == null || end == null)
				continue;
			minMaxValues.get(DataColumnType.KEY).setMinMax(begin.x);
			minMaxValues.get(DataColumnType.KEY).setMinMax(end.x);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(begin.y);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(end.y);
			minMaxValues.get(DataColumnType.EXTENT).setMinMax(begin.z);
			minMaxValues.get(DataColumnType.EXTENT).setMinMax(end.z);

			int id = objectsMap.generateNextId();
			if (!drawArrow(g, i, begin, end, id))
				continue;
			if (!(hotSpotMap instanceof NullHotSpotMap)) {
				double x0 = series.getChart().getX(), y0 = series.getChart().getY();
				Polygon2D line = new Polygon2D();
				planePoint = projectPoint(projector, tempPoint, planePoint, begin.x, begin.y, begin.z);
				line.addPoint(planePoint.x + x0, planePoint.y + y0);
				planePoint = projectPoint(projector, tempPoint, planePoint, end.x, end.y, end.z);
				line.addPoint(planePoint.x + x0, planePoint.y + y0);
				Polygon2D area = ShapePainter.calculateSelection(line);
				hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, i), area, id);
				objectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT, area, id);
			}
		}
	}

	/**
	 * The mapped position of a point's three columns, or null when one of them is null.
	 */
	private Point3D getPoint(int i, DataColumnType x, DataColumnType y, DataColumnType z) {
		Object vx = model.getValueAt(x, i), vy = model.getValueAt(y, i), vz = model.getValueAt(z, i);
		if (vx == null || vy == null || vz == null)
			return null;
		return new Point3D(xMapper.map(vx), yMapper.map(vy), zMapper.map(vz));
	}

	/**
	 * Builds the pole and cone along y in the chart's visible proportions and turns them onto the
	 * vector; false when begin and end coincide.
	 */
	private boolean drawArrow(AbstractGraphics g, int i, Point3D begin, Point3D end, int id) {
		Projector3D p3 = (Projector3D) projector;
		double[] s = { p3.getChartScaleX() * p3.getViewScaleX(), p3.getChartScaleY() * p3.getViewScaleY(),
				p3.getChartScaleZ() * p3.getViewScaleZ() };
		double[] d = { end.x - begin.x, end.y - begin.y, end.z - begin.z };
		double[] u = { d[0] * s[0], d[1] * s[1], d[2] * s[2] };
		double length = Math.sqrt(u[0] * u[0] + u[1] * u[1] + u[2] * u[2]);
		if (length == 0)
			return false;
		for (int k = 0; k < 3; k++)
			u[k] /= length;
		// a and b span the cross-section, so that (a, u, b) turns like (x, y, z)
		double[] a = Math.abs(u[1]) < 0.9 ? cross(u, new double[] { 0, 1, 0 }) : cross(u, new double[] { 1, 0, 0 });
		double n = Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
		for (int k = 0; k < 3; k++)
			a[k] /= n;
		double[] b = cross(a, u);
		double[][] m = new double[4][4];
		double[] origin = { begin.x, begin.y, begin.z };
		for (int k = 0; k < 3; k++) {
			m[k][0] = a[k] / s[k];
			m[k][1] = d[k] / length;
			m[k][2] = b[k] / s[k];
			m[k][3] = origin[k];
		}
		m[3][3] = 1;
		Transformation3D t = new Transformation3D(m);
		double head = Math.min(coneLength, length / 2);
		pole.setBounds(-poleWidth / 2, 0, -poleWidth / 2, poleWidth / 2, length - head, poleWidth / 2);
		cone.setBounds(-coneWidth / 2, length - head, -coneWidth / 2, coneWidth / 2, length, coneWidth / 2);
		paint(g, pole, t, i, VectorPaintTags.POLE, id);
		paint(g, cone, t, i, VectorPaintTags.CONE, id);
		return true;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void paint(AbstractGraphics g, Shape3D shape, Transformation3D t, int i, VectorPaintTags tag, int id) {
		shape.setDrawTransformation(t, 0, 0, 0);
		shape.setSelectionId(id);
		shape.draw(i, g, projector, mapper, tag, style, paintMode, false);
	}

	private static double[] cross(double[] p, double[] q) {
		return new double[] { p[1] * q[2] - p[2] * q[1], p[2] * q[0] - p[0] * q[2], p[0] * q[1] - p[1] * q[0] };
	}

	@Override
	public void dispose() {
		// References are released only while dirty, so a second call does nothing.
		if (dirty) {
			if (pole != null) {
				pole.dispose();
				cone.dispose();
			}
			metaModel = null;
			model = null;
			style = null;
			xMapper = null;
			yMapper = null;
			zMapper = null;
			dirty = false;
		}
	}
}
