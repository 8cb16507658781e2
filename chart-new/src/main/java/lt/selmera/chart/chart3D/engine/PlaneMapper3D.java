/*
 * Maps plane coordinates to 3D points, setting z to 0 when only x and y are given; the variants
 * taking a point overwrite that point and return it.
 */
package lt.selmera.chart.chart3D.engine;

import java.io.Serializable;

import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point3D;

public class PlaneMapper3D implements PlaneMapper, Serializable {

	private static final long serialVersionUID = 9143595264474342291L;

	public GeneralPoint map(double x, double y) {
		return new Point3D(x,y,0);
	}

	/**
	 * pt must be a Point3D, or the cast throws ClassCastException.
	 */
	public GeneralPoint map(double x, double y, GeneralPoint pt) {
		Point3D p=(Point3D)pt;
		p.x=x;
		p.y=y;
		p.z=0;
		return p;
	}
	
	public GeneralPoint map(double x, double y,double z) {
		return new Point3D(x,y,z);
	}

	public GeneralPoint map(double x, double y, double z, GeneralPoint pt) {
		Point3D p=(Point3D)pt;
		p.x=x;
		p.y=y;
		p.z=z;
		return p;
	}

}
