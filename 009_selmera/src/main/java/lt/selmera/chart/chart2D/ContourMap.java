/*
 * Draws a filled contour chart from scattered 3D points or from a surface matrix. buildPoints
 * collects and normalizes the data points. triangulate joins them into a Delaunay mesh, and
 * computeZRange reruns it at construction and on every model change. draw then slices each
 * triangle into bands between successive contour levels, fills each band with its palette color
 * and collects the cut lines as outlines. The points and triangles lists are shared state, as are
 * the view range fields, which drawContours refreshes from scrollable axis mappers and the marker
 * methods later read to place markers. Markers are integer grid indices into a surface model; draw
 * paints them directly, or an attached MarkerPainter paints them through getMarkerConstraints and
 * drawMarkers.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Marker;
import lt.selmera.chart.Matrix;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.NullLegendSymbol;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.LabeledMarkerConstraints;
import lt.selmera.chart.marker.MarkerConstraints;
import lt.selmera.chart.marker.MarkerDecorableSeries;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.models.SimpleSurfaceChartDataModel;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.MarkerPainter;
import lt.selmera.util.ObjectArray;

/**
 * Allows to display sample data points as a set
 * of contour lines.
 */

public class ContourMap extends MarkerDecorableSeries {
	/**
	 * Contour color palette.
	 */
	protected Color[] palette;
	/**
	 * List of contour threshold values.
	 */
	protected double[] contourLevels;
	/**
	 * Outline data storage.
	 */
	protected Polygon[] outlines;
	/**
	 * 3D data model
	 */
	protected ChartDataModel3D model = null;
	
	/**
	 * markers data model
	 */
	protected ChartDataModel2D markers;
	
	/**
	 * Map raw x and y values in the 3D model case; for a surface model they stay null until
	 * setAxis, and then view scrolling and projector narrowing are skipped.
	 */
	protected AxisMapper xMapper;
	protected AxisMapper yMapper;
	/**
	 * Applied to every point's z before levels are compared, so contour levels are in its output
	 * units.
	 */
	protected final AxisMapper zMapper;
	/**
	 * Maps normalized x and y to chart plane points, which the projector then turns into pixels.
	 */
	protected final PlaneMapper mapper;
	/**
	 * Read from the style at each draw; when null, no contour lines are stroked.
	 */
	private transient Color outlineColor;
	/**
	 * Range of surface z values, used to normalize surface z into [0,1] and to label the legend;
	 * only computeZRange fills them, and only for a surface model, so with a 3D model they stay 0.
	 */
	private double minZ = 0;
	private double maxZ = 0;
	/**
	 * Coordinate origin
	 */
	private NormalizedPoint origin;
	/**
	 * When non-null, it takes precedence over model in buildPoints and computeZRange.
	 */
	protected SurfaceChartDataModel surfaceModel = null;
	
	/**
	 * points holds Data3D vertices sorted by ascending x; triangles holds Triangle index triples
	 * into points; triangulate rebuilds both and drawContours reads them.
	 */
	private ObjectArray points = new ObjectArray();
	private ObjectArray triangles = new ObjectArray();
	/**
	 * Visible data range per axis, default [0,1]; drawContours copies it from scrollable mappers,
	 * buildPoints resets it for a surface model, and the marker methods reuse whatever the last
	 * draw left.
	 */
	double xViewMax = 1;
	double yViewMax = 1;
	double xViewMin = 0;
	double yViewMin = 0;
	/**
	 * Side outputs of inCircumcircle, read by triangulate right after each call.
	 */
	private double circumcenterX;
	private double circumcenterY;
	private double circumradius;
	/**
	 * Tolerance below which two y coordinates count as equal in inCircumcircle.
	 */
	private final double EPSILON = 0.0001;
	
	private Locale locale;
	private NumberFormat numberFormat;
	private DecimalFormat decimalFormat;
	/**
	 * Number of colored legend rows, set from the palette size and by createLegendEntries(int).
	 */
	private int legendEntryCount;
	
	/**
	 * Scattered point constructor; the mappers are assigned before computeZRange because
	 * triangulation maps every point through them.
	 */
	public ContourMap(ChartDataModel3D model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
		super(model);
		style.setTag("contourMap");
		this.model = model;
		this.mapper = mapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		this.zMapper = zMapper;
		
		// An en_US format keeps the decimal separator of legend labels independent of the default
		// locale; the cast lets applyPattern be used.
		locale = new Locale("en", "US"); 
	    numberFormat = NumberFormat.getNumberInstance(locale);
	    decimalFormat = (DecimalFormat) numberFormat;
				
		// Seven equidistant levels yield a default eight color palette and eight legend rows.
		setContourCount(7);
		
		decimalFormat.applyPattern("##0.00");
		computeZRange();
	}
	
	/**
	 * Uses a 2D plane mapper, the axes' mappers for x and y, and a NullAxisMapper for z.
	 */
	public ContourMap(ChartDataModel3D d, Axis2D xAxis, Axis2D yAxis) {
		 this(d, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper(), new NullAxisMapper());
	}
	
	/**
	 * surfaceModel is assigned before computeZRange, which branches on it to scan the grid for
	 * minZ and maxZ.
	 */
	public ContourMap(SurfaceChartDataModel surfaceModel, PlaneMapper mapper, AxisMapper zMapper) {
		super(surfaceModel);
		style.setTag("contourMap");
		this.surfaceModel = surfaceModel;
		this.mapper = mapper; 
		this.zMapper = zMapper;
		
		locale = new Locale("en", "US"); 
	    numberFormat = NumberFormat.getNumberInstance(locale);
	    decimalFormat = (DecimalFormat) numberFormat;
		
		setContourCount(7);
		
		decimalFormat.applyPattern("##0.00");
		computeZRange();
	}
	
	/**
	 * Wraps the matrix in a SimpleSurfaceChartDataModel with a NullAxisMapper for z.
	 */
	public ContourMap(PlaneMapper mapper, Matrix matrix) {
		this(new SimpleSurfaceChartDataModel(matrix), mapper, new NullAxisMapper());
	}

	/**
	 * Colors of contours, one color for each contour band.
	 */
	public void setFillPalette(Color[] aPalette) {
		palette = aPalette;
		
		// The row count halves by integer division until it is at most 10: 8 colors give 8 rows,
		// and 25 give 12 and then 6.
		legendEntryCount = palette.length;
		while (legendEntryCount>10) 
		  legendEntryCount = legendEntryCount/2;
		
	}
	
	/**
	 * Hue runs from 0.8 down toward 0 and brightness from 0.5 up toward 1 at full saturation; for
	 * 8 colors, index 0 has hue 0.8 and brightness 0.5, and index 7 has hue 0.1 and brightness
	 * 0.9375.
	 */
	public static Color[] createDefaultPalette(int colors) {
		Color[] result = new Color[colors];
		for (int i = 0; i < colors; i++) {
			float hue = 0.8f - i * 0.8f / colors;
			float brightness = 0.5f + 0.5f * i / colors;
			result[i] = Color.getHSBColor(hue, 1, brightness);
		}
		return result;
	}
	
	/**
	 * Works on a clone, so narrowing its area leaves the chart's own projector unchanged.
	 */
	public Projector getProjector() {
		Projector result = (Projector) chart().projector().clone();
		if (yMapper != null) {
			Rectangle projectionArea = result.getProjectionArea();
			// Screen y grows downward, so the top edge moves down by the part above the projection
			// maximum and the height scales by the range span: y 0, height 200 and range [0.5, 1]
			// give y 0 and height 100.
			projectionArea.y = (int) (projectionArea.y + projectionArea.height - 
					projectionArea.height * yMapper.getProjectionRange().getMaximum());
			projectionArea.height = (int) (projectionArea.height * (yMapper.getProjectionRange().getMaximum()- yMapper.getProjectionRange().getMinimum()));
			result.setProjectionArea(projectionArea);
		}
		return result;
	}
	
	/**
	 * Defines number of contour lines. This method
	 * creates equidistant threshold levels and 
	 * automatically generates a default palette.
	 */
	public void setContourCount(int contours) {
		// Levels sit at band centers of [0,1], (i + 0.5) / contours; for 4 they are 0.125, 0.375,
		// 0.625 and 0.875.
		double[] levels = new double[contours];
		for (int i = 0; i < contours; i++) {
			levels[i] = (double)(i + 0.5) / (double)contours;
		}
		setContourLevels(levels);
	}

	/**
	 * Defines values at which contours should be triggered.
	 * The fill palette is replaced by a default palette with
	 * one color more than the number of levels.
	 */
	public void setContourLevels(double[] levels) {
		// drawContours walks the levels in array order while climbing a triangle's z values, so
		// they are expected ascending; a custom palette must be set after this call, since the
		// palette is replaced here.
		contourLevels = levels;
		
		// n levels split z into n + 1 bands, and drawContours indexes palette by band up to
		// contourLevels.length.
		setFillPalette(createDefaultPalette(contourLevels.length +1));
	}
	
	/**
	 * Only stores the mappers; for a 3D model the points keep the positions mapped at the last
	 * computeZRange until the next data change.
	 */
	public void setAxis(AxisMapper xMapper, AxisMapper yMapper) {
		this.xMapper = xMapper;
		this.yMapper = yMapper;
	}
	
	public void setAxis(Axis2D xAxis, Axis2D yAxis) {
		setAxis(xAxis.getMapper(), yAxis.getMapper());
	}
	
	/**
	 * Marker X and Y values must be Integer column and row indices into the surface matrix; other
	 * values are skipped when drawing.
	 */
	public void setMarkers(ChartDataModel2D markers, Marker marker) {
		this.markers = markers;

        style.setObject("marker", marker);
	}
	
	protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
		// Rebuilds the z range and the mesh before the base class handles the event.
		computeZRange();
		super.handleDataModelChangeEvent(event);
	}
	
	public void draw(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		Graphics2DFallback.strategy.setAntialiasing(g, false);
		Graphics2DFallback.strategy.setComposite(g, style.getComposite());
		 
		
		// origin is the third argument of every three-argument mapper.map call in drawContours.
		origin = mapper.map(0,0);
		
		outlineColor = style.getColor("outline");
		// Old band hot spots of this series are dropped before drawContours maps the new polygons.
		chart().container().getHotSpotMap().clearEntity(this);
		
		Rectangle rcl = chart().projector().getProjectionArea();
		
		// clipRect intersects the current clip with the projection area, so bands of triangles
		// crossing the view edge are cut off there.
		g.clipRect(rcl.x, rcl.y, rcl.width, rcl.height);
	
		drawContours(g);
		
		// When a marker painter is attached, it draws the markers through drawMarkers instead.
		// Markers index the matrix of a surface model, so a series built on a 3D model has none.
		if (markers != null && surfaceModel != null && markerPainter == null) {
			drawDataMarkers(g);
		}
		
	}
	
	/**
	 * Slices each visible triangle into z bands and fills and registers each band, then strokes
	 * the band boundaries collected as Line2D segments and passes a copy to
	 * exportDrawedContourLines.
	 */
	private void drawContours(Graphics g) {
		Projector p = chart().projector();
		ObjectArray outlines = new ObjectArray();
		Point projection = new Point();
				
		// v holds the current triangle's vertices and region the band polygon; a band has at most
		// five corners, two carried-over cut points, one vertex and two new cut points.
		Data3D[] v = new Data3D[3];
		Data3D[] region = new Data3D[5];
		
		g.setColor(Color.black);
		// Non-scrollable mappers leave the view range fields as they were.
		if (xMapper != null) {
			if (xMapper instanceof ScrollableAxisMapper) {
				xViewMax = ((ScrollableAxisMapper)xMapper).getViewRange().getMaximum();
				xViewMin = ((ScrollableAxisMapper)xMapper).getViewRange().getMinimum();
			}
		}	
		
		if (yMapper != null) {
			if (yMapper instanceof ScrollableAxisMapper) {
				yViewMax = ((ScrollableAxisMapper)yMapper).getViewRange().getMaximum();
				yViewMin = ((ScrollableAxisMapper)yMapper).getViewRange().getMinimum();
			}
		}
		
		// Together these give (x - xViewMin) / (xViewMax - xViewMin); with view [0.25, 0.75], x
		// 0.5 maps to 0.5 * 2 - 0.5 = 0.5.
		double xWeight = 1/(xViewMax - xViewMin);
		double yWeight = 1/(yViewMax - yViewMin);
		
		double xWeightMin = xViewMin/(xViewMax - xViewMin);
		double yWeightMin = yViewMin /(yViewMax - yViewMin);
		
		int j;
		
		// skip triangles lying entirely outside the visible range
	outerloop:
		for (int triIx = 0; triIx < triangles.size(); triIx++) {
			Triangle tr = (Triangle) triangles.elementAt(triIx);
			v[0] = (Data3D)points.elementAt(tr.a);
			v[1] = (Data3D)points.elementAt(tr.b);
			v[2] = (Data3D)points.elementAt(tr.c);		
			// A triangle is skipped only when all three vertices lie beyond the same view edge;
			// triangles straddling an edge are drawn and clipped.
			if (v[0].x*xWeight - xWeightMin < 0 && v[1].x*xWeight - xWeightMin < 0 && v[2].x*xWeight - xWeightMin < 0)
		     	continue outerloop;
			if (v[0].x*xWeight - xWeightMin > 1 && v[1].x*xWeight - xWeightMin > 1 && v[2].x*xWeight - xWeightMin > 1)
	    		continue outerloop;
				if (v[0].y*yWeight - yWeightMin < 0 && v[1].y*yWeight - yWeightMin < 0 && v[2].y*yWeight - yWeightMin < 0)
		     	continue outerloop;
			if (v[0].y*yWeight - yWeightMin > 1 && v[1].y*yWeight - yWeightMin > 1 && v[2].y*yWeight - yWeightMin > 1)
	    		continue outerloop;
			
		 	// Selection sort of the three vertices by ascending z, so v[0] is the lowest; equal z
		 	// values are not swapped.
		 	int min = 0;
		    for (int ix = 0; ix < v.length - 1; ix++) {
		      min = ix;
		      for (int jx = min; jx < v.length; jx++) {
		        if (v[jx].z < v[min].z)
		          min = jx;
		      }
		      if (v[min].z != v[ix].z) {
		        Data3D temp = v[min];
		        v[min] = v[ix];
		        v[ix] = temp;
		      }
		    } 
			
			int pointAmount = 0;
	        int index = 0;
	        
			// The band polygon starts at the lowest vertex; index points at the next vertex not
			// yet in any band.
			region[pointAmount] = v[index];
	        index++;
	        pointAmount++;
		    
	        // walk the levels upwards, cutting off one band of the triangle per level
	        for (int contrId = 0; index < v.length; contrId++) {
	        	// Levels at or below the band base are passed over, such as all levels under the
	        	// triangle's lowest vertex; later bases are cut points lying at the previous
	        	// level.
	        	if (contrId < contourLevels.length && region[0].z >= contourLevels[contrId])
	        		continue;
	        	
		      	// Past the last level, or while the next vertex is still below the level, that
		      	// vertex belongs to this band, so the top band gets palette index
		      	// contourLevels.length.
		      	if (contrId >= contourLevels.length || v[index].z < contourLevels[contrId]) {
		      		region[pointAmount] = v[index];
		      		pointAmount++;
		      		index++;
		      		if (index < v.length) {
		      			// If the third vertex is also below, the band takes the rest of the
		      			// triangle and index reaching 3 ends the loop; otherwise two cut points on
		      			// the level close the band.
		      			if (contrId >= contourLevels.length || v[index].z < contourLevels[contrId]) {
		      				region[pointAmount] = v[index];
		      				pointAmount++;
		      				index++;
		      			} else {
		      				// Linear interpolation from the last band point r toward v[index]: t =
		      				// |(r.z - level) / (v.z - r.z)| and point = r + (v - r) * t; with r.z
		      				// 0.2, v.z 0.6 and level 0.4, t is 0.5, the edge midpoint.
		      				region[pointAmount] = new Data3D( region[pointAmount - 1].x + ((v[index].x - region[pointAmount - 1].x)*Math.abs((region[pointAmount - 1].z - contourLevels[contrId])/(v[index].z - region[pointAmount - 1].z))), 
		      						region[pointAmount - 1].y + ((v[index].y - region[pointAmount - 1].y)*Math.abs((region[pointAmount - 1].z - contourLevels[contrId])/(v[index].z - region[pointAmount - 1].z))), contourLevels[contrId]);
		      				pointAmount++;		          
		      				// The second cut lies on the edge from the band base region[0] to the
		      				// same higher vertex.
		      				region[pointAmount]  = new Data3D(region[0].x + ((v[index].x - region[0].x)*Math.abs((region[0].z - contourLevels[contrId])/(v[index].z - region[0].z))), 
		      						region[0].y + ((v[index].y - region[0].y)*Math.abs((region[0].z - contourLevels[contrId])/(v[index].z - region[0].z))), contourLevels[contrId]);
		      				pointAmount++;
		      				// The segment between the two cut points is the contour line of this
		      				// level.
		      				outlines.addElement(new Line2D(region[pointAmount - 2].x, region[pointAmount - 2].y, region[pointAmount - 1].x, region[pointAmount - 1].y, contrId));
		      			}
		      		}
		        } 
		        else {	
		        	 // The next vertex is at or above the level, so the band is only the part
		        	 // below it, cut on the edge toward v[index], and index is not advanced.
		        	 region[pointAmount] = new Data3D(region[pointAmount - 1].x + ((v[index].x - region[pointAmount - 1].x)*Math.abs((region[pointAmount - 1].z - contourLevels[contrId])/(v[index].z - region[pointAmount - 1].z))), 
	            						region[pointAmount - 1].y + ((v[index].y - region[pointAmount - 1].y)*Math.abs((region[pointAmount - 1].z - contourLevels[contrId])/(v[index].z - region[pointAmount - 1].z))), contourLevels[contrId]);
			        pointAmount++;	        	 
		          
		          // The other cut goes toward the vertex after v[index] when one remains, else
		          // toward v[index] itself.
		          if (index + 1 < v.length) {
			          region[pointAmount] = new Data3D(region[0].x + ((v[index + 1].x - region[0].x)*Math.abs((region[0].z - contourLevels[contrId])/(v[index + 1].z - region[0].z))), 
		            						region[0].y + ((v[index + 1].y - region[0].y)*Math.abs((region[0].z - contourLevels[contrId])/(v[index + 1].z - region[0].z))), contourLevels[contrId]);
		          } else {
			      region[pointAmount]  = new Data3D(region[0].x + ((v[index].x - region[0].x)*Math.abs((region[0].z - contourLevels[contrId])/(v[index].z - region[0].z))), 
	   						region[0].y + ((v[index].y - region[0].y)*Math.abs((region[0].z - contourLevels[contrId])/(v[index].z - region[0].z))), contourLevels[contrId]);
		          }
	              pointAmount++;      
	     
	              outlines.addElement(new Line2D(region[pointAmount - 2].x, region[pointAmount - 2].y, region[pointAmount - 1].x, region[pointAmount - 1].y, contrId));	
	            
	            }
	     
		        // A null palette skips filling and hot spots, but outlines are still gathered.
		        if (palette != null) {
					// A band flagged as selected in the style under its level index is filled with
					// the focus background.
					if (style.getFlag(String.valueOf(contrId), "selection") == 1) {
						g.setColor(style.getBackground("focus"));
					} else
						g.setColor(palette[contrId]);
					
		            Polygon result = new Polygon();
		  
		          for(j = 0; j < pointAmount; j++) {
		              // Each corner is normalized to the view, mapped to the plane relative to
		              // origin, then projected to pixels.
		              p.project(mapper.map(region[j].x*xWeight - xWeightMin, region[j].y*yWeight - yWeightMin, origin), 
		            		  projection);
		              result.addPoint(projection.x, projection.y);
		            }
		            
		          g.fillPolygon(result);
		     
		          chart().container().getHotSpotMap().mapEntity(new IndexedChartElementEntity(this, model, contrId), result);
		       }
		  
		       // The two cut points become the base of the next band, and pointAmount 2 reuses the
		       // array from there.
		       region[0] = region[pointAmount - 1];
		       region[1] = region[pointAmount - 2];
		  	   pointAmount = 2;
		    }

		}
		
		// Outlines are stroked after all fills, so later triangles' fills do not cover them.
		if (outlineColor != null) {
			g.setColor(outlineColor);
			Point p1 = new Point();
			
			for (int i = 0; i < outlines.size(); i++) {
				Line2D l = (Line2D) outlines.elementAt(i);			
				// Line2D holds mesh coordinates, so both ends get the same view normalization as
				// the fills.
				p.project(mapper.map(l.x1*xWeight - xWeightMin, l.y1*yWeight - yWeightMin, origin), projection);
				p.project(mapper.map(l.x2*xWeight - xWeightMin, l.y2*yWeight - yWeightMin, origin), p1);
				g.drawLine(projection.x, projection.y, p1.x, p1.y);	 
			}	           
		}
		
		// subclasses receive a copy of the lines
		exportDrawedContourLines(new ObjectArray(outlines.toArray()));
		// Cleared after export, so a subclass keeps only its copy.
		outlines.removeAllElements();

	}
	
	
	/*
	 * Delaunay triangulation of the data points using a bounding super triangle.
	 */
	
	private void triangulate() {
		buildPoints(); // collect, deduplicate and sort the points
		triangles.removeAllElements();
		// With no points the mesh stays empty and drawContours draws nothing.
		if (points.size() == 0)
			return;
		Data3D point;
		// isCircumdisc runs parallel to triangles, with true marking a triangle as final; edges
		// collects the borders of removed triangles.
		ObjectArray isCircumdisc = new ObjectArray();
		ObjectArray edges = new ObjectArray();

		// find the maximum and minimum vertex bounds.
		// This is to allow calculation of the bounding triangle
		point = (Data3D)points.elementAt(0);
		double minx = point.x;
		double miny = point.y;
		double maxx = minx;
		double maxy = miny;
		
		for (int i = 1; i < points.size(); i++) {
			point = (Data3D)points.elementAt(i);
		    minx = Math.min(minx, point.x);
			maxx = Math.max(maxx, point.x);
			miny = Math.min(miny, point.y);
			maxy = Math.max(maxy, point.y);		
		}
		
		// Super triangle around the bounding box: points spanning [0,1] give deltaMax 1, center
		// (0.5, 0.5) and corners (-1.5, -0.5), (0.5, 2.5) and (2.5, -0.5).
		double dx = maxx - minx;
		double dy = maxy - miny;
		double deltaMax = (dx > dy) ? dx : dy;
		double MidX = (maxx + minx) / 2;
		double MidY = (maxy + miny) / 2;
	
		// Appended after the data points, so they take the last three indices and the insertion
		// loop stops before them.
		points.addElement(new Data3D(MidX - 2 * deltaMax, MidY - deltaMax, 0));
		points.addElement(new Data3D(MidX, MidY + 2 * deltaMax, 0));
		points.addElement(new Data3D(MidX + 2 * deltaMax, MidY - deltaMax, 0));
		triangles.addElement(new Triangle(points.size() - 3, points.size() - 2, points.size() - 1));
		isCircumdisc.addElement(new Boolean(false));
	  	// include each vertex one at time into the triangulation
		for (int i = 0; i < points.size() - 3; i++) {
			
			// Inserting point i removes each non-final triangle whose circumcircle contains it,
			// leaving a polygonal hole.
			double x = ((Data3D)points.elementAt(i)).x;
			double y = ((Data3D)points.elementAt(i)).y;
			// set up the edge buffer
			// if the point(xp, yp) lies inside the circumcircle then the three edges of that triangle are added to the edge buffer
			edges.removeAllElements();
		    for (int j = 0; j < triangles.size(); j++) {
		    	Triangle t = (Triangle)triangles.elementAt(j);
		    	boolean _isCircumdisc = ((Boolean)isCircumdisc.elementAt(j)).booleanValue();
		    	if (_isCircumdisc) {
			    	continue;
		    	}
		    	boolean inside = inCircumcircle(x, y, 
		            					((Data3D)points.elementAt(t.a)).x, ((Data3D)points.elementAt(t.a)).y, 
		            					((Data3D)points.elementAt(t.b)).x, ((Data3D)points.elementAt(t.b)).y, 
		            					((Data3D)points.elementAt(t.c)).x, ((Data3D)points.elementAt(t.c)).y);
		    	// points are sorted by x, so a circumcircle left of the point can no longer change
		    	if (circumcenterX + circumradius < x) {
		    		// Replacing the flag in place keeps isCircumdisc aligned index by index with
		    		// triangles.
		    		isCircumdisc.removeElementAt(j);
		    		isCircumdisc.insertElementAt(new Boolean(true), j);		
		    	}
				if (inside) {
					edges.addElement(new Edge(t.a, t.b));
					edges.addElement(new Edge(t.b, t.c));
					edges.addElement(new Edge(t.c, t.a));
					// Removal shifts later triangles down, so j steps back to revisit the index,
					// and the flag list is trimmed in step.
					triangles.removeElementAt(j);
					isCircumdisc.removeElementAt(j);
					j--;
				}
			}

		  	// tag multiple edges
		    for (int j = 0; j < edges.size() - 1; j++) {
			    Edge edge = (Edge)edges.elementAt(j);
				for (int k = j + 1; k < edges.size(); k++) {
					Edge _edge = (Edge)edges.elementAt(k);
					// An edge shared by two removed triangles appears twice, possibly reversed;
					// both copies are tagged -1 since they lie inside the hole.
					if (edge.a == _edge.b && edge.b == _edge.a) {
				    	edge.a = -1;
				    	edge.b = -1;
						_edge.a = -1;
				    	_edge.b = -1;
				    }
					if (edge.a == _edge.a && edge.b == _edge.b) {
						edge.a = -1;
				    	edge.b = -1;
						_edge.a = -1;
				    	_edge.b = -1;
				    }
				}
			}
			  // form new triangles for the current point
			  // skipping over any tagged edges
			for (int j = 0; j < edges.size(); j++) {
				Edge edge = (Edge)edges.elementAt(j);
				if (edge.a == -1 || edge.b == -1)
					continue;
				triangles.addElement(new Triangle(edge.a, edge.b, i));
			    // A false flag is appended for each new triangle so the two lists stay aligned.
			    isCircumdisc.addElement(new Boolean(false));
			}
		}	  
		  
		  // the supertriangle is appended onto the end of the vertex array
		  points.removeElementAt(points.size() - 1);
		  points.removeElementAt(points.size() - 1);
		  points.removeElementAt(points.size() - 1);
		 
		  // remove any triangles that contain reference to the supertriangle vertices 
		  for (int i = 0; i < triangles.size(); i++) {
			  Triangle t = (Triangle)triangles.elementAt(i);
			  // After the three super vertices are dropped, any index past the last remaining
			  // point refers to one of them.
			  if (t.a > points.size()-1 || t.b > points.size()-1 || t.c > points.size()-1) { 
			    triangles.removeElementAt(i);
			    i--;
		    }
		  }
		  
		  isCircumdisc.removeAllElements();
		  edges.removeAllElements();
	}
	
	/**
	 * Fills points from the active model, removes repeated positions and sorts by x, the order
	 * triangulate's finalization test relies on.
	 */
	private void buildPoints() {
		points.removeAllElements();
	    Object value = null;
   	    if (surfaceModel != null) {
   	    	// A surface grid always spans [0,1], so the view range is reset to full.
   	    	xViewMax = 1;
   	    	yViewMax = 1;
   	    	xViewMin = 0;
   	    	yViewMin = 0;
   	  	    	
        	for (int x = 0; x < surfaceModel.getXGridWidth(); x++) {
        		for (int y = 0; y < surfaceModel.getYGridWidth(); y++) {
        			value = surfaceModel.getValueAt(x, y);
        			if (value != null)	{
        				// z is normalized with minZ and maxZ, to 0 when the surface is flat,
        				// before the z mapper; minZ 10, maxZ 30 and a value of 20 give 0.5.
        				double rytayDaline = (maxZ == minZ) ? 0 : ((new Double(surfaceModel.getZValueAt(x, y).toString()) - minZ)/(maxZ - minZ));
        				// Column and row become x and y in [0,1]: column 2 of a 5-wide grid gives
        				// 2 / 4 = 0.5; cells whose value is null are skipped.
        				points.addElement(new Data3D(x/(surfaceModel.getXGridWidth() - 1d), 
        						 					 y/(surfaceModel.getYGridWidth() - 1d),
        						 					 zMapper.map(new Double(rytayDaline))));
        			}
        		}	
        	}
   	    } else {
	        for (int i = 0; i < model.getValueCount(); i++) {
	        	value = model.getXValueAt(i);
	        	// Only entries with all three coordinates present become points.
	        	if (value != null && model.getYValueAt(i) != null && model.getZValueAt(i) != null) {
	        		points.addElement(new Data3D(xMapper.map(model.getXValueAt(i)), yMapper.map(model.getYValueAt(i)), zMapper.map(model.getZValueAt(i))));
	        	}
	        }
   	    }

		// remove points with the same x and y
		for (int i = 0; i < points.size() - 1; i++) {
			Data3D tt = (Data3D) points.elementAt(i);
			for (int j = i + 1; j < points.size(); j++) {
				Data3D d = (Data3D) points.elementAt(j);
				// Exact equality; the first point at a position is kept and j steps back after
				// each removal.
				if (tt.x == d.x && tt.y == d.y) {
					points.removeElementAt(j);
					j--;
				}
			}
		}

		// sort by ascending x
		for (int i = 0; i < points.size() - 1; i++) {
			for (int j = i + 1; j < points.size(); j++) {
				value = points.elementAt(j);
				// Swapping by remove and insert at i, then at j, leaves the list length and all
				// other positions unchanged.
				if (((Data3D) value).x < ((Data3D) points.elementAt(i)).x) {
					Object temp = points.elementAt(i);
					points.removeElementAt(i);
					points.insertElementAt(value, i);
					points.removeElementAt(j);
					points.insertElementAt(temp, j);
				}
			}
		}

	}
  
	/**
	 * Seeds minZ and maxZ from cell (0,0), widens them over non-null cells, then rebuilds the
	 * mesh; a 3D model only triangulates.
	 */
	private void computeZRange() {
		if (surfaceModel == null) {
			triangulate();
			return;
		}
		if (surfaceModel.getXGridWidth() > 0 && surfaceModel.getYGridWidth() > 0 ) {
			minZ = new Double(surfaceModel.getZValueAt(0, 0).toString());
			maxZ = new Double(surfaceModel.getZValueAt(0, 0).toString());
		}
		for (int x = 0; x < surfaceModel.getXGridWidth(); x++) 
			for (int y = 0; y < surfaceModel.getYGridWidth(); y++) {
				if (surfaceModel.getValueAt(x, y) != null)	{
					if (minZ > new Double(surfaceModel.getZValueAt(x, y).toString()))
						minZ = new Double(surfaceModel.getZValueAt(x, y).toString());
					if (maxZ < new Double(surfaceModel.getZValueAt(x, y).toString())) 
						maxZ = new Double(surfaceModel.getZValueAt(x, y).toString());
				}
			}	
		triangulate();	
	}
	
	/**
	 * Returns whether (xp, yp) lies in or on the circumcircle of the three points and stores its
	 * center and radius; the center is where the perpendicular bisectors of two sides meet, each
	 * with slope -(dx / dy) of its side.
	 */
	private boolean inCircumcircle(double xp, double yp, double x1, double y1, double x2, double y2, double x3, double y3) {
		// When all three y values are equal, false is returned and the center fields keep their
		// previous values.
		if (Math.abs(y1 - y2) < EPSILON && Math.abs(y2 - y3) < EPSILON)
			return false;
		// A horizontal first side has a vertical bisector at its midpoint x; for (0,0), (2,0),
		// (0,2), m2 is 1, the center is (1, 1) and the radius is √2.
		if (Math.abs(y2 - y1) < EPSILON) {
			double m2 = -(x3 - x2) / (y3 - y2);
			double mx2 = (x2 + x3) / 2.;
			double my2 = (y2 + y3) / 2.;
			circumcenterX = (x2 + x1) / 2.;
			circumcenterY = m2 * (circumcenterX - mx2) + my2;
		} else if (Math.abs(y3 - y2) < EPSILON) {
			double m1 = -(x2 - x1) / (y2 - y1);
			double mx1 = (x1 + x2) / 2.;
			double my1 = (y1 + y2) / 2.;
			circumcenterX = (x3 + x2) / 2.;
			circumcenterY = m1 * (circumcenterX - mx1) + my1;
		} else {
			double m1 = -(x2 - x1) / (y2 - y1);
			double m2 = -(x3 - x2) / (y3 - y2);
			double mx1 = (x1 + x2) / 2.;
			double mx2 = (x2 + x3) / 2.;
			double my1 = (y1 + y2) / 2.;
			double my2 = (y2 + y3) / 2.;
			// Intersection of y = m1 (x - mx1) + my1 with y = m2 (x - mx2) + my2.
			circumcenterX = (m1 * mx1 - m2 * mx2 + my2 - my1) / (m1 - m2);
			circumcenterY = m1 * (circumcenterX - mx1) + my1;
		}
		double dx = x2 - circumcenterX;
		double dy = y2 - circumcenterY;
		double rsqr = dx*dx + dy*dy;
		circumradius = Math.sqrt(rsqr);
		dx = xp - circumcenterX;
		dy = yp - circumcenterY;
		double drsqr = dx*dx + dy*dy;
		// Points exactly on the circle count as inside.
		return (drsqr <= rsqr);
	}
	
	/**
	 * Override to receive the contour lines produced while drawing.
	 */
	
	protected void exportDrawedContourLines(ObjectArray o) { 	}
	
	/**
	 * The entity reads the marker model each time its location or text is asked for.
	 */
	private ChartEntity createMarkerEntity(final int index) {
	    return new IndexedChartElementEntity(this, markers, index) {
	        public NormalizedPoint getLocation() {
	        	if (markers.getXValueAt(getIndex()) != null && markers.getYValueAt(getIndex()) != null) {
	        		// Uses the surface model's x and y values at that cell, without view
	        		// normalization.
	        		int x = (Integer)markers.getXValueAt(getIndex());
	        		int y = (Integer)markers.getYValueAt(getIndex());
	        		return mapper.map(((Double)surfaceModel.getXValueAt(x, y)).doubleValue(), ((Double)surfaceModel.getYValueAt(x, y)).doubleValue());
	            } else
	        		return null;
	        }
	
	        public String getShortDescription() {
				// An annotation label is preferred, and null falls back to "Marker " plus the
				// index.
				if (markers instanceof ChartDataModelAnnotations)
					return ((ChartDataModelAnnotations) markers).getLabelAt(getIndex()) != null ? ((ChartDataModelAnnotations) markers).getLabelAt(getIndex()) : "Marker " + getIndex();
				else
					return "Marker " + getIndex();
			}
			
			public String getDescription() {
				if (markers instanceof ChartDataModelAnnotations)
					return ((ChartDataModelAnnotations) markers).getDescriptionAt(getIndex());
				else
					return "Matrix values: x=" + ((Integer)markers.getXValueAt(getIndex())).intValue() + "; y=" + ((Integer)markers.getYValueAt(getIndex())).intValue();
			}
	    };
	}
	
	
	/**
	 * Draws each marker whose surface cell lies in the current view, highlighting selected ones
	 * and mapping hot spots.
	 */
	private void drawDataMarkers(Graphics g) {
		Marker marker = (Marker) style.getObject("marker");
		
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		
		ChartEntity entity;
	 	
		HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
		// The narrowed projector from getProjector makes marker positions follow the y mapper's
		// projection range.
		Projector projector = getProjector();
		Rectangle window = projector.getProjectionArea();
						
		NormalizedPoint p = mapper.map(0,0);
		int count = markers.getValueCount();
		int xDouIndex;
		int yDouIndex;

		for (int i = 0; i < count; i++) {
			double x;
			double y;
			// A null or non-Integer index throws inside the try, and that marker is skipped.
			try {
				xDouIndex = ((Integer)markers.getXValueAt(i)).intValue();
				yDouIndex = ((Integer)markers.getYValueAt(i)).intValue();
			} catch (RuntimeException e) {
				continue;
			}
			// Normalized with the view range the last drawContours stored; markers outside [0,1]
			// on either axis are skipped.
			x = (((Double)surfaceModel.getXValueAt((xDouIndex), (yDouIndex))).doubleValue() - xViewMin) / (xViewMax - xViewMin);
			y = (((Double)surfaceModel.getYValueAt((xDouIndex), (yDouIndex))).doubleValue() - yViewMin) / (yViewMax - yViewMin);
			
			if (!(x >= 0 && x <= 1 && y >= 0 && y <= 1)) continue;
			mapper.map(x, y, p);
			marker.setLocation(projector, p);
			entity = createMarkerEntity(i); 
			marker.setEntity(entity);
			 
			if (marker instanceof SimpleMarkerBase) {
				// Colors are saved and restored around drawing, so the focus highlight applies to
				// this marker only, and the stroke is reset to null afterward.
				Color oldFill = ((SimpleMarkerBase)marker).getFillColor();
				Color oldOutline = ((SimpleMarkerBase)marker).getOutlineColor();
				if (style.getFlag(String.valueOf(i), "selection") == 1) {
					((SimpleMarkerBase)marker).setFillColor(style.getBackground("focus"));
					((SimpleMarkerBase)marker).setOutlineColor(style.getForeground("focus"));
					Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
				}
				marker.prepare(g);
				marker.draw(g);
				((SimpleMarkerBase)marker).setFillColor(oldFill);
				((SimpleMarkerBase)marker).setOutlineColor(oldOutline);
				Graphics2DFallback.strategy.setStroke(g, null);
			} else {
				marker.prepare(g);
				marker.draw(g);
			}
			
			// In draft mode no hot spots are recorded; otherwise the marker bounds clipped to the
			// projection area and the projected point both map to the entity.
			if (! chart().isDraftMode()) {
				hotSpotMap.mapEntity(entity, window.intersection(marker.getBounds()));
				hotSpotMap.mapEntity(entity, projector.project(p));
			}
			
			// One marker object serves every index, so it is reset after each.
			marker.reset();
		}

		
	}
	
	/**
	 * Allow to override default legend visualizations.
	 * @param count legend entries count
	 */
	
	public Legend.Entry[] createLegendEntries(int count) {
		// The count persists for later calls, and createLegendEntries() still clamps it to the
		// palette size.
		legendEntryCount = count;
		return createLegendEntries();
	}
	
	public Legend.Entry[] createLegendEntries(int count, String pattern) {
		// The pattern stays applied to later legend calls.
		decimalFormat.applyPattern(pattern);
		return createLegendEntries(count);
	}
	
    public Legend.Entry[] createLegendEntries(String pattern) {
    	decimalFormat.applyPattern(pattern);
    	return createLegendEntries();
    }
	
	/**
	 * Legend entry symbols are palette rectangles
	 */
	
	public Legend.Entry[] createLegendEntries() {
	    
		if (palette.length<legendEntryCount) legendEntryCount = palette.length;
		
	    // Two extra slots: entries[0] for the series name, left null when the name is empty, and
	    // the last slot for the top value.
	    Legend.Entry[] entries = new Legend.Entry[legendEntryCount + 2];
	    
	    double next = 1;
	    String label = null;	    	    
	    
	    if (legendEntryCount>0)
	    	next = ((palette.length-1)/(legendEntryCount-1d));
	    	 
	    if (getName()!= null && !getName().equals("")) entries[0] = new Legend.Entry(getName(), null);
	    
	    int i;
	    for (i = 0; i < legendEntryCount; i++) {
	    	symbol = new LegendBoxSymbol(palette[(int)Math.round(next*i)]);
	    	// Row i gets the lower value of an equal split of [minZ, maxZ]: minZ 0, maxZ 80 and 8
	    	// rows give 0, 10 and so on up to 70.
	    	label = decimalFormat.format((double)(maxZ - minZ)/legendEntryCount*i+minZ);
			entries[i + 1] = new Legend.Entry(label, symbol);
		}
	    
	    if (i>=0) 
	    {
	    	// The last entry has no symbol and carries the top value, 80 in that example.
	    	label = decimalFormat.format((double)(maxZ - minZ)/legendEntryCount*i+minZ);
	    	entries[i + 1] = new Legend.Entry(label, new NullLegendSymbol());
	    }

	    return entries;
	}
	
	public AxisMapper getYMapper() {
		return yMapper;
	}

	public AxisMapper getXMapper() {
		return xMapper;
	}
	
	public AxisMapper getZMapper() {
		return zMapper;
	}
	
	/**
	 * Draws the series marker for each of the given constraints.
	 */
	public void drawMarkers(Graphics g, MarkerConstraints[] constraints) {
		// Without a marker prototype in the style, nothing is drawn.
		Marker marker = (Marker) style.getObject("marker");
		
		if (marker == null)
			return;
		
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		
	    HotSpotMap hotSpotMap = chart().container().getHotSpotMap();

		Projector projector = getProjector();
		Rectangle window = projector.getProjectionArea();
		
		// The style selection flag is read by the constraint's position i in the array.
		for (int i = 0, length = constraints.length; i < length; i++) {
			MarkerConstraints c = constraints[i];
			if (c == null) {
				continue;
			}
			// applyTo places the shared marker for this constraint using the narrowed projector.
			c.applyTo(marker, projector);
			
			if (marker instanceof SimpleMarkerBase) {
				Color oldFill = ((SimpleMarkerBase)marker).getFillColor();
				Color oldOutline = ((SimpleMarkerBase)marker).getOutlineColor();
				if (style.getFlag(String.valueOf(i), "selection") == 1) {
					((SimpleMarkerBase)marker).setFillColor(style.getBackground("focus"));
					((SimpleMarkerBase)marker).setOutlineColor(style.getForeground("focus"));
					Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
				}
				marker.draw(g);
				((SimpleMarkerBase)marker).setFillColor(oldFill);
				((SimpleMarkerBase)marker).setOutlineColor(oldOutline);
				Graphics2DFallback.strategy.setStroke(g, null);
			} else {
				marker.draw(g);
			}
			
			if (!chart().isDraftMode()) {
				// Labeled markers register their label bounds as the hot spot instead of the
				// marker bounds.
				Rectangle r = (marker instanceof LabeledMarker) ? ((LabeledMarker)marker).getLabelBounds() : marker.getBounds();
				hotSpotMap.mapEntity(c.getEntity(), window.intersection(r));
				hotSpotMap.mapEntity(c.getEntity(), projector.project(c.getLocation()));
			}

			marker.reset();
		}
	}
	
	/**
	 * Builds one constraint per marker inside the current view, for a MarkerPainter to draw later
	 * through drawMarkers; returns null when no marker prototype is set.
	 */
	public MarkerConstraints[] getMarkerConstraints() {

	    ObjectArray l = new ObjectArray();
	    
	
	    MarkerConstraints c;
	    Marker marker = (Marker) style.getObject("marker");
	    if (marker == null) {
			return null;
		}

		// a series built on a 3D model has no matrix for the markers to index
		int count = surfaceModel == null ? 0 : markers.getValueCount();
		int xDouIndex;
		int yDouIndex;
	
		for (int i = 0; i < count; i++) {
			double x;
			double y;
			try {
				xDouIndex = ((Integer)markers.getXValueAt(i)).intValue();
				yDouIndex = ((Integer)markers.getYValueAt(i)).intValue();
			} catch (RuntimeException e) {
				continue;
			}
			// Uses the view range stored by the last drawContours, so constraints match the most
			// recent draw.
			x = (((Double)surfaceModel.getXValueAt((xDouIndex), (yDouIndex))).doubleValue() - xViewMin) / (xViewMax - xViewMin);
			y = (((Double)surfaceModel.getYValueAt((xDouIndex), (yDouIndex))).doubleValue() - yViewMin) / (yViewMax - yViewMin);
			if (!(x >= 0 && x <= 1 && y >= 0 && y <= 1)) continue;
			// Labeled and balloon markers get LabeledMarkerConstraints, and all others get plain
			// constraints.
			if (marker instanceof LabeledMarker || marker instanceof BaloonLabelMarker) {
			    LabeledMarkerConstraints ls = new LabeledMarkerConstraints();
			    c = ls;
			} else {
				c = new MarkerConstraints();
			}
			c.setLocation(mapper.map(x,y));
			c.setEntity(createMarkerEntity(i));
			
			l.addElement(c);
	    }
	    
	    MarkerConstraints[] result = new MarkerConstraints[l.size()];
	    for (int i = 0; i < result.length; i++){
	        result[i] = (MarkerConstraints) l.elementAt(i);
	    }
	    
	    return result;
	}
	
	/**
	 * Once markerPainter is set, draw no longer paints markers itself and leaves them to the
	 * painter.
	 */
	public void showMarker(Marker prototype, MarkerPainter painter)  {
		style.setObject("marker", prototype);
		painter.addMarkerDecorableSeries(this);
		markerPainter = painter;	
	}
	
	/**
	 * Mesh point; z is the mapped value compared with contour levels.
	 */
	private class Data3D {
		public double x;
		public double y;
		public double z;
		
		public Data3D(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
	
	/**
	 * Indices into points of one mesh triangle.
	 */
	private class Triangle {
		public int a;
		public int b;
		public int c;
		
		public Triangle(int a, int b, int c) {
			this.a = a;
			this.b = b;
			this.c = c;
		}
	}
	
	/**
	 * Mesh edge as two point indices; -1 in both marks an edge shared by two removed triangles.
	 */
	private class Edge {
		public int a;
		public int b;
		
		public Edge(int a, int b) {
			this.a = a;
			this.b = b;
		}
	}
	
	/**
	 * Contour segment between two cut points, in mesh coordinates before view normalization;
	 * contourIx is the index of the level it lies on.
	 */
	protected static class Line2D {
	    
	    public double x1, y1, x2, y2;
	    public int contourIx;
	    
	    public Line2D(double x1, double y1, double x2, double y2, int contourIx) {
	    	this.x1 = x1;
	    	this.y1 = y1;
	    	this.x2 = x2;
	    	this.y2 = y2;
	    	this.contourIx = contourIx;
	    }
	    
	}

}
