/*
 * Maps chart entities to the screen areas they were drawn in, for hit testing, and keeps one
 * position point per entity in a separate table. Each hot spot holds either a Primitive shape or a
 * Rectangle2D, depending on which constructor built it. Hot spots sit in an array list in mapping
 * order, and most queries scan it backwards, so later spots come first. clearEntity drops the
 * matching hot spots together with their stored points, and keeps legend entries unless the entity
 * being cleared is itself a legend.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public class SimpleHotSpotMap extends HotSpotMap {

    private static final long serialVersionUID = 4510342733950801459L;
    protected final ArrayList<HotSpot> map = new ArrayList<HotSpot>();
	/**
	 * Entity positions set through mapEntity(ChartEntity, Point2D); Hashtable rejects null keys
	 * and values.
	 */
	private final Hashtable<ChartEntity, Point2D> centerPoints = new Hashtable<ChartEntity, Point2D>();
	
	@Override
	public synchronized void clearEntity(ChartEntity e) {
		Properties prop = new Properties();	
		e.fillEntitySheet(prop);
		// The cleared entity's property sheet picks the mode: if it marks itself as a legend,
		// legend hot spots are cleared too, otherwise they are kept.
		boolean clearAll = prop.getProperty("legend","").equals("true");
		int size = map.size();
		// Runs from the end so that map.remove(i) does not shift entries still to be visited.
		for(int i = size-1; i >= 0; --i){
			HotSpot hs = map.get(i);
			if(hs == null) continue;
			if(contains(e,hs.entity)){
				if(!clearAll){
					prop.clear();	
					hs.entity.fillEntitySheet(prop);
					if(prop.getProperty("legend","").equals("true")){
						continue;
					}
				}
				map.remove(i);
				centerPoints.remove(hs.entity);
			}
		}
	}

	@Override
	public synchronized void clear() {
		map.clear();
		centerPoints.clear();
	}
	
	protected void mapEntity(HotSpot spot) {
		map.add(spot);
	}

	public void mapEntity(ChartEntity e, Primitive primitive) {
		mapEntity(new HotSpot(e,primitive));
	}

	public void mapEntity(ChartEntity e, Rectangle2D rect) {
		mapEntity(new HotSpot(e,rect));
	}
	
	public void mapEntity(ChartEntity e, Point2D p){
		// Stores a new Point2D built from p, replacing any earlier point for e.
		centerPoints.put(e, new Point2D(p));
	}
	
	public Point2D getEntityPosition(ChartEntity entity){
		return centerPoints.get(entity);
	}

	public synchronized ChartEntity findEntityAt(Point2D point) {
		int s = map.size();
		// The backward scan returns the most recently mapped spot that contains the point; null
		// entries are skipped.
		for(int i=s-1;i>=0;--i){
			HotSpot hs = map.get(i);
			if(hs != null && hs.contains(point)){
				return hs.entity;
			}
		}
		return null;
	}
	
	public synchronized List<ChartEntity> findAllEntitiesAt(Point2D point) {
		List<ChartEntity> ret = new ArrayList<ChartEntity>();
		int s = map.size();
		for(int i=s-1;i>=0;--i){
			HotSpot hs = map.get(i);
			if(hs.contains(point)){
				ret.add(hs.entity);
			}
		}
		return ret;
	}

	public synchronized Object[] findEntitiesIntersecting(Rectangle2D rect){
		ArrayList<ChartEntity> ret = new ArrayList<ChartEntity>();
		for(int i = map.size() - 1; i >= 0; --i){
			HotSpot hs = map.get(i);
			// A spot counts if its shape intersects rect, or else if its rectangle does; results
			// come in reverse mapping order.
			if(hs.shape != null && hs.shape.intersects(rect)){
				ret.add(hs.entity);
			}else if(hs.rectangle != null && hs.rectangle.intersects(rect)){
				ret.add(hs.entity);
			}
		}
		return ret.toArray();
	}
	
	public synchronized Primitive getEntityShape(Point2D point) {
		int s = map.size();
		for(int i=s-1;i>=0;--i){
			HotSpot hs = map.get(i);
			if(hs.contains(point)){
				return hs.shape;
			}
		}
		return null;
	}
	
	/**
	 * A hot spot matches when r encloses it; a shape is tested by its bounds.
	 */
	public Object[] findEntitiesInside(Rectangle2D r){
		ArrayList<ChartEntity> ret = new ArrayList<ChartEntity>();
		for(int i = map.size() - 1; i >= 0; --i){
			HotSpot hs = map.get(i);
			if(hs.rectangle != null && r.contains(hs.rectangle)){
				ret.add(hs.entity);
			}else if(hs.shape != null && r.contains(hs.shape.getBounds2D())){
				ret.add(hs.entity);
			}
		}
		return ret.toArray();
	}

	@Override
	public synchronized Primitive getEntityShape(ChartEntity e) {
		int s = map.size();
		for(int i=s-1;i>=0;--i){
			HotSpot hs = map.get(i);
			// Entities are matched by equal hashCode, not by equals; the latest mapped match is
			// returned, and its shape is null for a spot that holds only a rectangle.
			if(hs.entity.hashCode() == e.hashCode()){
				return hs.shape;
			}
		}
		return null;
	}

	public static class HotSpot implements Serializable{

        private static final long serialVersionUID = 4540933798338370133L;

        public HotSpot(ChartEntity e, Rectangle2D r) {
			super();
			this.entity = e;
			this.rectangle = r;
			this.shape = null;
			this.id = -1;
		}

		public HotSpot(ChartEntity e, Primitive s) {
			super();
			this.entity = e;
			this.shape = s;
			this.rectangle = null;
			this.id = -1;
		}
		
		public HotSpot(ChartEntity e, Primitive s, int id) {
			super();
			this.entity = e;
			this.shape = s;
			this.rectangle = null;
			this.id = id;
		}

		public ChartEntity entity;
		
		public Rectangle2D rectangle;
		
		public Primitive shape;
		
		public int id;

		public boolean contains(Point2D point){
			// The shape decides when present; otherwise the rectangle is tested.
			return shape != null ? shape.contains(point) : rectangle.contains(point);
		}
		
	}

	public ChartEntity getObjectById(int id) {
		int size = map.size();
		for(int i = 0; i < size; ++i) {
			HotSpot hs = map.get(i);
			// Returns the first spot with this id in mapping order; spots mapped without an id
			// hold -1.
			if(hs.id == id) {
				return hs.entity;
			}
		}
		return null;
	}
	
	public void mapEntity(ChartEntity chartObject,
			Primitive shape, int id) {
		mapEntity(new HotSpot(chartObject, shape, id));
	}
}
