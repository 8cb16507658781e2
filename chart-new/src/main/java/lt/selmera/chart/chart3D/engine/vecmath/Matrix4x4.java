package lt.selmera.chart.chart3D.engine.vecmath;

import java.io.Serializable;

import lt.selmera.math.geom.Point3D;

public class Matrix4x4 implements Serializable
{
	/**
	 * Serialized matrices carry this id; changing it stops previously serialized instances from
	 * being read back.
	 */
	private static final long serialVersionUID = 9011567975491639260L;

	/**
	 * Row-major: m[row][column]. Points are treated as column vectors, so translation lives in
	 * column 3 and row 3 is never read when a point is transformed.
	 */
	private	double	m[][] = new double[4][4];

	public double[][] get(){
		// Returns the backing array itself, so writes through it change this matrix.
		return m;
	}
	public Matrix4x4() {
		super();
	}
	
	/**
	 * Copies cell by cell, so this matrix never shares the caller's array; mm must be at least
	 * 4x4.
	 */
	private void setMatrix(double mm[][])
	{
		m[0][0] = mm[0][0];			m[0][1] = mm[0][1];			m[0][2] = mm[0][2];			m[0][3] = mm[0][3];
		m[1][0] = mm[1][0];			m[1][1] = mm[1][1];			m[1][2] = mm[1][2];			m[1][3] = mm[1][3];
		m[2][0] = mm[2][0];			m[2][1] = mm[2][1];			m[2][2] = mm[2][2];			m[2][3] = mm[2][3];
		m[3][0] = mm[3][0];			m[3][1] = mm[3][1];			m[3][2] = mm[3][2];			m[3][3] = mm[3][3];
	}

	public Matrix4x4(Matrix4x4 aMat)
	{
		setMatrix(aMat.m);
	}


	public static Matrix4x4 mul_m4_m4(Matrix4x4 m1_, Matrix4x4 m2_)
	{
		return mul(m1_, m2_);
	}

	/**
	 * Returns a new matrix m1_ * m2_; neither operand is changed and both may be the same object.
	 * Applied to a point, m2_ acts first, then m1_.
	 */
	public static Matrix4x4 mul(Matrix4x4 m1_, Matrix4x4 m2_)
	{

		Matrix4x4 ret = new Matrix4x4();

		for (int i=0; i<4; i++)
		{
			ret.m[i][0] = m1_.m[i][0]*m2_.m[0][0] + m1_.m[i][1]*m2_.m[1][0] +
					m1_.m[i][2]*m2_.m[2][0] + m1_.m[i][3]*m2_.m[3][0] ;
			ret.m[i][1] = m1_.m[i][0]*m2_.m[0][1] + m1_.m[i][1]*m2_.m[1][1] +
					m1_.m[i][2]*m2_.m[2][1] + m1_.m[i][3]*m2_.m[3][1] ;
			ret.m[i][2] = m1_.m[i][0]*m2_.m[0][2] + m1_.m[i][1]*m2_.m[1][2] +
					m1_.m[i][2]*m2_.m[2][2] + m1_.m[i][3]*m2_.m[3][2] ;
			ret.m[i][3] = m1_.m[i][0]*m2_.m[0][3] + m1_.m[i][1]*m2_.m[1][3] +
					m1_.m[i][2]*m2_.m[2][3] + m1_.m[i][3]*m2_.m[3][3] ;
		}

		return ret;
	}


	/**
	 * matrix multiplication into right-hand
	 * @param left the left operand
	 * @param right the right operand, modified into result (result = left * right)
	 */
	public static void mulInplace(Matrix4x4 left, Matrix4x4 right)
	{
		final double[] l0 = left.m[0];
		final double[] l1 = left.m[1];
		final double[] l2 = left.m[2];
		final double[] l3 = left.m[3];
		final double[] r0 = right.m[0];
		final double[] r1 = right.m[1];
		final double[] r2 = right.m[2];
		final double[] r3 = right.m[3];
		{
			// All sixteen sums are held in locals before right is written, so left and right may
			// be the same matrix. Writing cells directly would feed overwritten values into later
			// sums.
			final double r00 = l0[0] * r0[0] + l0[1] * r1[0] + l0[2] * r2[0] + l0[3] * r3[0];
			final double r01 = l0[0] * r0[1] + l0[1] * r1[1] + l0[2] * r2[1] + l0[3] * r3[1];
			final double r02 = l0[0] * r0[2] + l0[1] * r1[2] + l0[2] * r2[2] + l0[3] * r3[2];
			final double r03 = l0[0] * r0[3] + l0[1] * r1[3] + l0[2] * r2[3] + l0[3] * r3[3];

			final double r10 = l1[0] * r0[0] + l1[1] * r1[0] + l1[2] * r2[0] + l1[3] * r3[0];
			final double r11 = l1[0] * r0[1] + l1[1] * r1[1] + l1[2] * r2[1] + l1[3] * r3[1];
			final double r12 = l1[0] * r0[2] + l1[1] * r1[2] + l1[2] * r2[2] + l1[3] * r3[2];
			final double r13 = l1[0] * r0[3] + l1[1] * r1[3] + l1[2] * r2[3] + l1[3] * r3[3];

			final double r20 = l2[0] * r0[0] + l2[1] * r1[0] + l2[2] * r2[0] + l2[3] * r3[0];
			final double r21 = l2[0] * r0[1] + l2[1] * r1[1] + l2[2] * r2[1] + l2[3] * r3[1];
			final double r22 = l2[0] * r0[2] + l2[1] * r1[2] + l2[2] * r2[2] + l2[3] * r3[2];
			final double r23 = l2[0] * r0[3] + l2[1] * r1[3] + l2[2] * r2[3] + l2[3] * r3[3];

			final double r30 = l3[0] * r0[0] + l3[1] * r1[0] + l3[2] * r2[0] + l3[3] * r3[0];
			final double r31 = l3[0] * r0[1] + l3[1] * r1[1] + l3[2] * r2[1] + l3[3] * r3[1];
			final double r32 = l3[0] * r0[2] + l3[1] * r1[2] + l3[2] * r2[2] + l3[3] * r3[2];
			final double r33 = l3[0] * r0[3] + l3[1] * r1[3] + l3[2] * r2[3] + l3[3] * r3[3];

			right.m[0][0] = r00;
			right.m[0][1] = r01;
			right.m[0][2] = r02;
			right.m[0][3] = r03;
			right.m[1][0] = r10;
			right.m[1][1] = r11;
			right.m[1][2] = r12;
			right.m[1][3] = r13;
			right.m[2][0] = r20;
			right.m[2][1] = r21;
			right.m[2][2] = r22;
			right.m[2][3] = r23;
			right.m[3][0] = r30;
			right.m[3][1] = r31;
			right.m[3][2] = r32;
			right.m[3][3] = r33;
		}
	}

	/**
	 * @param f a value to multiply with matrix
	 * @return new matrix with all values multiplied by <code>f</code>
	 */
	public static Matrix4x4 scaled(Matrix4x4 m1_, double f)
	{
		// Scales all sixteen cells, including row 3; inverse uses this to divide the adjoint by
		// the determinant.
		Matrix4x4 ret = new Matrix4x4();
		for (int i=0; i<4; i++)
		{
			ret.m[i][0] = m1_.m[i][0] * f;
			ret.m[i][1] = m1_.m[i][1] * f;
			ret.m[i][2] = m1_.m[i][2] * f;
			ret.m[i][3] = m1_.m[i][3] * f;
		}
		return ret;
	}


	public static Point3D	mul_m4_v3(Matrix4x4 m1_, Point3D v1_)
	{
		return mul(m1_, v1_);
	}

	public static Point3D mul(Matrix4x4 m1_, Point3D v1_)
	{
		// Works on a new Point3D, so v1_ is left unchanged.
		Point3D copy = new Point3D(v1_);
		mulInplace(m1_, copy);
		return copy;
	}

	/**
	 * Matrix multiplication into vector right-hand.
	 * @param m1_ matrix operand
	 * @param v1_ vector operand, modified
	 */
	public static void mulInplace(Matrix4x4 m1_, Point3D v1_)
	{
		// The point is taken as (x, y, z, 1): column 3 adds translation and row 3 is ignored, so
		// there is no perspective divide. All three arguments use the old x, y, z because they are
		// evaluated before set runs. Example: translationMatrix((1,2,3)) moves (0,0,0) to (1,2,3).
		v1_.set(v1_.x * m1_.m[0][0] + v1_.y * m1_.m[0][1] + v1_.z * m1_.m[0][2] + m1_.m[0][3],
			    v1_.x * m1_.m[1][0] + v1_.y * m1_.m[1][1] + v1_.z * m1_.m[1][2] + m1_.m[1][3],
			    v1_.x * m1_.m[2][0] + v1_.y * m1_.m[2][1] + v1_.z * m1_.m[2][2] + m1_.m[2][3]);
	}

	/**
	 * Gets a copy of a 4x4 transformation matrix
	 * @return a new instance of this object with values copied
	 */
	public static Matrix4x4 getCopy(Matrix4x4 aMat)
	{
		Matrix4x4 copy = new Matrix4x4();
		copy.setMatrix(aMat.m);
		return copy;
	}

	/**
	 * Gets a unit 4x4 matrix (diagonal is 1, other values 0)
	 * @return unit matrix
	 */
	public static Matrix4x4 unitMatrix()
	{
		Matrix4x4 ret = new Matrix4x4();
		ret.m[0][0] = 1.0;		ret.m[0][1] = 0.0;		ret.m[0][2] = 0.0;		ret.m[0][3] = 0.0;
		ret.m[1][0] = 0.0;		ret.m[1][1] = 1.0;		ret.m[1][2] = 0.0;		ret.m[1][3] = 0.0;
		ret.m[2][0] = 0.0;		ret.m[2][1] = 0.0;		ret.m[2][2] = 1.0;		ret.m[2][3] = 0.0;
		ret.m[3][0] = 0.0;		ret.m[3][1] = 0.0;		ret.m[3][2] = 0.0;		ret.m[3][3] = 1.0;

		return ret;
	}

	/**
	 * 4-by-4 matrix that scales by <code>v1_.x</code>, <code>v1_.y</code> and <code>v1_.z</code>
	 * @param v1_ scale coefficients
	 * @return the scale 4-by-4 matrix
	 */
	public static Matrix4x4 scaleMatrix(Point3D v1_)
	{
		// Example: scale (2,1,1) maps (3,4,5) to (6,4,5). A zero component collapses that axis and
		// makes the determinant 0.
		Matrix4x4 ret = new Matrix4x4();
		ret.m[0][0] = v1_.x;	ret.m[0][1] =   0.0;	ret.m[0][2] =  0.0;		ret.m[0][3] = 0.0;
		ret.m[1][0] =   0.0;	ret.m[1][1] = v1_.y;	ret.m[1][2] =  0.0;		ret.m[1][3] = 0.0;
		ret.m[2][0] =   0.0;	ret.m[2][1] =   0.0;	ret.m[2][2] = v1_.z;	ret.m[2][3] = 0.0;
		ret.m[3][0] =   0.0;	ret.m[3][1] =   0.0;	ret.m[3][2] =  0.0;		ret.m[3][3] = 1.0;

		return ret;
	}

	/**
	 * Gets a new translation matrix (4x4) from a vector given.
	 * @param trgn a vector to translate to
	 * @return the translation matrix (unit matrix, but last column set to <code>trgn</code>' x,y,z values)
	 */
	public static Matrix4x4 translationMatrix(Point3D trgn)
	{
		// Relies on the column-3 translation convention used by mulInplace(Matrix4x4, Point3D).
		Matrix4x4 ret = unitMatrix();
		ret.m[0][3] = trgn.x;
		ret.m[1][3] = trgn.y;
		ret.m[2][3] = trgn.z;
		return ret;
	}

	/**
	 * Gets a new rotation matrix (4x4) around an arbitrary axis.
	 * @param axis the axis to rotate around (must be normalized)
	 * @param angle angle of rotation in radians
	 * @return the rotation matrix (4x4)
	 */
	public static Matrix4x4 rotationMatrix(Point3D axis, double angle) {
		// c = cos, s = sin, a3 = 1 - c. axis must have length 1, otherwise the result also scales
		// and shears. Angle 0 gives the unit matrix for any axis.
		Matrix4x4 ret = new Matrix4x4();
		final double a1 = StrictMath.cos(angle);
		final double a2 = StrictMath.sin(angle);
		final double a3 = 1 - a1;
		ret.m[0][0] = a1 + a3*StrictMath.pow(axis.x, 2);
		ret.m[0][1] = a3*axis.x*axis.y - a2*axis.z;
		ret.m[0][2] = a3*axis.x*axis.z + a2*axis.y;
		ret.m[0][3] = 0;

		ret.m[1][0] = a3*axis.x*axis.y + a2*axis.z;
		ret.m[1][1] = a3*StrictMath.pow(axis.y, 2) + a1;
		ret.m[1][2] = a3*axis.y*axis.z - a2*axis.x;
		ret.m[1][3] = 0;

		ret.m[2][0] = a3*axis.x*axis.z - a2*axis.y;
		ret.m[2][1] = a3*axis.y*axis.z + a2*axis.x;
		ret.m[2][2] = a3*StrictMath.pow(axis.z, 2) + a1;
		ret.m[2][3] = 0;

		ret.m[3][0] = 0;
		ret.m[3][1] = 0;
		ret.m[3][2] = 0;
		ret.m[3][3] = 1;

		return ret;
	}

	/**
	 * Gets an X axis rotation matrix
	 * @param angle an angle of rotation in radians
	 * @return the matrix
	 */
	public static Matrix4x4 rotationAboutX(double angle)
	{
		Matrix4x4 ret = unitMatrix();
		double cos = StrictMath.cos(angle);
		double sin = StrictMath.sin(angle);
		// Sign layout is the transpose of rotationMatrix((1,0,0), angle), so the same angle turns
		// the other way: at π/2, (0,1,0) maps to (0,0,-1).
		ret.m[1][1] = cos;
		ret.m[2][2] = cos;
		ret.m[1][2] = sin;
		ret.m[2][1] = -sin;

		return ret;
	}

	/**
	 * Gets an Y axis rotation matrix
	 * @param angle an angle of rotation in radians
	 * @return the matrix
	 */
	public static Matrix4x4 rotationAboutY(double angle)
	{
		Matrix4x4 ret = unitMatrix();
		double cos = StrictMath.cos(angle);
		double sin = StrictMath.sin(angle);
		// Same layout as rotationMatrix((0,1,0), angle): at π/2, (0,0,1) maps to (1,0,0).
		ret.m[0][0] = cos;
		ret.m[2][2] = cos;
		ret.m[0][2] = sin;
		ret.m[2][0] = -sin;

		return ret;
	}

	/**
	 * Gets a Z axis rotation matrix
	 * @param angle an angle of rotation in radians
	 * @return the matrix
	 */
	public static Matrix4x4 rotationAboutZ(double angle)
	{
		Matrix4x4 ret = unitMatrix();
		double cos = StrictMath.cos(angle);
		double sin = StrictMath.sin(angle);
		// Transpose of rotationMatrix((0,0,1), angle): at π/2, (1,0,0) maps to (0,-1,0).
		ret.m[0][0] = cos;
		ret.m[1][1] = cos;
		ret.m[0][1] = sin;
		ret.m[1][0] = -sin;

		return ret;
	}


	public static Matrix4x4 flipAboutY()
	{
		// Negates y only; the determinant is -1, so winding order and normals computed from
		// transformed points are reversed.
		Matrix4x4 ret = unitMatrix();
		ret.m[1][1] = -1.0;
		return ret;
	}

	/**
	 * Inversed matrix
	 * @return new 4-by-4 matrix containing an inversed transformation
	 */
	public Matrix4x4 inverse()
	{
		// Adjoint divided by the determinant. A singular matrix is not detected: 1 / 0 gives
		// Infinity and the cells become Infinity or NaN instead of throwing.
		Matrix4x4 matrix = adjointMatrix();
		return scaled(matrix, 1 / determinant());
	}

	/**
	 * Gets an adjoint matrix (4x4) for <code>m</code>
	 * @return adjoint matrix
	 */
	private Matrix4x4 adjointMatrix()
	{
		// Locals are 1-based: mRC holds m[R-1][C-1].
		final double m11 = m[0][0];
		final double m12 = m[0][1];
		final double m13 = m[0][2];
		final double m14 = m[0][3];
		final double m21 = m[1][0];
		final double m22 = m[1][1];
		final double m23 = m[1][2];
		final double m24 = m[1][3];
		final double m31 = m[2][0];
		final double m32 = m[2][1];
		final double m33 = m[2][2];
		final double m34 = m[2][3];
		final double m41 = m[3][0];
		final double m42 = m[3][1];
		final double m43 = m[3][2];
		final double m44 = m[3][3];

		Matrix4x4 adjoint = new Matrix4x4();
		// Entry [i][j] is the cofactor of cell (j, i), i.e. the cofactor matrix transposed, with
		// sign (-1)^(i+j). Minors are passed column by column, matching determinant3x3's parameter
		// order.
		adjoint.setMatrix(new double[][]{
				{
					determinant3x3(m22, m32, m42,
												  m23, m33, m43,
												  m24, m34, m44),
					-determinant3x3(m12, m32, m42,
												  m13, m33, m43,
												  m14, m34, m44),
					determinant3x3(m12, m22, m42,
												  m13, m23, m43,
												  m14, m24, m44),
					-determinant3x3(m12, m22, m32,
												  m13, m23, m33,
												  m14, m24, m34)
				},
				{
					-determinant3x3(m21, m31, m41,
												  m23, m33, m43,
												  m24, m34, m44),
					determinant3x3(m11, m31, m41,
												  m13, m33, m43,
												  m14, m34, m44),
					-determinant3x3(m11, m21, m41,
												  m13, m23, m43,
												  m14, m24, m44),
					determinant3x3(m11, m21, m31,
												  m13, m23, m33,
												  m14, m24, m34)
				},
				{
					determinant3x3(m21, m31, m41,
												  m22, m32, m42,
												  m24, m34, m44),
					-determinant3x3(m11, m31, m41,
												  m12, m32, m42,
												  m14, m34, m44),
					determinant3x3(m11, m21, m41,
												  m12, m22, m42,
												  m14, m24, m44),
					-determinant3x3(m11, m21, m31,
												  m12, m22, m32,
												  m14, m24, m34)
				},
				{
					-determinant3x3(m21, m31, m41,
												  m22, m32, m42,
												  m23, m33, m43),
					determinant3x3(m11, m31, m41,
												  m12, m32, m42,
												  m13, m33, m43),
					-determinant3x3(m11, m21, m41,
												  m12, m22, m42,
												  m13, m23, m43),
					determinant3x3(m11, m21, m31,
												  m12, m22, m32,
												  m13, m23, m33)
				}
			});
		return adjoint;
	}


	/**
	 * Gets a matrix determinant
	 * @return determinant
	 * @see #determinant3x3(double, double, double, double, double, double, double, double, double)
	 */
	public double determinant()
	{
		// Laplace expansion along row 0 with alternating signs. Example: the unit matrix gives 1,
		// scaleMatrix((2,3,4)) gives 24.
		return m[0][0] * determinant3x3(m[1][1], m[2][1], m[3][1],
												m[1][2], m[2][2], m[3][2],
												m[1][3], m[2][3], m[3][3])
			- m[0][1] * determinant3x3(m[1][0], m[2][0], m[3][0],
												m[1][2], m[2][2], m[3][2],
												m[1][3], m[2][3], m[3][3])
			+ m[0][2] * determinant3x3(m[1][0], m[2][0], m[3][0],
												m[1][1], m[2][1], m[3][1],
												m[1][3], m[2][3], m[3][3])
			- m[0][3] * determinant3x3(m[1][0], m[2][0], m[3][0],
												m[1][1], m[2][1], m[3][1],
												m[1][2], m[2][2], m[3][2]);
	}


	/**
	 * Gets a 3x3 matrix determinant
	 * @param m11 matrix cell
	 * @param m21 matrix cell
	 * @param m31 matrix cell
	 * @param m12 matrix cell
	 * @param m22 matrix cell
	 * @param m32 matrix cell
	 * @param m13 matrix cell
	 * @param m23 matrix cell
	 * @param m33 matrix cell
	 * @return determinant
	 */
	private static double determinant3x3(double m11, double m21, double m31,
																double m12, double m22, double m32,
																double m13, double m23, double m33)
	{
		// Expands along m11, m12, m13. Callers may pass cells in row or column order, since a
		// transposed 3x3 has the same determinant. Example: diagonal 2, 3, 4 gives 24.
		return m11 * (m22 * m33 - m32 * m23)
			-  m12 * (m21 * m33 - m31 * m23)
			+  m13 * (m21 * m32 - m31 * m22);
	}



	public void setValue(int row, int column, double value)
	{
		// No range check; an index outside 0..3 throws ArrayIndexOutOfBoundsException.
		m[row][column] = value;
	}


	@Override
	public String toString()
	{
		return "Matrix4x4(\n" +
			m[0][0]+", "+m[0][1]+", "+m[0][2]+", "+m[0][3]+";\n"+
			m[1][0]+", "+m[1][1]+", "+m[1][2]+", "+m[1][3]+";\n"+
			m[2][0]+", "+m[2][1]+", "+m[2][2]+", "+m[2][3]+";\n"+
			m[3][0]+", "+m[3][1]+", "+m[3][2]+", "+m[3][3]+")";
	}
}
