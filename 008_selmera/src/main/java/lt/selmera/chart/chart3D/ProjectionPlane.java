/*
 * Flattens a point in place onto the XY, YZ or XZ plane by setting the one coordinate outside that
 * plane to zero. Any other plane code leaves the point unchanged.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.chart3D.engine.Point3D;

public class ProjectionPlane {

  public final static int XY = 1;
  public final static int YZ = 2;
  public final static int XZ = 3;

  private int plane;
  
  public ProjectionPlane(int plane) {
    this.plane = plane;
  }
  
	public void project(Point3D p) {
		    switch(plane) {
		      case XY:
		        p.z = 0;
		        break;
		      case YZ:
		        p.x = 0;
		        break;
		      case XZ:
		        p.y = 0;
		    }
  }
}
