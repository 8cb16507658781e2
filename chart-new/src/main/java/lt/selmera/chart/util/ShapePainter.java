/*
 * Fills, outlines and image-paints chart primitives from a Style onto an AbstractGraphics, saving
 * the stroke, hints, composite and paint or color they change and putting them back before
 * returning. The fill, outline and combined paint methods first draw an optional shadow copy moved
 * by the style's shadow offsets. They then pick the FOCUS or the given tags through
 * PaintStyle.isFocused, and send the work to renderFill, renderOutline, drawImage,
 * GradientPaintUtil or a hatch fill according to the PaintMode. renderFill and renderOutline apply
 * per-tag stroke, composite and hints through setCommonProperties and leave them set, so the
 * callers' restore step is needed. Image painting clips to the shape and lays the background image
 * out through renderImage by ImagePaintMode.
 */
package lt.selmera.chart.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.style.GradientStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.ImagePaintMode;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.style.tags.FocusableTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Primitive3D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This class contains static functions for painting shapes.
 * 
 * @see ImageIO
 */
public final class ShapePainter {

	/**
	 * Element index passed on by the overloads that take none; it reaches PaintStyle.isFocused and
	 * setCommonProperties like any index given by a caller.
	 */
	private static final int MOCK_ELEMENT_INDEX = -10;

	private ShapePainter() {
	}
	
	/**
	 * Paints the specified Primitive2D
	 * @param graphics - graphics object
	 * @param tags - paintStyle defined tags
	 * @param type - paint type
	 * @param primitive - shape that is painted
	 * @param style - style to paint the primitive
	 */
	public static boolean paintFill(AbstractGraphics graphics, AbstractPaintTags tags, PaintMode type, Primitive primitive,
			Style style, int elementIndex) {
		
		// Result stays true in the focused branch and in the image, gradient and hatch modes. It
		// becomes false only when the element is not focused and renderFill finds no background
		// color for tags, so nothing was filled.
		boolean focused = true;

		// Snapshot of the graphics state. renderFill and the setCommonProperties helpers change
		// stroke, hints, paint and composite without undoing them, so these are put back at the
		// end. Color is not in the snapshot and is left as last set.
		Stroke latestStroke = graphics.getStroke();
		RenderingHints latestRenderingHints = graphics.getRenderingHints();
		Paint latestPaint = graphics.getPaint();
		Composite latestComposite = graphics.getComposite();

		PaintStyle paintStyle = style.getPaintStyle();

		// The shadow is drawn first, under the shape, only when the style has a shadow background.
		// renderFill then looks up the color for DefaultPaintTags.SHADOW and draws nothing if
		// there is none.
		if (style.getBackground("shadow") != null) {
			double xoffset = style.getFlag("shadow",
					"xoffset");
			double yoffset = style.getFlag("shadow",
					"yoffset");
			// For a 3D primitive a shifted copy of its points is filled instead of translating the
			// graphics: x and y minus the offsets, z plus one. With offsets 3 and 4, point (10,
			// 20, 5) becomes (7, 16, 6).
			if (primitive instanceof Primitive3D) {
				double zoffset = -1;
				Primitive3D p3D = (Primitive3D) primitive;
				Polygon3D poly = new Polygon3D();
				List primitivePoints = p3D.get3DPoints();
				for (int i = 0, size = primitivePoints.size(); i < size; i++) {
					Point3D pnt = (Point3D) primitivePoints.get(i);
					poly.addPoint(pnt.x - xoffset, pnt.y
							- yoffset, pnt.z - zoffset);
				}
				renderFill(graphics, DefaultPaintTags.SHADOW, poly, elementIndex, paintStyle);
			} else {
				// The translation is undone right after the shadow, so the main shape below is
				// drawn at its own place.
				graphics.translate(xoffset, yoffset);
				renderFill(graphics, DefaultPaintTags.SHADOW, primitive, elementIndex,
						paintStyle);
				graphics.translate(-xoffset, -yoffset);
			}
		}
		
		// On a Graphics3D a Polygon3D is filled with a plain color whatever type says; every other
		// combination goes by the paint mode.
		if((graphics instanceof Graphics3D) && primitive instanceof Polygon3D){
			// When focused, the FOCUS background is used if set, otherwise the normal tags; either
			// way focused stays true.
			if (paintStyle.isFocused(elementIndex)) {
				Color background = paintStyle.getBackground(FocusableTags.FOCUS);
				if (background != null)
					renderFill(graphics, FocusableTags.FOCUS, primitive, elementIndex, paintStyle);
				else
					renderFill(graphics, tags, primitive, elementIndex, paintStyle);	
			} else {
				focused = renderFill(graphics, tags, primitive, elementIndex, paintStyle);
			}
		}else{				
			switch (type) {
			case FILL_PAINT:
				if (paintStyle.isFocused(elementIndex)) {
					Color background = paintStyle.getBackground(FocusableTags.FOCUS);
					if (background != null)
						renderFill(graphics, FocusableTags.FOCUS, primitive, elementIndex, paintStyle);
					else
						renderFill(graphics, tags, primitive, elementIndex, paintStyle);	
				} else {
					focused = renderFill(graphics, tags, primitive, elementIndex, paintStyle);
				}
				break;
			case IMAGE_PAINT:
				// Image, gradient and hatch modes set stroke and hints but keep the current
				// composite.
				setCommonPropertiesWithoutComposite(graphics, tags, elementIndex, paintStyle);
				// The image paint mode comes from the background image style for tags.
				drawImage(graphics, tags, paintStyle.getBackgroundImageStyle(tags)
						.getImagePaintMode(), primitive, paintStyle);
				break;
			case GRADIENT_PAINT:
				setCommonPropertiesWithoutComposite(graphics, tags, elementIndex, paintStyle);
				GradientStyle gradientStyle = paintStyle.getGradientStyle(tags);
				GradientPaintUtil.paint(gradientStyle, style, type, graphics, primitive);
				break;
			case HATCH_PAINT:
				setCommonPropertiesWithoutComposite(graphics, tags, elementIndex, paintStyle);
				// The hatch paint replaces the current paint for one fill and is put back right
				// after.
				Paint paint = paintStyle.getHatchStyle(tags).getPaint();
				Paint oldPaint = graphics.getPaint();
				graphics.setPaint(paint);
				graphics.fill(primitive);		
				graphics.setPaint(oldPaint);
				break;
			}
		}

		// Restore the state saved at the start, so the caller's graphics are unchanged apart from
		// color.
		graphics.setStroke(latestStroke);
		graphics.setRenderingHints(latestRenderingHints);
		graphics.setPaint(latestPaint);
		graphics.setComposite(latestComposite);
		
		return focused;

	}

	/**
	 * Paints the specified Primitive2D
	 * @param graphics - graphics object
	 * @param tags - paintStyle defined tags
	 * @param type - paint type
	 * @param primitives - shapes to be painted
	 * @param style - style to paint the primitive
	 */
	public static boolean paintFills(AbstractGraphics graphics, AbstractPaintTags tags, PaintMode type, 
			List<? extends Primitive> primitives, int size, Style style, int elementIndex) {
		
		// Same result rule as paintFill: false only when the element is unfocused and there is no
		// background color for tags.
		boolean focused = true;

		// The 3D path is taken only on a Graphics3D with at least one item, and it is judged by
		// the first primitive alone: with is3D true, every item up to size is cast to Primitive3D.
		// size, not the list length, bounds all loops, so it must not exceed primitives.size().
		boolean is3D = (graphics instanceof Graphics3D && (size > 0)) ? (primitives.get(0) instanceof Primitive3D)
				: false;

		Stroke latestStroke = graphics.getStroke();
		RenderingHints latestRenderingHints = graphics.getRenderingHints();
		Paint latestPaint = graphics.getPaint();
		Composite latestComposite = graphics.getComposite();

		PaintStyle paintStyle = style.getPaintStyle();

		if (style.getBackground("shadow") != null) {
			double xoffset = style.getFlag("shadow",
					"xoffset");
			double yoffset = style.getFlag("shadow",
					"yoffset");
			
			if (is3D) {
				double zoffset = -1;
				// Each 3D primitive gets its own shifted polygon and its own shadow fill, with the
				// same +1 z shift as paintFill.
				for (int i = 0, len = size; i < len; i++) {
					Primitive3D p3D = (Primitive3D) primitives.get(i);
					Polygon3D poly = new Polygon3D();
					List primitivePoints = p3D.get3DPoints();
					for (int j = 0, jlen = primitivePoints.size(); j < jlen; j++) {
						Point3D pnt = (Point3D) primitivePoints.get(j);
						poly.addPoint(pnt.x - xoffset, pnt.y
								- yoffset, pnt.z - zoffset);
					}
					renderFill(graphics, DefaultPaintTags.SHADOW, poly, elementIndex, paintStyle);
				}
			} else {
				// One translate covers all 2D shadows and is undone once after the loop.
				graphics.translate(xoffset, yoffset);
				for (int i = 0, len = size; i < len; i++) {
					Primitive primitive = (Primitive) primitives.get(i);
					renderFill(graphics, DefaultPaintTags.SHADOW, primitive, elementIndex,
							paintStyle);
				}
				graphics.translate(-xoffset, -yoffset);
			}
		}
		
		// Unlike paintFill, this 3D path needs no Polygon3D items and ignores type; it hands the
		// whole list to renderFill, which gives a Graphics3D a single fill call.
		if (is3D) {
			if (paintStyle.isFocused(elementIndex)) {
				Color background = paintStyle.getBackground(FocusableTags.FOCUS);
				if (background != null)
					renderFill(graphics, FocusableTags.FOCUS, primitives, size, elementIndex, paintStyle);
				else
					renderFill(graphics, tags, primitives, size, elementIndex, paintStyle);	
			} else {
				focused = renderFill(graphics, tags, primitives, size, elementIndex, paintStyle);
			}
		}else{				
			switch (type) {
			case FILL_PAINT:
				if (paintStyle.isFocused(elementIndex)) {
					Color background = paintStyle.getBackground(FocusableTags.FOCUS);
					if (background != null)
						renderFill(graphics, FocusableTags.FOCUS, primitives, size, elementIndex, paintStyle);
					else
						renderFill(graphics, tags, primitives, size, elementIndex, paintStyle);	
				} else {
					focused = renderFill(graphics, tags, primitives, size, elementIndex, paintStyle);
				}
				break;
			case IMAGE_PAINT:
				setCommonPropertiesWithoutComposite(graphics, tags, elementIndex, paintStyle);
				drawImage(graphics, tags, paintStyle.getBackgroundImageStyle(tags)
						.getImagePaintMode(), primitives, size, paintStyle);
				break;
			case GRADIENT_PAINT:
				setCommonPropertiesWithoutComposite(graphics, tags, elementIndex, paintStyle);
				GradientStyle gradientStyle = paintStyle.getGradientStyle(tags);
				// Each primitive gets its own GradientPaintUtil call with the same gradient style.
				for (int i = 0, len = size; i < len; i++) {
					Primitive p = (Primitive) primitives.get(i);
					GradientPaintUtil.paint(gradientStyle, style, type, graphics, p);
				}
				break;
			case HATCH_PAINT:
				setCommonPropertiesWithoutComposite(graphics, tags, elementIndex, paintStyle);
				Paint paint = paintStyle.getHatchStyle(tags).getPaint();
				Paint oldPaint = graphics.getPaint();
				graphics.setPaint(paint);
				// The hatch paint is set once for the whole loop.
				for (int i = 0, len = size; i < len; i++) {
					Primitive p = (Primitive) primitives.get(i);
					graphics.fill(p);
				}
				graphics.setPaint(oldPaint);
				break;
			}
		}

		graphics.setStroke(latestStroke);
		graphics.setRenderingHints(latestRenderingHints);
		graphics.setPaint(latestPaint);
		graphics.setComposite(latestComposite);
		
		return focused;

	}

	private static void drawImage(AbstractGraphics graphics, AbstractPaintTags tags, ImagePaintMode mode, Primitive primitive, PaintStyle paintStyle) {

		// Nothing is drawn when the style has no background image, so renderImage's null branch is
		// not reached from here.
		Image backgroundImage = paintStyle.getBackgroundImageStyle(tags).getBackgroundImage();
		if (backgroundImage != null) {
			// The image is laid out over the shape's bounds grown by one unit in width and height,
			// but clipped to the intersection of the current clip and the shape, so only the part
			// inside the shape shows.
			Rectangle2D clipBounds = graphics.getClipBounds();
			Rectangle2D wb = new Rectangle2D(primitive.getBounds2D());
			wb.width += 1;
			wb.height += 1;
			Area a = new Area(clipBounds);
			// An Area primitive is used as it is; other primitives are wrapped in a new Area.
			// intersect changes only a.
			a.intersect((primitive instanceof Area) ? (Area) primitive
					: new Area(primitive));
			graphics.setClip(a);
			// An exception while rendering is printed and swallowed, so the clip below is still
			// restored.
			try {
				renderImage(graphics, mode, wb, backgroundImage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			graphics.setClip(clipBounds);
		}
	}

	private static void drawImage(AbstractGraphics graphics, AbstractPaintTags tags, ImagePaintMode mode, List<? extends Primitive> primitives, int size, PaintStyle paintStyle) {

		Image backgroundImage = paintStyle.getBackgroundImageStyle(tags).getBackgroundImage();

		if (backgroundImage != null) {
			// The original clip is read once. Each primitive's clip is built from it, not from the
			// previous primitive's clip, and it is restored after the loop.
			Rectangle2D clipBounds = graphics.getClipBounds();
			for (int i = 0, len = size; i < len; i++) {
				Primitive primitive = primitives.get(i);

				Rectangle2D wb = new Rectangle2D(primitive.getBounds2D());
				wb.width += 1;
				wb.height += 1;
				Area a = new Area(clipBounds);
				a.intersect((primitive instanceof Area) ? (Area) primitive
						: new Area(primitive));
				graphics.setClip(a);
				try {
					renderImage(graphics, mode, wb, backgroundImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			graphics.setClip(clipBounds);
		}
	}

	private static boolean renderFill(AbstractGraphics graphics, AbstractPaintTags tags, Primitive primitive, int elementIndex,
			PaintStyle paintStyle) {
		// Draws only when the paint style has a background color for tags; the return value tells
		// the caller whether anything was filled.
		Color color = paintStyle.getBackground(tags);
		if (color != null) {
			setCommonProperties(graphics, tags, elementIndex, paintStyle);
			graphics.setColor(color);
			graphics.fill(primitive);
			return true;
		}
		return false;
	}

	private static boolean renderFill(AbstractGraphics graphics, AbstractPaintTags tags, List<? extends Primitive> primitives, int size, int elementIndex,
			PaintStyle paintStyle) {
		Color color = paintStyle.getBackground(tags);
		if (color != null) {
			setCommonProperties(graphics, tags, elementIndex, paintStyle);
			graphics.setColor(color);
			// A Graphics3D takes the whole list with its count in one call; other graphics fill
			// each primitive in turn.
			if (graphics instanceof Graphics3D) {
				((Graphics3D) graphics).fill(primitives, size);
			} else {
				for (int i = 0, len = size; i < len; i++) {
					Primitive primitive = primitives.get(i);
					graphics.fill(primitive);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Same as the indexed paintFill with MOCK_ELEMENT_INDEX; its boolean result is dropped.
	 */
	public static void paintFill(AbstractGraphics graphics, AbstractPaintTags tags, PaintMode type, Primitive primitive,
			Style style) {
		paintFill(graphics, tags, type, primitive, style, MOCK_ELEMENT_INDEX);
	}
	
	/**
	 * Paints the outline of the specified primitive.
	 * 
	 * @param graphics
	 *            <code>Graphics</code> object
	 */
	public static void paintOutline(AbstractGraphics graphics, AbstractPaintTags tags, Primitive primitive,
			Style style, int elementIndex) {

		// The snapshot holds color but not paint, since the outline path changes only color,
		// stroke, hints and composite.
		Color latestColor = graphics.getColor();
		Stroke latestStroke = graphics.getStroke();
		RenderingHints latestRenderingHints = graphics.getRenderingHints();
		Composite latestComposite = graphics.getComposite();

		PaintStyle paintStyle = style.getPaintStyle();

		// The outline shadow depends on the style's shadow foreground and is drawn through a
		// translate by the shadow offsets, for 2D and 3D primitives alike.
		if (style.getForeground("shadow") != null) {
			double xoffset = style.getFlag("shadow",
					"xoffset");
			double yoffset = style.getFlag("shadow",
					"yoffset");
			graphics.translate(xoffset, yoffset);
			renderOutline(graphics, DefaultPaintTags.SHADOW, primitive, paintStyle, elementIndex);
			graphics.translate(-xoffset, -yoffset);
		}

		// A focused element uses the FOCUS foreground if set, otherwise the normal tags.
		if (paintStyle.isFocused(elementIndex)) {
			Color color = paintStyle.getForeground(FocusableTags.FOCUS);
			if (color != null)
				renderOutline(graphics, FocusableTags.FOCUS, primitive, paintStyle, elementIndex);
			else
				renderOutline(graphics, tags, primitive, paintStyle, elementIndex);
		} else {
			renderOutline(graphics, tags, primitive, paintStyle, elementIndex);
		}
		
		graphics.setColor(latestColor);
		graphics.setStroke(latestStroke);
		graphics.setRenderingHints(latestRenderingHints);
		graphics.setComposite(latestComposite);

	}

	private static void renderOutline(AbstractGraphics graphics, AbstractPaintTags tags, Primitive primitive, PaintStyle paintStyle,
			int elementIndex) {
		// Draws only the outline, and only when the paint style has a foreground color for tags.
		Color color = paintStyle.getForeground(tags);
		if (color != null) {
			setCommonProperties(graphics, tags, elementIndex, paintStyle);
			graphics.setColor(color);
			graphics.draw(primitive);
		}
	}

	private static void setCommonProperties(AbstractGraphics graphics, AbstractPaintTags tags, 
			int elementIndex, PaintStyle paintStyle) {

		// When focused, the composite is taken from FOCUS with tags as fallback, and the stroke
		// from FOCUS only, so the tags stroke is not applied. A null lookup leaves that property
		// as it already is on the graphics.
		if (paintStyle.isFocused(elementIndex)) {
			Composite composite = paintStyle.getComposite(FocusableTags.FOCUS);
			if (composite != null) {
				graphics.setComposite(composite);
			} else {
				Composite composite2 = paintStyle.getComposite(tags);
				if (composite2 != null)
					graphics.setComposite(composite2);
			}

			Stroke latestStroke = paintStyle.getStroke(FocusableTags.FOCUS);
			if (latestStroke != null) {
				graphics.setStroke(latestStroke);
			}
		} else {
			// Not focused: stroke and composite both come from tags.
			Stroke latestStroke = paintStyle.getStroke(tags);
			if (latestStroke != null) {
				graphics.setStroke(latestStroke);
			}
			Composite composite2 = paintStyle.getComposite(tags);
			if (composite2 != null)
				graphics.setComposite(composite2);
		}

		// Rendering hints always come from tags, focused or not.
		RenderingHints latestRenderingHints = paintStyle.getRenderingHints(tags);
		if (latestRenderingHints != null) {
			graphics.setRenderingHints(latestRenderingHints);
		}
	}
	
	/**
	 * Same stroke and hints rules as setCommonProperties, but the composite on the graphics is
	 * left untouched.
	 */
	private static void setCommonPropertiesWithoutComposite(AbstractGraphics graphics, AbstractPaintTags tags, 
			int elementIndex, PaintStyle paintStyle) {

		if (paintStyle.isFocused(elementIndex)) {
			Stroke latestStroke = paintStyle.getStroke(FocusableTags.FOCUS);
			if (latestStroke != null) {
				graphics.setStroke(latestStroke);
			}
		} else {
			Stroke latestStroke = paintStyle.getStroke(tags);
			if (latestStroke != null) {
				graphics.setStroke(latestStroke);
			}
		}

		RenderingHints latestRenderingHints = paintStyle.getRenderingHints(tags);
		if (latestRenderingHints != null) {
			graphics.setRenderingHints(latestRenderingHints);
		}
	}

	/**
	 * Outline overload for callers without an element index; passes MOCK_ELEMENT_INDEX.
	 */
	public static void paintOutline(AbstractGraphics graphics, AbstractPaintTags tags, Primitive primitive, Style style) {
		paintOutline(graphics, tags, primitive, style, MOCK_ELEMENT_INDEX);
	}

	/**
	 * List overload without an element index; passes MOCK_ELEMENT_INDEX.
	 */
	public static void paintOutlines(AbstractGraphics graphics,AbstractPaintTags tags,
			List<? extends Primitive> primitives, int size, Style style) {
		paintOutlines(graphics, tags, primitives, size, style, MOCK_ELEMENT_INDEX);
	}

	public static void paintOutlines(AbstractGraphics graphics, AbstractPaintTags tags, List<? extends Primitive> primitives, int size,
			Style style, int elementIndex) {

		// Both colors are looked up first so that, when neither exists, the method returns before
		// touching the graphics.
		Color shadowForeground = style.getForeground("shadow");
		PaintStyle paintStyle = style.getPaintStyle();
		Color color = paintStyle.getForeground(tags);

		if ((shadowForeground == null) && (color == null))
			return;

		Color latestColor = graphics.getColor();
		Stroke latestStroke = graphics.getStroke();
		RenderingHints latestRenderingHints = graphics.getRenderingHints();
		Composite latestComposite = graphics.getComposite();

		// render shadow
		if (shadowForeground != null) {
			// The shadow uses the SHADOW tag's stroke, composite and hints with the style's shadow
			// foreground color; focus changes only stroke and composite here, never the color.
			setCommonProperties(graphics, DefaultPaintTags.SHADOW, elementIndex, paintStyle);
			graphics.setColor(shadowForeground);
			double xoffset = style.getFlag("shadow",
					"xoffset");
			double yoffset = style.getFlag("shadow",
					"yoffset");
			graphics.translate(xoffset, yoffset);
			// All primitives share one translate, undone after the loop.
			for (int i = 0, len = size; i < len; i++) {
				Primitive wb = primitives.get(i);
				graphics.draw(wb);
			}
			graphics.translate(-xoffset, -yoffset);
		}

		// render foreground
		if (color != null) {
			// The main outline color is always the tags foreground; unlike paintOutline there is
			// no switch to a FOCUS color.
			setCommonProperties(graphics, tags, elementIndex, paintStyle);
			graphics.setColor(color);
			for (int i = 0, len = size; i < len; i++) {
				Primitive wb = primitives.get(i);
				graphics.draw(wb);
			}
		}

		graphics.setColor(latestColor);
		graphics.setStroke(latestStroke);
		graphics.setRenderingHints(latestRenderingHints);
		graphics.setComposite(latestComposite);
	}

	/**
	 * Render shape with the current definition of the graphics object
	 * 
	 * @param graphics
	 *            <code>Graphics</code> object
	 */
	public static void paint(AbstractGraphics graphics, AbstractPaintTags tags, PaintMode type, Primitive primitive,
			Style style, int elementIndex) {
		
		// Fills, then outlines, one primitive with the same shadow, focus and mode rules as
		// paintFill and paintOutline; nothing is returned.
		Stroke latestStroke = graphics.getStroke();
		RenderingHints latestRenderingHints = graphics.getRenderingHints();
		Paint latestPaint = graphics.getPaint();
		Composite latestComposite = graphics.getComposite();

		PaintStyle paintStyle = style.getPaintStyle();

		if (style.getBackground("shadow") != null) {
			double xoffset = style.getFlag("shadow",
					"xoffset");
			double yoffset = style.getFlag("shadow",
					"yoffset");
			if (primitive instanceof Primitive3D) {
				double zoffset = -1;
				Primitive3D p3D = (Primitive3D) primitive;
				Polygon3D poly = new Polygon3D();
				List primitivePoints = p3D.get3DPoints();
				for (int i = 0, size = primitivePoints.size(); i < size; i++) {
					Point3D pnt = (Point3D) primitivePoints.get(i);
					poly.addPoint(pnt.x - xoffset, pnt.y - yoffset,
							pnt.z - zoffset);
				}
				renderFill(graphics,DefaultPaintTags.SHADOW,poly, elementIndex, paintStyle);
			} else {
				graphics.translate(xoffset, yoffset);
				renderFill(graphics,DefaultPaintTags.SHADOW,primitive, elementIndex, paintStyle);
				graphics.translate(-xoffset, -yoffset);
			}
		}
		// Focus is read once, after the shadow, and reused for both fill and outline.
		boolean focused = paintStyle.isFocused(elementIndex);
		
		if((graphics instanceof Graphics3D) && primitive instanceof Polygon3D){
			if (focused) {
				Color background = paintStyle.getBackground(FocusableTags.FOCUS);
				if (background != null)
					renderFill(graphics, FocusableTags.FOCUS, primitive, elementIndex, paintStyle);
				else
					renderFill(graphics, tags, primitive, elementIndex, paintStyle);	
			} else {
				renderFill(graphics, tags, primitive, elementIndex, paintStyle);
			}
		}else{				
			switch (type) {
			case FILL_PAINT:
				if (focused) {
					Color background = paintStyle
							.getBackground(FocusableTags.FOCUS);
					if (background != null)
						renderFill(graphics, FocusableTags.FOCUS, primitive, elementIndex, paintStyle);
					else
						renderFill(graphics, tags, primitive, elementIndex, paintStyle);
				} else {
					renderFill(graphics, tags, primitive, elementIndex, paintStyle);
				}
				break;
			case IMAGE_PAINT:
				setCommonPropertiesWithoutComposite(graphics, tags, elementIndex, paintStyle);
				drawImage(graphics,tags, paintStyle.getBackgroundImageStyle(tags)
						.getImagePaintMode(), primitive, paintStyle);
				break;
			case GRADIENT_PAINT:
				setCommonPropertiesWithoutComposite(graphics, tags, elementIndex, paintStyle);
				GradientPaintUtil.paint(paintStyle.getGradientStyle(tags), style, type,
						graphics, primitive);
				break;
			case HATCH_PAINT:
				setCommonPropertiesWithoutComposite(graphics, tags, elementIndex, paintStyle);
				Paint paint = paintStyle.getHatchStyle(tags).getPaint();
				Paint oldPaint = graphics.getPaint();
				graphics.setPaint(paint);
				graphics.fill(primitive);
				graphics.setPaint(oldPaint);
				break;
			}
		}

		// The outline shadow is drawn after the fill, so it is painted on top of it.
		if (style.getForeground("shadow") != null) {
			double xoffset = style.getFlag("shadow",
					"xoffset");
			double yoffset = style.getFlag("shadow",
					"yoffset");
			graphics.translate(xoffset, yoffset);
			renderOutline(graphics,DefaultPaintTags.SHADOW,primitive, paintStyle, elementIndex);
			graphics.translate(-xoffset, -yoffset);
		}

		if (focused) {
			Color color = paintStyle.getForeground(FocusableTags.FOCUS);
			if (color != null)
				renderOutline(graphics, FocusableTags.FOCUS, primitive, paintStyle, elementIndex);
			else
				renderOutline(graphics, tags, primitive, paintStyle, elementIndex);
		} else {
			renderOutline(graphics, tags, primitive, paintStyle, elementIndex);
		}

		// Color is not restored; after return the graphics color is the last one set by a fill or
		// an outline.
		graphics.setStroke(latestStroke);
		graphics.setRenderingHints(latestRenderingHints);
		graphics.setPaint(latestPaint);
		graphics.setComposite(latestComposite);
	}

	/**
	 * Render shape with the current definition of the graphics object
	 * 
	 * @param graphics
	 *            <code>Graphics</code> object
	 */
	public static void paint(AbstractGraphics graphics, AbstractPaintTags tags, PaintMode type, Primitive primitive,
			Style style) {
		// Uses MOCK_ELEMENT_INDEX as the element index.
		paint(graphics, tags, type, primitive, style, MOCK_ELEMENT_INDEX);
	}
	
	/**
	 * Loads the image from file
	 * 
	 * @param filePath -
	 *            path of the source file
	 * @return image created from the source file
	 * @throws IOException
	 */
	public static Image loadImage(String filePath) throws IOException {
		// A null path gives null without reading anything; otherwise reading and its IOException
		// are left to ImageIO.read.
		if (filePath == null)
			return null;
		else
			return ImageIO.read(new File(filePath));
	}
	
	/**
	 * Loads the image from URL
	 * 
	 * @param url -
	 *            location of the source image
	 * @return image created from the source
	 * @throws IOException
	 */
	public static Image loadImage(URL url) throws IOException {
		// A null URL gives null without reading anything.
		if (url == null)
			return null;
		else
			return ImageIO.read(url);
	}
	
	/**
	 * Converts image to buffered image
	 * 
	 * @param image
	 * @return BufferedImage created from the source image
	 */
	private static BufferedImage toBufferedImage(Image image) {
		// A BufferedImage is returned as the same object, not copied; any other image is drawn
		// into a new ARGB image of its own size.
		if (image instanceof BufferedImage)
			return (BufferedImage) image;
		else {
			BufferedImage bufferedImage = new BufferedImage(image.getWidth(null),
					image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = bufferedImage.createGraphics();
			g2.drawImage(image, 0, 0, null);
			g2.dispose();
			return bufferedImage;
		}
	}
	
	/**
	 * Converts and resize image to buffered image
	 * 
	 * @param image
	 * @param width
	 * @param height
	 * @return BufferedImage created from the source image
	 */
	private static BufferedImage resizedImage(Image image, int width, int height) {
		// Draws the whole source scaled into a new ARGB image of exactly width by height, with
		// bilinear interpolation.
		BufferedImage bufferedImage = new BufferedImage(width,
				height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bufferedImage.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(image, 0, 0, width, height, null);
		g2.dispose();
		return bufferedImage;
	}

	/**
	 * Renders the image in the given rectangle
	 * 
	 * @param g -
	 *            Graphics object where to draw
	 * @param mode -
	 *            draw mode of the image
	 * @param wb -
	 *            rectangle in which the image will be drawn
	 * @param image -
	 *            image to draw
	 */
	private static void renderImage(AbstractGraphics g, ImagePaintMode mode, Rectangle2D wb, Image image) {
		// Every tiling loop below steps by an image size, so images must have positive width and
		// height or those loops never end.
		if (image != null) {
			Dimension imageSize = new Dimension(image.getWidth(null), image.getHeight(null));

			if (mode == ImagePaintMode.TILE) {
				// TILE starts at the box's top-left corner and places copies while the start stays
				// inside the box. With wb.x 0, wb.width 101 and image width 40, copies go at x 0,
				// 40 and 80; 120 is past 101.
				for (double y = wb.y; y <= (wb.y + wb.height); y += imageSize.height) {
					for (double x = wb.x; x <= (wb.x + wb.width); x += imageSize.width) {
						g.drawImage(image, x, y, null);
					}
				}
			} else if (mode == ImagePaintMode.TILE_STRETCH_Y) {
				// Only the height is stretched to the box height; the width keeps its original
				// value, so stepping x by the original width leaves no gaps.
				BufferedImage bufferedImage = resizedImage(image, image.getWidth(null),(int)wb.height);

				for (double x = wb.x; x <= (wb.x + wb.width); x += imageSize.width) {
					g.drawImage(bufferedImage, x, wb.y, null);
				}
			} else if (mode == ImagePaintMode.TILE_STRETCH_X) {
				// Only the width is stretched to the box width; copies go down the box one
				// original height apart.
				BufferedImage bufferedImage = resizedImage(image, (int)wb.width, image.getHeight(null));

				for (double y = wb.y; y <= (wb.y + wb.height); y += imageSize.height) {
					g.drawImage(bufferedImage, wb.x, y, null);
				}

			} else if (mode == ImagePaintMode.TILE_STRETCH_XY) {
				// TILE_STRETCH_XY keeps the aspect ratio: the box's shorter side sets the scale
				// and copies tile along the longer side. For a 50 by 25 image in a 300 by 10 box
				// at x 0, scale is 2.5, the copy is 20 by 10 and copies go at x 0, 20, up to 300.
				if (wb.height < wb.width) {
					double scale = imageSize.height / wb.height;
					Dimension scaledSize = new Dimension((int) (imageSize.width / scale),
							(int)wb.height);
					BufferedImage bufferedImage = resizedImage(image, scaledSize.width, scaledSize.height);
					for (double x = wb.x; x <= (wb.x + wb.width); x += scaledSize.width) {
						g.drawImage(bufferedImage, x, wb.y, null);
					}
				} else {
					// Tall or square box: the width matches the box width and copies go down the y
					// axis.
					double scale = imageSize.width / wb.width;
					Dimension scaledSize = new Dimension((int)wb.width,
							(int) (imageSize.height / scale));
					BufferedImage bufferedImage = resizedImage(image, scaledSize.width, scaledSize.height);
					for (double y = wb.y; y <= (wb.y + wb.height); y += scaledSize.height) {
						g.drawImage(bufferedImage, wb.x, y, null);
					}
				}
			} else if (mode == ImagePaintMode.STRETCH) {

				// A zero box size would make the scale factors infinite, so nothing is drawn.
				if ((wb.width == 0) || (wb.height == 0))
					return;
				int imageWidth = (image.getWidth(null));
				int imageHeight = (image.getHeight(null));
				
				Rectangle2D clipBounds = g.getClipBounds();
				// With an empty clip nothing would be visible, so drawing stops.
				if ((clipBounds.width == 0)
						|| (clipBounds.height == 0))
					return;

				// The crop keeps only the part of the image that falls inside the clip. With image
				// width 200, wb.x -50 and wb.width 400, xScale is 0.5, so cropX is 25 image
				// pixels. imageOutputWidth is the clip width in image pixels, so the part beyond
				// the far side of the clip is cropped as well.
				double xScale = (double) imageWidth / wb.width;
				double imageXRatio = xScale;

				double yScale = (double) imageHeight / wb.height;
				double imageYRatio = yScale;

				int cropX = ((wb.x < 0) ? (int) (-wb.x * xScale) : 0);
				int cropY = ((wb.y < 0) ? (int) (-wb.y * yScale) : 0);
				
				int cropWidth = imageWidth - cropX;
				int imageOutputWidth = (int) (clipBounds.width * imageXRatio);
				cropWidth = (cropWidth > imageOutputWidth) ? (cropWidth - imageOutputWidth)
						: 0;
				int cropHeight = imageHeight - cropY;
				int imageOutputHeight = (int) (clipBounds.height * imageYRatio);
				cropHeight = (cropHeight > imageOutputHeight) ? (cropHeight - imageOutputHeight)
						: 0;

				// crop the image when any crop amount is set
				Image subImage = ((cropX != 0) || (cropY != 0)
						|| (cropWidth != 0) || (cropHeight != 0)) ? 
						toBufferedImage(image).getSubimage(cropX, cropY,
						imageWidth - cropX - cropWidth, imageHeight
								- cropY - cropHeight) : 
							image;

				// The cropped part is scaled to the clip size and drawn at the clip's corner, so
				// the visible part is laid out over the clip rather than over wb.
				BufferedImage resizedImage = resizedImage(subImage, (int) clipBounds.width, (int)clipBounds.height);
				g.drawImage(resizedImage, clipBounds.x, clipBounds.y, null);
			} else {
				// remaining modes place the image at one position:
				// center, east, south, west or north

				// default position is in the center
				double x1 = wb.width / 2.0 - (imageSize.width / 2) + wb.x;
				// The image size halves use integer division. For wb.x 10, wb.width 101 and image
				// width 41, x1 is 50.5 - 20 + 10 = 40.5.
				double y1 = wb.height / 2.0 - (imageSize.height / 2) + wb.y;

				// The four SIMPLE modes replace the center position; EAST puts the image's right
				// edge on the box's right edge and its top on the box top.
				if (mode == ImagePaintMode.SIMPLE_EAST) {
					x1 = wb.x + wb.width - image.getWidth(null);
					y1 = wb.y;
				} else if (mode == ImagePaintMode.SIMPLE_SOUTH) {
					x1 = wb.x + (wb.width / 2) - (image.getWidth(null) / 2);
					y1 = wb.y + wb.height - image.getHeight(null);
				} else if (mode == ImagePaintMode.SIMPLE_WEST) {
					x1 = wb.x;
					y1 = wb.y;
				} else if (mode == ImagePaintMode.SIMPLE_NORTH) {
					x1 = wb.x + (wb.width / 2) - (image.getWidth(null) / 2);
					y1 = wb.y;
				} else {
					// if image is bigger than parent, BUT it takes the
					// default layout like in CENTER, then offset the
					// drawing position
					if ((image.getWidth(null) > wb.width)
							|| (image.getHeight(null) > wb.height)) {
						if (image.getWidth(null) > wb.width) {
							x1 = wb.x;
						}
						if (image.getHeight(null) > wb.height) {
							y1 = wb.y;
						}
					}
				}
				// These modes draw the original image at its own size; whatever falls outside the
				// clip set by drawImage is cut off.
				g.drawImage(image, x1, y1, null);
			}
		} else {
			// Reached only with a null image; drawImage checks for that before calling.
			throw new RuntimeException(
					"Background image should be an instance of BufferedImage");
		}
	}

	/**
	 * Builds a closed outline around a polyline: the points shifted by (-2, -2) in order, then the
	 * same points in reverse shifted by (+2, +2). For (0,0),(10,0) it gives
	 * (-2,-2),(8,-2),(12,2),(2,2). One Point2D is reused for every lookup.
	 */
	public static Polygon2D calculateSelection(Polygon2D poly) {
		Polygon2D selectionPoly = new Polygon2D();
		Point2D point = new Point2D();
		int surfaceCount = poly.size();
		for (int i = 0; i < surfaceCount; i++) {
			point = poly.getPoint(i, point);
			selectionPoly.addPoint(point.x - 2, point.y - 2);
		}
		for (int i = surfaceCount - 1; i >= 0; i--) {
			point = poly.getPoint(i, point);
			selectionPoly.addPoint(point.x + 2, point.y + 2);
		}
		selectionPoly.close();
		return selectionPoly;
	}

	/**
	 * Fills 3D surfaces either all with the hatch paint for tags in one Graphics3D call, or each
	 * with its own color from colors by index, so colors needs at least as many entries as
	 * surfaces.
	 */
	public static void paintSurface(AbstractGraphics graphics, AbstractPaintTags tags, ArrayList<Polygon3D> surfaces,
			ArrayList<Color> colors, PaintMode type, Style style) {
		PaintStyle paintStyle = style.getPaintStyle();
		Stroke latestStroke = graphics.getStroke();
		RenderingHints latestRenderingHints = graphics.getRenderingHints();
		Paint latestPaint = graphics.getPaint();
		Composite latestComposite = graphics.getComposite();

		// Stroke, composite and hints are taken for the FOCUS tag with a fixed element index, not
		// for tags; tags serves only to find the hatch style.
		setCommonProperties(graphics, FocusableTags.FOCUS, 20, paintStyle);

		// The hatch path casts graphics to Graphics3D, so it needs a Graphics3D.
		if(type == PaintMode.HATCH_PAINT) {
			Paint paint = paintStyle.getHatchStyle(tags).getPaint();
			Paint oldPaint = graphics.getPaint();
			graphics.setPaint(paint);
			((Graphics3D) graphics).fill(surfaces, surfaces.size());
			graphics.setPaint(oldPaint);	
		} 
		else {
			for(int i = 0, len = surfaces.size(); i < len; i++){
				graphics.setColor(colors.get(i));
				graphics.fill(surfaces.get(i));
			}
		}

		graphics.setStroke(latestStroke);
		graphics.setRenderingHints(latestRenderingHints);
		graphics.setPaint(latestPaint);
		graphics.setComposite(latestComposite);
	}

	/**
	 * Draws the edges of all surfaces in one Graphics3D call with the tags foreground color, so
	 * graphics must be a Graphics3D. With no such color it returns without changing the graphics.
	 */
	public static void paintSurfaceFrame(AbstractGraphics graphics, AbstractPaintTags tags, ArrayList<Polygon3D> surfaces, Style style) {
		PaintStyle paintStyle = style.getPaintStyle();

		Color color = paintStyle.getForeground(tags);
		if (color != null) {
			Color latestColor = graphics.getColor();
			Stroke latestStroke = graphics.getStroke();
			RenderingHints latestRenderingHints = graphics.getRenderingHints();
			Composite latestComposite = graphics.getComposite();

			// Element index -1 goes to the focus check in setCommonProperties.
			setCommonProperties(graphics, tags, -1, paintStyle);
			graphics.setColor(color);
			((Graphics3D) graphics).draw(surfaces, surfaces.size());     
			graphics.setColor(latestColor);
			graphics.setStroke(latestStroke);
			graphics.setRenderingHints(latestRenderingHints);
			graphics.setComposite(latestComposite);
		}
	}
	
}
