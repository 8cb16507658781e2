/*
 * Defines an axis label that reports its level, its centre and its start and end along the axis,
 * its index, its key-label flag, its text and its bounds. It can also be moved, measured as an
 * area and painted. The interface extends Serializable, so implementations must be serializable.
 */
package lt.selmera.chart.text;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.math.geom.Rectangle2D;

public interface AbstractAxisLabel extends Serializable {

	int level();

	/**
	 * Centre of the label along the axis direction.
	 */
	double position();

	double startPos();
	
	double endPos();

	void move(double dx, double dy);

	void moveToY(double y);

	void moveToX(double x);

	Area getLabelArea();

	/**
	 * Fills the caller's rectangle with the label area bounds and returns it.
	 */
	Rectangle2D getLabelAreaBounds(final Rectangle2D rect);

	String getText();

	Rectangle2D getBounds();

	boolean isKeyLabel();

	int getIndex();

	void paint(AbstractGraphics g);

}
