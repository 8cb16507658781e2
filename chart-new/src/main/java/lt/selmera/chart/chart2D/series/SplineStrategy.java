/*
 * Draws a line series as smoothed curves. The visible points, plus up to ten more on each side,
 * are split into runs at null entries, and each run of at least two points is fed to a spline
 * whose output is projected into one polygon. drawLine builds these runs for the series and, when
 * stacked, for the bottom model through a cloned spline. drawLineAndFill then paints each outline,
 * closes it into a fill against the base value or the bottom curve, and registers it for hit
 * testing. Runs that bridge a null gap are painted with the NULL tag.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.AbstractSpline;
import lt.selmera.math.CubicSplineReal;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

public class SplineStrategy<ChartProjector extends Projector> extends LineStrategy<ChartProjector> {
	private static final long serialVersionUID = -6277097204571977832L;

	/**
	 * Receives each run's data in turn, so after drawing it holds the last run of two or more
	 * points; getYValue, getYValues and getLinePointByX interpolate against that run.
	 */
	protected AbstractSpline splineStrategy;
	protected int step = 20;
	/**
	 * Clone of splineStrategy used for the bottom curve of stacked series, so that curve does not
	 * overwrite the main spline's data.
	 */
	private AbstractSpline bottomSpline;
	/**
	 * Scratch values written by addPoint: the mapped coordinate, along the line direction, of the
	 * first and latest generated point of the run being built.
	 */
	protected Double start = null, end = 0.0;

	public SplineStrategy() {
		setSplineStrategy(new CubicSplineReal());
	}

	@Override
	protected void drawLine(AbstractGraphics g, AbstractLineSeries<ChartProjector> series) {
		determineLineDirection();
		List<SplinePolygon> splines = calculatePoints(g, splineStrategy, model, pseudoModel);
		List<SplinePolygon> bottomSplines = null;

		if (isStacked()) {
			bottomSplines = calculatePoints(g, bottomSpline, ((StackedDataModel) model).getBottomModel(),
					pseudoModel.getBottomPseudoModel());
		}

		if (splines != null) {
			int sz = splines.size();
			for (int i = 0; i < sz; i++) {
				// Bottom runs are matched by index, so the bottom model is expected to split into
				// as many runs as the main model.
				drawLineAndFill(g, projector, splines.get(i), bottomSplines == null ? null : bottomSplines.get(i),
						series);
			}
		}
	}

	/**
	 * Returns one SplinePolygon per run; a run of fewer than two points keeps a null polygon,
	 * which drawLineAndFill skips.
	 */
	protected List<SplinePolygon> calculatePoints(AbstractGraphics g, AbstractSpline splineStrategy,
			ArrayDataModel model, PseudoArrayDataModel pseudoModel) {
		tempPoint = mapper.map(0, 0, tempPoint);

		boolean insertPoint = false;
		boolean newGroup = true;

		ArrayList<ArrayList<Double>> xListGroup = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Double>> yListGroup = new ArrayList<ArrayList<Double>>();
		ArrayList<SplinePolygon> polygons = new ArrayList<SplinePolygon>();
		int group = -1;

		// The ten extra points on each side let off-screen neighbours shape the curve near the
		// plot edges; both bounds are clamped to 0 and the point count.
		int start = Math.max(0, getStartIndex() - 10);

		int end = Math.min(model.getPointCount(), getEndIndex() + 10);

		int i = start;
		while (i < end) {
			if (newGroup) {
				xListGroup.add(new ArrayList<Double>());
				yListGroup.add(new ArrayList<Double>());
				group++;
				newGroup = false;
				polygons.add(new SplinePolygon(insertPoint));

			}

			// Points with a null key or value never enter a run; without showNullValues they are
			// simply skipped, so the curve joins their neighbours inside one run.
			if (!(pseudoModel.containsNulls(DataColumnType.KEY, i) || pseudoModel.containsNulls(DataColumnType.VALUE, i))) {
				xListGroup.get(group).add(
						xMapper.map(model.getValueAt(DataColumnType.KEY, i)));
				yListGroup.get(group).add(
						yMapper.map(model.getValueAt(DataColumnType.VALUE, i)));
				i++;
			} else {
				if (showNullValues) {
					if (!insertPoint) {
						if (xListGroup.get(group).isEmpty()) {
							i++;
							continue;
						}
						newGroup = true;
						insertPoint = true;
						// step back so the last valid point also opens the null segment
						--i;
						continue;
					}
					i++;
					continue;
				}
				i++;
			}
			// In a null run the first valid point after the gap has just been added; if the next
			// index is valid, --i makes that point also open the next regular run. Valid A, null
			// N, valid B and C give runs [..A], null [A, B] and [B, C..].
			if (insertPoint
					&& !(pseudoModel.containsNulls(DataColumnType.KEY, i) || pseudoModel.containsNulls(
							DataColumnType.VALUE, i)) && i < end) {
				insertPoint = false;
				newGroup = true;
				--i;
			}
		}

		for (i = 0; i < xListGroup.size(); i++) {
			// These are the fields, shadowed here by the local index bounds; addPoint refills them
			// from null for each run.
			this.start = null;
			this.end = null;
			if (splineStrategy == null)
				throw new IllegalArgumentException(
						"You haven't set an appropriate Spline strategy in the constructor.");

			ArrayList<Double> xList = xListGroup.get(i);
			double[] x = new double[xList.size()];
			for (int j = 0; j < x.length; j++) {
				x[j] = xList.get(j);
			}

			ArrayList<Double> yList = yListGroup.get(i);
			double[] y = new double[yList.size()];
			for (int j = 0; j < y.length; j++) {
				y[j] = yList.get(j);
			}

			if (x.length >= 2) {
				splineStrategy.setData(x, y, x.length, step);
				Polygon2D line = new Polygon2D();
				for (Point2D point : splineStrategy.getLines()) {
					double px = point.x;
					double py = point.y;
					addPoint(projector, tempPoint, planePoint, line, px, py);
				}

				if (cachingEnabled) {
					final int sz = line.size();
					if (sz > 0) {
						line = cacheLines(line.getXpoints(), line.getYpoints(), sz);
					}
				}

				SplinePolygon splinePolygon = polygons.get(i);
				splinePolygon.setEnd(this.end);
				splinePolygon.setStart(this.start);
				splinePolygon.setPolygon(line);
			}
		}
		xListGroup.clear();
		yListGroup.clear();
		return polygons;
	}

	/**
	 * Widens the key and value ranges, projects the point and appends it, then records y for
	 * vertical lines or x otherwise, keeping the first value in start and the latest in end.
	 */
	protected void addPoint(Projector p, GeneralPoint tempPoint, Point2D planePoint, Polygon2D line, double x, double y) {
		minMaxValues.get(DataColumnType.KEY).setMinMax(x);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(y);
		p.project(mapper.map(x, y, tempPoint), planePoint);
		line.addPoint(planePoint.x, planePoint.y);

		if (lineOrientation == Orientation.VERTICAL) {
			if (start == null) {
				start = y;
			}
			end = y;
		} else {
			if (start == null) {
				start = x;
			}
			end = x;
		}

	}

	protected void drawLineAndFill(AbstractGraphics g, Projector p, SplinePolygon polygon,
			SplinePolygon bottomPolygons, AbstractLineSeries<ChartProjector> sd) {
		tempPoint = mapper.map(0, 0, tempPoint);
		if (polygon.polygon != null && polygon.polygon.size() > 1) {
			Polygon2D fillLine = new Polygon2D(polygon.polygon.getXpoints(), polygon.polygon.getYpoints(), polygon.polygon.size());
			if (!isStacked()) {
				if (lineOrientation == Orientation.VERTICAL) {
					// The base is mapped and clamped to [0, 1], so a base mapping to -0.3 closes
					// the fill at 0. The two added points go from the run's end back to its start
					// at that base.
					double projectedXValue = Math.max(Math.min(xMapper.map(baseValue), 1), 0);
					minMaxValues.get(DataColumnType.KEY).setMinMax(projectedXValue);

					p.project(mapper.map(projectedXValue, polygon.end, tempPoint), planePoint);
					fillLine.addPoint(planePoint.x, planePoint.y);

					p.project(mapper.map(projectedXValue, polygon.start, tempPoint), planePoint);
					fillLine.addPoint(planePoint.x, planePoint.y);
				} else {
					double projectedYValue = Math.max(Math.min(yMapper.map(baseValue), 1), 0);
					minMaxValues.get(DataColumnType.VALUE).setMinMax(projectedYValue);

					p.project(mapper.map(polygon.end, projectedYValue, tempPoint), planePoint);
					fillLine.addPoint(planePoint.x, planePoint.y);

					p.project(mapper.map(polygon.start, projectedYValue, tempPoint), planePoint);
					fillLine.addPoint(planePoint.x, planePoint.y);
				}
			} else {
				Point2D tp = new Point2D();
				// Stacked areas close by walking the bottom curve backwards, so the shape runs
				// along the top and returns along the bottom.
				for (int i = bottomPolygons.polygon.size() - 1; i >= 0; i--) {
					fillLine.addPoint(bottomPolygons.polygon.getPoint(i, tp));
				}
			}

			fillLine.close();

			SeriesPaintTags tag = SeriesPaintTags.DEFAULT;
			if (polygon.isNull) {
				tag = SeriesPaintTags.NULL;
			}
			// The hit area is the fill shape when a fill was painted, otherwise a selection shape
			// built from the outline.
			boolean hasFill = ShapePainter.paintFill(g, tag, paintMode, fillLine, style, -1);
			ShapePainter.paintOutline(g, tag, polygon.polygon, style, -1);
			ChartObjectsMap chartObjectsMap = sd.getChart().container().getChartObjectsMap();
			if (hasFill) {
				chartObjectsMap.mapChartObject(sd, tag, fillLine);
			} else {
				chartObjectsMap.mapChartObject(sd, tag, ShapePainter.calculateSelection(polygon.polygon));
			}
			if (style.getFlag("selection") == 1) {
				chartObjectsMap.mapChartObject(sd, SeriesPaintTags.FOCUS, fillLine);
			}
		}
	}

	/**
	 * Maps the value to the normalized x axis, interpolates on the spline's last run and maps the
	 * first y back; null when no y is returned.
	 */
	public Object getYValue(Object value) {
		double realX = xMapper.map(value);
		double[] interpolatedValues = splineStrategy.interpolateYAt(realX);
		return interpolatedValues.length > 0 ? yMapper.mapBack(interpolatedValues[0]) : null;
	}

	@Override
	public Point2D getLinePointByX(double x) {
		double[] interpolatedValues = splineStrategy.interpolateYAt(x);
		return interpolatedValues.length > 0 ? new Point2D(x, interpolatedValues[0]) : null;
	}

	public Object[] getYValues(Object value) {
		double realX = xMapper.map(value);
		double[] interpolatedValues = splineStrategy.interpolateYAt(realX);
		if (interpolatedValues.length > 0) {
			Object[] realValues = new Object[interpolatedValues.length];
			for (int i = 0; i < realValues.length; i++) {
				realValues[i] = yMapper.mapBack(interpolatedValues[i]);
			}
			return realValues;
		}
		return null;
	}

	@Override
	protected boolean showNullPoints() {
		return false;
	}

	public AbstractSpline getSplineStrategy() {
		return splineStrategy;
	}

	/**
	 * If clone throws, bottomSpline becomes null, and a stacked series then gets
	 * IllegalArgumentException from calculatePoints once any run exists.
	 */
	public void setSplineStrategy(AbstractSpline splineStrategy) {
		this.splineStrategy = splineStrategy;
		try {
			this.bottomSpline = splineStrategy.clone();
		} catch (Exception ex) {
			this.bottomSpline = null;
		}
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * One run of the curve: its projected outline, whether it bridges a null gap, and the mapped
	 * start and end used to drop the fill to the base.
	 */
	protected static class SplinePolygon {
		protected Polygon2D polygon;
		protected boolean isNull = false;
		protected double start;
		protected double end;

		public SplinePolygon(boolean isNull) {
			this.isNull = isNull;
		}

		public void setEnd(double end) {
			this.end = end;
		}

		public void setPolygon(Polygon2D polygon) {
			this.polygon = polygon;
		}

		public void setStart(double start) {
			this.start = start;
		}

		public void dispose() {
			if (polygon != null) {
				polygon.clear();
			}
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			dispose();
		}

	}

}
