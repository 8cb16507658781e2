/*
 * Draws a 3D ribbon whose edge follows a cubic spline through the series' mapped values instead of
 * straight segments. createRibbon samples the spline across the data x-range, maps each sample
 * through the left and right plane mappers and transforms both points in place. It adds a quad
 * between each pair of neighbouring samples to ribbonRectangles. The right-side points, closed
 * down to y = 0 at both ends, become a polygon added to wallPolygons when a left background colour
 * is given.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Point3DArray;
import lt.selmera.chart.chart3D.engine.Polygon3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.SurfaceColor;
import lt.selmera.math.CubicSpline;
import lt.selmera.util.ObjectArray;

public class SplineRibbonSeries extends RibbonSeries
{
	/**
	 * Samples per data value; 0 or less means the default of 10.
	 */
	protected int splineResolution;
	
	public SplineRibbonSeries(ChartDataModel2D model, PlaneMapper leftMapper, PlaneMapper rightMapper,
	      AxisMapper xMapper, AxisMapper yMapper)
   {
      super(model, leftMapper, rightMapper, xMapper, yMapper);
      /* activate 3D series in the style sheet via tag */
      style.setTag("ribbon3D");
      
      splineResolution = 0; // default
   }
	
	public void setSplineResolution(int splineResolution)
	{
		this.splineResolution = splineResolution;
	}
	
	protected void createRibbon(Projector3D projector, Color foreground, SurfaceColor backgroundLeft, SurfaceColor backgroundRight,
         ObjectArray xValues, ObjectArray yValues)
   {
		// Local copy of the static flag; when it is set, only the value arrays are filled and no
		// rectangles or polygon are added.
		boolean now_please_return = SimpleProjector3D.clampReturnsEarly;
		
   	int xCount = xValues.size();
      
      Point3DArray ribbon = new Point3DArray();
      
      /* 2D data points */
      Point3D p3Dleft, p3Dright, lastP3Dleft = null, lastP3Dright = null;
      
      /* DRAW RIBBON */
      
      double[] x = new double[xCount];
      double[] y = new double[xCount];
      
      // with the flag set the first value is mapped without checking the count
      for (int i=0; ((now_please_return && i == 0) || i<xCount); i++)
      {
      	x[i] = xMapper.map(xValues.elementAt(i));
   	   y[i] = yMapper.map(yValues.elementAt(i));
      }
      
      if (!now_please_return)
      {
      	CubicSpline cubicSpline = null;
      	double xi, yi;
      	try
         {
         	// If the spline cannot be built from these values, nothing is added to the ribbon.
         	cubicSpline = new CubicSpline(x, y, xCount);
         }
         catch (IllegalArgumentException e)
         {
         	return;
         }
      	
      	// E.g. 5 values with the default give 50 steps, so the loop below visits i = -1..50, which
      	// is 52 samples.
      	int numSteps = xCount * 10; // default
      	if (splineResolution > 0) numSteps = xCount * splineResolution;
      	
      	for (int i=-1; (now_please_return || i<=numSteps); i++)
      	{
      		// The first and last samples sit at the ends of the x-range with y = 0, closing the
      		// ribbon down to the baseline.
      		if (now_please_return || i == -1)
      		{
      			xi = x[0];
      			yi = 0;
      		}
      		else if (now_please_return || i == numSteps)
      		{
      			xi = x[xCount-1];
      			yi = 0;
      		}
      		else
	      	{
	      		// Interior samples are spread evenly so that i = 0 gives x[0] and i = numSteps-1
	      		// gives the last x; with 50 steps, i = 10 gives x[0] plus 10/49 of the range.
	      		xi = (x[xCount-1] - x[0]) * ((double)i / (double)(numSteps - 1)) + x[0];
	   	   	yi = cubicSpline.interpolateAt(xi);
	      	}
      		
      		p3Dleft = (Point3D) leftMapper.map(xi, yi);
	   		projector.transform(p3Dleft);
	   		p3Dright = (Point3D) rightMapper.map(xi, yi);
	   		projector.transform(p3Dright);
	   		
	   		// Only right-side points go into the outline used for the polygon.
	   		ribbon.addPoint(p3Dright);
	   		
	   		// With a left background every sample after the first gets a quad to its predecessor;
	   		// without one, the two baseline ends and the first spline sample get none. Requiring i
	   		// >= 0 guarantees the previous points have been set.
	   		if ((now_please_return || (backgroundLeft != null && (xi >= x[0] && i >= 0))) ||
	      			(now_please_return || (backgroundLeft == null && (xi > x[0] && i > 0 && 
	   	   			i < numSteps))))
	   		{
		   		Rectangle3D rectangle = new Rectangle3D(p3Dright, p3Dleft, 
		   				lastP3Dleft, lastP3Dright, backgroundRight, foreground);
		   		ribbonRectangles.addElement(rectangle);
	   		}
	   		
		   	lastP3Dleft = p3Dleft;
	   		lastP3Dright = p3Dright;
      	}
      }
      
      if (!now_please_return && backgroundLeft != null)
   	{
   		// Built from the collected right-side outline with backgroundLeft and the foreground
   		// colour.
   		Polygon3D ribbonPolygon = new Polygon3D(ribbon.toArray(), backgroundLeft, foreground);
   	   wallPolygons.addElement(ribbonPolygon);
   	}
   }
}
