/*
 * Represents a 2D shape for hit testing and clipping, stored either as a GeneralPath or as an
 * Android Region of integer pixels. A path-based shape keeps its path until a region is needed,
 * and ensureRegion then converts it once. Every set operation (add, subtract, intersect, reset)
 * works on the region and drops the path. getBounds2D caches the region's bounds until the next
 * set operation. contains and intersects test those bounds before asking the region.
 */
package lt.selmera.chart.android.stubs.lt.monarch.math.geom;

import android.graphics.Rect;
import android.graphics.Region;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.geom.GeneralPath;
import lt.selmera.chart.android.utils.AndroidGraphicsUtils;
import lt.selmera.math.geom.PieSlice2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Primitive2D;
import lt.selmera.math.geom.Rectangle2D;

public class Area implements Primitive2D {
	
	
	private static final long serialVersionUID = 5776199767616445049L;
	/**
	 * Built lazily from path; once set, it is the shape used by every query.
	 */
	private Region region;
	private GeneralPath path;
	private Rectangle2D cachedBounds;
	/**
	 * Scratch Rect reused by getBounds2D and getTempRect, so no new Rect is allocated per call.
	 */
	private Rect tempRect;	
	
	public Area(){
		
	}
	
	public Area(Primitive shape){
		if(shape instanceof Area){
			Area area = (Area)shape;
			GeneralPath path = area.getPath();
			if(path != null){
				// The path reference is shared with the source Area, while a region is copied into
				// a new Region.
				this.path = path;
				this.region = null;
			}else{
				this.path = null;
				Region region = area.getRegion();
				this.region = (region != null) ? new Region(region) : null;
			}
		}else if(shape instanceof Rectangle2D){
			Rectangle2D rect = (Rectangle2D)shape;
			path = null;
			// Edges are truncated to int: x=1.7 with width=2.5 gives left 1 and right (int)4.2 =
			// 4.
			region = new Region((int)rect.x, (int)rect.y, (int)(rect.x + rect.width), (int)(rect.y + rect.height));
		}else if(shape instanceof Polygon2D){
			Polygon2D polygon = (Polygon2D)shape;
			this.path = polygon.getPath();
			region = null;
		}else if(shape instanceof PieSlice2D){
			PieSlice2D slice = (PieSlice2D)shape;
			this.path = slice.getPath();
			region = null;
		}else{
			this.path = null;
			region = AndroidGraphicsUtils.createRegion(shape);
		}
	}
	
	public Area(Rectangle2D rect){
		this(new Region((int)rect.x, (int)rect.y, (int)(rect.x + rect.width), (int)(rect.y + rect.height)));
	}
	
	public Area(Region r1){
		path = null;
		region = r1;
	}
	
	private void ensureRegion(){
		// The path is converted only once; with neither form set, the Area becomes an empty
		// region.
		if(region == null){
			if(path != null)
				region = path.getArea().getRegion();
			else
				region = new Region();
		}
	}
	
	public Region getRegion(){
		ensureRegion();
		return region;
	}
	
	public GeneralPath getPath() {
		return path;
	}

	@Override
	public List<Point2D> get2DPoints() {
		return getBounds2D().get2DPoints();
	}
	
	public void subtract(Area area){
		ensureRegion();
		// Each set operation writes into region and then clears cachedBounds and path, since
		// neither matches the new shape any more.
		region.op(region, area.getRegion(), Region.Op.DIFFERENCE);
		cachedBounds = null;
		path = null;
	}
	
	public void add(Area area){
		ensureRegion();
		region.op(region, area.getRegion(), Region.Op.UNION);
		cachedBounds = null;
		path = null;
	}
	
	
	
	public void reset(){
		ensureRegion();
		region.setEmpty();
		cachedBounds = null;
		path = null;
	}
	
	public void intersect(Area area) {
		ensureRegion();
		region.op(region, area.getRegion(), Region.Op.INTERSECT);
		cachedBounds = null;
		path = null;
	}
	

	@Override
	public Rectangle2D getBounds2D() {
		// The same instance is returned until the next set operation, so a caller that changes it
		// also changes the cache.
		if(cachedBounds != null)
			return cachedBounds;
		
		if(tempRect == null)
			tempRect = new Rect();
		
		ensureRegion();
		region.getBounds(tempRect);
		if(cachedBounds == null)
			cachedBounds = new Rectangle2D(tempRect.left, tempRect.top, tempRect.right - tempRect.left, tempRect.bottom - tempRect.top);
		else
			cachedBounds.setFrame(tempRect.left, tempRect.top, tempRect.right - tempRect.left, tempRect.bottom - tempRect.top);
		return cachedBounds;
	}

	@Override
	public boolean contains(Point2D p) {
		Rectangle2D bounds = getBounds2D();
		if(!bounds.contains(p))
			return false;
		
		ensureRegion();
		return region.contains((int)p.x, (int)p.y);
	}
	
	@Override
	public boolean contains(Rectangle2D r) {
		if(r.width < 0d || r.height < 0d)
			return false;
		
		Rectangle2D bounds = getBounds2D();
		if(!bounds.contains(r))
			return false;
		
		ensureRegion();
		int minx = (int)r.x;
		int miny = (int)r.y;
		// Corners are inclusive pixels: x=2, y=3, width=4, height=2 gives minx 2, maxx 5, miny 3,
		// maxy 4. A zero width keeps maxx at minx.
		int maxx = Math.max(minx, (int) (r.x + r.width) - 1);
		int maxy = Math.max(miny, (int)(r.y + r.height) - 1);
		// Only the four corner pixels are tested against the region.
		return region.contains(minx, miny) && region.contains(minx, maxy) && region.contains(maxx, miny) && region.contains(maxx, maxy);
	}

	/**
	 * Returns the shared scratch Rect, set to r's truncated edges; the next getBounds2D or
	 * getTempRect call overwrites it.
	 */
	public Rect getTempRect(Rectangle2D r) {
		if(tempRect == null){
			tempRect = new Rect((int)r.x, (int)r.y, (int)(r.x + r.width), (int)(r.y + r.height));
		}else{
			tempRect.set((int)r.x, (int)r.y, (int)(r.x + r.width), (int)(r.y + r.height));
		}
		return tempRect;
	}
	

	@Override
	public boolean intersects(Rectangle2D r) {
		if(r.width < 0d || r.height < 0d)
			return false;
		
		Rectangle2D bounds = getBounds2D();
		if(!bounds.intersects(r))
			return false;
		
		ensureRegion();
		// Operates on a copy, so this Area's region is untouched; op returns true when the
		// intersection is non-empty.
		return new Region(region).op(getTempRect(r), Region.Op.INTERSECT);
	}

	public boolean isEmpty() {
		ensureRegion();
		return region.isEmpty();
	}
}
