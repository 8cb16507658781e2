package lt.selmera.chart.engine;

import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.android.stubs.java.awt.geom.AffineTransform;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Drawing surface for chart objects, wrapping a Graphics2D set through setGraphics. renderScene
 * applies the projector transform and clip and endScene restores them, so each renderScene needs a
 * matching endScene. startScene prepares a new scene.
 */
public interface AbstractGraphics {
	void setPaint(Paint paint);

	Paint getPaint();

	void setColor(Color color);

	Color getColor();

	void setFont(Font font);

	Font getFont();

	void setStroke(Stroke stroke);

	Stroke getStroke();

	void setComposite(Composite comp);

	Composite getComposite();

	/**
	 * Replaces all current hints; addRenderingHints merges into them instead.
	 */
	void setRenderingHints(RenderingHints hints);

	/**
	 * Adds/Overwrites the key/value pairs in the rendering hints map to the
	 * renderer's current rendering hints.
	 * 
	 * @see #setRenderingHints(RenderingHints)
	 * @param hints
	 */
	void addRenderingHints(Map<RenderingHints.Key, Object> hints);

	RenderingHints getRenderingHints();

	/**
	 * Sets paint mode.
	 */
	void setPaintMode();

	/**
	 * Metrics for the given font; the no-argument form uses the current font.
	 */
	FontMetrics getFontMetrics(Font f);

	FontMetrics getFontMetrics();

	/**
	 * As in Graphics2D, switches to XOR drawing with the given color; setPaintMode switches back
	 * to normal overwriting.
	 */
	void setXORMode(Color c1);

	/**
	 * translate, transform, rotate and scale compose with the current transform. setTransform
	 * replaces it outright, so keep the result of getTransform to restore the transform
	 * afterwards.
	 */
	void translate(double tx, double ty);

	void transform(AffineTransform Tx);

	void setTransform(AffineTransform Tx);

	AffineTransform getTransform();

	/**
	 * Angle in radians, as in Graphics2D.
	 */
	void rotate(double theta);

	void scale(double sx, double sy);

	/**
	 * Rotates around (x, y) rather than around the origin.
	 */
	void rotate(double theta, double x, double y);

	/**
	 * Intersects the current Clip with the specified Shape and sets the current
	 * Clip to the resulting intersection. The specified Shape is transformed
	 * with the current Graphics2D transform before being intersected with the
	 * current Clip. This method is used to make the current Clip smaller. To
	 * make the Clip larger, use setClip. The Rendering compatibility mode
	 * controls the precision of the arithmetic that is performed during the
	 * intersection of the two shapes. The default Rendering compatibility mode
	 * arithmetic is implementation dependent.
	 * 
	 * @param s
	 *            the shape to be intersected with the current Clip. If s is
	 *            null, this method clears the current Clip.
	 */
	void clip(Primitive s);

	/**
	 * Sets the current clip to the rectangle specified by the given coordinates
	 * If arguments are null then clip is removed.
	 * 
	 * @param clip
	 */
	void setClip(Primitive clip);

	/**
	 * Returns the bounding rectangle of the current clip.
	 * 
	 * @return
	 */
	Rectangle2D getClipBounds();

	/**
	 * Strokes the outline of a Shape using the settings of the current
	 * Graphics2D context. The rendering attributes applied include the Clip,
	 * Transform, Paint, Composite and Stroke attributes.
	 * 
	 * @param s
	 *            the Shape to be rendered
	 */
	void draw(Primitive s);

	/**
	 * Fills the interior of a Shape using the settings of the Graphics2D
	 * context. The rendering attributes applied include the Clip, Transform,
	 * Paint, and Composite attributes.
	 * 
	 * @param s
	 *            the Shape to be filled
	 */
	void fill(Primitive s);

	void drawImage(Image img, double x, double y, Component observer);

	/**
	 * Scales the image to the given width and height instead of drawing it at its own size.
	 */
	void drawImage(Image img, double x, double y, double width, double height, Component observer);

	/**
	 * Renders the text of the specified String, using the current text
	 * attribute state in the Graphics2D context. The baseline of the first
	 * character is at position (x, y) in the User Space. The rendering
	 * attributes applied include the Clip, Transform, Paint, Font and
	 * Composite attributes. For characters in script systems such as Hebrew and
	 * Arabic, the glyphs can be rendered from right to left, in which case the
	 * coordinate supplied is the location of the leftmost character on the
	 * baseline.
	 * 
	 * @param str
	 * @param x
	 * @param y
	 */
	void drawString(String str, double x, double y);

	/**
	 * Creates a new Graphics2D object that is a copy of this Graphics2D object.
	 * 
	 * @return
	 */
	AbstractGraphics create();

	/**
	 * Associate this abstract graphics to specified graphics2D device.
	 * 
	 * @param g2
	 */
	void setGraphics(Graphics2D g2);

	/**
	 * Return this graphics raw {@link Graphics2D} object
	 * 
	 * @return
	 */
	Graphics2D getGraphics2D();

	/**
	 * Releases all of the native screen resources used by this Graphics2D, its
	 * context, and its derived graphics objects.
	 */
	void dispose();

	/**
	 * Apply projector transform and clip. Applies anti aliasing if necessary.
	 * 
	 * @param width
	 * @param height
	 */
	void renderScene(double width, double height);

	/**
	 * Restores clip and projector transform. Applies anti aliasing if necessary
	 * 
	 * @param c
	 */
	void endScene(Chart<?> c);

	/**
	 * Perform necessary actions in order to start a new scene. For e.g. Android
	 * optimizes antialiased text with a bitmap.
	 * 
	 * @param c
	 */
	void startScene(Chart<?> c);
}
