/*
 * Builds a 2D marker as a list of sub-shapes and paints them. A subclass fills shapeList from
 * bounds in initShape, which setBounds calls after clearing the list. draw stores the given
 * mapper, projects every sub-shape's points in place, and paints each one through ShapePainter.
 * getShapeRef and getReusedShapeBounds return reused scratch objects that the next call
 * overwrites, so a caller must copy any result it keeps.
 */
package lt.selmera.chart.chart2D.engine;

import java.io.Serializable;
import java.util.ArrayList;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.math.geom.RoundRectangle2D;

/**
 *	An abstract 2D shape.
 */
public abstract class Shape2D implements Serializable {
	private static final long serialVersionUID = 6843484973311623869L;
	
	/**
	 * Sub-shapes built by initShape; setBounds empties it before each rebuild, and draw, getShape
	 * and transform walk it in order.
	 */
	protected ArrayList<ProjectableShape> shapeList;
	/**
	 * Stays null until the first setBounds; after that the same instance is updated in place, so a
	 * reference from getBounds sees later changes.
	 */
	protected Rectangle2D bounds;
	/**
	 * Read by projectPoint and projectPointInplace; draw replaces it with the mapper it is given,
	 * so the PlaneMapper2D set here serves only until the first draw.
	 */
	private PlaneMapper mapper;
        
        /**
         * Scratch line reused by draw for every degenerate shape after the first.
         */
        private Line2D tempLine;
        
	/**
	 * Abstract constructor
	 */
	protected Shape2D() {
		shapeList = new ArrayList<ProjectableShape>();
		mapper= new PlaneMapper2D();
	}

	/**
 	 * Sets bounds for x-shape
 	 * @param x x-offset
 	 * @param y y-offset
 	 * @param width width
 	 * @param height height
 	 */
	public void setBounds(double x, double y, double width, double height) {
		if (bounds == null) {
			bounds = new Rectangle2D(x,y,width,height);
		} else {
			bounds.setFrame(x,y,width,height);
		}
		// Shapes from the old bounds are dropped so that initShape appends only the new set
		// instead of doubling the list.
		shapeList.clear();
		initShape();
	}
        
        private Rectangle2D tempRect2D;
        private Rectangle2D getReusedShapeBounds(Primitive shape){
            // Only a Rectangle2D takes the reuse path, because its bounds equal its own frame and
            // can be copied into the scratch rectangle; other primitives return their own
            // getBounds2D result.
            if(shape instanceof Rectangle2D){
                // since bounds of a Rectangle2D is a Rectangle2D instance
                if(tempRect2D == null){
                    tempRect2D = shape.getBounds2D(); // create
                } else {
                    tempRect2D.setFrame((Rectangle2D)shape); // update
                }
                return tempRect2D;
            } 
            return shape.getBounds2D();
        }
        
	/**
	 * Draws shape in graphical area
	 * @param index offset of x-shape
	 * @param g graphics instance
	 * @param prj projector
	 * @param paintTags paint tags
	 * @param m mode
	 */
	public void draw(int index, AbstractGraphics g, Projector prj, PlaneMapper mapper, Style paintTags, 
                AbstractPaintTags paintTags1, PaintMode m) {
            // Must be stored before projection, since projectPointInplace reads this field for
            // each point.
            this.mapper= mapper;
            // Projection rewrites each sub-shape's stored points in place, so getShapeRef below
            // returns projected geometry.
            projectShape(prj);
            int size=shapeList.size();
            for (int i=0; i < size; i++) {
                ProjectableShape pshape = shapeList.get(i);
                Primitive shape= pshape.getShapeRef();
                if (shape instanceof Line2D) {
                        ShapePainter.paintOutline(g,paintTags1,shape,paintTags,index);
                } else {
                        Rectangle2D bnds = getReusedShapeBounds(shape);
                        // A zero-width or zero-height shape would fill nothing, so it is drawn as
                        // a line along its bounds instead. Example: x=10, y=5, width=0, height=8
                        // give width 1 and height 8, so the line runs from (10,5) to (10,12).
                        if (bnds.getWidth() == 0 || bnds.getHeight() == 0) {
                            // degenerate shape is drawn as a line
                            double width = Math.max(1,bnds.getWidth());
                            double height = Math.max(1, bnds.getHeight());
                            double x0 = bnds.getX();
                            double y0 = bnds.getY(); 
                            if(tempLine == null){
                                tempLine = new Line2D(x0, y0, x0+width-1, y0+height-1);
                            } else {
                                tempLine.setLine(x0, y0, x0+width-1, y0+height-1);
                            }
                            ShapePainter.paintOutline(g, paintTags1, tempLine, paintTags, index);
                        } else {
                            // Fill is painted before outline so the outline stays on top.
                            ShapePainter.paintFill(g,paintTags1,m,shape,paintTags,index);
                            ShapePainter.paintOutline(g,paintTags1,shape,paintTags,index);
                        }
                }

            }
	}
        
        /**
         * Paints with SeriesPaintTags.DEFAULT as the paint tags.
         */
        public void draw(int index, AbstractGraphics g, Projector prj, PlaneMapper mapper, Style paintTags, PaintMode m) {
             draw(index, g, prj, mapper, paintTags, SeriesPaintTags.DEFAULT, m);
        }  

	/**
	 * Returns bounds.
	 *
	 * @return the bounds
	 */
	public Rectangle2D getBounds() {
		return bounds;
	}
	/**
	 * Projects all shapes.
	 * @param prj Projector
	 */
	protected void projectShape(Projector prj) {
		int size = shapeList.size();
		for (int i=0;i<size;i++) {
			shapeList.get(i).project(prj);
		}
	}
	
	/**
	 * Does point projection without using any shifts and so on.
	 */
	protected Point2D projectPoint(Point2D point, Projector projector) {
		// With no projector the input point is returned as it is, and the mapper step is skipped
		// too.
		if (projector == null) return point;
                // A fresh point receives both the mapper and projector results, so the caller's
                // point is left unchanged.
                Point2D mapped= new Point2D();
                mapper.map(point.x, point.y, mapped);
                projector.project(mapped, mapped);
                return mapped;
	}
	/**
	 * Does point projection without using any shifts and so on.
	 */
	protected Point2D projectPointInplace(Point2D point, Projector projector) {
		if (projector == null) return point;
                // Maps the point into itself and then projects it into itself, so the caller's
                // point holds the projected coordinates afterwards.
                return (Point2D)projector.project(mapper.map(point.x, point.y, point), point);
	}

	/**
	 * Returns a shape
	 * @return shape
	 */

	public Primitive getShape() {
		// A single sub-shape is returned as its own fresh primitive rather than as bounds.
		if (shapeList.size() == 1) {
			return shapeList.get(0).getShape();
		}
		// With no sub-shapes ret stays null and null is returned; otherwise the result is the
		// union of all sub-shape bounds.
		Rectangle2D ret=null;
		int size = shapeList.size();
		for (int i=0;i<size;i++) {
			ProjectableShape shape = shapeList.get(i);
			if (ret == null) {
				// The first bounds are copied into a new rectangle because getReusedShapeBounds
				// may return the shared scratch rectangle, which later iterations overwrite.
				ret= new Rectangle2D(getReusedShapeBounds(shape.getShape()));
			} else {
				ret.add(getReusedShapeBounds(shape.getShapeRef()));
			}
		}
		return ret;
		
	}
        
	/**
	 * Transforms an shape using the specified transformation.
	 */
	public void transform(Transformation t) {
		int size = shapeList.size();
		for (int i=0; i<size; i++) {
			// Points are transformed about the bounds origin, so setBounds must have run before
			// this is called.
			shapeList.get(i).transform(t,bounds.x,bounds.y); // transform a shape with given offsets
		}
	}
	/**
	 * Implements shape creating
	 */
	protected abstract void initShape();
			
	/*
	 *	A rectangle class
	 */
	protected class Rectangle implements ProjectableShape {
		private static final long serialVersionUID = -6596688336489083838L;
		private Rectangle2D tempRect;
                private Point2D pt1;
		private Point2D pt2;
		private double arcWidth;
		private double arcHeight;

                private RoundRectangle2D tempRoundRect;
		
		/**
		 * Copies the corner coordinates, so later changes to rect do not move this shape.
		 */
		public Rectangle(Rectangle2D rect) {
                        pt1= new Point2D(rect.x,rect.y);
                        pt2= new Point2D(rect.x+rect.width, rect.y+rect.height);
		}
		public Rectangle(Rectangle2D rect, double arcWidth, double arcHeight) {
                        pt1= new Point2D(rect.x,rect.y);
                        pt2= new Point2D(rect.x+rect.width, rect.y+rect.height);
			this.arcWidth= arcWidth;
			this.arcHeight= arcHeight;
		}
		public void setRectangle(Rectangle2D rect) {
                        pt1.x= rect.x; pt1.y= rect.y;
                        pt2.x= rect.x + rect.width; pt2.y= rect.y + rect.height;
		}
		public void project(Projector prj) {
			projectPointInplace(pt1,prj);
			projectPointInplace(pt2,prj);
		}
		public void transform(Transformation t, double xOffset, double yOffset) {
			t.transformInplace(pt1,xOffset,yOffset);
			t.transformInplace(pt2,xOffset,yOffset);
		}
		public Primitive getShape() {
			if (arcWidth == 0 && arcHeight == 0) {
				return new Rectangle2D(pt1,pt2);
			} else {
				return new RoundRectangle2D(pt1, pt2, arcWidth, arcHeight);
			}
		}
		public Primitive getShapeRef() {
			// The rounded form is used here only when both arcs are nonzero; each form keeps one
			// scratch object whose frame is reset from the current corners.
			if (arcWidth != 0 && arcHeight != 0) {
                            if(tempRoundRect == null){
                                tempRoundRect = new RoundRectangle2D(pt1, pt2, arcWidth, arcHeight);
                            } else {
                                tempRoundRect.setFrame(pt1, pt2);
                            }
                            return tempRoundRect;
			} else {
                            if(tempRect == null){
                                tempRect = new Rectangle2D(pt1, pt2);
                            } else {
                                tempRect.setFrame(pt1, pt2);
                            }
                            return tempRect;
                        }
		}
	}
	
	/*
	 *	A line class
	 */
	protected class Line implements ProjectableShape {
		private static final long serialVersionUID = -6799926152471007961L;
		protected Point2D pt1; 
		protected Point2D pt2;
                
                private Line2D tempLine2D;
		
		public Line(double x1, double y1, double x2, double y2) {
			this.pt1= new Point2D(x1,y1);
			this.pt2= new Point2D(x2,y2);
		} 
		public void setLine(double x1, double y1, double x2, double y2) {
			pt1.x= x1; pt1.y= y1;
			pt2.x= x2; pt2.y= y2;
		}
		public void project(Projector prj) {
			projectPointInplace(pt1,prj);
			projectPointInplace(pt2,prj);
		}
		public void transform(Transformation t, double xOffset, double yOffset) {
			t.transformInplace(pt1,xOffset, yOffset);
			t.transformInplace(pt2,xOffset, yOffset);
		}
		public Primitive getShape() {
			return new Line2D(pt1.x,pt1.y,pt2.x,pt2.y);
		}
		public Primitive getShapeRef() {
                    if(tempLine2D == null){
                        tempLine2D = new Line2D(pt1.x, pt1.y, pt2.x, pt2.y);
                    } else {
                        tempLine2D.setLine(pt1.x, pt1.y, pt2.x, pt2.y);
                    }
                    return tempLine2D;
		}
	}		
	
	/*
	 *	A polygon class
	 */
	protected class Polygon implements ProjectableShape {
		private static final long serialVersionUID = 7357837709686481054L;
		protected ArrayList<Point2D> list;
                private Polygon2D tempPolygon;
		public Polygon() {
			list= new ArrayList<Point2D>();
		}
		public void addPoint(Point2D point) {
			list.add(point);
		}
		public void project(Projector prj) {
			int size = list.size();
			for (int i=0;i<size;i++) {
				Point2D point = list.get(i);
				projectPointInplace(point,prj);// replace old value with new one
			}
		}
		public void transform(Transformation t, double xOffset,double yOffset) {
			int size = list.size();
			for (int i=0;i<size;i++) {
				t.transformInplace(list.get(i),xOffset,yOffset);
			}
		}
		public Primitive getShape() {
			Polygon2D ret=new Polygon2D();
			int size=list.size();
			for (int i=0;i<size;i++) {
				ret.addPoint(list.get(i));
			}
			ret.close();
			return ret;
		}
		public Primitive getShapeRef() {
                    // After the first call the scratch polygon is cleared and refilled from the
                    // current vertices, so it reflects the latest projection.
                    if (tempPolygon == null) {
                        tempPolygon = new Polygon2D();
                        int size = list.size();
                        for (int i=0; i<size; i++) {
                                tempPolygon.addPoint(list.get(i));
                        }
                        tempPolygon.close();
                    } else {
                        tempPolygon.clear();
                        int size = list.size();
                        for (int i=0; i<size; i++) {
                                tempPolygon.addPoint(list.get(i));
                        }
                        tempPolygon.close();
                    }
                    return tempPolygon;
		}
	}
		
	/*
	 *	An elipse class
	 */
	protected static class Elipse implements ProjectableShape {
		private static final long serialVersionUID = -7187883899795737067L;
		protected Rectangle2D bounds;
                private Ellipse2D tempEllipse;
                
		public Elipse(Rectangle2D bounds) {
			this.bounds= new Rectangle2D(bounds);
		}
		public void setElipse(Rectangle2D bounds) {
			this.bounds.setFrame(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		public void project(Projector prj) {
		}
		public void transform(Transformation t, double xOffset, double yOffset) {
		}
		public Primitive getShape() {
			return new Ellipse2D(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		public Primitive getShapeRef() {
                    if (tempEllipse == null) {
                        tempEllipse = new Ellipse2D(bounds.x, bounds.y, bounds.width, bounds.height);
                    } else {
                        tempEllipse.setFrame(bounds.x, bounds.y, bounds.width, bounds.height);
                    }
                    return tempEllipse;
		}
	}

	/*
	 *	Shape2D shape interface
	 */
	protected interface ProjectableShape extends Serializable {
		public void project(Projector prj);
		public void transform(Transformation t, double xOffset, double yOffset);
		public Primitive getShape();
		public Primitive getShapeRef();
	}		
}
