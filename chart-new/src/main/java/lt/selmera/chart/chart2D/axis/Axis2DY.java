/*
 * Implements a vertical chart axis that sizes itself, gathers tick marks and labels from a chain
 * of scales, and paints the axis line, ticks, labels and rotated titles. prepare measures first:
 * it feeds labels collected over the whole chart height to a cloned layouter, then adds label
 * offsets, outside tick length and the widest title to get preferredWidth. The painting path then
 * runs drawTicksLabels, which fills visibleLabels and a pooled list of tick lines, and drawLabels,
 * which returns early while visibleLabels is still null. The scratch point tempPoint and the
 * tick-shape pool are shared by all these methods and are overwritten on every use.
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
import lt.selmera.chart.engine.Chart;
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
 * Vertical axis for chart.<br>
 * This class maps values between two endless arrays (model) - array
 * representing values range from data model, and array of pixels that are used
 * to draw chart.
 * 
 */
public class Axis2DY extends Axis2D {
	private static final long serialVersionUID = -4400260662093981659L;
	
	/**
	 * Width reported by getWidth: twice the label offset plus label width, plus tick length when
	 * ticks point outside, plus the widest extra title width.
	 */
	protected double preferredWidth;
	protected double labelWidth;
	/**
	 * Half the layouter's preferred label height, rounded up, plus one pixel; getPreferredInsets
	 * uses it as the top and bottom inset.
	 */
	private double verticalInsets;
  /**
   * Scratch point reused by every projection in this class, so any coordinate read from it must be
   * copied out before the next projection.
   */
  private Point2D tempPoint = new Point2D(0.0, 0.0);
	/**
	 * Only stored and returned here.
	 */
	private Axis2DY stackBaseAxis;
	/**
	 * Labels from the latest drawTicksLabels pass, later laid out and drawn by drawLabels.
	 */
	protected AbstractAxisLabel[] visibleLabels;
	/**
	 * For multi-level layouters this is one level's size, while totalLabelWidth spans all levels;
	 * otherwise the two are equal.
	 */
	protected double maxLabelWidth;
	protected double totalLabelWidth;
	private Line2D tempLineShape = new Line2D();

	/**
	 * Pool of tick lines kept between paints; only the first usedTickShapes entries belong to the
	 * current pass and get painted.
	 */
	private ArrayList<Line2D> tickShapes = new ArrayList<Line2D>(20);
	private int usedTickShapes;

	/**
	 * Creates Y axis.<br>
	 * Model range for axis will be - [0...1]
	 * 
	 * @param mapper Y axis mapper.
	 */
	public Axis2DY(AxisMapper mapper) {
		// Delegates with both models null.
		this(mapper, null, null);
	}
	
	/**
	 * Creates Y axis with initialized models.
	 * 
	 * @param mapper Y axis mapper.
	 */
	public Axis2DY(AxisMapper mapper, MetaDataModel metaDataModel, DataModel dataModel) {
		super(mapper, Orientation.VERTICAL, metaDataModel, dataModel);
		// The axis range starts as the mapper's current view range.
		this.range = mapper.getViewRange();
		this.mouseListener        = new Axis2D.MouseListenerImpl(new Point2D(0.0, 1.0), axisOrientation);
		this.mouseMotionListener  = new Axis2D.MouseMotionListenerImpl(new Point2D(0.0, 1.0), axisOrientation);
	}

  @Override
  public void prepare(AbstractGraphics canvas) {
    // Without a chart nothing is measured, and the widths from any earlier call stay in place.
    Chart chart = getChart();
    if (chart == null) {
      return;
    }
    // Rendering hints are applied before any text is measured, so font metrics match later
    // painting.
    Graphics2DFallback.strategy.setHints(canvas, paintStyle.getRenderingHints());

    Rectangle2D bounds = chart.getBounds();
    // Measuring projects onto the full chart bounds, so labels are collected as if the axis
    // spanned the chart's whole height.
    SimpleProjector2D projector = new SimpleProjector2D();
    projector.setProjectionArea(bounds);

    // A null label colour means labels are hidden; width then comes only from outside ticks and
    // titles.
    if (textStyle.getColor(AxisTextPaintTags.LABEL) != null) {
      // Measuring works on a clone so the visible range and prepared state set here stay off the
      // layouter used for painting.
      LinearLabelLayouter layouter = labelSettings.getLabelLayouter() == null ? null
          : (LinearLabelLayouter) labelSettings.getLabelLayouter().clone();

      if (layouter != null) {
        layouter.setVisibleRange(bounds.y, bounds.y + bounds.height);

        if (layouter instanceof MultiLevelLabelLayouter) {
          MultiLevelLabelLayouter multiLevelLayouter = ((MultiLevelLabelLayouter) layouter);
          multiLevelLayouter.setAxisParams(axisOrientation, axisAlign);
          multiLevelLayouter.prepare(collectTickLabels(canvas, layouter, projector, bounds, false));
          totalLabelWidth    = multiLevelLayouter.getPreferredWidth();
          maxLabelWidth      = multiLevelLayouter.getMaxLevelLabelSize();
        } else {
          layouter.prepare(collectTickLabels(canvas, layouter, projector, bounds, false));
          totalLabelWidth  = layouter.getPreferredWidth();
          maxLabelWidth    = totalLabelWidth;
        }
        // Example: preferred height 15 gives ceil(7.5) + 1 = 9 pixels, room for half a label above
        // the top and below the bottom tick.
        verticalInsets     = Math.ceil(layouter.getPreferredHeight() * 0.5) + 1;
      } else {
        totalLabelWidth = maxLabelWidth = verticalInsets = 0;
      }
     
      // Example: offset 4 and labels 30 wide give 38; a negative offset can push the sum below
      // zero, which is clamped.
      preferredWidth =  2 * labelSettings.getLabelOffset() + totalLabelWidth;
      if (preferredWidth < 0) {
        preferredWidth = 0;
      }
      if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
        preferredWidth += getTickLength();
      }
    } else {
      preferredWidth = 0;
      if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
        preferredWidth = getTickLength();
      }
    }

    // Titles are not stacked side by side; only the widest extra width is added.
    double maxTitleExtraWidth = 0;
    List titles = getTitles();
    int n = titles.size();
    for (int i = 0; i < n; i++) {
      AxisTitle title = (AxisTitle) titles.get(i);
      prepareTitle(canvas, title);
      maxTitleExtraWidth = Math.max(maxTitleExtraWidth, getTitleExtraWidth(canvas, title));
    }
    preferredWidth += maxTitleExtraWidth;
  }

  /**
   * Fills only alignments left null: inline titles default to the top, other positions to the
   * vertical centre, and all to the horizontal centre.
   */
  private void prepareTitle(AbstractGraphics canvas, AxisTitle title) {
    TitleSettings settings = title.getTitleSettings();

    if (settings.getVerticalAlignment() == null) {
      settings.setVerticalAlignment(settings.getPosition() == TitlePosition.INLINE ? Alignment.TOP : Alignment.CENTER);
    }
    if (settings.getHorizontalAlignment() == null) {
      settings.setHorizontalAlignment(Alignment.CENTER);
    }
  }

  /**
   * An inline title shares space with the labels, so only the part wider than labels plus offset
   * counts. Example: title 50, labels 30, offset 4 gives 16. If labels plus offset are negative
   * the full width counts, and other positions always add the full width.
   */
  private double getTitleExtraWidth(AbstractGraphics canvas, AxisTitle title) {
    TitleSettings settings = title.getTitleSettings();
    double width = getTitleWidth(canvas, title);
    if (settings.getPosition() == TitlePosition.INLINE) {
      if (totalLabelWidth + labelSettings.getLabelOffset() >= 0) {
        return Math.max(0, width - totalLabelWidth - labelSettings.getLabelOffset());
      } else {
        return Math.max(0, width);
      }
    }
    return width;
  }
	
	/**
	 * Returns preferred width for axis.
	 * 
	 * @return Preferred width for axis (in pixels).
	 */
	public double getWidth() {
		return preferredWidth; 
	}

	/**
	 * Returns preferred spacing around axis.
	 * 
	 * @return Insets object.
	 */
	@Override
	public Insets getPreferredInsets() {
		// Insets take top, left, bottom, right; the label offset pads both sides, and
		// verticalInsets is truncated to int.
		return new Insets((int)verticalInsets, labelSettings.getLabelOffset(), (int)verticalInsets, labelSettings.getLabelOffset());
	}

	/**
	 * Keeps the pooled Line2D objects and only rewinds the counter so they are overwritten.
	 */
	private void resetTickShapes() {
		usedTickShapes = 0;
	}

	/**
	 * Reuses the next pooled line if one exists, otherwise appends a new one; the pool grows to
	 * the largest tick count of any pass.
	 */
	private Line2D getNextTickShape() {
		if (tickShapes.size() > usedTickShapes) return tickShapes.get(usedTickShapes++);
		
		Line2D ticks = new Line2D();
		tickShapes.add(ticks);
		usedTickShapes++;
		return ticks;
	}
	
	/**
	 * Ticks point right for left-aligned inside or right-aligned outside, and left for the other
	 * two pairs; other alignment values add no tick. Example pointing right: x 100, offset 2,
	 * width 5 gives a line from 102 to 108, one pixel longer than the width.
	 */
	private void addTick(AbstractGraphics canvas, TickLayout tickLayout, double tickOffset, double tickWidth, double x, double y) {
		if ((axisAlign == Alignment.LEFT && tickLayout == TickLayout.INSIDE) || (axisAlign == Alignment.RIGHT && tickLayout == TickLayout.OUTSIDE)) {
			Line2D ticks = getNextTickShape();
			ticks.x1 = x + tickOffset;
			ticks.y1 = y;
			ticks.x2 = x + tickOffset + tickWidth + 1;
			ticks.y2 = y;
		} else if ((axisAlign == Alignment.LEFT && tickLayout == TickLayout.OUTSIDE) || (axisAlign == Alignment.RIGHT && tickLayout == TickLayout.INSIDE)) {
			Line2D ticks = getNextTickShape();
			ticks.x1 = x - tickOffset;
			ticks.y1 = y;
			ticks.x2 = x - tickOffset - tickWidth - 1;
			ticks.y2 = y;
		}
	}
	
	/**
	 * Draws axis ticks marks and labels for ticks.
	 */
	@Override
	protected void drawTicksLabels(AbstractGraphics canvas, LinearLabelLayouter layouter) {
		// Collection runs with ticks enabled so labels and tick lines come from one pass; only the
		// used part of the pool is painted.
		Projector projector = getProjector();
		Rectangle2D bounds = getBounds();
		
		resetTickShapes();
		visibleLabels = collectTickLabels(canvas, layouter, projector, bounds, true);
				
		ShapePainter.paintOutlines(canvas, AxisPaintTags.TICKS, tickShapes, usedTickShapes, style);
	}

	/**
	 * Scans one scale's marks from last to first, skipping marks nearer than minTickSpacing to the
	 * last accepted one. It adds a label for each accepted mark, including marks above startY, and
	 * returns how many accepted marks fall between startY and endY.
	 */
	private int collectScaleTickLabels(AbstractGraphics canvas, AxisScale scale, Font keyFont, Font subscaleFont, Projector projector, int scaleIndex,
			boolean addTicks, Rectangle2D bounds, boolean keyScale, boolean halfVisibleTicks, List<AbstractAxisLabel> tickMarks) {
		
		// Model y 0 projects to endY and model y 1 to startY; the code treats startY as the
		// smaller screen coordinate.
		double endY   = ((Point2D)projector.project(tempPoint.set(0.0, 0.0), tempPoint)).y;
		double startY = ((Point2D)projector.project(tempPoint.set(0.0, 1.0), tempPoint)).y;
		Locale locale = getChart().getLocale();

		double xAxisPos;
		TickLayout tickLayoutMode = tickSettings.getTickLayout();
		// Ticks start at the left edge of a right-aligned axis, or the last pixel column of a
		// left-aligned one.
		xAxisPos 					      = axisAlign == Alignment.RIGHT ? bounds.x : bounds.x + bounds.width - 1;

		boolean highlightMiddleSubtick = tickSettings.getHighlightMiddleSubtick();
		int subscaleTickCount          = tickSettings.getSubscaleTickCount();
		double minTickSpacing          = tickSettings.getMinTickSpacing();
		double tickOffset              = tickSettings.getTickOffset();
		double labelOffset             = labelSettings.getLabelOffset();
		double rotationAngle           = labelSettings.getRotationAngle(scaleIndex);
		Color tickLabelColor           = textStyle.getColor(AxisTextPaintTags.LABEL);

		double tickWidth               = tickSettings.getTickLength();
		double tickLabelPos            = labelSettings.getRelativeLabelPosition();
		double tickLength              = getTickLength();

		// Negative infinity makes the first mark always pass the spacing test.
		double lastValueY              = Double.NEGATIVE_INFINITY;
		int    tickCount               = 0;
		double axisTickWidth = tickWidth;
		
		// Half-visible levels get half-length ticks and never use the key font. Example: length 5
		// becomes 2.5 and is floored to 2 later; anything under 1 is raised to 1.
		if (halfVisibleTicks) {
			axisTickWidth *= 0.5;
			keyScale       = false;
		}
		if (axisTickWidth < 1) {
			axisTickWidth = 1;
		}
		
		Font tickFont = keyScale ? keyFont : subscaleFont;
		canvas.setFont(tickFont);    
		FontMetrics fontMetrics = canvas.getFontMetrics();
		int marksCount = scale.getMarkCount();
		
		for (int i = marksCount - 1; i >= 0; i--) {
			tempPoint.y = scale.mapMark(i);
			projector.project(tempPoint, tempPoint);
			if (Math.abs(tempPoint.y - lastValueY) < minTickSpacing) {
				continue;
			}
			
			lastValueY = tempPoint.y;
			
			// Add tick label if tick label colour is not null.
			if (tickLabelColor != null) {
				// A label is added before the range checks, so a mark just past endY still
				// contributes its label before the scan stops.
				String label = scale.getLabelAt(i, locale);
				if (label != null) {
					tickMarks.add(createAxisLabel(label, bounds, tickFont, lastValueY, tickLabelPos, tickLength, labelOffset, rotationAngle, fontMetrics, scaleIndex, i, keyScale, Orientation.VERTICAL));
				}
			}
			// Scanning stops at the first mark projected past endY; marks with lower indexes are
			// not visited.
			if (lastValueY > endY) {
				return tickCount;
			}
			if (lastValueY < startY) {
				continue;
			}
			
			// Counted whether or not ticks are added, so measuring and painting get the same
			// counts.
			tickCount++;
			if (addTicks) {
				double tickWidthCur = axisTickWidth;
				
				if (highlightMiddleSubtick) {
					// Only subscale levels are highlighted. Example: with 10 subscale ticks, marks
					// 5, 15, 25 get triple length.
					if (scaleIndex > 1 && i % subscaleTickCount == subscaleTickCount / 2) {
						tickWidthCur *= 3.0;
					}
				}
				// Floored to whole pixels, e.g. 7.5 becomes 7.
				tickWidthCur = Math.floor(tickWidthCur);
				addTick(canvas, tickLayoutMode, tickOffset, tickWidthCur, xAxisPos, lastValueY);
			}
		}
		return tickCount;
	}

	/**
	 * Walks the mapper's scale chain from coarsest to finer subscales, collecting each level's
	 * labels. It stops when marks get too dense, when the level limit is passed, or when a level
	 * shows fewer ticks than the one before; that level's trailing labels are then dropped.
	 */
	private AxisLabel[] collectTickLabels(AbstractGraphics canvas, LinearLabelLayouter layouter, Projector projector, Rectangle2D bounds, boolean prepareTicks) {
		List<AbstractAxisLabel> tickMarks = new ArrayList<AbstractAxisLabel>(50);
		int scaleIndex	             			= 1;
		double minTickSpacing           = tickSettings.getMinTickSpacing();
		int subscaleTickCount  					= tickSettings.getSubscaleTickCount();
		Font keyFont    								= getFont(AxisTextPaintTags.LABEL);
		Font subscaleFont  							= getFont(AxisTextPaintTags.KEY_LABEL);
		boolean multyLevelLayouter   		= layouter instanceof MultiLevelLabelLayouter;
		boolean countableMapper   			= mapper instanceof CountableAxisMapper;
		double endY   			    				= ((Point2D)projector.project(tempPoint.set(0.0, 0.0), tempPoint)).y;
		double startY 			    				= ((Point2D)projector.project(tempPoint.set(0.0, 1.0), tempPoint)).y;
		boolean halfVisibleTicks   					= false;
		int prevVisibleTickCount 				= 0;
        
		AxisScale scale = mapper.getScale();
		
		boolean keyScale = true;
		
		while (scale != null) {
			if (scale instanceof AnalogAxisScale) {
				((AnalogAxisScale)scale).setSubscaleTickCount(subscaleTickCount);
			}
			// Average gap per mark. Example: a 400-pixel span with 19 marks gives 20 pixels.
			double pixels = (endY - startY) / (scale.getMarkCount() + 1);
			
			// Countable mappers are not cut off by density here.
			if (!countableMapper && pixels <= minTickSpacing) {
				break;
			}
			
			// A level with more than 11 marks beyond the previous visible count gets half-length
			// ticks. Example: previous 5, this level 20 > 16.
			if (prevVisibleTickCount != 0 && scale.getMarkCount() > prevVisibleTickCount + 11) {
				halfVisibleTicks = true;
			}
            
			// Once cleared, keyScale is never set back, so all finer levels use the non-key font.
			// It clears when there is no subscale, its first label is null, or its marks would be
			// too dense.
			if (keyScale && (scale.getSubScale() == null 
					|| (scale.getSubScale().getMarkCount() > 0 && scale.getSubScale().getLabelAt(0, getChart().getLocale()) == null)
					|| ((endY - startY) / (scale.getSubScale().getMarkCount() + 1)) <= minTickSpacing)) {
				keyScale = false;
			}
			int currentVisibleTickCount = collectScaleTickLabels(canvas, scale, subscaleFont, keyFont, projector, scaleIndex, prepareTicks, bounds, keyScale, halfVisibleTicks, tickMarks);
			// After a level shows more than 11 ticks, the variable passed in the key-font position
			// takes the label font for later levels.
			if (currentVisibleTickCount > 11) {
				subscaleFont = keyFont;
			}
			// For single-level layouters, collection stops after level getMaxLevel() + 1. Example:
			// max level 2 collects scales 1, 2 and 3 and then breaks.
			if (scaleIndex > layouter.getMaxLevel() && !multyLevelLayouter) {
				break;
			}
			// A level is kept and the walk goes deeper unless both counts are positive and this
			// level shows fewer ticks than the previous one.
			if (prevVisibleTickCount <= 0 || currentVisibleTickCount <= 0 || prevVisibleTickCount <= currentVisibleTickCount) {
				// Determine if ticks from two successive scales overlap
				// to prevent overlap, hide every second tick from second scale
				finestVisibleScale = scale;
                
				// The next level gets half ticks when this level added ticks, except when the
				// first level shows a single tick. Example: first level with 3 ticks sets it; with
				// 1 it does not.
				halfVisibleTicks = currentVisibleTickCount > prevVisibleTickCount && (prevVisibleTickCount != 0 || currentVisibleTickCount > 1);
				prevVisibleTickCount = currentVisibleTickCount;
				scale       = scale.getSubScale();
				scaleIndex++;
				continue;
			}
			// The rejected level's labels were appended last, so as many trailing entries as it
			// had visible ticks are trimmed, and at least one whenever the cap applies.
			int len = tickMarks.size();
			int sublen = len - currentVisibleTickCount;
			if(sublen >= len) sublen = len - 1;
			tickMarks = tickMarks.subList(0, sublen);
			break;
		}
		return tickMarks.toArray(new AxisLabel[tickMarks.size()]);
	}

	@Override
	public void drawLabels(AbstractGraphics canvas, LinearLabelLayouter layouter) {
		// Nothing is drawn until drawTicksLabels has collected labels.
		if (visibleLabels == null) {
			return;
		}
		
		Rectangle2D bounds = getBounds();
		
		// A right-aligned axis widens the bounds by its width minus title width plus tick length,
		// giving labels room to the right of the axis line.
		if (axisAlign == Alignment.RIGHT) {
			bounds.width += getWidth() - getTitleWidth(canvas) + tickSettings.getTickLength();
		}
		
		if (layouter != null) {
			layouter.setVisibleRange(bounds.y, bounds.y + bounds.height);

			// Multi-level layouts draw their own ticks after layout, because tick lengths depend
			// on where each level's labels ended up.
			if (layouter instanceof MultiLevelLabelLayouter) {
				MultiLevelLabelLayouter multiLevelLayouter = ((MultiLevelLabelLayouter) layouter);
				multiLevelLayouter.setAxisParams(axisOrientation, axisAlign);
				multiLevelLayouter.layout(visibleLabels);
				drawMultiLevelTicks(canvas, multiLevelLayouter, getProjector(), bounds);
			} else {
				layouter.layout(visibleLabels);
			}
		}
		drawLabels(canvas, visibleLabels);
	}

	@Override
	protected void drawAxis(AbstractGraphics canvas) {
		// Model y 0 and 1 give the bottom and top of the axis line.
		Rectangle2D bounds = getBounds();
		Projector projector = getProjector();
		double endY = ((Point2D) projector.project(tempPoint.set(0.0, 0.0), tempPoint)).y;
		double startY = ((Point2D) projector.project(tempPoint.set(0.0, 1.0), tempPoint)).y;

		double xAxisPos = getMappedValueCoord();

		// A left-aligned axis draws its line along the last pixel column of its bounds; a
		// right-aligned one draws it at the mapped coordinate.
		if (axisAlign == Alignment.LEFT) {
			tempLineShape.setLine(xAxisPos + bounds.width - 1, endY, xAxisPos + bounds.width - 1, startY);
		} else {
			tempLineShape.setLine(xAxisPos, endY, xAxisPos, startY);
		}
		
		ShapePainter.paintOutline(canvas, AxisPaintTags.AXIS, tempLineShape, style);
		// Records the axis bounds in the chart's objects map under the axis tag.
		getChart().container().getChartObjectsMap().mapChartObject(this, AxisPaintTags.AXIS, bounds);
	}
	
	@Override
	public void setTitle(int index, AxisTitle title) {
    // Every title is turned to -90 degrees here, overriding any angle set earlier.
    title.getTitleSettings().setRotationAngle(Math.toRadians(-90.0));
    super.setTitle(index, title);
  }

	@Override
	protected void drawTitle(AbstractGraphics canvas, LinearLabelLayouter layouter, AxisTitle title) {
    String titleText = title.getTitle();
    // Empty or null titles paint nothing.
    if (titleText == null || titleText.length() == 0) return;

    title.setParent(this);

    TitleSettings settings = title.getTitleSettings();
    RotatedLabelPainter labelPainter = settings.getTextPaintMode().getPainter();
    labelPainter.setText(titleText);
    labelPainter.setHorizontalAlignment(settings.getHorizontalAlignment());
    labelPainter.setVerticalAlignment(settings.getVerticalAlignment());
    labelPainter.setRotationAngle(settings.getRotationAngle());
    Point2D rotationPoint = labelPainter.getRotationPoint();
    if (rotationPoint == null) {
      rotationPoint = new Point2D();
    }
    // The rotation point is reset to the origin while the painter is configured; it is moved to
    // the real position before painting.
    rotationPoint.set(0, 0);
    labelPainter.setRotationPoint(rotationPoint);

    double width = getTitleWidth(canvas, title);
    int horizontalOffset = settings.getOffset();
    int tickLength             = getTickLength();
    // Gap between the axis line and an outside title: label width plus offset, plus tick length
    // for outside ticks, clamped at zero.
    double titleOffset         = totalLabelWidth + labelSettings.getLabelOffset();

    if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
      titleOffset += tickLength;
    }
    if (titleOffset < 0) {
      titleOffset = 0;
    }
    Rectangle2D bounds = getBounds();
    bounds.width = width - horizontalOffset;
    
		Font titleFont = title.getFont(AxisTextPaintTags.TITLE);
		canvas.setFont(titleFont);
	    
	    canvas.setColor(title.textStyle.getColor(AxisTextPaintTags.TITLE));

	    // Inline titles sit against the ticks, next to the labels. Example: left-aligned, mapped
	    // 40, axis width 60, title 20, outside ticks 5 gives x = 40 - 5 + 60 - 20 = 75. Otherwise
	    // a right-aligned title clears the labels, e.g. 300 + 39 gap + offset.
	    if (settings.getPosition() == TitlePosition.INLINE) {
	    	double offset = 0;
				
				if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
					offset = getTickLength();
				}
	    	bounds.x = axisAlign == Alignment.RIGHT ? mappedValueCoord + offset + horizontalOffset :
	    		mappedValueCoord - offset + getWidth() - width;
	    } else {
	    	bounds.x = axisAlign == Alignment.RIGHT ? mappedValueCoord + titleOffset + horizontalOffset :
	    		mappedValueCoord + horizontalOffset;
	    }
    
	    Projector projector = getProjector();
	    // Model (0, 0) and (1, 1) give the bottom y2 and top y1 of the axis span.
	    double y2 = ((Point2D) projector.project(pt2D1.set(0.0, 0.0), pt2D1)).y;
	    double y1 = ((Point2D) projector.project(pt2D2.set(1.0, 1.0), pt2D2)).y;
	    
	    ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();
	    boolean cacheObjects 						= !(chartObjectsMap instanceof NullChartObjectsMap);
	    
	    PaintStyle titleStyle = (PaintStyle)title.getStyle(StyleType.PAINT);
	    // In image mode a background image is painted into the title bounds; without one, the text
	    // is rendered as a formula image.
	    if (titleStyle.getPaintMode(AxisPaintTags.TITLE) == PaintMode.IMAGE_PAINT) {
	      Image titleImage = titleStyle.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
	      if (titleImage != null) {
	        ShapePainter.paint(canvas, AxisPaintTags.TITLE, titleStyle.getPaintMode(AxisPaintTags.TITLE), bounds, title.getFullStyle());
	        if (cacheObjects) {
	        	chartObjectsMap.mapChartObject(title, AxisPaintTags.TITLE, bounds);
	        }
	      } else {
	      	if (titleText != null) {
		      	Image image = FormulaPainter.getImage(titleText, settings.getRotationAngle(),
		      			paintStyle.getForeground(AxisPaintTags.TITLE), titleFont.getSize());
		        if (image != null) {
		        	Rectangle2D imageBounds = new Rectangle2D(bounds);
		        	imageBounds.height = image.getHeight(null);
		
		        	if (settings.getVerticalAlignment() == Alignment.TOP) {
		        		imageBounds.y = y1;
		        	} else if (settings.getVerticalAlignment() == Alignment.BOTTOM){
		        		imageBounds.y = y2 - imageBounds.height;
		        	} else {
		        		imageBounds.y += bounds.height * 0.5 - imageBounds.height * 0.5; // center
		        	}
		
	        		// The layouter learns the title area, and its visible range is shortened by
	        		// the image height so labels avoid the title.
	        		layouter.setTitleArea(new Area(imageBounds));
	        		layouter.setVisibleRange(bounds.y + imageBounds.height, bounds.y + bounds.height);
	        		canvas.drawImage(image, imageBounds.x, imageBounds.y, null);
	            	if (cacheObjects) {
	            		chartObjectsMap.mapChartObject(title, AxisTextPaintTags.TITLE, imageBounds);
	            		chartObjectsMap.mapChartObject(title, AxisPaintTags.TITLE, imageBounds);
	            	}
		        } else {
		            System.err.println("You don't have JMathTeX library to paint formulas.");
		        }
	      	}
	      }
      } else {
        // Text mode: bounds span the full axis height, the painter computes the rotated text
        // bounds, and top or bottom alignment pins them to y1 or y2.
        if (titleText != null && labelPainter != null) {
          bounds.y = y1;
          bounds.height = y2 - y1;
          rotationPoint = labelPainter.getRotationPoint();
          if (rotationPoint == null) {
            rotationPoint = new Point2D();
          }
          rotationPoint.set(bounds.x, bounds.y);
          labelPainter.setRotationPoint(rotationPoint);
          Rectangle2D fullBounds = labelPainter.findBounds(canvas, bounds);
          if (settings.getVerticalAlignment() == Alignment.TOP) {
            fullBounds.y = y1;
          } else if (settings.getVerticalAlignment() == Alignment.BOTTOM){
            fullBounds.y = y2 - fullBounds.height;
          }
          Area area = labelPainter.getFullArea(canvas.getFontMetrics());
          // The title's full area goes to the layouter and its background is painted before the
          // text, so the text stays on top.
          layouter.setTitleArea(area);
          ShapePainter.paint(canvas, AxisTextPaintTags.TITLE, titleStyle.getPaintMode(AxisPaintTags.TITLE), area, title.getFullStyle());
          rotationPoint.set(fullBounds.x, fullBounds.y);
          labelPainter.setRotationPoint(rotationPoint);
          labelPainter.paint(canvas, fullBounds);
          if (cacheObjects) {
		        chartObjectsMap.mapChartObject(title, AxisPaintTags.TITLE, fullBounds);
		        chartObjectsMap.mapChartObject(title, AxisTextPaintTags.TITLE, fullBounds);
          }
        }
      }
    }

  /**
	 * Sets the stacked Y axis margin of a 2D chart.
	 * 
	 * @deprecated
	 * @param margin - the margin
	 */
	@Deprecated
	public static void setStackedYAxisMargin(Chart<Projector2D> chart, float margin) {
		// Forwards only for Chart2D charts; any other chart is left unchanged.
		if (chart instanceof Chart2D) {
			((Chart2D)chart).setStackedYAxisMargin(margin);
		}
	}
	
	public void setStackAxis2DY(Axis2DY stackBaseAxis) {
		this.stackBaseAxis = stackBaseAxis;
	} 
	
	public Axis2DY getStackAxis2DY() {
		return stackBaseAxis;
	}

	/** Returns collection of visible Labels */
	@Override
	public AbstractAxisLabel[] getVisibleLabels() {
		return visibleLabels;
	}

	/** Returns the Y axes of the chart that have zooming enabled */
	@Override
	protected Axis2D[] getZoomableAxes() {
		// Collects only Y axes of the chart that have zooming enabled; with no chart the result is
		// empty.
		ArrayList<Axis2D> aax = new ArrayList<Axis2D>();
		Chart chart = getChart();
		if(chart == null) {
			return new Axis2D[0];
		}
		for(Axis2D ax : ((Chart2D)getChart()).getYAxes()){
			if(ax instanceof Axis2DY && ax.isZoomingEnabled()) {
				aax.add(ax);
			}
		}
		return aax.toArray(new Axis2D[aax.size()]);
	}

	/** Return rectangular area used to paint the axis (vertical axis) */
	@Override
	protected Rectangle2D getActiveArea() {
		// Projects the top-left (0, 1) and bottom-right (1, 0) of the plot, then extends the
		// rectangle by the axis width on the side the axis sits. Example: x1 100, x2 500, width
		// 40, left-aligned gives x 60 and width 440.
		Projector p = getProjector();
		p.project(tempPoint.set(0.0, 1.0), tempPoint); // y1 from top
		double x1 = tempPoint.x;
		double y1 = tempPoint.y;
		p.project(tempPoint.set(1.0, 0.0), tempPoint); // y2 from bottom
		double x2 = tempPoint.x;
		double y2 = tempPoint.y;
		if(axisAlign == Alignment.RIGHT) {
			return new Rectangle2D(x1, y1, x2-x1+getWidth(), y2-y1);
		}
		return new Rectangle2D(x1-getWidth(), y1, x2-x1+getWidth(), y2-y1);
	}

    /**
     * Titles share one slot, so the widest one sets the width.
     */
    public int getTitleWidth(AbstractGraphics canvas) {
        int w = 0;
        List titles = getTitles();
        int n = titles.size();
        for (int i = 0; i < n; i++) {
            AxisTitle title = (AxisTitle) titles.get(i);
            w = Math.max(w, getTitleWidth(canvas, title));
        }
        return w;
    }
    private int getTitleWidth(AbstractGraphics canvas, AxisTitle title) {
        String text = title.getTitle();
        TitleSettings settings = title.getTitleSettings();
        settings.getTextPaintMode().getPainter();
        int w = 0;
        // The title offset pads both sides, hence doubled.
        int offset = 2 * settings.getOffset();
        
        // In image mode the width is the background image's, or else the formula image's; the
        // padding counts even when no formula image is produced.
        if (paintStyle.getPaintMode(AxisPaintTags.TITLE) == PaintMode.IMAGE_PAINT) {
            Image titleImage = getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
            if (titleImage != null) {
                w = offset + titleImage.getWidth(null);
            } else if (text != null) {
                Image image = FormulaPainter.getImage(text, settings.getRotationAngle(), 
                        paintStyle.getForeground(AxisPaintTags.TITLE), getFont(AxisTextPaintTags.TITLE).getSize());
                w = offset;
                if (image != null) {
                    w += image.getWidth(null);
                }
            }
        } else if (text == null || text.length() == 0){
          return w; 
        } else {
        	// Text mode measures the painter's preferred bounds with the same rotation and
        	// alignment drawTitle uses, so measured and painted sizes agree.
        	Graphics2DFallback.strategy.setHints(canvas, paintStyle.getRenderingHints());
            w = offset;
            RotatedLabelPainter painter = settings.getTextPaintMode().getPainter();
            painter.setText(text);
            painter.setHorizontalAlignment(settings.getHorizontalAlignment());
            painter.setVerticalAlignment(settings.getVerticalAlignment());
            painter.setRotationAngle(settings.getRotationAngle());
            Point2D rotationPoint = painter.getRotationPoint();
            if (rotationPoint == null) {
              rotationPoint = new Point2D();
            }
            rotationPoint.set(0, 0);
            painter.setRotationPoint(rotationPoint);
            canvas.setFont(getFont(AxisTextPaintTags.TITLE));
            w += painter.getPreferredBounds(canvas.getFontMetrics(getFont(AxisTextPaintTags.TITLE))).width;
        }
        return w;
    }
    
    /**
     * Redraws ticks for a multi-level layout so that each tick reaches the position of its level's
     * labels. Unlike collectScaleTickLabels, marks are not thinned by spacing; only whole levels
     * that are too dense stop the walk.
     */
    private void drawMultiLevelTicks(AbstractGraphics canvas, MultiLevelLabelLayouter layouter, Projector projector, Rectangle2D bounds) {
		resetTickShapes();
		
		double minTickSpacing 			  = tickSettings.getMinTickSpacing();
		double tickOffset                 = tickSettings.getTickOffset();
		double labelOffset                = labelSettings.getLabelOffset();
		TickLayout tickLayoutMode         = tickSettings.getTickLayout();

    double axisWidth                  = axisAlign == Alignment.LEFT ? bounds.x + bounds.width - 1 : bounds.x;
		double end                        = ((Point2D) projector.project(tempPoint.set(0.0, 0.0), tempPoint)).y;
        double start 	                  = ((Point2D) projector.project(tempPoint.set(0.0, 1.0), tempPoint)).y;

		AxisScale scale = mapper.getScale();
		Locale locale = getChart().getLocale();
		
		int scaleIndex 					  = 1;
		while (scale != null) {
			int marksCount 			 = scale.getMarkCount();

			double pixels 			 = (end - start) / (marksCount + 1);
			if (pixels <= minTickSpacing) {
				break;
			}
			for (int i = marksCount - 1; i >= 0; i--) {
				tempPoint.y = scale.mapMark(i);
				projector.project(tempPoint, tempPoint);
				
				// Marks past the end stop this level; marks above the start are skipped.
				if (tempPoint.y > end) {
					break;
				} else  if (tempPoint.y < start) {
					continue;
				} 
			
				int topCoord = layouter.getTopPos(scaleIndex);
				int bottomCoord = layouter.getBottomPos(scaleIndex);
				String label = scale.getLabelAt(i, locale);
				
				// A level the layouter did not place reports -1, and such marks get no tick.
				if (label == null || bottomCoord == -1 || topCoord == -1) {
					continue;
				}
				
				double tickWidth;
				// Tick length runs from the axis to the level's label edge, minus offsets. Example
				// right-aligned: top 360, bounds.x 300, offsets 2 and 4 give 54; negative results
				// become 0.
				if (axisAlign == Alignment.RIGHT) {
				  tickWidth = Math.max(topCoord - bounds.x - tickOffset - labelOffset, 0);
				} else {
				  tickWidth = Math.max(axisWidth - bottomCoord - tickOffset - labelOffset, 0);
				}
				tickWidth = Math.floor(tickWidth);
				addTick(canvas, tickLayoutMode, tickOffset, tickWidth, axisWidth, tempPoint.y);
			}
			scale = scale.getSubScale();
			scaleIndex++;
		}
		ShapePainter.paintOutlines(canvas, AxisPaintTags.TICKS, tickShapes, usedTickShapes, style);
	}    
}
