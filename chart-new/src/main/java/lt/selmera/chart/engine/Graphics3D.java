/*
 * Instances made by create share the scene and clip-plane lists with their parent, so entities
 * added through a child graphics go into the same scene. The render settings, on the other hand,
 * are copied at create time. A frame renders only if setEngine and setBounds were called before
 * endScene; otherwise endScene throws the collected entities away. Each entity takes the colour,
 * composite, stroke, font and paint of the underlying graphics as they are at the moment the
 * primitive is drawn, not as they are at endScene. Every other call is passed through to the
 * underlying graphics unchanged.
 */
package lt.selmera.chart.engine;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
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
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.Entity3D;
import lt.selmera.chart.chart3D.engine.Entity3D.EntityStyle;
import lt.selmera.chart.chart3D.engine.Entity3D.PrimitiveRole;
import lt.selmera.chart.chart3D.engine.Entity3DComplex;
import lt.selmera.chart.chart3D.engine.Entity3DNormal;
import lt.selmera.chart.chart3D.engine.Entity3DNormalSet;
import lt.selmera.chart.chart3D.engine.Entity3DText;
import lt.selmera.chart.chart3D.engine.core.Engine3D;
import lt.selmera.chart.chart3D.engine.vecmath.Plane;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.GridPolygon3D;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.Text3D;

/**
 * The drawing interface of 3D charts. Between startScene and endScene it collects the 3D
 * primitives drawn (projected polygons, lines, texts, grid planes and axis lines, each with the
 * colour, composite and font set at the time) as scene entities, and endScene has the 3D engine
 * render them (depth sorted, lit and clipped) into the underlying graphics. Everything 2D goes
 * straight to the underlying graphics.
 */
public class Graphics3D implements AbstractGraphics {

	private final AbstractGraphics base;
	/**
	 * Shared by reference with every Graphics3D made by create. endScene empties it, and
	 * startScene empties it again.
	 */
	private final List<Entity3D> scene;
	/**
	 * Only startScene clears this list; endScene leaves it as it is, so the planes last until the
	 * next scene starts.
	 */
	private final List<Plane> clipPlanes;
	private Engine3D engine;
	private Rectangle2D bounds;
	/**
	 * These four keep their defaults, or the previous Chart3D's values, when startScene gets a
	 * chart that is not a Chart3D.
	 */
	private int scale = 1;
	private double textScale = 1;
	private boolean smoothLines;
	private boolean smoothFonts;

	public Graphics3D(AbstractGraphics base) {
		this(base, new ArrayList<Entity3D>(), new ArrayList<Plane>());
	}

	private Graphics3D(AbstractGraphics base, List<Entity3D> scene, List<Plane> clipPlanes) {
		this.base = base;
		this.scene = scene;
		this.clipPlanes = clipPlanes;
	}

	public void setEngine(Engine3D engine) {
		this.engine = engine;
	}

	public void setBounds(Rectangle2D bounds) {
		// Stores a new Rectangle2D built from the argument instead of the caller's object. A null
		// value keeps endScene from rendering.
		this.bounds = bounds == null ? null : new Rectangle2D(bounds);
	}

	/**
	 * Planes the scene is clipped to (grids add theirs while drawn).
	 */
	public List<Plane> getClipPlanes() {
		// Returns the live list, so planes added by callers are the ones endScene hands to the
		// engine.
		return clipPlanes;
	}

	/**
	 * Takes the render settings of a Chart3D: its anti-aliasing scale (the raster is that many
	 * times the view), the text scale level and whether lines and texts are smoothed.
	 */
	public void startScene(Chart<?> c) {
		// Drops whatever an earlier scene left behind without an endScene.
		scene.clear();
		clipPlanes.clear();
		if (c instanceof Chart3D) {
			Chart3D chart = (Chart3D) c;
			scale = chart.getAntiAliasing().getScale();
			textScale = chart.getScaleLevel();
			smoothLines = chart.isSmoothLines();
			smoothFonts = chart.isSmoothFonts();
		}
	}

	public void endScene(Chart<?> c) {
		// Both lists are passed as new ArrayLists, so the clear below does not empty what the
		// engine received. If engine or bounds is missing, the entities are simply discarded.
		if (engine != null && bounds != null && !scene.isEmpty()) {
			engine.renderScene(base.getGraphics2D(), new ArrayList<Entity3D>(scene), bounds,
					new ArrayList<Plane>(clipPlanes), scale, textScale, smoothLines, smoothFonts);
		}
		// Cleared even when nothing was rendered.
		scene.clear();
	}

	/**
	 * Goes straight to the underlying graphics. It is not tied to the collected scene.
	 */
	public void renderScene(double width, double height) {
		base.renderScene(width, height);
	}

	/**
	 * A composite that is not an AlphaComposite is replaced by SrcOver, so its own settings are
	 * lost. For example, a composite alpha of 0.5 with a colour alpha of 128 gives 0.5 × 128 / 255
	 * ≈ 0.251. Stroke, font and paint go in only when the graphics has them.
	 */
	private Map<EntityStyle, Object> attributes() {
		Map<EntityStyle, Object> attrs = new EnumMap<EntityStyle, Object>(EntityStyle.class);
		Composite composite = base.getComposite();
		AlphaComposite alpha = composite instanceof AlphaComposite ? (AlphaComposite) composite : AlphaComposite.SrcOver;
		Color color = base.getColor();
		// the engine takes a primitive's opacity from the composite: a translucent colour adds its own
		if (color != null && color.getAlpha() < 255)
			alpha = alpha.derive(alpha.getAlpha() * color.getAlpha() / 255f);
		attrs.put(EntityStyle.COMPOSITE, alpha);
		if (color != null)
			attrs.put(EntityStyle.COLOR, color);
		if (base.getStroke() != null)
			attrs.put(EntityStyle.STROKE, base.getStroke());
		if (base.getFont() != null)
			attrs.put(EntityStyle.FONT, base.getFont());
		if (base.getPaint() != null)
			attrs.put(EntityStyle.PAINT, base.getPaint());
		return attrs;
	}

	/**
	 * Returns false for any primitive it does not recognise, so draw and fill fall back to 2D.
	 * GridPolygon3D is tested first so that a grid never reaches the Polygon3D branch.
	 */
	private boolean add3D(Primitive p, boolean fill) {
		if (p instanceof GridPolygon3D) {
			GridPolygon3D grid = (GridPolygon3D) p;
			Entity3DComplex e = new Entity3DComplex(attributes(), PrimitiveRole.GRID_PLANE);
			e.setPointList(grid.get3DPointsArray());
			e.setChildLines(grid.getLines());
			// Grid planes get an empty text list, so the entity has no texts.
			e.setChildText(new ArrayList<Text3D>());
			// A grid without a centre gets a new default Point3D.
			e.setChartCenter(grid.getChartCenter() != null ? grid.getChartCenter() : new Point3D());
			e.setSelectionId(grid.getSelectionId());
			scene.add(e);
			return true;
		}
		if (p instanceof AxisLine3D) {
			AxisLine3D axis = (AxisLine3D) p;
			Entity3DComplex e = new Entity3DComplex(attributes(), PrimitiveRole.AXIS_LINE);
			e.setPointList(new double[] { axis.x1, axis.y1, axis.z1, axis.x2, axis.y2, axis.z2 });
			e.setChildLines(axis.getTicks());
			// The labels go into a new list, so appending the title leaves the axis's own label
			// list unchanged.
			List<Text3D> texts = new ArrayList<Text3D>(axis.getLabels());
			if (axis.getTitle() != null)
				texts.add(axis.getTitle());
			e.setChildText(texts);
			e.setSelectionId(axis.getSelectionId());
			scene.add(e);
			return true;
		}
		if (p instanceof Polygon3D) {
			Polygon3D poly = (Polygon3D) p;
			Entity3DNormal e = new Entity3DNormal(attributes(), PrimitiveRole.NORMAL, fill);
			e.setPointList(poly.get3DPointsArray());
			// Without vertex colours, the polygon uses the uniform COLOR attribute.
			if (poly.colors != null)
				e.setVertexColors(poly.colors);
			e.setSelectionId(poly.getSelectionId());
			scene.add(e);
			return true;
		}
		if (p instanceof Line3D) {
			Line3D line = (Line3D) p;
			Map<EntityStyle, Object> attrs = attributes();
			// The line's own colour replaces COLOR. COMPOSITE, however, was already derived from
			// the graphics colour's alpha.
			if (line.getColor() != null)
				attrs.put(EntityStyle.COLOR, line.getColor());
			// Lines are always added unfilled, even when they come in through fill.
			Entity3DNormal e = new Entity3DNormal(attrs, PrimitiveRole.NORMAL, false);
			e.setPointList(new double[] { line.x1, line.y1, line.z1, line.x2, line.y2, line.z2 });
			e.setSelectionId(line.getSelectionId());
			scene.add(e);
			return true;
		}
		if (p instanceof Text3D) {
			Text3D text = (Text3D) p;
			// Missing colour or font is written into the passed Text3D itself, so the values stay
			// with that object.
			if (text.getColor() == null)
				text.setColor(base.getColor());
			if (text.getFont() == null)
				text.setFont(base.getFont());
			Entity3DText e = new Entity3DText(attributes());
			e.setText(text);
			e.setSelectionId(text.getSelectionId());
			scene.add(e);
			return true;
		}
		return false;
	}

	/**
	 * Adds the first size primitives (3D ones become one entity set, others are filled 2D).
	 */
	public void fill(List<? extends Primitive> primitives, int size) {
		addAll(primitives, size, true);
	}

	public void draw(List<? extends Primitive> primitives, int size) {
		addAll(primitives, size, false);
	}

	/**
	 * Only the first min(size, primitives.size()) items are used. Plain Polygon3Ds are merged into
	 * one set added at the end, and the rest are handled one by one as they come. For example,
	 * [polygon, line, polygon] with size 3 adds a line entity first, then one set of two polygons.
	 */
	private void addAll(List<? extends Primitive> primitives, int size, boolean fill) {
		List<Polygon3D> polys = new ArrayList<Polygon3D>();
		for (int i = 0; i < size && i < primitives.size(); i++) {
			Primitive p = primitives.get(i);
			if (p instanceof Polygon3D && !(p instanceof GridPolygon3D))
				polys.add((Polygon3D) p);
			else if (fill)
				fill(p);
			else
				draw(p);
		}
		if (polys.isEmpty())
			return;
		// One attribute snapshot is shared by the whole set.
		Entity3DNormalSet set = new Entity3DNormalSet(attributes(), fill, polys.size());
		double[][] points = new double[polys.size()][];
		int[][] colors = new int[polys.size()][];
		// Vertex colours are passed when at least one polygon has them. In that case, polygons
		// without colours keep null entries.
		boolean anyColors = false;
		for (int i = 0; i < polys.size(); i++) {
			points[i] = polys.get(i).get3DPointsArray();
			colors[i] = polys.get(i).colors;
			anyColors |= colors[i] != null;
		}
		set.setPointList(points);
		if (anyColors)
			set.setVertexColors(colors);
		// The set carries only the first polygon's selection id.
		set.setSelectionId(polys.get(0).getSelectionId());
		scene.add(set);
	}

	public void drawString(String str, double x, double y, double z) {
		// A selection id of -1 is used when the caller gives none.
		drawString(str, x, y, z, -1);
	}

	public void drawString(String str, double x, double y, double z, int selectionId) {
		Text3D text = new Text3D(str, new Point3D(x, y, z));
		text.setSelectionId(selectionId);
		add3D(text, false);
	}

	/**
	 * A text turned by rotation (radians), anchored within its width x height box.
	 */
	public void drawString(String str, double x, double y, double z, double width, double height, double rotation,
			int selectionId) {
		Text3D text = new Text3D(str, new Point3D(x, y, z));
		text.setRotation(rotation);
		// Anchors the text at the centre of its box, for example (50, 10) for a 100 × 20 box.
		text.getAnchorPoint().set(width / 2, height / 2);
		text.setSelectionId(selectionId);
		add3D(text, false);
	}

	public void draw(Primitive s) {
		// Primitives that are not 3D go to the underlying graphics right away instead of into the
		// scene.
		if (!add3D(s, false))
			base.draw(s);
	}

	public void fill(Primitive s) {
		if (!add3D(s, true))
			base.fill(s);
	}

	public AbstractGraphics create() {
		// Only the underlying graphics is new. Scene and clip planes stay shared, and setBounds on
		// the child replaces only the child's field.
		Graphics3D g = new Graphics3D(base.create(), scene, clipPlanes);
		g.engine = engine;
		g.bounds = bounds;
		g.scale = scale;
		g.textScale = textScale;
		g.smoothLines = smoothLines;
		g.smoothFonts = smoothFonts;
		return g;
	}

	/**
	 * These pass-throughs also steer 3D output, because attributes() reads the current state from
	 * the underlying graphics.
	 */
	public void setPaint(Paint paint) {
		base.setPaint(paint);
	}

	public Paint getPaint() {
		return base.getPaint();
	}

	public void setColor(Color color) {
		base.setColor(color);
	}

	public Color getColor() {
		return base.getColor();
	}

	public void setFont(Font font) {
		base.setFont(font);
	}

	public Font getFont() {
		return base.getFont();
	}

	public void setStroke(Stroke stroke) {
		base.setStroke(stroke);
	}

	public Stroke getStroke() {
		return base.getStroke();
	}

	public void setComposite(Composite comp) {
		base.setComposite(comp);
	}

	public Composite getComposite() {
		return base.getComposite();
	}

	public void setRenderingHints(RenderingHints hints) {
		base.setRenderingHints(hints);
	}

	public void addRenderingHints(Map<RenderingHints.Key, Object> hints) {
		base.addRenderingHints(hints);
	}

	public RenderingHints getRenderingHints() {
		return base.getRenderingHints();
	}

	public void setPaintMode() {
		base.setPaintMode();
	}

	public FontMetrics getFontMetrics(Font f) {
		return base.getFontMetrics(f);
	}

	public FontMetrics getFontMetrics() {
		return base.getFontMetrics();
	}

	public void setXORMode(Color c1) {
		base.setXORMode(c1);
	}

	public void translate(double tx, double ty) {
		base.translate(tx, ty);
	}

	public void transform(AffineTransform tx) {
		base.transform(tx);
	}

	public void setTransform(AffineTransform tx) {
		base.setTransform(tx);
	}

	public AffineTransform getTransform() {
		return base.getTransform();
	}

	public void rotate(double theta) {
		base.rotate(theta);
	}

	public void scale(double sx, double sy) {
		base.scale(sx, sy);
	}

	public void rotate(double theta, double x, double y) {
		base.rotate(theta, x, y);
	}

	public void clip(Primitive s) {
		base.clip(s);
	}

	public void setClip(Primitive clip) {
		base.setClip(clip);
	}

	public Rectangle2D getClipBounds() {
		return base.getClipBounds();
	}

	public void drawImage(Image img, double x, double y, Component observer) {
		base.drawImage(img, x, y, observer);
	}

	public void drawImage(Image img, double x, double y, double width, double height, Component observer) {
		base.drawImage(img, x, y, width, height, observer);
	}

	/**
	 * The 2D overload goes straight to the underlying graphics, unlike the 3D drawString
	 * overloads, which add a Text3D to the scene.
	 */
	public void drawString(String str, double x, double y) {
		base.drawString(str, x, y);
	}

	public void setGraphics(Graphics2D g2) {
		base.setGraphics(g2);
	}

	public Graphics2D getGraphics2D() {
		return base.getGraphics2D();
	}

	public void dispose() {
		// Only the underlying graphics is disposed. The shared lists are left as they are.
		base.dispose();
	}
}
