/*
 * Hands out reusable vertices, lines, triangles and quads so that each rendered frame can build
 * its primitives without new allocations once the pools are warm. Each pool keeps a cursor, and
 * newFrame rewinds every cursor to zero. Objects issued in the previous frame are then handed out
 * again and overwritten, which is why nothing obtained here may be kept past the frame. clearCache
 * drops all pooled objects and starts from empty.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.util.ArrayList;

/**
 * All vertices, faces and lines creaeted by this class are not to be stored as references anywhere.
 * Primitives  returned by this class are to be used localy without chance to be used again in an another place.
 *
 */
class Chart3DPrimitiveObjectCache {

	
	public Chart3DPrimitiveObjectCache() {
		verts = new VertexCache();
		lines = new LineCache();
		tris = new TriangleCache();
		quads = new QuadCache();
	}
	
	
	private VertexCache verts;
	private LineCache lines;
	private TriangleCache tris;
	private QuadCache quads;
	
	
	
	public Vertex getVertex() {
		return verts.getObject();
	}
	
	public Line getLine() {
		return lines.getObject();
	}
	
	public FaceEx getTriangle() {
		return tris.getObject();
	}
	
	public FaceEx getQuad() {
		return quads.getObject();
	}
	
	public void newFrame() {
		verts.initCache();
		lines.initCache();
		tris.initCache();
		quads.initCache();
		
		verts.reuseObjects();
		lines.reuseObjects();
		tris.reuseObjects();
		quads.reuseObjects();
	}
	
	public void clearCache() {
		verts.clearCache();
		lines.clearCache();
		tris.clearCache();
		quads.clearCache();
	}
	

	
	
	
	
	
	
	
	
	
	/**
	 * getObject returns pooled objects in order until the cursor reaches the pooled count, then
	 * creates new ones and pools them. Once MAX_CAPACITY objects are pooled, new instances are
	 * returned without being stored, so from the 16001st request in a frame onward every call
	 * allocates.
	 */
	private static abstract class ObjectCache<T> {
		
		private static final int INITIAL_CAPACITY = 1000;
		private static final int MAX_CAPACITY = 16000;
		
		private ArrayList<T> cache = new ArrayList<T>(INITIAL_CAPACITY);
		private int position;
		private int cached;
		
		protected abstract T createInstance();
		
		public T getObject() {
			if (position < cached) {
				return cache.get(position++);
			}
			else {
				T instance = createInstance();
				
				if (cached < MAX_CAPACITY) {
					cache.add(instance);
					position++;
					cached++;	
				}
				
				return instance;
			}
		}
		
		/**
		 * Only reserves backing capacity; it changes neither the cursor nor the pooled count.
		 */
		public void initCache() {
			cache.ensureCapacity(INITIAL_CAPACITY);
		}
		
		public void clearCache() {
			cache.clear();
			cache.trimToSize();
			position = 0;
			cached = 0;
		}
		
		public void reuseObjects() {
			position = 0;
		}
	}
	
	
	
	
	
	
	
	private static class VertexCache extends ObjectCache<Vertex> {

		@Override
		protected Vertex createInstance() {
			return new Vertex();
		}
	}
	
	
	
	
	
	private static class LineCache extends ObjectCache<Line> {

		@Override
		protected Line createInstance() {
			return new Line();
		}
	}
	
	
	
	
	
	private static class TriangleCache extends ObjectCache<FaceEx> {

		@Override
		protected FaceEx createInstance() {
			return new FaceEx(3);
		}
	}
	
	
	
	private static class QuadCache extends ObjectCache<FaceEx> {

		@Override
		protected FaceEx createInstance() {
			return new FaceEx(4);
		}
	}
	
	
	
}
