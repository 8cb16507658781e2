/*
 * Every method here does nothing and returns 0 or null, so callers get no indexes and no clip
 * bounds.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.math.geom.Rectangle2D;

@Deprecated
public class IndexedClipList {

	public void reset() {
	}

	public int getFirstIndex() {
		return 0;
	}

	public int getLastIndex() {
		return 0;
	}

	public Rectangle2D getClipBounds(int first, int last) {
		return null;
	}

	public void removeIndexes(int first, int last) {
	}

	public void insertIndexes(int x1, int x2) {
	}

	public void setClip(int i, Rectangle2D clip) {
	}

}
