/*
 * Draws a series of 2D vectors as arrows from (x1,y1) to (x2,y2), optionally with markers at both
 * ends that become hot-spot entities. Each draw clears this series' hot spots and clip list. It
 * projects every non-null vector in the model through the axis mappers and a projector narrowed to
 * the axes' ranges, then draws the vector's shaft and an arrow head built by computeArrowWing and
 * createArrowPolygon. Markers are drawn last. The arrow angle, length and head notch position are
 * shared by the series and its legend symbol, which draws the same arrow shape horizontally.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.Style;
import lt.selmera.chart.chart2D.engine.Vector2DObject;
import lt.selmera.chart.legend.LegendLineSymbol;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.models.SimpleVector2DDataModel;
import lt.selmera.chart.util.Graphics2DFallback;

public class VectorSeries extends AbstractChartSeries {
	/**
	 * Collects the rectangles of drawn markers, keyed by value index; it is cleared at the start
	 * of each draw and in cleanup.
	 */
	transient IndexedClipList clipList= new IndexedClipList();
	protected final SimpleVector2DDataModel model;
	/**
	 * Arrow angle is in degrees on each side of the shaft and is kept in 5..45 by its setter;
	 * arrow length is in pixels along the shaft from the tip.
	 */
	private int arrowAngle= 15;
	private int arrowLength= 15;
	/**
	 * Fraction of the way from the tip toward the midpoint of the two wing ends where the head's
	 * rear notch sits; 1 puts the notch on that midpoint, which gives a plain triangle.
	 */
	private double innerArrowHeadPosition= 0.5d;
	/**
	 * When set, only the markers are recoloured, by each vector's start y value; shafts and heads
	 * keep the foreground color.
	 */
	private ColorMapper colorMapper= null;
	protected final PlaneMapper mapper;

	public VectorSeries(SimpleVector2DDataModel model, PlaneMapper mapper,
			AxisMapper xaxis, AxisMapper yaxis) {
		super(model);
		style.setTag("arrow2D"); //$NON-NLS-1$
		this.xMapper= xaxis;
		this.yMapper= yaxis;
		this.mapper= mapper;
		this.model= model;
		initLegendSymbol();
	}

	public VectorSeries(SimpleVector2DDataModel model, Axis2D xAxis,
			Axis2D yAxis) {
		this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
	}

	protected void initLegendSymbol() {
		symbol= new VectorSeriesLegendSymbol(style);
		symbol.setReferencedEntity(this);
	}

	/**
	 * Color Mapper colors the lines according to the value on Y
	 * 
	 * @param colorMapper
	 *            Mapper translating values to color;
	 */
	public void setColorMapper(ColorMapper colorMapper) {
		this.colorMapper= colorMapper;
	}

	/**
	 * Returns a clone of the chart projector whose area is shrunk to the axes' projection ranges.
	 * For y, area y=0, height=200 and range 0.25..0.75 give y=50, height=100, so the top sits at
	 * the range maximum measured from the bottom. The x side applies the same formula to x and
	 * width.
	 */
	public Projector getProjector() {
		Projector p= (Projector) chart().projector().clone();
		Rectangle r= p.getProjectionArea();
		if (yMapper != null) {
			r.y= (int) (r.y + r.height - r.height
					* yMapper.getProjectionRange().getMaximum());
			r.height= (int) (r.height * (yMapper.getProjectionRange()
					.getMaximum() - yMapper.getProjectionRange().getMinimum()));
		}

		if (xMapper != null) {
			r.x= (int) (r.x + r.width - r.width
					* xMapper.getProjectionRange().getMaximum());
			r.width= (int) (r.width * (xMapper.getProjectionRange().getMaximum() - xMapper
					.getProjectionRange().getMinimum()));
		}

		p.setProjectionArea(r);
		return p;
	}

	public void draw(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		if (chart().isDraftMode()) {
			Graphics2DFallback.strategy.setAntialiasing(g, false);
		}
		chart().container().getHotSpotMap().clearEntity(this);
		clipList.clear();

		Projector p= getProjector();
		// Clipping to the narrowed area happens only when the chart uses a 2D projector.
		if (chart().projector() instanceof Projector2D) {
			Rectangle r= p.getProjectionArea();
			g.clipRect(r.x, r.y, r.width, r.height);
		}

		final int n= model.getValueCount();

		Graphics2DFallback.strategy.setStroke(g, style.getStroke());
		g.setColor(style.getForeground());
		for (int i= 0; i < n; i++) {
			Vector2DObject v= model.getValueAt(i);
			if (v == null)
				continue;
			// Each coordinate is projected on its own, with the other plane coordinate set to 0,
			// and only the matching pixel component is kept.
			int x1= p.project(
					new Point2D(xMapper.map(new Integer(v.x1)), 0)).x;
			int y1= p.project(
					new Point2D(0, yMapper.map(new Integer(v.y1)))).y;
			int x2= p.project(
					new Point2D(xMapper.map(new Integer(v.x2)), 0)).x;
			int y2= p.project(
					new Point2D(0, yMapper.map(new Integer(v.y2)))).y;

			g.drawLine(x1, y1, x2, y2);

			// The two wings use the same angle with opposite signs, which gives a head symmetric
			// about the shaft.
			Point2D r1= computeArrowWing(x1, y1, x2, y2, arrowAngle);
			Point2D r2= computeArrowWing(x1, y1, x2, y2, -arrowAngle);

			// Arrow specific
			Polygon poly= createArrowPolygon(x2, y2, r1.x, r1.y, r2.x, r2.y);

			// Draft mode outlines the head, and it also turned antialiasing off above; outside
			// draft mode the head is filled.
			if (chart().isDraftMode()) {
				g.drawPolygon(poly);
			} else {
				g.fillPolygon(poly);
			}
		} // points
		// Markers are drawn after all arrows so they sit on top of them.
		drawMarkers(g);
	}

	/**
	 * Compute coordinates of one of the two "wings" of an arrow line.
	 * 
	 * x1,y1,x2,y2 = start and end coordinates of the arrow lines angle =
	 * primary angle of the wing lines (in degrees) - use one of the angles for
	 * left wing, and negative angle for right wing.
	 * 
	 */
	private Point2D computeArrowWing(int x1, int y1, int x2, int y2, int angle) {
		Point2D r1= new Point2D();
		// r is the shaft length in pixels; the unit direction (dx/r, dy/r) is rotated by angle and
		// stepped back arrowLength from the tip. For (0,0)-(100,0) with angle 15 and length 15,
		// one wing ends near (85.5, -3.9) and the other near (85.5, 3.9). A zero-length shaft
		// makes r 0 and both coordinates NaN, which the int casts in createArrowPolygon turn into
		// 0.
		double r= Math.sqrt(Math.pow((double) (x2 - x1), 2d)
				+ Math.pow((double) (y2 - y1), 2d));
		r1.x= -arrowLength
				* ((Math.cos(Math.toRadians(angle)) * ((double) (x2 - x1)) / r) - (Math
						.sin(Math.toRadians(angle)) * ((double) (y2 - y1)) / r))
				+ x2;
		r1.y= -arrowLength
				* ((Math.sin(Math.toRadians(angle)) * ((double) (x2 - x1)) / r) + (Math
						.cos(Math.toRadians(angle)) * ((double) (y2 - y1)) / r))
				+ y2;
		return r1;
	}

	/**
	 * Compute the polygon to represent the arrow.
	 * 
	 * x2,y2 = coordinates of tip of arrow (i.e., point arrow is pointing to);
	 * x3,y3 = the end coordinates of one wing line (e.g., from
	 * computeArrowWing()); x4,y4 = the end coordinates of the other wing line
	 * (e.g., from computeArrowWing())
	 */
	private Polygon createArrowPolygon(int x2, int y2, double x3, double y3,
			double x4, double y4) {
		int theXPoints[] = new int[4];
		// The fourth vertex lies between the tip and the wing midpoint. With the wings above and
		// position 0.5 it is (92.75, 0), cast to (92, 0), so the head runs wing, tip, wing, notch.
		double xMiddle = (x3 + x4) / 2;
		double yMiddle = (y3 + y4) / 2;
		theXPoints[0] = (int) x3;
		theXPoints[1] = x2;
		theXPoints[2] = (int) x4;
		theXPoints[3] = (int) (x2 * (1 - innerArrowHeadPosition) + xMiddle
				* innerArrowHeadPosition);

		int theYPoints[] = new int[4];
		theYPoints[0] = (int) y3;
		theYPoints[1] = y2;
		theYPoints[2] = (int) y4;
		theYPoints[3] = (int) (y2 * (1 - innerArrowHeadPosition) + yMiddle
				* innerArrowHeadPosition);

		Polygon tempRegion = new Polygon(theXPoints, theYPoints, 4);

		return (tempRegion);
	}

	public void setStroke(Stroke stroke) {
		this.style.setStroke(stroke);
	}

	public void setArrowAngle(int arrowAngle) {
		// Values outside 5..45 degrees are clamped to the nearest bound.
		if (arrowAngle < 5) {
			arrowAngle= 5;
		}
		if (arrowAngle > 45) {
			arrowAngle= 45;
		}
		this.arrowAngle= arrowAngle;
	}

	public void setInnerArrowHeadPosition(double pos) {
		// Clamped to 0.2..1, so the notch never reaches the tip.
		if (pos < 0.2d) {
			pos= 0.2d;
		}
		if (pos > 1d) {
			pos= 1d;
		}
		this.innerArrowHeadPosition= (pos < 0.2d) ? 0.2d : pos;
	}

	/**
	 * Sets the color for the data line, single or dual.
	 */
	public void setLineColor(Color color) {
		style.setForeground(color);
	}

	public void showMarkers(Marker marker) {
		style.setObject("marker", marker); //$NON-NLS-1$
	}

	protected void drawMarkers(Graphics g) {
		Marker marker= (Marker) style.getObject("marker"); //$NON-NLS-1$

		// Without a marker in the style, no markers and no marker hot spots are produced.
		if (marker == null)
			return;

		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		HotSpotMap hsm= chart().container().getHotSpotMap();
		Projector projector= getProjector();
		Rectangle area= chart().projector().getProjectionArea();
		Point bounds= new Point();
		// The plane origin and the reused bounds point are shared by every marker call in the
		// loop.
		NormalizedPoint origin= mapper.map(0, 0);
		g.setColor(style.getForeground());
		int n= model.getValueCount();
		for (int i= 0; i < n; i++) {
			Vector2DObject v= model.getValueAt(i);
			if (v == null)
				continue;

			// The color mapped from the start y value applies to both the start and end markers of
			// this vector.
			if (colorMapper != null) {
				g.setColor(colorMapper.getColor(new Integer(v.y1)));
			}

			drawMarker(g, marker, hsm, projector, area, bounds, origin, i,
					xMapper.map(new Integer(v.x1)), yMapper
							.map(new Integer(v.y1)), true);
			drawMarker(g, marker, hsm, projector, area, bounds, origin, i,
					xMapper.map(new Integer(v.x2)), yMapper
							.map(new Integer(v.y2)), false);
		}
	}

	private void drawMarker(Graphics g, Marker marker, HotSpotMap hsm,
			Projector p, Rectangle area, Point bounds, NormalizedPoint org,
			int i, double x, double y, boolean start) {
		// bounds is filled in place with the marker's projected pixel position and recorded as a
		// point-sized rectangle; the marker's full bounds are added after it is drawn.
		p.project(mapper.map(x, y, org), bounds);

		clipList.add(i, new Rectangle(bounds));
		IndexedChartElementEntity entity;
		if (start) {
			entity= new StartMarkerEntity(i);
		} else {
			entity= new EndMarkerEntity(i);
		}

		// The one style marker is positioned, tied to a new start or end entity, prepared, drawn
		// and then reset for each end point, so these calls keep this order.
		marker.setLocation(p, org);
		marker.setEntity(entity);
		marker.prepare(g);
		marker.draw(g);

		// In draft mode no hot spots are mapped; otherwise the entity covers the marker bounds
		// clipped to the plot area, plus the projected plane origin.
		if (!chart().isDraftMode()) {
			hsm.mapEntity(entity, area.intersection(marker.getBounds()));
			hsm.mapEntity(entity, p.project(org));
		}

		clipList.add(i, marker.getBounds());

		marker.reset();
	}

	/**
	 * Drops the clip rectangles and the color mapper before the superclass cleanup runs.
	 */
	public void cleanup() {
		clipList.clear();
		colorMapper= null;
		super.cleanup();
	}

	/**
	 * Hot-spot entity for the end point of the vector at its index; StartMarkerEntity does the
	 * same for the start point.
	 */
	public class EndMarkerEntity extends
			lt.selmera.chart.IndexedChartElementEntity {
		public EndMarkerEntity(int index) {
			super(VectorSeries.this, VectorSeries.this.model, index);
		}

		/**
		 * Maps the stored end point through the axis mappers and the plane mapper, or returns null
		 * when the model has no vector at that index.
		 */
		public lt.selmera.chart.NormalizedPoint getPosition() {
			if (model.getValueAt(getIndex()) == null) {
				return null;
			}

			return mapper
					.map(
							xMapper.map(new Integer(model
									.getValueAt(getIndex()).getX2())),
							yMapper
									.map(new Integer(model
											.getValueAt(getIndex()).getY2())));

		}

		/**
		 * Shows the raw end coordinates in the form (3,7).
		 */
		public java.lang.String getShortDescription() {
			return "(" + model.getValueAt(getIndex()).x2 //$NON-NLS-1$
					+ "," + model.getValueAt(getIndex()).y2 //$NON-NLS-1$
					+ ")"; //$NON-NLS-1$
		}
	}

	public class StartMarkerEntity extends
			lt.selmera.chart.IndexedChartElementEntity {
		public StartMarkerEntity(int index) {
			super(VectorSeries.this, VectorSeries.this.model, index);
		}

		public lt.selmera.chart.NormalizedPoint getPosition() {
			if (model.getValueAt(getIndex()) == null) {
				return null;
			}

			return mapper
					.map(
							xMapper.map(new Integer(model
									.getValueAt(getIndex()).getX1())),
							yMapper
									.map(new Integer(model
											.getValueAt(getIndex()).getY1())));

		}

		public java.lang.String getShortDescription() {
			return "(" + model.getValueAt(getIndex()).x1 + "," + //$NON-NLS-2$ //$NON-NLS-1$
					model.getValueAt(getIndex()).y1 + ")"; //$NON-NLS-1$
		}
	}

	/**
	 * Draws the series arrow left to right across the vertical middle of the given bounds, using
	 * the series style rather than the style argument; it draws nothing when no foreground color
	 * is set.
	 */
	public class VectorSeriesLegendSymbol extends LegendLineSymbol {

		public VectorSeriesLegendSymbol(Style s) {
			super(s);
		}

		public void draw(Graphics g, Style s, Rectangle bounds) {
			Color foreground= style.getForeground();
			if (foreground == null)
				return;
			Graphics2DFallback.strategy.setStroke(g, style.getStroke());

			g.setColor(foreground);

			g.drawLine(bounds.x, bounds.y + bounds.height / 2, bounds.x
					+ bounds.width, bounds.y + bounds.height / 2);

			// Arrow

			int x2= bounds.x + bounds.width;
			int y2= bounds.y + bounds.height / 2;
			Point2D r1= computeArrowWing(bounds.x, bounds.y + bounds.height / 2,
					x2, y2, arrowAngle);
			Point2D r2= computeArrowWing(bounds.x, bounds.y + bounds.height / 2,
					x2, y2, -arrowAngle);

			// Arrow specific
			Polygon poly= createArrowPolygon(x2, y2, r1.x, r1.y, r2.x, r2.y);

			g.fillPolygon(poly);
			Graphics2DFallback.strategy.setComposite(g, null);
		}

	}

}
