/*
 * A pie or ring slice shape for drawing and hit-testing, built as a GeneralPath from one or two
 * private arcs. The outer arc runs from startAngle over extent. An optional inner arc, present
 * when the inner radius is non-zero, sweeps the same angles backwards so both edges join into one
 * outline. Every setter updates the arcs and then calls calculatePath, which rebuilds the path
 * from scratch, and the containment and intersection tests delegate to that path. Angles are in
 * degrees and are negated before cos and sin.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.geom.GeneralPath;

/**
 * Arc Slice == Pie Slice
 *  
 *
 */
public class PieSlice2D implements Primitive2D {
	
	private static final long serialVersionUID = -6318250284860721285L;

	/**
	 * An arc stored as a bounding frame plus a start and extent in degrees. It supplies the angle
	 * test, bounds and Bezier output used by the slice.
	 */
	private static class Arc2D {
		public double x;
		public double y;
		public double width;
		public double height;
		private double start;
		private double extent;

		public Arc2D() {
			
		}
		
		public void setAngleStart(double d) {
			this.start = d;
		}

		public void setAngleExtent(double d) {
			this.extent = d;
		}
		
		/**
		 * Returns true when the angle lies within the sweep, with the start included and the end
		 * excluded. A negative extent is mirrored so the sweep is measured backwards from the
		 * start. Example: start 350, extent 30, angle 10 gives 10-(-10)=20, which lies in [0,30).
		 */
		private boolean containsAngle(double angle) {
	        double angExt = extent;
	        boolean backwards = (angExt < 0.0);
	        if (backwards) {
	            angExt = -angExt;
	        }
	        // Any sweep of a full turn or more contains every angle.
	        if (angExt >= 360.0) {
	            return true;
	        }
	        angle = normalizeDegrees(angle) - normalizeDegrees(start);
	        if (backwards) {
	            angle = -angle;
	        }
	        // Both normalized values lie in (-180,180], so their difference lies in (-360,360),
	        // and one addition of 360 brings it into [0,360).
	        if (angle < 0.0) {
	            angle += 360.0;
	        }
	        return (angle >= 0.0) && (angle < angExt);
	    }
		
	    /**
	     * Maps an angle into (-180,180]. One subtraction or addition of 360 handles values within
	     * one turn of that range, and IEEEremainder handles larger ones. Examples: 200 becomes
	     * -160, and -190 becomes 170.
	     */
	    private static double normalizeDegrees(double angle) {
	        if (angle > 180.0) {
	            if (angle <= (180.0 + 360.0)) {
	                angle = angle - 360.0;
	            } else {
	                angle = Math.IEEEremainder(angle, 360.0);
	                // IEEEremainder can return -180 here for some input values...
	                if (angle == -180.0) {
	                    // Picks the +180 end so the range stays open at -180 and closed at 180.
	                    angle = 180.0;
	                }
	            }
	        } else if (angle <= -180.0) {
	            if (angle > (-180.0 - 360.0)) {
	                angle = angle + 360.0;
	            } else {
	                angle = Math.IEEEremainder(angle, 360.0);
	                // IEEEremainder can return -180 here for some input values...
	                if (angle == -180.0) {
	                    angle = 180.0;
	                }
	            }
	        }
	        return angle;
	    }
	    
		/**
		 * Makes the frame a square of side 2r centered on (x,y) and sets both angles directly.
		 */
		public void setArcByCenter(double x, double y, double r, double start2, double extent2) {
			this.x = x - r;
			this.y = y - r;
			this.width = 2* r;
			this.height = 2* r;
			this.start = start2;
	        this.extent = extent2;
					
		}

		/**
		 * Resizes the frame about a center without touching the angles. Only the absolute offsets
		 * of the corner matter, so corner (cx+r, cy+r) gives a circle of radius r.
		 */
		public void setFrameFromCenter(double centerx, double centery, double cornerx, double cornery) {
	        double halfW = Math.abs(cornerx - centerx);
	        double halfH = Math.abs(cornery - centery);
	        x = centerx - halfW;
	        y = centery - halfH;
	        width = halfW * 2.0;
	        height = halfH * 2.0;
		}

		/**
		 * Computes the box of a pie wedge by projecting the arc's endpoints, and every quadrant
		 * boundary inside the sweep, onto the unit circle. Example: start 0, extent 90 skips 90
		 * because the end is excluded and projects 0 to (1,0) and 90 to (0,-1). The result is a
		 * box at (x, y-r) of size r by r.
		 */
		public static Rectangle2D getBounds(double x, double y, double r, double start,
				double extent) {
			Arc2D arc = new Arc2D();
			arc.setArcByCenter(x, y, r, start, extent);
	        double x1, y1, x2, y2;
	        // A degenerate frame is returned as its own bounds.
	        if (arc.width <= 0.0 || arc.height <= 0.0) {
	            return new Rectangle2D(arc.x, arc.y, arc.width, arc.height);
	        }
	        // Starting the extremes at 0, the unit-circle origin, keeps the center inside the box,
	        // as a wedge needs.
	        x1 = y1 = 0.0f;
	        x2 = y2 = 0.0f;
	        double ext;

	        // Project the quadrant boundaries lying inside the arc and the
	        // arc's end points onto the unit circle and track the min/max
	        // x/y values of those projections.
	        int nangles = 6;
	        for (int i = 0; i < nangles; i++) {
	    		if (i < 4) {
	                // quadrant boundaries 90 - 360 degrees, only when inside the arc
	                ext = (i + 1) * 90.0;
	                if (!arc.containsAngle(ext)) {
	                    continue;
	                }
	            } else if (i == 4) {
	                // starting angle
	                ext = arc.start;
	            } else /* i == 5 */ {
	                // ending angle
	                ext = arc.start + arc.extent;
	            }
	            double rads = Math.toRadians(-ext);
	            double iangle = Math.cos(rads);
	            double rays = Math.sin(rads);
	            x1 = Math.min(x1, iangle);
	            y1 = Math.min(y1, rays);
	            x2 = Math.max(x2, iangle);
	            y2 = Math.max(y2, rays);
	        }

	        double width = arc.width;
	        double height = arc.height;
	        // Turns the unit extremes into frame coordinates: the span times the half-size gives
	        // the size, and v*0.5+0.5 scaled into the frame gives the origin.
	        x2 = (x2 - x1) * 0.5 * width;
	        y2 = (y2 - y1) * 0.5 * height;
	        x1 = arc.x + (x1 * 0.5 + 0.5) * width;
	        y1 = arc.y + (y1 * 0.5 + 0.5) * height;
	        return new Rectangle2D(x1, y1, x2, y2);
		}

		  /**
		   * Appends the arc as cubic Beziers, each spanning at most 90 degrees. The first point
		   * joins the path by lineTo when continueLast is true and moveToNext is false, and
		   * otherwise starts a new subpath with moveTo. It returns moveToNext, which becomes false
		   * once anything is drawn; callers pass it on to the next append.
		   */
		  public boolean appendToPath(GeneralPath path, boolean continueLast,
                  boolean moveToNext) {
			  double a = this.width / 2;
			  double b = this.height / 2;
			  double x1 = this.x + a;
			  double y1 = this.y + b;
			  double angStRad = -Math.toRadians(this.start);
	// assuming clockwise rotation
			  double increment = -extent;
			  int arcSegs;
			  double segAngle;
			  double controlLen;
			  if (increment >= 360 || increment <= -360) {
				  // full circle: four quarter segments
				  arcSegs = 4;
				  segAngle = Math.PI / 2;
				  // Equals what the general formula below yields for a 90-degree segment.
				  controlLen = 0.5522847498307933;
				  if (increment < 0) {
					  segAngle = -segAngle;
					  controlLen = -controlLen;
				  }
			  } else {
				  // Example: increment -135 gives arcSegs = ceil(1.5) = 2 and segAngle = -67.5
				  // degrees. controlLen equals 4/3·tan(segAngle/4), the usual Bezier arc factor.
				  arcSegs = (int) Math.ceil(Math.abs(increment) / 90);
				  segAngle = Math.toRadians(increment / arcSegs);
				  double halfAngle = segAngle * 0.5;
				  // bezier control point distance for one segment
				  controlLen = 4.0 / 3.0 * Math.sin(halfAngle) / (1 + Math.cos(halfAngle));
				  // A zero extent gives a zero controlLen, so only the start point is emitted.
				  if (controlLen == 0) {
					  arcSegs = 0;
				  }
			  } 

			  int closeOffset = 0;
			  // Negative half-sizes push the loop bound to -2, so nothing is appended and
			  // moveToNext is returned unchanged.
			  if (a < 0 || b < 0) {
				  closeOffset = -1;
				  arcSegs = -1;
			  } 

			  for (int i = 0; i <= arcSegs + closeOffset; i++) {
				  double currAngleRAD = angStRad;
				  if (i == 0) {
					  float x2 = (float) (x1 + Math.cos(currAngleRAD) * a);
					  float y2 = (float) (y1 + Math.sin(currAngleRAD) * b);
					  if (continueLast && !moveToNext) {
						  path.lineTo(x2, y2);
					  } else {
						  path.moveTo(x2, y2);
					  } 
					  moveToNext = false;
				  } else if (i > arcSegs) {
					  if (i == arcSegs + closeOffset) {
						  path.closePath();
					  } else {
						  path.lineTo((float) x1, (float) y1);
						  moveToNext = false;
					  } 
				  } else {
					  // Segment i runs from start+(i-1)·segAngle to start+i·segAngle. Each control
					  // point is the unit endpoint pushed along its tangent by controlLen, then
					  // scaled by a and b about the center.
					  currAngleRAD += segAngle * (i - 1);
					  double x0 = Math.cos(currAngleRAD);
					  double y0 = Math.sin(currAngleRAD);
					  currAngleRAD += segAngle;
					  double x3 = Math.cos(currAngleRAD);
					  double y3 = Math.sin(currAngleRAD);
					  path.curveTo(
							  (float) (x1 + (x0 - controlLen * y0) * a), 
							  (float) (y1 + (y0 + controlLen * x0) * b), 
							  (float) (x1 + (x3 + controlLen * y3) * a), 
							  (float) (y1 + (y3 - controlLen * x3) * b), 
							  (float) (x1 + x3 * a), 
							  (float) (y1 + y3 * b));
					  moveToNext = false;
				  } 
				  // Only the first point decides between lineTo and moveTo, so the flag is dropped
				  // after one pass.
				  continueLast = false;
			  } 
			  return moveToNext;
		  }
	}
	
	private Arc2D outerArc; // center outside arc
	private Arc2D innerArc; // center inner arc
	
	/**
	 * The inner radius is 0 for a plain pie. (startX, startY) is the slice center, not an edge
	 * point.
	 */
	private double radius;
	private double inner;
	private double startAngle;
	private double extent;
	private double startX;
	private double startY;

	private GeneralPath path;
	
	/**
	 * Set by close(), so that later rebuilds of a partial slice end with closePath as well.
	 */
	protected boolean isClosed;


	/**
	 * Builds the outer arc and the path at once; the inner arc stays null.
	 */
	public PieSlice2D(double x, double y, double radius, double startAngle, double extent) {
		this.startX = x;
		this.startY = y;
		this.radius = radius;
		this.startAngle = startAngle;
		this.extent = extent;
		this.outerArc = new Arc2D();
		this.outerArc.setArcByCenter(x, y, radius, startAngle, extent);
		calculatePath();
	}

    /**
     * The inner arc starts where the outer one ends and sweeps -extent, so the outline runs back
     * along the inner edge. When inner is non-zero, the path is rebuilt a second time to include
     * it.
     */
    public PieSlice2D(double x, double y, double radius, double inner, double startAngle, double extent) {
    	this(x, y, radius, startAngle, extent);
    	if (inner != 0) {
    		this.inner = inner;
			this.innerArc = new Arc2D();
			this.innerArc.setArcByCenter(x, y, inner, startAngle + extent, -extent);
			calculatePath();
    	}
    }
    
    public double getAngleStart() {
    	return this.startAngle;
    }
    
    public void setAngleStart(double d) {
    	this.startAngle = d;
    	this.outerArc.setAngleStart(this.startAngle);
    	if (this.innerArc != null) {
    		// Keeps the inner start at start+extent so the inner arc stays the reverse of the
    		// outer one.
    		this.innerArc.setAngleStart(this.startAngle + this.extent);
    	} 
    	calculatePath();
    }

    public double getAngleExtent() {
    	return this.extent;
    }

    public void setAngleExtent(double extent) {
    	this.extent = extent;
    	this.outerArc.setAngleExtent(this.extent);
    	if (this.innerArc != null) {
    		this.innerArc.setAngleStart(this.startAngle + this.extent);
    		this.innerArc.setAngleExtent(-this.extent);
    	} 
    	calculatePath();
    }
    
    public Point2D getCenterPoint() {
    	return new Point2D(this.startX, this.startY);
    }
    
    public void setCenterPoint(Point2D p) {
    	this.startX = p.x;
    	this.startY = p.y;
    	// Moves each frame to the new center while keeping its radius; the angles are untouched.
    	this.outerArc.setFrameFromCenter(this.startX, this.startY, this.startX + this.radius, this.startY + this.radius);
    	if (this.innerArc != null) {
    		this.innerArc.setFrameFromCenter(this.startX, startY, this.startX + this.inner, this.startY + this.inner);
    	} 
    	calculatePath();
    }
    
    public double getRadius() {
    	return this.radius;
    }
    
    public void setRadius(double radius) {
    	this.radius = radius;
    	// Only the outer frame changes; the inner radius and inner arc stay as they were.
    	this.outerArc.setFrameFromCenter(this.startX, this.startY, this.startX + this.radius, this.startY + this.radius);
    	calculatePath();
    }
    
    public double getInnerRadius() {
    	return this.inner;
    }
    
    public void setInnerRadius(double inner) {
    	this.inner = inner;
    	// Zero removes the inner arc. A new inner arc gets reversed angles as in the constructor,
    	// while an existing one only gets a new frame.
    	if (inner == 0) {
    		this.innerArc = null;
    	} else if (this.innerArc == null) {
    		this.innerArc = new Arc2D();
    		this.innerArc.setArcByCenter(this.startX, this.startY, inner, this.startAngle + this.extent, -this.extent);
    	} else {
    		this.innerArc.setFrameFromCenter(this.startX, this.startY, this.startX + this.inner, this.startY + this.inner);
    	} 
    	calculatePath();
    }
    
    
    public void close() {
    	this.isClosed = true; 
    	// Closes the current path directly, and the flag makes every later rebuild close as well.
    	this.path.closePath();
    }
    
    @Override
	public String toString() {
    	return "PieSlice2D";
    }
    
    @Override
    public List<Point2D> get2DPoints() {
    	return new ArrayList<Point2D>();
    }

	@Override
    public Rectangle2D getBounds2D() {
        // Uses the outer radius and angles, so the box includes the center but ignores the inner
        // radius.
        return Arc2D.getBounds(startX, startY, this.radius, this.startAngle, this.extent);
    }


	private void calculatePath() {

		path = new GeneralPath();
		boolean moveToNext;

        // For a full turn, the inner circle is drawn first if present, and the outer circle starts
        // its own subpath because continueLast is false.
        if (extent >= 360.0) {
            moveToNext = true;
            if (innerArc != null) {
                moveToNext = innerArc.appendToPath(path, true, moveToNext);
            }
            outerArc.appendToPath(path, false, moveToNext);
        } else {
            moveToNext = true;
            if (innerArc != null) {
                moveToNext = innerArc.appendToPath(path, true, moveToNext);
            } else {
                // Without an inner arc, the wedge starts at the center.
                path.moveTo((float) startX, (float) startY);
                moveToNext = false;
            }
    		double angle = -getAngleStart(); // thats how its done in Arc2D
    		double angleRads = Math.toRadians(angle);
    		double xc = outerArc.x;
    		double yc = outerArc.y;
    		double w = outerArc.width;
    		double h = outerArc.height;
    		// The outer arc's start point, computed as appendToPath computes its first point.
    		// Example: start 0, center (100,100), radius 50 gives x = 50+1·100 = 150 and y =
    		// 50+0.5·100 = 100.
    		double x = xc + (Math.cos(angleRads) * 0.5 + 0.5) * w;
    		double y = yc + (Math.sin(angleRads) * 0.5 + 0.5) * h;
            path.lineTo((float) x, (float) y);
			// Passing continueLast true with moveToNext false joins the arc to the path by lineTo
			// instead of starting a new subpath.
			outerArc.appendToPath(path, true, moveToNext);
			if (this.isClosed) {
				path.closePath();
			}
		}
	}
	

	@Override
	public boolean contains(Point2D p) {
		// Results reflect the path as the last setter or close() left it.
		return path.contains(p.x, p.y);
	}

	@Override
	public boolean contains(Rectangle2D r) {
		return path.contains(r.x, r.y, r.width, r.height);
	}
    
    public GeneralPath getPath() {
        return path;
    }
    
	@Override
    public boolean intersects(Rectangle2D r) {
        return path.intersects(r.x, r.y, r.width, r.height);
    }
}
