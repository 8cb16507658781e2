/*
 * Draws a 2D data series as a smooth spline curve, optionally filled down to a baseline.
 * buildSpline maps each non-null model pair through the axis mappers into view-range coordinates
 * and fits a CubicSpline or CubicSplineReal to them. It runs at construction, whenever either axis
 * mapper reports a change, and before a data-model change is passed to the superclass. drawLine
 * takes the spline's points and converts them back to the unit view square. It keeps those inside
 * or crossing the view, plus clamped edge points, projects them to pixels and hands the polygon to
 * paintFillAndLine. readViewRange refreshes the view-range fields before drawing and before
 * getYValue and getYValues invert the same transform; a failed build clears ready, which makes
 * drawing and those queries do nothing.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisMapperListener;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.math.AbstractSpline;
import lt.selmera.math.CubicSpline;
import lt.selmera.math.CubicSplineReal;

public class SplineSeries extends ConnectedSeries {
	/**
	 * Fitted curve from the last successful build; only read while ready is true, so whatever it
	 * holds after a failed build is not used.
	 */
	private AbstractSpline spline;
	/**
	 * Set by buildSpline: true only when the spline was built without an exception.
	 */
	private boolean ready = false;
	/**
	 * Passed only to CubicSplineReal; constructors ignore values of zero or below, so 20 stays.
	 */
	private int resolution = 20;
	/**
	 * Number of model entries whose x and y were both non-null in the last build; paintFillAndLine
	 * draws nothing while it is zero.
	 */
	int pointCount = 0;

	public static final int CUBIC_SPLINE_REAL = 1;
	public static final int CUBIC_SPLINE = 0;
	/**
	 * CUBIC_SPLINE selects CubicSpline; any other value, including CUBIC_SPLINE_REAL, selects
	 * CubicSplineReal.
	 */
	private int splineType = CUBIC_SPLINE;

	/**
	 * Last view range read by readViewRange, in the same coordinates the spline points use; the
	 * defaults give the unit square.
	 */
	private double xViewMax = 1.0;
	private double xViewMin = 0.0;
	private double yViewMax = 1.0;
	private double yViewMin = 0.0;

	/**
	 * One instance is registered on both axis mappers by every constructor and removed in
	 * finalize.
	 */
	private MappingListener mappingListener = new MappingListener();

	class MappingListener implements AxisMapperListener {
		@Override
		public void mappingChanged(AxisMapper mapper) {
			// A mapping change alters the coordinates the spline was fitted in, so it is refitted
			// rather than drawn from stale points.
			buildSpline();
		}
	}

	public SplineSeries(ChartDataModel2D model, PlaneMapper projector,
			AxisMapper xMapper, AxisMapper yMapper) {
		super(model, projector, xMapper, yMapper);
		// Only this constructor catches exceptions escaping buildSpline, such as from
		// determineLineDirection or getValueCount outside its own try, so listener registration
		// below still runs.
		try {
			buildSpline();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		xMapper.addListener(mappingListener);
		yMapper.addListener(mappingListener);
	}

	public SplineSeries(ChartDataModel2D model, PlaneMapper projector,
			AxisMapper xMapper, AxisMapper yMapper, int splineType,
			int resolution) {
		super(model, projector, xMapper, yMapper);
		// The delegating constructors pass 0 here, which keeps the default of 20.
		if (resolution > 0) {
			this.resolution = resolution;
		}
		this.splineType = splineType;
		// Built only after splineType and resolution are set, since buildSpline reads both.
		buildSpline();
		xMapper.addListener(mappingListener);
		yMapper.addListener(mappingListener);
	}

	public SplineSeries(ChartDataModel2D model, PlaneMapper projector,
			AxisMapper xMapper, AxisMapper yMapper, int splineType) {
		this(model, projector, xMapper, yMapper, splineType, 0);
	}

	public SplineSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
		super(model, xAxis, yAxis);
		buildSpline();
		xMapper.addListener(mappingListener);
		yMapper.addListener(mappingListener);
	}

	public SplineSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis,
			int splineType, int resolution) {
		super(model, xAxis, yAxis);
		if (resolution > 0) {
			this.resolution = resolution;
		}
		this.splineType = splineType;
		buildSpline();
		xMapper.addListener(mappingListener);
		yMapper.addListener(mappingListener);
	}

	public SplineSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis,
			int splineType) {
		this(model, xAxis, yAxis, splineType, 0);
	}

	/**
	 * Scales each mapped value m to m * (max - min) + min of the view range, so with an x view of
	 * 0.2..0.6 a value mapped to 0.5 is stored at 0.4. determineLineDirection runs first so
	 * lineDirectedTop is current for the next draw.
	 */
	private void buildSpline() {
		determineLineDirection();
		int count = model.getValueCount();
		try {
			double[] xValues = new double[count];
			double[] yValues = new double[count];
			// Without a ScrollableAxisMapper the range stays 0..1 and mapped values are used
			// unchanged.
			double xPlus = 1.0;
			double xMinus = 0.0;
			double yPlus = 1.0;
			double yMinus = 0.0;
			if (xMapper != null && xMapper instanceof ScrollableAxisMapper) {
				xPlus = ((ScrollableAxisMapper) xMapper).getViewRange()
						.getMaximum();
				xMinus = ((ScrollableAxisMapper) xMapper).getViewRange()
						.getMinimum();
			}
			if (yMapper != null && yMapper instanceof ScrollableAxisMapper) {
				yPlus = ((ScrollableAxisMapper) yMapper).getViewRange()
						.getMaximum();
				yMinus = ((ScrollableAxisMapper) yMapper).getViewRange()
						.getMinimum();
			}
			// Entries with a null x or y are skipped, so the valid values form a compacted prefix;
			// for example, count 5 with one null gives pointCount 4.
			pointCount = 0;
			for (int i = 0; i < count; i++) {
				if (model.getXValueAt(i) != null && model.getYValueAt(i) != null) {
					xValues[pointCount] = xMapper.map(model.getXValueAt(i))
							* (xPlus - xMinus) + xMinus;
					yValues[pointCount] = yMapper.map(model.getYValueAt(i))
							* (yPlus - yMinus) + yMinus;
					pointCount++;
				}
			}
			// Trimmed copies hold exactly the valid values, leaving the unused tail of xValues and
			// yValues behind.
			double[] xX = new double[pointCount];
			double[] xY = new double[pointCount];
			System.arraycopy(xValues, 0, xX, 0, pointCount);
			System.arraycopy(yValues, 0, xY, 0, pointCount);
			// An IllegalArgumentException here, or any exception in the build, leaves ready false,
			// so the series draws nothing rather than failing.
			try {
				if (splineType == CUBIC_SPLINE) {
					spline = new CubicSpline(xX, xY, pointCount);
				} else {
					spline = new CubicSplineReal(xX, xY, pointCount, resolution);
				}
				ready = true;
			} catch (IllegalArgumentException e) {
				ready = false;
			}

		} catch (Exception ex) {
			ready = false;
		}

	}

	/**
	 * Spline points are mapped back to the unit view square by (p - min) / (max - min), the
	 * inverse of buildSpline, so with a view of 0.2..0.6 a point at 0.4 becomes 0.5.
	 */
	@Override
	public void drawLine(Graphics g) {
		if (!ready)
			return;

		if (chart().projector() instanceof Projector2D) {
			Rectangle bb = getProjector().getProjectionArea();
			// Clipping is inset by one pixel and only applied for a Projector2D.
			g.clipRect(bb.x + 1, bb.y + 1, bb.width - 1, bb.height - 1);
		}

		Projector projector = getProjector();
		// These fields keep the latest view range. crossesView and getYValue read
		// them.
		readViewRange();
		double xSc = 1.0 / (xViewMax - xViewMin);
		double ySc = 1.0 / (yViewMax - yViewMin);
		double xShX = xViewMin / (xViewMax - xViewMin);
		double xShY = yViewMin / (yViewMax - yViewMin);

		// mp and cp are reused by every mapping and projection in the loop instead of allocating
		// one per point.
		NormalizedPoint mp = mapper.map(0.0, 0.0);
		Point cp = new Point();
		Polygon polygon = new Polygon();

		// These defaults are replaced only when the first or last spline point is itself added;
		// they become the ends of the fill baseline in paintFillAndLine.
		double min = 0.0;
		double max = 1.0;
		Point2D[] points = spline.getLines();
		for (int i = 0; i < points.length; i++) {
			double x = points[i].x * xSc - xShX;
			double y = points[i].y * ySc - xShY;
			boolean toProject = isInsideView(x, y);
			if (toProject || crossesView(points, i)) {
				projector.project(mapper.map(x, y, mp), cp);
				polygon.addPoint(cp.x, cp.y);
				// With lineDirectedTop the fill spans y, otherwise x.
				if (lineDirectedTop) {
					if (i == 0) {
						min = y;
					} else if (i + 1 == points.length) {
						max = y;
					}
				} else {
					if (i == 0) {
						min = x;
					} else if (i + 1 == points.length) {
						max = x;
					}
				}
			} else if (!lineDirectedTop) {
				// point outside the view: add a clamped edge point next to a visible neighbour
				if (x < 0.0) {
					// A clamped point is added once for each visible neighbour, so an outside
					// point between two visible ones may contribute twice; addProjectedPoint drops
					// the repeat when it lands on the same pixel.
					if (i > 0) {
						if (isInsideView(points[i - 1].x * xSc - xShX,
								points[i - 1].y * ySc - xShY)) {
							addProjectedPoint(projector, mp, cp, polygon,
									-0.01, y);
						}
					}
					if (i + 1 < points.length) {
						if (isInsideView(points[i + 1].x * xSc - xShX,
								points[i + 1].y * ySc - xShY)) {
							addProjectedPoint(projector, mp, cp, polygon,
									-0.01, y);
						}
					}
				}
				if (x > 1.0) {
					if (i > 0) {
						if (isInsideView(points[i - 1].x * xSc - xShX,
								points[i - 1].y * ySc - xShY)) {
							addProjectedPoint(projector, mp, cp, polygon, 1.01,
									y);
						}
					}
					if (i + 1 < points.length) {
						if (isInsideView(points[i + 1].x * xSc - xShX,
								points[i + 1].y * ySc - xShY)) {
							addProjectedPoint(projector, mp, cp, polygon, 1.01,
									y);
						}
					}
				}
			} else {
				// With lineDirectedTop the same clamping is applied to y, keeping the point's x.
				if (y < 0.0) {
					if (i > 0) {
						if (isInsideView(points[i - 1].x * xSc - xShX,
								points[i - 1].y * ySc - xShY)) {
							addProjectedPoint(projector, mp, cp, polygon, x,
									-0.01);
						}
					}
					if (i + 1 < points.length) {
						if (isInsideView(points[i + 1].x * xSc - xShX,
								points[i + 1].y * ySc - xShY)) {
							addProjectedPoint(projector, mp, cp, polygon, x,
									-0.01);
						}
					}
				}
				if (y > 1.0) {
					if (i > 0) {
						if (isInsideView(points[i - 1].x * xSc - xShX,
								points[i - 1].y * ySc - xShY)) {
							addProjectedPoint(projector, mp, cp, polygon, x,
									1.01);
						}
					}
					if (i + 1 < points.length) {
						if (isInsideView(points[i + 1].x * xSc - xShX,
								points[i + 1].y * ySc - xShY)) {
							addProjectedPoint(projector, mp, cp, polygon, x,
									1.01);
						}
					}
				}
			}
		}
		Polygon screenPolygon;
		// With caching on, the polygon returned by cacheLines is painted instead.
		if (cachingEnabled) {
			screenPolygon = cacheLines(polygon.xpoints, polygon.ypoints,
					polygon.npoints);
		} else {
			screenPolygon = polygon;
		}
		paintFillAndLine(g, projector, screenPolygon, min, max);
	}

	/**
	 * Clamps both coordinates into -0.01..1.01; Math.min and Math.max pass NaN through, so NaN is
	 * replaced by Double.MAX_VALUE afterwards. A point on the same pixel as the polygon's last
	 * point is skipped.
	 */
	private void addProjectedPoint(Projector projector, NormalizedPoint mp,
			Point cp, Polygon polygon, double x, double y) {
		y = Math.max(Math.min(y, 1.01), -0.01);
		if (Double.isNaN(y)) {
			y = Double.MAX_VALUE;
		}
		x = Math.max(Math.min(x, 1.01), -0.01);
		if (Double.isNaN(x)) {
			x = Double.MAX_VALUE;
		}
		projector.project(mapper.map(x, y, mp), cp);
		if (polygon.npoints > 0) {
			if (polygon.xpoints[polygon.npoints - 1] != cp.x
					|| polygon.ypoints[polygon.npoints - 1] != cp.y) {
				polygon.addPoint(cp.x, cp.y);
			}
		} else {
			polygon.addPoint(cp.x, cp.y);
		}
	}

	/**
	 * The fill polygon is the curve closed by two baseline points, max first then min, so it
	 * returns from the curve's last end to its first; for example, without lineDirectedTop, min
	 * 0.1, max 0.9 and baseline 0.3 add (0.9, 0.3) then (0.1, 0.3).
	 */
	private void paintFillAndLine(Graphics g, Projector projector,
			Polygon screenPolygon, double min, double max) {
		NormalizedPoint mp = mapper.map(0.0, 0.0);
		Point cp = new Point();
		Color fillColor = style.getColor("fill");
		// Filling needs at least two curve points and either a fill colour or paint mode 2 or 5.
		if (pointCount > 0
				&& screenPolygon.npoints > 1
				&& ((fillColor != null)
						|| (paintMode == 2)
						|| (paintMode == 5))) {
			// A copy is used so the baseline points never reach the outline drawn afterwards.
			Polygon scrPolygon2 = new Polygon(screenPolygon.xpoints,
					screenPolygon.ypoints, screenPolygon.npoints);
			if (lineDirectedTop) {
				double x = xMapper.map(fillBaseline);
				x = Math.max(Math.min(x, 1.0), 0.0);
				projector.project(mapper.map(x, max, mp), cp);
				scrPolygon2.addPoint(cp.x, cp.y);
				projector.project(mapper.map(x, min, mp), cp);
				scrPolygon2.addPoint(cp.x, cp.y);
			} else {
				double y = yMapper.map(fillBaseline);
				y = Math.max(Math.min(y, 1.0), 0.0);
				projector.project(mapper.map(max, y, mp), cp);
				scrPolygon2.addPoint(cp.x, cp.y);
				projector.project(mapper.map(min, y, mp), cp);
				scrPolygon2.addPoint(cp.x, cp.y);
			}

			// The composite is applied only around the fill and reset to null after it, so the
			// outline is drawn without it.
			Graphics2DFallback.strategy.setComposite(g, style.getComposite());
			// Modes 2 and 5 go to GradientPaintUtil when the strategy reports Graphics2D;
			// otherwise a plain fill is used if fillColor is set.
			if ((paintMode == 2 || paintMode == 5)
					&& Graphics2DFallback.strategy.isGraphics2D(g)) {
				if (g instanceof Graphics2D) {
					Graphics2D g2d = (Graphics2D) g;
					GradientPaintUtil gacc = new GradientPaintUtil();
					gacc.paint(style, paintMode, g2d, scrPolygon2);
				} else {
					System.out
							.println("Cannot paint gradient or hatch, since the graphics is not Graphics2D!");
				}
			} else if (fillColor != null) {
				g.setColor(fillColor);
				g.fillPolygon(scrPolygon2);
			}
			Graphics2DFallback.strategy.setComposite(g, null);
		}
		if (pointCount > 0 && screenPolygon.npoints > 1) {
			// The stroke is set only for the outline and reset to null afterwards.
			Graphics2DFallback.strategy.setStroke(g, style.getStroke());
			g.setColor(style.getForeground());
			g.drawPolyline(screenPolygon.xpoints, screenPolygon.ypoints,
					screenPolygon.npoints);
			Graphics2DFallback.strategy.setStroke(g, null);
		}
	}

	/**
	 * Only checks the coordinate along the line's direction, x without lineDirectedTop and y with
	 * it; so (0.5, 3.0) counts as inside when lineDirectedTop is false.
	 */
	private boolean isInsideView(double x, double y) {
		if (!lineDirectedTop && x <= 1.0 && x >= 0.0) {
			return true;
		} else if (lineDirectedTop && y <= 1.0 && y >= 0.0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares raw spline coordinates with the view rectangle from readViewRange, testing the
	 * segments to the previous and next point against all four edges. An outside point whose
	 * segment passes through the view therefore still counts; it must run after readViewRange in
	 * the same draw.
	 */
	private boolean crossesView(Point2D[] points, int i) {
		if (i > 0) {
			if (Line2D.linesIntersect(xViewMin, yViewMin, xViewMax, yViewMin,
					points[i - 1].x, points[i - 1].y, points[i].x, points[i].y)) {
				return true;
			}
			if (Line2D.linesIntersect(xViewMax, yViewMin, xViewMax, yViewMax,
					points[i - 1].x, points[i - 1].y, points[i].x, points[i].y)) {
				return true;
			}
			if (Line2D.linesIntersect(xViewMax, yViewMax, xViewMin, yViewMax,
					points[i - 1].x, points[i - 1].y, points[i].x, points[i].y)) {
				return true;
			}
			if (Line2D.linesIntersect(xViewMin, yViewMax, xViewMin, yViewMin,
					points[i - 1].x, points[i - 1].y, points[i].x, points[i].y)) {
				return true;
			}

		}
		if (i + 1 < points.length) {
			if (Line2D.linesIntersect(xViewMin, yViewMin, xViewMax, yViewMin,
					points[i + 1].x, points[i + 1].y, points[i].x, points[i].y)) {
				return true;
			}
			if (Line2D.linesIntersect(xViewMax, yViewMin, xViewMax, yViewMax,
					points[i + 1].x, points[i + 1].y, points[i].x, points[i].y)) {
				return true;
			}
			if (Line2D.linesIntersect(xViewMax, yViewMax, xViewMin, yViewMax,
					points[i + 1].x, points[i + 1].y, points[i].x, points[i].y)) {
				return true;
			}
			if (Line2D.linesIntersect(xViewMin, yViewMax, xViewMin, yViewMin,
					points[i + 1].x, points[i + 1].y, points[i].x, points[i].y)) {
				return true;
			}

		}
		return false;
	}

	@Override
	protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
		// Rebuilt first so the superclass handler runs with the spline already fitted to the new
		// data.
		buildSpline();
		super.handleDataModelChangeEvent(event);
	}

	private void readViewRange() {
		// Reset to the unit square first, so a mapper that is not scrollable leaves no stale
		// range.
		xViewMax = 1.0;
		xViewMin = 0.0;
		yViewMax = 1.0;
		yViewMin = 0.0;
		if (xMapper != null && xMapper instanceof ScrollableAxisMapper) {
			xViewMax = ((ScrollableAxisMapper) xMapper).getViewRange()
					.getMaximum();
			xViewMin = ((ScrollableAxisMapper) xMapper).getViewRange()
					.getMinimum();
		}
		if (yMapper != null && yMapper instanceof ScrollableAxisMapper) {
			yViewMax = ((ScrollableAxisMapper) yMapper).getViewRange()
					.getMaximum();
			yViewMin = ((ScrollableAxisMapper) yMapper).getViewRange()
					.getMinimum();
		}
	}

	/**
	 * Moves x into spline coordinates as buildSpline does, then normalises the interpolated y by
	 * (y - yViewMin) / (yViewMax - yViewMin) before mapBack. With a y view of 0.5..1, aY is 2 and
	 * shY 1, so a spline y of 0.75 becomes 0.5. Only the first of several y values is returned.
	 */
	@Override
	public Object getYValue(Object xValue) {
		if (!ready)
			return null;
		readViewRange();
		double aY = 1.0 / (yViewMax - yViewMin);
		double shY = yViewMin / (yViewMax - yViewMin);
		double x = xMapper.map(xValue) * (xViewMax - xViewMin) + xViewMin;
		double[] yValues = spline.interpolateYAt(x);
		if (yValues.length > 0) {
			return yMapper.mapBack(yValues[0] * aY - shY);
		}
		return null;
	}

	/**
	 * Same transform as getYValue but maps back every interpolated y; it returns null rather than
	 * an empty array when there are none.
	 */
	@Override
	public Object[] getYValues(Object xValue) {
		if (!ready)
			return null;
		readViewRange();
		double aY = 1.0 / (yViewMax - yViewMin);
		double shY = yViewMin / (yViewMax - yViewMin);
		double x = xMapper.map(xValue) * (xViewMax - xViewMin) + xViewMin;
		double[] yValues = spline.interpolateYAt(x);
		if (yValues.length > 0) {
			Object[] res = new Object[yValues.length];
			for (int i = 0; i < res.length; i++) {
				res[i] = yMapper.mapBack(yValues[i] * aY - shY);
			}
			return res;
		}
		return null;
	}

	@Override
	protected boolean showNullPoints(ScatterSeries pointSeries) {
		return false;
	}

	@Override
	protected void finalize() throws Throwable {
		// Detaches the shared listener from both mappers before the superclass finalizer runs.
		xMapper.removeListener(mappingListener);
		yMapper.removeListener(mappingListener);
		super.finalize();
	}

}
