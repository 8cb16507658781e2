package lt.selmera.chart.text;

import android.text.Html;

import java.io.Serializable;
import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Paints lines of text inside a rectangle with alignment and font-relative margins, optionally
 * word-wrapped to the rectangle width.
 */
public class TextPainter implements Serializable, AbstractTextPainter {

	private static final long serialVersionUID = -6621425807230542711L;


	// Drawing attributes
	protected String[] text;
	protected Alignment hAlignment = Alignment.LEFT;   // default one for text is left
	protected Alignment vAlignment = Alignment.TOP;    // default one for text is top
	protected int xMargin = 20; // relative to the font height, see getMarginInPixels
	protected int yMargin = 20; // relative to the font height, see getMarginInPixels
	protected Rectangle2D boundingBox = new Rectangle2D();  // Bounding box of the text
	private boolean wrappingEnabled = false;

	/**
	 * Constructs a TextPainter with the text <code>pText</code> and the given alignments.
	 * @param pText String The text.
	 * @param aHAlign Alignment The horizontal alignment.
	 * @param aVAlign Alignment The vertical alignment.
	 */
	public TextPainter(String pText, Alignment aHAlign, Alignment aVAlign) {
		this(pText);
		hAlignment = aHAlign;
		vAlignment = aVAlign;
	}

	/**
	 * Constructs a default TextPainter with the text <code>pText</code>.
	 * @param pText String The text.
	 */
	public TextPainter(String pText) {
		setText(pText);
	}

	/**
	 * Constructs a default TextPainter with the multi line text <code>pText</code>.
	 * @param pText String The text.
	 */
	public TextPainter(String[] pText) {
		setText(pText);
	}

	/**
	 * Constructs a default TextPainter .
	 */
	public TextPainter() {
	}

	/**
	 * Sets the horizontal alignment of the text.
	 * @param pAlign Alignment
	 */
	public void setHorizontalAlignment(final Alignment pAlign) {
		hAlignment = pAlign;
	}

	/**
	 * Sets the vertical alignment of the text.
	 * @param pAlign Alignment
	 */
	public void setVerticalAlignment(final Alignment pAlign) {
		vAlignment = pAlign;
	}

	/**
	 * returns the horizontal alignment of the text
	 * @return the horizontal alignment of the text
	 */
	public Alignment getHorizontalAlignment() {
		return hAlignment;
	}

	/**
	 * returns the vertical alignment of the text
	 * @return the vertical alignment of the text
	 */
	public Alignment getVerticalAlignment() {
		return vAlignment;
	}

	/**
	 * Returns the horizontal margin (relative to the font height).
	 * @return the horizontal margin
	 */
	public int getHorizontalMargin() {
		return xMargin;
	}

	/**
	 * Returns the vertical margin (relative to the font height).
	 * @return the vertical margin
	 */
	public int getVerticalMargin() {
		return yMargin;
	}

	/**
	 * Sets the horizontal and vertical margins to the value <code>pMargin</code>
	 * (relative to the font height).
	 *
	 * @param pMargin int The margin
	 */
	public void setMargin(final int pMargin) {
		xMargin = pMargin;
		yMargin = pMargin;
	}

	/**
	 * Sets the horizontal individual margin to the value <code>pMargin</code>.
	 * (relative to the font height).
	 *
	 * @param pMargin int The margin
	 */
	public void setHorizontalMargin(final int pMargin) {
		xMargin = pMargin;
	}

	/**
	 * Sets the vertical individual margin to the value <code>pMargin</code>.
	 * (relative to the font height).
	 *
	 * @param pMargin int The margin
	 */
	public void setVerticalMargin(final int pMargin) {
		yMargin = pMargin;
	}

	public void setWrappingEnabled(boolean enabled) {
		wrappingEnabled = enabled;
	}

	public boolean getWrappingEnabled() {
		return wrappingEnabled;
	}

	/**
	 * Sets the text content. HTML text is converted to plain text.
	 * @param pText String[] the text content
	 */
	public void setText(final String[] pText) {
		// Without HTML the caller's array is kept as is, not copied; only the first element
		// decides whether every element is converted.
		text = pText;
		if (isHtmlText(text)) {
            int len = pText.length;
            text = new String[len];
            for (int i = 0; i < len; i++) {
                text[i] = Html.fromHtml(pText[i]).toString();
            }
		}
	}

	/**
	 * Sets the text content. A text containing line breaks is split into lines.
	 * @param pText String the text content
	 */
	public void setText(final String pText) {
		if (pText == null) {
			// A null text yields an empty array, reusing the current one when it is already empty.
			if (text == null || text.length != 0) {
				text = new String[0];
			}
			return;
		}
		// Line count is the number of '\n' plus one, so "a\nb\n" gives {"a", "b", ""}.
		int newLinesDetected = 1;
		if (text == null || text.length != 1) {
			text = new String[1];
		}
		text[0] = pText;
		if (isHtmlText(text)) {
			text[0] = Html.fromHtml(text[0]).toString();
		}
		final String src = text[0];

		final int txtLen = src.length();
		for (int i = 0; i < txtLen; i++) {
			if (src.charAt(i) == '\n') {
				newLinesDetected++;
			}
		}
		if (newLinesDetected == 1) {
			return;
		}

		if (text == null || text.length != newLinesDetected) {
			text = new String[newLinesDetected];
		}
		for (int i = 0; i < newLinesDetected; i++) {
			/* initialize the lines with empty strings */
			text[i] = "";
		}
		int lengthCap = txtLen;
		StringBuilder sb = new StringBuilder(lengthCap);
		int lineNum = 0;
		for (int i = 0; i < txtLen; i++) {
			char c = src.charAt(i);
			switch (c) {
				// '\r' is dropped below rather than breaking, so "a\r\nb" gives {"a", "b"} and a
				// lone '\r' joins its neighbours.
				case '\n': {
					String str = sb.toString();
					text[lineNum] = str;
					// The capacity hint only shrinks by characters already consumed, so it never
					// goes below 0.
					lengthCap -= str.length();
					sb = new StringBuilder(lengthCap);
					lineNum++;
					break;
				}
				case '\r':
					// carriage returns are skipped
					break;
				default:
					sb.append(c);
					break;
			}
		}
		text[lineNum] = sb.toString();
	}

	/**
	 * Returns the text content.
	 * @return String
	 */
	public String getText() {
		// Lines are joined with '\n'; carriage returns dropped by setText(String) are not
		// restored.
		if (text == null || text.length == 0) {
			return "";
		} else {
			if (text.length == 1) {
				return text[0];
			}
			final StringBuilder sb = getStringBuilder();
			final int len = text.length;
			for (int i = 0; i < len; i++) {
				sb.append(text[i]);
				if (i < (len - 1)) {
					sb.append('\n');
				}
			}
			final String resultStr = sb.toString();
			// The builder is shared by all calls on this instance, so its contents are cleared
			// once copied out.
			sb.setLength(0);
			return resultStr;
		}
	}

	private StringBuilder stringBuilder;

	// reuses string builder
	private StringBuilder getStringBuilder() {
		if (stringBuilder == null) {
			stringBuilder = new StringBuilder();
		} else {
			stringBuilder.setLength(0);
		}
		return stringBuilder;
	}

	/**
	 * Greedy word wrap at spaces; with wrapping off the same array is returned. An empty line
	 * produces no output here, so blank lines vanish when wrapping.
	 */
	private String[] wrapped(String[] pText, double width, FontMetrics fm) {
		if (!wrappingEnabled) {
			return pText;
		}
		final ArrayList<String> result = new ArrayList<>(pText.length);
		for (String partialStr : pText) {
			String restStr = "";
			while (partialStr.length() != 0) {
				int firstSpace = partialStr.indexOf(' ');
				// A leading space is not a break point; it stays attached to the first word.
				if (firstSpace == 0) {
					firstSpace = partialStr.indexOf(' ', 1);
				}
				int firstSpaceIdx = firstSpace == -1 ? partialStr.length() : firstSpace;
				String firstWord = partialStr.substring(0, firstSpaceIdx);
				String testStr = restStr + (restStr.length() == 0 ? "" : " ") + firstWord;
				int testStrLen = fm.stringWidth(testStr);
				if (testStrLen <= width) {
					restStr = testStr;
					if (firstSpaceIdx == partialStr.length()) {
						partialStr = "";
					} else {
						partialStr = partialStr.substring(firstSpace + 1);
					}
				} else {
					if (restStr.length() == 0) {
						// the word alone is too wide, split it
						int last = getLastFitCharIndex(firstWord, (int)width, fm);
						// Even when no character fits, one is taken, so each pass shortens
						// partialStr and the loop ends.
						if (last < 0) {
							last = 0;
						}
						restStr = firstWord.substring(0, last + 1);
						partialStr = partialStr.substring(last + 1);
					} else {
						// Flushes the current line; partialStr is untouched, so the same word is
						// retried on an empty line.
						result.add(restStr);
						restStr = "";
					}
				} // else
			}
			if (restStr.length() != 0) {
				result.add(restStr);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Returns the index of the last character of the longest fitting prefix, or -1 if the first
	 * character alone is too wide; stops at the first prefix that does not fit.
	 */
	private int getLastFitCharIndex(String word, int testStrLen, FontMetrics fm) {
		boolean fit = true;
		int len = word.length();
		int index = -1;
		for (int i = 0; i < len && fit; i++) {
			fit = fm.stringWidth(word.substring(0, i + 1)) <= testStrLen;
			if (fit) {
				index = i;
			}
		}
		return index;
	}

	public final Dimension getMinimumSize(AbstractGraphics g) {
		return getMinimumSize(g.getFontMetrics());
	}

	/**
	 * Returns the minimum size, i.e. the size required to layout the object.
	 * @return Dimension
	 */
	public Dimension getMinimumSize(FontMetrics fm) {
		if (text == null) {
			return new Dimension(0, 0);
		}
		int len = 0;
		for (String text1 : text)
			len = Math.max(len, fm.stringWidth(text1));
		int xm = getMarginInPixels(fm, xMargin);
		int ym = getMarginInPixels(fm, yMargin);

		// The last line needs no leading below it. Example: 2 lines, font height 12, leading 2,
		// margin 20 (2 px): 24 - 2 + 4 = 26. Wrapping is not applied here.
		int hh = text.length * fm.getHeight() - fm.getLeading() + ym * 2 - 0;
		Dimension d = new Dimension(len + xm * 2, hh);

		// Collapses to zero when the text adds nothing beyond the margins, e.g. an empty array
		// with zero leading.
		if (d.height == ym * 2 && d.width == xm * 2) {
			return new Dimension(0, 0);
		}
		return d;
	}

	public int getMinimumHeight(FontMetrics fm, int containerWidth) {
		int ym = getMarginInPixels(fm, yMargin);
		return wrapped(text, containerWidth, fm).length * fm.getHeight() - fm.getLeading() + ym * 2 - 0;
	}

	protected int getMarginInPixels(FontMetrics fm, int margin) {
		// Margin is in 120ths of the font height, truncated: height 18 and margin 20 give 3 px,
		// height 5 gives 0.
		return (fm.getHeight() * margin) / 120;
	}

	/**
	 * Find required bounds for label painting
	 *
	 * @param g AbstractGraphics
	 * @param r Rectangle2D
	 * @return Rectangle2D
	 */
	public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D r) {
		double maxStrLen = 0;
		FontMetrics fm = g.getFontMetrics();
		/* reuses the cached bounds instance */
		Rectangle2D rb = getBounds();
		// The returned rectangle is the shared bounding box, overwritten by every call; its origin
		// comes from r, its size from the text.
		if (r != null) {
			rb.setFrame(r);
		} else {
			rb.setFrame(0, 0, 0, 0);
		}
		if (text == null) {
			return rb;
		}
		// Wraps to r's width; with r null that width is 0, so wrapping splits words into single
		// characters.
		String[] wrapped = wrapped(text, rb.width, fm);
		for (String s : wrapped) {
			maxStrLen = Math.max(maxStrLen, fm.stringWidth(s));
		}
		// Height is line count times font height, without the margins or leading adjustment used
		// by getMinimumSize.
		rb.setSize(maxStrLen, fm.getHeight() * wrapped.length);
		return rb;
	}

	private static boolean isHtmlText(final String[] strings) {
		boolean isHtml = false;
		// Only the first element is checked, case-insensitively, for a leading "<html" after
		// trimming.
		if (strings != null && strings.length > 0 && strings[0] != null && strings[0].length() > 0) {
			String firstStr = strings[0].trim();
			if (firstStr.regionMatches(true, 0, "<html", 0, 5)) {
				isHtml = true;
			}
		}
		return isHtml;
	}

	public void paint(final AbstractGraphics g, final Rectangle2D bounds) {
		FontMetrics fm = g.getFontMetrics();
		int xm = getMarginInPixels(fm, xMargin);
		int ym = getMarginInPixels(fm, yMargin);
		final double shiftY = 0;
		if (text == null) {
			return;
		}
		String[] txt = wrapped(text, bounds.width, fm);
		int hh = txt.length * fm.getHeight() - fm.getLeading() + ym * 2 - 0;
		double availableHeight = (bounds.height - hh);
		double ho = bounds.y;
		// RIGHT acts as TOP and LEFT as BOTTOM; a negative availableHeight moves CENTER and BOTTOM
		// text above bounds.y.
		switch (vAlignment) {
			case TOP:  // Top alignments
			case RIGHT:
                    ho += ym;
				break;
			case CENTER: // Centered
				ho += ((availableHeight + 2 * shiftY) / 2 + ym);
				break;
			case BOTTOM:  // down alignments
			case LEFT:
				ho += (availableHeight + shiftY + ym);
				break;
		}

		for (int i = 0; i < txt.length; i++) {
			// drawString takes a baseline, so each line is offset by the ascent. Null and empty
			// lines are skipped but keep their row.
			double vo = ho + i * fm.getHeight() + fm.getAscent() - shiftY;
			if (txt[i] != null && txt[i].length() > 0) {
				// TOP and RIGHT align right, BOTTOM and LEFT align left; CENTER ignores the
				// horizontal margin.
				switch (hAlignment) {
					case TOP:
					case RIGHT:
						g.drawString(txt[i], (int)(bounds.x + bounds.width - fm.stringWidth(txt[i]) - xm), (int) vo);
						break;
					case CENTER:
						g.drawString(txt[i], (int)(bounds.x + bounds.width / 2.0 - fm.stringWidth(txt[i]) / 2.0), (int) vo);
						break;
					case BOTTOM:
					case LEFT:
						g.drawString(txt[i], (int)(bounds.x + xm), (int) vo);
						break;
				}
			}
		}
	}

	public Rectangle2D getBounds() {
		if (boundingBox == null) {
			boundingBox = new Rectangle2D();
		}
		return boundingBox;
	}
}
