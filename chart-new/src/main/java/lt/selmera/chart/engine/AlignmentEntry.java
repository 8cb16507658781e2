/*
 * Holds a vertical and a horizontal alignment as a value pair. Its equality and hash depend only
 * on those two alignments, so equal pairs act as the same map or set key.
 */
package lt.selmera.chart.engine;

import lt.selmera.chart.style.enums.Alignment;

public class AlignmentEntry {
	
	private Alignment verticalAlignment;
	private Alignment horizontalAlignment;
	private int hash;
	
	public AlignmentEntry(Alignment verticalAlignment, Alignment horizontalAlignment) {
		this.verticalAlignment = verticalAlignment;
		this.horizontalAlignment = horizontalAlignment;
	}
	
	public Alignment getVerticalAlignment() {
		return verticalAlignment;
	}
	
	public Alignment getHorizontalAlignment() {
		return horizontalAlignment;
	}
	
	/**
	 * Packs both alignments into one int. A null alignment counts as 0, any other as its ordinal
	 * plus 1, and the vertical part is shifted 8 bits left. For example, vertical ordinal 1 and
	 * horizontal ordinal 0 give (2 << 8) + 1 = 513.
	 */
	private int computeHash() {
		int vertical = verticalAlignment != null ? verticalAlignment.ordinal() + 1 : 0;
		int horizontal = horizontalAlignment != null ? horizontalAlignment.ordinal() + 1 : 0;
		return (vertical << 8) + horizontal;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof AlignmentEntry) {
			AlignmentEntry entry = (AlignmentEntry)obj;
			if ((entry.horizontalAlignment == null ? horizontalAlignment == null : entry.horizontalAlignment.equals(horizontalAlignment)) 
					&& (entry.verticalAlignment == null ? verticalAlignment == null : entry.verticalAlignment.equals(verticalAlignment))) {
				return true;
			}
		}
		return false;
	}
	
	public int hashCode() {
		return computeHash();
	}
	
}
