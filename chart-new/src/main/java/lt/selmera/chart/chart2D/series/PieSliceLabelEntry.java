package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartElementEntity;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.text.LabelTextPainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The class contains slice label text or image parameters and can paint itself
 * 
 */
public class PieSliceLabelEntry extends LabelTextPainter {

	private static final long serialVersionUID = -5930830345713656871L;
	protected double radius = 0;
	protected double explode = 0;
	protected double inner = 0;
	protected double startAngle = 0;
	protected double halfAngle = 0;
	protected double sliceAngle = 0;
	protected double rotate = 0;
	private Point2D center = null;
	protected Rectangle2D labelPosition = null;
	protected FontMetrics fmetrics = null;
	protected double lmargin = 0;
	private Line2D lines[] = null;
	private int index = 0;
	protected Image image = null;
	/**
	 * This is the horizontal gap in pixels between the image and the text. It is added to the
	 * width in getFullSize() and getPreferredBounds().
	 */
	protected double imageMargin = 2;
	/** returned value from preferable bound painter */
	private Rectangle2D textPreferredBounds = null;
	/** pie slice label entity - for hot spot area */
	private ChartElementEntity sliceLabelEntity;
	/** pie slice label connector entity - for hot spot area */
	private ChartElementEntity sliceLabelConnectorEntity;
	/** if is for outside label - else inside label */
	private boolean outsideLabel = false;

	/**
	 * Class constructor specifying all parameters that are set in method
	 * {@link #refreshSliceLabelEntry(String, double, double, double, double, double, Point2D, FontMetrics, double, Image)}
	 * 
	 * @param sliceLabelt
	 *            text of slice label
	 * @param radius
	 *            the radius of a pie chart
	 * @param explodeValue
	 *            value of slice explode
	 * @param innerRadius
	 *            radius for inner pie
	 * @param startAngle
	 *            start angle in degrees of the slice
	 * @param sliceAngle
	 *            angle of the slice in degrees
	 * @param center
	 *            the center point of a pie chart
	 * @param fm
	 *            the font metrics of the label text
	 * @param lmargin
	 *            the margin from the pie canvas border
	 */
	public PieSliceLabelEntry(String sliceLabelt, double radius,
			double explodeValue, double innerRadius, double startAngle,
			double sliceAngle, Point2D center, FontMetrics fm, double lmargin) {
		// Entries built with this constructor never carry an image.
		refreshSliceLabelEntry(sliceLabelt, radius, explodeValue, innerRadius,
				startAngle, sliceAngle, center, fm, lmargin, null);
	}

	/**
	 * Class constructor which needs to set all parameters later.
	 */
	public PieSliceLabelEntry() {
	}

	/**
	 * Refresh slice label entities at pie painting
	 * 
	 * @param sliceLabelt
	 *            text of slice label
	 * @param radius
	 *            the radius of a pie chart
	 * @param explodeValue
	 *            value of slice explode
	 * @param innerRadius
	 *            radius for inner pie
	 * @param startAngle
	 *            start angle in degrees of the slice
	 * @param sliceAngle
	 *            angle of the slice in degrees
	 * @param center
	 *            the center point of a pie chart
	 * @param fmetrics
	 *            the font metrics of the label text
	 * @param lmargin
	 *            the margin from the pie canvas border
	 * @param image
	 *            the image painted before the text or null
	 */
	public void refreshSliceLabelEntry(String sliceLabelt, double radius,
			double explodeValue, double innerRadius, double startAngle,
			double sliceAngle, Point2D center, FontMetrics fmetrics,
			double lmargin, Image image) {
		setText(sliceLabelt);
		this.radius = radius;
		this.explode = explodeValue;
		this.inner = innerRadius;
		this.startAngle = startAngle;
		this.sliceAngle = sliceAngle;
		// The mid-angle used by layouters is startAngle + halfAngle. For example, a slice from 30
		// with angle 90 has its middle at 75.
		this.halfAngle = sliceAngle / 2;
		// The center point is stored as given, so later changes to that Point2D are seen by this
		// entry.
		this.center = center;
		this.fmetrics = fmetrics;
		this.lmargin = lmargin;
		this.image = image;
		// Margins are reset on every refresh, so values set between refreshes do not survive the
		// next one.
		this.xMargin = 0;
		this.yMargin = 0;
	}

	/**
	 * Gets half angle of the slice in degrees
	 * 
	 * @return
	 *         <ul>
	 *         <li><code>getAngle() / 2.0</code></li>
	 *         </ul>
	 */
	public double getHalfAngle() {
		return halfAngle;
	}

	/**
	 * Gets exploded pieValue of the slice
	 * 
	 * @return the exploded pieValue of the slice
	 */
	public double getExplodeRadius() {
		return explode;
	}

	/**
	 * Gets the start angle of the slice in degrees
	 * 
	 * @return angle in degrees
	 */
	public double getStartAngle() {
		return startAngle;
	}

	/**
	 * Gets the radius of the parent pie
	 * 
	 * @return the radius of the pie
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * Gets the angle of the label slice in degrees
	 * 
	 * @return the angle of the label slice
	 */
	public double getAngle() {
		return sliceAngle;
	}

	/**
	 * Gets the center point of the parent pie
	 * 
	 * @return the center point of the pie
	 */
	public Point2D getCenter() {
		return center;
	}

	/**
	 * Gets the inner radius.
	 * 
	 * @return the inner radius
	 */
	public double getInner() {
		return inner;
	}

	/**
	 * Gets label metrics
	 * 
	 * @return the fmetrics
	 */
	public FontMetrics getFontMetrics() {
		return this.fmetrics;
	}

	/**
	 * Gets the margin from the pie canvas border
	 * 
	 * @return the size of the space from the border of outside pie canvas
	 */
	public double getPieMargin() {
		return this.lmargin;
	}

	/**
	 * Gets the lines connecting the slice with its label
	 * 
	 * @return array of lines or null if not set
	 */
	public Line2D[] getLines() {
		// This returns the held array itself. Layouters fill its segments in place.
		return this.lines;
	}

	/**
	 * Sets the lines connecting the slice with its label
	 * 
	 * @param lines
	 *            the line array to set
	 */
	public void setLines(Line2D[] lines) {
		this.lines = lines;
	}

	/**
	 * Gets the rotation angle for this label
	 * 
	 * @return the rotate angle
	 */
	public double getRotate() {
		return rotate;
	}

	/**
	 * Sets the rotation angle for this label
	 * 
	 * @param rotate
	 *            rotation angle to set
	 */
	public void setRotate(double rotate) {
		this.rotate = rotate;
	}

	/**
	 * Sets the label position in pixels on a chart canvas where this label is
	 * placed
	 * 
	 * @param labelPosition
	 *            the label position to set
	 */
	public void setLabelPosition(Rectangle2D labelPosition) {
		this.labelPosition = labelPosition;
	}

	/**
	 * Gets the label position on a chart canvas where this label is placed
	 * 
	 * @return rectangle or null if position not set
	 */
	public Rectangle2D getLabelPosition() {
		return this.labelPosition;
	}

	/**
	 * Gets the index of the slice of this label
	 * 
	 * @return the index of the slice label entry
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Sets the index of the slice of this label
	 * 
	 * @param index
	 *            the index of the slice label entry
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Gets the slice label entity
	 * 
	 * @param parentSeries
	 *            the parent series
	 * @param labelPosition
	 *            the label position on a chart canvas
	 * @param parentPaintStyle
	 *            parent series paint style
	 * @param parentTextStyle
	 *            parent series text style
	 * 
	 * @return not null pie slice label entity
	 */
	public ChartElementEntity getSliceLabelEntity(
			AbstractChartSeries<?, ?> parentSeries, Rectangle2D labelPosition,
			PaintStyle<?> parentPaintStyle, TextStyle<?> parentTextStyle) {
		// The entity is created once and reused, and it is refreshed with the given arguments on
		// every call.
		if (sliceLabelEntity == null) {
			sliceLabelEntity = new ChartElementEntity();
		}
		sliceLabelEntity.refreshEntity(parentSeries, labelPosition,
				parentPaintStyle, parentTextStyle);
		return sliceLabelEntity;
	}

	/**
	 * Gets the slice label connector entity
	 * 
	 * @param parentSeries
	 *            the parent series
	 * @param labelPosition
	 *            the label position on a chart canvas
	 * @param parentPaintStyle
	 *            parent series paint style
	 * 
	 * @return not null pie slice label connector entity
	 */
	public ChartElementEntity getSliceLabelConnectorEntity(
			AbstractChartSeries<?, ?> parentSeries, Rectangle2D labelPosition,
			PaintStyle<?> parentPaintStyle) {
		if (sliceLabelConnectorEntity == null) {
			sliceLabelConnectorEntity = new ChartElementEntity();
		}
		// A connector has no text, so no text style is passed.
		sliceLabelConnectorEntity.refreshEntity(parentSeries, labelPosition,
				parentPaintStyle, null);
		return sliceLabelConnectorEntity;
	}

	/**
	 * Gets the full dimension of the label. Note a size is predicted from
	 * parameters of the font metrics and image size if an image is set
	 * 
	 * @return not null dimension where size is set
	 */
	public Dimension getFullSize() {
		// With an image the width grows by image width plus margin, and the height takes the
		// larger of the two. For example, text 50x12 with a 16x16 image gives 68x16.
		Dimension dimension = super.getFullSize(fmetrics);

		if (image != null) {
			dimension.setSize(dimension.width + image.getWidth(null)
					+ this.imageMargin,
					Math.max(dimension.height, image.getHeight(null)));
		}
		return dimension;
	}

	/**
	 * Gets rectangle bounds which dimensions are preferably to paint the text
	 * message. If an image is set its width and height are taken into account
	 * 
	 * @param fmetrics
	 *            metrics of the font where the text is set
	 * @return not null rectangle bounds
	 */
	@Override
	public Rectangle2D getPreferredBounds(FontMetrics fmetrics) {
		// The label position must be set before this call. The rotation point is its top-left
		// corner, the same point paint() rotates around.
		this.setRotationPoint(new Point2D(this.labelPosition.x,
				this.labelPosition.y));
		Rectangle2D bounds = super.getPreferredBounds(fmetrics);
		// The text-only bounds are kept before the image is added, because paint() centres the
		// text by their height. This method must therefore run before paint() whenever an image is
		// set.
		textPreferredBounds = new Rectangle2D(bounds);
		if (this.image != null) {
			bounds.setSize(
					bounds.width + image.getWidth(null) + this.imageMargin,
					Math.max(bounds.height, image.getHeight(null)));
		}
		return bounds;
	}

	/**
	 * Paints the slice label text and image on to the graphics in the given
	 * bounds rectangle, rotated around the label position
	 * 
	 * @param g
	 *            not null graphics context
	 * @param bounds
	 *            not null rectangle bounds for text painting on the graphics
	 */
	@Override
	public void paint(AbstractGraphics g, Rectangle2D bounds) {
		double angle = Math.toRadians(this.rotate);
		Rectangle2D pos = getLabelPosition();
		// Rotation is about the label's top-left corner. It is undone with the negated angle after
		// painting.
		g.rotate(angle, pos.x, pos.y);
		if (this.image != null) {
			double height = this.image.getHeight(null);
			double width = this.image.getWidth(null);
			// The image is centred vertically in the bounds.
			g.drawImage(this.image, bounds.x, bounds.y
					+ (bounds.height / 2.0) - (height / 2.0), null);
			// The text starts after the image and margin and is centred vertically. For example,
			// bounds height 20 and text height 12 give an offset of 4.
			bounds = new Rectangle2D(bounds.x + width + this.imageMargin,
					bounds.y + (bounds.height / 2.0)
							- (textPreferredBounds.height / 2.0), bounds.width
							- width - this.imageMargin, textPreferredBounds.height);
		} else {
			// The bounds are copied so super.paint() works on its own rectangle.
			bounds = new Rectangle2D(bounds);
		}
		super.paint(g, bounds);
		g.rotate(-angle, pos.x, pos.y);
	}

	/**
	 * If parameter set to true means a slice label is outside
	 * 
	 * @param outsideLabel
	 *            is slice label is outside or not
	 */
	public void setOutsideLabel(boolean outsideLabel) {
		this.outsideLabel = outsideLabel;
	}

	/**
	 * Determine is slice label is for outside place
	 * 
	 * @return outsideLabel is slice label is outside or not
	 */
	public boolean isOutsideLabel() {
		return outsideLabel;
	}

	/**
	 * Predict area in pixels involving rotation angle and label dimension.
	 * Rotation angle is taken into account. So calculated area is different
	 * from area of this label bounds
	 * 
	 * @return not null area that this label could occupy
	 */
	public Area getFullArea() {
		double angle = Math.toRadians(this.rotate);
		double sin = StrictMath.sin(angle);
		double cos = StrictMath.cos(angle);
		Polygon2D poly = new Polygon2D();
		Rectangle2D pos = getLabelPosition();
		// The box is grown by one pixel on each side, so x and y move by -1 and the sizes by +2.
		double x = pos.x - 1;
		double y = pos.y - 1;
		Dimension dim = getFullSize();
		double sx = dim.width + 2;
		double sy = dim.height + 2;
		// The corner order depends on the sign of the rotation. The trigonometric offsets are
		// truncated to int.
		if (angle < 0) {
			poly.addPoint(x, y);
			poly.addPoint(x + (int) Math.abs(cos * sx),
					y - (int) Math.abs(sin * sx));
			x += (int) Math.abs(sin * sy);
			y += (int) Math.abs(cos * sy);
			poly.addPoint(x + (int) Math.abs(cos * sx),
					y - (int) Math.abs(sin * sx));
			poly.addPoint(x, y);
		} else {
			// Example: at 0 degrees the corners are (x,y), (x+sx,y), (x+sx,y+sy), (x,y+sy). At 90
			// degrees they are (x,y), (x,y+sx), (x-sy,y+sx), (x-sy,y), which is the box turned
			// about its top-left corner.
			poly.addPoint(x, y);
			poly.addPoint(x + (int) Math.abs(cos * sx),
					y + (int) Math.abs(sin * sx));
			x -= (int) Math.abs(sin * sy);
			y += (int) Math.abs(cos * sy);
			poly.addPoint(x + (int) Math.abs(cos * sx),
					y + (int) Math.abs(sin * sx));
			poly.addPoint(x, y);
		}
		poly.close();
		return new Area(poly);
	}
}
