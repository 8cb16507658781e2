/*
 * Carries out AWT-style Graphics2D drawing calls on an Android Canvas and Paint. Stroke, paint,
 * composite and font are kept as AWT objects and are also applied to the android Paint through
 * AndroidGraphicsUtils; each setter re-applies its value only when it differs from the current
 * one. Transforms and clips live on the canvas save stack: create() saves a level and builds a
 * child with its own copy of the paint, and dispose() on that child restores the level. Cached
 * font metrics and the font render context are dropped after a font change and after most
 * transform calls. Several draw calls turn antialiasing off for axis-aligned geometry and then
 * turn it back on.
 */
package lt.selmera.chart.android.stubs.java.awt;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.font.FontRenderContext;
import lt.selmera.chart.android.stubs.java.awt.geom.AffineTransform;
import lt.selmera.chart.android.stubs.java.awt.geom.GeneralPath;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.java.awt.image.ImageObserver;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.android.utils.AndroidGraphicsUtils;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.RoundRectangle2D;

public class Graphics2D extends Graphics {

    /**
     * True only for instances made by create(); only these pop a canvas level on dispose().
     */
    private boolean hasParent;
    private Canvas androidCanvas;
    private android.graphics.Paint androidPaint;
    private RenderingHints renderingHints;
    private boolean antialiasOn;
    private boolean bilinearOn;
    private boolean antialiasTextOn;
    private boolean draftMode;
    private Composite composite;
    private Stroke stroke;
    private Font font;
    private Primitive clipShape;
    // The canvas save count to restore before a new clip is set; -1 until the first setClip.
    private int clipSaveCount = -1;
    private Color backgroundColor = Color.WHITE;
    private Color color;
    private Paint paint;

    /**
     * A root graphics starts with a zero-width BasicStroke, black paint, empty hints and SrcOver
     * composite; the canvas and paint are taken as given, not copied.
     */
    public Graphics2D(Canvas androidCanvas, android.graphics.Paint androidPaint) {
        stroke = new BasicStroke(0f);
        paint = Color.BLACK;
        renderingHints = new RenderingHints(new HashMap<RenderingHints.Key, Object>());
        composite = AlphaComposite.SrcOver;
        setAndroidCanvas(androidCanvas);
        setAndroidPaint(androidPaint);
    }

    private Graphics2D(Graphics2D parent) {
        hasParent = true;
        backgroundColor = parent.backgroundColor;
        stroke = parent.stroke;
        paint = parent.paint;
        // The child gets its own hints object, so changing a child's hints leaves the parent's
        // untouched.
        renderingHints = new RenderingHints(parent.renderingHints);
        font = parent.font;
        color = parent.color;
        composite = parent.composite;
        clipShape = parent.clipShape;
        // The child draws with a copy of the parent's Paint, so style, color or antialias changes
        // made through the child do not reach the parent.
        androidPaint = new android.graphics.Paint(parent.androidPaint);
        androidCanvas = parent.androidCanvas;
        // create() saved the canvas just before, so a clip set here stays inside the parent's.
        clipSaveCount = androidCanvas.getSaveCount() - 1;
        clearPaint = parent.clearPaint;
        // The scratch objects and caches are the same references the parent holds, not copies.
        tempTransform = parent.tempTransform;
        antialiasOn = parent.antialiasOn;
        antialiasTextOn = parent.antialiasTextOn;
        bilinearOn = parent.bilinearOn;
        draftMode = parent.draftMode;
        tempPaint = parent.tempPaint;
        cachedFontMetrics = parent.cachedFontMetrics;
        cachedFontRenderContext = parent.cachedFontRenderContext;
    }

    public Canvas getAndroidCanvas() {
        return androidCanvas;
    }

    public void setAndroidCanvas(Canvas androidCanvas) {
        this.androidCanvas = androidCanvas;
    }

    public android.graphics.Paint getAndroidPaint() {
        return androidPaint;
    }

    public void setAndroidPaint(android.graphics.Paint androidPaint) {
        this.androidPaint = androidPaint;
    }

    public Object getRenderingHint(RenderingHints.Key key) {
        return renderingHints.get(key);
    }

    public void setRenderingHint(RenderingHints.Key key, Object hintValue) {
        renderingHints.put(key, hintValue);
        processAWTHintChanges();
    }

    public RenderingHints getRenderingHints() {
        return renderingHints;
    }

    public void setRenderingHints(RenderingHints hints) {
        renderingHints = new RenderingHints(hints);
        processAWTHintChanges();
    }

    public void addRenderingHints(Map<RenderingHints.Key, Object> hints) {
        renderingHints.putAll(hints);
        processAWTHintChanges();
    }

    /**
     * One doAntialias hint drives both shape and text antialiasing; only shape antialiasing is
     * pushed to the paint here, while text antialiasing is applied per drawString call.
     */
    private void processAWTHintChanges() {
        antialiasOn = renderingHints.doAntialias;
        antialiasTextOn = renderingHints.doAntialias;
        bilinearOn = renderingHints.doBilinearSampling;
        updateQualityChange();
    }

    private void updateQualityChange() {
        // Draft mode forces antialiasing off whatever the hints say, and leaving draft mode puts
        // the hint-driven setting back.
        androidPaint.setAntiAlias(antialiasOn && !draftMode);
    }

    public void setComposite(Composite composite) {
        if (!composite.equals(this.composite)) {
            this.composite = composite;
            // The composite is applied together with the current AWT paint, so the helper receives
            // both values.
            AndroidGraphicsUtils.applyAWTComposite(androidPaint, paint, composite);
        }
    }

    public Composite getComposite() {
        return composite;
    }

    private FontRenderContext cachedFontRenderContext;

    /**
     * Built lazily from the live android Paint and kept until a font change or a transform call
     * clears it.
     */
    public FontRenderContext getFontRenderContext() {
        if (cachedFontRenderContext == null) {
            cachedFontRenderContext = new FontRenderContext(androidPaint);
        }
        return cachedFontRenderContext;
    }

    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle2D(x, y, width, height));
    }

    public void setClip(Primitive clip) {
        clipShape = clip;
        // A canvas clip can only narrow, so the clip this graphics started with is restored (the
        // transform kept) and the new clip intersected with it; null leaves that clip.
        AffineTransform transform = getTransform();
        if (clipSaveCount >= 0) {
            androidCanvas.restoreToCount(clipSaveCount);
        }
        clipSaveCount = androidCanvas.save();
        // restoreToCount also undoes any transform made since the earlier save, so the matrix read
        // before the restore is put back.
        androidCanvas.setMatrix(transform);
        if (clip != null) {
            if (clip instanceof Rectangle2D) {
                Rectangle2D r = (Rectangle2D) clip;
                // Converts x, y, width and height to Android's left, top, right and bottom; for
                // example (10, 20, 30, 40) becomes (10, 20, 40, 60).
                androidCanvas.clipRect(getTempRectF((float) r.x, (float) r.y, (float) (r.x + r.width), (float) (r.y + r.height)));
            } else if (clip instanceof Area) {
                androidCanvas.clipPath(((Area) clip).getRegion().getBoundaryPath());
            } else {
                androidCanvas.clipPath(AndroidGraphicsUtils.createShapePath(clip));
            }
        }
    }

    /**
     * Narrows the current clip by intersecting it with the given one; a null clip changes nothing.
     */
    public void clip(Primitive clip) {
        if (clip == null) {
            return;
        }
        Rectangle2D clipBounds = getClipBounds();
        if (clipBounds == null) {
            setClip(clip);
        } else {
            if (clip instanceof Rectangle2D) {
                // Two rectangles intersect to a rectangle, so the cheaper rectangle clip path of
                // setClip is used.
                setClip(clipBounds.createIntersection((Rectangle2D) clip));
            } else {
                // Any other shape is intersected as an Area built from the current clip bounds; an
                // Area argument is used as it is, without being wrapped again.
                Area area = new Area(clipBounds);
                area.intersect(clip instanceof Area ? (Area) clip : new Area(clip));
                setClip(area);
            }
        }
    }

    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle2D(x, y, width, height));
    }

    public Rectangle2D getClipBounds() {
        // Reads the canvas clip into the shared scratch Rect as whole-pixel bounds and returns a
        // new Rectangle2D, so callers never hold the scratch object.
        Rect bounds = getTempRect();
        androidCanvas.getClipBounds(bounds);
        return new Rectangle2D(bounds.left, bounds.top, bounds.width(), bounds.height());
    }

    public void setXORMode(Color color) {
//        Do nothing
    }

    public void drawRenderedImage(BufferedImage bufferedImage, AffineTransform xform) {
        androidCanvas.drawBitmap(bufferedImage.getBitmap(), xform, androidPaint);
    }

    public boolean drawImage(Image image, int x, int y, ImageObserver imageObserver) {
        androidCanvas.drawBitmap(image.getBitmap(), x, y, androidPaint);
        return true;
    }

    public boolean drawImage(Image image, int x, int y, int width, int height, ImageObserver imageObserver) {
        // Passes 4 as the scaling flags when bilinear sampling is on and draft mode is off,
        // otherwise 0.
        int paintFlags = bilinearOn && !draftMode ? 4 : 0;
        Image scaledInstance = image.getScaledInstance(width, height, paintFlags);
        androidCanvas.drawBitmap(scaledInstance.getBitmap(), x, y, androidPaint);
        return true;
    }

    public Color getColor() {
        // Before any Color has been set, the color is rebuilt from the android paint's current
        // ARGB value.
        return color != null ? color : new Color(androidPaint.getColor());
    }

    public void setColor(Color color) {
        setPaint(color);
    }

    public AffineTransform getTransform() {
        // Returns a new object filled from the canvas matrix on each call, so changing it does not
        // move the canvas until it is passed to setTransform.
        AffineTransform transform = new AffineTransform();
        androidCanvas.getMatrix(transform);
        return transform;
    }

    private AffineTransform tempTransform;
    private RectF tempRectF;
    private Rect tempRect;
    private android.graphics.Paint clearPaint;

    /**
     * Reuses one RectF for every call, so each result must be used before the next call overwrites
     * it.
     */
    private RectF getTempRectF(float left, float top, float right, float bottom) {
        if (tempRectF == null) {
            tempRectF = new RectF(left, top, right, bottom);
        } else {
            tempRectF.set(left, top, right, bottom);
        }
        return tempRectF;
    }

    private Rect getTempRect() {
        if (tempRect == null) {
            tempRect = new Rect();
        }
        return tempRect;
    }

    /**
     * Draws the shape with the paint's current style, which fill() and draw() set just before
     * calling here.
     */
    private void drawShapeImpl(Primitive shape) {
        if (shape instanceof Line2D) {
            Line2D line = (Line2D) shape;
            float x1 = (float) line.x1;
            float y1 = (float) line.y1;
            float x2 = (float) line.x2;
            float y2 = (float) line.y2;

            boolean orthogonal = x1 == x2 || y1 == y2;
            boolean antiAliasOn = androidPaint.isAntiAlias();
            // Horizontal and vertical lines are drawn without antialiasing, and the flag is turned
            // back on afterwards only if this method turned it off.
            boolean disableAntiAliasingForThisLine = antiAliasOn && orthogonal;
            if (disableAntiAliasingForThisLine) {
                androidPaint.setAntiAlias(false);
            }

            androidCanvas.drawLine(x1, y1, x2, y2, androidPaint);

            if (disableAntiAliasingForThisLine) {
                androidPaint.setAntiAlias(true);
            }

        } else if (shape instanceof Rectangle2D) {
            // Rectangles are always drawn without antialiasing, whatever the current setting.
            boolean antiAliasOn = androidPaint.isAntiAlias();
            if (antiAliasOn) {
                androidPaint.setAntiAlias(false);
            }

            Rectangle2D r = (Rectangle2D) shape;
            androidCanvas.drawRect((float) r.x, (float) r.y, (float) (r.x + r.width), (float) (r.y + r.height), androidPaint);

            if (antiAliasOn) {
                androidPaint.setAntiAlias(true);
            }

        } else if (shape instanceof RoundRectangle2D) {
            RoundRectangle2D r = (RoundRectangle2D) shape;
            // Android takes corner radii while the shape holds arc width and height, so both are
            // halved; an arc width of 8 becomes a radius of 4.
            androidCanvas.drawRoundRect(getTempRectF((float) r.x, (float) r.y, (float) (r.x + r.width), (float) (r.y + r.height)), (float) r.arcwidth * 0.5f, (float) r.archeight * 0.5f, androidPaint);

        } else if (shape instanceof Ellipse2D) {
            Ellipse2D e = (Ellipse2D) shape;
            androidCanvas.drawOval(getTempRectF((float) e.x, (float) e.y, (float) (e.x + e.width), (float) (e.y + e.height)), androidPaint);

        } else if (shape instanceof Area) {
            Area c = (Area) shape;
            GeneralPath path = c.getPath();
            // When the Area has no path it is drawn from its region's boundary path, and
            // antialiasing is also turned off for it.
            boolean isOnlyStraight = path != null;

            boolean antiAliasOn = androidPaint.isAntiAlias();
            // Antialiasing stays on only when the path has curved segments.
            boolean disableAntiAliasingForThisArea = antiAliasOn && (!isOnlyStraight || path.isOnlyStraight());
            if (disableAntiAliasingForThisArea) {
                androidPaint.setAntiAlias(false);
            }

            if (isOnlyStraight) {
                androidCanvas.drawPath(path, androidPaint);
            } else {
                androidCanvas.drawPath(c.getRegion().getBoundaryPath(), androidPaint);
            }

            if (disableAntiAliasingForThisArea) {
                androidPaint.setAntiAlias(true);
            }

        } else {
            // Any other shape is converted to an Android path by the helper.
            androidCanvas.drawPath(AndroidGraphicsUtils.createShapePath(shape), androidPaint);
        }
    }

    public void fill(Primitive clipShape) {
        if (clipShape == null) {
            return;
        }
        androidPaint.setStyle(android.graphics.Paint.Style.FILL);
        drawShapeImpl(clipShape);
    }

    public void draw(Primitive clipShape) {
        if (clipShape == null) {
            return;
        }
        androidPaint.setStyle(android.graphics.Paint.Style.STROKE);
        drawShapeImpl(clipShape);
    }

    public void setTransform(AffineTransform transform) {
        androidCanvas.setMatrix(transform);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void setFont(Font font) {
        if (!font.equals(this.font)) {
            this.font = font;
            AndroidGraphicsUtils.applyAWTFont(androidPaint, font);
            cachedFontMetrics = null;
            cachedFontRenderContext = null;
        }
    }

    public void scale(double sx, double sy) {
        androidCanvas.scale((float) sx, (float) sy);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void setBackground(Color color) {
        backgroundColor = color;
    }

    public void clearRect(int x, int y, int width, int height) {
        if (clearPaint == null) {
            clearPaint = new android.graphics.Paint();
            clearPaint.setStyle(android.graphics.Paint.Style.FILL);
        }
        // Uses a separate paint so the current paint, stroke and composite do not apply, and takes
        // the background color as it is at the time of the call.
        clearPaint.setColor(backgroundColor.getValue());
        androidCanvas.drawRect(x, y, x + width, y + height, clearPaint);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        boolean orthogonal = x1 == x2 || y1 == y2;
        boolean antiAliasOn = androidPaint.isAntiAlias();
        boolean disableAntiAliasing = antiAliasOn && orthogonal;
        if (disableAntiAliasing) {
            androidPaint.setAntiAlias(false);
        }
        // The endpoint with the larger coordinate is pushed out by one pixel so that both end
        // pixels are covered: (0,5)-(3,5) draws to x 4, (3,5)-(0,5) starts at x 4, and a single
        // point (2,2)-(2,2) becomes (2,2)-(3,2).
        if (x2 > x1 || (x2 == x1 && y2 == y1)) {
            x2++;
        } else if (x2 < x1) {
            x1++;
        }
        // The same extension applies on y; a vertical line (1,0)-(1,5) is drawn to y 6.
        if (y2 > y1) {
            y2++;
        } else if (y2 < y1) {
            y1++;
        }
        androidCanvas.drawLine(x1, y1, x2, y2, androidPaint);
        if (disableAntiAliasing) {
            androidPaint.setAntiAlias(true);
        }
    }

    public void transform(AffineTransform transform) {
        androidCanvas.concat(transform);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void setPaint(Paint paint) {
        // A null paint, or one equal to the current paint, is ignored. A paint that is not a Color
        // leaves the last Color in place, so getColor keeps returning that Color.
        if (paint != null && !paint.equals(this.paint)) {
            if (paint instanceof Color) {
                color = (Color) paint;
            }
            this.paint = paint;
            AndroidGraphicsUtils.applyAWTPaint(androidPaint, this.paint, composite);
        }
    }

    public void drawString(String s, float x, float y) {
        boolean antiAliasOn = androidPaint.isAntiAlias();
        // Text uses its own antialias setting for this call only, and the previous paint setting
        // is put back afterwards.
        androidPaint.setAntiAlias(antialiasTextOn && !draftMode);
        androidPaint.setStyle(android.graphics.Paint.Style.FILL);
        androidCanvas.drawText(s, x, y, androidPaint);
        androidPaint.setAntiAlias(antiAliasOn);
    }

    public void drawString(String string, int x, int y) {
        drawString(string, (float) x, (float) y);
    }

    public void rotate(double theta, double x, double y) {
        // Canvas rotation takes degrees, so a theta of PI/2 radians becomes 90.
        androidCanvas.rotate((float) (RADS_TO_DEGREES * theta), (float) x, (float) y);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public void rotate(double theta) {
        androidCanvas.rotate((float) (RADS_TO_DEGREES * theta));
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        // Filled rectangles are drawn without antialiasing and in fill style; antialiasing is
        // turned back on only if it was on before.
        boolean antiAliasOn = androidPaint.isAntiAlias();
        if (antiAliasOn) {
            androidPaint.setAntiAlias(false);
        }
        androidPaint.setStyle(android.graphics.Paint.Style.FILL);
        androidCanvas.drawRect(x, y, x + width, y + height, androidPaint);
        if (antiAliasOn) {
            androidPaint.setAntiAlias(true);
        }
    }

    public void translate(double x, double y) {
        androidCanvas.translate((float) x, (float) y);
    }

    private FontMetrics cachedFontMetrics;

    /**
     * Measures with the live android Paint and is cached until a font change or a transform call
     * clears the cache.
     */
    public FontMetrics getFontMetrics() {
        if (cachedFontMetrics == null) {
            cachedFontMetrics = new FontMetrics(androidPaint);
        }
        return cachedFontMetrics;
    }

    private android.graphics.Paint tempPaint;

    public FontMetrics getFontMetrics(Font font) {
        // The cached metrics are returned only when they already exist and the requested font
        // equals the current one; this method never fills that cache.
        if (cachedFontMetrics != null && font.equals(this.font)) {
            return cachedFontMetrics;
        }
        // A shared scratch Paint copied from the current one receives the requested font, so the
        // drawing paint keeps its own font.
        if (tempPaint == null) {
            tempPaint = new android.graphics.Paint(androidPaint);
        } else {
            tempPaint.set(androidPaint);
        }
        AndroidGraphicsUtils.applyAWTFont(tempPaint, font);
        return new FontMetrics(tempPaint);
    }

    public void setPaintMode() {
//        Do nothing
    }

    public Paint getPaint() {
        return paint;
    }

    public void drawChars(char[] data, int offset, int length, int x, int y) {
        androidPaint.setStyle(android.graphics.Paint.Style.FILL);
        androidCanvas.drawText(data, offset, length, x, y, androidPaint);
    }

    public void setStroke(Stroke stroke) {
        // An equal stroke is not re-applied to the paint; a null stroke would throw when equals is
        // called on it.
        if (stroke.equals(this.stroke)) {
            return;
        }
        this.stroke = stroke;
        AndroidGraphicsUtils.applyAWTStroke(androidPaint, stroke);
    }

    public Stroke getStroke() {
        return stroke;
    }

    public Font getFont() {
        if (font != null) {
            return font;
        } else {
            // With no AWT font set, a font is derived from the android paint's current settings.
            return AndroidGraphicsUtils.getAWTFont(androidPaint);
        }
    }

    @Override
    public Graphics create() {
        // The save happens before the child is built so that the child's constructor reads the
        // count just below it and can restore back to this point when it replaces its clip.
        androidCanvas.save();
        return new Graphics2D(this);
    }

    @Override
    public void dispose() {
        if (hasParent) {
            // A child holds one canvas level of its own above its parent's, either the level saved
            // by create() or the one setClip replaced it with, so a single restore returns to the
            // parent's canvas state.
            androidCanvas.restore();
        }
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    @Override
    public void translate(int x, int y) {
        androidCanvas.translate(x, y);
        cachedFontMetrics = null;
        cachedFontRenderContext = null;
    }

    public boolean isDraftMode() {
        return draftMode;
    }

    public void setDraftMode(boolean draftMode) {
        this.draftMode = draftMode;
        // Re-applies antialiasing at once, so entering draft mode turns it off for shapes drawn
        // from now on.
        updateQualityChange();
    }

    /**
     * Multiplies radians into the degrees that Android's canvas rotation expects.
     */
    private static final double RADS_TO_DEGREES = 180 / Math.PI;
}
