/*
 * Implements the chart engine's AbstractGraphics by forwarding each call to a wrapped Graphics2D.
 * Drawing state such as colour, font, stroke, clip and transform therefore lives in that object,
 * not in this wrapper. create returns a new wrapper around g.create(), and dispose releases the
 * wrapped object. The scene hooks are empty, so each drawing call takes effect as it arrives.
 * setGraphics swaps the target, which lets one wrapper serve several Graphics2D objects in turn.
 */
package lt.selmera.chart.android.stubs.lt.monarch.chart.engine;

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
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public class JavaGraphics implements AbstractGraphics {
	/**
	 * Every delegating method reads this field at call time, so state set before setGraphics stays
	 * on the previous object.
	 */
	protected Graphics2D g;
	public JavaGraphics(Graphics2D g) {
		super();
		this.g = g;
	}
	
	public void draw(Primitive shape) {
		g.draw(shape);
	}
	
	public void fill(Primitive shape) {
		g.fill(shape);
	}
	
	public Color getColor() {
		return g.getColor();
	}
	
	public Font getFont() {
		return g.getFont();
	}
	
	public Stroke getStroke() {
		return g.getStroke();
	}
	
	public void setColor(Color color) {
		g.setColor(color);
	}
	
	public void setFont(Font font) {
		g.setFont(font);
	}
	
	public void setStroke(Stroke s) {
		g.setStroke(s);
	}
	
	/**
	 * Wraps whatever g.create() returns in a new JavaGraphics and leaves this wrapper's g as it
	 * is.
	 */
	public AbstractGraphics create() {
		return new JavaGraphics((Graphics2D)g.create());
	}

	public void drawImage(Image image, double x, double y, Component observer) {
		// Coordinates are cast to int, which truncates toward zero: 10.9 becomes 10 and -0.5
		// becomes 0.
		g.drawImage(image, (int) x, (int)y, observer);
	}

	public void drawImage(Image image, double x, double y, double width, double height, Component observer) {
		g.drawImage(image, (int) x, (int) y, (int) width, (int) height, observer);
	}

	public void setRenderingHints(RenderingHints hints) {
		g.setRenderingHints(hints);
	}

	public void setComposite(Composite comp) {
		g.setComposite(comp);
	}

	public Composite getComposite() {
		return g.getComposite();
	}

	public void addRenderingHints(Map<RenderingHints.Key, Object> hints) {
		g.addRenderingHints(hints);
	}

	public void translate(double x, double y) {
		g.translate(x, y);
	}

	public void setXORMode(Color col1) {
		g.setXORMode(col1);
	}

	public void drawString(String str, double x, double y) {
		// The position is truncated to int in the same way as in drawImage.
		g.drawString(str, (int)x, (int) y);
	}

	public AffineTransform getTransform() {
		return g.getTransform();
	}

	public void setTransform(AffineTransform transform) {
		g.setTransform(transform);		
	}

	public void transform(AffineTransform transform) {
		g.transform(transform);		
	}

	public FontMetrics getFontMetrics() {
		return g.getFontMetrics();
	}

	public FontMetrics getFontMetrics(Font font) {
		return g.getFontMetrics(font);
	}

	@Override
	public Rectangle2D getClipBounds() {
		return g.getClipBounds();
	}

	@Override
	public void setPaintMode() {
		g.setPaintMode();		
	}
	
	/**
	 * Returns the wrapped object itself, so changes made through it show up in later calls here.
	 */
	public Graphics2D getGraphics2D(){
		return g;
	}

	@Override
	public void dispose() {
		g.dispose();
	}

	@Override
	public void clip(Primitive clip) {
		g.clip(clip);
	}

	@Override
	public void setClip(Primitive bounds) {
		g.setClip(bounds);		
	}

	@Override
	public Paint getPaint() {
		return g.getPaint();
	}

	@Override
	public void setPaint(Paint stroke) {
		g.setPaint(stroke);		
	}

	public RenderingHints getRenderingHints() {
		return g.getRenderingHints();
	}

	@Override
	public void rotate(double angle) {
		g.rotate(angle);
	}

	/**
	 * Empty, because each call has already been forwarded to g and there is no per-scene work to
	 * do.
	 */
	@Override
	public void endScene(Chart<?> chart) {}

	@Override
	public void renderScene(double width, double height) {}

	@Override
	public void startScene(Chart<?> chart) {}

	@Override
	public void scale(double sx, double sy) {
		g.scale(sx, sy);
	}

	/**
	 * Replaces the wrapped graphics.
	 * @param g new graphics to draw on
	 */
	public synchronized void setGraphics(Graphics2D g) {
		this.g = g;
	}

	@Override
	public void rotate(double theta, double x, double y) {
		g.rotate(theta, x, y);	
	}
}
