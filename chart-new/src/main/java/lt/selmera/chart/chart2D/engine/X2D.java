/*
 * Builds xCount stacked X marks inside the bounds, each from two two-point polygons forming its
 * diagonals, centred horizontally.
 */
package lt.selmera.chart.chart2D.engine;

import lt.selmera.math.geom.Point2D;

public class X2D extends Shape2D {
	private static final long serialVersionUID = 2411997633943210548L;

	public int xCount=1; 			// count of x-signs
	public double xScale=1; 		// x-scale
	
	public X2D() {
		super();
	}
	@Override
	protected void initShape() {
		// Each mark's size is the smaller of its height share and the width, scaled by xScale. For
		// example, bounds 20x40 at y=0 with two marks give size 20 and centres at y=10 and y=30.
		double height = Math.min(bounds.getHeight()/xCount, bounds.getWidth());
		double height2 = xScale*height;
		double xsize= height2/4;
		double ysize= height2/2;
		for (int i=0; i<xCount; i++) {
			double midX= bounds.getX() + bounds.getWidth()/2;
			double midY= bounds.getY() + height2*i + ysize;
			Polygon poly = new Polygon();
			poly.addPoint(new Point2D(midX-xsize, midY-xsize));
			poly.addPoint(new Point2D(midX+xsize, midY+xsize));
			shapeList.add(poly);
			poly = new Polygon();
			poly.addPoint(new Point2D(midX+xsize, midY-xsize));
			poly.addPoint(new Point2D(midX-xsize, midY+xsize));
			shapeList.add(poly);
		}
	}
}
