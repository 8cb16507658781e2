/*
 * Draws the whiskers of a box plot, while the boxes themselves are not drawn here. Each point of
 * the top and bottom whisker models is mapped to a row of key, value and extent in axis-mapped
 * plane coordinates. A line is drawn from the value to the extent, with the line marker at one end
 * and the whisker marker at the other. Each draw remaps the whisker arrays and reads the
 * projector. It then sizes both markers from the projected bar width, capped by their maximum
 * sizes, and draws the top whiskers before the bottom ones. The box model is read only for its
 * point count.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;

/**
 * This class represents box with whiskers series.
 */
public class BoxWhiskerSeries extends AbstractChartSeries<SeriesPaintTags, Projector2D> {

	private static final long serialVersionUID = -1651413830364289051L;
	/**
	 * boxData supplies only a point count for the width calculation, while each whisker model
	 * supplies KEY, VALUE and EXTENT for every point.
	 */
	private ChartDataModel boxData, topWhiskerData, bottomWhiskerData;
	private Projector2D projector;
	private Orientation orientation;
	private LineMarker lineMarker;
	/**
	 * Upper limits on marker size in pixels; the whisker limit is replaced by setWhiskerMarker
	 * with the new marker's size at that moment.
	 */
	private double markerMaxSize_line = 15.0;
	private double markerMaxSize_whisker = 15.0;
	private AbstractMarker whiskerMarker;
	/**
	 * Each row is {mapped key, mapped value, mapped extent}, and a row is kept between draws while
	 * the point count stays the same.
	 */
	private double[][] topWhisker, bottomWhisker;
	/**
	 * Scratch objects shared by every iteration of drawLines and overwritten for each point.
	 */
	private Line2D line = new Line2D();
	private Point2D tmp1 = new Point2D(), tmp2 = new Point2D();

	public BoxWhiskerSeries(ChartDataModel boxData, ChartDataModel topWhiskerData, ChartDataModel bottomWhiskerData, AxisMapper xMapper, AxisMapper yMapper) {
		orientation = Orientation.VERTICAL;
		this.bottomWhiskerData = bottomWhiskerData;
		this.topWhiskerData = topWhiskerData;
		this.boxData = boxData;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		lineMarker = new LineMarker();
		lineMarker.setMarkerSize(15.0);
		lineMarker.setOrientation(orientation);
		whiskerMarker = new Simple90CrossMarker();
		((Simple90CrossMarker) whiskerMarker).setMarkerSize(15);
		lineMarker.getPaintStyle().setStroke(new BasicStroke(2));
	}

	/**
	 * An array is reallocated only when its model's point count changes; otherwise its rows are
	 * overwritten in place by getWhisker.
	 */
	public void updateChildSeries() {
		int n = bottomWhiskerData.getPointCount();
		if (bottomWhisker == null || bottomWhisker.length != n) {
			bottomWhisker = new double[n][3];
		}
		n = topWhiskerData.getPointCount();
		if (topWhisker == null || topWhisker.length != n) {
			topWhisker = new double[n][3];
		}
		getWhisker(bottomWhiskerData, bottomWhisker);
		getWhisker(topWhiskerData, topWhisker);
	}

	@Override
	public void draw(AbstractGraphics graphics) {
		// Whiskers must be remapped and the projector fetched before setMarkersWidth, which
		// projects through that projector.
		updateChildSeries();
		projector = getProjector();
		setMarkersWidth();
		drawLines(graphics, topWhisker, true);
		drawLines(graphics, bottomWhisker, false);
	}

	private void setMarkersWidth() {
		// With no box points there is no width to derive, so the markers keep their current sizes.
		if (boxData.getPointCount() <= 0) {
			return;
		}
		// Example for VERTICAL: with 5 labels, bar spacing 0.2, series spacing 0.1 and a view
		// range 0..1, the width is (1 - 0.3) / 5 * 1 = 0.14; if the projector maps 0..1 onto 500
		// px, markersize is round(70) = 70, then capped to 15.
		double width = calculateBarWidth(boxData.getPointCount() == 1);
		double markersize = 0.0;
		if (orientation.equals(Orientation.VERTICAL)) {
			Point2D temp = new Point2D();
			temp.set(0d, 0d);
			// Projecting the origin and (width, 0) and subtracting gives the width in screen
			// pixels rather than in plane units.
			projector.project(temp, temp);
			double a = temp.x;
			temp.set(width, 0d);
			projector.project(temp, temp);
			markersize = Math.round(temp.x - a);
		} else {
			Point2D temp = new Point2D();
			temp.set(0d, 0d);
			projector.project(temp, temp);
			double a = temp.y;
			temp.set(0d, width);
			projector.project(temp, temp);
			// Taken as origin minus projected point, so the size is positive when larger plane y
			// projects to a smaller screen y.
			markersize = Math.round(a - temp.y);
		}
		// Sizes are applied only to markers that are SimpleCachableMarker instances; any other
		// marker keeps its own size.
		if (lineMarker instanceof SimpleCachableMarker) {
			if (markersize < markerMaxSize_line) {
				lineMarker.setMarkerSize(markersize);
			} else {
				lineMarker.setMarkerSize(markerMaxSize_line);
			}
		}
		if (whiskerMarker instanceof SimpleCachableMarker) {
			if (markersize < markerMaxSize_whisker) {
				((SimpleCachableMarker) whiskerMarker).setMarkerSize(markersize);
			} else {
				((SimpleCachableMarker) whiskerMarker).setMarkerSize(markerMaxSize_whisker);
			}
		}
	}

	private double calculateBarWidth(boolean isOnePoint) {
		int labelCount = 0;
		double mul = 0;
		float gap = 0;
		float seriesSpacing = 0;

		switch (orientation) {
		case VERTICAL:
			labelCount = getLabelCount(xMapper);
			mul = getZoomMultiplier(xMapper);
			gap = xMapper.getBarSpacing();
			seriesSpacing = xMapper.getSeriesSpacing();
			break;
		default:
			labelCount = getLabelCount(yMapper);
			mul = getZoomMultiplier(yMapper);
			gap = yMapper.getBarSpacing();
			seriesSpacing = yMapper.getSeriesSpacing();
			break;
		}

		// With a single point the bar spacing is dropped, leaving the width at 1 minus the series
		// spacing.
		if (isOnePoint) { // if 1 point than bar width is equal to remaining
							// space
			gap = 0;
		}

		double divider = labelCount;
		// Math.max keeps the width at zero when the spacings add up to more than 1.
		return (Math.max(0, 1.0 - (gap) - seriesSpacing) / divider) * mul;
	}

	private int getLabelCount(AxisMapper mapper) {
		if (mapper instanceof CountableAxisMapper) {
			return ((CountableAxisMapper) mapper).getLabelCount();
		} else {
			return boxData.getPointCount();
		}
	}

	private double getZoomMultiplier(AxisMapper mapper) {
		// Reciprocal of the visible span, so a view range of 0..10 gives 0.1.
		return 1 / (mapper.getViewRange().getMaximum().doubleValue() - mapper.getViewRange().getMinimum().doubleValue());
	}

	private void drawLines(AbstractGraphics graphics, double[][] points, boolean top) {
		for (int a = 0; a < points.length; a++) {
			if (orientation.equals(Orientation.VERTICAL)) {
				tmp1.set(points[a][0], points[a][1]);
				projector.project(tmp1, tmp1);
				tmp2.set(points[a][0], points[a][2]);
				projector.project(tmp2, tmp2);
			} else {
				tmp1.set(points[a][1], points[a][0]);
				projector.project(tmp1, tmp1);
				tmp2.set(points[a][2], points[a][0]);
				projector.project(tmp2, tmp2);
			}

			line.setLine(tmp1, tmp2);
			// The line is painted with the line marker's own style, so getWhiskerLineStyle
			// controls its look.
			ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, line, lineMarker.style);

			// The points are reset to plane coordinates because setLocation receives the projector
			// and projects them itself.
			if (orientation.equals(Orientation.VERTICAL)) {
				tmp1.set(points[a][0], points[a][1]);
				tmp2.set(points[a][0], points[a][2]);
			} else {
				tmp1.set(points[a][1], points[a][0]);
				tmp2.set(points[a][2], points[a][0]);
			}

			// A top whisker puts the line marker at the value end and the whisker marker at the
			// extent end; a bottom whisker swaps them, and setFb receives the matching flag.
			if (top) {
				lineMarker.setFb(true);
				lineMarker.setLocation(projector, tmp1);
				lineMarker.draw(graphics, SeriesPaintTags.DEFAULT);
				whiskerMarker.setLocation(projector, tmp2);
				whiskerMarker.draw(graphics, SeriesPaintTags.DEFAULT);
			} else {
				lineMarker.setFb(false);
				lineMarker.setLocation(projector, tmp2);
				lineMarker.draw(graphics, SeriesPaintTags.DEFAULT);
				whiskerMarker.setLocation(projector, tmp1);
				whiskerMarker.draw(graphics, SeriesPaintTags.DEFAULT);
			}
		}
	}

	/**
	 * In HORIZONTAL mode the key goes through yMapper and the value and extent through xMapper,
	 * and drawLines swaps them back when building points.
	 */
	private void getWhisker(ArrayDataModel whiskerModel, double[][] whisker) {
		if (orientation.equals(Orientation.VERTICAL)) {
			for (int a = 0; a < whisker.length; a++) {
				whisker[a][0] = xMapper.map(whiskerModel.getValueAt(DataColumnType.KEY, a));
				whisker[a][1] = yMapper.map(whiskerModel.getValueAt(DataColumnType.VALUE, a));
				Object o = (whiskerModel.getValueAt(DataColumnType.EXTENT, a));
				whisker[a][2] = yMapper.map(o);
			}
		} else {
			for (int a = 0; a < whisker.length; a++) {
				whisker[a][0] = yMapper.map(whiskerModel.getValueAt(DataColumnType.KEY, a));
				whisker[a][1] = xMapper.map(whiskerModel.getValueAt(DataColumnType.VALUE, a));
				whisker[a][2] = xMapper.map(whiskerModel.getValueAt(DataColumnType.EXTENT, a));
			}
		}
	}

	public Orientation getOrientation() {
		return orientation;
	}

	/**
	 * The line marker gets the orientation too, so its drawing follows the whisker direction.
	 */
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		lineMarker.setOrientation(orientation);
	}

	public AbstractMarker getWhiskerMarker() {
		return whiskerMarker;
	}

	public void setWhiskerMarker(AbstractMarker whiskerMarker) {
		this.whiskerMarker = whiskerMarker;
		if (whiskerMarker instanceof SimpleCachableMarker) {
			markerMaxSize_whisker = ((SimpleCachableMarker) whiskerMarker).getMarkerSize();
		}
	}

	public double[][] getBottomWhisker() {
		return bottomWhisker;
	}

	public void setBottomWhisker(double[][] bottomWhisker) {
		this.bottomWhisker = bottomWhisker;
	}

	/**
	 * This is the line marker's paint style, which the constructor gives a 2-pixel stroke.
	 */
	public PaintStyle<AbstractPaintTags> getWhiskerLineStyle() {
		return lineMarker.getPaintStyle();
	}

	@Override
	public Object getMaxValue(DataColumnType key) {
		// Both bounds return null, so this series supplies no value for an axis range.
		return null;
	}

	@Override
	public Object getMinValue(DataColumnType key) {
		return null;
	}
}
