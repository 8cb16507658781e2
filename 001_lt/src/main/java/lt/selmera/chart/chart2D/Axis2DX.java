/*
 * Lays out and paints a horizontal chart axis: the axis line, tick marks, text labels for each
 * level of a nested scale, and an optional title. prepare must run before drawing, because it sets
 * the tick length and the title painter that draw and drawTitle rely on, and it works out how much
 * height the axis reserves. draw projects the unit range 0..1 to the screen and draws the line. It
 * then hands a cloned label layouter to drawTitle and drawLabels. createLabels walks the scale
 * from coarse to finer sub scales, drawing ticks and collecting Label objects, then passes them to
 * the layouter for placement. originPoint, endPoint and markPoint are scratch points that each
 * method resets before projecting.
 */
package lt.selmera.chart.chart2D;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.ImageTextPainter;
import lt.selmera.chart.util.LabelTextPainter;
import lt.selmera.chart.util.LadderTextPainter;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

public class Axis2DX extends Axis2D {
	/**
	 * Any orientation other than BELOW makes createLabels and drawTicks draw ticks upward, toward
	 * smaller y.
	 */
	public static final int TICK_ORIENTATION_BELOW = 0;

	public static final int TICK_ORIENTATION_ABOVE = 1;

	/**
	 * drawTitle turns these values into the TextPainter's own alignment codes; CENTER is accepted
	 * by both the horizontal and the vertical setter.
	 */
	public static final int TITLE_ALIGNMENT_LEFT = 2;

	public static final int TITLE_ALIGNMENT_CENTER = 3;

	public static final int TITLE_ALIGNMENT_RIGHT = 4;

	public static final int TITLE_ALIGNMENT_TOP = 5;

	public static final int TITLE_ALIGNMENT_BOTTOM = 6;

	protected int horizontalTitleAlignment = TITLE_ALIGNMENT_CENTER;

	protected int verticalTitleAlignment = TITLE_ALIGNMENT_CENTER;

	/**
	 * prepare calls orderRowCounts, which raises this to at least 1 and lifts maxRowCount to at
	 * least this value.
	 */
	protected int minRowCount = 1;

	/**
	 * Multiplies the reserved axis height in prepare, so two rows reserve twice the tick-and-label
	 * strip.
	 */
	protected int maxRowCount = 1;

	/**
	 * Radians, kept within [-π/2, π/2] by setLabelsRotation.
	 */
	protected double labelRotation = 0;

	protected int maxRotatedLabelHeight;

	/**
	 * createLabels picks LadderTextPainter for 8 and ImageTextPainter for 9; any other value,
	 * including the default, uses LabelTextPainter.
	 */
	private int labelPaintMode = 7;

	private TextPainter titlePainter;

	private int axisHeight;

	/**
	 * Pixel width of a space in the key label font, recomputed by prepare and getTitleHeight; it
	 * is the tick length and the gap between the axis line and the labels.
	 */
	private int tickLength;

	/**
	 * Shared scratch points reused by every projection in this class.
	 */
	private Point2D markPoint = new Point2D(0, 0);

	private Point2D originPoint = new Point2D(0, 0);

	private Point2D endPoint = new Point2D(0, 0);

	/** In range [-1.0; 1.0]. */
	private float relativeLabelPosition;

	public Axis2DX(AxisMapper mapper) {
		super(mapper);
	}

	/**
	 * Stored in the style's flags rather than a field, so getTickOrientation reads the same value
	 * back from the style.
	 */
	public void setTickOrientation(int how) {
		style.setFlag("tick", "orientation", how);
	}

	public void setLabelsRotation(double angle) throws IllegalArgumentException {
		// The bounds are inclusive, so exactly ±π/2 is accepted.
		if (angle > (Math.PI / 2) || angle < -(Math.PI / 2))
			throw new IllegalArgumentException("Axis labels can't be rotated by more than 90 degrees");
		labelRotation = angle;
	}

	/** Minimal number of rows consumed by axis' labels. 1 by default. */
	public void setMinRowCount(int count) {
		minRowCount = count;
	}

	/** Maximal number of rows consumed by axis' labels. 1 by default. */
	public void setMaxRowCount(int count) {
		maxRowCount = count;
	}

	public void setLabelPaintMode(int mode) {
		labelPaintMode = mode;
	}

	public int getHeight() {
		return axisHeight;
	}

	public int getTickOrientation() {
		return style.getFlag("tick", "orientation");
	}

	public double getLabelsRotation() {
		return labelRotation;
	}

	/**
	 * Example: a space 4 px wide and labels at most 12 px tall give (2*4+12) = 20 per row, so 40
	 * with maxRowCount 2, plus the title height when the title position flag is 1.
	 */
	public void prepare(Graphics g) {
		if (chart() == null)
			return;
		orderRowCounts();

		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		tickLength = g.getFontMetrics(getKeyLabelFont()).stringWidth(" ");
		maxRotatedLabelHeight = measureMaxLabelHeight(g);
		axisHeight = 2 * tickLength + maxRotatedLabelHeight;
		axisHeight *= maxRowCount;

		if (title != null) {
			titlePainter = new TextPainter(title);
			titlePainter.setMargin(0);
			// For any other title position the title shares the label strip, so no extra height is
			// added; the painter is still created for drawTitle.
			if (style.getFlag("title", "position") != 1)
				return;

			g.setFont(style.getFont("title"));
			g.setColor(style.getColor("title"));
			axisHeight += titlePainter.getMinimumSize(g).height;
		}
	}

	/**
	 * Rotated labels are not drawn at all with a multi-line layouter. The createLabels call also
	 * draws ticks as it goes.
	 */
	public void drawLabels(Graphics g, LinearLabelLayouter ll) {
		if (ll instanceof MultiLineLabelLayouter && labelRotation != 0.0)
			return;

		chart().validate(g);

		// The "ticks" colour falls back to the general foreground when the style has none.
		g.setColor(style.getForeground("ticks") == null ? style.getForeground() : style.getForeground("ticks"));

		Label labels[] = createLabels(g, ll, chart().projector(), getBounds(), true);

		// Multi-line layouts get an extra tick pass that starts at each mark's projected y instead
		// of at bounds.y.
		if (ll instanceof MultiLineLabelLayouter)
			drawTicks(labels, g);

		g.setColor(style.getForeground("label"));

		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null) {
				labels[i].paint(g);
			}
		}
	}

	/**
	 * Projecting (0,0) and (1,1) gives the screen x-span of the plot; the axis line spans it at
	 * the top edge of this axis' bounds.
	 */
	public void draw(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		Projector projector = chart().projector();
		Point ps = projector.project(originPoint.set(0, 0));
		Point pe = projector.project(endPoint.set(1, 1));
		Rectangle bounds = getBounds();

		Graphics2DFallback.strategy.setStroke(g, style.getStroke());

		g.setColor(style.getForeground("axis") == null ? style.getForeground() : style.getForeground("axis"));
		g.drawLine(ps.x, bounds.y, pe.x, bounds.y);

		Graphics2DFallback.strategy.setStroke(g, null);

		// A clone is used so the visible range and row counts set here never change the layouter
		// that getLabelLayout returns.
		LinearLabelLayouter ll = (LinearLabelLayouter) getLabelLayout().clone();
		ll.setVisibleRange(bounds.x, bounds.x + bounds.width);

		if (ll instanceof MultiLineLabelLayouter) {
			((MultiLineLabelLayouter) ll).setMinRowCount(minRowCount);
			((MultiLineLabelLayouter) ll).setMaxRowCount(maxRowCount);

			AxisScale defaultScale = mapper.getScale();

			// Preferred label width is the pixel distance between the first two marks: if mark 0
			// projects to x=100 and mark 1 to x=160, space is 60. Only x of the projected points
			// is used.
			if (defaultScale.getMarkCount() >= 2) {
				double d0 = defaultScale.mapMark(0);
				double d1 = defaultScale.mapMark(1);

				Point p0 = projector.project(originPoint.set(d1, 0));
				Point p1 = projector.project(endPoint.set(d0, 1));

				int space = p0.x - p1.x;

				((MultiLineLabelLayouter) ll).setPreferredLabelWidth(space);
			}
		}

		drawTitle(g, ll);
		drawLabels(g, ll);
	}

	protected int getMarkHeight() {
		return tickLength;
	}

	/**
	 * Draws one tick for each labelled mark across all scale levels, from coarse to fine, stopping
	 * after as many ticks as there are labels.
	 */
	protected void drawTicks(LinearLabelLayouter.Label[] labels, Graphics g) {
		int length = tickLength;

		Point p = new Point();
		markPoint.set(0, 0);

		Projector projector = chart().projector();

		Point ps = projector.project(originPoint.set(0, 0));
		Point pe = projector.project(endPoint.set(1, 1));
		int labelCount = 0;

		AxisScale scale = mapper.getScale();
		int subScale = 1;

		g.setColor(style.getForeground("ticks") == null ? style.getForeground() : style.getForeground("ticks"));

		while (scale != null) {
			// Marks are scanned from the last one down, so the first mark left of the axis start
			// ends this level; marks are expected in increasing x order.
			for (int i = scale.getMarkCount() - 1; i >= 0; i--) {
				markPoint.x = scale.mapMark(i);
				projector.project(markPoint, p);

				String label = scale.getLabelAt(i, chart().getLocale());

				// Marks left of the axis start belong to the next finer scale
				if (p.x < ps.x)
					break;

				// Unlabelled marks and marks right of the axis end get no tick and do not count
				// toward the label cap.
				if (p.x <= pe.x && label != null && labelCount < labels.length) {
					if (getTickOrientation() == TICK_ORIENTATION_BELOW)
						g.drawLine(p.x, p.y, p.x, p.y + length);
					else
						g.drawLine(p.x, p.y, p.x, p.y - length);

					labelCount++;
				}
			}
			scale = scale.getSubScale();
			subScale++;
		}
	}

	public void setHorizontalTitleAlignment(int alignment) {
		horizontalTitleAlignment = alignment;
	}

	public int getHorizontalTitleAlignment() {
		return horizontalTitleAlignment;
	}

	public void setVerticalTitleAlignment(int alignment) {
		verticalTitleAlignment = alignment;
	}

	public int getVerticalTitleAlignment() {
		return verticalTitleAlignment;
	}

	/** In range [-1.0; 1.0]. @param relativePosition */
	public void setRelativeLabelPosition(float relativePosition) {
		if (relativePosition < -1.0f)
			relativePosition = -1.0f;
		if (relativePosition > 1.0f)
			relativePosition = 1.0f;
		relativeLabelPosition = relativePosition;
	}

	/**
	 * With title position flag 0, the title sits at the right of the label strip and the
	 * layouter's visible range is narrowed by the title width so labels stay clear of it.
	 * Otherwise the title gets a strip of its own at the bottom of the bounds.
	 */
	protected void drawTitle(Graphics g, LinearLabelLayouter layouter) {
		if (title == null)
			return;

		g.setFont(style.getFont("title"));
		g.setColor(style.getColor("title") == null ? style.getForeground() : style.getColor("title"));

		Rectangle bounds = getBounds();

		if (style.getFlag("title", "position") == 0) {
			int titleWidth = titlePainter.getMinimumSize(g).width;
			layouter.setVisibleRange(bounds.x, bounds.x + bounds.width - titleWidth);

			titlePainter.setHorizontalAlignment(3);
			titlePainter.setVerticalAlignment(1);
		} else {

			int diff = chart().getBounds().y + chart().getBounds().height - bounds.y;

			// getTitleHeight returns tickLength plus the title height, so the strip is exactly the
			// title's height: bounds y=300, height 40 and title height 20 (4 + 16) give y=320,
			// height 16. Each call rebuilds titlePainter, so the alignments must be set after
			// these calls, as they are.
			bounds.y += bounds.height - getTitleHeight(g);
			bounds.height = getTitleHeight(g) - tickLength;
			int axisTop = chart().getBounds().y + chart().getBounds().height - getHeight();

			FontMetrics metrics = g.getFontMetrics();

			switch (horizontalTitleAlignment) {
			case TITLE_ALIGNMENT_LEFT:
				titlePainter.setHorizontalAlignment(2);
				break;

			case TITLE_ALIGNMENT_CENTER:
				titlePainter.setHorizontalAlignment(1);
				break;

			case TITLE_ALIGNMENT_RIGHT:
				titlePainter.setHorizontalAlignment(3);
				break;

			default:
				titlePainter.setHorizontalAlignment(1);
			}

			// Shifts use the title font's metrics, since g's font was set to it above. LEFT and
			// RIGHT are not handled here and fall into the default branch, as any unknown value
			// does.
			switch (verticalTitleAlignment) {
				case TITLE_ALIGNMENT_TOP :
					bounds.y -= metrics.getLeading();
					break;

				case TITLE_ALIGNMENT_CENTER :
					bounds.y += (2 * metrics.getLeading() + metrics.getDescent()) / 2;
					break;

				case TITLE_ALIGNMENT_BOTTOM :
					bounds.y += metrics.getLeading() + metrics.getDescent();
					break;

				default :
					titlePainter.setVerticalAlignment(3);
			}

			Projector projector = chart().projector();

			Point ps = projector.project(originPoint.set(0, 0));
			Point pe = projector.project(endPoint.set(1, 1));

			// The title is aligned within the projected axis span rather than the full bounds.
			bounds.x = ps.x;
			bounds.width = pe.x - ps.x;

		}

		titlePainter.paint(g, bounds);
	}

	/**
	 * Example: min 0 and max 0 become 1 and 1; min 3 and max 2 become 3 and 3.
	 */
	protected void orderRowCounts() {
		if (minRowCount < 1)
			minRowCount = 1;
		if (maxRowCount < minRowCount)
			maxRowCount = minRowCount;
	}

	/**
	 * Without Graphics2D, rotation cannot be measured, so the font ascent is used. Otherwise
	 * labels are laid out against the chart bounds with a fresh projector and no ticks, and the
	 * tallest vertical extent wins.
	 */
	private int measureMaxLabelHeight(Graphics g) {
		Font f = getKeyLabelFont();
		if (!Graphics2DFallback.strategy.isGraphics2D(g)) {
			maxRotatedLabelHeight = g.getFontMetrics(f).getAscent();
			return maxRotatedLabelHeight;
		}

		Rectangle bounds = chart().getBounds();

		LinearLabelLayouter ll = (LinearLabelLayouter) getLabelLayout().clone();
		ll.setVisibleRange(bounds.x, bounds.x + bounds.width);

		SimpleProjector2D projector = new SimpleProjector2D();
		projector.setProjectionArea(bounds);

		Label[] labels = createLabels(g, ll, projector, bounds, false);

		int max = 0;

		for (int i = 0; i < labels.length; i++) {
			if (labels[i] != null) {
				max = Math.max(labels[i].endPosY() - labels[i].startPosY(), max);
			}
		}

		return maxRotatedLabelHeight = max;
	}

	/**
	 * Besides returning tickLength plus the title height (only when the position flag is 1), this
	 * resets tickLength and replaces titlePainter as a side effect.
	 */
	public int getTitleHeight(Graphics g) {

		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		tickLength = g.getFontMetrics(getKeyLabelFont()).stringWidth(" ");
		int titleHeight = tickLength;

		if (title != null) {
			titlePainter = new TextPainter(title);
			titlePainter.setMargin(0);
			if (style.getFlag("title", "position") == 1) {
				g.setFont(style.getFont("title"));
				titleHeight += titlePainter.getMinimumSize(g).height;
			}
		}

		return titleHeight;
	}

	/**
	 * The tick length starts as tickLength and shrinks at denser levels; labels use the key font
	 * only for levels that still have a readable, labelled finer level.
	 */
	private Label[] createLabels(Graphics g, LinearLabelLayouter layout, Projector projector, Rectangle bounds,
			boolean drawTicks) {

		int paintInterval = tickLength;

		Font baseLabelFont = getFont();
		Font labelFont = getKeyLabelFont();

		ObjectArray labelList = new ObjectArray();
		Point p = new Point();
		markPoint.set(0, 0);

		Point origin = projector.project(originPoint.set(0, 0));
		Point end = projector.project(endPoint.set(1, 1));

		boolean reducedInterval = false;
		int displayedTicksOld = 0;

		AxisScale scale = mapper.getScale();
		int scaleLevel = 1;

		// Walks from the coarsest scale to finer sub scales
		while (scale != null) {
			// Example: a 400 px span with 9 marks gives 40 px per gap; if minTickSpacing is 40 or
			// more, the loop stops unless the layouter is multi-line.
			int visibleInterval = end.x - origin.x;

			if (visibleInterval / ((double) (scale.getMarkCount() + 1)) <= minTickSpacing
					&& !(layout instanceof MultiLineLabelLayouter))
				break;

			// The key font is dropped when this is the last usable level: no sub scale, an
			// unlabelled sub scale, or one too dense for the spacing.
			if (scale.getSubScale() == null
					|| scale.getSubScale().getMarkCount() > 0
							&& scale.getSubScale().getLabelAt(0, chart().getLocale()) == null
					|| visibleInterval / ((double) (scale.getSubScale().getMarkCount() + 1)) <= minTickSpacing)
				labelFont = baseLabelFont;

			// A jump of more than two marks over the ticks shown at the previous level halves the
			// tick length; e.g. 8 px, then 4, then 2, after which the check below ends the loop.
			if (displayedTicksOld != 0 && scale.getMarkCount() > displayedTicksOld + 2)
				reducedInterval = true;

			if (reducedInterval) {
				paintInterval /= 2;
				labelFont = baseLabelFont;
			}

			FontMetrics metrics = g.getFontMetrics(labelFont);
			if (paintInterval <= 1)
				paintInterval = 1;

			// Records the deepest level processed for the superclass.
			finestVisibleScale = scale;
			int displayedTicks = 0;

			for (int i = scale.getMarkCount() - 1; i >= 0; i--) {
				markPoint.x = scale.mapMark(i);
				projector.project(markPoint, p);

				String label = scale.getLabelAt(i, chart().getLocale());

				if (p.x < origin.x)
					break;

				if (p.x <= end.x) {
					if (drawTicks) {
						if (getTickOrientation() == TICK_ORIENTATION_BELOW)
							g.drawLine(p.x, bounds.y, p.x, bounds.y + paintInterval);
						else
							g.drawLine(p.x, bounds.y, p.x, bounds.y - paintInterval);
					}

					displayedTicks++;

					if (label != null) {
						TextPainter tp = new TextPainter();
						// Whole degrees for the alternative painters, truncated: 0.5 rad becomes
						// 28.
						int rot = (int) (labelRotation * 180 / Math.PI);
						Label trueLabel;

						if (labelPaintMode == 8) {
							tp = new LadderTextPainter(rot);
							tp.setText(label);
							Rectangle proposed = new Rectangle(p.x, bounds.y + this.tickLength, 0, 0);
							Rectangle frame = tp.findBounds(g, proposed);
							// A negative rotation makes the ladder frame extend upward, so it is
							// shifted down by its height.
							if (labelRotation < 0)
								frame.y += frame.height;
							trueLabel = new Label(scaleLevel, frame, labelFont, label, tp, metrics);
						} else if (labelPaintMode == 9) {
							tp = new ImageTextPainter(rot, chart().container().getComponent().getBackground());
							tp.setText(label);
							Rectangle proposed = new Rectangle(p.x, bounds.y + this.tickLength, 0, 0);
							Rectangle frame = tp.findBounds(g, proposed);
							// The image painter's frame is centred on the tick.
							frame.x -= frame.width / 2;
							trueLabel = new Label(scaleLevel, frame, labelFont, label, tp, metrics);
						} else {
							LabelTextPainter labelPainter = new LabelTextPainter(label);
							labelPainter.setDrawDots(getDrawDots());
							labelPainter.setRotation(labelRotation);
							labelPainter.setRotationPoint(new Point(p.x, bounds.y + this.tickLength));

							int widthLow = labelPainter.getFullSize(metrics).width;
							int heightLow = labelPainter.getFullSize(metrics).height;

							// Unrotated frame: left edge is p.x + w*(rel-1)/2. Example: w=60,
							// p.x=100, rel=0 gives 70..130; with the bounds ending at 120, width
							// becomes 120-100+30 = 50. A left overflow pins x to bounds.x.
							if (labelRotation == 0 || !Graphics2DFallback.strategy.isGraphics2D(g)) {
								// Clip the label to the axis bounds
								int newWidth = widthLow;
								int newPointDisplacementX = (int) (p.x + widthLow * (relativeLabelPosition - 1) / 2);
								if (p.x + widthLow * (1 + relativeLabelPosition) / 2 > bounds.x + bounds.width)
									newWidth = (int) (bounds.x + bounds.width - p.x - widthLow * (relativeLabelPosition - 1) / 2);
								if (p.x + widthLow * (relativeLabelPosition - 1) / 2 < bounds.x) {
									newWidth = (int) (p.x + widthLow * (1 + relativeLabelPosition) / 2 - bounds.x);
									newPointDisplacementX = bounds.x;
								}

								Rectangle frame = new Rectangle(newPointDisplacementX, bounds.y + this.tickLength, newWidth, heightLow);
								trueLabel = new Label(scaleLevel, frame, labelFont, label, labelPainter, metrics);
							} else if (labelRotation < 0) {
								// Rotated bounding box: |w·cos|+|h·sin| wide. With w=60, h=10 and
								// -π/6 that is 56 by 38; 5 px lie right of the tick, so x =
								// p.x-51.
								int newWidth = (int) (Math.abs(widthLow * Math.cos(labelRotation)) + Math
										.abs(heightLow * Math.sin(labelRotation)));
								int newHeight = (int) (Math.abs(widthLow * Math.sin(labelRotation)) + Math
										.abs(heightLow * Math.cos(labelRotation)));
								int newPointDisplacement = (int) (Math.abs(heightLow * Math.sin(labelRotation)));

								if (p.x + newPointDisplacement > bounds.x + bounds.width) {
									newWidth = bounds.x + bounds.width - p.x + newWidth - newPointDisplacement;
									newPointDisplacement = bounds.x + bounds.width - p.x;
								}
								if (p.x - newWidth + newPointDisplacement < bounds.x)
									newWidth = p.x + newPointDisplacement - bounds.x;

								Rectangle frame = new Rectangle(p.x - newWidth + newPointDisplacement, bounds.y + this.tickLength,
										newWidth, newHeight);
								// After clipping, the painter decides the height for the clipped
								// width.
								frame.height = labelPainter.getPreferredHeight(frame, metrics);
								trueLabel = new Label(scaleLevel, frame, labelFont, label, labelPainter, metrics);
							} else {
								int newWidth = (int) (Math.abs(widthLow * Math.cos(labelRotation)) + Math
										.abs(heightLow * Math.sin(labelRotation)));
								int newHeight = (int) (Math.abs(widthLow * Math.sin(labelRotation)) + Math
										.abs(heightLow * Math.cos(labelRotation)));
								int newPointDisplacement = (int) (Math.abs(heightLow * Math.sin(labelRotation)));
								if (p.x - newPointDisplacement + newWidth > bounds.x + bounds.width) {
									newWidth = bounds.x + bounds.width - p.x + newPointDisplacement;
								}
								if (p.x - newPointDisplacement < bounds.x) {
									newWidth = newWidth - newPointDisplacement + p.x - bounds.x;
									newPointDisplacement = p.x - bounds.x;
								}
								Rectangle frame = new Rectangle(p.x - newPointDisplacement, bounds.y + this.tickLength, newWidth, newHeight);
								frame.height = labelPainter.getPreferredHeight(frame, metrics);
								trueLabel = new Label(scaleLevel, frame, labelFont, label, labelPainter, metrics);
							}
						}

						labelList.addElement(trueLabel);
					}
				}
			}

			// At a tick length of 2 px or less, no finer level is processed.
			if (paintInterval <= 2)
				break;

			// The next level is thinned when this one showed more ticks than the last, except for
			// a first level with only one tick.
			reducedInterval = displayedTicks > displayedTicksOld && (displayedTicksOld != 0 || displayedTicks > 1);
			displayedTicksOld = displayedTicks;

			// Levels are numbered from 1 and may not pass the layouter's maximum.
			if (scaleLevel + 1 > layout.getMaxLevel())
				break;

			scale = scale.getSubScale();
			// More than two visible ticks means the next level also uses the base font.
			if (displayedTicks > 2)
				labelFont = baseLabelFont;

			scaleLevel++;
		}

		Label[] labels = new Label[labelList.size()];
		labelList.toArray(labels);
		// The layouter positions, and may hide, the collected labels before they are returned.
		layout.layout(labels);

		return labels;
	}

	/**
	 * One label as the layouter sees it: its level, a mutable frame that moveTo and moveToY shift,
	 * and the painter that draws into that frame.
	 */
	private static class Label extends TextLabelBase implements LinearLabelLayouter.Label {
		int level;
		Rectangle bounds;
		FontMetrics fontMetrics;

		String text2;
		Font font2;

		TextPainter painter;

		int preferredWidth;

		int padding = 0;

		/**
		 * preferredWidth starts as the frame width; the layouter can change it through
		 * setPreferredWidth.
		 */
		Label(int level, Rectangle bounds, Font font, String text, TextPainter painter, FontMetrics fontMetrics) {
			super(text, font);
			this.bounds = bounds;
			this.level = level;
			this.text2 = text;
			font2 = font;
			this.painter = painter;
			this.fontMetrics = fontMetrics;
			preferredWidth = bounds.width;
		}

		/**
		 * Only font2 changes; the font handed to the superclass at construction is untouched here.
		 */
		public void setFont(Font font) {
			font2 = font;
		}

		public void setPreferredWidth(int width) {
			preferredWidth = width;
		}

		public void moveTo(int x) {
			// Centres the frame on x: width 40 and x=200 give a left edge of 180.
			bounds.x = x - bounds.width / 2;
		}

		public void moveToY(int y) {
			bounds.y = y;
		}

		public int startPosY() {
			return bounds.y;
		}

		public int endPosY() {
			return bounds.y + bounds.height;
		}

		public void paint(Graphics g) {
			drawText(g, bounds, painter);
		}

		public int level() {
			return level;
		}

		public String getText2() {
			return text2;
		}

		public int position() {
			// For LabelTextPainter the anchor is the tick's rotation point, which stays put under
			// rotation; other painters report the frame centre.
			if (painter instanceof LabelTextPainter && ((LabelTextPainter) painter).getRotationPoint() != null)
				return ((LabelTextPainter) painter).getRotationPoint().x;
			return bounds.x + bounds.width / 2;
		}

		public int startPos() {
			return bounds.x;
		}

		public int endPos() {
			return bounds.x + bounds.width;
		}

		public Polygon fullLabelArea() {
			// Returns null unless a LabelTextPainter has a measured size and a non-zero rotation;
			// otherwise returns the four corners of the rotated text box.
			if (!(painter instanceof LabelTextPainter))
				return null;
			double labelRotation = ((LabelTextPainter) painter).getRotation();
			if (((LabelTextPainter) painter).getFullSize(fontMetrics) == null || labelRotation == 0)
				return null;
			int newWidth = (int) (Math.abs(Math.cos(labelRotation) * ((LabelTextPainter) painter).getFullSize(fontMetrics).width));
			int newHeight = (int) (Math.abs(Math.sin(labelRotation) * ((LabelTextPainter) painter).getFullSize(fontMetrics).width));
			int w = (int) (Math.abs(Math.sin(labelRotation) * ((LabelTextPainter) painter).getFullSize(fontMetrics).height));
			int h = (int) (Math.abs(Math.cos(labelRotation) * ((LabelTextPainter) painter).getFullSize(fontMetrics).height));

			Polygon p = new Polygon();
			Point r = ((LabelTextPainter) painter).getRotationPoint();
			// Positive rotation: the text edge runs down-right from the rotation point, and its
			// thickness offsets down-left; the negative case mirrors this.
			if (labelRotation > 0) {
				p.addPoint(r.x, r.y);
				p.addPoint(r.x + newWidth, r.y + newHeight);
				p.addPoint(r.x + newWidth - w, r.y + newHeight + h);
				p.addPoint(r.x - w, r.y + h);
				return p;
			}
			p.addPoint(r.x, r.y);
			p.addPoint(r.x + w, r.y + h);
			p.addPoint(r.x + w - newWidth, r.y + h + newHeight);
			p.addPoint(r.x - newWidth, r.y + newHeight);
			return p;
		}
	}
}
