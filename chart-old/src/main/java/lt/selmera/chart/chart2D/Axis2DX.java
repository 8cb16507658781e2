/*
 * Lays out and draws a horizontal value axis for a 2D chart, placed at the top edge of the axis
 * bounds, with its tick marks, labels and optional title. prepare measures the strip height from
 * markLength (the width of a space in the key label font), the tallest label, the row count and,
 * when the title position flag is 1, the title height. draw projects the unit points 0 and 1 to
 * find the axis ends, draws the line and arrow, sets up a cloned label layouter, then calls
 * drawTitle and drawLabels in that order. createLabels walks the scale and its subscales level by
 * level, emitting tick marks and Label objects that the layouter then positions. markLength and
 * titlePainter are set by prepare or getTitleHeight and are read during drawing, so one of those
 * must run first.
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
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

public class Axis2DX extends Axis2D {

	/**
	 * Stored in the style flag "tick"/"orientation"; 0 draws ticks downward from the axis line,
	 * since AWT y grows downward, and any other value draws them upward.
	 */
	public static final int TICK_ORIENTATION_BELOW = 0;

	public static final int TICK_ORIENTATION_ABOVE = 1;

	/**
	 * Horizontal and vertical title alignments share one numbering, so CENTER is valid for both
	 * setters.
	 */
	public static final int TITLE_ALIGNMENT_LEFT = 2;

	public static final int TITLE_ALIGNMENT_CENTER = 3;

	public static final int TITLE_ALIGNMENT_RIGHT = 4;

	public static final int TITLE_ALIGNMENT_TOP = 5;

	public static final int TITLE_ALIGNMENT_BOTTOM = 6;

	protected int horizontalTitleAlignment = TITLE_ALIGNMENT_CENTER;

	protected int verticalTitleAlignment = TITLE_ALIGNMENT_CENTER;

	/**
	 * Row counts go to a MultiLineLabelLayouter in draw; orderRowCounts in prepare forces min to
	 * at least 1 and max to at least min, and prepare multiplies the strip height by maxRowCount.
	 */
	protected int minRowCount = 1;

	protected int maxRowCount = 1;

	/**
	 * Radians, limited to [-π/2, π/2] by the setter; the ladder and image painters receive it
	 * truncated to whole degrees.
	 */
	protected double labelRotation = 0.0;

	protected int maxRotatedLabelHeight;

	/**
	 * createLabels uses 8 for LadderTextPainter, 9 for ImageTextPainter and any other value,
	 * including this default, for LabelTextPainter.
	 */
	private int labelPaintMode = 7;

	private TextPainter titlePainter;

	private int height;

	/**
	 * Tick length and gap between the axis line and the labels, in pixels; reset by both prepare
	 * and getTitleHeight.
	 */
	private int markLength;

	/**
	 * Reusable projection inputs; every project call overwrites them, so their values are only
	 * meaningful right after that call.
	 */
	private Point2D tickPoint = new Point2D(0.0, 0.0);

	private Point2D originPoint = new Point2D(0.0, 0.0);

	private Point2D endPoint = new Point2D(0.0, 0.0);

	private float relativeLabelPosition;

	/**
	 * Labels from the latest drawLabels; stays null until labels are first drawn.
	 */
	private Axis2D.Label[] visibleLabels;

	public Axis2DX(AxisMapper domain) {
		super(domain);
	}

	public void setTickOrientation(int pos) {
		style.setFlag("tick", "orientation", pos);
	}

	/**
	 * Exactly ±π/2 is accepted; only values beyond it throw.
	 */
	public void setLabelsRotation(double rotation) throws IllegalArgumentException {
		if (rotation > Math.PI / 2 || rotation < -Math.PI / 2) throw new IllegalArgumentException("Axis labels can't be rotated by more than 90 degrees");
		this.labelRotation = rotation;
	}

	public void setMinRowCount(int count) {
		minRowCount = count;
	}

	public void setMaxRowCount(int count) {
		maxRowCount = count;
	}
	
	public void setLabelPaintMode(int mode) {
		this.labelPaintMode = mode;
	}

	public int getHeight() {
		return height;
	}

	public int getTickOrientation() {
		return style.getFlag("tick", "orientation");
	}

	public double getLabelsRotation() {
		return labelRotation;
	}

	/**
	 * Example: markLength 4, tallest label 12 and maxRowCount 2 give (4*2+12)*2 = 40 pixels, plus
	 * the title height when the title position flag is 1. Without a chart nothing is measured and
	 * height keeps its old value.
	 */
	public void prepare(Graphics g) {
		if (chart() == null) return;
		// Runs first so the height below multiplies by a row count of at least 1.
		orderRowCounts();
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		markLength = g.getFontMetrics(getKeyLabelFont()).stringWidth(" ");
		maxRotatedLabelHeight = measureLabelHeight(g);
		height = markLength * 2 + maxRotatedLabelHeight;
		height *= maxRowCount;
		if (title != null) {
			titlePainter = new TextPainter(title);
			titlePainter.setMargin(0);
			if (style.getFlag("title", "position") == 1) {
				g.setFont(style.getFont("title"));
				height += titlePainter.getMinimumSize(g).height;
			}
		}
	}

	/**
	 * A multi-line layouter with nonzero rotation draws nothing and leaves visibleLabels
	 * untouched. createLabels itself draws a tick at the bounds' top edge for every visible mark;
	 * for multi-line layouters drawTicks also draws marks at each projected point's y.
	 */
	public void drawLabels(Graphics g, LinearLabelLayouter labelLayouter) {
		if (labelLayouter instanceof MultiLineLabelLayouter && labelRotation != 0) {
			return;
		}
		chart().validate(g);
		g.setColor(style.getForeground("ticks") == null ? style.getForeground() : style.getForeground("ticks"));
		Label[] labels = createLabels(g, 
				labelLayouter, 
				chart().projector(), 
				getBounds(),
				true);
		if (labelLayouter instanceof MultiLineLabelLayouter)
		{
			drawTicks(labels, g);
		}	
		g.setColor(style.getForeground("label"));
		for (int i = 0; i < labels.length; i++)
			if (labels[i] != null) labels[i].paint(g);
		visibleLabels = labels;
	}

	public void draw(Graphics g) {
		Rectangle rect = getBounds();
		// Skips all work when the axis bounds are outside the current clip.
		if (!g.getClipBounds().intersects(rect)) return;
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		Projector projector = chart().projector();
		Point start = projector.project(originPoint.set(0, 0));
		Point end = projector.project(endPoint.set(1, 1));
		Graphics2DFallback.strategy.setStroke(g, style.getStroke());
		g.setColor(style.getForeground("axis") == null ? style.getForeground() : style.getForeground("axis"));
		// draw horizontal line
		g.drawLine(start.x, rect.y, end.x, rect.y);
		drawArrow(g, start.x, rect.y, end.x, rect.y);
		// Resets the stroke so ticks and labels are drawn with the default stroke rather than the
		// axis stroke.
		Graphics2DFallback.strategy.setStroke(g, null);
		// The visible range, row counts and preferred width below are set on this clone.
		LinearLabelLayouter labelLayouter = (LinearLabelLayouter) getLabelLayout().clone();
		labelLayouter.setVisibleRange(rect.x, rect.x + rect.width);
		if (labelLayouter instanceof MultiLineLabelLayouter) {
			((MultiLineLabelLayouter) labelLayouter).setMinRowCount(minRowCount);
			((MultiLineLabelLayouter) labelLayouter).setMaxRowCount(maxRowCount);
			AxisScale scale = mapper.getScale();
			// Preferred width is the pixel distance between the first two marks: mark 0 at x=100
			// and mark 1 at x=160 give 60. With fewer than two marks the layouter keeps its own
			// default.
			if (scale.getMarkCount() >= 2) {
				double dValue = scale.mapMark(0);
				double uValue = scale.mapMark(1);
				int dPos = projector.project(originPoint.set(uValue, 0)).x;
				int uPos = projector.project(endPoint.set(dValue, 1)).x;
				int pw = dPos - uPos;
				((MultiLineLabelLayouter) labelLayouter).setPreferredLabelWidth(pw);
			}
		}
		// Title comes first because, with title position 0, drawTitle narrows the layouter's
		// visible range by the title width before labels are laid out.
		drawTitle(g, labelLayouter);
		drawLabels(g, labelLayouter);
	}

	protected int getMarkHeight() {
		return markLength;
	}

	/**
	 * Walks every scale level down to the last subscale, marks last to first. A mark left of the
	 * axis start ends that level, which relies on marks increasing along the axis. Only labelled
	 * marks get a tick, and no more ticks than there are labels.
	 */
	protected void drawTicks(LinearLabelLayouter.Label[] labels, Graphics g) {
		int labelIdx = 0;
		int l = markLength;
		Point graphPoint = new Point();
		tickPoint.set(0, 0);
		Projector projector = chart().projector();
		Point start = projector.project(originPoint.set(0, 0));
		Point end = projector.project(endPoint.set(1, 1));
		AxisScale scale = mapper.getScale();
		g.setColor(style.getForeground("ticks") == null ? style.getForeground() : style.getForeground("ticks"));
		for (int level = 1; scale != null; level++) {
			for (int i = scale.getMarkCount() - 1; i >= 0; i--) {
				tickPoint.x = scale.mapMark(i);
				projector.project(tickPoint, graphPoint);
				String label = scale.getLabelAt(i, chart().getLocale());
				if (graphPoint.x < start.x) {
					break;
				}
				if (graphPoint.x > end.x) {
					continue;
				}
				if (label != null && labelIdx < labels.length) {
					if (getTickOrientation() == TICK_ORIENTATION_BELOW) {
						g.drawLine(graphPoint.x, graphPoint.y, graphPoint.x, graphPoint.y + l);
						if (CHART_DEBUG) {
							g.drawLine(graphPoint.x, graphPoint.y, graphPoint.x, graphPoint.y - l);
						}
					} else {
						g.drawLine(graphPoint.x, graphPoint.y, graphPoint.x, graphPoint.y - l);
					}
					labelIdx++;
				}
			}
			scale = scale.getSubScale();
		}
	}

	public void setHorizontalTitleAlignment(int alignment) {
		this.horizontalTitleAlignment = alignment;
	}

	public int getHorizontalTitleAlignment() {
		return horizontalTitleAlignment;
	}

	public void setVerticalTitleAlignment(int alignment) {
		this.verticalTitleAlignment = alignment;
	}

	public int getVerticalTitleAlignment() {
		return verticalTitleAlignment;
	}

	public void setRelativeLabelPosition(float relativePosition) {
		// clip to [-1.0..1.0]
		if (relativePosition < -1.0f) {
			relativePosition = -1.0f;
		}
		if (relativePosition > 1.0f) {
			relativePosition = 1.0f;
		}
		this.relativeLabelPosition = relativePosition;
	}

	/**
	 * Position flag 0 puts the title at the right end of the strip and reserves its width by
	 * shrinking the layouter's range. Any other position puts it in the bottom part of the bounds,
	 * spanning the projected axis from 0 to 1, and shifts it vertically by font leading and
	 * descent.
	 */
	protected void drawTitle(Graphics g, LinearLabelLayouter linearLayouter) {
		if (title == null) return;
		g.setFont(style.getFont("title"));
		g.setColor(style.getColor("title") == null ? style.getForeground() : style.getColor("title"));

		Rectangle rect = getBounds();
		if (style.getFlag("title", "position") == 0) {
			// align vertically
			int width = titlePainter.getMinimumSize(g).width;
			linearLayouter.setVisibleRange(rect.x, rect.x + rect.width - width);
			titlePainter.setHorizontalAlignment(3);
			titlePainter.setVerticalAlignment(1);
		} else {
			// getTitleHeight replaces titlePainter and resets markLength, so alignments are set on
			// the painter only after these calls. Example: bounds y=300 height 40, markLength 4,
			// title height 14 give rect.y=322 and rect.height=14.
			rect.y = rect.y + rect.height - getTitleHeight(g);
			rect.height = getTitleHeight(g) - markLength;
			FontMetrics fm = g.getFontMetrics();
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
				break;
			}
			switch (verticalTitleAlignment) {
			case TITLE_ALIGNMENT_TOP:
				rect.y -= fm.getLeading();
				break;
			case TITLE_ALIGNMENT_CENTER:
				// Shifts by leading plus half the descent, in integer pixels: leading 2 and
				// descent 4 give (4+4)/2 = 4.
				rect.y += (fm.getLeading() * 2 + fm.getDescent()) / 2;
				break;
			case TITLE_ALIGNMENT_BOTTOM:
				rect.y += fm.getLeading() + fm.getDescent();
				break;
			default:
				// An unknown vertical alignment leaves rect.y unchanged and sets the painter's own
				// vertical alignment instead.
				titlePainter.setVerticalAlignment(3);
				break;
			}
			Projector projector = chart().projector();
			Point pt1 = projector.project(originPoint.set(0, 0));
			Point pt2 = projector.project(endPoint.set(1, 1));
			rect.x = pt1.x;
			rect.width = (pt2.x - pt1.x);
		}
		titlePainter.paint(g, rect);
	}

	/**
	 * Example: min 0 and max 0 become 1 and 1; min 3 and max 2 become 3 and 3.
	 */
	protected void orderRowCounts() {
		if (minRowCount < 1) {
			minRowCount = 1;
		}
		if (maxRowCount < minRowCount) {
			maxRowCount = minRowCount;
		}
	}

	/**
	 * Without Graphics2D labels are not rotated, so the font ascent is used. Otherwise labels are
	 * built across the whole chart bounds with a fresh SimpleProjector2D and no tick drawing, and
	 * the tallest one wins; no labels give 0. The field is also set as a side effect.
	 */
	private int measureLabelHeight(Graphics g) {
		Font labelFont = getKeyLabelFont();
		if (!Graphics2DFallback.strategy.isGraphics2D(g)) {
			maxRotatedLabelHeight  = g.getFontMetrics(labelFont).getAscent();
			return maxRotatedLabelHeight;
		} else {
			Rectangle viewBounds = chart().getBounds();
			LinearLabelLayouter labelLayouter = (LinearLabelLayouter) getLabelLayout().clone();
			labelLayouter.setVisibleRange(viewBounds.x, viewBounds.x + viewBounds.width);
			SimpleProjector2D projector = new SimpleProjector2D();
			projector.setProjectionArea(viewBounds);
			Label[] labels = createLabels(
					g, 
					labelLayouter, 
					projector, 
					viewBounds, 
					false);
			int labelHeight = 0;
			for (int i = 0; i < labels.length; i++) {
				if (labels[i] != null) {
					labelHeight = Math.max(labels[i].endPosY() - labels[i].startPosY(), labelHeight);
				}
			}
			maxRotatedLabelHeight = labelHeight;
			return labelHeight;
		}
	}

	/**
	 * Returns markLength, plus the title's minimum height only when the title position flag is 1.
	 * Also recreates titlePainter and recomputes markLength.
	 */
	public int getTitleHeight(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		Font labelFont = getKeyLabelFont();
		markLength = g.getFontMetrics(labelFont).stringWidth(" ");
		int result = markLength;
		if (title != null) {
			titlePainter = new TextPainter(title);
			titlePainter.setMargin(0);
			if (style.getFlag("title", "position") == 1) {
				g.setFont(style.getFont("title"));
				result += titlePainter.getMinimumSize(g).height;
			}
		}
		return result;
	}

	/**
	 * Builds labels for each scale level until a level is too dense (except for multi-line
	 * layouters), there is no subscale, or the layouter's max level is reached. With
	 * createTickImages the tick marks are drawn during the same pass, at rect.y. Also records
	 * finestVisibleScale as the last level that had marks.
	 */
	private Label[] createLabels(Graphics g, LinearLabelLayouter labelLayouter, Projector projector, Rectangle rect, boolean createTickImages) {
		int l = markLength;
		Font directFont = getFont();
		Font labelFont = getKeyLabelFont();
		ObjectArray labels = new ObjectArray();
		Point graphPoint = new Point();
		tickPoint.set(0, 0);
		Point start = projector.project(originPoint.set(0, 0));
		Point end = projector.project(endPoint.set(1, 1));
		boolean bigStepsOnly = false;
		AxisScale scale = mapper.getScale();
		int lastIdx = 0;
		for (int level = 1; scale != null; level++) {
			int width = end.x - start.x;
			// stop when this scale's ticks are too dense
			if ((double) width / (scale.getMarkCount() + 1) <= minTickSpacing
					&& !(labelLayouter instanceof MultiLineLabelLayouter)) {
				break;
			}
			// Short-circuit order keeps a null subscale from being dereferenced. If the finer
			// level will not carry usable labels, this level uses the direct font instead of the
			// key label font.
			if (scale.getSubScale() == null // no subscale, take major labels
					|| scale.getSubScale().getMarkCount() > 0 // has subscale , but not labeled
					&& scale.getSubScale().getLabelAt(0, chart().getLocale()) == null
					|| (double) (end.x - start.x) / (scale.getSubScale().getMarkCount() + 1) <= minTickSpacing) { // subscale labels too dense
				labelFont = directFont;
			}
			// A jump of more than two marks over the previous level's visible count turns on
			// bigStepsOnly, which halves the tick length and switches to the direct font.
			if (lastIdx != 0 && scale.getMarkCount() > lastIdx + 2) {
				bigStepsOnly = true;
			}
			if (bigStepsOnly) {
				// l is never reset between levels, so halving compounds: markLength 6 becomes 3,
				// then 1, and the floor below keeps it at 1.
				l /= 2;
				labelFont = directFont;
			}
			FontMetrics fm = g.getFontMetrics(labelFont);
			if (l < 1) l = 1;
			if (scale.getMarkCount() != 0) {
				finestVisibleScale = scale;
			}
			int newIndex = 0;
			for (int i = scale.getMarkCount() - 1; i >= 0; i--) {
				tickPoint.x = scale.mapMark(i);
				projector.project(tickPoint, graphPoint);
				String label = scale.getLabelAt(i, chart().getLocale());
				if (graphPoint.x < start.x) {
					break;
				}
				if (graphPoint.x > end.x) {
					continue;
				}
				if (createTickImages) {
					if (getTickOrientation() == TICK_ORIENTATION_BELOW) {
						g.drawLine(graphPoint.x, rect.y, graphPoint.x, rect.y + l);
						if (CHART_DEBUG) {
							g.drawLine(graphPoint.x, rect.y, graphPoint.x, rect.y - l);
						}
					} else {
						g.drawLine(graphPoint.x, rect.y, graphPoint.x, rect.y - l);
					}
				}
				// Counts every mark inside the axis span, labelled or not; this count drives the
				// bigStepsOnly test and the font switch for the next level.
				newIndex++;
				if (label != null) {
					TextPainter painter = new TextPainter();
					// Truncates toward zero: 0.5 rad is about 28.6 degrees and becomes 28.
					int graphicsAngle = (int) (labelRotation * 180 / Math.PI);
					Label newLabel;
					if (labelPaintMode == 8) {
						painter =
							new LadderTextPainter(graphicsAngle);
						painter.setText(label);
						Rectangle bounds =
							((LadderTextPainter) painter).findBounds(
									g,
									new Rectangle(graphPoint.x, rect.y + markLength, 0, 0));
						// For negative rotation the ladder bounds are moved down by their own
						// height.
						if (labelRotation < 0) {
							bounds.y += bounds.height;
						}
						newLabel = new Label(level, bounds, labelFont, label, painter, fm);
					}
					else if (labelPaintMode == 9) {
						painter = new ImageTextPainter(graphicsAngle, chart().container().getComponent().getBackground());
						painter.setText(label);
						Rectangle bounds =
							((ImageTextPainter) painter).findBounds(
									g,
									new Rectangle(graphPoint.x, rect.y + markLength, 0, 0));							
						// The image painter's bounds start at the mark x, so they are shifted left
						// by half their width to centre on it.
						bounds.x -= bounds.width / 2; // recenter rect
						newLabel = new Label(level, bounds, labelFont, label, painter, fm);
					}
					else {
						painter = new LabelTextPainter(label);
						((LabelTextPainter) painter).setDrawDots(getDrawDots());
						((LabelTextPainter) painter).setRotation(labelRotation);
						((LabelTextPainter) painter).setRotationPoint(new Point(graphPoint.x, rect.y + markLength + 1));
						((LabelTextPainter) painter).setRelativePosition(relativeLabelPosition);
						Rectangle preferredSize = ((LabelTextPainter) painter).getPreferedBounds(g, labelFont);
						// clip to clipping bounds
						int toShrinkLeft = Math.max(0, rect.x - preferredSize.x);
						int toShrinkRight = Math.max(0, (preferredSize.x + preferredSize.width) - (rect.x + rect.width));
						preferredSize.x = preferredSize.x + toShrinkLeft;
						preferredSize.width = preferredSize.width - (toShrinkLeft + toShrinkRight);
						newLabel = new Label(level, preferredSize, labelFont, label, painter, fm);
					}
					labels.addElement(newLabel);
				}
			}
			// next level uses half-length marks when the tick count grew
			bigStepsOnly = newIndex > lastIdx && (lastIdx != 0 || newIndex > 1);
			lastIdx = newIndex;
			if (level + 1 > labelLayouter.getMaxLevel()) break;
			scale = scale.getSubScale();
			// After a level with more than two visible marks, every deeper level uses the direct
			// font.
			if (lastIdx > 2) labelFont = directFont;
		}
		Label[] result = new Label[labels.size()];
		labels.toArray(result);
		// The layouter positions the labels in place; drawLabels skips null entries in the result.
		labelLayouter.layout(result);
		return result;
	}

	public Axis2D.Label[] getVisibleLabels() {
		return visibleLabels;
	}

	/**
	 * One axis label with its scale level, pixel bounds and painter. For LabelTextPainter labels
	 * the rotation pivot moves with the bounds and defines the label's position.
	 */
	public static class Label extends Axis2D.Label {

		int level;

		Rectangle bounds;

		TextPainter painter;

		FontMetrics fontMetrics;

		/**
		 * Starts as the initial bounds width and changes only through setPreferredWidth.
		 */
		int preferredWidth;

		int hidden = 0;

		Label(int level, Rectangle bounds, Font fnt, String lbl, TextPainter painter, FontMetrics fontMetrics) {
			super(lbl, fnt);
			this.bounds = bounds;
			this.level = level;
			this.painter = painter;
			this.fontMetrics = fontMetrics;
			preferredWidth = bounds.width;
		}

		public void setPreferredWidth(int w) {
			preferredWidth = w;
		}

		/**
		 * Centres the bounds on xStart and moves the pivot by the same offset: x=100, width 40,
		 * xStart=150 give offset 30, bounds.x=130 and the pivot 30 further right.
		 */
		public void moveTo(int xStart) {
			int offset = xStart - bounds.width / 2 - bounds.x;
			if(painter instanceof LabelTextPainter) {
				Point pivot = ((LabelTextPainter)painter).getRotationPoint();
				if(pivot != null) pivot.x += offset;
			}
			bounds.x = xStart - bounds.width / 2;
		}

		/**
		 * Puts the top edge at yStart and moves the pivot by the same vertical offset.
		 */
		public void moveToY(int yStart) {
			int offset = yStart - bounds.y;
			if(painter instanceof LabelTextPainter) {
				Point pivot = ((LabelTextPainter)painter).getRotationPoint();
				if(pivot != null) pivot.y += offset;
			}
			bounds.y = yStart;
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

		/**
		 * Uses the pivot x when a LabelTextPainter has one, otherwise the bounds' centre.
		 */
		public int position() {
			if(painter instanceof LabelTextPainter && ((LabelTextPainter)painter).getRotationPoint() != null)
				return ((LabelTextPainter)painter).getRotationPoint().x;
			else
				return bounds.x + bounds.width / 2;
		}

		public int startPos() {
			return bounds.x;
		}

		/**
		 * Inclusive: the last pixel column covered, so width 40 at x=100 ends at 139.
		 */
		public int endPos() {
			return bounds.x + bounds.width - 1;
		}

		/**
		 * Only LabelTextPainter labels have a polygon area; ladder and image labels return null.
		 */
		public Polygon fullLabelArea() {
			if (!(painter instanceof LabelTextPainter))
				return null;
			return ((LabelTextPainter) painter).getFullArea(fontMetrics);
		}

		public Rectangle getBounds() {
			return bounds == null ? new Rectangle() : bounds;
		}
	}

	/** The axis this one is stacked with in an exported chart description, or null. */
	private Axis2DX stackAxis;

	public void setStackAxis2DX(Axis2DX axis) {
		stackAxis = axis;
	}

	public Axis2DX getStackAxis2DX() {
		return stackAxis;
	}

	/** This axis is drawn below the plot. */
	public boolean isAlignTop() {
		return false;
	}
}
