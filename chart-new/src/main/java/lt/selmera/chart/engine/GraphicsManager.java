package lt.selmera.chart.engine;

import lt.selmera.chart.android.stubs.java.awt.Graphics2D;

/**
 * Hands a view the drawing interface it needs over a graphics: the 3D scene graphics for 3D
 * views, the plain one otherwise.
 */
public class GraphicsManager {

	/**
	 * Which drawing interface a view asks for.
	 */
	public enum GraphicsType {
		JAVA, GRAPHICS3D
	}

	private static final GraphicsManager instance = new GraphicsManager();

	public static GraphicsManager getInstance() {
		return instance;
	}

	/**
	 * A drawing interface over an android-backed graphics (or over the graphics a desktop
	 * JavaGraphics hands on).
	 */
	public AbstractGraphics getGraphics(Graphics2D g, View view) {
		AbstractGraphics base = g instanceof AwtGraphics2D ? new JavaGraphics(((AwtGraphics2D) g).getAwtGraphics())
				: new lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics(g);
		return wrap(base, view);
	}

	/**
	 * A drawing interface over a desktop java.awt graphics.
	 */
	public AbstractGraphics getGraphics(java.awt.Graphics2D g, View view) {
		return wrap(new JavaGraphics(g), view);
	}

	private AbstractGraphics wrap(AbstractGraphics base, View view) {
		if (view != null && view.getGraphicsType() == GraphicsType.GRAPHICS3D)
			return new Graphics3D(base);
		return base;
	}
}
