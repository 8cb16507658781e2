package lt.selmera.chart.chart2D.engine;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.geom.AffineTransform;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Affine transformation for 2D engine.
 */
public class Transformation implements Cloneable, Serializable {
	private static final long serialVersionUID = 576587829158181641L;
	
	/**
	 * Row-major 3x3: x' = m0*x + m1*y + m2 and y' = m3*x + m4*y + m5. Entries 6..8 stay 0,0,1.
	 */
	protected double[] matrix;
	protected int dimension;
	
	public Transformation() {
		matrix = new double[9];
		matrix[0] =1;
		matrix[4] =1;
		matrix[8] =1;
		dimension= 2;
	}
	
	/**
	 * Creates new transformation using specified values.
	 */
	public Transformation(double initXScale, double initXShear,
			double initYShear, double initYScale,
			double initXShift, double initYShift) {
		matrix = new double[9];
		matrix[0] = initXScale;
		matrix[3] = initXShear;
		matrix[1] = initYShear;
		matrix[4] = initYScale;
		matrix[2] = initXShift;
		matrix[5] = initYShift;
		matrix[8] = 1;
		dimension= 2;
	}
	
	public Transformation(double radiens) {
		matrix = new double[9];
		// With angle a, x' = cos(a)*x - sin(a)*y and y' = sin(a)*x + cos(a)*y. Example: a = pi/2
		// maps (1,0) to about (0,1).
		matrix[0]= StrictMath.cos(radiens);
		matrix[1]= -StrictMath.sin(radiens);
		matrix[3]= StrictMath.sin(radiens);
		matrix[4]= StrictMath.cos(radiens);
		matrix[8]= 1;
		dimension= 2;
	}
	
	/**
	 * Returns dimension of transformation matrix.
	 * It should be 2 for most cases.
	 * @return dimension of matrix
	 */	
	int getDimension() {
		return dimension;
	}
	
	/**
	 * Transforms specified point using center coordinates.
	 * @param p point to be transformed
	 * @param xOffset x-coordinate of center
	 * @param yOffset y-coordinate of center
	 * @return new transformed point
	 */
	public Point2D transform(Point2D p, double xOffset, double yOffset) {
            Point2D point= new Point2D(p);
            transformInplace(point,xOffset,yOffset);
            return point;
	}
        
	/**
	 * Transforms specified point using center coordinates.
	 * @param p point to be transformed (point is modified in place)
	 * @param xOffset x-coordinate of center
	 * @param yOffset y-coordinate of center
	 */
	public void transformInplace(Point2D p, double xOffset, double yOffset) {
                // The offset is the pivot: subtract, apply the matrix, add back. Example: x scale
                // 2, pivot (10,0) maps (12,0) to (14,0).
                double xi= p.x-xOffset;
                double yi= p.y-yOffset;
                
                p.set(
                        matrix[0]*xi + matrix[1]*yi + matrix[2]*1+xOffset,
                        matrix[3]*xi + matrix[4]*yi + matrix[5]*1+yOffset
                );
	}
	
	/**
	 * Transforms specified point using center coordinates.
	 * @param p original point
	 * @param c point of shift
	 * @return new transformed point
	 */
	public Point2D transform(Point2D p, Point2D c) {
                return transform(p,c.x,c.y);
	}
	
	/**
	 * Transforms point using the point itself as center, so only the shift elements apply.
	 * Input point is modified for performance reasons.
	 */
	public void transformWithoutTranslateInplace(Point2D p) {
            // With the point as pivot, xi = yi = 0, so only the shift applies. Example: shift
            // (3,-1) moves (5,5) to (8,4).
            transformInplace(p,p.x,p.y);
	}
	
	/**
	 * Returns a transformed copy of the specified rectangle.
	 * @param r rectangle to be transformed
	 * @return transformed copy of the rectangle
	 */
	public Rectangle2D transform(Rectangle2D r) {
            Rectangle2D result= new Rectangle2D(r);
            result= transformInplace(r);
            return result;
	}
        
        private Point2D tempPoint1, tempPoint2; // reused temporary objects
	/**
	 * Transforms the corner points of the rectangle, reusing temporary points,
	 * and returns a new rectangle spanned by them.
	 */
        public Rectangle2D transformInplace(Rectangle2D r){
            // 1. transform points
            if(tempPoint1 == null)
                tempPoint1 = new Point2D();
            // Shared scratch points make this unsuitable for concurrent use.
            if(tempPoint2 == null)
                tempPoint2 = new Point2D();
            
            tempPoint1.set(r.x, r.y);
            tempPoint2.set(r.x+r.width, r.y+r.height);
        
            // Only the shift elements affect the corners. r itself is not modified; a new
            // rectangle is returned.
            transformWithoutTranslateInplace(tempPoint1);
            transformWithoutTranslateInplace(tempPoint2);
            
            return new Rectangle2D(tempPoint1, tempPoint2);
        }
	
	/**
	 * Returns the x scale element.
	 */
	public double getXScale() {
		return matrix[0];
	}
	/**
	 * Returns the y scale element.
	 */
	public double getYScale() {
		return matrix[4];
	}
	/**
	 * Returns the x shift element.
	 */
	public double getXShift() {
		return matrix[2];
	}
	/**
	 * Returns the y shift element.
	 */
	public double getYShift() {
		return matrix[5];
	}
	/**
	 * Returns the x shear element.
	 */
	public double getXShear() {
		return matrix[3];
	}
	/**
	 * Returns the y shear element.
	 */
	public double getYShear() {
		return matrix[1];
	}

	/**
	 * Sets the x scale element.
	 */
	public void setXScale(double d) {
		matrix[0] = d;
	}
	/**
	 * Sets the y scale element.
	 */
	public void setYScale(double d) {
		matrix[4] = d;
	}
	/**
	 * Sets the x shift element.
	 */
	public void setXShift(double d) {
		matrix[2] = d;
	}
	/**
	 * Sets the y shift element.
	 */
	public void setYShift(double d) {
		matrix[5] = d;
	}
	/**
	 * Sets the x shear element.
	 */
	public void setXShear(double d) {
		matrix[3] = d;
	}
	/**
	 * Sets the y shear element.
	 */
	public void setYShear(double d) {
		matrix[1] = d;
	}
        /**
         * Clones a transformation object
         * @return cloned object
         */
        @Override
        protected Object clone(){
            // Copies all nine entries; dimension is the constructor's 2.
            Transformation clone= new Transformation();
            System.arraycopy(this.matrix, 0, clone.matrix, 0, 9);
            return clone;
        }
        /**
         * Returns an AffineTransform object
         * @return the affine transform
         */
        public AffineTransform getAffineTransform() {
            // The matrix is passed column by column: (m0, m3), (m1, m4), (m2, m5).
            return new AffineTransform(matrix[0],matrix[3],matrix[1],matrix[4],matrix[2],matrix[5]); 
        }
}
