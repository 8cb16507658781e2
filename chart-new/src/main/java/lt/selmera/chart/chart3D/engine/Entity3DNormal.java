/*
 * Carries one polygon, polyline or line for the 3D renderer as a flat coordinate array, with
 * optional per-vertex colors and a flag for whether to fill it.
 */
package lt.selmera.chart.chart3D.engine;

import java.util.Map;

/**
 * Hold information about 3D entity of polygon, polyline, line style.
 */
public final class Entity3DNormal extends Entity3D {
	
	protected boolean isToFill;

	protected int[] vertexColors;
	
	/**
	 * Null until setPointList is called, and likewise vertexColors until setVertexColors.
	 */
	protected double[] pointList;
	

	public Entity3DNormal(Map<EntityStyle, Object> entityAttrs, PrimitiveRole role, boolean isToFill) {
		// Passes NORMAL to the base constructor, so getRole returns NORMAL for these entities.
		super(entityAttrs, PrimitiveRole.NORMAL);		
		this.isToFill = isToFill;
	}

	public boolean isToFill() {
		return isToFill;
	}


	public void setVertexColors(int[] vertexColors) {
		this.vertexColors = vertexColors;
	}


	public int[] getVertexColors() {
		return vertexColors;
	}


	public double[] getPointList() {
		return pointList;
	}


	public void setPointList(double[] pointList) {
		this.pointList = pointList;
	}



	
}
