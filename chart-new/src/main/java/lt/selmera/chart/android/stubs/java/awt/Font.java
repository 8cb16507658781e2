package lt.selmera.chart.android.stubs.java.awt;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import lt.selmera.chart.android.stubs.java.awt.font.FontRenderContext;
import lt.selmera.chart.android.stubs.java.awt.font.LineMetrics;
import lt.selmera.chart.android.stubs.java.awt.font.TextAttribute;
import lt.selmera.chart.android.utils.AndroidGraphicsUtils;

/**
 * The <code>Font</code> class represents fonts, which are
 * used to render text in a visible way.
 *
 */
public class Font {

	public static final String DEFAULT_FONT_NAME = "Default";
	public static final int DEFAULT_FONT_SIZE = 12;

	/**
	 * Shared by all fonts and keyed by file name alone, so files with the same name in different
	 * folders share one entry.
	 */
	private static final Hashtable<String, Font> loadedFonts = new Hashtable<String, Font>();
	/**
	 * Must be set before createFont(int, File) is called.
	 */
	private static Context context;

	/**
	 * The item is plain.
	 */
	public static final int PLAIN = 0;

	/**
	 * The item is in bold.
	 */
	public static final int BOLD = 1;

	/**
	 * The item is in italicized.
	 */
	public static final int ITALIC = 2;
	/**
	 * The logical name of this <code>Font</code>, as passed to the
	 * constructor.
	 */
	private String name = DEFAULT_FONT_NAME;

	/**
	 * The style of this <code>Font</code>, as passed to the constructor.
	 * This style can be PLAIN, BOLD, ITALIC, or BOLD+ITALIC.
	 */
	private int style;

	/**
	 * The size of this <code>Font</code>, rounded to integer.
	 */
	private int size = DEFAULT_FONT_SIZE;

	private boolean underline;

	private boolean strikeThru;

	/**
	 * The typeface given by the caller or loaded from assets. typeFace is the styled version,
	 * built lazily from it.
	 */
	private Typeface paramTypeface;

	private Typeface typeFace;

	/**
	 * A constant that indicates a type of the font to create is TrueType.
	 */
	public static final int TRUETYPE_FONT = 0;

	/**
	 * Left-to-right layout flag.
	 */
	public static final int LAYOUT_LEFT_TO_RIGHT = 0x0;

	/**
	 * Right-to-left layout flag.
	 */
	public static final int LAYOUT_RIGHT_TO_LEFT = 0x1;

	/**
	 * No-start-context layout flag.
	 */
	public static final int LAYOUT_NO_START_CONTEXT = 0x2;

	/**
	 * No-limit-context layout flag.
	 */
	public static final int LAYOUT_NO_LIMIT_CONTEXT = 0x4;

	/**
	 * A scratch paint that is overwritten on every metrics computation.
	 */
	private android.graphics.Paint tempPaint;

	/**
	 * Each cache holds the result for the last FontRenderContext only, compared with equals.
	 * Alternating between two contexts recomputes every time.
	 */
	private FontMetrics cachedFontMetrics;
	private FontRenderContext cachedFontMetricsFRC;

	private LineMetrics cachedLineMetrics;
	private FontRenderContext cachedLineMetricsFRC;

	/**
	 * Creates a new <code>Font</code> from the specified <code>name</code>,
	 * <code>style</code> and <code>size</code>.
	 *
	 * @param name the font name. If <code>name</code> is
	 * <code>null</code>, the name of the new <code>Font</code> is &quot;Default&quot;.
	 * @param style the style constant for the <code>Font</code>
	 * The style argument is an integer bitmask that may
	 * be <code>PLAIN</code>, or a bitwise union of <code>BOLD</code>
	 * and/or <code>ITALIC</code>.  If the style
	 * argument does not conform to one of the expected
	 * integer bitmasks then the style is set to <code>PLAIN</code>.
	 * @param size the size of the <code>Font</code>
	 */
	public Font(String name, int style, int size) {
		this.name = (name != null) ? name : DEFAULT_FONT_NAME;
		// Any bit outside BOLD and ITALIC resets the style to PLAIN. For example, 3 stays 3, but 4
		// or 5 becomes 0.
		this.style = (style & ~0x03) == 0 ? style : 0;
		this.size = size;
	}

	/**
	 * Does not copy typeFace or the metrics caches, so a derived font rebuilds its Typeface and
	 * metrics on first use.
	 */
	private Font(Font font) {
		name = font.name;
		style = font.style;
		size = font.size;
		underline = font.underline;
		strikeThru = font.strikeThru;
		paramTypeface = font.paramTypeface;
	}

	/**
	 * Creates a new <code>Font</code> from the specified typeface, style and size.
	 * @param source Typeface to use.
	 * @param style A set of style constants or a combination of them( {@link #BOLD | #ITALIC} ).
	 * @param size Size of a Font.
	 */
	private Font(Typeface source, int style, int size) {
		// The field initializer already sets name to "Default", so these fonts keep that name
		// either way.
		if (source != null) {
			paramTypeface = source;
		} else {
			this.name = DEFAULT_FONT_NAME;
		}
		this.style = (style & ~0x03) == 0 ? style : 0;
		this.size = size;
	}

	/**
	 * Create a font instance from a set of attributes.
	 * @param attributes - a map of attribute-value pairs
	 */
	@SuppressWarnings("unchecked")
	public Font(Map<TextAttribute, Object> attributes) {
		// Starts from the field defaults (name "Default", size 12, plain), which the attributes
		// then override.
		setAttributes(attributes);
	}

	/**
	 * Creates a new <code>Font</code> from a font file in the assets "fonts" folder.
	 * @param source TrueType font file.
	 */
	private Font(File source) {
		// Only the file name is used. The typeface is loaded from the assets path "fonts/<name>",
		// and this throws NullPointerException if setContext was never called.
		paramTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + source.getName());
		name = source.getName();
	}

	/**
	 * Set a context create a new font instances from.
	 * @param context Context
	 */
	public static void setContext(Context context) {
		Font.context = context;
	}

	/**
	 * Extract attributes from passed Map and adjust family, size, style, underline, strike thru.
	 * @param attributes A map with attributes to adjust.
	 */
	@SuppressWarnings("unchecked")
	private void setAttributes(Map<TextAttribute, Object> attributes) {
		String family;
		Float light;
		Integer underLine;
		Boolean strikeThrough;
		Float posture;

		// The values must be String, Float, Integer and Boolean as cast here. Any other type
		// throws ClassCastException.
		family = (String) attributes.get(TextAttribute.FAMILY);
		if (family != null) {
			name = family;
		}
		// adjust size
		Float sz = (Float) attributes.get(TextAttribute.SIZE);
		if (sz != null) {
			// Rounds half up. For example, 11.5 gives 12 and 11.4 gives 11.
			size = (int) (sz + 0.5);
		}

		// Style is rebuilt from weight and posture. Name, size, bold, italic, underline and
		// strike-through are kept when their key is absent.
		int oldStyle = style;
		style = PLAIN;

		// adjust bold
		light = (Float) attributes.get(TextAttribute.WEIGHT);
		if (light != null) {
			float f = light;
			// A weight of 2.0 or more counts as bold. For example, 1.5 stays plain.
			if (f >= 2.0f) {
				style |= BOLD;
			}
		} else {
			style |= oldStyle & BOLD;
		}

		// adjust italic
		posture = (Float) attributes.get(TextAttribute.POSTURE);
		if (posture != null) {
			float f = posture;
			// A posture of 0.2 or more counts as italic.
			if (f >= 0.2f) {
				style |= ITALIC;
			}
		} else {
			style |= oldStyle & ITALIC;
		}

		// adjust underline
		underLine = (Integer) attributes.get(TextAttribute.UNDERLINE);
		if (underLine != null) {
			// Any value other than UNDERLINE_ON, including 0, turns underline off.
			underline = underLine.equals(TextAttribute.UNDERLINE_ON);
		}

		// adjust strike thru
		strikeThrough = (Boolean) attributes.get(TextAttribute.STRIKETHROUGH);
		if (strikeThrough != null) {
			strikeThru = strikeThrough.equals(TextAttribute.STRIKETHROUGH_ON);
		}

	}

	private LineMetrics getLineMetrics(FontRenderContext frc) {
		if (tempPaint == null) {
			// Copying the context's paint first keeps its size and flags, and applyAWTFont then
			// overrides the font settings.
			tempPaint = new android.graphics.Paint(frc.getPaint());
		} else {
			tempPaint.set(frc.getPaint());
		}
		AndroidGraphicsUtils.applyAWTFont(tempPaint, this);
		return new LineMetrics(tempPaint);
	}

	/**
	 * Creates new instance of FontMetrics bound with this Font if cached is invalid.
	 * @param frc - Describe device, paint and transformation options used to calculate metrics of the font.
	 * @return - A cached FontMetrics object for the given rendering context.
	 */
	private FontMetrics getFontMetrics(FontRenderContext frc) {
		// No shown method changes a font after construction, so the cache only needs to be checked
		// against the context.
		if (cachedFontMetricsFRC == null || !cachedFontMetricsFRC.equals(frc)) {
			if (tempPaint == null) {
				tempPaint = new android.graphics.Paint(frc.getPaint());
			} else {
				tempPaint.set(frc.getPaint());
			}
			AndroidGraphicsUtils.applyAWTFont(tempPaint, this);
			cachedFontMetrics = new FontMetrics(tempPaint);
			cachedFontMetricsFRC = frc;
		}
		return cachedFontMetrics;
	}

	/**
	 * Creates new LineMetrics object with this Font if cached is invalid.
	 * @param string - A string to obtain LineMetrics from
	 * @param frc - An object with device, paint and transformation options.
	 * @return A LineMetrics object constructed for the font.
	 */
	public LineMetrics getLineMetrics(String string, FontRenderContext frc) {
		// The string is not used. Line metrics depend only on this font and the context.
		if (cachedLineMetricsFRC == null || !cachedLineMetricsFRC.equals(frc)) {
			cachedLineMetrics = getLineMetrics(frc);
			cachedLineMetricsFRC = frc;
		}
		return cachedLineMetrics;
	}

	public Dimension getStringBounds(String source, FontRenderContext frc) {
		return getFontMetrics(frc).getStringBounds(source);
	}

	/**
	 * Creates a new <code>Font</code> object by replicating
	 * the current <code>Font</code> object and applying a new size to it.
	 * @param size the size for the new <code>Font</code>.
	 * @return a new <code>Font</code> object.
	 */
	public Font deriveFont(float size) {
		Font ft = new Font(this);
		// Truncates, unlike the rounding in setAttributes. For example, 11.9 gives 11.
		ft.size = (int) size;
		return ft;
	}

	/**
	 * Creates a new <code>Font</code> object by replicating
	 * the current <code>Font</code> object and applying the given attributes to it.
	 * @param attributes the attributes for the new <code>Font</code>
	 * @return a new <code>Font</code> object, or this one if <code>attributes</code> is null.
	 */
	public Font deriveFont(Map<TextAttribute, Object> attributes) {
		if (attributes == null) {
			// Returns this same instance, not a copy.
			return this;
		}

		Font ft = new Font(this);
		ft.setAttributes(attributes);
		return ft;
	}

	/**
	 * Returns the size of this <code>Font</code>, rounded to
	 * an integer.
	 * @return the size of this <code>Font</code>.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Returns a map of the attributes of this <code>Font</code>.
	 * @see TextAttribute
	 */
	public Hashtable<TextAttribute, Object> getAttributes() {
		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();

		map.put(TextAttribute.FAMILY, name);
		map.put(TextAttribute.SIZE, new Float(size));

		map.put(TextAttribute.WEIGHT,
				(style & BOLD) != 0 ?
						TextAttribute.WEIGHT_BOLD :
						TextAttribute.WEIGHT_REGULAR);

		map.put(TextAttribute.POSTURE,
				(style & ITALIC) != 0 ?
						TextAttribute.POSTURE_OBLIQUE :
						TextAttribute.POSTURE_REGULAR);

		// The map always holds all six keys, so passing it back through deriveFont(Map) overwrites
		// every attribute.
		map.put(TextAttribute.UNDERLINE, underline ?
				TextAttribute.UNDERLINE_ON :
				Integer.valueOf(0));

		map.put(TextAttribute.STRIKETHROUGH, strikeThru ?
				TextAttribute.STRIKETHROUGH_ON :
				Boolean.FALSE);

		return map;
	}

	/**
	 * Returns the name of this <code>Font</code>.
	 * @return a <code>String</code> that is the name of this
	 * <code>Font</code>.
	 */
	public String getFontName() {
		return name;
	}

	/**
	 * Returns the style of this <code>Font</code>. The style can be
	 * PLAIN, BOLD, ITALIC, or BOLD+ITALIC.
	 * @return the style of this <code>Font</code>
	 * @see #isBold
	 * @see #isItalic
	 */
	public int getStyle() {
		return style;
	}

	/**
	 * Returns the logical name of this <code>Font</code>.
	 * @return a <code>String</code> representing the
	 * logical name of this <code>Font</code>.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Indicates whether or not this <code>Font</code> object's
	 * style is BOLD.
	 * @return     <code>true</code> if this <code>Font</code> has a
	 * BOLD style;
	 * <code>false</code> otherwise.
	 * @see #getStyle
	 */
	public boolean isBold() {
		return (style & BOLD) != 0;
	}

	/**
	 * Indicates whether or not this <code>Font</code> object's
	 * style is ITALIC.
	 * @return     <code>true</code> if this <code>Font</code> has an
	 * ITALIC style;
	 * <code>false</code> otherwise.
	 * @see #getStyle
	 */
	public boolean isItalic() {
		return (style & ITALIC) != 0;
	}

	public boolean isUnderline() {
		return underline;
	}

	public boolean isStrikeThru() {
		return strikeThru;
	}

	/**
	 * Checks if the specified <code>char</code> can be displayed using this
	 * <code>Font</code>. Always returns <code>true</code>.
	 *
	 * @param  ch the character to test
	 */
	public boolean canDisplay(char ch) {
		return true;
	}

	/**
	 * Creates a new <code>Font</code> object by replicating the current
	 * <code>Font</code> object and applying a new style and size to it.
	 * @param style the style for the new <code>Font</code>
	 * @param size the size for the new <code>Font</code>
	 * @return a new <code>Font</code> object.
	 */
	public Font deriveFont(int style, int size) {
		Font ft;
		if (paramTypeface != null) {
			// The typeface is kept but the name becomes "Default", so getName no longer returns an
			// asset file name.
			ft = new Font(paramTypeface, style, size);
		} else {
			ft = new Font(name, style, size);
		}
		ft.underline = underline;
		ft.strikeThru = strikeThru;
		return ft;
	}

	/**
	 * Returns the Android Typeface for this font, creating it on first use.
	 * @return Typeface object that corresponds to this font.
	 */
	public Typeface getTypeface() {
		// Built once and then reused. This stays valid because the font's style and typeface never
		// change afterwards.
		if (typeFace == null) {
			typeFace = createTypeface();
		}
		return typeFace;
	}

	private Typeface createTypeface() {
		int style = Typeface.NORMAL;
		if (this.isBold() && this.isItalic()) {
			style = Typeface.BOLD_ITALIC;
		} else if (this.isBold()) {
			style = Typeface.BOLD;
		} else if (this.isItalic()) {
			style = Typeface.ITALIC;
		}
		Typeface tmpTypeface;
		if (paramTypeface != null) {
			tmpTypeface = Typeface.create(paramTypeface, style);
		} else {
			tmpTypeface = Typeface.create(name, style);
		}
		return tmpTypeface;
	}

	/**
	 * Compares this <code>Font</code> object to the specified
	 * <code>Object</code>.
	 * @param obj the <code>Object</code> to compare this
	 * <code>Font</code> against
	 * @return <code>true</code> if the <code>Font</code> objects' style, size and
	 * name and typeface are identical; <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof Font) {
			Font fontObj = (Font) obj;
			// Underline and strike-through are ignored. Name and typeface are both compared.
			return (style == fontObj.style) && (size == fontObj.size) && (name != null ? name.equals(fontObj.name) : fontObj.name == null) && (paramTypeface == null ? fontObj.paramTypeface == null : paramTypeface.equals(fontObj.paramTypeface));
		}
		return false;
	}

	@Override
	public int hashCode() {
		int h = 31 * style + size;
		h = 31 * h + (name != null ? name.hashCode() : 0);
		return 31 * h + (paramTypeface != null ? paramTypeface.hashCode() : 0);
	}

	/**
	 * Returns a <code>Font</code> loaded from the assets "fonts" folder using the
	 * name of the given file. Loaded fonts are cached by file name.
	 *
	 * @param fontFormat the type of the <code>Font</code>; only
	 * {@link #TRUETYPE_FONT TRUETYPE_FONT} is supported.
	 * @param fontFile the file whose name identifies the font.
	 *
	 * @return a <code>Font</code> created from <code>fontFile</code>
	 * @throws FontFormatException if <code>fontFormat</code> is not
	 * {@link #TRUETYPE_FONT TRUETYPE_FONT}.
	 * @throws IOException if the font cannot be read.
	 */
	public static Font createFont(int fontFormat, File fontFile)
			throws FontFormatException, IOException {

		if (fontFormat == TRUETYPE_FONT) {
			// A hit returns the same shared Font instance for every caller using that file name.
			Font res = loadedFonts.get(fontFile.getName());
			if (res == null) {
				res = new Font(fontFile);
				loadedFonts.put(fontFile.getName(), res);
			}
			return res;
		} else {
			throw new FontFormatException("Not impelemented");
		}
	}

	/**
	 * Creating a font from a stream is not supported.
	 *
	 * @param fontFormat the type of the <code>Font</code>
	 * @param fontStream an <code>InputStream</code> object
	 * representing the input data for the font.
	 *
	 * @return never returns normally
	 * @throws Exception always.
	 */
	public static Font createFont(int fontFormat, InputStream fontStream)
			throws Exception, IOException {
		throw new Exception("Not impelemented");
	}
}
