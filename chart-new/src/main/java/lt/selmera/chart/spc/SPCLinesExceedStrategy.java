package lt.selmera.chart.spc;

import java.util.Date;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.chart2D.series.AbstractLineSeries;
import lt.selmera.chart.chart2D.series.AbstractLineStrategy;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

public class SPCLinesExceedStrategy<ChartProjector extends Projector> extends
		AbstractLineStrategy<ChartProjector> {

	private static final long serialVersionUID = 4051321157621414641L;

	private LineSeries measurementSeries;
	private LineSeries limitSeries;
	/**
	 * true marks mapped measurement values above the limit; false marks values below it.
	 */
	private boolean checkUpperLimitExceed = true; // check exceed
	/**
	 * Plane coordinate, 0..1, of the marker line; mapBack turns it into a data value, so the
	 * marker sits at 98% of the plot height.
	 */
	private double linePositionOnYAxis = 0.98;

	/**
	 * Indicates whether series values goes horizontal of vertical.<br>
	 * This flag is used to check which series dimension has statically equal
	 * values.<br>
	 * For example, bar series can be with equal 'bar-width' value, but the step
	 * between two bars can vary.
	 */
	protected Orientation lineOrientation = Orientation.HORIZONTAL;

	/**
	 * Indicates if model is sorted. The model sorted if x values
	 * ascending(descending) and bigger(smaller) then the previous one. Finding
	 * startIndex and endIndex is easy for this kind of models.
	 */
	protected boolean isSortedSeries = false;

	/**
	 * Used to store first x value for the polygon, so that we could add it later
	 * to the polygon if it would be needed. We need this value to decide if be
	 * should connect the polygon with left or right side.
	 */
	protected double[] firstX;

	/**
	 * Used to store last x value for the polygon, so that we could add it later
	 * to the polygon if it would be needed. We need this value to decide if be
	 * should connect the polygon with left or right side.
	 */
	protected double[] lastX;

	/**
	 * used to store series polygons.
	 */
	protected Polygon2D[] polygon;

	/**
	 * used to store series bottom polygons
	 */
	protected Polygon2D[] bottomPolygon;

	protected PseudoArrayDataModel pseudoModel;

	/**
	 * Creates a strategy marking where the measurement series exceeds the
	 * limit series
	 */
	public SPCLinesExceedStrategy(LineSeries measurementSeries,
			LineSeries limitSeries, boolean checkUpperLimitExceed) {
		this.measurementSeries = measurementSeries;
		this.limitSeries = limitSeries;
		this.checkUpperLimitExceed = checkUpperLimitExceed;
		// The exceed markers are drawn as connected lines.
		this.isConnected = true;
	}

	/**
	 * Disposes this strategy and resets its fields to default state
	 */
	@Override
	public void dispose() {
		// Only a strategy that has been used is cleared. The series references and pseudoModel are
		// kept.
		if (this.dirty) {
			this.metaModel = null;
			this.model = null;
			this.style = null;
			this.xMapper = null;
			this.yMapper = null;
			this.firstX = null;
			this.lastX = null;
			this.polygon = null;
			this.bottomPolygon = null;
			this.dirty = false;
		}
	}

	/**
	 * Returns line Y value on specified X value, null if no such value
	 */
	@Override
	public Point2D getLinePointByX(double x) {
		int start = 0;
		int end = getModel().getPointCount() - 1;

		while (end - start > 1) {
			int search = (start + end) / 2;
			if (xMapper.map(getX(search)) > x) {
				end = search;
			} else {
				start = search;
			}
		}

		double x0 = xMapper.map(getX(start));
		double x1 = xMapper.map(getX(end));

		if ((x0 <= x) && (x1 >= x)) {
			double y0 = yMapper.map(getY(start));
			double y1 = yMapper.map(getY(end));
			double d = x1 - x0;
			if (d == 0)
				throw new IllegalArgumentException("Invalid line data");
			return new Point2D(x, ((x1 - x) / d) * y0 + ((x - x0) / d) * y1);
		}
		return null;
	}

	/**
	 * Sets the line orientation to vertical if the first points change their
	 * x direction, otherwise to horizontal
	 */
	protected void determineLineDirection() {

		int count = model.getPointCount();
		lineOrientation = Orientation.HORIZONTAL;
		// lets find out where the step was going
		Boolean wasGoingUp = null;
		for (int i = 1; i < count && i < 10; i++) {
			Object keyCurrent = getX(i);
			Object keyPrev = getX(i - 1);
			if ((keyCurrent != null) && (keyPrev != null)) {
				double currentPoint = xMapper.map(keyCurrent);
				double prevPoint = xMapper.map(keyPrev);
				if (currentPoint < prevPoint) {
					if (wasGoingUp == null)
						wasGoingUp = false;
					if (wasGoingUp) {
						lineOrientation = Orientation.VERTICAL;
						break;
					}
				} else {
					if (currentPoint > prevPoint) {
						if (wasGoingUp == null)
							wasGoingUp = true;
						if (!wasGoingUp) {
							lineOrientation = Orientation.VERTICAL;
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Returns true if the last non null x value is mapped before the first one
	 */
	protected boolean isDataInverted() {
		int count = model.getPointCount();
		if (count == 0)
			return false;
		double firstPoint = 0;
		double lastPoint = 0;
		Object objLastPoint = null;
		for (int i = 0; i < count; i++)
			if ((objLastPoint = getX(i)) != null) {

				firstPoint = xMapper.map(objLastPoint);
				break;
			}

		for (int i = count - 1; i > -1; i--)
			if ((objLastPoint = getX(i)) != null) {
				lastPoint = xMapper.map(objLastPoint);
				break;
			}

		return lastPoint < firstPoint;

	}

	@Override
	public void draw(AbstractGraphics graphics, ChartProjector projector,
			PlaneMapper mapper, HotSpotMap hotSpots, boolean checkForVisible,
			Style styl, Object hotSpotop, AbstractLineSeries<ChartProjector> s) {
		super.draw(graphics, projector, mapper, hotSpots, checkForVisible,
				styl, hotSpotop, s);
		
		// The derived model replaces the series model on every draw, and pseudoModel is rebuilt
		// from it and the current mappers. buildSeriesPolygons reads nulls through pseudoModel, so
		// both must match.
		this.model = this.calculateDataModel();
		pseudoModel = new PseudoArrayDataModel(model, xMapper, yMapper);

		drawLine(graphics, s);
	}


	/**
	 * Builds a two-column KEY/VALUE model with one row per measurement point plus one row per
	 * crossing. Rows where the measurement exceeds the limit get the same VALUE, the data value at
	 * plane height linePositionOnYAxis, so they draw as a flat marker line. All other rows get a
	 * null VALUE, which breaks the line. Both models are read with the same index i, so the limit
	 * model needs at least as many points as the measurement model.
	 */
	private ChartDataModel calculateDataModel(){
		ChartDataModel model = new ChartDataModel();
		Integer pairStart = null;
		
		DataColumnType[] cols = new DataColumnType[]{DataColumnType.KEY, DataColumnType.VALUE};
		
		ChartDataModel measurementModel = (ChartDataModel) measurementSeries
				.getDataModel();
		ChartDataModel limitModel = (ChartDataModel) limitSeries.getDataModel();

		int modelSize = measurementModel.getPointCount();

		for (int i = 0; i < modelSize; i++) {
			double yMeasval = measurementSeries.getYMapper().map(
					measurementModel.getValueAt(DataColumnType.VALUE, i));
			double yLimVal = limitSeries.getYMapper().map(
					limitModel.getValueAt(DataColumnType.VALUE, i));

			if ((checkUpperLimitExceed && yMeasval > yLimVal)
					|| (!checkUpperLimitExceed && yMeasval < yLimVal)) {

				// is start point?
				if (pairStart == null) {
					pairStart = i;

					// Entering an exceed run after the first point: the crossing of the two series
					// between i - 1 and i is added before point i, so the marker starts at the
					// crossing.
					if (i > 0) {
						// find intersection point
						Point2D intersPoint = getLinesIntersectionPoint(
								
								measurementSeries.getXMapper().map(
										measurementModel.getValueAt(DataColumnType.KEY,
												i - 1)),
								measurementSeries.getYMapper().map(
										measurementModel.getValueAt(DataColumnType.VALUE,
												i - 1)),
								measurementSeries.getXMapper().map(
										measurementModel.getValueAt(DataColumnType.KEY, i)),
								measurementSeries.getYMapper().map(
										measurementModel.getValueAt(DataColumnType.VALUE, i)),

								limitSeries.getXMapper().map(
										limitModel.getValueAt(DataColumnType.KEY, i - 1)),
								limitSeries.getYMapper().map(
										limitModel.getValueAt(DataColumnType.VALUE, i - 1)),
								limitSeries.getXMapper().map(
										limitModel.getValueAt(DataColumnType.KEY, i)),
								limitSeries.getYMapper().map(
										limitModel.getValueAt(DataColumnType.VALUE, i)));
						
						if(intersPoint!= null)
						{
							Object[] row = new Object[]{
									intersPoint.x,
									yMapper.mapBack(this.linePositionOnYAxis),
									};
							model.add(cols, row);
						}
					}
				}

				// The KEY column holds the measurement x already mapped by the measurement series'
				// x mapper, not the raw key.
				Object xVal = measurementSeries.getXMapper().map(
						measurementModel.getValueAt(DataColumnType.KEY, i));

				Object[] row = new Object[]{xVal,
						yMapper.mapBack(this.linePositionOnYAxis)};
				model.add(cols, row);

			} else {
				// gap between pairs?
				if (pairStart != null) {
					pairStart = null;

					// Leaving an exceed run: the crossing is added with the marker height before
					// this point's null row, so the marker ends at the crossing.
					if (i > 0) {
						// find intersection point
						Point2D intersPoint = getLinesIntersectionPoint(
								
								measurementSeries.getXMapper().map(
										measurementModel.getValueAt(DataColumnType.KEY,
												i - 1)),
								measurementSeries.getYMapper().map(
										measurementModel.getValueAt(DataColumnType.VALUE,
												i - 1)),
								measurementSeries.getXMapper().map(
										measurementModel.getValueAt(DataColumnType.KEY, i)),
								measurementSeries.getYMapper().map(
										measurementModel.getValueAt(DataColumnType.VALUE, i)),

								limitSeries.getXMapper().map(
										limitModel.getValueAt(DataColumnType.KEY, i - 1)),
								limitSeries.getYMapper().map(
										limitModel.getValueAt(DataColumnType.VALUE, i - 1)),
								limitSeries.getXMapper().map(
										limitModel.getValueAt(DataColumnType.KEY, i)),
								limitSeries.getYMapper().map(
										limitModel.getValueAt(DataColumnType.VALUE, i)));
						
						if(intersPoint!= null)
						{
							Object[] row = new Object[]{
									intersPoint.x,
									yMapper.mapBack(this.linePositionOnYAxis),
									};
							model.add(cols, row);
						}
					}
				}

				Object xVal = measurementSeries.getXMapper().map(
						measurementModel.getValueAt(DataColumnType.KEY, i));

				Object[] row = new Object[]{xVal, null};
				model.add(cols, row);
			}
		}

		return model;
	}

	/**
	 * Intersects line AB with segment CD by solving A + ta * (B - A) on the line through C and D.
	 * Example: A(0,0), B(2,2), C(0,2), D(2,0) gives denom -8, nume1 -4, ta 0.5 and the point
	 * (1,1). Parallel lines (denom 0) return null. A result outside the bounding box of C-D, with
	 * DoubleComparator tolerance, also returns null. The AB bounds are not checked.
	 */
	private Point2D getLinesIntersectionPoint(double Ax, double Ay, double Bx,
			double By, double Cx, double Cy, double Dx, double Dy) {
		Point2D out = null;

		double YDiff = By - Ay;
		double XDiff = Bx - Ax;
		double YDiff2 = Dy - Cy;
		double XDiff2 = Dx - Cx;
		double YDiff3 = Ay - Cy;
		double XDiff3 = Ax - Cx;

		double denom = YDiff2 * XDiff - XDiff2 * YDiff;
		double nume1 = XDiff2 * YDiff3 - YDiff2 * XDiff3;

		if (denom != 0) {
			double ta = nume1 / denom;

			double intX = Ax + ta * XDiff;
			double intY = Ay + ta * YDiff;
			
			// the intersection has to lie inside the bounds of the C-D segment
			if (!((DoubleComparator.lessOrEqual(Cx,Dx) && (DoubleComparator.lessThan(intX, Cx) || DoubleComparator.greaterThan(intX,
					Dx)))
					|| (DoubleComparator.lessOrEqual(Dx,Cx) && (DoubleComparator.lessThan(intX, Dx) || DoubleComparator.greaterThan(intX,
							Cx))) || (DoubleComparator.lessOrEqual(Cy,Dy) && (DoubleComparator.lessThan(intY, Cy) || DoubleComparator.greaterThan(intY,
							Dy))) || (DoubleComparator.lessOrEqual(Dy,Cy) && (DoubleComparator.lessThan(intY, Dy) || DoubleComparator.greaterThan(intY,
							Cy))))) {
				out = new Point2D(intX, intY);

			}
		}

		return out;
	}

	/**
	 * Draws the lines on the screen
	 * 
	 * @param graphics
	 *            the graphics to draw on
	 * @param s
	 *            the series were drawing.
	 */
	protected synchronized void drawLine(AbstractGraphics graphics,
			AbstractLineSeries<ChartProjector> s) {

		ChartObjectsMap chartObjectsMap = s.getChart().container()
				.getChartObjectsMap();

		if (model.getPointCount() == 0)
			return;

		Polygon2D outLine;
		Polygon2D boundsArea;
		Point2D point = new Point2D();
		// Pass 0 draws normal polygons, skipping the rows whose VALUE is null: calculateDataModel
		// gives those to the points within the limit. The null pass, which draws polygons through
		// null values with the NULL paint tag, would draw them, so it does not run.
		int pointsState = 1;
		for (int i = 0; i < pointsState; i++) {
			boolean isNull = (i > 0);
			initDrawing();
			int skipExtraCheck = buildSeriesPolygons(polygon, firstX, lastX,
					bottomPolygon, isNull);
			for (int cnt = 0; cnt < skipExtraCheck; cnt++) {
				outLine = polygon[cnt];
				
				if(outLine.isEmpty())
					continue;
				
				if (cachingEnabled) {
					// rebuild polygon to make it smaller
					// new polygon object is used because polygon data are used
					// in some other places later on
					outLine = cacheLines(outLine.getXpoints(),
							outLine.getYpoints(), outLine.size());
				}
				// rebuild polygon to prevent it from viewport bounds
				boundsArea = new Polygon2D(outLine.getXpoints(),
						outLine.getYpoints(), outLine.size());
				// Unstacked: the area is closed down to the baseValue level. lastX is added before
				// firstX so the closing edge runs back along the bottom without crossing the
				// outline.
				if (!isStacked()) {
					double zero = yMapper.map(this.baseValue);
					zero = Math.max(Math.min(zero, 1.0), 0.0);
					minMaxValues.get(DataColumnType.VALUE).setMinMax(zero);
					this.planePoint = this.projectPoint(projector, tempPoint,
							planePoint, lastX[cnt], zero);
					// extend area to the zero level.
					boundsArea.addPoint(this.planePoint);
					planePoint = projectPoint(projector, tempPoint, planePoint,
							firstX[cnt], zero);
					boundsArea.addPoint(this.planePoint);

				} else {
					// reverse the points of the bottom bounding polygon so the
					// resultant
					// bounding polygon is not twisted.
					for (int j = bottomPolygon[cnt].size() - 1; j >= 0; --j) {
						boundsArea.addPoint(bottomPolygon[cnt].getPoint(j,
								point));
					}
				}
				// close so last point connect to first
				boundsArea.close();

				if (isNull) {
					ShapePainter.paintFill(graphics, SeriesPaintTags.NULL,
							paintMode, boundsArea, style, -1);
					ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL,
							outLine, style, -1);
					chartObjectsMap.mapChartObject(s, SeriesPaintTags.NULL,
							boundsArea);
				} else {
					boolean painted = ShapePainter.paintFill(graphics,
							SeriesPaintTags.DEFAULT, paintMode,
							boundsArea, style, -1);
					ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT,
							outLine, style, -1);
					// Without a fill the hotspot area is derived from the outline; otherwise the
					// filled area is mapped.
					if (!painted) {
						Polygon2D selection = ShapePainter
								.calculateSelection(outLine);
						chartObjectsMap.mapChartObject(s,
								SeriesPaintTags.DEFAULT, selection);
					} else {
						chartObjectsMap.mapChartObject(s,
								SeriesPaintTags.DEFAULT, boundsArea);
					}
				}
				// paint selection?
				if (style.getFlag("selection") == 1)
					chartObjectsMap
							.mapChartObject(s, SeriesPaintTags.FOCUS,
									boundsArea);
			}
		}

	}

	/**
	 * Rebases polygons point to non overlapping another.
	 * 
	 * @param x
	 *            an array of x point of polygon
	 * @param y
	 *            an array of y point of polygon
	 * @param size
	 *            the actual number of points in the x, y arrays.
	 * @return a Polygon2D that will be smaller and more precise then it was
	 *         previously.
	 */
	protected Polygon2D cacheLines(double[] x, double[] y, int size) {
		// Collapses runs of points that share an x (horizontal) or a y (vertical) into the run's
		// first point plus its extremes. Example, horizontal: (1,5),(1,8),(1,2),(2,4) yields
		// (1,5),(1,8),(1,2),(2,4). The same input with an extra (1,6) inside the run still keeps
		// only 8 and 2 as extremes.
		final Polygon2D newPolygon = new Polygon2D();
		double prevX = 0, prevY = 0;
		double max;
		double min;
		int cnt = 0;
		if (this.lineOrientation == Orientation.HORIZONTAL) {
			max = -Double.MAX_VALUE;
			min = Double.MAX_VALUE;
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					prevX = x[i];
					prevY = y[i];
				} else {
					if (DoubleComparator.equals(prevX,x[i])) {
						max = Math.max(max, y[i]);
						min = Math.min(min, y[i]);
						cnt++;
						continue;
					}
					if (cnt > 0) {
						if (!DoubleComparator.equals(prevY,max))
							newPolygon.addPoint(prevX, max);
						if (!DoubleComparator.equals(y[i],min))
							newPolygon.addPoint(prevX, min);
						max = -Double.MAX_VALUE;
						min = Double.MAX_VALUE;
						cnt = 0;
					}
					prevX = x[i];
					prevY = y[i];
				}
				newPolygon.addPoint(prevX, prevY);
			}
		} else {
			max = -Double.MAX_VALUE;
			min = Double.MAX_VALUE;
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					prevX = x[i];
					prevY = y[i];
				} else {
					if (DoubleComparator.equals(prevY,y[i])) {
						max = Math.max(max, x[i]);
						min = Math.min(min, x[i]);
						cnt++;
						continue;
					}
					if (cnt > 0) {
						if (!DoubleComparator.equals(prevX,max))
							newPolygon.addPoint(max, prevY);
						if (!DoubleComparator.equals(x[i],min))
							newPolygon.addPoint(min, prevY);
						max = -Double.MAX_VALUE;
						min = Double.MAX_VALUE;
						cnt = 0;
					}
					prevX = x[i];
					prevY = y[i];
				}
				newPolygon.addPoint(prevX, prevY);
			}
		}
		return newPolygon;
	}

	/**
	 * Used to init variables required for drawing
	 */
	protected void initDrawing() {
		int count = model.getPointCount();
		if (count == 0)
			return;
		// One slot per point is enough, because formNewPolygon advances only past a non-empty
		// polygon and every non-empty polygon holds at least one point.
		polygon = new Polygon2D[count];
		firstX = new double[count];
		lastX = new double[count];
		// in case of stacked update
		if (this.isStacked())
			bottomPolygon = new Polygon2D[count];
		else
			bottomPolygon = new Polygon2D[0];

		// Orientation is needed only by cacheLines.
		if (cachingEnabled)
			determineLineDirection();
	}

	protected int getStartIndex() {
		return 0;
	}

	protected int getEndIndex() {
		return model.getPointCount();
	}

	/**
	 * This method will find index based on the order of the model elements.
	 * 
	 * @param value
	 *            a value to search key or value column in model
	 * @return an index of the element in model
	 */
	@Deprecated
	protected int binarySearch(Object value) {
		if (model.getPointCount() > 0) {
			if (value instanceof Number) {
				int low = 0;
				int high = model.getPointCount() - 1;
				int mid = 0;
				while (low <= high) {
					// The midpoint is computed as an offset from low, so high + low is never
					// summed.
					mid = (int) Math.floor((high - low) / 2.0) + low;
					Number midValue = (Number) getValue(mid);
					// A null at the midpoint ends the search with the point count.
					if (midValue == null)
						return model.getPointCount();
					if (DoubleComparator.equals(((Number) value).doubleValue(),midValue.doubleValue()))
						return mid;
					else if (((Number) value).doubleValue() < midValue.doubleValue())
						high = mid - 1;
					else
						low = mid + 1;
				}
				// Not found: low is the insertion position that keeps the order.
				return low;
			} else
				/**
				 * Same search as for Numbers but for a Date type
				 */
				if (value instanceof Date) {
					int low = 0;
					int high = model.getPointCount() - 1;
					int mid = 0;
					while (low <= high) {
						mid = (int) Math.floor((high - low) / 2.0) + low;
						Date midValue = (Date) getValue(mid);
						if (midValue == null)
							return model.getPointCount();
						if (((Date) value).getTime() == midValue.getTime())
							return mid;
						else if (((Date) value).getTime() < midValue.getTime())
							high = mid - 1;
						else
							low = mid + 1;
					}
					return low;
				}
		}
		// here we can add more various comparison types for searched element
		return 0;
	}

	/**
	 * gets the value of the series at the given index order depending on the
	 * series orientation.
	 * 
	 * @param i
	 * @return selects the X value or the Y value depending on the series
	 *         orientation.
	 */
	protected Object getValue(int i) {
		return (lineOrientation == Orientation.VERTICAL) ? getY(i) : getX(i);
	}

	/**
	 * Rebuilds series polygon taking into account lines that don't intersect.
	 * Some of the lines can be completely hidden, because overlapped by axis
	 * area, this method exclude those lines from the result polygon, and leaves
	 * them just like non connected poly lines.
	 * 
	 * @param polygons
	 *            an array of series polygons
	 * @param firstX
	 *            an array of the first x point of polygon,preserved before
	 *            rebuilding
	 * @param lastX
	 *            an array of the last x point of polygon,preserved before
	 *            rebuilding
	 * @param bottomPolygons
	 *            same as polygons but bottom
	 * @param isNull
	 *            used for points, if isNull is <code>true</code> build null
	 *            polygon elese - normal polygon
	 * @return number of polygon rebuilded
	 */
	private int buildSeriesPolygons(Polygon2D[] polygons, double[] firstX,
			double[] lastX, Polygon2D[] bottomPolygons, boolean isNull) {
		// positions, it can vary, for stacked this position presets area
		// thickness
		double offset = 0;
		// bottom level of the previous point, used for stacked series
		double prevY = 0;
		int startPathIndex = 0;
		int totalSeriesPoints = model.getPointCount();
		boolean inverse = isDataInverted();
		// number of points added to the current path
		int stackedLevelChange = 0;
		int skipExtraCheck = 0;
		polygons[skipExtraCheck] = new Polygon2D();
		if (this.isStacked())
			bottomPolygons[skipExtraCheck] = new Polygon2D();
		firstX[skipExtraCheck] = 0;
		lastX[skipExtraCheck] = 0;
		// used to connect paths without null values
		boolean connectToLeftSide = true;
		int startIndex = getStartIndex();
		int endIndex = getEndIndex();
		for (int i = startIndex; i < endIndex; i++) {

			int index = i;
			if (inverse)
				index = totalSeriesPoints - i - 1;
			Object x = getX(index);
			Object rawY = getY(index);

			double y;
			// Null pass: only points that have nulls, or that border a null run, are drawn. A
			// fully null point is skipped. A point with values either closes the current null path
			// or starts a new one, depending on connectToLeftSide and its neighbours.
			if (isNull) {
				boolean xNulls = pseudoModel.containsNulls(DataColumnType.KEY, i);
				boolean yNulls = pseudoModel.containsNulls(DataColumnType.VALUE, i);
				if (xNulls || yNulls) {
					if (pseudoModel.isValueNull(i))
						continue;
					if (xNulls)
						x = pseudoModel.getValueAt(DataColumnType.KEY, index);
					if (yNulls)
						rawY = pseudoModel.getValueAt(DataColumnType.VALUE, index);
					if ((x == null) || (rawY == null))
						continue;
					// null values should be always connected
					if (connectToLeftSide)
						connectToLeftSide = false;
				} else if (x != null && rawY != null) {
					// a point with values only borders a null path, otherwise
					// it starts a new polygon
					int prevIndex = inverse ? index + 1 : index - 1;
					int nextIndex = inverse ? index - 1 : index + 1;
					boolean nextWithoutNulls = nextIndex < startIndex
							|| nextIndex >= endIndex
							|| !pseudoModel.containsNulls(DataColumnType.KEY, nextIndex)
							&& !pseudoModel.containsNulls(DataColumnType.VALUE, nextIndex);
					boolean prevWithoutNulls = prevIndex < startIndex
							|| prevIndex >= endIndex
							|| !pseudoModel.containsNulls(DataColumnType.KEY, prevIndex)
							&& !pseudoModel.containsNulls(DataColumnType.VALUE, prevIndex);
					if ((!connectToLeftSide || nextWithoutNulls)
							&& (connectToLeftSide || prevWithoutNulls)) {
						stackedLevelChange = 0;
						skipExtraCheck = formNewPolygon(polygons, firstX, lastX,
								bottomPolygons, skipExtraCheck);
						continue;
					}
					if (connectToLeftSide) {
						stackedLevelChange = 0;
						skipExtraCheck = formNewPolygon(polygons, firstX, lastX,
								bottomPolygons, skipExtraCheck);
					}
					if (connectToLeftSide || nextWithoutNulls)
						connectToLeftSide = !connectToLeftSide;
				}
			} else if (pseudoModel.containsNulls(DataColumnType.KEY, index)
					|| pseudoModel.containsNulls(DataColumnType.VALUE, index)) {
				if (showNullValues) {
					// stacked used to decide whether we should
					// surround this polygon with start and end points
					stackedLevelChange = 0;
					skipExtraCheck = formNewPolygon(polygons, firstX, lastX,
							bottomPolygons, skipExtraCheck);
				}
				continue;
			}
			// map x coord to 0 - 1 plain coord
			double newX = xMapper.map(x);
			// map y coord to 0 - 1 plain coord
			y = this.getPointPosition(index).y;
			// prevRawY is used for stacked bars
			// in order layer by layer to draw itself.
			// while bottom stacked starts drawing its thickness.
			// this offset
			double prevRawY = getDataValueMappingHeight(rawY, index);
			minMaxValues.get(DataColumnType.KEY).setMinMax(newX);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(y);
			// case when we start with new path and we are inside bounds,
			// or previous points are outside bounds
			// if outside bounds we have to put point to the left or right side
			// of the plain to make it sure that path will not be overlapped by
			// some data series situated below
			if ((newX >= 0 && newX <= 1) && polygons[skipExtraCheck].isEmpty()) {
				firstX[skipExtraCheck] = newX;
				// there is visible path behind
				if (stackedLevelChange != 0) {
					// if we entered the bounds area,
					// put an intersection point on left or right side of the
					// bound
					// choice of side depends on position of
					// last point, if it is less then 0 then we put it to left
					// side
					// else to the right
					double rightSideX = (lastX[skipExtraCheck] <= 0) ? 0 : 1;
					double rightSideY = (y - offset)
							/ (newX - lastX[skipExtraCheck])
							* (rightSideX - lastX[skipExtraCheck]) + offset;
					firstX[skipExtraCheck] = rightSideX;
					projectPoint(projector, tempPoint, planePoint, rightSideX,
							rightSideY);
					polygons[skipExtraCheck].addPoint(planePoint.x,
							planePoint.y);
					if (this.isStacked()) {
						rightSideY = (y - prevRawY - prevY)
								/ (newX - lastX[skipExtraCheck])
								* (rightSideX - lastX[skipExtraCheck]) + prevY;
						planePoint = projectPoint(projector, tempPoint,
								planePoint, rightSideX, rightSideY);
						bottomPolygons[skipExtraCheck].addPoint(planePoint);
					}
				}
				// case when we start with new path, but new point is outside
				// the bounds
				// example 1. data visible from <-5 to 5>, bounds are <0, 10>
				// to avoid line between -5 abd 5 we should close the path in 0
			} else if ((newX < 0 || newX > 1)
					&& polygons[skipExtraCheck].isEmpty()) {

				// if the line from the previous point crosses the whole bounds,
				// close the path on both intersection points and start
				// next path from new point
				if ((stackedLevelChange != 0 && lastX[skipExtraCheck] < 0 && newX > 1)
						|| (lastX[skipExtraCheck] > 1 && newX < 0)) {
					double rightSideX = (lastX[skipExtraCheck] <= 0) ? 0 : 1;
					double rightSideY = (y - offset)
							/ (newX - lastX[skipExtraCheck])
							* (rightSideX - lastX[skipExtraCheck]) + offset;
					firstX[skipExtraCheck] = rightSideX;
					projectPoint(projector, tempPoint, planePoint, rightSideX,
							rightSideY);
					polygons[skipExtraCheck].addPoint(planePoint.x,
							planePoint.y);
					if (this.isStacked()) {
						rightSideY = (y - prevRawY - prevY)
								/ (newX - lastX[skipExtraCheck])
								* (rightSideX - lastX[skipExtraCheck]) + prevY;
						projectPoint(projector, tempPoint, planePoint,
								rightSideX, rightSideY);
						bottomPolygons[skipExtraCheck].addPoint(planePoint.x,
								planePoint.y);
					}
					// put the same point on other side of the bound
					rightSideX = (newX < 0) ? 0 : 1;
					rightSideY = (y - offset)
							/ (newX - lastX[skipExtraCheck])
							* (rightSideX - lastX[skipExtraCheck]) + offset;
					projectPoint(projector, tempPoint, planePoint, rightSideX,
							rightSideY);
					polygons[skipExtraCheck].addPoint(planePoint.x,
							planePoint.y);
					if (this.isStacked()) {
						rightSideY = (y - prevRawY - prevY)
								/ (newX - lastX[skipExtraCheck])
								* (rightSideX - lastX[skipExtraCheck]) + prevY;
						projectPoint(projector, tempPoint, planePoint,
								rightSideX, rightSideY);
						bottomPolygons[skipExtraCheck].addPoint(planePoint.x,
								planePoint.y);
					}
					lastX[skipExtraCheck] = rightSideX;
					// form next polygon
					stackedLevelChange = 0;
					skipExtraCheck = formNewPolygon(polygons, firstX, lastX,
							bottomPolygons, skipExtraCheck);
					// if line is sorted, than all next points will be
					// outside of the bounds...
					// return because we alredy finished our work
					if (isSortedSeries) {

						break;
					}
				}
			} else if ((newX < 0 || newX > 1)
					&& !polygons[skipExtraCheck].isEmpty()) {

				// ok, new point is outside the bounds, but close the poly from
				// the side you are living at, don't close to right side
				// in case of going from right to left
				double rightSideX = (newX < 0) ? 0 : 1;
				// Clips the edge at the plane border by linear interpolation between the previous
				// point (lastX, offset) and this one. Example: lastX -0.5, offset 0.2, newX 0.5, y
				// 0.6 at rightSideX 0 gives 0.4 / 1.0 * 0.5 + 0.2 = 0.4.
				double rightSideY = (y - offset) / (newX - lastX[skipExtraCheck])
						* (rightSideX - lastX[skipExtraCheck]) + offset;
				projectPoint(projector, tempPoint, planePoint, rightSideX,
						rightSideY);
				polygons[skipExtraCheck].addPoint(planePoint.x, planePoint.y);
				if (this.isStacked()) {
					rightSideY = (y - prevRawY - prevY)
							/ (newX - lastX[skipExtraCheck])
							* (rightSideX - lastX[skipExtraCheck]) + prevY;
					planePoint = projectPoint(projector, tempPoint, planePoint,
							rightSideX, rightSideY);
					bottomPolygons[skipExtraCheck].addPoint(planePoint);
				}
				lastX[skipExtraCheck] = rightSideX;
				stackedLevelChange = 0;
				skipExtraCheck = formNewPolygon(polygons, firstX, lastX,
						bottomPolygons, skipExtraCheck);
				// if line is sorted, than all next points will be
				// outside of the bounds...
				// return because we alredy finished our work
				if (isSortedSeries) {

					break;
				}
			}
			// add the point itself if it lies inside the bounds
			if (newX >= 0 && newX <= 1) {
				projectPoint(projector, tempPoint, planePoint, newX, y);
				polygons[skipExtraCheck].addPoint(planePoint.x, planePoint.y);
				if (this.isStacked()) {
					planePoint = projectPoint(projector, tempPoint, planePoint,
							newX, y - prevRawY);
					bottomPolygons[skipExtraCheck].addPoint(planePoint.x,
							planePoint.y);
				}
			}

			// lastX moves only when the following point has an x or y value, or this is the last
			// point. A point followed by an all-null point keeps the earlier lastX.
			if (i == totalSeriesPoints - 1) {
				lastX[skipExtraCheck] = newX;
			} else if (getX(i + 1) != null || getY(i + 1) != null) {
				lastX[skipExtraCheck] = newX;
			}
			// The previous y and bottom level are kept for interpolating the next border crossing.
			offset = y;
			prevY = y - prevRawY;
			stackedLevelChange++;
		}

		skipExtraCheck++;
		return skipExtraCheck;
	}

	protected Point2D getPointPosition(int index) {
		Point2D result = null;
		boolean xNulls = pseudoModel.containsNulls(DataColumnType.KEY, index);
		boolean yNulls = pseudoModel.containsNulls(DataColumnType.VALUE, index);
		// The condition reduces to "x has no nulls". A null x is replaced by the pseudo model
		// value; if that is also missing the result is null.
		if ((!xNulls && !yNulls) || (!xNulls && yNulls)) {
			double x = xMapper.map(getX(index));
			double y = yMapper.map(getY(index));
			result = new Point2D(x, y);
		} else if (xNulls) {
			Object y = pseudoModel.getValueAt(DataColumnType.VALUE, index);
			if (y != null)
				result = new Point2D(xMapper.map(getX(index)), yMapper.map(y));
		}
		return result;
	}

	/**
	 * just cleans and adds new polygon data to cnt index
	 * 
	 * @param polygons
	 *            an array of polygons to work with
	 * @param firstX
	 *            an array of first polygon points x coord
	 * @param lastX
	 *            an array of last polygon points x coord
	 * @param cnt
	 *            current polygon index
	 * @return cnt++
	 */
	protected int formNewPolygon(Polygon2D[] polygons, double[] firstX,
			double[] lastX, Polygon2D[] bottomPolygons, int cnt) {
		// An empty current polygon is reused rather than skipped, so the used polygons stay
		// contiguous from index 0.
		if (!polygons[cnt].isEmpty()) {
			cnt++;
			polygons[cnt] = new Polygon2D();
			// in case of stacked update
			if (this.isStacked())
				bottomPolygons[cnt] = new Polygon2D();
			firstX[cnt] = 0;
			lastX[cnt] = 0;
		}
		return cnt;
	}

	protected double getDataValueMappingHeight(Object y, int indx) {
		// For these mappers the height is measured from mapped zero. For a stacked series it is
		// measured from the bottom stack value instead. A null value falls back to the bottom
		// pseudo model and keeps zero if that is null too.
		if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper) {
			// height is measured from zero or from the bottom stack level

			double zeroVal = yMapper.map(0.0);
			// check if current stack point has value
			if (pseudoModel.containsNulls(DataColumnType.VALUE, indx)) {
				// check if this is a stack
				if (isStacked()) {
					Object neg = pseudoModel.getBottomPseudoModel().getValueAt(
							DataColumnType.VALUE, indx);
					if (neg != null)
						zeroVal = yMapper.map(neg);
				}
			} else {
				// stacked point with a value: measure from the bottom model
				if (isStacked()) {
					zeroVal = yMapper
							.map(((StackedDataModel) model).getBottomValueAt(
									DataColumnType.VALUE, indx));
				}
			}
			return yMapper.map(y) - zeroVal;
		} else {
			return yMapper.map(y);
		}
	}

	protected boolean isStacked() {
		// Stacked only when the model is a StackedDataModel that has a bottom model.
		return ((model instanceof StackedDataModel) && (((StackedDataModel) model)
				.getBottomModel() != null));
	}

	protected boolean showNullPoints() {
		// Null passes need both null styling (foreground or background) and showNullValues.
		return (style.getForeground("null") != null || style
				.getBackground("null") != null)
				&& showNullValues;
	}
}
