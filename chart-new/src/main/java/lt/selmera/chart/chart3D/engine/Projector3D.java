package lt.selmera.chart.chart3D.engine;

import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;

/**
 * Grid3D draws only when the chart's projector implements this interface.
 */
public interface Projector3D extends Projector{
	public void setRotationAngle(double angle);
	public double getRotationAngle();
	/**
	 * @return x coord scale in 3D chart
	 */
	public double getChartScaleX();
	/**
	 * @return x coord scale in 3D view
	 */
	public double getViewScaleX();
	/**
	 * @return y coord scale in 3D chart
	 */
	public double getChartScaleY();
	/**
	 * @return y coord scale in 3D view
	 */
	public double getViewScaleY();
	/**
	 * @return z coord scale in 3D chart
	 */
	public double getChartScaleZ();
	/**
	 * @return z coord scale in 3D view
	 */
	public double getViewScaleZ();
	public void setChartXScaling(double scaling);
	public void setChartYScaling(double scaling);
	public void setChartZScaling(double scaling);
	public void setElevationAngle(double angle);
	public double getElevationAngle();
	/**
	 * View scaling is set for all three axes in one call, unlike the per-axis chart scaling
	 * setters.
	 */
	public void setViewScaling(double s_x, double s_y, double s_z);
	/**
	 * When set to true projection will be computed rotated by 180dg and 
	 * all z values will be inverted.
	 * 
	 * @param b true to rotate and flip
	 */
	public void setRotateAndFlip(boolean b);
	public Point2D get2DTranslation();
	public void set2DTranslation(double x, double y);
	
	/**
	 * Compute a 3D point in original model coordinates for given projected point.
	 * 
	 * @param pr projected point
	 * 
	 * @return new point in 3D coordinates
	 */
	public Point3D projectBack(Point3D pr);
	
	/**
	 * Compute a 3D point in original model coordinates for given projected point.
	 * 
	 * @param pr projected point
	 * @param p 3D point set to model coordinates
	 * 
	 * @return p
	 */
	public Point3D projectBack(Point3D pr, Point3D p);
}
