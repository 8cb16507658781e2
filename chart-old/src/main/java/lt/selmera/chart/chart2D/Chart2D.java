package lt.selmera.chart.chart2D;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;

import lt.selmera.chart.Axis;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.util.ObjectArray;

/**
* Two-dimensional chart with an X axis and any number of
* left and right Y axes, which may be stacked on each other.
*/
public class Chart2D extends MultiSeriesChartBase
{

/**
 * Projector instance of this Chart
 */
protected final Projector2D projector;

/**
 * X axis of the chart, null if none is set.
 */
protected Axis2DX axisB;

private float stackedYAxisMargin;

/**
 * Axis manager used to handle left axes
 */
private Axis2DYManager leftManager;

/**
 * Axis manager used to handle right axes
 */
private Axis2DYManager rightManager;

/**
 * Whether finalize() still has to call cleanup().
 */
private boolean cleanupOnFinalize3;

/**
 * Y axis on whose mark the X axis is placed, if set.
 */
private Axis2DY xPositionAxis;

/**
 * Value of xPositionAxis at which the X axis is placed.
 */
private Object xPositionValue;

/**
 * Creates a chart that uses the given projector.
 * @param projector Projector this chart will use
 * @see #projector()
 */
public Chart2D (Projector2D projector)
{
	style.setTag("chart2D");
	stackedYAxisMargin = 0f;
	cleanupOnFinalize3 = true;
	this.projector = projector;
}

/**
 * Creates a chart with the default 2D projector.
 */
public Chart2D ()
{
	this (new SimpleProjector2D());
}

/**
 * Get the projector of this chart.
 * @return the Projector2D this chart uses.
 */
public Projector projector ()
{
	return projector;
}


/**
 * Same as setLeftYAxis.
 */
public void setYAxis (Axis2DY yAxis)
	{
	setLeftYAxis(yAxis);
	}

/**
 * Replaces all left Y axes with the given one.
 */
public void setLeftYAxis (Axis2DY yAxis)
	{
	// Dropping the manager discards every earlier left axis; addLeftYAxis then creates a new one.
	leftManager = null;
	addLeftYAxis(yAxis);
	}

/**
 * Replaces all right Y axes with the given one.
 */
public void setRightYAxis (Axis2DY yAxis)
	{
	// Dropping the manager discards every earlier right axis; addRightYAxis then creates a new
	// one.
	rightManager = null;
	addRightYAxis(yAxis);
	}

/**
 * Sets the X axis of the chart.
 */
public void setXAxis (Axis2DX xAxis)
	{
	this.axisB = xAxis;
	invalidate();
	}

/**
 * Set the margin between the attached stacked axes,
 * as a share of the left or right axis space.
 * The default value is 0.
 * @param percent value between 0 and 1, clamped to that range.
 */
public void setStackedYAxisMargin (float percent)
	{
	if (percent > 1) percent = 1;
	if (percent < 0) percent = 0;
	stackedYAxisMargin = percent;
	}

/**
 * Adds a left YAxis to the chart
 */
public void addLeftYAxis (Axis2DY yAxis)
	{
	yAxis.alignRight = false;
	if (leftManager == null)
		leftManager = new Axis2DYManager();
	leftManager.addAxis (yAxis);
	invalidate();
	}

/**
 * Adds a right YAxis to the chart
 */
public void addRightYAxis (Axis2DY yAxis)
	{
	yAxis.alignRight = true;
	if (rightManager == null)
		rightManager = new Axis2DYManager();
	rightManager.addAxis (yAxis);
	invalidate();
	}

/**
 * removes a left YAxis from the chart
 */
public void removeLeftYAxis (Axis2DY yAxis)
	{
	if (leftManager != null)
		leftManager.removeAxis (yAxis);
	invalidate();
	}

/**
 * removes a right YAxis from the chart
 */
public void removeRightYAxis (Axis2DY yAxis)
	{
	if (rightManager != null)
		rightManager.removeAxis (yAxis);
	invalidate();
	}

protected void layout (Graphics graphics)
	{
	// The positioned layout is used only when both the axis and the value are set.
	if (xPositionAxis != null && xPositionValue != null)
		{
		layoutWithXAxis(graphics);
		return;
		}

	Rectangle bounds = getBounds();
	Insets insets = new Insets(0,0,0,0);
	Rectangle projectionArea = new Rectangle(bounds);

	if (axisB != null)
		{
		axisB.prepare(graphics);
		int h = axisB.getHeight();
		Rectangle xAxisBounds = new Rectangle(bounds.x, bounds.y+bounds.height-h, bounds.width, h);
		axisB.setBounds(xAxisBounds);

		Insets xAxisInsets = axisB.getPreferredInsets();
		// The axis overlaps the projection area by one pixel, so only h-1 is taken off.
		projectionArea.height -= h-1;
		insets.left = Math.max(insets.left, xAxisInsets.left);
		insets.right = Math.max(insets.right, xAxisInsets.right);
		}

	if (rightManager != null)
		{
		rightManager.layoutGroups (graphics);
		projectionArea.width -= rightManager.getTotalWidth()-1;
		Insets rightInsets = rightManager.getInsets();
		insets.top = Math.max (insets.top, rightInsets.top);
		insets.bottom = Math.max (insets.bottom, rightInsets.bottom);
		}

	if (leftManager != null)
		{
		leftManager.layoutGroups (graphics);
		projectionArea.x += leftManager.getTotalWidth()-1;
		projectionArea.width -= leftManager.getTotalWidth()-1;
		Insets leftInsets = leftManager.getInsets();
		insets.top = Math.max (insets.top, leftInsets.top);
		insets.bottom = Math.max (insets.bottom, leftInsets.bottom);
		}

	// Each inset is the larger of the space the axes took and the insets they prefer, so both the
	// X axis and the Y axes are satisfied.
	insets.top = Math.max (projectionArea.y-bounds.y, insets.top);
	insets.left = Math.max (projectionArea.x-bounds.x, insets.left);
	insets.right = Math.max ((bounds.x+bounds.width ) - (projectionArea.x + projectionArea.width ), insets.right);
	insets.bottom = Math.max ((bounds.y+bounds.height) - (projectionArea.y + projectionArea.height), insets.bottom);

	// The projection area is rebuilt from the final insets.
	projectionArea.x = bounds.x + insets.left;
	projectionArea.y = bounds.y + insets.top;
	projectionArea.width = bounds.width - insets.left - insets.right;
	projectionArea.height = bounds.height - insets.top - insets.bottom;

	// Axis bounds depend on the final projection area, so they are set only after it is fixed.
	if (rightManager != null)
		rightManager.layoutAxes (graphics, projectionArea, bounds, true);

	if (leftManager != null)
		leftManager.layoutAxes (graphics, projectionArea, bounds, false);

	// The projector must be prepared before the objects are laid out against it.
	projector.setProjectionArea(projectionArea);
	projector.prepare();

	layoutObjects (graphics);
	}

/**
 * Places the X axis at the mark of the given Y axis
 * nearest to the given value.
 */
public void setXAxisPosition (Axis2DY xAxis, Object y)
	{
	this.xPositionAxis = xAxis;
	this.xPositionValue = y;
	}

/**
 * Returns 0 when the axis has no mapper, since the point stays at its default. The projector is
 * cloned before its area is narrowed to the slice.
 */
private int markPixelY (Axis2DY yAxis, Object value, Rectangle projArea, Graphics graphics)
	{
	AxisMapper mapper = yAxis.getMapper();
	PlaneMapper pMapper = new PlaneMapper2D();
	NormalizedPoint origin = pMapper.map(0.0, 0.0);
	Point p = new Point();
	if (mapper != null)
		{
		AxisScale axisScale = mapper.getScale();
		double markPos = axisScale.mapMark (axisScale.findNearestMark(mapper.map(value)));
		// project onto the part of the area covered by the axis's projection range
		Projector pjt = (Projector) projector.clone();
		Rectangle rct = pjt.getProjectionArea();
		// The area is narrowed to the axis's slice of the projection range. For example, with
		// height 100, y 0 and range [0.5,1], y becomes 0+100-100 = 0 and height becomes 50.
		rct.y = (int) (rct.y + rct.height - rct.height * mapper.getProjectionRange().getMaximum());
		rct.height = (int) (rct.height * ( mapper.getProjectionRange().getMaximum() - mapper.getProjectionRange().getMinimum() ));
		pjt.setProjectionArea(rct);
		pjt.project (pMapper.map(0.0, markPos, origin), p);
		}

	return p.y;
	}

private void layoutWithXAxis (Graphics graphics)
	{
	Rectangle bounds = getBounds();
	Insets insets = new Insets(0,0,0,0);
	Rectangle projArea = new Rectangle(bounds);
	// The area starts one pixel smaller here, instead of each axis taking one pixel less.
	projArea.width--;
	projArea.height--;

	if (axisB != null)
		{
		axisB.prepare(graphics);
		int titleHeight = axisB.getTitleHeight (graphics);
		// Only the title height is reserved at first; the full axis height is checked once the
		// mark position is known.
		projArea.height -= titleHeight;
		Insets xAxisInsets = axisB.getPreferredInsets();
		insets.left = Math.max(insets.left, xAxisInsets.left);
		insets.right = Math.max(insets.right, xAxisInsets.right);
		}

	if (rightManager != null)
		{
		rightManager.layoutGroups (graphics);
		projArea.width -= rightManager.getTotalWidth();
		Insets rightInsets = rightManager.getInsets();
		insets.top = Math.max (insets.top, rightInsets.top);
		insets.bottom = Math.max (insets.bottom, rightInsets.bottom);
		}

	if (leftManager != null)
		{
		leftManager.layoutGroups (graphics);
		projArea.x += leftManager.getTotalWidth();
		projArea.width -= leftManager.getTotalWidth();
		Insets leftInsets = leftManager.getInsets();
		insets.top = Math.max (insets.top, leftInsets.top);
		insets.bottom = Math.max (insets.bottom, leftInsets.bottom);
		}

	insets.top = Math.max (projArea.y-bounds.y, insets.top);
	insets.left = Math.max (projArea.x-bounds.x, insets.left);
	insets.right = Math.max ((bounds.x+bounds.width) - (projArea.x + projArea.width ), insets.right);
	insets.bottom = Math.max ((bounds.y + bounds.height) - (projArea.y + projArea.height), insets.bottom);

	projArea.x = bounds.x + insets.left;
	projArea.y = bounds.y + insets.top;
	projArea.width = bounds.width  - insets.left - insets.right;
	projArea.height = bounds.height - insets.top  - insets.bottom;

	projector.setProjectionArea(projArea);
	projector.prepare();

	if (axisB != null)
		{
		// xPositionAxis is non-null here because layout only calls this method when it is set.
		xPositionAxis.prepare(graphics);
		int xTitleHeight = axisB.getTitleHeight (graphics);
		int xPos = markPixelY(xPositionAxis, xPositionValue, projArea, graphics);
		int xHeight = axisB.getHeight();
		// The space runs from the mark down to the bottom of the projection area, plus the X axis
		// title height that was reserved below it.
		int xSpace = projArea.y + projArea.height - xPos + xTitleHeight;
		// shrink the projection area if the X axis does not fit below its position
		if (xSpace < xHeight)
			{
			projArea.height -= xHeight-xSpace;
			projector.setProjectionArea(projArea);
			projector.prepare();
			// The projection changed, so the mark's pixel position has to be found again.
			xPos = markPixelY (xPositionAxis, xPositionValue, projArea, graphics);
			}
		// The X axis starts at the mark and reaches down to the bottom of the chart bounds.
		Rectangle xAxisBounds = new Rectangle(projArea.x, xPos, projArea.width, bounds.y + bounds.height - xPos);
		axisB.setBounds(xAxisBounds);
		}

	if (rightManager != null)
		rightManager.layoutAxes (graphics, projArea, bounds, true);

	if (leftManager != null)
		leftManager.layoutAxes (graphics, projArea, bounds, false);

	layoutObjects (graphics);
	}

/**
* Workhorse of finalization. Causes all internal objects to remove
* all strong references to the objects in the object-memory.
* Called from finalize() unless it was called before,
* but users should call when it is known the object is not longer needed.
*/
public void cleanup()
	{
	axisB = null;
	if (xPositionAxis != null)
		xPositionAxis = null;
	xPositionValue = null;
	if (leftManager != null)
		{
		leftManager.clear();
		leftManager = null;
		}
	if (rightManager != null)
		{
		rightManager.clear();
		rightManager = null;
		}
	super.cleanup();
	// Clearing the flag stops finalize() from running cleanup a second time.
	cleanupOnFinalize3 = false;
	}

protected void finalize() throws Throwable
	{
	// Runs cleanup only if it has not already been called.
	if (cleanupOnFinalize3) cleanup();
	}

private class Axis2DYManager implements Serializable
	{
	private ObjectArray axes;
	private ObjectArray groups;
	private Hashtable groupWidths;
	private int totalWidth;
	private Insets insets;
	private boolean clearOnFinalize = true;

	Axis2DYManager()
		{
		axes = new ObjectArray();
		groupWidths = new Hashtable();
		}

	void clear()
		{
		if (axes != null) axes.removeAllElements();
		if (groups != null) groups.removeAllElements();
		if (groupWidths != null) groupWidths.clear();
		insets = null;
		}

	protected void finalize() throws Throwable
		{
		if (clearOnFinalize) clear();
		}

	public void addAxis (Axis2DY axis)
		{
		// Adding an axis that is already present has no effect.
		if (axes.indexOf (axis) == -1)
			axes.addElement(axis);
		}

	public void removeAxis (Axis2DY axis)
		{
		axes.removeElement(axis);
		}

	public int getTotalWidth()
		{
		return totalWidth;
		}

	public Insets getInsets()
		{
		return insets;
		}

	/**
	 * Regroups the axes, gives each stacked axis its slice of the
	 * projection range and computes group widths and insets.
	 */
	public void layoutGroups (Graphics graphics)
		{
		regroup();
		// The width and insets are recomputed from scratch on every layout.
		totalWidth = 0;
		insets = new Insets(0, 0, 0, 0);
		for (int iGroup=0; iGroup < groups.size(); iGroup++)
			{
			ObjectArray group = (ObjectArray) groups.elementAt(iGroup);
			double range = 1;
			int width = 0;
			double slotRange = 0;

			if (group.size() > 1)
				{
				// Stacked axes split the range so that the margin is shared between the gaps. For
				// example, 3 axes with a margin of 0.1 give range = 0.3 and slotRange = 0.05, so
				// the slices are [0.7,1], [0.35,0.65] and [0,0.3], with the first axis on top. A
				// single axis keeps the whole range [0,1].
				range = (1-stackedYAxisMargin) / (double) group.size();
				slotRange = stackedYAxisMargin / (double) (group.size() - 1);
				}

			for (int iAxis=0; iAxis < group.size(); iAxis++)
				{
				Axis2DY axis = (Axis2DY) group.elementAt(iAxis);
				axis.prepare(graphics);
				width = Math.max (width, axis.getWidth());
				// each stacked axis gets its own slice of the vertical range
				axis.getMapper().setProjectionRange(1-((iAxis+1)*range+iAxis*slotRange),
					 1-(iAxis*(range+slotRange)));
				Insets axisInsets = axis.getPreferredInsets();
				insets.top = Math.max (insets.top, axisInsets.top);
				insets.bottom = Math.max (insets.bottom, axisInsets.bottom);
				}

			totalWidth += width;
			// layoutAxes looks widths up by these group objects, so it must run after layoutGroups
			// with no regroup in between.
			groupWidths.put (group, new Integer(width));
			}
		}

	/**
	 * Sets the bounds of every axis, placing the groups side by
	 * side outside the projection area.
	 * Expects layoutGroups to have been called before.
	 */
	public void layoutAxes (Graphics graphics, Rectangle projArea, Rectangle bounds, boolean right)
		{
		int prevMaxWidth = 0;
		for (int iGroup=0; iGroup < groups.size(); iGroup++)
			{
			ObjectArray group = (ObjectArray) groups.elementAt(iGroup);
			Rectangle axisBounds = new Rectangle();
			axisBounds.width = ((Integer) groupWidths.get(group)).intValue();
			// Groups are placed outward from the projection area, each overlapping it by one
			// pixel. For example, with projArea.x = 100 and group widths 30 and 20, the left
			// groups start at x = 71 and x = 51.
			if (!right) axisBounds.x = projArea.x+1-prevMaxWidth-axisBounds.width;
			else axisBounds.x = projArea.x+projArea.width-1+prevMaxWidth;

			prevMaxWidth += axisBounds.width;

			for (int iAxis=0; iAxis < group.size(); iAxis++)
				{
				Axis2DY axis = (Axis2DY) group.elementAt(iAxis);
				if (group.size() == 1)
					{
					axisBounds.y = bounds.y;
					axisBounds.height = bounds.height;
					}
				else
					{
					// half of the larger of label and key label height
					int labelHeight;
					// Half of the larger of the label font height and the key label font height.
					if (graphics.getFontMetrics(axis.getFont()).getHeight() >
						graphics.getFontMetrics(axis.getKeyLabelFont()).getHeight())
						labelHeight = graphics.getFontMetrics(axis.getFont()).getHeight() / 2;
					else
						labelHeight = graphics.getFontMetrics(axis.getKeyLabelFont()).getHeight() / 2;

					AxisMapperRange currMapperRange = axis.getMapper().getProjectionRange();
					if (iAxis == 0)
						{
						axisBounds.y = bounds.y;
						// The first stacked axis starts at the chart top and ends half a label
						// height below the bottom of its slice.
						axisBounds.height = (int) ((projArea.y + (1 - currMapperRange.getMinimum()) * projArea.height + labelHeight) - axisBounds.y);
						}
					else
						{
						// start below the previous axis of the group
						Axis labelAxis = (Axis2DY) group.elementAt(iAxis-1);
						AxisMapperRange labelRange = labelAxis.getMapper().getProjectionRange();
						int titleHeight = graphics.getFontMetrics(axis.style.getFont("title")).getHeight();
						int prevLabelHeight;
						if (graphics.getFontMetrics(labelAxis.getFont()).getHeight() >
							graphics.getFontMetrics(labelAxis.getKeyLabelFont()).getHeight())
								prevLabelHeight = graphics.getFontMetrics(labelAxis.getFont()).getHeight() / 2;
						else
							prevLabelHeight = graphics.getFontMetrics(labelAxis.getKeyLabelFont()).getHeight() / 2;

						int yPos = (int) (projArea.y + (1 - labelRange.getMinimum()) * projArea.height + prevLabelHeight);
						axisBounds.y = (int) (projArea.y + (1 - currMapperRange.getMaximum()) * projArea.height - titleHeight - labelHeight);
						// The axis must not start above the bottom of the previous axis's labels.
						if (axisBounds.y < yPos) axisBounds.y = yPos;
						if (iAxis == group.size() - 1)
							axisBounds.height = bounds.y + bounds.height - axisBounds.y;
						else
							axisBounds.height = (int) ((projArea.y + (1 - currMapperRange.getMinimum()) * projArea.height + labelHeight) - axisBounds.y);
						}
					}
				axis.setBounds(new Rectangle(axisBounds));
				}
			}
		}

	/*
	 * Rebuilds 'groups': every axis that no other axis is
	 * stacked on starts a group, which then follows the chain
	 * of its stack axes. Stack axes that no longer belong to
	 * a chart are unlinked from the chain.
	 */
	private void regroup()
		{
		ObjectArray groupHeads = new ObjectArray();
		for (int iAxis=0; iAxis < axes.size(); iAxis++)
			{
			// An axis is a group head when no other axis in this manager names it as its stack
			// axis.
			boolean head = true;
			for (int iStack=0; iStack < axes.size(); iStack++)
				{
				if (iStack == iAxis) continue;
				Axis2DY axisStack = (Axis2DY) axes.elementAt(iStack);
				if ((axisStack.getStackAxis2DY() != null) && (axisStack.getStackAxis2DY().equals(axes.elementAt(iAxis)))) {
					head = false;
					break;
					}
				}
			if (head)
				groupHeads.addElement (axes.elementAt(iAxis));
			}
		// The groups are rebuilt on every layoutGroups call and stay null before the first call.
		groups = new ObjectArray (groupHeads.size());
		for (int iGroup=0; iGroup < groupHeads.size(); iGroup++)
			{
			ObjectArray group = new ObjectArray();
			Axis2DY axis = (Axis2DY) groupHeads.elementAt(iGroup);
			// The chain is followed through getStackAxis2DY whether or not each axis was added to
			// this manager.
			while (axis != null)
				{
				if (axis.getStackAxis2DY() != null &&
						axis.getStackAxis2DY().chart() == null) {
					// The stack axis has left its chart, so the link skips over it. The loop
					// continues without advancing, so the same axis is checked again against its
					// new stack axis.
					axis.setStackAxis2DY(axis.getStackAxis2DY().getStackAxis2DY());
					continue;
					}
				group.addElement (axis);
				axis = axis.getStackAxis2DY();
				}
			groups.addElement (group);
			}
		}

	}
}
