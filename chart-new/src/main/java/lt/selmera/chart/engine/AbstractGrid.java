package lt.selmera.chart.engine;

import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Abstract base class for PlaneChart grids.
 * 
 */
public abstract class AbstractGrid extends AbstractChartObject<GridPaintTags> {

	private static final long serialVersionUID = -1198230833930045088L;

	// mappers
	protected final PlaneMapper mapper;
	/**
	 * Either mapper may be null; getProjector then leaves that direction of the area unchanged.
	 */
	protected final AxisMapper xMapper, yMapper;
	// unit width and height
	protected int xDepth, yDepth;

	/**
	 * Reused on every draw so no rectangle is allocated per frame; created on first use.
	 */
	private Rectangle2D tempRect;

	/**
	 * Draws the grid. The base implementation clips to the projection area.
	 * 
	 * @param g2d
	 *            the Graphics2D context.
	 */
	public void draw(AbstractGraphics g2d) {
		// set clip
		Projector p = getProjector();
		if (p != null) {
			if (tempRect == null) {
				tempRect = new Rectangle2D();
			}
			tempRect.setFrame(p.getProjectionAreaReference());
			g2d.setClip(tempRect);
		}
	}

	/**
	 * Draw grid on given axis.
	 * 
	 * @param axisMapper
	 *            the x or y axis mapper
	 * @param depth
	 *            the grid step
	 * @param isXGrid
	 *            true if the x gird is rendered, false otherwise
	 * @param g2d
	 *            the Graphics2D context.
	 * @param p
	 *            the projector
	 * @param gridRange
	 *            the gridline range along the projection axis
	 */
	protected abstract void drawGrid(AxisMapper axisMapper, int depth,
			boolean isXGrid, AbstractGraphics g2d, Projector p,
			GeneralPoint gridRange);

	/**
	 * Creates a grid.
	 * 
	 * @param mapper
	 *            the plane mapper
	 * @param xMapper
	 *            the x axis mapper
	 * @param yMapper
	 *            the y axis mapper
	 */
	public AbstractGrid(final PlaneMapper mapper, final AxisMapper xMapper,
			final AxisMapper yMapper) {
		super();
		// Both grid depths start at 1.
		style.setTag("grid");
		xDepth = 1;
		yDepth = 1;
		this.mapper = mapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
	}

	@Override
	public int getSortPosition() {
		return GRID_SORT_POSITION;
	}

	/**
	 * Sets the new x grid depth for the grid.
	 * 
	 * @param xDepth
	 *            the new x grid depth
	 */
	public void setXGridDepth(final int xDepth) {
		this.xDepth = xDepth;
	}

	/**
	 * Sets the new y grid depth for the grid.
	 * 
	 * @param yDepth
	 *            the new y grid depth
	 */
	public void setYGridDepth(final int yDepth) {
		this.yDepth = yDepth;
	}

	/**
	 * Returns projector for the grid. Recalculates the bound rectangle -
	 * modifies it for the axis projection ranges.
	 */
	public Projector getProjector() {
		// Works on a clone so that setProjectionArea below acts on the copy. The grid must be
		// attached to a chart, otherwise getChart() is null here.
		Projector p = (Projector) getChart().projector().clone();
		Rectangle2D bounds = p.getProjectionAreaReference();
		// y
		if (yMapper != null) {
			// The projection range is a fraction of the area counted from the bottom, since screen
			// y grows downward. Example: y 0, height 200, range 0.25 to 0.75 gives y = round(200 -
			// 150) = 50 and height = round(200 * 0.5) = 100.
			bounds.y = Math.round(bounds.y + bounds.height - bounds.height
					* yMapper.getProjectionRange().getMaximum().doubleValue());
			bounds.height = Math.round(bounds.height
					* (yMapper.getProjectionRange().getMaximum().doubleValue() - yMapper
							.getProjectionRange().getMinimum().doubleValue()));
		}
		// x
		if (xMapper != null) {
			bounds.x = Math.round(bounds.x + bounds.width - bounds.width
					* xMapper.getProjectionRange().getMaximum().doubleValue());
			bounds.width = Math.round(bounds.width
					* (xMapper.getProjectionRange().getMaximum().doubleValue() - xMapper
							.getProjectionRange().getMinimum().doubleValue()));
		}
		p.setProjectionArea(bounds);
		return p;
	}

	/**
	 * Returns current mapper for Y axis.
	 */
	public AxisMapper getYMapper() {
		return yMapper;
	}

	/**
	 * Returns current mapper for X axis.
	 */
	public AxisMapper getXMapper() {
		return xMapper;
	}

	/**
	 * Returns the y grid depth.
	 * 
	 * @return the y grid depth
	 */
	public int getYDepth() {
		return yDepth;
	}

	/**
	 * Returns the x grid depth.
	 * 
	 * @return the x grid depth
	 */
	public int getXDepth() {
		return xDepth;
	}

	/**
	 * Sets the paint mode.
	 * 
	 * @param paintMode
	 *            the new paint mode
	 */
	public final void setPaintMode(final PaintMode paintMode) {
		// Stored as a style property under "paintMode"; getPaintMode reads the same key and casts
		// it back.
		style.setProperty("paintMode", paintMode);
	}

	/**
	 * Returns the paint mode.
	 */
	public final PaintMode getPaintMode() {
		return (PaintMode) style.getProperty("paintMode");
	}

	/**
	 * This overloads copy(AbstractChartObject) and does not override it, so a call through the
	 * base type copies only the style and not the depths. The mappers are final and stay with this
	 * grid.
	 */
	public void copy(AbstractGrid grid) {
		super.copy(grid);
		xDepth = grid.xDepth;
		yDepth = grid.yDepth;
	}

}
