/*
 * Lays out and draws text as vertical columns: each string in the inherited text array becomes one
 * column, with its characters stacked top to bottom. getMinimumSize and paint both size a column
 * as the width of 'X' plus the font leading, and share one FontUtil that is created on first use.
 * The axes are swapped: yMargin pads horizontally and xMargin vertically, hAlignment places text
 * vertically and vAlignment horizontally.
 */
package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Rectangle;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.util.FontUtil;

public class StackedTextPainter extends TextPainter {

	private static final long serialVersionUID = -8002118907265009049L;

	private FontUtil fontUtil;

	public StackedTextPainter(String text, Alignment aHAlign, Alignment aVAlign) {
		super(text, aHAlign, aVAlign);
	}

	public StackedTextPainter(String pText) {
		super(pText);
	}

	public StackedTextPainter(String[] pText) {
		super(pText);
	}

	public StackedTextPainter() {
		super();
	}

	@Override
	public Dimension getMinimumSize(FontMetrics fm) {
		if (text == null) {
			return new Dimension(0, 0);
		}
		int maxLen = 0;
		for (String line : text) {
			if (line != null) {
				maxLen = Math.max(maxLen, line.length());
			}
		}
		if (fontUtil == null) {
			fontUtil = new FontUtil();
		}
		// The extra pixel per column and the extra 2 in the width are used only here, so the
		// reported size is a little wider than paint needs. For example, 3 lines with an 'X' width
		// of 7 and leading 2 give 3 * 10 = 30, plus margins and 2.
		int columnWidth = fontUtil.getCharWidth('X', fm) + fm.getLeading() + 1;
		int xMarginPx = getMarginInPixels(fm, xMargin);
		int yMarginPx = getMarginInPixels(fm, yMargin);
		// Height is the longest line's character count times the ascent. For example, 5 characters
		// at ascent 12 give 60, plus both vertical margins.
		return new Dimension(text.length * columnWidth + yMarginPx*2 + 2, maxLen * fm.getAscent() + xMarginPx*2);
	}

	public void paint(AbstractGraphics g, Rectangle r) {
		if (text == null) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		int xMarginPx = getMarginInPixels(fm, xMargin);
		int yMarginPx = getMarginInPixels(fm, yMargin);
		if (fontUtil == null) {
			fontUtil = new FontUtil();
		}
		int columnWidth = fontUtil.getCharWidth('X', fm) + fm.getLeading();
		// Spare width after the columns and margins. It turns negative when r is too narrow, which
		// shifts CENTER and BOTTOM/LEFT placement left of r.x.
		int availableWidth = r.width - (text.length * columnWidth + yMarginPx * 2);
		int x = r.x;
		switch (vAlignment) {
			case TOP:
			case RIGHT:
                    x += yMarginPx;
				break;
			case CENTER:
				x += availableWidth / 2 + yMarginPx;
				break;
			case BOTTOM:
			case LEFT:
				x += availableWidth + yMarginPx;
				break;
			default:
				break;
		}
		for (int i = 0; i < text.length; i++) {
			int thisX = x + (i * columnWidth);
			// A null line still keeps its column, because thisX depends only on i.
			if (text[i] == null) {
				continue;
			}
			switch (hAlignment) {
				case TOP:
				case RIGHT:
					drawStackedString(g, text[i], thisX, r.y + r.height -
							(text[i].length() * fm.getAscent()) - xMarginPx);
					break;
				case CENTER:
					drawStackedString(g, text[i], thisX, r.y + r.height / 2 - (text[i].length() * fm.getAscent()) / 2);
					break;
				case BOTTOM:
				case LEFT:
					drawStackedString(g, text[i], thisX, r.y + xMarginPx);
					break;
			}
		}
	}

	// draws the characters one below another, each centered on the column
	private void drawStackedString(AbstractGraphics g, String pText, int x, int pY) {
		FontMetrics fm = g.getFontMetrics();
		if(fontUtil == null) {
			fontUtil = new FontUtil();
		}
		// Each glyph is centered on the midpoint of an 'X'-wide column, so narrower glyphs are
		// shifted right by half the difference.
		int centerX = x + (fontUtil.getCharWidth('X', fm) + fm.getLeading()) / 2;
		// drawString takes a baseline, so the first character sits one ascent below pY. Rows step
		// by ascent, not full font height.
		int y = pY + fm.getAscent();
		for (int i = 0; i < pText.length(); i++) {
			g.drawString(pText.substring(i, i + 1), centerX - fontUtil.getCharWidth(pText.charAt(i), fm) / 2, y);
			y += fm.getAscent();
		}
	}

}
