/*
 * Keeps a packed int color, a transparency passed through GeomMath.clampByte, and a flat-shading
 * flag that starts true and has no setter here. getCopy duplicates all three fields into a new
 * instance.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.GeomMath;

final class Material {

	protected int color = 0;
	protected int transparency = 0;
	protected boolean flatShading = true;

	public Material() {	}


	public Material(int color) {
		this.setColor(color);
	}
	
	public Material(int color, int alpha) {
		this.setColor(color);
		this.setAlpha(alpha);
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Stores the clamped value, so getTransparency returns the clamped alpha rather than the raw
	 * argument.
	 */
	public void setAlpha(int alpha) {
		this.transparency = GeomMath.clampByte(alpha);
	}

	public int getColor() {
		return color;
	}
	
	public int getTransparency() {
		return transparency;
	}

	public Material getCopy() {
		Material copiedMaterial = new Material();
		copiedMaterial.color = this.color;
		copiedMaterial.transparency = this.transparency;
		copiedMaterial.flatShading = this.flatShading;
		return copiedMaterial;
	}

}
