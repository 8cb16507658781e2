/*
 * A 3D polygon that also holds a list of grid line segments, a chart center point and a normal
 * vector. All three are plain holders that callers set and read; the line list starts empty and is
 * returned live.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class GridPolygon3D extends Polygon3D {

	private static final long serialVersionUID = -1752763065934913469L;
	private ArrayList<Line3D> lines;
	private Point3D chartCenter = null;
	private Vector3d normal = null;

	public GridPolygon3D() {
		super();
		lines = new ArrayList<Line3D>();
	}
	
	public void addLine3D(Line3D thing) {
		lines.add(thing);
	}
	
	public List<Line3D> getLines() {
		return lines;
	}
	
	public void setChartCenter(Point3D center) {
		this.chartCenter = center;
	}
	
	public Point3D getChartCenter() {
		return this.chartCenter;
	}

	public Vector3d getNormal() {
		return normal;
	}

	public void setNormal(Vector3d normal) {
		this.normal = normal;
	}
}
