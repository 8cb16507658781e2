/*
 * Shades a rectangle on a 2D chart between two data positions per axis. setBounds stores the four
 * positions; draw maps each through its axis mapper, builds a rectangle in the mappers' output
 * space and projects it with the projector from getProjector, whose area is narrowed to the
 * mappers' projection ranges. A null mapper leaves that axis spanning 0 to 1, the full narrowed
 * area. The result is filled with this marker's own style.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

public class BoxMarker extends AbstractChartObject<MarkerTextPaintTags> {
	private static final long serialVersionUID = -5298335413778882442L;

	
	protected final PlaneMapper mapper;
	protected final AxisMapper xMapper;
	protected final AxisMapper yMapper;
	/**
	 * Tagged "marker" in the constructor; its paint style becomes this object's paintStyle and it
	 * is the style draw fills with.
	 */
	public final Style style = new Style(getClass().getName());

	protected Object xPos1;
	protected Object yPos1;
	protected Object xPos2;
	protected Object yPos2;

	public BoxMarker(Axis domainAxis, Axis rangeAxis) {
		this(new PlaneMapper2D(), (domainAxis == null ? null : domainAxis.getMapper()),
				(rangeAxis == null ? null : rangeAxis.getMapper()));
	}

	/**
	 * Either axis mapper may be null; the first constructor passes null for a missing axis.
	 * getProjector then leaves that dimension unconstrained, and draw spans the box across it
	 * whatever the positions given for it.
	 */
	public BoxMarker(PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		style.setTag("marker");
		paintStyle = style.getPaintStyle();

		this.mapper = mapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;

		// Sets the marker's paint transparency to 160 so the box is drawn partly see-through.
		this.getPaintStyle().setTransparencyValue(160);
	}

	public Projector getProjector() {
		Projector result = getChart().projector();
		result = (Projector) result.clone();

		// constrain result
		Rectangle2D area = result.getProjectionAreaReference();
		if (this.yMapper != null) {
			// Screen y grows downward, so the top comes from the range maximum. Example: area y 0,
			// height 400, range 0.25 to 0.75 gives y = 400 - 300 = 100 and height 200, rows 100 to
			// 300; the int casts truncate.
			area.y = (int) (area.y + area.height
					- area.height
					* yMapper.getProjectionRange().getMaximum().doubleValue());
			area.height = (int) (area.height * (yMapper.getProjectionRange().getMaximum()
					.doubleValue()
					- yMapper.getProjectionRange().getMinimum().doubleValue()));
		}

		if (this.xMapper != null) {
			// The same formula is used for x. Example: area x 0, width 400, range 0.5 to 1.0 gives
			// x = 400 - 400 = 0 and width 200.
			area.x = (int) (area.x + area.width
					- area.width
					* xMapper.getProjectionRange().getMaximum().doubleValue());
			area.width = (int) (area.width * (xMapper.getProjectionRange().getMaximum()
					.doubleValue()
					- xMapper.getProjectionRange().getMinimum().doubleValue()));
		}

		result.setProjectionArea(area);

		return result;
	}

	public void draw(AbstractGraphics g) {
		Projector2D projector = (Projector2D) getProjector();
		Rectangle2D projectionArea = projector.getProjectionAreaReference();

		// Until setBounds has stored all four positions, nothing is drawn.
		if (xPos1 == null || xPos2 == null || yPos1 == null || yPos2 == null) {
			return;
		}

		if (projectionArea == null) {
			return;
		}

		Rectangle2D clipBounds = g.getClipBounds(); 
		
		
		// Skips the work when the clip and the narrowed projection area don't overlap.
		if (!clipBounds.intersects(projectionArea)) {
			return;
		}

		// Defaults 0 and 1 make an axis without a mapper span its whole narrowed area.
		double x1 = 0;
		double y1 = 0;
		double x2 = 1;
		double y2 = 1;

		if (xMapper != null) {
			x1 = xMapper.map(xPos1);
		}

		if (yMapper != null) {
			y1 = yMapper.map(yPos1);
		}

		if (xMapper != null) {
			x2 = xMapper.map(xPos2);
		}

		if (yMapper != null) {
			y2 = yMapper.map(yPos2);
		}

		// The rectangle is in mapper output units; project converts it to screen space inside the
		// narrowed area.
		Rectangle2D rc = new Rectangle2D(x1, y1, x2 - x1, y2 - y1);
		
		ShapePainter.paint(g, SeriesPaintTags.DEFAULT, PaintMode.FILL_PAINT, projector.project(rc), style);

	}

	public void setBounds(Object xPos1, Object yPos1, Object xPos2, Object yPos2) {
		if (xPos1 == null || xPos2 == null || yPos1 == null || yPos2 == null) {
			throw new IllegalArgumentException("Argument object cannot be null");
		}

		this.xPos1 = xPos1;
		this.xPos2 = xPos2;
		this.yPos1 = yPos1;
		this.yPos2 = yPos2;
	}

	@Override
	public PaintStyle<MarkerTextPaintTags> getPaintStyle() {
		return paintStyle;
	}

	@Override
	public int getSortPosition() {
		return 4;
	}
}
