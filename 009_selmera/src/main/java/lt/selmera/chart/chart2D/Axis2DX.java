/*
 * Lays out and paints a horizontal chart axis: the axis line, tick marks, labels for each nested
 * scale level, an optional title and an end arrow. prepare measures the height the axis needs by
 * running the label layout against the whole chart bounds through a throwaway projector. draw
 * projects the axis ends through a projector narrowed to the mapper's projection range, configures
 * a cloned layouter, then calls drawTitle, drawLabels and drawArrow in that order. layoutLabels is
 * the shared core: it walks the scale and its sub-scales, builds a Label for each non-null mark
 * label, optionally draws ticks and hands the array to the layouter. Fields such as markHeight,
 * rightInset, axisHeight and the reusable Point2D objects are written in one pass and read by
 * later ones, so prepare has to run before draw.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.ImageTextPainter;
import lt.selmera.chart.util.LabelTextPainter;
import lt.selmera.chart.util.LadderTextPainter;
import lt.selmera.chart.util.LinkComponentBase;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

public class Axis2DX extends Axis2D {

	public static final int TICK_ORIENTATION_BELOW = 0;

	public static final int TICK_ORIENTATION_ABOVE = 1;

	public static final int TITLE_ALIGNMENT_LEFT = 2;

	public static final int TITLE_ALIGNMENT_CENTER = 3;

	public static final int TITLE_ALIGNMENT_RIGHT = 4;

	public static final int TITLE_ALIGNMENT_TOP = 5;

	public static final int TITLE_ALIGNMENT_BOTTOM = 6;

	/**
	 * Read by drawTitle only when the title position flag is not 0; unknown values fall back to
	 * centred.
	 */
	protected int horizontalTitleAlignment = TITLE_ALIGNMENT_CENTER;

	protected int verticalTitleAlignment = TITLE_ALIGNMENT_CENTER;

	/**
	 * Both row counts are normalised by orderRowCounts in prepare; maxRowCount multiplies the
	 * measured height of one label row.
	 */
	protected int minRowCount = 1;

	protected int maxRowCount = 1;

	/**
	 * Radians, limited to the range -PI/2..PI/2 by setLabelsRotation.
	 */
	protected double labelRotation = 0;

	/**
	 * Tallest label height from the most recent computeMaxRotatedLabelHeight run; it places a
	 * title that sits below the labels.
	 */
	protected int maxRotatedLabelHeight;

	/**
	 * Screen y of the axis line, set from outside; the arrow and the title are placed relative to
	 * it.
	 */
	private int mappedValueCoord = 0;

	/**
	 * When true, ticks are shifted down by getHeight() - getTitleHeight(g) + markHeight and the
	 * rows of multi-level labels are mirrored.
	 */
	protected boolean alignTop;

	/**
	 * Half the width of the last label plus one when drawLastLabel is set, otherwise 0; reported
	 * through getPreferredInsets.
	 */
	protected int rightInset = 0;

	/**
	 * 8 selects LadderTextPainter, 9 selects ImageTextPainter, and any other value selects
	 * LabelTextPainter; 7 also turns on clamping of multi-level labels after layout.
	 */
	private int labelPaintMode = 7;

	private TextPainter titlePainter;

	private int axisHeight;

	/**
	 * Width of a space in the key label font; used both as tick length and as the gap between the
	 * axis and its labels.
	 */
	private int markHeight;

	/**
	 * These three points are reused scratch values passed to the projector; every projection
	 * overwrites them, so no method may rely on their contents after another call.
	 */
	private Point2D markPoint = new Point2D(0, 0);

	private Point2D originPoint = new Point2D(0, 0);

	private Point2D endPoint = new Point2D(0, 0);

	/**
	 * Clamped to -1..1 and passed to each LabelTextPainter.
	 */
	private float relativeLabelPosition;

	private boolean drawLastLabel = false;

	/**
	 * Null until drawLabels has run once.
	 */
	private Axis2D.Label[] visibleLabels;

	private Axis2DX stackAxis = null;

	public Axis2DX(AxisMapper mapper) {
		super(mapper);
	}

	public void setTickOrientation(int orientation) {
		style.setFlag("tick", "orientation", orientation);
	}

	/**
	 * Both limits are inclusive: PI/4 is accepted, while 2.0 radians (more than about 1.5708) is
	 * rejected.
	 */
	public void setLabelsRotation(double radians)
			throws IllegalArgumentException {
		if (radians > Math.PI / 2 || radians < -Math.PI / 2) {//NOSONAR
			throw new IllegalArgumentException(
					"Axis labels can't be rotated by more than 90 degrees");
		}
		labelRotation = radians;
	}

	/**
	 * No validation here; values below 1 are raised by orderRowCounts when prepare runs.
	 */
	public void setMinRowCount(int count) {
		minRowCount = count;
	}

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
	 * Leaves axisHeight at its earlier value (0 at first) when no chart is attached.
	 */
	public void prepare(Graphics g) {
		if (chart() == null) {
			return;
		}
		orderRowCounts();
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		// markHeight has to be set before any layout pass, because layoutLabels copies it as its
		// starting tick length.
		markHeight = g.getFontMetrics(getKeyLabelFont()).stringWidth(" ");
		// A multi-level layouter reports its own preferred height; the other layouters are sized
		// as tick gap above and below plus the tallest rotated label, times the row count.
		if (getLabelLayout() instanceof MultiLevelLabelLayouter) {
			int labelHeight = measureLabelHeight(g);
			axisHeight = 2 * markHeight + labelHeight;
			if (LinkComponentBase.flowFlag != 0) {
				maxRotatedLabelHeight = computeMaxRotatedLabelHeight(g);
				axisHeight = 2 * markHeight + maxRotatedLabelHeight;
				axisHeight *= maxRowCount;
			}
		} else {
			maxRotatedLabelHeight = computeMaxRotatedLabelHeight(g);
			axisHeight = 2 * markHeight + maxRotatedLabelHeight;
			axisHeight *= maxRowCount;
		}

		// Only a title in position 1 adds to the height; in position 0 it sits beside the labels
		// and takes no extra rows.
		if (title != null) {
			titlePainter = new TextPainter(title);
			titlePainter.setMargin(0);
			if (style.getFlag("title", "position") == 1) {
				g.setFont(style.getFont("title"));
				axisHeight += titlePainter.getMinimumSize(g).height;
			}
		}
	}

	/**
	 * Returns a clone, so narrowing the area does not re-set the chart's own projector. The left
	 * edge is counted back from the right: for an area x=100, width=400 and a projection range
	 * 0.25..0.75, x = 100 + 400 - 300 = 200 and width = 400 * 0.5 = 200.
	 */
	public Projector getProjector() {
		Projector projector = (Projector) chart().projector().clone();
		if (mapper != null) {
			Rectangle projArea = projector.getProjectionArea();
			projArea.x = (int) Math.round(projArea.x + projArea.width
					- (projArea.width * mapper.getProjectionRange()
							.getMaximum()));
			projArea.width = (int) Math.round(projArea.width
					* (mapper.getProjectionRange().getMaximum() - mapper
							.getProjectionRange().getMinimum()));
			projector.setProjectionArea(projArea);
		}
		return projector;
	}

	/**
	 * Rotated labels are not drawn at all with a multi-line layouter.
	 */
	public void drawLabels(Graphics g, LinearLabelLayouter layouter) {
		if (layouter instanceof MultiLineLabelLayouter
				&& labelRotation != 0)
			return;

		chart().validate(g);
		if (style.getForeground("ticks") == null) {
			g.setColor(style.getForeground());
		} else {
			g.setColor(style.getForeground("ticks"));
		}
		Projector projector = getProjector();
		Rectangle bounds = getBounds();
		if (alignTop) {
			// With alignTop the label band moves up by the axis height minus the title height plus
			// one mark height.
			bounds.y -= getHeight() - getTitleHeight(g) + markHeight;
		}
		Axis2DX.Label labels[] = layoutLabels(g, layouter, projector, bounds,
				true);
		Axis2DX.Label lastLabel = null;
		// layoutLabels is called with doPaintMarks true, and multi-line and multi-level layouters
		// then get a further tick pass over the laid-out labels.
		if (layouter instanceof MultiLineLabelLayouter) {
			drawTicks(labels, g);
		}
		if (layouter instanceof MultiLevelLabelLayouter) {
			drawLevelTicks(labels, g);
		}

		g.setColor(style.getForeground("label"));

		//Reverse the order of levels
		if (alignTop && layouter instanceof MultiLevelLabelLayouter) {
			// Mirrors each label row inside the occupied band: y becomes max - y + min, so rows at
			// 10, 30 and 50 move to 50, 30 and 10. The rotation point is moved along because
			// LabelTextPainter draws from it.
			int max = Integer.MIN_VALUE;
			int min = Integer.MAX_VALUE;
			for (int i = 0; i < labels.length; i++) {
				lastLabel = labels[i];
				if (LinkComponentBase.flowFlag != 0)
					break;
				if (lastLabel != null) {
					if (min > labels[i].getBounds().y) {
						min = labels[i].getBounds().y;
					}
					if (max < labels[i].getBounds().y) {
						max = labels[i].getBounds().y;
					}
				}
			}
			for (int i = 0; i < labels.length; i++) {
				lastLabel = labels[i];
				if (LinkComponentBase.flowFlag != 0)
					break;
				if (lastLabel != null) {
					labels[i].getBounds().y = max
							- labels[i].getBounds().y + min;
					// This cast assumes that every label was built with LabelTextPainter.
					int x = ((LabelTextPainter) labels[i].painter)
							.getRotationPoint().x;
					((LabelTextPainter) labels[i].painter)
							.setRotationPoint(new Point(x, labels[i]
									.getBounds().y));
				}
			}
		}
		
		for (int i = 0; i < labels.length; i++) {
			lastLabel = labels[i];
			if (LinkComponentBase.flowFlag != 0)
				break;
			if (lastLabel != null) {
				labels[i].paint(g);
			}
		}
		// Kept for getVisibleLabels, including null entries the layouter may have left.
		visibleLabels = labels;
	}

	public void draw(Graphics g) {
		Rectangle bounds = getBounds();
		if (!g.getClipBounds().intersects(bounds)) {
			return; // no need to do anything
		}
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		// draw axis line
		Projector projector = getProjector();
		// Projecting (0,0) and (1,1) gives the left and right screen ends of the axis; only their
		// x values are used, and the line is drawn at mappedValueCoord.
		Point origin = projector.project(originPoint.set(0, 0));
		Point end = projector.project(endPoint.set(1, 1));
		Graphics2DFallback.strategy.setStroke(g, style.getStroke());
		Color col = style.getForeground("axis");
		g.setColor(col == null ? style.getForeground() : col);

		g.drawLine(origin.x, mappedValueCoord, end.x, mappedValueCoord);
		Graphics2DFallback.strategy.setStroke(g, null);
		// The clone keeps the visible-range and width settings below from persisting in the shared
		// layouter.
		LinearLabelLayouter layouter = (LinearLabelLayouter) getLabelLayout()
				.clone();

		// Multi-level labels are limited to the projected axis span; other layouters may use the
		// full axis bounds.
		if (layouter instanceof MultiLevelLabelLayouter) {
			layouter.setVisibleRange(origin.x, end.x);
			if (LinkComponentBase.flowFlag != 0)
				layouter.setVisibleRange(bounds.x, bounds.x + bounds.width);
		} else {
			layouter.setVisibleRange(bounds.x, bounds.x + bounds.width);
		}

		if (layouter instanceof MultiLineLabelLayouter) {
			((MultiLineLabelLayouter) layouter).setMinRowCount(minRowCount);
			((MultiLineLabelLayouter) layouter).setMaxRowCount(maxRowCount);

			// The preferred label width is the screen gap between the first two marks: if mark 1
			// projects to x=180 and mark 0 to x=140, labels get 40 px. The value is negative when
			// the marks run right to left.
			AxisScale scale = mapper.getScale();
			if (scale.getMarkCount() >= 2) {
				double a = scale.mapMark(0);
				double b = scale.mapMark(1);
				Point b1 = projector.project(originPoint.set(b, 0));
				Point b2 = projector.project(endPoint.set(a, 1));
				int preferHorSpace = b1.x - b2.x;
				((MultiLineLabelLayouter) layouter)
						.setPreferredLabelWidth(preferHorSpace);
			}
		}
		// The title is drawn first because in position 0 it narrows the layouter's visible range
		// to leave room for itself.
		drawTitle(g, layouter);
		drawLabels(g, layouter);
		drawArrow(g);
	}

	protected int getMarkHeight() {
		return markHeight;
	}

	/**
	 * Walks the marks from last to first, so it can stop at the first mark left of the axis start
	 * and skip marks right of the end. counter caps the number of ticks at the number of labels,
	 * and only marks with a label get a tick.
	 */
	protected void drawTicks(LinearLabelLayouter.Label[] labels, Graphics g) {
		int markSize = markHeight;
		int counter = 0;
		Point location = new Point();
		markPoint.set(0, 0);

		Projector projector = getProjector();
		Point origin = projector.project(originPoint.set(0, 0));
		Point end = projector.project(endPoint.set(1, 1));

		AxisScale scale = mapper.getScale();
		if (style.getForeground("ticks") == null) {
			g.setColor(style.getForeground());
		} else {
			g.setColor(style.getForeground("ticks"));
		}
		int level = 1;
		while (scale != null) {
			for (int i = scale.getMarkCount() - 1; i >= 0; --i) {
				markPoint.x = scale.mapMark(i);
				projector.project(markPoint, location);
				String str = scale.getLabelAt(i, chart().getLocale());
				if (location.x < origin.x) {
					break;
				}
				if (location.x > end.x) {
					continue;
				}
				if (str != null && counter < labels.length) {
					if (alignTop) {
						// Each getTitleHeight call also recomputes markHeight and rebuilds
						// titlePainter.
						if (getTickOrientation() == TICK_ORIENTATION_BELOW) {
							g.drawLine(location.x,
									location.y
											+ (getHeight()
													- getTitleHeight(g) + markHeight),
									location.x,
									location.y
											+ (getHeight()
													- getTitleHeight(g) + markHeight)
											+ markSize);
						} else {
							g.drawLine(location.x, location.y
									+ (getHeight() - getTitleHeight(g) + markHeight),
									location.x, location.y
											+ (getHeight() - getTitleHeight(g) + markHeight)
											- markSize);
						}
					} else {
						if (getTickOrientation() == TICK_ORIENTATION_BELOW) {
							g.drawLine(location.x, location.y, location.x,
									location.y + markSize);
							if (LinkComponentBase.flowFlag != 0) {
								g.drawLine(location.x, location.y,
										location.x, location.y - markSize);
							}
						} else {
							g.drawLine(location.x, location.y, location.x,
									location.y - markSize);
						}
					}
					counter++;
				}
			}
			// Goes on to the finer sub-scale, if there is one.
			scale = scale.getSubScale();
			level++;
			if (LinkComponentBase.flowFlag != 0) {
				break;
			}
		}
	}

	/**
	 * Draws one tick per labelled mark, from the axis down to the top of that level's label row,
	 * so each tick spans the rows of the coarser levels.
	 */
	private void drawLevelTicks(LinearLabelLayouter.Label[] labels, Graphics g) {
		Point location = new Point();
		markPoint.set(0, 0);

		Projector projector = getProjector();
		Point origin = projector.project(originPoint.set(0, 0));
		Point end = projector.project(endPoint.set(1, 1));

		AxisScale scale = mapper.getScale();
		if (style.getForeground("ticks") == null) {
			g.setColor(style.getForeground());
		} else {
			g.setColor(style.getForeground("ticks"));
		}
		int i = 0;
		MultiLevelLabelLayouter layouter = (MultiLevelLabelLayouter) getLabelLayout();
		int level = 1;
		while (scale != null) {
			int dx = end.x - origin.x;
			// Average spacing of this level: 400 px with 79 marks gives 5 px; once that is at or
			// below minTickSpacing, this level and every finer one are skipped.
			double a = (double) dx / (scale.getMarkCount() + 1);
			if (a <= minTickSpacing) {
				break;
			}
			int topPos;
			for (i = scale.getMarkCount() - 1; i >= 0; --i) {
				markPoint.x = scale.mapMark(i);
				projector.project(markPoint, location);
				if (location.x < origin.x) {
					break;
				}
				if (location.x > end.x) {
					continue;
				}
				String str = scale.getLabelAt(i, chart().getLocale());
				topPos = layouter.getTopPos(level);
				// A topPos of -1 means the layouter has no row for this level.
				if (str == null || topPos == -1) {
					continue;
				}
				// Ticks are drawn only when orientation and alignment agree: below for a bottom
				// axis, above for a top-aligned axis.
				if (getTickOrientation() == TICK_ORIENTATION_BELOW && !alignTop
						|| getTickOrientation() == TICK_ORIENTATION_ABOVE && alignTop) {
					if (!alignTop) {
						g.drawLine(location.x, location.y, location.x,
								topPos - 1);
					} else {
						// For a top-aligned axis the row position is mirrored against the chart
						// height, then measured from the axis bounds.
						int newY = chart().getHeight() - location.y - topPos - 1;
						g.drawLine(location.x, getBounds().y, location.x, newY
								+ getBounds().y);
						if (LinkComponentBase.flowFlag != 0) {
							g.drawLine(location.x, location.y, location.x,
									topPos - 1);
						}
					}
				}
			}
			scale = scale.getSubScale();
			level++;
			if (LinkComponentBase.flowFlag != 0) {
				break;
			}
		}
	}

	/**
	 * Returns -1 for layouters that are not multi-level; prepare calls it only in the multi-level
	 * case.
	 */
	private int measureLabelHeight(Graphics g) {
		if (!(getLabelLayout() instanceof MultiLevelLabelLayouter)) {
			return -1;
		}
		MultiLevelLabelLayouter layouter = (MultiLevelLabelLayouter) getLabelLayout()
				.clone();
		Rectangle bounds = chart().getBounds();
		layouter.setVisibleRange(bounds.x, bounds.x + bounds.width);
		// Lays out against the whole chart with a fresh projector and without drawing marks, so
		// the height does not depend on where the axis ends up.
		SimpleProjector2D proj = new SimpleProjector2D();
		proj.setProjectionArea(bounds);
		layoutLabels(g, layouter, proj, bounds, false);
		return layouter.getPreferredHeight();
	}

	public void setHorizontalTitleAlignment(int align) {
		horizontalTitleAlignment = align;
	}

	public int getHorizontalTitleAlignment() {
		return horizontalTitleAlignment;
	}

	public void setVerticalTitleAlignment(int align) {
		verticalTitleAlignment = align;
	}

	public int getVerticalTitleAlignment() {
		return verticalTitleAlignment;
	}

	/**
	 * Values outside the range are clamped, so 1.5 becomes 1.
	 */
	public void setRelativeLabelPosition(float value) {
		if (value < -1F) {
			value = -1F;
		}
		if (value > 1F) {
			value = 1F;
		}
		relativeLabelPosition = value;
	}

	protected void drawTitle(Graphics g, LinearLabelLayouter layouter) {
		if (title == null) {
			return;
		}
		g.setFont(style.getFont("title"));
		g.setColor(style.getColor("title") == null ? style.getForeground()
				: style.getColor("title"));
		Rectangle bounds = getBounds();
		// Position 0: the title goes at the right end of the label band, and the layouter's
		// visible range shrinks by the title width so labels stay clear of it.
		if (style.getFlag("title", "position") == 0) {
			if (alignTop) {
				bounds.y = mappedValueCoord - getHeight() + markHeight
						+ getTitleHeight(g);
				if (LinkComponentBase.flowFlag != 0) {
					bounds.y = mappedValueCoord + markHeight + getHeight() / 2
							- getTitleHeight(g);
				}
			} else {
				bounds.y = mappedValueCoord + markHeight + getHeight() / 2
						- getTitleHeight(g);
			}
			// titlePainter is not null here, because getTitleHeight has just rebuilt it for the
			// non-null title.
			bounds.height = getTitleHeight(g);

			int titleWidth = titlePainter.getMinimumSize(g).width;
			layouter.setVisibleRange(bounds.x, bounds.x + bounds.width
					- titleWidth);
			// The alignments must be set after the last getTitleHeight call, since that call
			// replaces titlePainter and drops earlier settings.
			titlePainter.setHorizontalAlignment(3);
			titlePainter.setVerticalAlignment(1);
		} else {
			// Any other position: the title goes below the tallest label and spans the projected
			// axis width.
			if (alignTop) {
				bounds.y = mappedValueCoord - getHeight();
				if (LinkComponentBase.flowFlag != 0) {
					bounds.y = mappedValueCoord
							+ computeMaxRotatedLabelHeight(g);
				}
			} else {
				bounds.y = mappedValueCoord + computeMaxRotatedLabelHeight(g);
			}
			bounds.height = getTitleHeight(g) - markHeight;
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
			// Vertical alignment moves the box by font-metric amounts instead of setting the
			// painter; only an unknown value changes the painter's vertical alignment.
			switch (verticalTitleAlignment) {
			case TITLE_ALIGNMENT_TOP:
				bounds.y -= fm.getLeading();
				break;
			case TITLE_ALIGNMENT_CENTER:
				bounds.y += (fm.getDescent() + 2 * fm.getLeading()) / 2;
				break;
			case TITLE_ALIGNMENT_BOTTOM:
				bounds.y += fm.getDescent() + fm.getLeading();
				break;
			default:
				titlePainter.setVerticalAlignment(3);
				break;
			}
			Projector projector = getProjector();
			Point origin = projector.project(originPoint.set(0, 0));
			Point end = projector.project(endPoint.set(1, 1));
			bounds.x = origin.x;
			bounds.width = end.x - origin.x;

		}
		titlePainter.paint(g, bounds);
	}

	/**
	 * For example, min 0 and max 0 become 1 and 1, and min 3 with max 2 becomes min 3, max 3.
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
	 * Runs a non-drawing layout over the chart bounds and takes the tallest label box, stopping
	 * the scan early when LinkComponentBase.flowFlag is non-zero; the result is also stored in the
	 * field.
	 */
	private int computeMaxRotatedLabelHeight(Graphics g) {
		Rectangle bounds = chart().getBounds();
		LinearLabelLayouter layouter = (LinearLabelLayouter) getLabelLayout()
				.clone();
		layouter.setVisibleRange(bounds.x, bounds.x + bounds.width);

		SimpleProjector2D proj = new SimpleProjector2D();
		proj.setProjectionArea(bounds);
		Axis2DX.Label labels[] = layoutLabels(g, layouter, proj, bounds,
				false);
		int height = 0;
		for (int i = 0; i < labels.length; i++) {
			if (labels[i] == null) {
				continue;
			}
			int h = labels[i].endPosY() - labels[i].startPosY();
			height = Math.max(h, height);
			if (LinkComponentBase.flowFlag != 0)
				break;
		}
		maxRotatedLabelHeight = height;
		return height;
	}

	/**
	 * Returns the tick gap plus the title's minimum height when the title is in position 1. It
	 * also sets the rendering hints and resets markHeight and titlePainter, so every call has side
	 * effects.
	 */
	public int getTitleHeight(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		markHeight = g.getFontMetrics(getKeyLabelFont()).stringWidth(" ");
		int h = markHeight;

		if (title != null) {
			titlePainter = new TextPainter(title);
			titlePainter.setMargin(0);
			if (style.getFlag("title", "position") == 1) {
				g.setFont(style.getFont("title"));
				h += titlePainter.getMinimumSize(g).height;
			}
		}
		return h;
	}

	/**
	 * Returns labels in the order they were found, last mark first and coarsest scale first, after
	 * the layouter has positioned them. Ticks are drawn only when doPaintMarks is true.
	 */
	private Axis2DX.Label[] layoutLabels(Graphics g,
			LinearLabelLayouter layouter, Projector projector, Rectangle bounds,
			boolean doPaintMarks) {
		// A local copy, so the halving below shortens ticks only inside this call; this.markHeight
		// stays the label anchor offset.
		int markHeight = this.markHeight;
		Font font = getFont();
		Font labelFont = getKeyLabelFont();
		ObjectArray labels = new ObjectArray();

		Point location = new Point();
		markPoint.set(0, 0);
		Point origin = projector.project(originPoint.set(0, 0));
		Point end = projector.project(endPoint.set(1, 1));
		boolean labelDraw = false;
		// number of visible dots of previous scale;
		int lastCount = 0;
		int level = 1;
		for (AxisScale sc = mapper.getScale(); sc != null; sc = sc.getSubScale()) {
			int markCount = sc.getMarkCount();
			double factor = (end.x - origin.x) / (markCount + 1.0D);
			// A level whose average mark spacing is at or below minTickSpacing ends the walk,
			// except with a multi-line layouter.
			if (0 >= Double.compare(factor, minTickSpacing)
					&& !(layouter instanceof MultiLineLabelLayouter
							))
				break;
			// The regular font replaces the key label font when this is the finest scale, when the
			// next scale's first label is null, or when the next scale is too dense to show.
			if (sc.getSubScale() == null
					|| sc.getSubScale().getMarkCount() > 0
					&& sc.getSubScale().getLabelAt(0, chart().getLocale()) == null
					|| (end.x - origin.x)
							/ (sc.getSubScale().getMarkCount() + 1.0D) <= minTickSpacing) {
				labelFont = font;
			}
			// A sharp rise in density marks a minor level: with lastCount 4, a count of 7 or more
			// sets labelDraw.
			if (lastCount != 0 && markCount > lastCount + 2) {
				labelDraw = true;
			}
			if (labelDraw) {
				// shorter ticks and the regular font
				markHeight /= 2;
				labelFont = font;
			}

			FontMetrics fm = g.getFontMetrics(labelFont);
			if (markHeight < 1) {
				markHeight = 1;
			}

			if (markCount != 0) {
				finestVisibleScale = sc;
			}
			int labelCount = 0;
			// Runs from markCount down to -1; the two outer indices are kept only for multi-level
			// date scales and skipped otherwise.
			for (int i = markCount; i >= -1; --i) {
				// the outer marks are only used by multi-level date scales
				if (!(layouter instanceof MultiLevelLabelLayouter
						&& sc instanceof DateAxisMapper.DateScale)) {
					if (i == -1 || i == markCount) {
						continue;
					}
				}

				markPoint.x = sc.mapMark(i);
				projector.project(markPoint, location);
				// Align and paint the label:
				String str = sc.getLabelAt(i, chart().getLocale());
				if (str != null) {
					int markPos = location.x;
					// reserve room on the right for the last label
					if (fm.stringWidth(str) / 2 + 1 >= rightInset && drawLastLabel) {
						rightInset = fm.stringWidth(str) / 2 + 1;
						if (LinkComponentBase.flowFlag != 0) {
							rightInset = 0;
						}
					} else if (!drawLastLabel)
						rightInset = 0;

					TextPainter tp = new TextPainter();
					// Whole degrees for the painters that take them: PI/4 gives 45.
					int degs = (int) (labelRotation * 180 / Math.PI);
					Axis2DX.Label label;

					if (labelPaintMode == 8) {
						tp = new LadderTextPainter(degs);
						tp.setText(str);
						Rectangle lBounds = ((LadderTextPainter) tp)
								.findBounds(g, new Rectangle(markPos,
										bounds.y + this.markHeight, 0, 0));
						if (labelRotation < 0) {
							// With negative rotation the ladder text hangs upward, so its box is
							// shifted down by its own height.
							lBounds.y += lBounds.height;
						}
						label = new Axis2DX.Label(level, lBounds, labelFont, str, tp, fm);
					} else if (labelPaintMode == 9) {
						tp = new ImageTextPainter(degs, chart().container()
								.getComponent() != null ? chart().container()
								.getComponent().getBackground() : null);
						tp.setText(str);
						g.setFont(labelFont);
						Rectangle lBounds = ((ImageTextPainter) tp).findBounds(g, new Rectangle(
								markPos, bounds.y + this.markHeight, 0, 0));
						// Centres the image label on the mark.
						lBounds.x -= lBounds.width / 2;
						label = new Axis2DX.Label(level, lBounds, labelFont, str, tp, fm);
					} else {
						tp = new LabelTextPainter(str);
						((LabelTextPainter) tp).setDrawDots(getDrawDots());
						((LabelTextPainter) tp)
								.setRotation(labelRotation);
						((LabelTextPainter) tp)
								.setRotationPoint(new Point(markPos, bounds.y
										+ this.markHeight + 1));
						((LabelTextPainter) tp)
								.setRelativePosition(relativeLabelPosition);
						Rectangle lBounds = ((LabelTextPainter) tp)
								.getPreferedBounds(g, labelFont);
						// Labels are clipped to the axis bounds: with bounds 0..500, a label at
						// x=-10 with width 60 gets leftDelta 10 and becomes x=0, width 50.
						if (!(layouter instanceof MultiLevelLabelLayouter)) { 
							int leftDelta = Math.max(0, bounds.x - lBounds.x);
							int rightDelta = Math.max(0, (lBounds.x + lBounds.width) - (bounds.x + bounds.width));
							lBounds.x += leftDelta;
							lBounds.width -= Math.max(0, leftDelta + rightDelta);
						}
						label = new Axis2DX.Label(level, lBounds, labelFont, str, tp, fm);
					}
					labels.addElement(label);
				}

				// The label has already been added, so a mark just outside the span still
				// contributes a label; only its tick and its count are skipped.
				if (location.x < origin.x) {
					break;
				}
				if (location.x > end.x) {
					continue;
				}
				if (doPaintMarks) {
					if (alignTop) {
						if (getTickOrientation() == TICK_ORIENTATION_BELOW) {
							g.drawLine(location.x, bounds.y
									+ (getHeight() - getTitleHeight(g) + this.markHeight),
									location.x, bounds.y
											+ (getHeight() - getTitleHeight(g) + this.markHeight)
											+ markHeight + 1);
						} else {
							g.drawLine(location.x, bounds.y
									+ (getHeight() - getTitleHeight(g) + this.markHeight),
									location.x, bounds.y
											+ (getHeight() - getTitleHeight(g) + this.markHeight)
											- markHeight - 1);
						}
					} else {
						if (getTickOrientation() == TICK_ORIENTATION_BELOW) {
							g.drawLine(location.x, bounds.y, location.x,
									bounds.y + markHeight + 1);
							if (LinkComponentBase.flowFlag != 0) {
								g.drawLine(location.x, bounds.y,
										location.x, bounds.y - markHeight - 1);
							}
						} else {
							g.drawLine(location.x, bounds.y, location.x,
									bounds.y - markHeight - 1);
						}
					}
				}

				labelCount++;
			}
			// Decides the next level's style: going from 0 to 5 labels, or from 3 to 12, sets
			// labelDraw, which halves the next ticks and switches to the regular font.
			labelDraw = labelCount > lastCount && (lastCount != 0 || labelCount > 1);
			lastCount = labelCount;
			// Never goes deeper than the layouter's maximum level.
			if (level + 1 > layouter.getMaxLevel()) {
				break;
			}
			level++;
			if (LinkComponentBase.flowFlag != 0){
				break;
			}
			if (labelCount > 2) {
				labelFont = font;
			}
		}

		Axis2DX.Label[] labs = new Axis2DX.Label[labels.size()];
		labels.toArray(labs);
		layouter.layout(labs);

		// Multi-level labels in mode 7 are clamped only after layout(), while other layouters'
		// labels were clamped as each was built.
		if (layouter instanceof MultiLevelLabelLayouter
				&& labelPaintMode == 7) {
			for (int i = 0; i < labs.length; i++) {
				if (LinkComponentBase.flowFlag != 0)
					return labs;
				if (labs[i] != null) {
					Rectangle lBounds = labs[i].getBounds();
					int leftDelta = Math.max(0, bounds.x - lBounds.x);
					int rightDelta = Math.max(0, (lBounds.x + lBounds.width)
							- (bounds.x + bounds.width));
					lBounds.x += leftDelta;
					lBounds.width -= Math.max(0, leftDelta + rightDelta);
				}
			}
		}
		return labs;
	}

	/**
	 * Null before the first drawLabels call.
	 */
	public Axis2D.Label[] getVisibleLabels() {
		return visibleLabels;
	}

	public void setMappedValueCoord(int c) {
		mappedValueCoord = c;
	}

	public int getMappedValueCoord() {
		return mappedValueCoord;
	}

	public void setStackAxis2DX(Axis2DX a) {
		stackAxis = a;
	}

	public Axis2DX getStackAxis2DX() {
		return stackAxis;
	}

	/**
	 * Draws a chevron pointing right at the projected axis end: two 10 px strokes back to 2 px
	 * above and 2 px below mappedValueCoord.
	 */
	protected void drawArrow(Graphics g) {
		if (showArrow) {
			Projector projector = getProjector();
			projector.project(endPoint.set(0, 0));
			Point pA = projector.project(endPoint.set(1, 1));
			Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
			Graphics2DFallback.strategy.setStroke(g, style.getStroke());
			Color col = style.getForeground("axis");
			g.setColor(col == null ? style.getForeground() : col);

			if (alignTop) {
				g.drawLine(pA.x, mappedValueCoord, pA.x - 10, mappedValueCoord
						- 2);
				g.drawLine(pA.x, mappedValueCoord, pA.x - 10, mappedValueCoord
						+ 2);
				if (LinkComponentBase.flowFlag != 0) {
					g.drawLine(pA.x, mappedValueCoord, pA.x - 10,
							mappedValueCoord - 2);
					g.drawLine(pA.x, mappedValueCoord, pA.x - 10,
							mappedValueCoord + 2);
				}
			} else {
				g.drawLine(pA.x, mappedValueCoord, pA.x - 10, mappedValueCoord
						- 2);
				g.drawLine(pA.x, mappedValueCoord, pA.x - 10, mappedValueCoord
						+ 2);
			}
			Graphics2DFallback.strategy.setStroke(g, null);
		}
	}

	public Insets getPreferredInsets() {
		return new Insets(0, 0, 0, rightInset);
	}

	public void setDrawLastLabel(boolean drawLastLabel) {
		this.drawLastLabel = drawLastLabel;
	}

	public boolean isDrawLastLabel() {
		return drawLastLabel;
	}

	public boolean isAlignTop() {
		return alignTop;
	}

	public static class Label extends Axis2D.Label {

		int level;

		Rectangle bounds;

		TextPainter painter;

		FontMetrics fontMetrics;

		int preferredWidth;

		int spacing = 0;

		/**
		 * preferredWidth starts at the initial bounds width.
		 */
		Label(int level, Rectangle bounds, Font font, String text,
				TextPainter painter, FontMetrics fontMetrics) {
			super(text, font);
			this.bounds = bounds;
			this.level = level;
			this.painter = painter;
			this.fontMetrics = fontMetrics;
			preferredWidth = bounds.width;
		}

		public void setPreferredWidth(int width) {
			preferredWidth = width;
		}

		/**
		 * Shifts the bounds and the rotation point by the same dx so they stay aligned: position
		 * 100 moved to 120 gives dx 20 for both.
		 */
		public void moveTo(int x) {
			int dx = x - position();
			if (painter instanceof LabelTextPainter) {
				Point rotationPoint = ((LabelTextPainter) painter)
						.getRotationPoint();
				if (rotationPoint != null)
					rotationPoint.x += dx;
			}
			bounds.x += dx;
		}

		public void moveToY(int y) {
			int dy = y - bounds.y;
			if (painter instanceof LabelTextPainter) {
				Point rotationPoint = ((LabelTextPainter) painter)
						.getRotationPoint();
				if (rotationPoint != null)
					rotationPoint.y += dy;
			}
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

		/**
		 * The rotation point, when present, is the anchor; otherwise the centre of the bounds is
		 * used.
		 */
		public int position() {
			if (painter instanceof LabelTextPainter
					&& ((LabelTextPainter) painter).getRotationPoint() != null) {
				return ((LabelTextPainter) painter).getRotationPoint().x;
			}
			return bounds.x + bounds.width / 2;
		}

		public int startPos() {
			return bounds.x;
		}

		/**
		 * Inclusive end: x=10 with width 20 gives 29.
		 */
		public int endPos() {
			return bounds.x + bounds.width - 1;
		}

		/**
		 * Null for any painter other than LabelTextPainter.
		 */
		public Polygon fullLabelArea() {
			if (!(painter instanceof LabelTextPainter))
				return null;
			return ((LabelTextPainter) painter).getFullArea(fontMetrics);

		}

		/**
		 * When bounds is null, a new empty rectangle is returned, so changes to it are not kept.
		 */
		public Rectangle getBounds() {
			return bounds != null ? bounds : new Rectangle();
		}
	}

}
