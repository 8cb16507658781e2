/*
 * Fixed set of font attribute keys with their common values. The constructor is private, so the
 * six keys are the only instances, and with no equals override they compare and hash by identity
 * in a map.
 */
package lt.selmera.chart.android.stubs.java.awt.font;

/**
 * Keys and values of a font's attribute map (stub Font(Map), getAttributes, deriveFont).
 */
public final class TextAttribute {
	public static final TextAttribute FAMILY = new TextAttribute("family");
	public static final TextAttribute SIZE = new TextAttribute("size");
	public static final TextAttribute WEIGHT = new TextAttribute("weight");
	public static final TextAttribute POSTURE = new TextAttribute("posture");
	public static final TextAttribute UNDERLINE = new TextAttribute("underline");
	public static final TextAttribute STRIKETHROUGH = new TextAttribute("strikethrough");

	/**
	 * Boxed once, so every map can hold these same objects.
	 */
	public static final Float WEIGHT_REGULAR = Float.valueOf(1.0f);
	public static final Float WEIGHT_BOLD = Float.valueOf(2.0f);
	public static final Float POSTURE_REGULAR = Float.valueOf(0.0f);
	public static final Float POSTURE_OBLIQUE = Float.valueOf(0.20f);
	public static final Integer UNDERLINE_ON = Integer.valueOf(1);
	public static final Boolean STRIKETHROUGH_ON = Boolean.TRUE;

	/**
	 * Read only by toString.
	 */
	private final String name;

	private TextAttribute(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getClass().getName() + "(" + name + ")";
	}
}
