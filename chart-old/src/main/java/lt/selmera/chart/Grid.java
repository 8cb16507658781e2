/*
 * Draws the background box and grid lines of a chart plane. getProjector narrows a copy of the
 * chart's projector to the part of the plot area covered by the axis mappers' projection ranges.
 * draw maps the unit square's corners through the PlaneMapper and that projector to fill and
 * optionally outline the box. It then draws one line across the box for each scale mark of the y
 * and x mappers, going into sub-scales up to the set depth. A null axis mapper leaves that
 * direction without lines and without narrowing.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * Use to draw the chart box grid
 */
public class Grid extends AbstractChartObject implements StylesheetConstants {

	public static final int OUTLINE_NONE = 0;
	public static final int OUTLINE_DRAW = 1;

	protected final PlaneMapper mapper;

	protected final AxisMapper xMapper;
	protected final AxisMapper yMapper;

	/**
	 * Number of scale levels drawn per direction: 1 draws only the main marks, each extra level
	 * adds the next sub-scale, and 0 or less draws no lines in that direction.
	 */
	protected int xDepth = 1;
	protected int yDepth = 1;
	
	protected int paintMode;

	/**
	 * A null axis gives a null mapper, which draw and getProjector treat as no grid in that
	 * direction.
	 */
	public Grid(Axis2D xAxis, Axis2D yAxis) {
		this(new PlaneMapper2D(), xAxis == null ? null : xAxis.getMapper(), yAxis == null ? null : yAxis.getMapper());
	}

	public Grid(PlaneMapper mapper, AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
		style.setTag("grid");
		paintMode = 3;
		this.mapper = mapper;
		this.xMapper = xAxisMapper;
		this.yMapper = yAxisMapper;
	}

	public void setXGridDepth(int xDepth) {
		this.xDepth = xDepth;
	}

	public void setYGridDepth(int yDepth) {
		this.yDepth = yDepth;
	}

	public void setGridColor(Color gridCol) {
		style.setForeground(gridCol);
 	}

	public void setFillColor(Color fillCol) {
		style.setBackground(fillCol);
	}

	public Color getGridColor() {
		return style.getForeground();
	}

	public Color getFillColor() {
		return style.getBackground();
	}

	/**
	 * The chart's projector is cloned so narrowing the area leaves it unchanged. Screen y grows
	 * downward, so the top edge is measured from the bottom: area y=0, height=100 with a y range
	 * of 0.5..1.0 gives y=0, height=50, while 0..0.5 gives y=50, height=50.
	 */
	public Projector getProjector() {
		Projector projector = (Projector) chart().projector().clone();
		Rectangle area = projector.getProjectionArea();
		if (yMapper != null) {
			area.y = (int) (area.y + area.height - area.height *
				yMapper.getProjectionRange().getMaximum());
			area.height = (int) (area.height *
				(yMapper.getProjectionRange().getMaximum()
				- yMapper.getProjectionRange().getMinimum()));
		}
		if (xMapper != null) {
			area.x = (int)(area.x + area.width - area.width *
				xMapper.getProjectionRange().getMaximum());
			area.width = (int)(area.width *
				(xMapper.getProjectionRange().getMaximum()
				- xMapper.getProjectionRange().getMinimum()));
		}
		projector.setProjectionArea(area);
		return projector;
	}

	public void draw(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		if (chart().isDraftMode()) Graphics2DFallback.strategy.setAntialiasing(g, false);

		Graphics2DFallback.strategy.setStroke(g,style.getStroke());
		
		Color backCol = getFillColor();
		Color gridCol = getGridColor();
		Polygon p;
		Projector projector = getProjector();

		// one normalized point is reused for every mapping
		NormalizedPoint gridPointArray = mapper.map(0d, 0d);

		// The corners are added in the order (0,0), (0,1), (1,1), (1,0) so the polygon runs round
		// the box without crossing itself.
		Point pt00 = projector.project(mapper.map(0.0, 0.0, gridPointArray));
		Point pt01 = projector.project(mapper.map(0.0, 1.0, gridPointArray));
		Point pt11 = projector.project(mapper.map(1.0, 1.0, gridPointArray));
		Point pt10 = projector.project(mapper.map(1.0, 0.0, gridPointArray));

		p = new Polygon();
		p.addPoint(pt00.x, pt00.y);
		p.addPoint(pt01.x, pt01.y);
		p.addPoint(pt11.x, pt11.y);
		p.addPoint(pt10.x, pt10.y);

		// Fill and outline are skipped when the box lies wholly outside the clip.
		if (g.getClipBounds().intersects(p.getBounds())) {
		    if ((paintMode == 2 || paintMode == 5) &&
			    Graphics2DFallback.strategy.isGraphics2D(g)) {
				new GradientPaintUtil().paint(style, paintMode, (Graphics2D) g, p);
			} else if (backCol != null) {
			    // The style's composite applies only to the fill and is reset right after, so the
			    // outline and grid lines are drawn without it.
			    Graphics2DFallback.strategy.setComposite(g,style.getComposite());
				g.setColor(backCol);
				g.fillPolygon(p);
				Graphics2DFallback.strategy.setComposite(g,null);
			}
			if (style.getFlag("outline") == OUTLINE_DRAW) {
				g.setColor(gridCol);
				g.drawPolygon(p);
			}
		}

		// the grid color is set once for all lines
		boolean drawScale;
		// p1 and p2 are reused for every line and filled in place by project.
		Point p1 = new Point();
		Point p2 = new Point();
		g.setColor(gridCol);
		AxisScale scale;

	    if (yMapper != null) {
			scale = yMapper.getScale();

			for (int depth = 0; depth < yDepth; depth++) {
				if (scale == null) break;
				int markCount = scale.getMarkCount();
				// Marks mapped outside 0..1 lie off the box and are skipped, while marks at
				// exactly 0 or 1 draw on the box edges.
				for (int i = markCount - 1; i >= 0; i--) {
					double mark = scale.mapMark(i);
					// is the mark on the box edge
					// or is it beyond the box edge
					drawScale = (!(mark < 0.0) && !(mark > 1.0));

					// draw the scale divisor's line
					if (drawScale) {
						// get the right position of the mark
						projector.project(mapper.map(0d, mark, gridPointArray), p1);
						projector.project(mapper.map(1d, mark, gridPointArray), p2);

						// prepare the rectangle of the divisor's line
						int rx = Math.min(p1.x, p2.x);
						int ry = Math.min(p1.y, p2.y);
						// The +1 keeps a purely horizontal or vertical line's rectangle from being
						// empty, since an empty rectangle intersects nothing: p1=(10,50),
						// p2=(200,50) gives (10,50,191,1).
						int rw = Math.abs(p2.x - p1.x) + 1;
						int rh = Math.abs(p2.y - p1.y) + 1;
						Rectangle r = new Rectangle(rx, ry, rw, rh);

						// test if it is necessary to draw a line
						if (g.getClipBounds().intersects(r)) {
							g.drawLine(p1.x, p1.y, p2.x, p2.y);
						}
					}
				}
				// When the current level of a non-logarithmic mapper has more than 5 marks, deeper
				// levels are skipped whatever yDepth says.
				if (!(yMapper instanceof LogAxisMapper) && (scale.getMarkCount() > 5)) break;
				if ((depth + 1) == yDepth) break;
				// A null sub-scale ends the loop at the check at its top.
				scale = scale.getSubScale();
			}
		}

	    if (xMapper != null) {
			scale = xMapper.getScale();

			// Same pass as for y, but each line runs from normalized y=0 to y=1 at the mark's x
			// position.
			for (int depth = 0; depth < xDepth; depth++) {
				if (scale == null) break;
				int markCount = scale.getMarkCount();
				for (int i = markCount - 1; i >= 0; i--) {
					double mark = scale.mapMark(i);
					// is the mark on the box edge
					// or is it beyond the box edge
					drawScale = (!(mark < 0.0) && !(mark > 1.0));

					if (drawScale) {
						// get the right position of the mark
						projector.project(mapper.map(mark, 0d, gridPointArray), p1);
						projector.project(mapper.map(mark, 1d, gridPointArray), p2);

						// prepare the rectangle of the divisor's line
						int rx = Math.min(p1.x, p2.x);
						int ry = Math.min(p1.y, p2.y);
						int rw = Math.abs(p2.x - p1.x) + 1;
						int rh = Math.abs(p2.y - p1.y) + 1;
						Rectangle r = new Rectangle(rx, ry, rw, rh);

				    if (g.getClipBounds().intersects(r)) {
						    g.drawLine(p1.x, p1.y, p2.x, p2.y);
				    }
					}
				}
				// Same stopping rules as for y, using xDepth.
				if (!(xMapper instanceof LogAxisMapper) && (scale.getMarkCount() > 5)) break;
				if ((depth + 1) == xDepth) break;
				scale = scale.getSubScale();
			}
		}
	}

	public void setPaintMode(int paintMode) {
		this.paintMode = paintMode;
	}

	public AxisMapper getYMapper() {
		return yMapper;
	}

	public AxisMapper getXMapper() {
		return xMapper;
	}

	public int getYDepth() {
		return yDepth;
	}

	public int getXDepth() {
		return xDepth;
	}
	
	public int getPaintMode() {
		return paintMode;
	}

}
