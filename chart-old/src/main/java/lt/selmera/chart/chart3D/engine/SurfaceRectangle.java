package lt.selmera.chart.chart3D.engine;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

import lt.selmera.chart.util.LinkComponentBase;

/**
 * Represents a SurfaceRectangle in render engine
 *
 */
public final class SurfaceRectangle extends Area3D {
	/**
	 * The largest difference between the two flatness measures at which the surface is still drawn
	 * as one quadrilateral.
	 */
	private static final double tolerance = .01;
	/**surface edge points*/
	public final Point3D p1;
	public final Point3D p2;
	public final Point3D p3;
	public final Point3D p4;
	/**edge point normals*/
	public final Vector3D n1;
	public final Vector3D n2;
	public final Vector3D n3;
	public final Vector3D n4;
	/**normals at the corners*/
	public final Vector3D m1;
	public final Vector3D m2;
	public final Vector3D m3;
	public final Vector3D m4;

    /**
     * Constructor <code>SurfaceRectangle</code>
     * @param p1 point 1
     * @param p2 point 2
     * @param p3 point 3
     * @param p4 point 4
     * @param n1 normal 1
     * @param n2 normal 2
     * @param n3 normal 3
     * @param n4 normal 4
     * @param fillColor fill color
     * @param outlineColor lines color
     */
	public SurfaceRectangle(Point3D p1, Point3D p2, Point3D p3, Point3D p4, Vector3D n1, Vector3D n2, Vector3D n3, Vector3D n4, SurfaceColor fillColor, Color outlineColor) {
		super(fillColor, outlineColor);
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
		this.n1 = n1;
		this.n2 = n2;
		this.n3 = n3;
		this.n4 = n4;
		// Each corner normal is computed from its corner and the two neighbouring corners, taking
		// p1 to p4 as a ring in that order.
		m1 = new Vector3D();
		m2 = new Vector3D();
		m3 = new Vector3D();
		m4 = new Vector3D();
		m1.normalTo(p1,p2,p4);
		m2.normalTo(p2,p3,p1);
		m3.normalTo(p3,p4,p2);
		m4.normalTo(p4,p1,p3);
		
		avgY = (p1.y + p2.y + p3.y + p4.y)/4;
	}
	
	/**
	 * Only draw and intersection are supported, and both this method and project throw Error.
	 */
	public boolean isBackface(Environment3D env) {
		throw new Error("Not Supported");
	}
	
	public Polygon project(Environment3D env) {
		throw new Error("Not Supported");
	}
	
	public void draw(Graphics g, Environment3D env) {
		boolean controlFlag = LinkComponentBase.controlFlag;
		// These are shared buffers from env. They are overwritten on every call and must hold at
		// least four entries.
		int[] xBuffer = env.xBuffer;
		int[] yBuffer = env.yBuffer;
		Point pt2D = env.pt2D;
		
		// dflat1 compares the given and corner normals at p1 and p3, and dflat2 does the same at
		// p2 and p4. Together they choose the split diagonal.
		double dflat1 = Math.max(Math.abs(Vector3D.dotProduct(n1,m1)),Math.abs(Vector3D.dotProduct(n3,m3)));
		double dflat2 = Math.max(Math.abs(Vector3D.dotProduct(n2,m2)),Math.abs(Vector3D.dotProduct(n4,m4)));
		
		// determine normalized vector
		if (Math.abs(dflat1-dflat2) < tolerance) {
			//surface is drawn as a single quadrilateral
			Vector3D vNormal = new Vector3D();
			// The four corner normals are summed into a fresh vector and normalized, so one
			// shading direction covers the whole quadrilateral.
			vNormal.add(m1);
			vNormal.add(m2);
			vNormal.add(m3);
			vNormal.add(m4);
			vNormal.normalize();
			
			env.projector.projectTo2D(p1,pt2D);
			xBuffer[0] = pt2D.x;
			yBuffer[0] = pt2D.y;
			
			env.projector.projectTo2D(p2,pt2D);
			xBuffer[1] = pt2D.x;
			yBuffer[1] = pt2D.y;
			
			env.projector.projectTo2D(p3,pt2D);
			xBuffer[2] = pt2D.x;
			yBuffer[2] = pt2D.y;
			
			env.projector.projectTo2D(p4,pt2D);
			xBuffer[3] = pt2D.x;
			yBuffer[3] = pt2D.y;
			
			if (fillColor != null) {
				g.setColor(fillColor.getColor(env,vNormal));
				g.fillPolygon(xBuffer,yBuffer,4);
			}
			
			if (outlineColor != null) {
				g.setColor(outlineColor);
				g.drawPolygon(xBuffer,yBuffer,4);
			}
			
			if (!controlFlag) return;
		}
		
		// Both triangles share the p1-p3 edge, and each is shaded by the normal of its middle
		// vertex.
		if (dflat1 < dflat2) {
			//split the surface along the p1-p3 diagonal
			
			//determine whether to draw only lines in between polygons
			boolean justLine = m2.y > 0 && m4.y < 0 || m2.y < 0 && m4.y > 0;
			
			// first triangle: p1, the higher of p2 and p4, p3
			// determine points in absolute coordinates
			
			env.projector.projectTo2D(p1,pt2D);
			xBuffer[0] = pt2D.x;
			yBuffer[0] = pt2D.y;
			
			env.projector.projectTo2D(p2.y > p4.y ? p2 : p4,pt2D);
			xBuffer[1] = pt2D.x;
			yBuffer[1] = pt2D.y;

			env.projector.projectTo2D(p3,pt2D);
			xBuffer[2] = pt2D.x;
			yBuffer[2] = pt2D.y;
			
			if (fillColor != null) {
				g.setColor(fillColor.getColor(env,p2.y > p4.y ? m2 : m4));
				g.fillPolygon(xBuffer,yBuffer,3);
			}	
			
			// When the corner normals on the two sides have y of opposite sign, the closed
			// triangle is outlined. Otherwise the polyline leaves out the closing p3-p1 edge.
			if (outlineColor != null) {
				g.setColor(outlineColor);
				if (justLine) {
					g.drawPolygon(xBuffer,yBuffer,3);
					if (controlFlag) {
						g.drawPolyline(xBuffer,yBuffer,3);
					}
				}
				else {
					g.drawPolyline(xBuffer,yBuffer,3);
				}
			}
			
			// Only slot 1 changes, so p1 and p3 stay in slots 0 and 2 for the second triangle.
			env.projector.projectTo2D((p2.y > p4.y) ? p4 : p2,pt2D);
			xBuffer[1] = pt2D.x;
			yBuffer[1] = pt2D.y;
			
			if (fillColor != null) {
				g.setColor(fillColor.getColor(env,p2.y > p4.y ? m4 : m2));
				g.fillPolygon(xBuffer,yBuffer,3);
			}	
			
			if (outlineColor != null) {
				g.setColor(outlineColor);
				if (justLine) {
					g.drawPolygon(xBuffer,yBuffer,3);
					if (controlFlag) {
						g.drawPolyline(xBuffer,yBuffer,3);
					}
				}
				else {
					g.drawPolyline(xBuffer,yBuffer,3);
				}
			}
			
			if (!controlFlag) return;
		}
		
		//determine whether to draw only lines in between polygons
		boolean justLine = m1.y > 0 && m3.y < 0 || m1.y < 0 && m3.y > 0;
		
		// split the surface along the p2-p4 diagonal:
		// first triangle: p4, the higher of p1 and p3, p2
		// determine points in absolute coordinates
		
		env.projector.projectTo2D(p4,pt2D);
		xBuffer[0] = pt2D.x;
		yBuffer[0] = pt2D.y;
		
		env.projector.projectTo2D(p1.y > p3.y ? p1 : p3,pt2D);
		xBuffer[1] = pt2D.x;
		yBuffer[1] = pt2D.y;

		env.projector.projectTo2D(p2,pt2D);
		xBuffer[2] = pt2D.x;
		yBuffer[2] = pt2D.y;
		
		if (fillColor != null) {
			g.setColor(fillColor.getColor(env,p1.y > p3.y ? m1 : m3));
			g.fillPolygon(xBuffer,yBuffer,3);
		}	
		
		if (outlineColor != null) {
			g.setColor(outlineColor);
			if (justLine) {
				g.drawPolygon(xBuffer,yBuffer,3);
				if (controlFlag) {
					g.drawPolyline(xBuffer,yBuffer,3);
				}
			}
			else {
				g.drawPolyline(xBuffer,yBuffer,3);
			}
		}
		
		// Only slot 1 changes, so p4 and p2 stay in slots 0 and 2 for the second triangle.
		env.projector.projectTo2D((p1.y > p3.y) ? p3 : p1,pt2D);
		xBuffer[1] = pt2D.x;
		yBuffer[1] = pt2D.y;
		
		if (fillColor != null) {
			g.setColor(fillColor.getColor(env,p1.y > p3.y ? m3 : m1));
			g.fillPolygon(xBuffer,yBuffer,3);
		}	
		
		if (outlineColor != null) {
			g.setColor(outlineColor);
			if (justLine) {
				g.drawPolygon(xBuffer,yBuffer,3);
				if (!controlFlag) return;
			}
			g.drawPolyline(xBuffer,yBuffer,3);
		}
	}
	
	public Point3D intersection(Line3D line) {
		double maxX = Math.max(Math.max(p1.x, p2.x), Math.max(p3.x, p4.x));
		double minX = Math.min(Math.min(p1.x, p2.x), Math.min(p3.x, p4.x));
		double maxY = Math.max(Math.max(p1.y, p2.y), Math.max(p3.y, p4.y));
		double minY = Math.min(Math.min(p1.y, p2.y), Math.min(p3.y, p4.y));
		double maxZ = Math.max(Math.max(p1.z, p2.z), Math.max(p3.z, p4.z));
		double minZ = Math.min(Math.min(p1.z, p2.z), Math.min(p3.z, p4.z));
		
		// Returns null early only when the line's extent lies wholly outside the corner bounding
		// box on some axis.
		if (Math.max(line.p1.x, line.p2.x) < minX
		|| Math.min(line.p1.x, line.p2.x) > maxX
		|| Math.max(line.p1.y, line.p2.y) < minY
		|| Math.min(line.p1.y, line.p2.y) > maxY
		|| Math.max(line.p1.z, line.p2.z) < minZ
		|| Math.min(line.p1.z, line.p2.z) > maxZ) {
			return null;
		}
		
		// magnitude of normal vectors indicates how flat the surface is
		Triangle3D t1;
		Triangle3D t2;
		double dflat1 = Math.max(Math.abs(Vector3D.dotProduct(n1,m1)),Math.abs(Vector3D.dotProduct(n3,m3)));
		double dflat2 = Math.max(Math.abs(Vector3D.dotProduct(n2,m2)),Math.abs(Vector3D.dotProduct(n4,m4)));
		
		if (dflat1 < dflat2 && !LinkComponentBase.controlFlag) {
			t1 = new Triangle3D(p1,p2,p3,null,null);
			t2 = new Triangle3D(p3,p4,p1,null,null);
		}
		else {
			t1 = new Triangle3D(p4,p1,p2,null,null);
			t2 = new Triangle3D(p2,p3,p4,null,null);
		}
		
		// The triangle with the larger mean y is tested first, so its hit wins when both triangles
		// intersect the line.
		if (t1.avgY < t2.avgY) {
			Triangle3D temp = t1;
			t1 = t2;
			t2 = temp;
		}
        
		Point3D res = t1.intersection(line);
		if (res != null) {
			return res;
		}
		res =  t2.intersection(line);
		if (res != null) {
			return res;
		}
		return null;
    }
	
	
}
