package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TexturePaint;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.ChartDataModel;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.LegendLineSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * RadarSeries - Radar or spiderweb chart.
 *
 *
 */
public class RadarSeries extends AbstractChartSeries {
	/** Chart data model. */
	protected final ChartDataModel model;

	/** Linear axis mapper. */
	protected final RadarMapper mapper;

	/** Tooltips control. */
	protected int tooltipsType = SHOW_ALL;

	/** Show series entity for tooltips. */
	public static final int SHOW_SERIES = 0;

	/** Show marker entities for tooltips. */
	public static final int SHOW_MARKERS = 1;

	/** Show series and marker entities for tooltips. */
	public static final int SHOW_ALL = 2;

	// ----------------------------------------------------------------------------
	// Construction and initialization
	// ----------------------------------------------------------------------------

	public RadarMapper getMapper() {
		return mapper;
	}

	/**
	 * Creates new RadarSeries.
	 *
	 * @param mapper
	 *            radar mapper to map series.
	 * @param model
	 *            ChartDataModel that provides data
	 */
	public RadarSeries(RadarMapper mapper, ChartDataModel1D model) {
		super(model);
		
		style.setTag("radarArea");

		this.model = model;
		this.mapper = mapper;
		
		// Only a missing foreground is set to the series color, so a color from the style is kept.
		if (this.style.getForeground() == null) {			
			this.style.setForeground(getSeriesColor());
		}
		
	}

	/**
	 * The RadarPolarMapper is stored as a RadarMapper. Later code picks the polar path with
	 * instanceof.
	 */
	public RadarSeries(RadarPolarMapper mapper, ChartDataModel2D model) {
		super(model);
		style.setTag("radarArea");

		this.model = model;
		this.mapper = mapper;
		// Unlike the 1D constructor, this one always replaces the foreground with the series
		// color.
		style.setForeground(getSeriesColor());
		
	}

	// ----------------------------------------------------------------------------
	// Public methods
	// ----------------------------------------------------------------------------

	/**
	 * Creates according legend symbol.
	 *
	 * @return Symbol that produces visual representation for this legend entry
	 */
	public LegendSymbol createLegendSymbol() {
		LegendSymbol ls = new LegendLineSymbol(style);
		ls.setReferencedEntity(this);
		return ls;
	}

	/**
	 * Sets marker to be drawn for each data item.
	 *
	 * @param marker
	 *            marker to be drawn for each data item
	 */
	public void showMarkers(Marker marker) {
		style.setObject("marker", marker);
	}

	/** Sets tooltips mode. */
	public void setToolTtips(int tooltipsType) {
		this.tooltipsType = tooltipsType;
	}

	/**
	 * Sets outline color.
	 *
	 * @param c
	 *            the new outline color.
	 */
	public void setLineColor(Color c) {
		style.setForeground(c);
	}

	/**
	 * Sets fill color.
	 *
	 * @param c
	 *            the new fill color.
	 */
	public void setFillColor(Color c) {
		style.setColor("fill", c);
	}

	// ----------------------------------------------------------------------------
	// Public methods
	// ----------------------------------------------------------------------------

	/** This callback method is invoked when series is added to chart. */
	protected void activate() {
		super.activate();
		
		// Each model is registered with the mapper that matches its type. The polar mapper takes
		// the 2D model.
		if (mapper instanceof RadarPolarMapper) {
			((RadarPolarMapper) mapper).registerModel((ChartDataModel2D) model);
		} else
			mapper.registerModel((ChartDataModel1D) model);
	}

	/** This callback method is invoked when series is removed from chart. */
	protected void deactivate() {
		// Unregisters in the same way activate registered, before the base class deactivates.
		if (mapper instanceof RadarPolarMapper) {
			((RadarPolarMapper) mapper).unregisterModel((ChartDataModel2D) model);
		} else
			mapper.unregisterModel((ChartDataModel1D) model);

		super.deactivate();
	}

	/** Draws series onto given graphics. */
	public void draw(Graphics g) {
		// Setup graphics
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		// Get hot spot map.
		HotSpotMap hm = chart().container().getHotSpotMap();
		// Old hot spots for this series are cleared before new ones are mapped, since the shape
		// may have moved.
		hm.clearEntity(this);

		// Retrieve Projector.
		Projector projector = chart().projector();

		Polygon poly = new Polygon();

		// pt and spt are reused for every vertex, so no objects are created per point.
		PolarPoint pt = new PolarPoint();
		Point spt = new Point();
		if (mapper instanceof RadarPolarMapper) {
			ChartDataModel2D chartDataModel2D = (ChartDataModel2D) model;
			for (int i = 0; i < chartDataModel2D.getValueCount(); i++) {
				projector.project(((RadarPolarMapper) mapper).map(
						chartDataModel2D.getXValueAt(i),
						chartDataModel2D.getYValueAt(i), pt), spt);
				poly.addPoint(spt.x, spt.y);
			}

		} else {
			// Axes are walked from last to first, so polygon vertices run in reverse axis order.
			for (int i = mapper.getAxisCount() - 1; i >= 0; i--) {

				// A null value adds no vertex, so the polygon joins its neighbours across that
				// axis.
				if (((ChartDataModel1D) model).getValueAt(i) != null) {

					// For an index at or past the value count, spt keeps the previous projected
					// point, and that point is added again.
					if (i < ((ChartDataModel1D) model).getValueCount()) {

						projector.project(mapper.map(i,
								((ChartDataModel1D) model).getValueAt(i), pt),
								spt);
					}

					poly.addPoint(spt.x, spt.y);
				}
			}
		}

		// Draw.
		Paint fillPaint;
		Paint linePaint;

		// A selected series takes its fill, line and stroke from the focus style.
		if (style.getFlag("selection") == 1) {
			fillPaint = style.getBackground("focus");
			linePaint = style.getForeground("focus");
			Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
		} else {
			fillPaint = style.getColor("fill");
			linePaint = style.getForeground();
			Graphics2DFallback.strategy.setStroke(g, style.getStroke());
		}

		// With no fill color only the outline is drawn.
		if (fillPaint != null) {
			Graphics2DFallback.strategy.setComposite(g, style.getComposite());

			g.setColor((Color) fillPaint);
			// paintMode 3, or a plain Graphics, fills with the current color. Otherwise
			// PolygonFill may apply the style's texture.
			if (paintMode == 3
					|| !Graphics2DFallback.strategy.isGraphics2D(g))
				g.fillPolygon(poly.xpoints, poly.ypoints, poly.npoints);
			else {
				new PolygonFill(g, poly);
			}

			// The composite is reset so the outline and markers are drawn without the fill
			// composite.
			Graphics2DFallback.strategy.setComposite(g, null);
		}

		g.setColor((Color) linePaint);
		g.drawPolygon(poly.xpoints, poly.ypoints, poly.npoints);
		// The stroke is reset so markers start from the default stroke unless they are selected.
		Graphics2DFallback.strategy.setStroke(g, null);

		// Establish hotspot for series entity.
		if (tooltipsType == SHOW_ALL || tooltipsType == SHOW_SERIES)
			hm.mapEntity(this, poly);

		// Draw markers.
		drawMarkers(g);

	}

	// ----------------------------------------------------------------------------
	// Protected methods
	// ----------------------------------------------------------------------------

	/** Draws attached markers. */
	protected void drawMarkers(Graphics g) {
		// Get hot spot map.
		HotSpotMap hm = chart().container().getHotSpotMap();

		// Get marker (return if no marker set).
		Marker marker = (Marker) style.getObject("marker");
		if (marker == null)
			return;

		Rectangle context = chart().projector().getProjectionArea();

		// Draw Markers.
		g.setColor(style.getForeground());
		PolarPoint e = new PolarPoint();
		// The marker count comes from the model's value count, not from the mapper's axis count.
		int n;
		if (mapper instanceof RadarPolarMapper) {
			n = ((ChartDataModel2D) model).getValueCount();
		} else
			n = ((ChartDataModel1D) model).getValueCount();

		for (int i = 0; i < n; i++) {
			// Set location.
			if (mapper instanceof RadarPolarMapper) {
				((RadarPolarMapper) mapper).map(
						((ChartDataModel2D) model).getXValueAt(i),
						((ChartDataModel2D) model).getYValueAt(i), e);
			} else {
				mapper.map(i, ((ChartDataModel1D) model).getValueAt(i), e);
			}
			marker.setLocation(chart().projector(), e);

			// One marker instance serves every point. Focus colors are therefore set per point and
			// the originals restored after drawing.
			if (marker instanceof SimpleMarkerBase) {
				Color fc = ((SimpleMarkerBase) marker).getFillColor();
				Color oc = ((SimpleMarkerBase) marker).getOutlineColor();

				// A point is highlighted if either it or the whole series is selected.
				if (style.getFlag("" + i, "selection") == 1
						|| style.getFlag("selection") == 1) {
					((SimpleMarkerBase) marker).setFillColor(style
							.getBackground("focus"));
					((SimpleMarkerBase) marker).setOutlineColor(style
							.getForeground("focus"));
					Graphics2DFallback.strategy.setStroke(g,
							style.getStroke("focus"));
				}

				marker.prepare(g);
				marker.draw(g);

				((SimpleMarkerBase) marker).setFillColor(fc);
				((SimpleMarkerBase) marker).setOutlineColor(oc);
				Graphics2DFallback.strategy.setStroke(g, null);

			} else {
				// Draw marker.
				marker.prepare(g);
				marker.draw(g);
			}

			// Establish hotspot for markers.
			if (tooltipsType == SHOW_ALL || tooltipsType == SHOW_MARKERS) {
				IndexedChartElementEntity me = new IndexedChartElementEntity(
						this, model, i);
				marker.setEntity(me);

				// In draft mode the marker still gets its entity, but no hot spot areas are
				// mapped.
				if (!chart().isDraftMode()) {
					// Map marker area
					hm.mapEntity(me, context.intersection(marker.getBounds()));

					// Map data point
					hm.mapEntity(me, chart().projector().project(e));
				}
			}

			// The same marker is positioned again for the next index, so its state is reset after
			// each point.
			marker.reset();
		}

	}

	/** Inner class to fill polygon. */
	private class PolygonFill {
		/** Constructor. */
		public PolygonFill(Graphics g, Polygon poly) {
			Graphics2D g2 = (Graphics2D) g;
			Paint oldPaint = g2.getPaint();

			// paintMode 5 fills with the style's paint, which must be a TexturePaint. Other modes
			// fill with the color set in draw.
			if (paintMode == 5)
				g2.setPaint((TexturePaint) style.getPaint());

			g2.fillPolygon(poly.xpoints, poly.ypoints, poly.npoints);

			// Restores the caller's paint so the outline drawn next is unaffected.
			g2.setPaint(oldPaint);
		}
	}
}
