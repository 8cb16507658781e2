/*
 * Picks one Strategy when the class loads and routes Java 2D calls through it, so drawing code can
 * run where Graphics2D is missing. Java12Strategy applies hints, composites, strokes and
 * antialiasing only when the Graphics is a Graphics2D, and a null argument resets that setting to
 * a default. Java11Strategy ignores those calls, returns colors unchanged and paints vertical text
 * stacked rather than rotated.
 */
package lt.selmera.chart.util;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

import lt.selmera.util.Rotated90TextPainter;
import lt.selmera.util.StackedTextPainter;
import lt.selmera.util.TextPainter;

/**
 * Will enable to run using Java 1.1
 */
public final class Graphics2DFallback {

	/**
	 * Chosen once at class load: Java 1.2 and later ("1.4.2", "17.0.1") use Java12Strategy.
	 */
	public static final Strategy strategy = System.getProperty("java.version").compareTo("1.2") >= 0  //$NON-NLS-1$        //$NON-NLS-2$
												? (Strategy)new Java12Strategy() : (Strategy)new Java11Strategy();

	public static int fallbackFlag = 0;

	public interface Strategy {

		public boolean isGraphics2D(Graphics g);

		public void setAntialiasing(Graphics g, boolean value);

		public void setHints(Graphics g, Object hints);

		public void setComposite(Graphics g, Object composite);

		public void setStroke(Graphics g, Object stroke);

		public TextPainter createVerticalPainter(String text);
		
		public Color setTransparency(Color c, int transparency);

		
	}

	private static class Java12Strategy implements Strategy {

		private static final Stroke defaultStroke = new BasicStroke();
		/**
		 * Built from an empty map, so setHints(g, null) replaces the hints on g with an empty set.
		 */
		private static final RenderingHints defaultHints = new RenderingHints(new HashMap());

		public boolean isGraphics2D(Graphics g) {
			return g instanceof Graphics2D;
		}

		public void setAntialiasing(Graphics g, boolean value) {
			if (g instanceof Graphics2D) {
				// Passed to addRenderingHints, which merges, so hints set earlier stay and only
				// antialiasing changes.
				Map renderingHints = new HashMap();
				renderingHints.put(RenderingHints.KEY_ANTIALIASING, value ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
				((Graphics2D)g).addRenderingHints(renderingHints);
			}
		}

		/**
		 * A non-null hints argument must be a RenderingHints, or the cast throws
		 * ClassCastException.
		 */
		public void setHints(Graphics g, Object hints) {
			if (g instanceof Graphics2D) {
				((Graphics2D)g).setRenderingHints(hints == null ? defaultHints : (RenderingHints)hints);
			}
		}

		public void setComposite(Graphics g, Object composite) {
			// Null restores SrcOver, the usual Graphics2D composite, which paints source pixels
			// over the destination.
			if (g instanceof Graphics2D) {
				((Graphics2D)g).setComposite(composite == null ? AlphaComposite.SrcOver : (Composite)composite);
			}
		}

		public void setStroke(Graphics g, Object stroke) {
			if (g instanceof Graphics2D) {
				((Graphics2D)g).setStroke(stroke == null ? defaultStroke : (Stroke)stroke);
			}
		}

		public TextPainter createVerticalPainter(String text) {
			return new Rotated90TextPainter(text);
		}
		
		/**
		 * The transparency is used as the alpha in 0 to 255, for example 128 gives half-opaque red
		 * from red; values outside that range make the Color constructor throw.
		 */
		public Color setTransparency(Color c, int transparency) {
			return new Color (c.getRed(), c.getGreen(), c.getBlue(), transparency);
		}

	}

	private static class Java11Strategy implements Strategy {

		public boolean isGraphics2D(Graphics g) {
			return false;
		}

		public void setAntialiasing(Graphics g, boolean value) {
		}

		public void setHints(Graphics g, Object hints) {
		}

		public void setComposite(Graphics g, Object composite) {
		}

		public void setStroke(Graphics g, Object stroke) {
		}

		public TextPainter createVerticalPainter(String text) {
			return new StackedTextPainter(text);
		}
		
		/**
		 * Without alpha support, the same color comes back and the transparency is dropped.
		 */
		public Color setTransparency(Color c, int transparency) {
			return c;
		}

	}

}
