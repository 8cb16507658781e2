/*
 * Records, for each drawn chart object and paint tag pair, the shape it took on screen, so that a
 * point can later be mapped back to the object under it. Each mapChartObject call wraps the pair
 * in a TaggedChartObjectImpl inside a HotSpot and appends it to one list in drawing order, and
 * every lookup scans that list. Removal and shape queries match the entity and the tag by equals,
 * with null matching null. They also take in hot spots whose entity has the given entity as its
 * parent. Ids either come from the caller or from generateNextId, and spots mapped without an id
 * get -1.
 */
package lt.selmera.chart.engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;

public class SimpleChartObjectsMap implements ChartObjectsMap {
	
	/**
	 * Kept in insertion order; findChartObjectAt relies on later entries having been mapped later.
	 */
	protected final List<HotSpot> map = new LinkedList<HotSpot>();
	
	/**
	 * Next value handed out by generateNextId; clear resets it to 0.
	 */
	protected int lastId;
	
	public void clearChartObject(StyleEditorEntity chartObject,
			AbstractPaintTags paintTag) {
		// An explicit iterator is used so entries can be removed during the scan.
		Iterator<HotSpot> copy = map.iterator();
		while (copy.hasNext()) {
			HotSpot hs = copy.next();
			TaggedChartObjectImpl tco = hs.chartObjectTagged;
			StyleEditorEntity entity = tco.getChartObject();
			AbstractPaintTags ept = tco.getPaintTag();
			
			// First rule: the entity and the tag both match, where null counts as matching null.
			if(((entity == null && chartObject == null) ||
					(entity != null && entity.equals(chartObject))) &&
					((ept == null && paintTag == null) ||
					(ept != null && ept.equals(paintTag)))){
				copy.remove();
			}
			
			// objects whose parent is the given entity are removed as well
			if(entity != null && chartObject != null){
				Object parent = entity.getParent();
				if(parent != null && !entity.equals(parent)){
					if(parent.equals(chartObject)){
						if((ept == null && paintTag == null) ||
								(ept != null && ept.equals(paintTag))) {
							copy.remove();
						}
					}
				}
			}
		}
	}

	public void clear() {
		map.clear();
		lastId = 0;
	}

	public void mapChartObject(StyleEditorEntity chartObject,
			AbstractPaintTags tag, Primitive shape, int id) {
		mapChartObject(new HotSpot(new TaggedChartObjectImpl(chartObject,tag), shape, id));
	}

	public void mapChartObject(StyleEditorEntity chartObject,
			AbstractPaintTags tag, Primitive shape) {
		mapChartObject(new HotSpot(new TaggedChartObjectImpl(chartObject,tag), shape));
	}


	protected void mapChartObject(HotSpot spot) {
		map.add(spot);
	}

	public List<? extends TaggedChartObject> findAllObjectsAt(Point2D point) {
		// A null point gives null rather than an empty list.
		if(point == null) return null;
		List<TaggedChartObject> ret = 
			new ArrayList<TaggedChartObject>();
		int s = map.size();
		// Results keep insertion order, so the earliest mapped spot comes first.
		for(int i=0;i<s;++i){
			HotSpot hs = map.get(i);
			if(hs.contains(point)){
				ret.add(hs.chartObjectTagged);
			}
		}
		return ret;
	}
	
	public List<? extends TaggedChartObject> getAllObjects() {
		List<TaggedChartObject> ret = 
			new ArrayList<TaggedChartObject>();
		int size = map.size();
		for(int i = 0; i < size; ++i) {
			HotSpot hs = map.get(i);
			ret.add(hs.chartObjectTagged);
		}
		return ret;
	}
	public TaggedChartObjectImpl findChartObjectAt(Point2D point) {
		// Scans backwards, so where shapes overlap the most recently mapped one wins; gives null
		// when no shape contains the point.
		for(int i=map.size()-1; i>=0; --i){
			HotSpot hs = map.get(i);
			if(hs.contains(point)){
				return hs.chartObjectTagged;
			}
		}
		return null;
	}

	public List<Primitive> getChartObjectShapes(StyleEditorEntity e, AbstractPaintTags pt) {
		List<Primitive> shapes = new ArrayList<Primitive>();
		int size = map.size();
		for(int i = 0; i < size; ++i) {
			HotSpot hotSpot = map.get(i);
			TaggedChartObjectImpl taggedChart = hotSpot.chartObjectTagged;
			// Same two matching rules as clearChartObject, but this collects the shapes instead of
			// removing the spots.
			if(((taggedChart.getChartObject() == null && e == null) || 
					(taggedChart.getChartObject() != null && taggedChart.getChartObject().equals(e))) && 
					((taggedChart.getPaintTag() == null && pt == null) || 
							(taggedChart.getPaintTag() != null && taggedChart.getPaintTag().equals(pt)))) {
				shapes.add(hotSpot.getShape());
			}
			if(taggedChart.getChartObject() != null && e != null && taggedChart.getChartObject().getParent() != null 
					&& !taggedChart.getChartObject().equals(taggedChart.getChartObject().getParent()) 
					&& taggedChart.getChartObject().getParent().equals(e) && ((taggedChart.getPaintTag() == null && pt == null) 
							|| (taggedChart.getPaintTag() != null && taggedChart.getPaintTag().equals(pt)))) {
				shapes.add(hotSpot.getShape());
			}
		}
		return shapes;
	}
	
	protected class TaggedChartObjectImpl implements TaggedChartObject {

		private StyleEditorEntity chartObject;
		
		private AbstractPaintTags paintTag;

		public TaggedChartObjectImpl(StyleEditorEntity chartObject,
				AbstractPaintTags paintTag) {
			super();
			this.chartObject = chartObject;
			this.paintTag = paintTag;
		}

		public StyleEditorEntity getChartObject() {
			return chartObject;
		}

		public AbstractPaintTags getPaintTag() {
			return paintTag;
		}

		public String getDescription() {
			// Builds "EntityClass : TagClass : tag" from the simple class names and the tag's
			// toString, with "null" for a missing entity or tag.
			String result = (this.chartObject != null ? this.chartObject.getClass().getSimpleName() : "null") + " : " 
					+ (this.paintTag != null ? this.paintTag.getClass().getSimpleName() : "null") + " : " + this.paintTag;
			return result;
		}
		
		public String getDescription(int index) {
			// Like getDescription, but with the index after the entity class name, e.g. "Foo 3 :
			// Bar : ..." for index 3.
			String result = (this.chartObject != null ? this.chartObject.getClass().getSimpleName() : "null") + " "
					+ index + " : " +(this.paintTag != null ? this.paintTag.getClass().getSimpleName() : "null") + " : " + this.paintTag;
			return result;
		}
	}

	public TaggedChartObject getObjectById(int id) {
		int size = map.size();
		for(int i = 0; i < size; ++i) {
			HotSpot hotSpot = map.get(i);
			// The first spot with this id in insertion order wins; spots mapped without an id hold
			// -1, so asking for -1 returns the first of them.
			if(hotSpot.id == id) {
				return hotSpot.chartObjectTagged;
			}
		}
		return null;
	}
	
	public class HotSpot {
		
		public HotSpot(TaggedChartObjectImpl chartObjectTagged, Primitive shape) {
			super();
			this.chartObjectTagged = chartObjectTagged;
			this.shape = shape;
			// -1 marks a spot mapped without an explicit id.
			this.id = -1;
		}
		
		public HotSpot(TaggedChartObjectImpl chartObjectTagged, Primitive shape, int id) {
			super();
			this.chartObjectTagged = chartObjectTagged;
			this.shape = shape;
			this.id = id;
		}
		
		public TaggedChartObjectImpl chartObjectTagged;
		
		public Primitive shape;
		
		public int id;

		public boolean contains(Point2D point) {
			return shape.contains(point);
		}
		
		public Primitive getShape() {
			return shape;
		}
		
	}

	public int generateNextId() {
		// Post-increment: the first call after construction or clear returns 0, the next one 1.
		return lastId++;
	}
	
}
