/*
 * Enumerates vector paint tags, with pole and cone parts besides default, null, focus, label and
 * shadow, each with a fixed string.
 */
package lt.selmera.chart.style.tags;

public enum VectorPaintTags implements AbstractPaintTags {
	DEFAULT("."),
	NULL("null"),
	FOCUS("focus"),
	LABEL("label"),
	SHADOW("shadow"),
	POLE("pole"),
	CONE("cone");

	private final String tag;

	private VectorPaintTags(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
	
}
