/*
 * Gives a square of markerSize on each side, centered on pt, as its bounds, but draws nothing, so
 * it takes up space without showing anything.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class EmptyMarker extends AbstractMarker implements SymetricMarker {
	private static final long serialVersionUID = 8253003049771551684L;

	Point2D pt = new Point2D();
	protected double markerSize = 0.0f;
	public EmptyMarker() {
		super();
		// The no-argument constructor replaces the zero initializer with a default side of 6.
		this.markerSize = 6.0f;
	}

	public EmptyMarker(int markerSize) {
		super();
		this.markerSize = markerSize;
	}

	/**
	 * With pt at (10, 20) and size 6, the box starts at (7, 17) and is 6 wide and 6 high. After
	 * dispose, pt is null and this call throws.
	 */
	public Rectangle2D getBounds() {
		return new Rectangle2D(pt.x - markerSize/2.0, pt.y - markerSize/2.0, markerSize, markerSize);
	}
	
	public void setMarkerSize(double size) {
		this.markerSize = size;
	}
	
	public double getMarkerSize() {
		return this.markerSize;
	}
	
	public void draw(AbstractGraphics g, SeriesPaintTags tags, Style style) {
	}

	/**
	 * Clears all internal data. After disposing this object is unusable.
	 */
	public void dispose() {
		super.dispose();
		pt = null;
	}
}
