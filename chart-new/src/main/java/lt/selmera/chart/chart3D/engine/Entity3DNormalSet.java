/*
 * Groups several coordinate arrays and color arrays into one entity with role NORMAL_SET and a
 * single fill flag shared by all of them.
 */
package lt.selmera.chart.chart3D.engine;

import java.util.Map;

public final class Entity3DNormalSet extends Entity3D {
	
	protected boolean isToFill;

	protected int[][] vertexColors;
	
	protected double[][] pointList;
	
	
	public Entity3DNormalSet(Map<EntityStyle, Object> entityAttrs, boolean isToFill, int pointListLength) {
		super(entityAttrs, PrimitiveRole.NORMAL_SET);
		this.isToFill = isToFill;
		
		// Only the outer arrays are allocated: with pointListLength 3, each holds three null rows
		// until they are filled or the setters replace the whole array.
		vertexColors = new int[pointListLength][];
		pointList = new double[pointListLength][];
	}

	public boolean isToFill() {
		return isToFill;
	}


	public void setVertexColors(int[][] vertexColors) {
		this.vertexColors = vertexColors;
	}


	public int[][] getVertexColors() {
		return vertexColors;
	}

	public double[][] getPointList() {
		return pointList;
	}


	public void setPointList(double[][] pointList) {
		this.pointList = pointList;
	}


	
	
	



}
