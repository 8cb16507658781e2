/*
 * Draws a series as bare points. After the base strategy draws, it adds a small DotMarker coloured
 * from the style, unless the style already holds a "marker" object. getLinePointByX finds the data
 * point whose mapped x is nearest a given x, using a binary search over the model's points.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.math.geom.Point2D;

/**
 * Scatter approximation just shows samples as points
 * 
 *
 * @param <ChartProjector> the projector type
 */
public class ScatterStrategy<ChartProjector extends Projector> extends AbstractLineStrategy<ChartProjector> {
	private static final long serialVersionUID = 901078482932177018L;

	@Override
	public void dispose() {}

	@Override
	public void draw(AbstractGraphics canvas, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpotMap,
			boolean fill, Style s, Object inData, AbstractLineSeries<ChartProjector> lineSeries) {
		super.draw(canvas, projector, mapper, hotSpotMap, fill, s, inData, lineSeries);

		if (s.getObject("marker") != null) {	// a marker is already configured in the style
			return;
		}

		DotMarker marker = new DotMarker();
		lineSeries.addMarker(marker);
		// The size 0.1 and both colours are copied from the series style when the marker is
		// created.
		marker.setMarkerSize(0.1);
		marker.getPaintStyle().setBackground(s.getBackground());
		marker.getPaintStyle().setForeground(s.getForeground());
		lineSeries.addMarker(marker);
	}
	
	@Override
	public Point2D getLinePointByX(double x) {
		// The search assumes points are sorted by ascending x. It narrows until low and high are
		// adjacent. For example, with mapped xs 0.1, 0.4 and 0.8 and x = 0.5, mid = 1 and 0.4 <=
		// 0.5, so low = 1. The loop then stops.
		int high = getModel().getPointCount() - 1;
		int low = 0;
		while (high - low > 1) {
			int mid = (high + low)/2;
			double midX = xMapper.map(getX(mid));
			if (midX > x) {
				high = mid;
			} else {
				low = mid;
			}
		}
		
		double lowX = xMapper.map(getX(low));
		double highX = xMapper.map(getX(high));
		// Picks the closer neighbour, with ties going to high. In the example, |0.4 - 0.5| = 0.1
		// is less than 0.3, so point 1 is returned.
		if (Math.abs(lowX - x) < Math.abs(highX - x)) {
			return new Point2D(lowX, yMapper.map(getY(low)));
		} else {
			return new Point2D(highX, yMapper.map(getY(high)));
		}
	}
}
