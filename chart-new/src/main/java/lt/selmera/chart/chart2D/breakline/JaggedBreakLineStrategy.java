/*
 * Paints a jagged break band as two copies of one zig-zag, the upper one near rect.y and the lower
 * one shifted down by the rectangle height less twice the amplitude. Each zig-zag repeats the
 * seven-point pattern in pointsX and pointsY repeatCount times across the rectangle width. The
 * space between the two copies is filled first, then both outlines are stroked.
 */
package lt.selmera.chart.chart2D.breakline;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class JaggedBreakLineStrategy extends AbstractBreakLineStrategy {

	private static final long serialVersionUID = -8101440087436206866L;

	private double amplitude = 6;
	private int repeatCount = 5;

	public double getAmplitude() {
		return amplitude;
	}

	public void setAmplitude(double amplitude) {
		// Negative amplitudes become 0, which flattens both lines.
		this.amplitude = Math.max(amplitude, 0);
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		// Kept at least 1 so draw never divides the width by zero.
		this.repeatCount = Math.max(repeatCount, 1);
	}

	private int getPointCount() {
		return pointsX.length;
	}

	private double generatePointX(int pointNum) {
		// Integer division gives the repeat index and the remainder picks the offset: with 7
		// points, point 9 gives 1 + 0.32 = 1.32, and each repeat's last point (1) lands on the
		// next repeat's first.
		return pointNum / getPointCount() + pointsX[pointNum % getPointCount()];
	}

	private double generatePointY(int pointNum) {
		return pointsY[pointNum % getPointCount()];
	}

	private static double[] pointsX = new double[] { 0, 0.16, 0.32, 0.52,
			0.7, 0.85, 1 };
	private static double[] pointsY = new double[] { 0, 0.6, -0.8, 1,
			-0.75, 0.75, 0 };

	@Override
	public void draw(AbstractGraphics g, Orientation o, PaintMode mode,
			Rectangle2D rect, Style style, Point2D from, Point2D to) {

		switch (o) {
		default:
			Polygon2D poly = new Polygon2D();
			Polygon2D poly1 = new Polygon2D();

			Point2D tempPoint = new Point2D();
			// Spreads the repeats over width + 6, so width 100 with 5 repeats gives 21.2 per
			// repeat; since pointsY runs from -0.8 to 1, the upper line spans rect.y + 0.2
			// amplitude to rect.y + 2 amplitude.
			double xMult = (rect.width + 6) / this.repeatCount;
			double yMult = this.amplitude;
			for (int i = 0; i < repeatCount * getPointCount(); i++) {

				tempPoint.x = rect.x + xMult * generatePointX(i);
				tempPoint.y = rect.y + yMult + yMult * generatePointY(i);

				poly.addPoint(tempPoint);

				tempPoint.y = tempPoint.y + rect.height - 2
						* yMult;
				poly1.addPoint(tempPoint);
			}

			// Upper points forward then lower points backward trace one closed outline for the
			// fill.
			Polygon2D poly3 = new Polygon2D(poly.get2DPoints());
			List<Point2D> polyPoint = poly1.get2DPoints();
			for (int i = polyPoint.size() - 1; i >= 0; i--) {
				poly3.addPoint(polyPoint.get(i));
			}
			// Changes the caller's style, so the white background stays after this call.
			if (style.getBackground() == null) {
				style.setBackground(Color.WHITE);
			}
			ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, mode, poly3, style);
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, poly, style);
			ShapePainter.paintOutline(g, DefaultPaintTags.DEFAULT, poly1, style);
		}
	}
}
