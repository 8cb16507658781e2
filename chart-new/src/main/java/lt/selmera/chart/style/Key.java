/*
 * Pairs a tag with an attribute name as a lookup key and caches its hash as tag hash XOR attribute
 * hash, so hashCode is only a field read. The package-private reset and setTag let one Key be
 * reused, recomputing the cached hash each time. Because of that, a Key must not change while it
 * sits in a hash-based collection.
 */
package lt.selmera.chart.style;

import java.io.Serializable;

/**
 * Used as key in some data structure and does not duplicate tag and attribute object. But caches hashCode for
 * faster use;
 * 
 */
public class Key implements Serializable {

	private static final long serialVersionUID = -13434669237626296L;

	int hashCode;
	String tag;
	String attribute;
	private int attributeHashCode;

	public Key(String tag, String attribute) {
		reset(tag, attribute);
	}

	public String getTag() {
		return tag;
	}

	public String getAttribute() {
		return attribute;
	}

	/**
	 * Only the tag hash is recomputed; the cached attribute hash is reused.
	 */
	void setTag(String tag) {
		this.tag = tag;
		hashCode = tag.hashCode() ^ attributeHashCode;
	}

	/**
	 * Both arguments must be non-null because their hashes are taken here.
	 */
	void reset(String tag, String attribute) {
		this.tag = tag;
		this.attribute = attribute;
		this.attributeHashCode = this.attribute.hashCode();
		hashCode = tag.hashCode() ^ attributeHashCode;
	}
	
	@Override
	public String toString() {
		return tag + "." + attribute;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Key) {
			return equals((Key) obj);
		}
		return false;
	}

	protected boolean equals(Key key) {
		return key.tag.equals(this.tag) && key.attribute.equals(this.attribute);
	}

}
