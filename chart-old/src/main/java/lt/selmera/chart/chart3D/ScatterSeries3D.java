/*
 * Draws a 3D scatter series: each data value is mapped by the three axis mappers to a cube point,
 * transformed once by the chart's projector and drawn with the series marker, optionally with a
 * line to a copy of the point projected onto a plane. draw applies rendering hints, clears the
 * series' old hot spots and calls drawMarkers, which registers new hot spots for each point. The
 * marker, line colour and focus colours live in the style sheet, so the setters write there rather
 * than into fields.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.legend.LegendMarkerSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;

public class ScatterSeries3D extends AbstractChartSeries
{
	protected final ChartDataModel3D model;
	
	/**
	 * Projection lines are drawn only while this is true and a plane and a fill colour are set.
	 */
	protected boolean projectionLine = true;
	protected ProjectionPlane projectionPlane;
	
	public ScatterSeries3D(ChartDataModel3D model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper)
   {
      super(model);
      
      /* activate 3D series in the style sheet via tag */
      style.setTag("connected3D");
      
      this.model = model;

		this.xMapper = xMapper;
		this.yMapper = yMapper;
      this.zMapper = zMapper;
      
      /* set to color of series by default */
      if (style.getForeground() == null)
      {
      	// Falls back to the series colour only when the style sheet gave no foreground.
      	style.setForeground(getSeriesColor());
      }
   }
	
	public lt.selmera.chart.legend.LegendSymbol createLegendSymbol()
   {
		// The legend entry shows the marker style and links back to this series.
		LegendSymbol sym = new LegendMarkerSymbol(style);
      sym.setReferencedEntity(this);
      return sym;
   }
	
	public void showMarkers(Marker marker)
	{
		style.setObject("marker", marker);
	}
	
	public void setLineColor(Color c)
	{
		style.setForeground(c);
	}
	
	public void showProjection(ProjectionPlane projectionPlane, Color lineColor)
	{
		this.projectionPlane = projectionPlane;
		// The line colour is stored as the style's fill colour, which drawMarkers reads for the
		// projection line; a null colour turns the lines off.
		style.setColor("fill", lineColor);
	}
	
	public void showProjectionLine(boolean b)
	{
		this.projectionLine = b;
	}
	
	public void draw(Graphics g)
   {
   	Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
   	// Draft mode turns off anti-aliasing, and drawMarkers also skips projection lines and hot
   	// spots in that mode.
   	if (chart().isDraftMode()) Graphics2DFallback.strategy.setAntialiasing(g, false);

      /* HOTSPOTS */
   	HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
      // Old hot spots are removed first so points from the previous paint do not stay clickable.
      hotSpotMap.clearEntity(this);
      
      drawMarkers(g);
	}
	
	protected void drawMarkers(Graphics g)
	{
		// Read once into a local, so a change to the static flag during the loop is not seen.
		boolean now_please_return = SimpleProjector3D.clampReturnsEarly;

		HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
		// The chart's projector has to be a Projector3D, otherwise the cast fails.
		Projector3D projector = (Projector3D) chart().projector();
		int ptCount = model.getValueCount();
		
		// Points are transformed before they reach the marker, so this wrapper projects
		// orthographically with projectTo2D and turns transform and untransform into no-ops, so
		// that a point given to it is not transformed again.
		ProxyProjector3D proxyProjector = new ProxyProjector3D(projector) {

			public Point project(NormalizedPoint pt)
			{
				return super.projectTo2D((Point3D) pt);
			}
			
			public Point project(NormalizedPoint pt, Point scrPt)
			{
				return super.projectTo2D((Point3D) pt, scrPt);
			}

			public void transform(Point3D point3D)
			{
			}

			public void untransform(Point3D point3D)
			{
			}
			
		};
		
		Point p0 = new Point();
		Point p1 = new Point();
		
		Marker marker = (Marker) style.getObject("marker");
	
		/* DRAW LINE AND MARKER */
		
		Point3D p3D, projectedP3D;
		
		int i=0;
		
		// each point of the model is drawn in turn
		while (i < ptCount)
      {
			// Each model value goes through its axis mapper into cube coordinates.
			p3D = new Point3D(
				xMapper.map(model.getXValueAt(i)),
				yMapper.map(model.getYValueAt(i)),
				zMapper.map(model.getZValueAt(i)));
			
			if (marker != null)
			{
				// Without a plane, in draft mode, without a fill colour or with lines switched
				// off, the point is only transformed.
				if (projectionPlane == null || chart().isDraftMode()
						|| style.getColor("fill") == null
						|| !projectionLine)
				{
					projector.transform(p3D);
				}
				else
				{
					/* DRAW PROJECTION LINE */
					p0 = new Point();
					p1 = new Point();
					
					// The plane projects a copy, so p3D keeps the data position; both points are
					// then transformed and joined by a line in the fill colour, and the previous
					// colour is restored afterwards.
					projectedP3D = new Point3D(p3D);
					projectionPlane.project(projectedP3D);
					
					projector.transform(p3D);
					projector.transform(projectedP3D);
					
					proxyProjector.projectTo2D(p3D, p0);
					proxyProjector.projectTo2D(projectedP3D, p1);
					
					Color lastColor = g.getColor();
					g.setColor(style.getColor("fill"));
					
					g.drawLine(p0.x, p0.y, p1.x, p1.y);
					
					g.setColor(lastColor);
				}
				
				
            // A copy of the area, used to clip the marker's hot spot.
            Rectangle expandedProjectionArea = projector.getProjectionArea();
   			
   			// DRAW MARKER
   			ChartEntity referencedEntity = getMarkerEntity(i);
   			marker.setLocation(proxyProjector, p3D);
   			marker.setEntity(referencedEntity);
   			if (marker instanceof SimpleMarkerBase)
   			{
   				Color fillColor = ((SimpleMarkerBase)marker).getFillColor();
   				Color outlineColor = ((SimpleMarkerBase)marker).getOutlineColor();
   				
   				// A point whose "selection" flag for its index equals 1 is drawn with the focus
   				// colours and stroke; the marker's own colours and the stroke are put back after
   				// drawing so the next point is unaffected.
   				if (style.getFlag(i+"","selection") == 1)
   				{
   					((SimpleMarkerBase)marker).setFillColor(style.getBackground("focus"));
   					((SimpleMarkerBase)marker).setOutlineColor(style.getForeground("focus"));
   					Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
   				}
   				
   				marker.prepare(g);
   				marker.draw(g);
   				
   				((SimpleMarkerBase)marker).setFillColor(fillColor);
   				((SimpleMarkerBase)marker).setOutlineColor(outlineColor);
   				Graphics2DFallback.strategy.setStroke(g, null);
   				
   				// With the static flag set, the marker is drawn a second time using the restored
   				// colours.
   				if (now_please_return)
   				{
   					marker.prepare(g);
   					marker.draw(g);	
   				}
   			}
   			else
   			{
   				marker.prepare(g);
  				   marker.draw(g);
   			}
   			
   			/* HOTSPOTS */
   			if (!chart().isDraftMode()){
   				// Two hot spots per point: the marker bounds clipped to the projection area, and
   				// the projected point itself.
   				hotSpotMap.mapEntity(referencedEntity, expandedProjectionArea.intersection(marker.getBounds()));
   				hotSpotMap.mapEntity(referencedEntity, proxyProjector.project(p3D));
      		}

      		// The same marker object serves every point, so it is reset after each one.
      		marker.reset();
			} // marker != null
			
         i++;
      }
	}
	
	public ChartEntity getMarkerEntity(int index)
   {
      // A new entity on each call, identifying the point by series, model and index.
      return new IndexedChartElementEntity(this, model, index);
   }
}
