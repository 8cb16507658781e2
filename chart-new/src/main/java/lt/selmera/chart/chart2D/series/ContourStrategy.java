/*
 * Draws a filled contour plot from a matrix of values. preprocesing turns the matrix into a grid
 * of points on the unit square with mapped z values, fills null cells from their neighbours and
 * builds a Delaunay triangulation of the grid. draw walks every triangle, cuts it into bands at
 * the series' contour levels and fills each band with a style or palette color. It collects the
 * level crossings as segments and strokes them after all fills. preprocesing must run before draw,
 * and draw reads the view ranges and mappers from the series on each call. The legend methods
 * build one box entry per level, labelled with the z value the level maps back to.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;

public class ContourStrategy<ChartProjector extends Projector> implements
		Serializable {

	private static final long serialVersionUID = -4752255351669307909L;

	/**
	 * Data to  be visualized
	 */
	protected MatrixDataModel model;

	protected MetaDataModel metaModel;
	
	/**
	 * Set from the series on each draw; a normalized grid coordinate is passed through mapBack and
	 * then map before projection.
	 */
	protected AxisMapper xMapper;
	protected AxisMapper yMapper;
	/**
	 * Maps raw z values into the range the contour levels use; preprocesing sets it, and
	 * createLegendEntries maps level fractions back through it for labels.
	 */
	protected AxisMapper zMapper;

	/**
	 * Data source
	 */
	protected Point3D[][] points;

	/**
	 * Managed points array
	 */
	protected ArrayList<Point3D> dataPoints = new ArrayList<Point3D>();

	/**
	 * Managed triangles array
	 */
	protected ArrayList<Triangle> triangles = new ArrayList<Triangle>();

	/**
	 * Cached min and max values of all axes
	 */
	protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap(
			DataColumnType.class);

	/**
	 * Smallest and largest non-null raw value in the model, filled by initMinMaxValues; if every
	 * cell is null they stay at Double.MAX_VALUE and -Double.MAX_VALUE.
	 */
	protected double min = 0.;
	protected double max = 0.;

	/** Matrix rows */
	protected int rows;
	
	/** Matrix cols */
	protected int columns;

	/**
	 * locale used to format Z axis labels
	 */
	private Locale locale = Locale.US;

	/**
	 * NumberFormat
	 */
	private NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);

	/**
	 * DecimalFormat
	 */
	private DecimalFormat decimalFormatter = (DecimalFormat) numberFormat;
	
	/**
	 * Tolerance under which circumcircle treats two y coordinates as equal, so the edge counts as
	 * horizontal and its perpendicular bisector is taken as a vertical line.
	 */
	private static final double epsilon = 0.0001;

	/* View range of the X and Y axes */

	protected double rxmax = 1.0;
	/**
	 * Fills are painted with anti-aliasing off and contour lines with it on; drawSlice and
	 * drawOutline swap these in and restore the style's previous hints afterwards.
	 */
	private static RenderingHints sansAntiAliasing = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	private static RenderingHints avecAntiAliasing = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	/**
	 * draw overwrites all four view bounds from the series mappers, so values given through the
	 * setters last only until the next draw.
	 */
	protected double rymax = 1.0;
	protected double rxmin = 0.0;
	protected double rymin = 0.0;

	/* Circumcircle of the last tested triangle */

	private double circumcenterX;
	/**
	 * Written by circumcircle and read by triangulate right after each call to decide whether a
	 * triangle can be retired.
	 */
	private double circumcenterY;
	private double circumradius;

	/** An temporary instance. use, modify in temporary fashion. */
	private lt.selmera.math.geom.Line2D tmpLine = new lt.selmera.math.geom.Line2D();
	/**
	 * Scratch buffers for draw: tmpLines gathers contour segments across all triangles,
	 * tmpTrPoints holds the current triangle's vertices sorted by z, and tmpPolygon and tmpPoint2D
	 * carry projected band coordinates.
	 */
	private ArrayList<Line2D> tmpLines = new ArrayList<Line2D>(100);
	private Point3D[] tmpTrPoints = new Point3D[3];
	private Polygon2D tmpPolygon = new Polygon2D();
	private Point2D tmpPoint2D = new Point2D();
	
	/**
	 * Perform preprocessing of data, must be called once from chart before any
	 * drawing instructions.
	 * 
	 * @param matrix
	 *            Data to be processed.
	 * @param zMapper
	 *            Z values will be mapped by this mapper.
	 */
	public void preprocesing(MatrixDataModel matrix, AxisMapper zMapper) {
		if (matrix == null) {
			throw new IllegalArgumentException(
					"MatixDataModel can't be null");
		}
		// points is indexed [row][column], with sizes taken from the model.
		columns = matrix.getPointCount(MatrixDimensions.COLUMNS);
		rows = matrix.getPointCount(MatrixDimensions.ROWS);
		points = new Point3D[rows][columns];
		this.model = matrix;

		// At least two rows and columns are needed so prepareData's spacing 1/(rows-1) and
		// 1/(columns-1) is finite and the grid spans the unit square.
		if ((rows < 2) || (columns < 2)) {
			throw new IllegalArgumentException(
					"MatixDataModel minimum size is 2x2 ");
		}

		// The raw min and max must be known before a default z mapper can be built from them.
		initMinMaxValues();

		// scale
		if (zMapper == null) {
			this.zMapper = new MathAxisMapper(getMin(), getMax());
		} else {
			this.zMapper = zMapper;
		}

		// zMapper must be set by now because prepareData maps every z through it; triangulate then
		// reads the filled points array.
		prepareData();

		triangulate();
		
		// Recomputes the min and max from the model once more after triangulation.
		initMinMaxValues();
	}

	public void draw(
			final AbstractGraphics g, 
			final Projector projector, final PlaneMapper planeMapper,
			final HotSpotMap hotspotMap, 
			final Style tags, 
			final ContourSeries s) {
		
		// Cached legend colors are refreshed first so the legend matches the palette and styles
		// used for this draw.
		this.updateLegendStyle(s);

		// clean backup values
		tmpLines.clear();
		tmpPolygon.clear();
		tmpTrPoints[0] = null;
		tmpTrPoints[1] = null;
		tmpTrPoints[2] = null;
		
		Point2D projectedPoint = new Point2D();
		
		// Levels are compared with mapped z values, and each level index doubles as the style and
		// color index of its band.
		final double[] levels = s.getContourLevels();
		final Color[] colorPalette = s.getColorPalette();
		
		xMapper = s.getXMapper();
		yMapper = s.getYMapper();

		rxmin = xMapper.getViewRange().getMinimum().doubleValue();
		rxmax = xMapper.getViewRange().getMaximum().doubleValue();
		rymin = yMapper.getViewRange().getMinimum().doubleValue();
		rymax = yMapper.getViewRange().getMaximum().doubleValue();

		// Together with iw and ih this maps a normalized coordinate v to (v - rmin)/(rmax - rmin).
		// With rxmin 0.2 and rxmax 0.6, iw is 2.5 and xmin is 0.5, so x 0.4 becomes 0.4*2.5 - 0.5
		// = 0.5, the middle of the view.
		double xmin = rxmin / (rxmax - rxmin);
		double ymin = rymin / (rymax - rymin);

		// do magic to autoscale points, they was normalized between 0..1
		double iw = 1.d / (rxmax - rxmin);  
		double ih = 1.d / (rymax - rymin);  

		int trSize = triangles.size();
		
		for (int trIdx = 0; trIdx < trSize; trIdx++) {
			
			// A triangle is skipped only when all three vertices lie beyond the same edge of the
			// view; a triangle with vertices on both sides of a view edge is still processed.
			Triangle tr = triangles.get(trIdx);
			
			// triangle vertices
			tmpTrPoints[0] = dataPoints.get(tr.p1);
			tmpTrPoints[1] = dataPoints.get(tr.p2);
			tmpTrPoints[2] = dataPoints.get(tr.p3);

			// if are points out of bounds, then don't draw it
			if(!((tmpTrPoints[0].x*iw - xmin) < 0 && (tmpTrPoints[1].x*iw - xmin) < 0 && (tmpTrPoints[2].x*iw - xmin) < 0) 
					&& !((tmpTrPoints[0].x*iw - xmin) > 1 && (tmpTrPoints[1].x*iw - xmin) > 1 && (tmpTrPoints[2].x*iw - xmin) > 1)
					&& !((tmpTrPoints[0].y*ih - ymin) < 0 && (tmpTrPoints[1].y*ih - ymin) < 0 && (tmpTrPoints[2].y*ih - ymin) < 0) 
					&& !((tmpTrPoints[0].y*ih - ymin) > 1 && (tmpTrPoints[1].y*ih - ymin) > 1 && (tmpTrPoints[2].y*ih - ymin) > 1)) {

				// sort triangle points by Z order
				for(int i = 0; i < tmpTrPoints.length - 1; i++) {
					// Exchange sort over three entries leaves z ascending, so tmpTrPoints[0] is
					// the lowest vertex and the walk below climbs through the levels from it.
					for (int j = i; j < tmpTrPoints.length; j++) {
						if(tmpTrPoints[j].z < tmpTrPoints[i].z) {
							Point3D t; 
							t = tmpTrPoints[j]; 
							tmpTrPoints[j] = tmpTrPoints[i]; 
							tmpTrPoints[i] = t; 
						}
					}
				}

				// trPIdx is the next sorted vertex to reach; level is the index of the contour
				// value being tested.
				int trPIdx = 0;
				int level = 0;

				// points that forms contour line at specific level
				Point3D[] points = new Point3D[5];
				// The first band starts at the lowest vertex. points holds at most five corners,
				// since a band cut from a triangle by two level lines has at most five.
				points[0] = tmpTrPoints[trPIdx];
				int pidx = 1;
				trPIdx++;


				/*
				 * Searching for points that forms contour line, also filling 
				 * polygon color.
				 */
				while(trPIdx < 3) {

					// A band is closed only when its start lies under the current level or all
					// levels are used; otherwise nothing is added and level++ below moves on to
					// the next level.
					if (level >= levels.length || points[0].z < levels[level]) {

						// The current vertex reaches the level, so the band is closed by two cut
						// points and the segment between them is kept as a contour line for this
						// level.
						if (level < levels.length && !(tmpTrPoints[trPIdx].z < levels[level])) {

							// contour level lies between the last point and the current vertex
							points[pidx] = new Point3D(
									points[pidx - 1].x + (tmpTrPoints[trPIdx].x - points[pidx - 1].x)
											* Math.abs((points[pidx - 1].z - levels[level])/ (tmpTrPoints[trPIdx].z - points[pidx - 1].z)),
									points[pidx - 1].y + (tmpTrPoints[trPIdx].y - points[pidx - 1].y)
											* Math.abs((points[pidx - 1].z - levels[level])/ (tmpTrPoints[trPIdx].z - points[pidx - 1].z)),
							levels[level]);
							pidx++;

							// The second cut runs from points[0] to the next higher vertex when
							// one remains, else to the current vertex. Each cut uses t = |(za -
							// L)/(zb - za)| along the edge from a to b; with za 1, zb 3 and level
							// 2, t is 0.5 and the cut lies midway with z set to the level.
							if (trPIdx + 1 < 3) {

								points[pidx] = new Point3D(
										points[0].x + (tmpTrPoints[trPIdx + 1].x - points[0].x)
												* Math.abs((points[0].z - levels[level])/ (tmpTrPoints[trPIdx + 1].z - points[0].z)),
										points[0].y + (tmpTrPoints[trPIdx + 1].y - points[0].y)
												* Math.abs((points[0].z - levels[level])/ (tmpTrPoints[trPIdx + 1].z - points[0].z)),
								levels[level]);
								pidx++;

							} else {

								points[pidx] = new Point3D(
										points[0].x + (tmpTrPoints[trPIdx].x - points[0].x)
												* Math.abs((points[0].z - levels[level])/ (tmpTrPoints[trPIdx].z - points[0].z)),
										points[0].y + (tmpTrPoints[trPIdx].y - points[0].y)
												* Math.abs((points[0].z - levels[level])/ (tmpTrPoints[trPIdx].z - points[0].z)),
								levels[level]);
								pidx++;
							}

							// The level index travels with the segment so drawOutline can look up
							// the style of that contour.
							tmpLines.add(new Line2D(points[pidx - 2].x, points[pidx - 2].y, points[pidx - 1].x, points[pidx - 1].y, level));

						} else {

							// The vertex is still under the level, so it joins the band and the
							// walk moves on to the next vertex.
							points[pidx] = tmpTrPoints[trPIdx];
							pidx++;
							trPIdx++;

							// use 2 points
							if (trPIdx < 3) {

								// With one vertex added, the next vertex is tested against the
								// same level; if it reaches it, one cut runs from the added vertex
								// and one from points[0], both towards that vertex.
								if (level < levels.length && !(tmpTrPoints[trPIdx].z < levels[level])) {

									points[pidx] = new Point3D(
											points[pidx - 1].x + (tmpTrPoints[trPIdx].x - points[pidx - 1].x)
													* Math.abs((points[pidx - 1].z - levels[level])/ (tmpTrPoints[trPIdx].z - points[pidx - 1].z)),
											points[pidx - 1].y + (tmpTrPoints[trPIdx].y - points[pidx - 1].y)
													* Math.abs((points[pidx - 1].z - levels[level])/ (tmpTrPoints[trPIdx].z - points[pidx - 1].z)),
									levels[level]);
									pidx++;

									points[pidx] = new Point3D(
											points[0].x + (tmpTrPoints[trPIdx].x - points[0].x)
													* Math.abs((points[0].z - levels[level])/ (tmpTrPoints[trPIdx].z - points[0].z)),
											points[0].y + (tmpTrPoints[trPIdx].y - points[0].y)
													* Math.abs((points[0].z - levels[level])/ (tmpTrPoints[trPIdx].z - points[0].z)),
									levels[level]);
									pidx++;

									tmpLines.add(new Line2D(points[pidx - 2].x, points[pidx - 2].y, points[pidx - 1].x, points[pidx - 1].y, level));

								} else {

									// Otherwise that vertex also joins the band, which then covers
									// the rest of the triangle.
									points[pidx] = tmpTrPoints[trPIdx];
									pidx++;
									trPIdx++;
								}
							}
						}

						// Wireframe mode or a missing palette skips the fill and hotspot mapping,
						// but the band walk still runs so contour lines are collected.
						if (colorPalette != null && !s.isWireFrame()) {

							tmpPolygon.clear();
							for (int pi = 0; pi < pidx; pi++) {
								// Each band corner is moved into view space, mapped through the
								// axis mappers and projected; Math.ceil rounds the pixel position
								// up.
								tmpPoint2D.set(xMapper.map(xMapper.mapBack(points[pi].x * iw - xmin)), 
										       yMapper.map(yMapper.mapBack(points[pi].y * ih - ymin)));
								projector.project(tmpPoint2D, projectedPoint);

								tmpPolygon.addPoint(Math.ceil(projectedPoint.x), Math.ceil(projectedPoint.y));
								
							}
							tmpPolygon.close();

							// fill polygon
							drawSlice(g, s, tmpPolygon, level, colorPalette, levels.length);

							// mapping movable entity
							if (!(hotspotMap instanceof NullHotSpotMap)) {
								// A new Polygon2D is built from tmpPolygon for the hotspot because
								// tmpPolygon is cleared and refilled for the next band.
								hotspotMap.mapEntity(new IndexedChartElementEntity(s, s.getMetaDataModel(), s.getMarkerData(), level), 
														new Polygon2D(tmpPolygon));
							}
						}

						// reset state
						points[0] = points[pidx - 1];
						// The next band starts from the two cut points just made, so pidx 2 means
						// it already holds its lower edge.
						points[1] = points[pidx - 2];
						pidx = 2;
					}

					// level advances on every pass, whether a band was closed or the level lay
					// below the band start.
					level++;
				}
			}
		}

		// Contour lines are stroked only after every band is filled, so no fill covers a line.
		Point2D projectedPoint1 = new Point2D();

		// drawing contour lines
		int messize = tmpLines.size();
		for (int i = 0; i < messize; i++) {
			Line2D line = tmpLines.get(i);
			tmpPoint2D.set(xMapper.map(xMapper.mapBack(line.x1 * iw - xmin)), 
					       yMapper.map(yMapper.mapBack(line.y1 * ih - ymin)));
			projector.project(tmpPoint2D, projectedPoint);
			
			tmpPoint2D.set(xMapper.map(xMapper.mapBack(line.x2 * iw - xmin)), 
				       yMapper.map(yMapper.mapBack(line.y2 * ih - ymin)));
			projector.project(tmpPoint2D, projectedPoint1);
			

			// tmpLine is refilled for each segment; Color.BLACK is only the fallback when the
			// chosen style has no foreground.
			tmpLine.setLine(Math.ceil(projectedPoint.x), Math.ceil(projectedPoint.y),Math.ceil(projectedPoint1.x), Math.ceil(projectedPoint1.y));
			drawOutline(g, s, line, tmpLine, Color.BLACK);
		}
		tmpLines.clear();
	}

	/**
	 * @param g
	 *            graphics to use for rendering
	 */
	protected static void drawSlice(
			final AbstractGraphics g, final ContourSeries s, final Polygon2D polygon,
			int contourIx, Color[] colorPalett, int levelCount) {
		// A per-level style from the series' STYLE metadata takes precedence over the series paint
		// style; when present, its focus flag is synced with the series' focus state for this
		// level.
		Styles metaStyle = (Styles) SeriesHelper.getMetaData(
				s.getMetaDataModel(), s.getDataModel(), DataColumnType.STYLE,
				contourIx);
		PaintStyle style;
		if (metaStyle == null) {
			style = s.getPaintStyle();
		} else {
			style = metaStyle.getPaintStyle();
			StyleUtils.setFocused(contourIx, metaStyle.getStyle(),
					StyleUtils.isFocused(contourIx, s.style));
		}
		// The style's own hints are saved and restored at the end, so anti-aliasing is off only
		// for this fill.
		RenderingHints oldHints = style.getRenderingHints();
		style.setRenderingHints(sansAntiAliasing);
		// A focused level is filled with the series style sheet, with the series paint style's
		// hints also switched off for the call and then restored.
		if (StyleUtils.isFocused(contourIx, s.style)) {
			// handle slection
			RenderingHints hints = s.getPaintStyle().getRenderingHints();
			s.getPaintStyle().setRenderingHints(sansAntiAliasing);
			ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, style
					.getPaintMode(), polygon, s.style, contourIx);
			s.getPaintStyle().setRenderingHints(hints);
		} else if (metaStyle != null) {
			ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, style
					.getPaintMode(), polygon, style.getStyleSheet(), contourIx);
		} else {
			// Without a level style the palette color is set as background just for this fill and
			// the previous background is put back afterwards.
			Color b = style.getBackground();
			style.setBackground(getColor(colorPalett, contourIx, levelCount));
			ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, style
					.getPaintMode(), polygon, style.getStyleSheet(), contourIx);
			style.setBackground(b);
		}
		style.setRenderingHints(oldHints);
	}

	protected static void drawOutline(
			final AbstractGraphics g, final ContourSeries s, final Line2D line,
			final lt.selmera.math.geom.Line2D polygon, Color color) {
		// Same style lookup as drawSlice, keyed by the level index stored in the segment.
		Styles metaStyle = (Styles) SeriesHelper.getMetaData(
				s.getMetaDataModel(), s.getDataModel(), DataColumnType.STYLE,
				line.contourIx);
		PaintStyle style;
		if (metaStyle == null) {
			// With no level style and no series foreground, no line is drawn for this level.
			if (s.style.getForeground() == null) {
				return;
			}
			style = s.getPaintStyle();
		} else {
			style = metaStyle.getPaintStyle();
			StyleUtils.setFocused(line.contourIx, metaStyle.getStyle(),
					StyleUtils.isFocused(line.contourIx, s.style));
		}
		RenderingHints oldHints = style.getRenderingHints();
		style.setRenderingHints(avecAntiAliasing);
		// A focused level is stroked with the series style sheet rather than the level style.
		if (StyleUtils.isFocused(line.contourIx, s.style)) {
			// handle slection
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, polygon,
					s.style);
		} else if (metaStyle != null) {
			// A missing foreground is replaced by the given color for this stroke only; the
			// original value, possibly null, is restored after painting.
			Color b = style.getForeground();
			if (b == null) {
				style.setForeground(color);
			}
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, polygon,
					style.getStyleSheet());
			style.setForeground(b);
		} else {
			Color b = style.getForeground();
			if (b == null) {
				style.setForeground(color);
			}
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, polygon,
					style.getStyleSheet());
			style.setForeground(b);
		}
		style.setRenderingHints(oldHints);
	}


	/**
	 * Return color for given range.
	 * 
	 * @param colors
	 *            color map to use
	 * @param levelIndex
	 *            index of the level
	 * @param levelCount
	 *            total level count
	 * @return color for given level
	 */
	protected static Color getColor(Color[] colors, int levelIndex,
			int levelCount) {
		// Level 0 returns the first palette color directly, with no interpolation.
		if (levelIndex == 0) {
			return colors[0];
		}
		// how much color values we have
		double index = (colors.length * levelIndex) / (double) levelCount;
		int idx = (int) Math.ceil(index);

		Color c1, c2;
		// At the palette end, e.g. 3 colors and level 2 of 2, index is 3.0 and idx 3, so the last
		// pair colors[1], colors[2] is used and f = min(1, 3 - 1) = 1 yields colors[2].
		if (idx == colors.length) {
			c2 = colors[--idx];
			c1 = colors[--idx];
		} else {
			c2 = colors[idx];
			c1 = colors[--idx];
		}
		// f is the position within the pair, capped at 1. In the example above, f
		// = 1.5 - 1 = 0.5.
		double f = Math.min(1.0, index - idx);
		// Each channel, alpha included, is interpolated linearly and truncated to int.
		return new Color(c1.getRed()   + (int) ((c2.getRed() - c1.getRed()) * f), 
				         c1.getGreen() + (int) ((c2.getGreen() - c1.getGreen())* f),
						 c1.getBlue()  + (int) ((c2.getBlue() - c1.getBlue()) * f),
						 c1.getAlpha() + (int) ((c2.getAlpha() - c1.getAlpha()) * f));
	}

	private void prepareData() {

		// Rows run along x and columns along y, both across 0..1: with 3 rows dx is 0.5, so rows
		// 0, 1 and 2 get x 0, 0.5 and 1.
		double dx = 1.d / (rows - 1);
		double dy = 1.d / (columns - 1);

		ArrayList<int[]> nullPoints = new ArrayList<int[]>();

		// fill grid with data
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {

				Object value = model.getValueAt(DataColumnType.KEY, y, x);
				// Null cells get z NaN and their [row, column] is recorded for the fill-in passes
				// below.
				if (value == null) {
					// add point to list
					nullPoints.add(new int[] { y, x });
				} else {
					// convert to double
					value = ((Number) value).doubleValue();
				}

				// Non-null values are mapped through zMapper, so z is already in level space.
				points[y][x] = new Point3D(y * dx, x * dy, 
									value == null ? Double.NaN: zMapper.map(Double.valueOf(((Number) value).doubleValue())));
			}
		}

		/* Compute null points */

		boolean hasChanges = true;

		/* Iterate while will be some updates in values array */

		while ((hasChanges) && (!nullPoints.isEmpty())) {

			// Passes repeat while a pass fills at least one cell, since a cell with no known
			// neighbour can be filled once a neighbour has been; a pass that fills nothing ends
			// the loop.
			hasChanges = false;

			/**
			 * Iterate over all null value points and calculate their values
			 * using averaging.
			 */
			for (int i = 0; i < nullPoints.size(); i++) {

				int i1 = nullPoints.get(i)[0];
				int i2 = nullPoints.get(i)[1];

				// getApproxValue returns NaN when no neighbour is known yet, leaving the cell for
				// a later pass.
				double newValue = getApproxValue(i1, i2);

				if (!Double.isNaN(newValue)) {
					points[i1][i2].setZ(newValue);
					nullPoints.remove(i);
					hasChanges = true;
				}
			}
		}

		/*
		 * Test if all null points calculated?
		 */
		if (!nullPoints.isEmpty()) {
			// Cells that no pass could fill reject the whole model, for example when every value
			// is null.
			throw new IllegalArgumentException(
			"Data model is corrupted: to many null");
		}

	}

	/**
	 * Compute object value by his coordinance in nearest cell.
	 * 
	 * @param x
	 *            row index
	 * @param y
	 *            column index
	 * 
	 * @return average of the known neighbour values
	 */
	protected double getApproxValue(int x, int y) {

		// x is a row and y a column; maxx and maxy are the last indices, the column count taken
		// from the last row.
		int maxx = (points.length - 1);
		int maxy = (points[maxx].length - 1);

		int count = 0;
		double sum = 0;

		// Border cells average only the neighbours that exist: three at a corner, five along an
		// edge; interior cells use all eight.
		if ((x <= 0) || (y <= 0) || (x >= maxx) || (y >= maxy)) {
			if (x == 0) {

				if (y == 0) {

					/*
					 * three nearest
					 */

					if (!Double.isNaN(points[1][0].z)) {
						sum += points[1][0].z;
						count++;
					}

					if (!Double.isNaN(points[1][1].z)) {
						sum += points[1][1].z;
						count++;
					}

					if (!Double.isNaN(points[0][1].z)) {
						sum += points[0][1].z;
						count++;
					}

					// If no neighbour is known, count is 0 and 0.0/0 gives NaN, which prepareData
					// treats as not yet computable.
					return sum / count;

				} else if (y == maxy) {

					/*
					 * three nearest
					 */

					if (!Double.isNaN(points[0][y - 1].z)) {
						sum += points[0][y - 1].z;
						count++;
					}

					if (!Double.isNaN(points[1][y - 1].z)) {
						sum += points[1][y - 1].z;
						count++;
					}

					if (!Double.isNaN(points[1][y].z)) {
						sum += points[1][y].z;
						count++;
					}

					return sum / count;

				} else {

					/*
					 * five nearest
					 */

					if (!Double.isNaN(points[0][y - 1].z)) {
						sum += points[0][y - 1].z;
						count++;
					}

					if (!Double.isNaN(points[0][y + 1].z)) {
						sum += points[0][y + 1].z;
						count++;
					}

					if (!Double.isNaN(points[1][y - 1].z)) {
						sum += points[1][y - 1].z;
						count++;
					}

					if (!Double.isNaN(points[1][y].z)) {
						sum += points[1][y].z;
						count++;
					}

					if (!Double.isNaN(points[1][y + 1].z)) {
						sum += points[1][y + 1].z;
						count++;
					}

					return sum / count;

				}

			} else if (y == 0) {

				// Column 0 below the first row: five neighbours, or three in the last row.
				if (x < maxx) {

					/*
					 * five nearest
					 */

					if (!Double.isNaN(points[x - 1][0].z)) {
						sum += points[x - 1][0].z;
						count++;
					}

					if (!Double.isNaN(points[x - 1][1].z)) {
						sum += points[x - 1][1].z;
						count++;
					}

					if (!Double.isNaN(points[x][1].z)) {
						sum += points[x][1].z;
						count++;
					}

					if (!Double.isNaN(points[x + 1][1].z)) {
						sum += points[x + 1][1].z;
						count++;
					}

					if (!Double.isNaN(points[x + 1][0].z)) {
						sum += points[x + 1][0].z;
						count++;
					}

					return sum / count;

				} else {

					if (!Double.isNaN(points[x - 1][0].z)) {
						sum += points[x - 1][0].z;
						count++;
					}

					if (!Double.isNaN(points[x - 1][1].z)) {
						sum += points[x - 1][1].z;
						count++;
					}

					if (!Double.isNaN(points[x][1].z)) {
						sum += points[x][1].z;
						count++;
					}

					return sum / count;

				}

			} else if (x == maxx) {

				// Last row past column 0: five neighbours, or three in the last column.
				if (y < maxy) {

					/*
					 * five nearest
					 */

					if (!Double.isNaN(points[x][y - 1].z)) {
						sum += points[x][y - 1].z;
						count++;
					}

					if (!Double.isNaN(points[x - 1][y - 1].z)) {
						sum += points[x - 1][y - 1].z;
						count++;
					}

					if (!Double.isNaN(points[x - 1][y].z)) {
						sum += points[x - 1][y].z;
						count++;
					}

					if (!Double.isNaN(points[x - 1][y + 1].z)) {
						sum += points[x - 1][y + 1].z;
						count++;
					}

					if (!Double.isNaN(points[x][y + 1].z)) {
						sum += points[x][y + 1].z;
						count++;
					}

					return sum / count;

				} else {

					/*
					 * three nearest
					 */

					if (!Double.isNaN(points[x][y - 1].z)) {
						sum += points[x][y - 1].z;
						count++;
					}

					if (!Double.isNaN(points[x - 1][y - 1].z)) {
						sum += points[x - 1][y - 1].z;
						count++;
					}

					if (!Double.isNaN(points[x - 1][y].z)) {
						sum += points[x - 1][y].z;
						count++;
					}

					return sum / count;

				}

			} else if (y == maxy) {

				/*
				 * five nearest
				 */

				if (!Double.isNaN(points[x - 1][y - 1].z)) {
					sum += points[x - 1][y - 1].z;
					count++;
				}

				if (!Double.isNaN(points[x][y - 1].z)) {
					sum += points[x][y - 1].z;
					count++;
				}

				if (!Double.isNaN(points[x + 1][y - 1].z)) {
					sum += points[x + 1][y - 1].z;
					count++;
				}

				if (!Double.isNaN(points[x - 1][y].z)) {
					sum += points[x - 1][y].z;
					count++;
				}

				if (!Double.isNaN(points[x + 1][y].z)) {
					sum += points[x + 1][y].z;
					count++;
				}

				return sum / count;

			}

		} else {

			// Interior cell: average of the known values among all eight surrounding cells.
			if (!Double.isNaN(points[x - 1][y - 1].z)) {
				sum += points[x - 1][y - 1].z;
				count++;
			}

			if (!Double.isNaN(points[x - 1][y].z)) {
				sum += points[x - 1][y].z;
				count++;
			}

			if (!Double.isNaN(points[x - 1][y + 1].z)) {
				sum += points[x - 1][y + 1].z;
				count++;
			}

			if (!Double.isNaN(points[x][y - 1].z)) {
				sum += points[x][y - 1].z;
				count++;
			}

			if (!Double.isNaN(points[x][y + 1].z)) {
				sum += points[x][y + 1].z;
				count++;
			}

			if (!Double.isNaN(points[x + 1][y - 1].z)) {
				sum += points[x + 1][y - 1].z;
				count++;
			}

			if (!Double.isNaN(points[x + 1][y].z)) {
				sum += points[x + 1][y].z;
				count++;
			}

			if (!Double.isNaN(points[x + 1][y + 1].z)) {
				sum += points[x + 1][y + 1].z;
				count++;
			}

			return sum / count;

		}

		System.err.println("Unreachable code");
		return Double.NaN;
	}

	protected void triangulate() {

		// dataPoints is rebuilt from the grid in row order, so x never decreases along the list;
		// the retirement test below depends on that order.
		formatData();

		triangles.clear();

		// av runs parallel to triangles and must stay the same length; true marks a triangle whose
		// circumcircle lies wholly left of the current point, so no later point can fall inside
		// it.
		ArrayList<Boolean> av = new ArrayList<Boolean>();
		ArrayList<Edge> edges = new ArrayList<Edge>();


		double minX, minY, maxX, maxY;

		// The bounding box needs at least one point, which the 2x2 minimum in preprocesing
		// provides.
		minX = dataPoints.get(0).x;
		minY = dataPoints.get(0).y;
		maxX = minX;
		maxY = minY;
		for (int i = 1; i < dataPoints.size(); i++) {
			Point3D p = dataPoints.get(i);
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxY = Math.max(maxY, p.y);
		}

		double dx = maxX - minX;
		double dy = maxY - minY;
		double deltaMax = dx > dy ? dx : dy;
		double midx = (maxX + minX) / 2;
		double midy = (maxY + minY) / 2;
		
		// Three extra vertices form a triangle enclosing every data point, with margins of twice
		// the larger extent; for the unit grid (deltaMax 1, middle 0.5, 0.5) they are (-1.5,
		// -0.5), (0.5, 2.5) and (2.5, -0.5).
		dataPoints.add(new Point3D(midx - 2 * deltaMax, midy - deltaMax, 0.0));
		dataPoints.add(new Point3D(midx, midy + 2 * deltaMax, 0.0));
		dataPoints.add(new Point3D(midx + 2 * deltaMax, midy - deltaMax, 0.0));

		triangles.add(new Triangle(dataPoints.size() - 3, dataPoints.size() - 2, dataPoints.size() - 1));
		av.add(false);

		/*
		 * Include each point one at a time into the existing mesh
		 */
		 for (int i = 0; i < dataPoints.size() - 3; i++) {

			 // Each real point is inserted in list order; the three enclosing vertices at the end
			 // are not inserted.
			 double xi = dataPoints.get(i).x;
			 double yi = dataPoints.get(i).y;

			 edges.clear();

			 /*
			  * Set up the edge buffer. If the point (xi,yi) lies inside the
			  * circumcircle then the three edges of that triangle are added to
			  * the edge buffer and that triangle is removed.
			  */
			 
			 for (int j = 0; j < triangles.size(); j++) {
				 
				 Triangle tr = triangles.get(j);

				 if (av.get(j)) {
					 continue;
				 }
				 
				 // Also leaves the circumcenter and circumradius of this triangle in fields for
				 // the test that follows.
				 boolean inside = circumcircle(xi, yi,
						 dataPoints.get(tr.p1).x, dataPoints.get(tr.p1).y, 
						 dataPoints.get(tr.p2).x, dataPoints.get(tr.p2).y, 
						 dataPoints.get(tr.p3).x, dataPoints.get(tr.p3).y);


				 // The circle ends left of this point, and later points have no smaller x, so the
				 // flag at j is set by replacing its entry.
				 if (circumcenterX + circumradius < xi) {
					 av.remove(j);
					 av.add(j, true);
				 }
				 
				 // A triangle whose circumcircle holds the point is removed with its flag, its
				 // edges go to the buffer, and j steps back so the entry shifted into slot j is
				 // tested.
				 if (inside) {
					 
					 edges.add(new Edge(tr.p1, tr.p2));
					 edges.add(new Edge(tr.p2, tr.p3));
					 edges.add(new Edge(tr.p3, tr.p1));
					 
					 triangles.remove(j);
					 av.remove(j);
					 --j;
				 }
			 }
			 
			 // An edge shared by two removed triangles appears twice, in either direction; both
			 // copies are marked -1 so only the boundary of the removed region remains.
			 for (int e1 = 0; e1 < edges.size() - 1; e1++) {
				 Edge edge1 = edges.get(e1);
				 for (int e2 = e1 + 1; e2 < edges.size(); e2++) {
					 
					 Edge edge2 = edges.get(e2);

					 if ((edge1.p1 == edge2.p2) && (edge1.p2 == edge2.p1)) {
						 
						 edge1.p1 = -1;
						 edge1.p2 = -1;
						 edge2.p1 = -1;
						 edge2.p2 = -1;
						 
					 } else if ((edge1.p1 == edge2.p1) && (edge1.p2 == edge2.p2)) {
						 
						 edge1.p1 = -1;
						 edge1.p2 = -1;
						 edge2.p1 = -1;
						 edge2.p2 = -1;
					 }
				 }
			 }

			 int elength = edges.size();
			 for (int edgec = 0; edgec < elength; edgec++) {
				 Edge e = edges.get(edgec);
				 if (e.p1 == -1 || e.p2 == -1) {
					 continue;
				 }
				 // Each boundary edge is joined to the new point to form a triangle, which starts
				 // unflagged.
				 triangles.add(new Triangle(e.p1, e.p2, i));
				 av.add(false);
			 }
		 }

		 // The enclosing vertices are the last three entries, so removing the last element three
		 // times drops exactly them; triangles still using their indices are then discarded.
		 dataPoints.remove(dataPoints.size() - 1);
		 dataPoints.remove(dataPoints.size() - 1);
		 dataPoints.remove(dataPoints.size() - 1);

		 for (int j = 0; j < triangles.size(); j++) {
			 Triangle tr = triangles.get(j);
			 if (tr.p1 > dataPoints.size() - 1
					 || tr.p2 > dataPoints.size() - 1
					 || tr.p3 > dataPoints.size() - 1) {
				 // j steps back so the triangle shifted into slot j is checked too.
				 triangles.remove(j);
				 --j;
			 }
		 }

		 av.clear();
		 edges.clear();
	}

	private void formatData() {

		dataPoints.clear();
		dataPoints.ensureCapacity(rows * columns);

		int xl = points.length;

		for (int y = 0; y < xl; y++) {
			int yl = points[y].length;
			for (int x = 0; x < yl; x++) {
				// contains compares by the points' equals method, so a point equal to one already
				// listed is not added again.
				if (!dataPoints.contains(points[y][x])) {
					dataPoints.add(points[y][x]);
				}
			}
		}
	}

	protected boolean circumcircle(double xp, double yp, double x1, double y1,
			double x2, double y2, double x3, double y3) {
			// Three vertices at nearly one y have no finite circumcircle, so the point is reported
			// outside and the circumcenter fields keep their previous values.
			if (Math.abs(y1 - y2) < epsilon && Math.abs(y2 - y3) < epsilon) {
				
				return false;
				
			} else if (Math.abs(y2 - y1) < epsilon) {
				
			       // Edge 1-2 is horizontal, so its bisector is the vertical line through its
			       // midpoint, and the center lies where it meets the bisector of edge 2-3; for
			       // (0,0), (2,0), (0,2) m2 is 1 and the center is (1,1).
			       double m2 = -((x3 - x2) / (y3 - y2));
			       double mx2 = (x2 + x3) / 2.0;
			       double my2 = (y2 + y3) / 2.0;
			       circumcenterX = (x2 + x1) / 2.0;
			       circumcenterY = m2 * (circumcenterX - mx2) + my2;
			       
			} else if (Math.abs(y3 - y2) < epsilon) {

			       // Mirror case with edge 2-3 horizontal: the center lies on the vertical line
			       // through that edge's midpoint.
			       double m1 = -((x2 - x1) / (y2 - y1));
			       double mx1 = (x1 + x2) / 2.0;
			       double my1 = (y1 + y2) / 2.0;
			       circumcenterX = (x3 + x2) / 2.0;
			       circumcenterY = m1 * (circumcenterX - mx1) + my1;
			       
			} else {
				
				   // m1 and m2 are the slopes of the perpendicular bisectors of edges 1-2 and 2-3
				   // through their midpoints, and the center is where those two lines meet.
				   double m1 = -((x2 - x1) / (y2 - y1));
				   double m2 = -((x3 - x2) / (y3 - y2));
				   double mx1 = (x1 + x2) / 2.0;
				   double mx2 = (x2 + x3) / 2.0;
				   double my1 = (y1 + y2) / 2.0;
				   double my2 = (y2 + y3) / 2.0;
				   
				   circumcenterX = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
				   circumcenterY = m1 * (circumcenterX - mx1) + my1;
			       
			}

			   // The radius is measured to vertex 2, and a point on the circle counts as inside
			   // because of <=; in the example above the radius is sqrt(2), so (2,2) at distance
			   // sqrt(2) is inside.
			   double dx = x2 - circumcenterX;
			   double dy = y2 - circumcenterY;
			   double rsqr = dx * dx + dy * dy;
			   circumradius = Math.sqrt(rsqr);

			   dx = xp - circumcenterX;
			   dy = yp - circumcenterY;
			   double drsqr = dx * dx + dy * dy;

			   return (drsqr <= rsqr);
		}

	/**
	 * Create legend entries for this strategy.
	 * 
	 * @param series
	 *            {@link ContourSeries} for which to create entries.
	 * @param totalColumn
	 *            column number to create entries
	 * @param levels
	 *            total count of slices
	 * @return Configurable LegendEntries for this strategy
	 */
	public LegendEntry[] createLegendEntries(ContourSeries series,
			int totalColumn, int levels) {
		return createLegendEntries(series, levels);
	}

	/**
	 * Create legend entries for this strategy.
	 * 
	 * @param series
	 *            {@link ContourSeries} for which to create entries.
	 * @param totalColumn
	 *            column number to create entries
	 * @param levels
	 *            total count of slices
	 * @param pattern
	 *            use this pattern to format levels value using
	 *            {@link DecimalFormat}
	 * 
	 * @return Configurable LegendEntries for this strategy
	 */
	public LegendEntry[] createLegendEntries(ContourSeries series,
			int totalColumn, int levels, String pattern) {
		// applyPattern changes the shared formatter, so the pattern stays in effect for later
		// legend builds until setLocale replaces the formatter.
		decimalFormatter.applyPattern(pattern);
		return createLegendEntries(series, totalColumn, levels);
	}

	/**
	 * Create legend entries for this strategy.
	 * 
	 * @param series
	 *            {@link ContourSeries} for which to create entries.
	 * @param levels
	 *            total count of slices
	 * @param pattern
	 *            use this pattern to format levels value using
	 *            {@link DecimalFormat}
	 * 
	 * @return Configurable LegendEntries for this strategy
	 */
	public LegendEntry[] createLegendEntries(ContourSeries series, int levels,
			String pattern) {
		decimalFormatter.applyPattern(pattern);
		return createLegendEntries(series, levels);
	}

	/**
	 * Updates the symbol colors of the cached legend entries.
	 * 
	 * @param s
	 *            series whose legend entries are updated
	 */
	protected void updateLegendStyle(
			ContourSeries s) {
		LegendEntry[] cachedEntries = s.getLegendEntries();
		Color[] colorPalett = s.getColorPalette();
		
		// Nothing changes without cached entries or a non-empty palette.
		if (cachedEntries == null || colorPalett == null || colorPalett.length == 0) {
			return;
		}

		// entries between the series name and the last level
		for (int i = 1; i < cachedEntries.length - 1; i++) {

			// skip null legend entries
			if (cachedEntries[i] == null || cachedEntries[i].getSymbol() == null) {
				continue;
			}

			// use only box symbols
			if (!(cachedEntries[i].getSymbol() instanceof LegendBoxSymbol)) {
				continue;
			}

			// Entry i shows level i-1, and entries.length - 2 is the level count, matching the
			// layout createLegendEntries builds.
			LegendBoxSymbol symbol = ((LegendBoxSymbol) cachedEntries[i].getSymbol());
			Styles metaStyle = (Styles) SeriesHelper.getMetaData(
					s.getMetaDataModel(), s.getDataModel(),
					DataColumnType.STYLE, i - 1);
			// Wireframe shows the series background; otherwise a level style background wins over
			// the palette color.
			if (s.isWireFrame()) {
				symbol.getStyle().setBackground(s.getPaintStyle().getBackground());
			} else if (metaStyle != null && metaStyle.getPaintStyle().getBackground() != null) {
				symbol.getStyle().setBackground(metaStyle.getPaintStyle().getBackground());
			} else {
				symbol.getStyle().setBackground(getColor(colorPalett, i - 1,cachedEntries.length - 2));
			}
		}
		
	}
	
	/**
	 * Create legend entries for this strategy.
	 * 
	 * @param series
	 *            {@link ContourSeries} for which to create entries.
	 * @param levels
	 *            total count of slices
	 * @return Configurable LegendEntries for this strategy
	 */
	public LegendEntry[] createLegendEntries(ContourSeries series, int levels) {
		// Entry 0 holds the series name, entries 1 to levels hold one box per level, and the last
		// entry holds the top value without a box.
		Color[] colorPalett = series.getColorPalette();
		
		// extra entries for the series name and the last level value
		LegendEntry[] ret = new LegendEntry[levels + 2];

		if (series.getName() != null && series.getName().length() != 0) {
			ret[0] = new LegendEntry(series.getName(), null);
		} else {
			ret[0] = new LegendEntry("", null);
		}

		int i = -1;
		DecimalFormat df = decimalFormatter;

		// A NUMBER_FORMAT meta value at index 0 replaces the formatter with a new DecimalFormat
		// built from that pattern, which uses the default locale rather than the one set by
		// setLocale.
		String numberFormat = (String)SeriesHelper.getMetaData(
				series.getMetaDataModel(), series.getDataModel(),
				DataColumnType.NUMBER_FORMAT, 0);
		if(numberFormat != null) {
			df = new DecimalFormat(numberFormat);
		}

		for (i = 0; i < levels; i++) {
		
			Color newColor;
			
			if (series.isWireFrame()) {
				newColor = series.getPaintStyle().getBackground();
			} else {
				Styles metaStyle = (Styles) SeriesHelper.getMetaData(
						series.getMetaDataModel(), series.getDataModel(),
						DataColumnType.STYLE, i);	
				if(metaStyle != null && metaStyle.getPaintStyle().getBackground() != null) {
					newColor = metaStyle.getPaintStyle().getBackground();
				} else {
					newColor = getColor(colorPalett, i, levels);
				}
			}
			LegendBoxSymbol s = new LegendBoxSymbol(newColor);
			// The label is the z value at the lower edge of the band: with 4 levels, entries 1 to
			// 4 show zMapper.mapBack of 0, 0.25, 0.5 and 0.75.
			String label = df.format((zMapper.mapBack(i / (double) levels)));
			ret[i + 1] = new LegendEntry(label, s);
		}

		// last entry is Null, with some value
		if (i >= 0) {
			// After the loop i equals levels, so the closing entry is labelled with mapBack(1.0),
			// the top of the last band.
			String label = df.format((zMapper.mapBack(i / (double) levels)));
			ret[i + 1] = new LegendEntry(label, new NullLegendSymbol());
		}

		return ret;
	}

	/** @return Locale used to format double of axis labels */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Controls locale to format double values. Initial locale is
	 * <code>Locale.US</code>.
	 * 
	 * @param aLocale
	 *            locale to use, not null
	 */
	public void setLocale(Locale aLocale) {
		if (aLocale == null) {
			throw new IllegalArgumentException("The locale can't be null");
		}
		locale = aLocale;
		// Both format fields are replaced, which also discards any pattern applied earlier; the
		// cast relies on getNumberInstance returning a DecimalFormat.
		numberFormat = NumberFormat.getNumberInstance(locale);
		decimalFormatter = (DecimalFormat) numberFormat;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
		return minMaxValues;
	}

	private void initMinMaxValues() {

		// The scan covers raw model values, not the mapped z, and skips nulls.
		max = -Double.MAX_VALUE;
		min = Double.MAX_VALUE;

		// find all min, max values
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				Object value = model.getValueAt(DataColumnType.KEY, y, x);
				if (value != null) {
					// update statistics values
					if (((Number) value).doubleValue() > max) {
						max = ((Number) value).doubleValue();
					}
					if (((Number) value).doubleValue() < min) {
						min = ((Number) value).doubleValue();
					}
				}
			}
		}

		/* Put to cache */

		minMaxValues.clear();

		MinMaxValues final_mm = new MinMaxValues();
		final_mm.setMax(max);
		final_mm.setMin(min);

		// Only the KEY column is cached; the map is cleared first so earlier entries do not
		// linger.
		minMaxValues.put(DataColumnType.KEY, final_mm);
	}

	public double getRxmax() {
		return rxmax;
	}

	public void setRxmax(double rxmax) {
		this.rxmax = rxmax;
	}

	public double getRymax() {
		return rymax;
	}

	public void setRymax(double rymax) {
		this.rymax = rymax;
	}

	public double getRxmin() {
		return rxmin;
	}

	public void setRxmin(double rxmin) {
		this.rxmin = rxmin;
	}

	public double getRymin() {
		return rymin;
	}

	public void setRymin(double rymin) {
		this.rymin = rymin;
	}

	/**
	 * Simple Line2D
	 */
	protected static class Line2D implements Serializable {
		private static final long serialVersionUID = 7048358540131119595L;
		
		/** start point */
		public double x1, y1;
		
		/** end point */
		public double x2, y2;
		
		/** contour index */
		public int contourIx;

		/**
		 * Coordinates are in normalized grid space, not pixels; draw maps and projects them when
		 * stroking.
		 */
		public Line2D(double x1, double y1, double x2, double y2, int contourIx) {
			this.x1 = x1; this.y1 = y1;
			this.x2 = x2; this.y2 = y2;
			this.contourIx = contourIx;
		}
	}

	/**
	 * Simple Delaunay Triangle
	 */
	static class Triangle implements Serializable  {
		private static final long serialVersionUID = 359164713460973360L;
		/**
		 * Indices into dataPoints.
		 */
		public int p1, p2, p3;

		public Triangle(int p1, int p2, int p3) {
			this.p1 = p1;
			this.p2 = p2;
			this.p3 = p3;
		}

		@Override
		public String toString() {
			return "[" + p1 + ' ' + p2 + ' ' + p3 + ']';
		}
	}

	static class Edge implements Serializable {
		private static final long serialVersionUID = -6396519423609015574L;
		/**
		 * Indices into dataPoints; triangulate sets both to -1 to mark a shared edge as discarded.
		 */
		public int p1, p2;

		public Edge(int p1, int p2) {
			this.p1 = p1;
			this.p2 = p2;
		}
	}
}
