/*
 * Draws a spline-smoothed 3D line series that may hold null points, cutting each smoothed outline
 * into pieces so gaps are painted apart from data runs. drawLine builds the series polygons,
 * smooths each top and bottom outline, and records a flag list of data points and gaps. Both
 * outlines then pass through extractPolygons with that list. The inherited drawAndFill paints the
 * pieces, first the edge pieces with fill off, then the gap pieces with fill on, pairing top and
 * bottom pieces by index.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Polygon3D;

public class NullSpline3DStrategy extends Spline3DStrategy {
	private static final long serialVersionUID = 1389046748508429249L;
	
	@Override
	protected void drawLine(AbstractGraphics graphics, 
			Line3DSeries series, HotSpotMap hotSpotMap) {
		int pointCount = model.getPointCount();
		// An empty model draws nothing and leaves the drawing state uninitialised.
		if (pointCount == 0)
			return;		
		ChartObjectsMap chartObjectsMap = 
			series.getChart().container().getChartObjectsMap();		
        boolean showNullPoints = showNullPoints();
        initDrawing();
        int polygonCount = buildSeriesPolygons(
        		polygon, firstX, lastX, bottomPolygon, showNullPoints);        
        for (int i = 0; i < polygonCount; i++) {
        	if (polygon[i].size() == 0)
        		continue;
        	Polygon3D filledPolygon = calculateSpline(polygon[i]);
        	Polygon3D closedPolygon = calculateSpline(bottomPolygon[i]);
        	List<Boolean> nullRectangles = new ArrayList<Boolean>(pointCount);
        	// a run of null points is recorded once as a single gap
        	boolean gapAdded = true;
            // Adds true for each point with all three columns set and one false per run of nulls,
            // except a null at the last index. E.g. ok, null, null, ok gives true, false, true;
            // null, ok, null gives just true.
            for (int j = 0; j < pointCount; j++) {
            	if (model.getValueAt(DataColumnType.KEY, j) != null 
            			&& model.getValueAt(DataColumnType.VALUE, j) != null
            			&& model.getValueAt(DataColumnType.EXTENT, j) != null) {
            		nullRectangles.add(true);
            		gapAdded = false;
            	} else if (!gapAdded && j + 1 != pointCount) {
            		nullRectangles.add(false);
            		gapAdded = true;
            	}
            }   
            List<Polygon3D> topEdgePolys = new ArrayList<Polygon3D>();
            List<Polygon3D> filledTopPolys = new ArrayList<Polygon3D>();
            List<Polygon3D> btmEdgePolys = new ArrayList<Polygon3D>();
            List<Polygon3D> filledBtmPolys = new ArrayList<Polygon3D>();
            // Top and bottom outlines are split with the same flags so the piece lists line up
            // index by index for drawAndFill.
            extractPolygons(filledPolygon, nullRectangles, topEdgePolys, filledTopPolys);
            extractPolygons(closedPolygon, nullRectangles, btmEdgePolys, filledBtmPolys);
          
            for (int j = 0, size = topEdgePolys.size(); j < size; j++) {
            	drawAndFill(graphics, topEdgePolys.get(j), btmEdgePolys.get(j), 
            			false, series, chartObjectsMap, hotSpotMap, i);
            }
            for (int j = 0, size = filledTopPolys.size(); j < size; j++) {
            	drawAndFill(graphics, filledTopPolys.get(j), filledBtmPolys.get(j), 
            			true, series, chartObjectsMap, hotSpotMap, i);
            }
            
        }
	}
	
	/**
	 * Copies spline points into the current piece and examines only every step-th point. paintable
	 * counts flag changes already passed and shifts the flag index past the false entries. When
	 * the flag at a checkpoint differs from the next one, or from true at the last point, the
	 * current piece goes to topPolys. The span up to the next checkpoint then goes to filledPoly.
	 */
	private void extractPolygons(Polygon3D filledPolygon, List<Boolean> nullRectangles, 
			List<Polygon3D> topPolys, List<Polygon3D> filledPoly) {
		Polygon3D newPoly = new Polygon3D();
		boolean filledLine = false;
		int paintable = 0;
		for (int i = 0, size = filledPolygon.size(); i <  size; i++) {
			newPoly.addPoint(filledPolygon.getXpoints()[i], 
					filledPolygon.getYpoints()[i], filledPolygon.getZpoints()[i]);
			if (i % step != 0)
				continue;
			// Closes the one-step span opened at the previous change and starts the next piece
			// from the same point so the pieces join.
			if (filledLine) {
				filledPoly.add(newPoly);
				newPoly = new Polygon3D();
				filledLine = false;
				newPoly.addPoint(filledPolygon.getXpoints()[i], filledPolygon.getYpoints()[i], 
						filledPolygon.getZpoints()[i]);
			}
			
			boolean paintSubPoly = nullRectangles.get(i / step + paintable);
			// The last point counts as followed by data, so a final data run triggers no split.
			boolean paintNext = filledPolygon.size() == i + 1
					|| nullRectangles.get(i / step + paintable + 1);
			if (paintSubPoly != paintNext) {
				topPolys.add(newPoly);
				newPoly = new Polygon3D();
				newPoly.addPoint(filledPolygon.getXpoints()[i], 
							filledPolygon.getYpoints()[i], 
							filledPolygon.getZpoints()[i]);
				filledLine = true;
				paintable++;
			}
		}
		// The trailing piece always goes to topPolys, even if it holds a single point.
		topPolys.add(newPoly);
	}
	
}
