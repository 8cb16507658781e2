/*
 * Adapts the chart's drawing interface to a desktop java.awt.Graphics2D. Most setters keep the
 * chart-side value in a field for its getter and push a converted java.awt value onto the wrapped
 * graphics. The static toAwt and fromAwt helpers do these conversions, and draw, fill and clip
 * turn each primitive into a java.awt shape first. create copies both the java.awt graphics and
 * the kept chart-side state, and AwtFontMetrics hands java.awt measurements back in the chart's
 * metrics type.
 */
package lt.selmera.chart.engine;

import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;
import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.GradientPaint;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.android.stubs.java.awt.geom.AffineTransform;
import lt.selmera.math.geom.PieSlice2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Primitive2D;

/**
 * The drawing interface over a desktop java.awt.Graphics2D: chart colours, fonts, strokes,
 * paints, composites, primitives, transforms and images are turned into their java.awt
 * counterparts. The chart's transforms and images are android Matrix and Bitmap objects, so
 * those two need android.graphics at run time, as the rest of the engine does.
 */
public class JavaGraphics implements AbstractGraphics {

	/**
	 * The java.awt graphics that all drawing goes to; setGraphics can swap it, and the kept
	 * colour, font and stroke are not pushed onto the new one.
	 */
	protected java.awt.Graphics2D g;
	/**
	 * Chart-side copies of the last values set, returned by the getters without reading the
	 * java.awt graphics back; they start as black, the default font at its default size, a stroke
	 * 1 wide and source-over.
	 */
	private Color color = Color.black;
	private Paint paint = Color.black;
	private Font font = new Font(Font.DEFAULT_FONT_NAME, Font.PLAIN, Font.DEFAULT_FONT_SIZE);
	private Stroke stroke = new BasicStroke(1f);
	private Composite composite = AlphaComposite.SrcOver;
	/**
	 * Kept only for getRenderingHints; the antialiasing hints the constructor sets on the java.awt
	 * graphics are separate from it.
	 */
	private RenderingHints hints;

	/**
	 * Turns on shape and text antialiasing on the given graphics, so each instance, including
	 * those made by create, draws smoothed edges.
	 */
	public JavaGraphics(java.awt.Graphics2D g) {
		this.g = g;
		g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,
				java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	public void setGraphics(java.awt.Graphics2D g) {
		this.g = g;
	}

	public java.awt.Graphics2D getAwtGraphics() {
		return g;
	}

	public static java.awt.Color toAwt(Color c) {
		// getRGB packs alpha together with the colour and the true flag keeps it, so a
		// half-transparent colour stays half-transparent; null maps to null.
		return c == null ? null : new java.awt.Color(c.getRGB(), true);
	}

	public static java.awt.Color[] toAwt(Color[] c) {
		// The array itself must not be null, since its length is read; null entries become null
		// entries.
		java.awt.Color[] a = new java.awt.Color[c.length];
		for (int i = 0; i < c.length; i++)
			a[i] = toAwt(c[i]);
		return a;
	}

	/**
	 * A java.awt colour as the chart's colour.
	 */
	public static Color fromAwt(java.awt.Color c) {
		return c == null ? null : new Color(c.getRGB(), true);
	}

	public static java.awt.Font toAwt(Font f) {
		if (f == null)
			return null;
		String name = f.getName();
		// A missing, empty or chart-default font name falls back to the logical Dialog font; style
		// and size pass through unchanged.
		if (name == null || name.length() == 0 || Font.DEFAULT_FONT_NAME.equals(name))
			name = java.awt.Font.DIALOG;
		java.awt.Font font = new java.awt.Font(name, f.getStyle(), f.getSize());
		// Underline is not a java.awt style bit, so it is added as a TextAttribute on a derived
		// font.
		return f.isUnderline() ? font.deriveFont(java.util.Collections.singletonMap(
				java.awt.font.TextAttribute.UNDERLINE, java.awt.font.TextAttribute.UNDERLINE_ON)) : font;
	}

	/**
	 * A java.awt font (name, style, size and underline) as the chart's font.
	 */
	public static Font fromAwt(java.awt.Font f) {
		if (f == null)
			return null;
		Font font = new Font(f.getName(), f.getStyle(), f.getSize());
		// Without an underline attribute set to on, the name, style and size copy is enough;
		// otherwise the underline goes into the chart font's attribute map and a font is rebuilt
		// from that map.
		if (!java.awt.font.TextAttribute.UNDERLINE_ON.equals(f.getAttributes().get(java.awt.font.TextAttribute.UNDERLINE)))
			return font;
		java.util.Map<lt.selmera.chart.android.stubs.java.awt.font.TextAttribute, Object> map = font.getAttributes();
		map.put(lt.selmera.chart.android.stubs.java.awt.font.TextAttribute.UNDERLINE,
				lt.selmera.chart.android.stubs.java.awt.font.TextAttribute.UNDERLINE_ON);
		return new Font(map);
	}

	/**
	 * A chart primitive as a java.awt shape.
	 */
	public static java.awt.Shape toAwt(Primitive p) {
		// The order of checks matters: a primitive that already is a java.awt shape is used as it
		// is, and the specific shapes are tried before the general point path and the bounding-box
		// fallback.
		if (p instanceof java.awt.Shape)
			return (java.awt.Shape) p;
		if (p instanceof lt.selmera.math.geom.Line2D) {
			lt.selmera.math.geom.Line2D l = (lt.selmera.math.geom.Line2D) p;
			return new Line2D.Double(l.x1, l.y1, l.x2, l.y2);
		}
		if (p instanceof lt.selmera.math.geom.Rectangle2D) {
			lt.selmera.math.geom.Rectangle2D r = (lt.selmera.math.geom.Rectangle2D) p;
			return new Rectangle2D.Double(r.x, r.y, r.width, r.height);
		}
		if (p instanceof lt.selmera.math.geom.RoundRectangle2D) {
			lt.selmera.math.geom.RoundRectangle2D r = (lt.selmera.math.geom.RoundRectangle2D) p;
			return new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, r.arcwidth, r.archeight);
		}
		if (p instanceof lt.selmera.math.geom.Ellipse2D) {
			lt.selmera.math.geom.Ellipse2D e = (lt.selmera.math.geom.Ellipse2D) p;
			return new Ellipse2D.Double(e.x, e.y, e.width, e.height);
		}
		if (p instanceof PieSlice2D) {
			PieSlice2D s = (PieSlice2D) p;
			Point2D c = s.getCenterPoint();
			double r = s.getRadius();
			// The outer radius gives a pie arc inside its bounding square: centre (10, 10) with
			// radius 5 gives the square at (5, 5), 10 by 10.
			java.awt.geom.Area a = new java.awt.geom.Area(new Arc2D.Double(c.x - r, c.y - r, 2 * r, 2 * r,
					s.getAngleStart(), s.getAngleExtent(), Arc2D.PIE));
			double in = s.getInnerRadius();
			// A positive inner radius cuts a hole of that radius out of the pie, leaving a ring
			// segment; zero or less leaves a full slice.
			if (in > 0)
				a.subtract(new java.awt.geom.Area(new Ellipse2D.Double(c.x - in, c.y - in, 2 * in, 2 * in)));
			return a;
		}
		if (p instanceof Polygon2D) {
			Polygon2D poly = (Polygon2D) p;
			double[] xs = poly.getXpoints(), ys = poly.getYpoints();
			Path2D.Double path = new Path2D.Double();
			// The first point starts the path and each later one adds a straight segment; only the
			// first size() entries of the coordinate arrays are used.
			for (int i = 0; i < poly.size(); i++) {
				if (i == 0)
					path.moveTo(xs[i], ys[i]);
				else
					path.lineTo(xs[i], ys[i]);
			}
			// a closed polygon lists its first point again, an open one (a line) is not closed
			if (poly.get2DPoints().size() > poly.size())
				path.closePath();
			return path;
		}
		if (p instanceof Primitive2D) {
			List<Point2D> pts = ((Primitive2D) p).get2DPoints();
			Path2D.Double path = new Path2D.Double();
			// Points are joined in list order, and the path is then always closed back to the
			// first point.
			for (int i = 0; i < pts.size(); i++) {
				if (i == 0)
					path.moveTo(pts.get(i).x, pts.get(i).y);
				else
					path.lineTo(pts.get(i).x, pts.get(i).y);
			}
			path.closePath();
			return path;
		}
		// Any other primitive is drawn as its bounding rectangle.
		lt.selmera.math.geom.Rectangle2D b = p.getBounds2D();
		return new Rectangle2D.Double(b.x, b.y, b.width, b.height);
	}

	public void draw(Primitive s) {
		g.draw(toAwt(s));
	}

	public void fill(Primitive s) {
		g.fill(toAwt(s));
	}

	/**
	 * A colour also becomes the current colour, and a gradient is rebuilt as a java.awt gradient
	 * with converted end colours; any other paint is kept for getPaint but not passed on.
	 */
	public void setPaint(Paint p) {
		paint = p;
		if (p instanceof Color) {
			color = (Color) p;
			g.setPaint(toAwt(color));
		} else if (p instanceof GradientPaint) {
			GradientPaint gp = (GradientPaint) p;
			g.setPaint(new java.awt.GradientPaint(gp.getStartX(), gp.getStartY(), toAwt(gp.getColor1()), gp.getEndX(),
					gp.getEndY(), toAwt(gp.getColor2()), gp.isCyclic()));
		}
	}

	public Paint getPaint() {
		return paint;
	}

	public void setColor(Color c) {
		// A null colour is ignored and leaves colour and paint as they were; otherwise the colour
		// also replaces the paint, so getPaint returns it.
		if (c == null)
			return;
		color = c;
		paint = c;
		g.setColor(toAwt(c));
	}

	public Color getColor() {
		return color;
	}

	public void setFont(Font f) {
		// A null font is ignored, keeping the previous one.
		if (f == null)
			return;
		font = f;
		g.setFont(toAwt(f));
	}

	public Font getFont() {
		return font;
	}

	public void setStroke(Stroke s) {
		stroke = s;
		// Only a BasicStroke is passed on, field by field (width, cap, join, miter limit, dash
		// array, dash phase); other strokes are only kept.
		if (s instanceof BasicStroke) {
			BasicStroke b = (BasicStroke) s;
			g.setStroke(new java.awt.BasicStroke(b.getLineWidth(), b.getEndCap(), b.getLineJoin(), b.getMiterLimit(),
					b.getDashArray(), b.getDashPhase()));
		}
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setComposite(Composite comp) {
		composite = comp;
		if (comp instanceof AlphaComposite) {
			AlphaComposite a = (AlphaComposite) comp;
			// Rule and alpha are copied into a java.awt AlphaComposite.
			g.setComposite(java.awt.AlphaComposite.getInstance(a.getRule(), a.getAlpha()));
		}
	}

	public Composite getComposite() {
		return composite;
	}

	public void setRenderingHints(RenderingHints h) {
		hints = h;
	}

	public void addRenderingHints(Map<RenderingHints.Key, Object> h) {
	}

	public RenderingHints getRenderingHints() {
		return hints;
	}

	public void setPaintMode() {
		g.setPaintMode();
	}

	public void setXORMode(Color c1) {
		g.setXORMode(toAwt(c1));
	}

	public FontMetrics getFontMetrics(Font f) {
		// The font is measured as toAwt maps it, so a default-named font is measured as Dialog.
		return new AwtFontMetrics(g.getFontMetrics(toAwt(f)));
	}

	public FontMetrics getFontMetrics() {
		// Measures the last font set through setFont, not one set directly on the java.awt
		// graphics.
		return getFontMetrics(font);
	}

	public void translate(double tx, double ty) {
		g.translate(tx, ty);
	}

	/**
	 * The chart's transform (an android 3x3 matrix) as a java.awt transform.
	 */
	static java.awt.geom.AffineTransform toAwt(AffineTransform tx) {
		// getValues fills a row-major 3x3 array, where entries 0 to 2 are the first row (scale x,
		// skew x, translate x) and 3 to 5 the second; java.awt takes them as m00, m10, m01, m11,
		// m02, m12. A translation by (5, 7) reads [1, 0, 5, 0, 1, 7, 0, 0, 1] and becomes
		// AffineTransform(1, 0, 0, 1, 5, 7). The last row is not read.
		float[] m = new float[9];
		tx.getValues(m);
		return new java.awt.geom.AffineTransform(m[0], m[3], m[1], m[4], m[2], m[5]);
	}

	public void transform(AffineTransform tx) {
		// A null transform leaves the graphics unchanged.
		if (tx != null)
			g.transform(toAwt(tx));
	}

	public void setTransform(AffineTransform tx) {
		// Null is ignored here too, so it does not reset the transform.
		if (tx != null)
			g.setTransform(toAwt(tx));
	}

	public AffineTransform getTransform() {
		// Hands the six java.awt entries back in the same m00, m10, m01, m11, m02, m12 order that
		// toAwt builds from.
		java.awt.geom.AffineTransform t = g.getTransform();
		return new AffineTransform(t.getScaleX(), t.getShearY(), t.getShearX(), t.getScaleY(), t.getTranslateX(),
				t.getTranslateY());
	}

	public void rotate(double theta) {
		g.rotate(theta);
	}

	public void scale(double sx, double sy) {
		g.scale(sx, sy);
	}

	public void rotate(double theta, double x, double y) {
		g.rotate(theta, x, y);
	}

	public void clip(Primitive s) {
		g.clip(toAwt(s));
	}

	public void setClip(Primitive clip) {
		// Null clears the clip; any other primitive is converted first.
		g.setClip(clip == null ? null : toAwt(clip));
	}

	public lt.selmera.math.geom.Rectangle2D getClipBounds() {
		// Gives null when the java.awt graphics has no clip; otherwise the integer clip box
		// becomes a chart rectangle.
		java.awt.Rectangle r = g.getClipBounds();
		return r == null ? null : new lt.selmera.math.geom.Rectangle2D(r.x, r.y, r.width, r.height);
	}

	/**
	 * The chart's image (an android bitmap) as a java.awt image, or null when it has none.
	 */
	static java.awt.image.BufferedImage toAwt(Image img) {
		if (img == null || img.getBitmap() == null)
			return null;
		// Copies the pixels into a w by h ARGB array, one row of w ints after another (a 100 by 50
		// image needs 5000 ints), then writes them into a new BufferedImage, so each call makes a
		// fresh copy.
		int w = img.getWidth(), h = img.getHeight();
		int[] argb = new int[w * h];
		img.getBitmap().getPixels(argb, 0, w, 0, 0, w, h);
		java.awt.image.BufferedImage result = new java.awt.image.BufferedImage(w, h,
				java.awt.image.BufferedImage.TYPE_INT_ARGB);
		result.setRGB(0, 0, w, h, argb, 0, w);
		return result;
	}

	public void drawImage(Image img, double x, double y, Component observer) {
		java.awt.image.BufferedImage awt = toAwt(img);
		// An image without a bitmap draws nothing. The position is truncated to whole pixels, so x
		// = 3.7 draws at 3, and the observer is not used.
		if (awt != null)
			g.drawImage(awt, (int) x, (int) y, null);
	}

	public void drawImage(Image img, double x, double y, double width, double height, Component observer) {
		java.awt.image.BufferedImage awt = toAwt(img);
		// Width and height are truncated the same way before the image is scaled into them.
		if (awt != null)
			g.drawImage(awt, (int) x, (int) y, (int) width, (int) height, null);
	}

	public void drawString(String str, double x, double y) {
		// Coordinates go as floats, so text keeps sub-pixel positions.
		g.drawString(str, (float) x, (float) y);
	}

	public AbstractGraphics create() {
		// The java.awt graphics is copied with its own create, and the new instance gets the same
		// chart-side state; its constructor turns antialiasing on again on the copy.
		JavaGraphics copy = new JavaGraphics((java.awt.Graphics2D) g.create());
		copy.color = color;
		copy.paint = paint;
		copy.font = font;
		copy.stroke = stroke;
		copy.composite = composite;
		copy.hints = hints;
		return copy;
	}

	public void setGraphics(Graphics2D g2) {
		// Only a wrapper around java.awt graphics can replace the current one; any other graphics
		// is ignored.
		if (g2 instanceof AwtGraphics2D)
			g = ((AwtGraphics2D) g2).getAwtGraphics();
	}

	public Graphics2D getGraphics2D() {
		// Each call wraps the same java.awt graphics in a new wrapper.
		return new AwtGraphics2D(g);
	}

	public void dispose() {
		g.dispose();
	}

	/**
	 * The scene calls do nothing here; shapes reach the java.awt graphics as each drawing call
	 * comes.
	 */
	public void renderScene(double width, double height) {
	}

	public void endScene(Chart<?> c) {
	}

	public void startScene(Chart<?> c) {
	}

	/**
	 * Font metrics of a java.awt font in the stub type the chart code measures text with.
	 */
	static class AwtFontMetrics extends FontMetrics {
		private final java.awt.FontMetrics m;

		AwtFontMetrics(java.awt.FontMetrics m) {
			// No stub font is given to the base metrics; every measure below comes from the
			// wrapped java.awt metrics.
			super(null);
			this.m = m;
		}

		@Override
		public int charWidth(char ch) {
			return m.charWidth(ch);
		}

		@Override
		public int[] getWidths() {
			return m.getWidths();
		}

		@Override
		public int getHeight() {
			return m.getHeight();
		}

		@Override
		public int stringWidth(String s) {
			return m.stringWidth(s);
		}

		@Override
		public Dimension getStringBounds(String s) {
			// The width is the string width and the height is the font's line height, so widths of
			// 42 and a height of 15 give a 42 by 15 box.
			return new Dimension(m.stringWidth(s), m.getHeight());
		}

		@Override
		public int getAscent() {
			return m.getAscent();
		}

		@Override
		public int getDescent() {
			return m.getDescent();
		}

		@Override
		public int getLeading() {
			return m.getLeading();
		}
	}
}
