package lt.selmera.math.geom;

import java.io.Serializable;

/**
 * A point of any dimension, as projectors and mappers hand it on: x and y are always there,
 * Point3D adds z and PolarPoint reads x and y as radius and angle.
 */
public abstract class GeneralPoint implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	public double x;
	public double y;

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	@Override
	public GeneralPoint clone() {
		try {
			return (GeneralPoint) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
