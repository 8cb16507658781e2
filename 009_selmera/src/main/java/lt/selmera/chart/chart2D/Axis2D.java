package lt.selmera.chart.chart2D;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import lt.selmera.chart.Axis;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.util.TextLabelBase;

/**
 * Base class for two-dimensional chart axes.
 */
public abstract class Axis2D extends Axis {
	/**
	 * Axis title (text, describing axis), should be displayed in line with the
	 * axis
	 */
	public final static int TITLE_POSITION_INLINE = 0;

	/**
	 * Axis title (text, describing axis), should be displayed under the axis
	 */
	public final static int TITLE_POSITION_BELOW = 1;

	/**
	 * Bounds, to which axis should be confined to.
	 */
	private Rectangle bounds;

	/**
	 * If drawing through arrow is necessary, determined by this property.
	 */
	protected boolean showArrow = false;

	/**
	 * Highest density (closest points) labels on axis
	 */
	protected AxisScale finestVisibleScale;

	/**
	 * Minimum spacing between axis ticks.
	 */
	protected int minTickSpacing = 4;

	/**
	 * Whether the axis should draw tick positions on the chart
	 */
	private boolean drawDots = true;

	/**
	 * Initializes axis by its mapper
	 * 
	 * @param axisMapper
	 *            mapper of the values, along which axis is drawn
	 */
	public Axis2D(AxisMapper axisMapper) {
		// Mapper handling is left to Axis.
		super(axisMapper);
	}

	/**
	 * @return finest visible scale of the axis
	 */
	public AxisScale getFinestScale() {
		return finestVisibleScale;
	}

	public void setBounds(Rectangle bounds) {
		// The rectangle is stored as given, so later changes made by the caller reach this axis.
		this.bounds = bounds;
	}

	public Rectangle getBounds() {
		// Returns a copy, so callers cannot alter the stored bounds. It returns null while no
		// bounds are set.
		return bounds == null ? null : new Rectangle(bounds);
	}

	/**
	 * Sets the minimum spacing between axis ticks
	 */
	public void setMinimumTickSpacing(int minimumTickSpacing) {
		// No check is made, so zero or negative spacing is stored as given.
		this.minTickSpacing = minimumTickSpacing;
	}

	/**
	 * By default returns Insets(0, 0, 0, 0)
	 */
	public Insets getPreferredInsets() {
		// A new instance is returned on each call, so callers may change it freely.
		return new Insets(0, 0, 0, 0);
	}

	/**
	 * Sets position of axis' title.
	 * 
	 * @see TITLE_POSITION_BELOW, TITLE_POSITION_INLINE
	 */
	public void setTitlePosition(int titlePosition) {
		// Expects TITLE_POSITION_INLINE or TITLE_POSITION_BELOW, though no check is made.
		style.setFlag("title", "position", titlePosition);
	}

	/**
	 * Sets titles positioning algorithm.
	 */
	public void setLabelLayout(LinearLabelLayouter labelLayout) {
		style.setObject("labelLayout", labelLayout);
	}

	/**
	 * @return titles positioning algorithm.
	 */
	public LinearLabelLayouter getLabelLayout() {
		// The cast fails if the "labelLayout" entry holds any other type, and returns null when
		// nothing was set.
		return (LinearLabelLayouter) style.getObject("labelLayout");
	}

	/**
	 * Determines if tick positions of this axis should be drawn in chart
	 * drawing area.
	 * 
	 * @param isDrawMajorTicks
	 *            whether to draw tick positions
	 */
	public void setDrawDots(boolean isDrawMajorTicks) {
		this.drawDots = isDrawMajorTicks;
	}

	/**
	 * @return drawDots property
	 */
	public boolean getDrawDots() {
		return drawDots;
	}

	/**
	 * Creates a collection of embedables, representing labels that are visible
	 * in current range.
	 */
	public abstract Label[] getVisibleLabels();

	/**
	 * Sets whether the axis arrow is shown.
	 */
	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	/**
	 * @return whether axis arrow is shown or not
	 */
	public boolean isShowArrow() {
		return showArrow;
	}

	/**
	 * Draws the axis arrow.
	 */
	protected abstract void drawArrow(Graphics g);

	/**
	 * Represents embedable layouter labels, laid out by LinearLabelLayouter.
	 */
	public static abstract class Label extends TextLabelBase implements
			LinearLabelLayouter.Label {
		/**
		 * @param text
		 *            embed text
		 * @param font
		 *            font of the text
		 */
		public Label(String text, Font font) {
			super(text, font);
		}

		/**
		 * @return Bounds of label taking font into account.
		 */
		public abstract Rectangle getBounds();
	}
}
