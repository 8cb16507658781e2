package lt.selmera.chart.chart3D.axis;

import lt.selmera.chart.style.enums.TextOrientation;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;

/**
 * Places the labels and title of a 3D axis line.
 */
public interface LabeLayouter3D {
	void layout(AxisLine3D axisLine, double distance, Point2D perp, TextOrientation labelOrientation,
			TextOrientation titleOrientation, TitlePosition titlePosition, Point3D eye);
}
