/*
 * Adapts Android's Matrix to an AWT-style transform API. Angles arrive in radians and are
 * converted to degrees before reaching Matrix. getRotateInstance starts from the identity and then
 * sets a rotation about an anchor point.
 */
package lt.selmera.chart.android.stubs.java.awt.geom;

import android.graphics.Matrix;

public class AffineTransform extends Matrix {

	public AffineTransform(double m00, double m10, double m01, double m11,
			double m02, double m12) {
		super();
		// Arguments come column by column, but Matrix takes 3x3 rows. Translation (1,0,0,1,5,7)
		// becomes [1,0,5, 0,1,7, 0,0,1].
		setValues(new float[] { (float) m00, (float) m01, (float) m02,
				(float) m10, (float) m11, (float) m12, 0f, 0f, 1f });
	}

	public AffineTransform() {
		super();

		// Starts as the identity matrix.
		reset();
	}

	/**
	 * setRotate replaces the whole matrix rather than adding to it, so an angle of Math.PI / 2
	 * gives a plain 90-degree rotation.
	 */
	public void setToRotation(double theta) {
		setRotate((float) Math.toDegrees(theta));
	}

	public void setToRotation(double theta, double anchorX, double anchorY) {
		setRotate((float) Math.toDegrees(theta), (float) anchorX, (float) anchorY);
	}

	public static AffineTransform getRotateInstance(double theta,
			double anchorX, double anchorY) {
		AffineTransform result = new AffineTransform();
		result.setToRotation(theta, anchorX, anchorY);
		return result;
	}

}
