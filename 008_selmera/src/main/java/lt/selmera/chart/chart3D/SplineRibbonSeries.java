/*
 * Draws a ribbon whose top edge follows a cubic spline through the mapped data points instead of
 * straight segments. createRibbon samples the spline evenly across the mapped X range and builds a
 * left and a right point for each sample. It joins consecutive pairs into rectangles and, when a
 * side colour is given, builds a wall polygon from the right-hand points.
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

/**
 * ChartSeries3D implementation, representing data 
 * in planar ribbon with additional wall.
 * Values are smoothed with cubic spline.
 */
public class SplineRibbonSeries extends RibbonSeries 
{
	/** Nmber of spline points per data point. */
	protected int splineResolution;

	public SplineRibbonSeries(ChartDataModel2D da, PlaneMapper mxa, PlaneMapper mya, AxisMapper ma, AxisMapper mb) 
	{
		super(da, mxa, mya, ma, mb);
		style.setTag("ribbon3D");
		// Zero or less means createRibbon uses ten samples per data point.
		splineResolution = 0;
	}

	/** 
	 * Sets spline resolution.
	 * @param resolution spline points number per each data point
	 */
	public void setSplineResolution(int resolution) 
	{
		splineResolution = resolution;
	}

	protected void createRibbon(Projector3D projector, Color frameColor, SurfaceColor sideColor, SurfaceColor topColor, ObjectArray x, ObjectArray y)
	{
		int size = x.size();
		Point3DArray wallPoints = new Point3DArray();

		CubicSpline spline;

		Point3D lastPoint_u = null;
		Point3D lastPoint_l = null;

		double[] xCos = new double[size];
		double[] yCos = new double[size];

		for (int i = 0; i < size; i++) 
		{
            xCos[i] = xMapper.map(x.elementAt(i));
            yCos[i] = yMapper.map(y.elementAt(i));
		}

		try 
		{
			// If the spline cannot be built from these coordinates, the ribbon is skipped and
			// nothing is added.
			spline = new CubicSpline(xCos, yCos, size);
		}
		catch (IllegalArgumentException ex) 
		{
			return;
		}
		
		if(BarSeries3D.x == 0)
		{
			// With 3 data points and no resolution set, this gives 30 samples.
			int resolution = (splineResolution <= 0) ? (size * 10) : (size * splineResolution);

			for (int i = -1; i <= resolution; i++) 
			{
				double xValCos;
				double yValCos;

				// The first and last points close the ribbon at the zero level.
				if (i == -1)
				{
					xValCos = xCos[0];
					yValCos = 0;
				}
				else if (i == resolution)
				{
					xValCos = xCos[size - 1];
					yValCos = 0;
				}
				else
				{
					// Dividing by resolution - 1 makes i = 0 land on the first X and i =
					// resolution - 1 on the last; with 30 samples, i = 29 gives 29/29 = 1, the
					// last X.
					xValCos = (double) i / (resolution - 1) * (xCos[size - 1] - xCos[0]) + xCos[0];
					yValCos = spline.interpolateAt(xValCos);
				}

	            Point3D lo = (Point3D) leftMapper.map(xValCos, yValCos);
				projector.transform(lo);

	            Point3D up = (Point3D) rightMapper.map(xValCos, yValCos);
				projector.transform(up);

				wallPoints.addPoint(up);

				// At i = -1 the previous points are still null, so both branches exclude it.
				// Without a side colour the two zero-level closing edges are also skipped, so only
				// the spline surface is drawn.
				if ((sideColor == null && xValCos > xCos[0] && i > 0 && i < resolution) || (sideColor != null && xValCos >= xCos[0] && i >= 0)) 
				{
					Rectangle3D frontRect = new Rectangle3D(up, lo, lastPoint_l, lastPoint_u, topColor, frameColor);
					ribbonRectangles.addElement(frontRect);
				}

				lastPoint_u = up;
				lastPoint_l = lo;
			}

			if (sideColor != null) 
			{
				Polygon3D wall = new Polygon3D(wallPoints.toArray(), sideColor, frameColor);
				wallPolygons.addElement(wall);
			}
		}
	}
}
