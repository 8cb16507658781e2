/*
 * Holds a group entity for the 3D renderer: a list of child lines, a list of child texts, a flat
 * coordinate array and a chart center point, along with the style and role from Entity3D. Each
 * field is null until its setter is called. Each setter keeps the reference it is given, so
 * changes the caller later makes to that list or array show through the getters.
 */
package lt.selmera.chart.chart3D.engine;

import java.util.List;
import java.util.Map;

import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Text3D;

public final class Entity3DComplex extends Entity3D {
	

	protected List<Line3D> childLines;
	protected double[] pointList;
	protected List<Text3D> childText;
	protected Point3D chartCenter;
	
	public Entity3DComplex(Map<EntityStyle, Object> entityAttrs, PrimitiveRole role) {
		super(entityAttrs, role);
	}

	public double[] getPointList() {
		return pointList;
	}

	public void setPointList(double[] pointList) {
		this.pointList = pointList;
	}

	public void setChildLines(List<Line3D> childLines) {
		this.childLines = childLines;
	}
	
	public List<Line3D> getChildLines(){
		return childLines;
	}

	public void setChildText(List<Text3D> childText) {
		this.childText = childText;
	}

	public List<Text3D> getChildText() {
		return childText;
	}

	public void setChartCenter(Point3D chartCenter) {
		this.chartCenter = chartCenter;
	}

	public Point3D getChartCenter() {
		return chartCenter;
	}

	
}
