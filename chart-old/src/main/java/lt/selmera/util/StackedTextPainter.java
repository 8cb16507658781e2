/*
 * Sizes and paints the inherited text lines as columns, drawing each line's characters top to
 * bottom and placing the columns left to right. getMinimumSize and paint both base a column's
 * width on the width of 'X' plus leading, and a row's height on the font ascent. getMinimumSize
 * adds one extra pixel per column. drawVertical places the individual characters inside a column.
 */
package lt.selmera.util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints each line of text vertically, one character under another,
 * with the lines placed side by side.
 */
public class StackedTextPainter extends TextPainter {

	public StackedTextPainter(String text, int horizontalAlignment, int verticalAlignment) {
		super(text, horizontalAlignment, verticalAlignment);
	}

	public StackedTextPainter(String text) {
		super(text);
	}

	public StackedTextPainter(String[] text) {
		super(text);
	}

	public StackedTextPainter() {
		super();
	}

	/**
	 * Example: 3 lines, longest 4 characters, 'X' width 7, leading 1, ascent 10, zero margins
	 * gives 3 × 9 + 2 = 29 wide and 40 high. The y margin pads the width and the x margin pads the
	 * height.
	 */
	public Dimension getMinimumSize(FontMetrics fm) {
		int maxChars = 0;
		for (int i = 0; i < text.length; i++) {
			if (text[i] != null) {
				maxChars = Math.max(maxChars, text[i].length());
			}
		}

		// we need some width per line to fit any letter
		int characterWidth = fm.charWidth('X') + fm.getLeading() + 1;

		int unrotatedTotalWidth = text.length * characterWidth;
		int unrotatedTotalHeight = maxChars * fm.getAscent();



		int hMargin = getMarginInPixels(fm, xMargin);
		int vMargin = getMarginInPixels(fm, yMargin);

		return new Dimension(unrotatedTotalWidth + 2 * vMargin + 2, unrotatedTotalHeight + 2 * hMargin);
	}

	public void paint(Graphics g, Rectangle box) {
		FontMetrics fm = g.getFontMetrics();
		
		int hMargin = getMarginInPixels(fm, xMargin);
		int vMargin = getMarginInPixels(fm, yMargin);

		int characterWidth = fm.charWidth('X') + fm.getLeading();

		int unrotatedTotalWidth = text.length * characterWidth + 2 * vMargin;
		int xFreeSpace = box.width - unrotatedTotalWidth;

		// yAlignment sets the x of the first column. CENTER splits the free width, TOP starts
		// after the margin, and RIGHT pushes the columns to the right edge. Any other value starts
		// at box.x.
		int y = box.x;
		switch (yAlignment) {
			case CENTER :
				y += xFreeSpace / 2 + vMargin;
				break;
			case TOP :
				y += vMargin;
				break;
			case RIGHT:
				y += xFreeSpace + vMargin;
				break;
		}
		for (int i = 0; i < text.length; i++) {
			int x = y + i * characterWidth;
			if (text[i] != null) {
				// xAlignment sets each column's vertical position from its own height, which is
				// its length times the ascent. A column is not drawn for any other value.
				switch (xAlignment) {
					case CENTER :
						drawVertical(g, text[i], x, box.y + box.height / 2 - (text[i].length() * fm.getAscent()) / 2);
						break;
					case LEFT :
						drawVertical(g, text[i], x, box.y + hMargin);
						break;
					case RIGHT :
						drawVertical(g, text[i], x, box.y + box.height - (text[i].length() * fm.getAscent()) - hMargin);
						break;
				}
			}
		}
	}

	/**
	 * Centres each character on the middle of the column that starts at x. Rows are one ascent
	 * apart, starting at the first baseline.
	 */
	private void drawVertical(Graphics g, String text, int x, int y) {
		FontMetrics fm = g.getFontMetrics();
		x += (fm.charWidth('X') + fm.getLeading()) / 2;
		y += fm.getAscent();
		for (int i = 0; i < text.length(); i++) {
			String letter = text.substring(i, i + 1);
			// Example: with a column 8 wide, the centre is x + 4, so a character 4 wide is drawn
			// starting at x + 2.
			int widthAdjust = fm.charWidth(text.charAt(i)) / 2;
			g.drawString(letter, x - widthAdjust, y);
			y += fm.getAscent();
		}
	}

}
