/*
 * Lays out and paints a horizontal chart axis. During prepare it computes a preferred height from
 * the label layouter, the tick length and the tallest title. At paint time it walks the mapper's
 * scale chain from coarse to finer subscales, collecting labels and tick lines into a reusable
 * pool of Line2D objects before painting them in one call. drawTicksLabels must run before
 * drawLabels, because it stores the visibleLabels that drawLabels lays out. The heights stored by
 * prepare are read again when placing ticks and titles, and tempPoint is scratch space overwritten
 * by nearly every projection.
 */
package lt.selmera.chart.chart2D.axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.java.awt.Insets;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.axis.layouters.MultiLevelLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AnalogAxisScale;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.util.FormulaPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A horizontal 2D axis.
 */
public class Axis2DX extends Axis2D {
	
	private static final long serialVersionUID = -6104596181663271223L;

	/**
	 * Half the label layouter's preferred width, rounded up, set by prepare. getPreferredInsets
	 * uses it for three of its four values; the remaining one is zero.
	 */
	protected double rightInset = 0.0;

	/** Axis' height as requested during the preparing phase */
	protected double preferredHeight;
	
	/** Height of the highest label */
	protected double maxLabelHeigth;

	/** Total height of the labels */
	protected double totalLabelHeigth;

	/**
	 * Labels gathered by the last drawTicksLabels call. It is null until then, and drawLabels does
	 * nothing while it is null.
	 */
	protected AbstractAxisLabel[] visibleLabels;

	/** The axis this axis is stacked over */
	private Axis2DX stackBaseAxis;

	/** Used to store intermediate coordinates */
	private Point2D tempPoint = new Point2D(0,0);
	
	/** Used to hold shape objects for drawing */
	private Line2D tempLineShape = new Line2D();

	/** Holds a list of cached tick shapes */
	private ArrayList<Line2D> tickShapes=new ArrayList<Line2D>(20);
	
	/** Holds the number of tick shapes currently used */
	private int usedTickShapes;
	
	public Axis2DX(AxisMapper mapper) {
		this(mapper, null, null);
	}
	
	/**
	 * The listeners receive (1, 0) as the axis direction vector, matching the horizontal
	 * orientation passed to the superclass.
	 */
	public Axis2DX(AxisMapper mapper, MetaDataModel mdm, DataModel dm) {
		super(mapper, Orientation.HORIZONTAL, mdm, dm);
		range = mapper.getViewRange();
		mouseListener = new MouseListenerImpl(new Point2D(1, 0), this.axisOrientation);
		mouseMotionListener = new MouseMotionListenerImpl(new Point2D(1, 0), this.axisOrientation);
	}

	/**
	 * Returns preferred height of the axis.
	 * @return height in pixels
	 */
	public double getHeight() {
		// Returns the value computed by the last prepare call, which is zero if prepare has never
		// run.
		return preferredHeight;
	}

	/**
	 * Prepares internal state of the component for layouting (get's preferred size, prepares fonts, etc).
	 * <p>The prepare method should setup any internal state that is required for defining the preferred dimensions
	 * of the component.
	 * @param g graphics context
	 */
	@Override
	public void prepare(AbstractGraphics g) {
		// An unattached axis keeps its previous preferredHeight.
		if ( getChart() == null ) return; // axis is not attached to a chart		
		Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());		
		Rectangle2D bounds = getChart().getBounds();		
		// a dummy projector only for preparations
		SimpleProjector2D projector = new SimpleProjector2D();
		projector.setProjectionArea(bounds);
		
		// See if we need to allocate space for labels
		if ( textStyle.getColor(AxisTextPaintTags.LABEL) != null ) {
			// Working on a clone keeps the layout state from measuring separate from the layouter
			// that is used while drawing.
			LinearLabelLayouter clonedLabelLayouter = labelSettings.getLabelLayouter() == null ? null
					: (LinearLabelLayouter)labelSettings.getLabelLayouter().clone();
			if ( clonedLabelLayouter != null ) {
				clonedLabelLayouter.setVisibleRange(bounds.x, bounds.x + bounds.width);
				if ( clonedLabelLayouter instanceof MultiLevelLabelLayouter ) {
					MultiLevelLabelLayouter mlLayouter = (MultiLevelLabelLayouter)clonedLabelLayouter;
					mlLayouter.setAxisParams(axisOrientation, axisAlign);
					// Make sure all labels are collected:
					AxisLabel[] ticks = collectTickLabels(g, clonedLabelLayouter, projector,bounds, false);
					mlLayouter.prepare(ticks);
					totalLabelHeigth = mlLayouter.getPreferredHeight();
					// Highest level labels forms the top line
					maxLabelHeigth = mlLayouter.getMaxLevelLabelSize();
				} else {
					AxisLabel[] ticks = collectTickLabels(g, clonedLabelLayouter, projector,bounds, false);
					clonedLabelLayouter.prepare(ticks);
					totalLabelHeigth = clonedLabelLayouter.getPreferredHeight();
					maxLabelHeigth = totalLabelHeigth;
				}
				// For example, a preferred width of 37 px gives an inset of ceil(18.5) = 19.
				rightInset = Math.ceil(clonedLabelLayouter.getPreferredWidth()*0.5);
			} else { // no label layouter defined
				totalLabelHeigth = 0;
				maxLabelHeigth = 0;
				rightInset = 0;
			}
			// The label offset counts on both sides of the labels, so offset 4 with labels 12 px
			// high gives 20. A large negative offset is clamped to zero.
			preferredHeight = 2*labelSettings.getLabelOffset() + totalLabelHeigth;
			if ( preferredHeight < 0 ) preferredHeight = 0;						
			if ( tickSettings.getTickLayout() == TickLayout.OUTSIDE ) preferredHeight += getTickLength();
		} else { // no labels
			preferredHeight = ( tickSettings.getTickLayout() == TickLayout.OUTSIDE ) ? getTickLength() : 0;
		}
				
		// prepareTitle must run for every title first, because the height measurement reads the
		// alignments it fills in.
		List<AxisTitle> titles = getTitles();		
		int size = titles.size();
		for (int i = 0; i < size; i++) {
			prepareTitle(g, titles.get(i));			
		}		
		double maxExtraHeight = 0;
		for (int i = 0; i < size; i++) {
			maxExtraHeight = Math.max(maxExtraHeight, 
					getTitleExtraHeight(g, titles.get(i)));			
		}
		// Titles add only the largest extra height, not the sum, so several titles share one band.
		preferredHeight += maxExtraHeight;
	}

	/**
	 * Fills in alignments only where none is set, and writes them into the title's settings so
	 * they persist: an inline title defaults to right alignment, any other to centre, and the
	 * vertical alignment defaults to centre.
	 */
	private void prepareTitle(AbstractGraphics g, AxisTitle title) {
		TitleSettings titleSettings = title.getTitleSettings();
		if ( titleSettings.getHorizontalAlignment() == null ) {
			titleSettings.setHorizontalAlignment( (titleSettings.getPosition() == TitlePosition.INLINE) ?
					Alignment.RIGHT : Alignment.CENTER);
		}
		if ( titleSettings.getVerticalAlignment() == null ) {
			titleSettings.setVerticalAlignment(Alignment.CENTER);
		}
	}

	/**
	 * An inline title shares the band already used by labels, so only the part taller than labels
	 * plus offset counts. For example, a title of 20 with labels of 12 and an offset of 4 adds 4.
	 * When labels plus offset are negative, the full title height counts.
	 */
	private double getTitleExtraHeight(AbstractGraphics g, AxisTitle title) {		
		TitleSettings titleSettings = title.getTitleSettings();
		double titleHeight = getTitleHeight(g, title);
		if ( titleSettings.getPosition() == TitlePosition.INLINE ) {
			if ( (totalLabelHeigth+labelSettings.getLabelOffset()) >= 0 ) {
				return Math.max(0, titleHeight-totalLabelHeigth-labelSettings.getLabelOffset());
			} else {
				return Math.max(0, titleHeight);
			}
		}
		return titleHeight;
	}
	
	@Override
	protected void drawLabels(AbstractGraphics g, LinearLabelLayouter labelLayouter) {
		// visibleLabels is produced by drawTicksLabels, so labels are skipped until ticks have
		// been collected.
		if (visibleLabels == null) return;		
		Rectangle2D aBounds = getBounds();
		if (labelLayouter != null) {
			labelLayouter.setVisibleRange(aBounds.x, aBounds.x + aBounds.width);
			if (labelLayouter instanceof MultiLevelLabelLayouter) {
				MultiLevelLabelLayouter mlLayouter = (MultiLevelLabelLayouter) labelLayouter;
				mlLayouter.setAxisParams(axisOrientation, axisAlign);
				// Multi-level ticks are drawn after layout, because their lengths come from the
				// level positions that layout computes.
				mlLayouter.layout(visibleLabels);
				drawMultiLevelTicks(g, mlLayouter, getProjector(), aBounds);
			} else { // just layout labels
				labelLayouter.layout(visibleLabels);
			}
		}
		// Labels are drawn even without a layouter, keeping the positions they were created with.
		drawLabels(g, visibleLabels);
	}
	
	@Override
	protected void drawAxis(AbstractGraphics g) {
		Rectangle2D aBounds = getBounds();
		Projector projector = getProjector();
		
		//the axes are painted horizontally, no matter what their geometry is
		double x1 = ((Point2D)projector.project(tempPoint.set(0, 0),tempPoint)).x;
		double x2 = ((Point2D)projector.project(tempPoint.set(1, 1),tempPoint)).x;
		
		double y = getMappedValueCoord();
		// With TOP alignment the line sits on the last pixel row of the axis height below the
		// mapped coordinate; otherwise it sits on the mapped coordinate itself.
		if (axisAlign == Alignment.TOP) {
			tempLineShape.setLine(x1, y + aBounds.height - 1, x2, y + aBounds.height - 1);
		} else {
			tempLineShape.setLine(x1, y, x2, y);
		}		
		ShapePainter.paintOutline(g, AxisPaintTags.AXIS, tempLineShape, style);
		// The whole axis bounds are registered under the AXIS tag, not just the line.
		getChart().container().getChartObjectsMap().mapChartObject(this, AxisPaintTags.AXIS, aBounds);
	}

	/**
	 * Marks the pool as empty without discarding its lines, so they are reused on the next pass.
	 */
	private void resetTickShapes() {
		usedTickShapes=0;
	}

	@SuppressWarnings("boxing")
	private Line2D addTickShape() {	
		if (tickShapes.size() > usedTickShapes) {
			return tickShapes.get(usedTickShapes++);
		} else {
			Line2D res=new Line2D();
			tickShapes.add(res);
			usedTickShapes++;
			return res;
		}
	}

	/**
	 * TOP with INSIDE and BOTTOM with OUTSIDE draw toward larger y; TOP with OUTSIDE and BOTTOM
	 * with INSIDE draw toward smaller y; any other combination adds nothing. One extra pixel is
	 * added to the length. For example, BOTTOM, OUTSIDE, coord 100, offset 2, length 5 gives a
	 * line from y 102 to 108.
	 */
	private void addTick(AbstractGraphics g, TickLayout tl, double tickOffset, double tickLength, double tickCoord, double coord) {
		if ((axisAlign == Alignment.TOP && tl == TickLayout.INSIDE)
				|| (axisAlign == Alignment.BOTTOM && tl == TickLayout.OUTSIDE)) {
			Line2D line2d=addTickShape();
			line2d.x1 = tickCoord;
			line2d.y1 = coord + tickOffset;
			line2d.x2 = tickCoord;
			line2d.y2 = coord + tickOffset + tickLength + 1;
		} else if ((axisAlign == Alignment.TOP && tl == TickLayout.OUTSIDE)
				|| (axisAlign == Alignment.BOTTOM && tl == TickLayout.INSIDE)) {
			Line2D line2d=addTickShape();
			line2d.x1 = tickCoord;
			line2d.y1 = coord - tickOffset;
			line2d.x2 = tickCoord;
			line2d.y2 = coord - tickOffset - tickLength - 1;
		}
	}

	@Override
	protected void drawTicksLabels(AbstractGraphics g, LinearLabelLayouter labelLayouter) {
		Projector2D projector = getProjector();
		Rectangle2D visibleBounds = getBounds();
		// The pool must be reset before collecting, or ticks from the previous paint would be
		// drawn again.
		resetTickShapes();
		visibleLabels = collectTickLabels(g, labelLayouter, projector, visibleBounds, true);
		// Only the first usedTickShapes entries are painted; stale lines beyond them are ignored.
		ShapePainter.paintOutlines(g, AxisPaintTags.TICKS, tickShapes, usedTickShapes, style);
	}

	/**
	 * Collects ticks for a given mark.
	 * @return -1 if all ticks lie beyond the visible range, 1 otherwise
	 */
	private int collectGroupedTicks(AbstractGraphics g, AxisScale scale, Projector projector,
			TickLayout tickLayout, double coord,
			int level, int markID, double tickOffset, double tickLength, boolean drawTicks) {
		// res is never changed, so every result other than -1 is 1, whether or not a tick was
		// actually visible.
		int res = 1;
		double xmin = ((Point2D)projector.project(tempPoint.set(0,0),tempPoint)).x;
		double xmax = ((Point2D)projector.project(tempPoint.set(1,1),tempPoint)).x;
		double ticks[] = scale.mapMarkTicks(markID);
		
		// A mark without ticks falls back to xmin as its single value, which is then projected
		// like the others.
		if (ticks.length == 0) ticks = new double[]{xmin}; // add actual tick
		
		boolean outside = true;
		boolean visible = false;
		for (double xCoord:ticks) {
			tempPoint.x = xCoord;
			projector.project(tempPoint, tempPoint);
			xCoord = tempPoint.x;
			// Ticks right of xmax are skipped. Any tick at or left of xmax clears outside, even
			// one that is then skipped for lying left of xmin.
			if (xCoord > xmax) {
				continue;
			} else {
				outside = false;				
			}
			if (xCoord < xmin) {
				continue;
			} 
			// avoid producing to close ticks to arrows
			if (getArrowPolygon() != null) {
				Rectangle2D bounds = getArrowPolygon().getBounds2D();
				if (arrowSettings.isDrawArrow() && bounds.x<=xCoord && bounds.x+bounds.width>=xCoord) {
					continue;
				}	
			}	
			visible = true;
			if (drawTicks) {
				// The length is floored so tick ends land on whole pixels.
				addTick(g, tickLayout, tickOffset, Math.floor(tickLength), xCoord, coord);
			}
		}
		// -1 tells collectScaleTickLabels to stop scanning that scale's remaining marks.
		if ( outside ) {
			return -1;
		} 
		if ( visible ) {
			return 1;
		}		
		return res;
	}

	/**
	 * Collects tick labels and ticks for a single scale
	 */
	@SuppressWarnings("boxing")
	private int collectScaleTickLabels(AbstractGraphics g, AxisScale scale, Font keyLabelFont, Font labelFont,
			Projector projector, int level, boolean drawTicks, Rectangle2D visibleBounds,
			boolean subLabelsAvailable, boolean halfTicks, List<AbstractAxisLabel> tickLabels) {		
		// Returns how many marks were not entirely right of the visible range, stopping at the
		// first mark that is. Labels are added to tickLabels in mark order.
		int res = 0;
		Locale locale = getChart().getLocale();
		// prepare variables shared by all ticks
		TickLayout tickLayout = tickSettings.getTickLayout();
		// The tick base is the top edge of the bounds for BOTTOM alignment and the bottom pixel
		// row otherwise.
		double ly = (axisAlign == Alignment.BOTTOM) ? visibleBounds.y : visibleBounds.y + visibleBounds.height - 1;
		boolean highlightMiddleSubticks = tickSettings.getHighlightMiddleSubtick();
		int subticks = tickSettings.getSubscaleTickCount();
		double minTickSpacing = tickSettings.getMinTickSpacing();
		double tickOffset = tickSettings.getTickOffset();
		double labelOffset = labelSettings.getLabelOffset();
		double rotationAngle = labelSettings.getRotationAngle(level);
		Color labelTextColor = textStyle.getColor(AxisTextPaintTags.LABEL);
		double tl1 = tickSettings.getTickLength();
		boolean tickOverLabel = tickSettings.isTickOverLabel();
		double labelPosition = labelSettings.getRelativeLabelPosition();
		// Labels are positioned using the full tick length even when this level's ticks are
		// halved, so rows of every level stay aligned.
		double tl2 = getTickLength(); // max tick length used 		
		double lastMarkCoord = Double.NEGATIVE_INFINITY;
		
		// Halved ticks also give up the key-label font for this scale.
		if ( halfTicks ) {
			tl1 *= 0.5;
			subLabelsAvailable = false;
		}
		
		// Halving or a small setting never yields a tick shorter than 1 px.
		if (tl1 < 1) tl1 = 1;
		// With tickOverLabel the tick is lengthened by the tallest label so it reaches past the
		// label row.
		double realLabelHeight = tl1 + (tickOverLabel ? maxLabelHeigth : 0);
						
		Font font = subLabelsAvailable?keyLabelFont:labelFont;	
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics();	
		
		int markCount = scale.getMarkCount();
		for (int l = 0; l  < markCount; l++) {
			tempPoint.y = 0.0;
			tempPoint.x = scale.mapMark(l);
			projector.project(tempPoint, tempPoint);	
			// Skip, if the ticks are too close:
			if ( Math.abs(tempPoint.x-lastMarkCoord)<minTickSpacing ) continue;
			lastMarkCoord = tempPoint.x;
			// Create a label for the tick
			String labelText = null;
			// A label is created only when labels are coloured and the scale supplies text for
			// this mark.
			if (labelTextColor != null &&  (labelText = scale.getLabelAt(l, locale)) != null) {
				//get position of the tick
				tickLabels.add(createAxisLabel(labelText, visibleBounds, font, lastMarkCoord, labelPosition, tl2,
						labelOffset, rotationAngle, fm, level, l, subLabelsAvailable, Orientation.HORIZONTAL));
			}
			// Generate ticks
			double height = realLabelHeight;
			// For example, with 4 subticks, marks 2, 6, 10 and so on on levels above 1 get ticks
			// three times as long.
			if (highlightMiddleSubticks && level > 1 && l % subticks == subticks / 2) {
				height *= 3;
			}
			int status = collectGroupedTicks(g, scale, projector, tickLayout, ly, level, l, tickOffset, height, drawTicks);
			if ( status > 0 ) {
				res++;
			} else if ( status < 0 ) {
				break;
			}
		}
		return res;
	}

	/**
	 * Collects tick labels for all scales
	 */
	private AxisLabel[] collectTickLabels(AbstractGraphics g, LinearLabelLayouter labelLayouter, Projector projector,  Rectangle2D visibleBounds, boolean drawTicks) {
		// Walks the scale chain from the mapper's top scale through its subscales, one level each,
		// and stops when a scale is too dense, the layouter's level limit is passed, or a finer
		// scale shows fewer ticks than its parent.
		List<AbstractAxisLabel> tickLabels = new ArrayList<AbstractAxisLabel>(50);
		int minTickSpacing = tickSettings.getMinTickSpacing();
		int subticks = tickSettings.getSubscaleTickCount();
		Font labelFont = getFont(AxisTextPaintTags.LABEL);
		Font keyLabelFont = getFont(AxisTextPaintTags.KEY_LABEL);
		
		boolean multiLabel = labelLayouter instanceof MultiLevelLabelLayouter;
		boolean countable = mapper instanceof CountableAxisMapper;
		// Pixel x extent of the projection, used for density checks.
		double xmin = ((Point2D)projector.project(tempPoint.set(0,0),tempPoint)).x;
		double xmax = ((Point2D)projector.project(tempPoint.set(1,1),tempPoint)).x;
		
		boolean halfTicks = false;
		int prevTicks = 0;
		int level = 1;
		boolean subLabelsAvailable = true;
		AxisScale scale = mapper.getScale();
		
		while(scale != null) {
			if (scale instanceof AnalogAxisScale) ((AnalogAxisScale)scale).setSubscaleTickCount(subticks);
			// For example, 600 px with 9 marks gives 60 px per gap. Non-countable mappers stop
			// once the gap is at or below minTickSpacing; countable ones always continue.
			double distance = (xmax - xmin) / (double) (scale.getMarkCount() + 1);
			if (!countable && distance <=minTickSpacing) break;
			// A jump of more than 11 marks over the previous level halves this level's ticks.
			if ( prevTicks != 0 && scale.getMarkCount() > prevTicks+11 ) {
				halfTicks = true;
			}
			// Key labels stay available only while the subscale exists, its first mark has text,
			// and it is not too dense. Once false, the flag stays false for all finer levels.
			if (subLabelsAvailable &&
					(scale.getSubScale() == null ||
							((scale.getSubScale().getMarkCount() > 0) && scale.getSubScale().getLabelAt(0, getChart().getLocale()) == null) || 
					(xmax - xmin) / (double) (scale.getSubScale().getMarkCount() + 1) <= minTickSpacing)) {
				subLabelsAvailable = false;
			}
			
			int tks = collectScaleTickLabels(
					g, scale, keyLabelFont, labelFont, projector, level, drawTicks, visibleBounds,
					subLabelsAvailable, halfTicks, tickLabels);
			// After a level with more than 11 ticks, finer levels use the regular label font.
			if (tks > 11) keyLabelFont = labelFont;

			// Without a multi-level layouter the walk ends once the level exceeds the layouter's
			// maximum, after that level's labels have already been added.
			if (level > labelLayouter.getMaxLevel() && !multiLabel) break;
			
			// A finer scale showing fewer ticks than its parent is rejected: tks entries are
			// trimmed from the end of the list. For example, 30 labels with tks 8 keeps the first
			// 22. subList returns a view of the list.
			if ( prevTicks > 0 && tks > 0 && prevTicks > tks ) {
				int size = tickLabels.size();
				int offset = size - tks;
				if ( offset >= size ) offset = size - 1;				
				tickLabels = tickLabels.subList(0, offset);
				break;
			}
			
			// Records the last accepted scale in the inherited field.
			finestVisibleScale = scale;
			// The next level gets halved ticks when this level added ticks, except when the first
			// level had at most one.
			halfTicks = tks > prevTicks && !(prevTicks == 0 && tks <= 1);
			prevTicks = tks;
			scale = scale.getSubScale();
			level++;
		}
		return tickLabels.toArray(new AxisLabel[tickLabels.size()]);
	}

	/**
	 * Draw header/title
	 */
	@Override
	protected void drawTitle(AbstractGraphics g, LinearLabelLayouter labelLayouter, AxisTitle axisTitle) {
		// An empty or null title draws nothing and is not registered in the objects map.
		String title = axisTitle.getTitle();
		if ( title == null || title.length() == 0 ) {
			return;
		}
		
		axisTitle.setParent(this);
		
		TitleSettings titleSettings = axisTitle.getTitleSettings();
		RotatedLabelPainter painter = titleSettings.getTextPaintMode().getPainter();
		painter.setText(title);
		painter.setHorizontalAlignment(titleSettings.getHorizontalAlignment());
		painter.setVerticalAlignment(titleSettings.getVerticalAlignment());
		painter.setRotationAngle(titleSettings.getRotationAngle());
		Point2D rotationPoint = painter.getRotationPoint();
		if (rotationPoint == null) {
			rotationPoint = new Point2D();
		}
		rotationPoint.set(0,0);
		// The rotation point is reused if the painter already has one, and reset to the origin for
		// measuring.
		painter.setRotationPoint(rotationPoint);

		double height = getTitleHeight(g, axisTitle);
		int offset = titleSettings.getOffset();
		
		// labelSize is the band taken by labels, their offset and outside ticks, clamped to zero.
		double labelSize = totalLabelHeigth + labelSettings.getLabelOffset();
		if ( tickSettings.getTickLayout() == TickLayout.OUTSIDE ) {
			labelSize += getTickLength();
		}
		if ( labelSize < 0 ) labelSize= 0;
		
		Rectangle2D bounds = getBounds();
		bounds.height = height - offset;
		Font font = axisTitle.getFont(AxisTextPaintTags.TITLE);
		
		g.setFont(font);
		g.setColor(axisTitle.textStyle.getColor(AxisTextPaintTags.TITLE));
		
		// An inline title sits just past outside ticks; other titles sit past the whole label
		// band. For example, BOTTOM, non-inline, mappedValueCoord 300, labelSize 20, offset 3
		// gives y 323.
		if (titleSettings.getPosition() == TitlePosition.INLINE) {
			double tl = (tickSettings.getTickLayout() == TickLayout.OUTSIDE ?
					getTickLength() : 0);
			bounds.y = (axisAlign == Alignment.TOP) ?
					mappedValueCoord-tl + getHeight() - height - 1 : mappedValueCoord + tl + offset;
		} else {
			bounds.y = (axisAlign == Alignment.TOP) ?
					mappedValueCoord + getHeight() - labelSize - height - 1 :
						mappedValueCoord + labelSize + offset;
		}
		
		Projector projector = getProjector();
		double xmin = ((Point2D)projector.project(tempPoint.set(0,0),tempPoint)).x;
		double xmax = ((Point2D)projector.project(tempPoint.set(1,1),tempPoint)).x;
		
		ChartObjectsMap tcom = getChart().container().getChartObjectsMap();
		boolean useObjectsMap = !(tcom instanceof NullChartObjectsMap);

		PaintStyle paintStyle = (PaintStyle)axisTitle.getStyle(StyleType.PAINT);
		
		// Image-paint mode draws either the title's background image across the bounds or, without
		// one, the title rendered as a formula image.
		if (paintStyle.getPaintMode(AxisPaintTags.TITLE) == PaintMode.IMAGE_PAINT) {
			Image bgImage = paintStyle.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
			if (bgImage != null) {
				ShapePainter.paint(g, AxisPaintTags.TITLE, paintStyle.getPaintMode(AxisPaintTags.TITLE), bounds, axisTitle.getFullStyle());
				if (useObjectsMap) {
					tcom.mapChartObject(axisTitle, AxisPaintTags.TITLE, bounds);
				}
			} else if ( title != null ) {					
				Image titleImage = FormulaPainter.getImage(
						title,
						titleSettings.getRotationAngle(),
						this.paintStyle.getForeground(AxisPaintTags.TITLE),
						font.getSize());
				if ( titleImage != null ) {
					Rectangle2D rect = new Rectangle2D(bounds);
					rect.width = titleImage.getWidth(null);
					if (titleSettings.getHorizontalAlignment() == Alignment.LEFT) {
						rect.x = xmin;
					} else if (titleSettings.getHorizontalAlignment() == Alignment.RIGHT) {
						rect.x = xmax-rect.width;
					} else { 
						// Any alignment other than LEFT or RIGHT centres the image within the
						// bounds.
						rect.x += bounds.width/2 - rect.width/2;
					}
					// The layouter learns where the title is and the vertical range left below it.
					labelLayouter.setTitleArea(new Area(rect));
					labelLayouter.setVisibleRange(bounds.y+rect.height, bounds.y+bounds.height);
					g.drawImage(titleImage, rect.x, rect.y, null);
					if ( useObjectsMap ) {
						tcom.mapChartObject(axisTitle, AxisPaintTags.TITLE, rect);
						tcom.mapChartObject(axisTitle, AxisTextPaintTags.TITLE, rect);
					}
				} else {
					System.err.println("You don't have JMathTeX library to paint formulas.");
				}
			}
		} else { // paint with offsets
			//paint the title text
			if (title != null && painter != null) {
				// The text is measured across the full pixel width of the axis, with the rotation
				// point at the top-left of the title bounds.
				bounds.x = xmin;
				bounds.width = xmax - xmin;
				rotationPoint = painter.getRotationPoint();
				if (rotationPoint == null) {
					rotationPoint = new Point2D();
				}					
				rotationPoint.set(bounds.x,bounds.y);
				painter.setRotationPoint(rotationPoint);
				Rectangle2D rect = painter.findBounds(g, bounds);

				// Only LEFT and RIGHT move the measured rectangle; other alignments keep the
				// position from findBounds.
				if (titleSettings.getHorizontalAlignment() == Alignment.LEFT) {
					rect.x = xmin;
				} else if (titleSettings.getHorizontalAlignment() == Alignment.RIGHT) {
					rect.x = xmax-rect.width;
				}

				Area textArea = painter.getFullArea(g.getFontMetrics());
				labelLayouter.setTitleArea(textArea);
				labelLayouter.setVisibleRange(bounds.y+rect.height, bounds.y+bounds.height);
				// The title background is painted over the painter's full text area before the
				// text, so the text stays on top.
				ShapePainter.paint(g, AxisTextPaintTags.TITLE, paintStyle.getPaintMode(AxisPaintTags.TITLE), textArea, axisTitle.getFullStyle());

				painter.paint(g, rect);
				// The same rectangle is registered under both the paint and the text tag.
				if ( useObjectsMap ) {
					tcom.mapChartObject(axisTitle, AxisPaintTags.TITLE, rect);
					tcom.mapChartObject(axisTitle, AxisTextPaintTags.TITLE, rect);							 
				}
			}
		}	
	}
	
	/**
	 * Returns the height of the axis's title
	 * @param g graphics context
	 * @return height in pixels
	 */
	public int getTitleHeight(AbstractGraphics g) {
		// Returns the tallest title rather than the sum, matching how prepare reserves space.
		int height = 0;
		List<AxisTitle> titles = getTitles();		
		int size = titles.size();
		for (int i = 0; i < size; i++) {
			height = Math.max(height, getTitleHeight(g, titles.get(i)));			
		}
		return height;
	}
	
	/**
	 * Returns the height of the provided title.
	 * @param g graphics context
	 * @param title axis title
	 * @return height in pixel
	 */
	private int getTitleHeight(AbstractGraphics g, AxisTitle title) {
		// Doubles the offset, counting it on both sides. For example, an offset of 3 with a 16 px
		// background image gives 22. In formula mode the offset counts even when no image is
		// produced, and text height is truncated to whole pixels.
		String titleStr = title.getTitle();
		TitleSettings titleSettings = title.getTitleSettings();
		titleSettings.getTextPaintMode().getPainter();
		int height = 0;
		int offset = 2*titleSettings.getOffset();
		if (paintStyle.getPaintMode(AxisPaintTags.TITLE) == PaintMode.IMAGE_PAINT) {
			Image bgImage = getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
			if (bgImage != null) {
				height = offset + bgImage.getHeight(null);
			} else if (titleStr != null) {
				Image titleImage = FormulaPainter.getImage(titleStr, titleSettings.getRotationAngle(),
						paintStyle.getForeground(AxisPaintTags.TITLE), getFont(AxisTextPaintTags.TITLE).getSize());
				height = offset;
				if (titleImage != null) {
					height += titleImage.getHeight(null);
				}
			}
		} else {
			if (titleStr != null && titleStr.length() != 0) {
				Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());
				RotatedLabelPainter painter = titleSettings.getTextPaintMode().getPainter();
				painter.setText(titleStr);
				painter.setHorizontalAlignment(titleSettings.getHorizontalAlignment());
				painter.setVerticalAlignment(titleSettings.getVerticalAlignment());
				painter.setRotationAngle(titleSettings.getRotationAngle());
				Point2D rotationPoint = painter.getRotationPoint();
				if (rotationPoint == null) {
					rotationPoint = new Point2D();
				}
				rotationPoint.set(0,0);
				painter.setRotationPoint(rotationPoint);
				g.setFont(getFont(AxisTextPaintTags.TITLE));
				// Measured with the title font, because the preferred bounds depend on it.
				Rectangle2D bounds = painter.getPreferredBounds(g.getFontMetrics(getFont(AxisTextPaintTags.TITLE)));
				height = (int)(offset + bounds.height);
			} else {
				height = 0;
			}
		}					
		return height;
	}
	
	/**
	 * Returns currently visible labels.
	 * @return an array of visible labels
	 */
	@Override
	public AbstractAxisLabel[] getVisibleLabels() {
		return visibleLabels;
	}

	/**
	 * Set the axis that this axis is stacked over.
	 * @param axis the axis that this axis is stacked over
	 */
	public void setStackAxis2DX(Axis2DX axis) {
		stackBaseAxis = axis;
	}

	/**
	 * Returns the axis that this axis is stacked over (if any)
	 * @return the axis that this axis is stacked over
	 */
	public Axis2DX getStackAxis2DX() {
		return stackBaseAxis;
	}

	/**
	 * Returns preferred insets.
	 * @return preferred insets
	 */
	@Override
	public Insets getPreferredInsets() {
		// Fractions are truncated, although prepare has already rounded the value up.
		return new Insets((int)rightInset, (int)rightInset, 0, (int)rightInset);
	}
	
	@Override
	protected Rectangle2D getActiveArea() {
		// Uses the chart's projector and the unit corners (0,1) and (1,0), then extends the
		// rectangle down by the axis height. For example, corners (50,20) and (650,420) with
		// height 30 give x 50, y 20, width 600, height 430.
		Projector projector = getChart().projector();
		projector.project(tempPoint.set(0,1), tempPoint);
		double x1 = tempPoint.x;
		double y1 = tempPoint.y;
		projector.project(tempPoint.set(1,0), tempPoint);
		double x2 = tempPoint.x;
		double y2 = tempPoint.y;
		return new Rectangle2D(x1,y1,x2-x1,y2-y1+getHeight());	
	}

	@Override
	protected Axis2D[] getZoomableAxes() {		
		ArrayList<Axis2D> list = new ArrayList<Axis2D>();
		if (getChart() == null) {
			return new Axis2D[0];
		}
		for (Axis2D child:((Chart2D)getChart()).getXAxes()) {
			if (!(child instanceof Axis2DX) || !child.isZoomingEnabled()) continue;
			list.add(child);
		}
		Axis2D axis[] = new Axis2D[list.size()];
		return list.toArray(axis);
	}
	
	/**
	 * Draws ticks for multi-level labels.
	 */
	private void drawMultiLevelTicks(AbstractGraphics g, MultiLevelLabelLayouter labelLayouter, Projector projector, Rectangle2D visibleBounds) {
		// Tick lengths come from each level's top and bottom positions in the layouter, so ticks
		// reach their label row. Unlike collectTickLabels, the density check here applies to
		// countable mappers too.
		resetTickShapes();
		double minTickSpacing = tickSettings.getMinTickSpacing();
		double tickOffset = tickSettings.getTickOffset();
		double labelOffset = labelSettings.getLabelOffset();
		boolean tickOverLabel = tickSettings.isTickOverLabel();
		TickLayout tickLayout = tickSettings.getTickLayout();
		int level = 1;		
		AxisScale scale = mapper.getScale();
		double y0 = (axisAlign == Alignment.BOTTOM) ? visibleBounds.y : visibleBounds.y + visibleBounds.height - 1;
		Locale locale = getChart().getLocale();
		double xmin = ((Point2D) projector.project(tempPoint.set(0, 0), tempPoint)).x;
		double xmax = ((Point2D) projector.project(tempPoint.set(1, 1), tempPoint)).x;
		
		while (scale != null) {
			int count = scale.getMarkCount();
			double distance = (xmax - xmin) / (double) (count + 1);
			if (distance <=  minTickSpacing) break;
			int top = labelLayouter.getTopPos(level);
			int bottom = labelLayouter.getBottomPos(level);
			for (int i = 0; i < count; i++) {
				if (scale.getLabelAt(i, locale) == null) continue;
				// Levels without a laid-out position (-1) get no ticks.
				if (top == -1 || bottom == -1) continue;
				//get position of the tick
				double pos[] = scale.mapMarkTicks(i);
				if (pos.length == 0) pos = new double[]{xmin}; // add actual tick
				double x1 = 0;
				boolean beyond = true;
				for (double d:pos) {
					tempPoint.x = d;
					projector.project(tempPoint, tempPoint);
					x1 = tempPoint.x;
					if (x1 > xmax) continue; else beyond = false;
					if (x1 < xmin) continue;
					double h = 0;
					if (axisAlign == Alignment.BOTTOM) {
						// For example, BOTTOM without tickOverLabel, top 140, bounds y 100,
						// tickOffset 2 and labelOffset 4 gives 34. Negative results are clamped to
						// zero.
						h = (tickOverLabel ? bottom : top) - visibleBounds.y - tickOffset - labelOffset;
					} else {
						h = y0 - (tickOverLabel ? top : bottom) - tickOffset - labelOffset;
					}
					h = Math.floor(Math.max(h, 0));
					addTick(g, tickLayout, tickOffset, h, x1, y0);
				}
				// Scanning this level ends at the first mark whose ticks all lie right of the
				// visible range.
				if ( beyond ) break;
			}
			scale = scale.getSubScale();
			level++;
		}
		// All levels' ticks are painted in one call from the pool filled above.
		ShapePainter.paintOutlines(g, AxisPaintTags.TICKS, tickShapes, usedTickShapes, style);
	}
}
