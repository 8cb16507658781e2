package lt.selmera.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * This class is class for drawing a grid-like frame around object. It draws lines according to
 * mapper information and draws a polygon from all four projected corners.
 */
public class Grid extends AbstractChartObject {
	protected final PlaneMapper mapper;

	protected final AxisMapper xMapper;

	protected final AxisMapper yMapper;

	/**
	 * Flag indicating if <code>Grid</code> object outline drawn.
	 */
	public static final int OUTLINE_NONE = 0;

	/**
	 * Flag indicating if <code>Grid</code> object outline drawn.
	 */
	public static final int OUTLINE_DRAW = 1;

	/**
	 * Grid's x-depth value.
	 */
	protected int xDepth = 1;

	/**
	 * Grid's y-depth value.
	 */
	protected int yDepth = 1;

	/**
	 * Constructs a new <code>Grid</code> object with specified <code>PlaneMapper</code>,
	 * x <code>AxisMapper</code> and y <code>AxisMapper</code>. Either axis
	 * mapper can be <code>null</code>.
	 * 
	 * @param mapper plane mapper
	 * @param xMapper x axis mapper
	 * @param yMapper y axis mapper
	 */
	public Grid(PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		super();
		style.setTag("grid");
		this.mapper = mapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
	}

	/**
	 * Creates a new grid to be used in 2D charts, by creating new instance of
	 * <code>PlaneMapper2D</code> and specifying x and y axes.
	 * 
	 * @param xAxis x axis to use in grid
	 * @param yAxis y axis to use in grid
	 */
	public Grid(Axis2D xAxis, Axis2D yAxis) {
		// A null axis gives a null mapper, and no lines are drawn in that direction.
		this(new PlaneMapper2D(), xAxis == null ? null : xAxis.getMapper(), yAxis == null ? null : yAxis.getMapper());
	}

	/**
	 * Sets x-depth value to specified value.
	 * 
	 * @param xDepth number of x scale levels (scale and sub-scales) drawn
	 */
	public void setXGridDepth(int xDepth) {
		this.xDepth = xDepth;
	}

	/**
	 * Sets y-depth value to specified value.
	 * 
	 * @param yDepth number of y scale levels (scale and sub-scales) drawn
	 */
	public void setYGridDepth(int yDepth) {
		this.yDepth = yDepth;
	}

	/**
	 * Sets grid color.
	 * 
	 * @param foreground color of the grid
	 */
	public void setGridColor(Color foreground) {
		style.setForeground(foreground);
	}

	/**
	 * Sets background color.
	 * 
	 * @param fill color of the grid background
	 */
	public void setFillColor(Color fill) {
		style.setBackground(fill);
	}

	/**
	 * Returns grid color.
	 * 
	 * @return grid line color
	 */
	public Color getGridColor() {
		return style.getForeground();
	}

	/**
	 * Returns grid background color.
	 * 
	 * @return grid background color
	 */
	public Color getFillColor() {
		return style.getBackground();
	}

	/**
	 * Returns real <code>Projector</code> used to draw this <code>Grid</code>
	 * object. The chart's projector is resized vertically to the projection
	 * range of the y axis mapper.
	 * 
	 * @return real projector for this <code>Grid</code> object
	 */
	public Projector getProjector() {
		// Cloning keeps the chart's own projector unchanged. For area y=0 and height 400 with y
		// range [0.25, 0.75]: y = 400 - 400*0.75 = 100 and height = 400*0.5 = 200. The band is
		// measured from the bottom because screen y grows downward. The int casts truncate.
		Projector p = (Projector) chart().projector().clone();
		if (yMapper != null) {
			Rectangle projectionArea = p.getProjectionArea();
			projectionArea.y = (int) (projectionArea.y + projectionArea.height - projectionArea.height
					* yMapper.getProjectionRange().getMaximum());
			projectionArea.height = (int) (projectionArea.height * (yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum()));
			p.setProjectionArea(projectionArea);
		}
		return p;
	}

	/**
	 * Draws this grid onto <code>java.awt.Graphics</code> <code>g</code>.
	 * 
	 * @param g <code>java.awt.Graphics</code> object onto which grid is
	 *        drawn
	 */
	public void draw(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		if (chart().isDraftMode()) {
			// Draft mode turns antialiasing off after the style hints are applied, overriding
			// them.
			Graphics2DFallback.strategy.setAntialiasing(g, false);
		}
		Color fill = getFillColor();
		Color foreground = getGridColor();
		Graphics2DFallback.strategy.setStroke(g, style.getStroke());

		// Compute corner positions:
		Projector projector = getProjector();

		NormalizedPoint p3D = mapper.map(0.0, 0.0);
		Point p00 = projector.project(mapper.map(0.0, 0.0, p3D));
		Point p01 = projector.project(mapper.map(0.0, 1.0, p3D));
		Point p11 = projector.project(mapper.map(1.0, 1.0, p3D));
		Point p10 = projector.project(mapper.map(1.0, 0.0, p3D));

		// The order (0,0), (0,1), (1,1), (1,0) walks around the square, so the polygon does not
		// cross itself.
		Polygon shape = new Polygon();
		shape.addPoint(p00.x, p00.y);
		shape.addPoint(p01.x, p01.y);
		shape.addPoint(p11.x, p11.y);
		shape.addPoint(p10.x, p10.y);

		// Draw the background:
		if (fill != null) {
			// The style composite is used only for the fill and is reset before any lines are
			// drawn.
			Graphics2DFallback.strategy.setComposite(g, style.getComposite());
			g.setColor(fill);
			g.fillPolygon(shape);
			Graphics2DFallback.strategy.setComposite(g, null);
		}

		// Draw the outline, if requested:
		if (style.getFlag("grid", "outline") == Grid.OUTLINE_DRAW) {
			g.setColor(foreground);
			g.drawPolygon(shape);
		}

		// Draw the interior grid:
		Point p1 = new Point();
		Point p2 = new Point();
		g.setColor(foreground);

		// Draw the left-to-right grid:
		AxisScale scale = (yMapper == null) ? null : yMapper.getScale();
		// Draws the scale, then its sub-scales, for up to yDepth levels, stopping early if a
		// sub-scale is null.
		for (int layer = 0; scale != null && layer < yDepth; layer++, scale = scale.getSubScale()) {
			// Marks are visited from last to first. Positions outside [0,1] are skipped, not
			// clamped.
			for (int i = (scale.getMarkCount() - 1); i >= 0; i--) {
				double y = scale.mapMark(i);

				// Skip back or front, if outside:
				if (y < 0 || y > 1) {
					continue;
				}

				// Draw the line:
				projector.project(mapper.map(0.0, y, p3D), p1);
				projector.project(mapper.map(1.0, y, p3D), p2);
				g.drawLine(p1.x, p1.y, p2.x, p2.y);
			}
			// A level with more than five marks ends the loop, so finer levels are not added to a
			// dense grid. With yDepth 3 and 8 main marks, only the main scale is drawn. The depth
			// check stops before getSubScale is called past the last level.
			if (scale.getMarkCount() > 5 || layer + 1 == yDepth) {
				break;
			}
		}

		// Draw the top-to-bottom grid:
		scale = (xMapper == null) ? null : xMapper.getScale();
		// Same rules as the horizontal lines. Each line runs from y=0 to y=1 at the mark's x.
		for (int layer = 0; scale != null && layer < xDepth; layer++, scale = scale.getSubScale()) {
			for (int i = (scale.getMarkCount() - 1); i >= 0; i--) {
				double x = scale.mapMark(i);

				// Skip back or front, if outside:
				if (x < 0 || x > 1) {
					continue;
				}

				// Draw the line:
				projector.project(mapper.map(x, 0.0, p3D), p1);
				projector.project(mapper.map(x, 1.0, p3D), p2);
				g.drawLine(p1.x, p1.y, p2.x, p2.y);
			}
			if (scale.getMarkCount() > 5 || layer + 1 == xDepth) {
				break;
			}
		}
	}
}
