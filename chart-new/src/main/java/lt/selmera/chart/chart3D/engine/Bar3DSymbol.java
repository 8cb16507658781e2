/*
 * Draws a small icon of a 3D bar inside the rectangle given by bounds: a front rectangle with a
 * top face and a right face set back up and to the right. The constructor makes seven points and
 * builds a closed outline polygon from those point objects once. initShape, called through the
 * Shape2D base, sets each point as a fixed fraction of bounds and then adds the outline followed
 * by nine edge lines to shapeList. The edge lines are created on the first initShape call and
 * reset in place on later calls.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.math.geom.Point2D;

public class Bar3DSymbol extends Shape2D {

	private static final long serialVersionUID = 2472239996470620663L;
	
	/**
	 * Points 0-3 are the front face corners (top-left, top-right, bottom-right, bottom-left), and
	 * points 4-6 are the back top-left, back top-right and back bottom-right corners.
	 */
	private Point2D[] symbPts = new Point2D[7];

	private Polygon polygon;
	private Line line1, line2, line3, line4, line5, line6, line7, line8, line9;
	
	public Bar3DSymbol() {
		symbPts[0] = new Point2D();
		symbPts[1] = new Point2D();
		symbPts[2] = new Point2D();
		symbPts[3] = new Point2D();
		symbPts[4] = new Point2D();
		symbPts[5] = new Point2D();
		symbPts[6] = new Point2D();
		
		// The outline visits 0, 4, 5, 6, 2, 3 and back to 0, which traces the silhouette of the
		// whole bar and leaves out the inner corner 1.
		polygon = new Polygon();
		polygon.addPoint(symbPts[0]);
		polygon.addPoint(symbPts[4]);
		polygon.addPoint(symbPts[5]);
		polygon.addPoint(symbPts[6]);
		polygon.addPoint(symbPts[2]);
		polygon.addPoint(symbPts[3]);
		polygon.addPoint(symbPts[0]);
	}
	
	@Override
	protected void initShape() {
		double x = bounds.x;
		double y = bounds.y;
		double width = bounds.width;
		double height = bounds.height;
		
		//set symbols points
		symbPts[0].set(x + width * 0.042, y + height * 0.254);
		symbPts[1].set(x + width * 0.814, y + height * 0.254);
		symbPts[2].set(x + width * 0.814, y + height * 0.998);
		symbPts[3].set(x + width * 0.042, y + height * 0.998);
		// The back corners sit about 0.14 of the width to the right of and 0.25 of the height
		// above the front ones; with bounds at 0,0 and size 100x100, point 0 is (4.2, 25.4) and
		// point 4 is (18.4, 0.4).
		symbPts[4].set(x + width * 0.184, y + height * 0.004);
		symbPts[5].set(x + width * 0.957, y + height * 0.004);
		symbPts[6].set(x + width * 0.957, y + height * 0.748);
		
		
		shapeList.add(polygon);

		if (line1 == null) {
			line1 = new Line(symbPts[0].x, symbPts[0].y, symbPts[1].x, symbPts[1].y);
		} else
			line1.setLine(symbPts[0].x, symbPts[0].y, symbPts[1].x, symbPts[1].y);
		
		if (line2 == null) {
			line2 = new Line(symbPts[1].x, symbPts[1].y, symbPts[2].x, symbPts[2].y);
		} else
			line2.setLine(symbPts[1].x, symbPts[1].y, symbPts[2].x, symbPts[2].y);
		
		if (line3 == null) {
			line3 = new Line(symbPts[2].x, symbPts[2].y, symbPts[3].x, symbPts[3].y);
		} else
			line3.setLine(symbPts[2].x, symbPts[2].y, symbPts[3].x, symbPts[3].y);
		
		if (line4 == null) {
			line4 = new Line(symbPts[3].x, symbPts[3].y, symbPts[0].x, symbPts[0].y);
		} else
			line4.setLine(symbPts[3].x, symbPts[3].y, symbPts[0].x, symbPts[0].y);
		
		if (line5 == null) {
			line5 = new Line(symbPts[0].x, symbPts[0].y, symbPts[4].x, symbPts[4].y);
		} else
			line5.setLine(symbPts[0].x, symbPts[0].y, symbPts[4].x, symbPts[4].y);
		
		if (line6 == null) {
			line6 = new Line(symbPts[4].x, symbPts[4].y, symbPts[5].x, symbPts[5].y);
		} else
			line6.setLine(symbPts[4].x, symbPts[4].y, symbPts[5].x, symbPts[5].y);
		
		if (line7 == null) {
			line7 = new Line(symbPts[5].x, symbPts[5].y, symbPts[6].x, symbPts[6].y);
		} else
			line7.setLine(symbPts[5].x, symbPts[5].y, symbPts[6].x, symbPts[6].y);
		
		if (line8 == null) {
			line8 = new Line(symbPts[1].x, symbPts[1].y, symbPts[5].x, symbPts[5].y);
		} else
			line8.setLine(symbPts[1].x, symbPts[1].y, symbPts[5].x, symbPts[5].y);
		
		if (line9 == null) {
			line9 = new Line(symbPts[2].x, symbPts[2].y, symbPts[6].x, symbPts[6].y);
		} else
			line9.setLine(symbPts[2].x, symbPts[2].y, symbPts[6].x, symbPts[6].y);
		
		// The lines are added after the polygon, so they come later in shapeList than the outline.
		shapeList.add(line1);
		shapeList.add(line2);
		shapeList.add(line3);
		shapeList.add(line4);
		shapeList.add(line5);
		shapeList.add(line6);
		shapeList.add(line7);
		shapeList.add(line8);
		shapeList.add(line9);
	}
	
	

}
