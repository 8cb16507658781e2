/*
 * Carries AWT-style paint, composite, stroke and font objects over onto an Android Paint, and
 * turns the library's geometry primitives into Android Path and Region objects. Solid colours and
 * gradient colours pass through one alpha-merging helper, so a translucent AlphaComposite fades
 * them the same way. Paths and regions are built by type checks on the primitive. Three static
 * scratch objects (clip region, radius array, RectF) are created on first use and then reused by
 * every later call, so results built from them share that state.
 */
package lt.selmera.chart.android.utils;

import android.graphics.BitmapShader;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.GradientPaint;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.android.stubs.java.awt.TexturePaint;
import lt.selmera.chart.android.stubs.java.awt.geom.GeneralPath;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.PieSlice2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.RoundRectangle2D;

/**
 * Android-specific utilities
 */
public final class AndroidGraphicsUtils {

	private AndroidGraphicsUtils() {
	}
	
	/**
	 * Applies AWT font to Android paint.
	 * 
	 * @param paint paint to apply font to
	 * @param font original font
	 */
	public static void applyAWTFont(Paint paint, Font font) {
		paint.setTypeface(font.getTypeface());
		paint.setTextSize(font.getSize());
		paint.setUnderlineText(font.isUnderline());
		paint.setStrikeThruText(font.isStrikeThru());
	}
	
	/**
	 * Merges the composite's opacity into the ARGB colour's alpha byte. A null composite, or one
	 * that is not an AlphaComposite, counts as fully opaque (255).
	 */
	private static int getCombinedColor(int color, Composite composite) {
		int alpha = 255;
		if(composite instanceof AlphaComposite) {
			alpha = Math.round(
				((AlphaComposite)composite).getAlpha() * 255);
		}
		
		// The unsigned shift keeps the sign bit from spreading, so alpha stays in the range 0 to
		// 255.
		int colorAlpha = color >>> 24;
		// Only when both alphas are partial are they multiplied. For example, a composite of 0.5
		// rounds to 128, and a colour alpha of 200 gives (128*200)>>8 = 100.
		if(alpha == 255) {
			alpha = colorAlpha;
		}else{
			if(colorAlpha == 255) {
				colorAlpha = alpha;
			}else{
				alpha = (alpha * colorAlpha) >> 8;
			}
		}

		// The RGB bits are kept and only the alpha byte is replaced. For example, 0xff336699 under
		// a 0.5 composite becomes 0x80336699.
		color = color & 0x00ffffff;
		color = color | (alpha << 24);
		
		return color;
	}

	public static void applyAWTPaint(Paint paint, lt.selmera.chart.android.stubs.java.awt.Paint awtPaint, Composite composite) {
		// A null paint leaves the Android paint untouched, and so does any AWT paint type not
		// matched below.
		if (awtPaint == null) {
			return;
		}
		if (awtPaint instanceof Color) {
			paint.setColor(getCombinedColor(((Color) awtPaint).getValue(), composite));
			// The shader is cleared so that a gradient or texture set by an earlier call does not
			// override the solid colour.
			paint.setShader(null);
		} else if (awtPaint instanceof GradientPaint) {
			GradientPaint gp = ((GradientPaint) awtPaint);
			// The colour is set opaque so that the paint's own alpha does not fade the shader.
			// Transparency then comes only from the shader colours.
			paint.setColor(0xff000000);
			paint.setShader(new LinearGradient(gp.getStartX(), gp.getStartY(), gp.getEndX(), gp.getEndY(),
					getCombinedColor(gp.getColor1().getValue(), composite), getCombinedColor(gp.getColor2().getValue(), composite),
					gp.isCyclic() ? Shader.TileMode.MIRROR : Shader.TileMode.CLAMP));
		} else if (awtPaint instanceof TexturePaint) {
			paint.setColor(0xff000000);
			TexturePaint tp = ((TexturePaint) awtPaint);
			// The texture tiles in both directions from the canvas origin, and the composite's
			// alpha is not applied to it.
			paint.setShader(new BitmapShader(tp.getImage().getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		}
	}
	
	public static void applyAWTComposite(Paint paint, 
			lt.selmera.chart.android.stubs.java.awt.Paint awtPaint, Composite composite) {
		
		// Only an AlphaComposite changes the paint; for any other composite the paint keeps its
		// colour and transfer mode.
		if(! (composite instanceof AlphaComposite)) {
			return;
		}
		
		if(awtPaint != null) {
			paint.setColor(getCombinedColor(((Color) awtPaint).getValue(), composite));
		}
		// The AlphaComposite object itself is installed as the paint's transfer mode.
		paint.setXfermode((AlphaComposite) composite);
	}

	public static void applyAWTStroke(Paint paint, Stroke awtStroke) {
		if (awtStroke instanceof BasicStroke) {
			BasicStroke bs = (BasicStroke) awtStroke;
			paint.setStrokeWidth(bs.getLineWidth());
			
			// A cap or join value that matches no case leaves the paint's previous setting in
			// place.
			switch(bs.getEndCap()) {
			case BasicStroke.CAP_BUTT:
				paint.setStrokeCap(Paint.Cap.BUTT);
				break;
			case BasicStroke.CAP_ROUND:
				paint.setStrokeCap(Paint.Cap.ROUND);
				break;
			case BasicStroke.CAP_SQUARE:
				paint.setStrokeCap(Paint.Cap.SQUARE);
				break;
			}
			
			switch(bs.getLineJoin()) {
			case BasicStroke.JOIN_BEVEL:
				paint.setStrokeJoin(Paint.Join.BEVEL);
				break;
			case BasicStroke.JOIN_MITER:
				paint.setStrokeJoin(Paint.Join.MITER);
				paint.setStrokeMiter(bs.getMiterLimit());
				break;
			case BasicStroke.JOIN_ROUND:
				paint.setStrokeJoin(Paint.Join.ROUND);
				break;
			}
			
			float dash[] = bs.getDashArray();
			if(dash != null) {
				// A one-entry dash array is doubled into an equal on/off pair, so {5} becomes {5,
				// 5}. An empty array matches neither branch and leaves the existing path effect.
				if(dash.length > 1) {
					paint.setPathEffect(new DashPathEffect(dash, bs.getDashPhase()));
				}else if(dash.length == 1) {
					paint.setPathEffect(new DashPathEffect(new float[] {dash[0], dash[0]}, bs.getDashPhase()));
				}
			}else{
				paint.setPathEffect(null);
			}
		}else{
			// A null or non-BasicStroke stroke resets the paint to fixed defaults: width 0, miter
			// limit 4, butt cap, miter join and no dashing.
			paint.setStrokeWidth(0f);
			paint.setStrokeMiter(4f);
			paint.setStrokeCap(Paint.Cap.BUTT);
			paint.setStrokeJoin(Paint.Join.MITER);
			paint.setPathEffect(null);
		}
	}


	public static lt.selmera.chart.android.stubs.java.awt.Font getAWTFont(Paint paint) {
		Typeface tf = paint.getTypeface();
		if(tf == null) {
			// With no typeface set, the result is always a plain 12-point font named "Default".
			return new lt.selmera.chart.android.stubs.java.awt.Font("Default", Font.PLAIN, 12);
		}else{
			int style = 0;
			if(tf.isBold()) {
				style = style | Font.BOLD;
			}
			if(tf.isItalic()) {
				style = style | Font.ITALIC;
			}
			// Bold and italic are ORed into the style bits, and the text size is truncated, so
			// 14.8 becomes 14.
			return new lt.selmera.chart.android.stubs.java.awt.Font("Default", style, (int)paint.getTextSize());
		}
	}

	public static Path createShapePath(Primitive shape) {
		if(shape instanceof Rectangle2D) {
			final Rectangle2D rect = (Rectangle2D) shape;
			float xx1 = (float) rect.x;
			float yy1 = (float) rect.y;
			float xx2 = (float) (rect.x + rect.width);
			float yy2 = (float) (rect.y + rect.height);
			
			Path path = new Path();
			path.moveTo(xx1, yy1);
			path.lineTo(xx2, yy1);
			path.lineTo(xx2, yy2);
			path.lineTo(xx1, yy2);
			path.close();
			return path;
		}else if(shape instanceof Line2D) {
			final Line2D line = (Line2D) shape;
			float xx1 = (float) line.x1;
			float yy1 = (float) line.y1;
			float xx2 = (float) line.x2;
			float yy2 = (float) line.y2;
			Path path = new Path();
			// A line becomes the rectangle whose opposite corners are its two endpoints.
			path.addRect(xx1, yy1, xx2, yy2, Path.Direction.CW);
			return path;
		}else if(shape instanceof Ellipse2D) {
			final Ellipse2D oval = (Ellipse2D) shape;
			float xx1 = (float) oval.x;
			float yy1 = (float) oval.y;
			float xx2 = (float) (oval.x + oval.width);
			float yy2 = (float) (oval.y + oval.height);
			Path path = new Path();
			path.addOval(getRectF(xx1, yy1, xx2, yy2), Path.Direction.CW);
			return path;
		}else if(shape instanceof Polygon2D) {
			return ((Polygon2D) shape).getPath();
		}else if(shape instanceof RoundRectangle2D) {
			RoundRectangle2D rect = (RoundRectangle2D) shape;
			float xx1 = (float) rect.x;
			float yy1 = (float) rect.y;
			float xx2 = (float) (rect.x + rect.width);
			float yy2 = (float) (rect.y + rect.height);
			// The arc width and height are halved to turn them into corner radii for addRoundRect.
			float arcw = (float) rect.arcwidth / 2f;
			float arch = (float) rect.archeight / 2f;
			Path path = new Path();
			path.addRoundRect(getRectF(xx1, yy1, xx2, yy2),
					getRoundRectArray(arcw, arch), Path.Direction.CW);
			return path;
		}else if(shape instanceof PieSlice2D) {
			PieSlice2D pieSlice = (PieSlice2D) shape;
			return pieSlice.getPath();
		}else if(shape instanceof Area) {
			return ((Area)shape).getRegion().getBoundaryPath();
		}
		// Any primitive type not matched above gives null.
		return null;
	}
	
	public static Region createRegion(Primitive shape) {
		if(shape instanceof Area) {
			return new Region(((Area)shape).getRegion());
		}else if(shape instanceof Rectangle2D) {
			final Rectangle2D rect = (Rectangle2D) shape;
			// Coordinates are truncated to int. For example, x 1.7 with width 2.6 gives left 1 and
			// right 4.
			return new Region((int)rect.x, (int)rect.y, 
					(int)(rect.x + rect.width), (int)(rect.y + rect.height));
		}else if(shape instanceof GeneralPath) {
			return new Region(((GeneralPath)shape).getArea().getRegion());
		}else{
			Region region = new Region();
			// Other shapes are rasterised from their path and clipped to the shared ±65536 region,
			// so geometry outside it is dropped.
			region.setPath(createShapePath(shape), getInfiniteClip());
			return region;
		}
	}
	
	public static Region createRegion(GeneralPath shape) {
		Region region = new Region();
		region.setPath(shape, getInfiniteClip());
		return region;
	}
	
	/**
	 * One shared region far larger than any view, created on first use and reused as the clip for
	 * setPath (a region as wide as the whole int range counts as empty and clipped every path away).
	 */
	private static Region tempClip;
	private static Region getInfiniteClip() {
		if(tempClip == null) {
			tempClip = new Region(-65536, -65536, 65536, 65536);
		}
		return tempClip;
	}
	
	private static float[] tempRoundRectArray;
	/**
	 * Returns the same shared array on every call, with every corner set to (arcw, arch). A later
	 * call overwrites the values that an earlier caller still holds.
	 */
	private static float[] getRoundRectArray(float arcw, float arch) {
		if(tempRoundRectArray == null) {
			tempRoundRectArray = new float[] { 
				arcw, arch,
				arcw, arch,
				arcw, arch,
				arcw, arch,
				arcw, arch,
				arcw, arch,
				arcw, arch,
				arcw, arch
			};
		}else{
			tempRoundRectArray[0] = tempRoundRectArray[2] = tempRoundRectArray[4] =
				tempRoundRectArray[6] = tempRoundRectArray[8] = tempRoundRectArray[10] = 
				tempRoundRectArray[12] = tempRoundRectArray[14] = arcw;
			tempRoundRectArray[1] = tempRoundRectArray[3] = tempRoundRectArray[5] =
				tempRoundRectArray[7] = tempRoundRectArray[9] = tempRoundRectArray[11] = 
				tempRoundRectArray[13] = tempRoundRectArray[15] = arch;
		}
		return tempRoundRectArray;
	}
	
	private static RectF tempRectF;
	/**
	 * The single shared RectF is overwritten on each call, so the result must be used before the
	 * next call.
	 */
	private static RectF getRectF(float x1, float y1, float x2, float y2) {
		if(tempRectF == null) {
			tempRectF = new RectF(x1, y1, x2, y2);
		}else{
			tempRectF.set(x1, y1, x2, y2);
		}
		return tempRectF;
	}

}
