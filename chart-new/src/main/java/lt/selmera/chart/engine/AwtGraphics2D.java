package lt.selmera.chart.engine;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;

/**
 * The graphics a desktop JavaGraphics hands on from getGraphics2D: it has no android canvas and
 * only carries the java.awt graphics, so GraphicsManager can wrap it again for child views.
 */
public class AwtGraphics2D extends Graphics2D {
	private final java.awt.Graphics2D awt;

	public AwtGraphics2D(java.awt.Graphics2D awt) {
		super(null, null);
		this.awt = awt;
	}

	public java.awt.Graphics2D getAwtGraphics() {
		return awt;
	}
}
