/*
 * Draws an array of text lines, each centred horizontally, with the same gap above the first line,
 * between lines and below the last.
 */
package lt.selmera.swing;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Several lines of text, centred, with a margin of the given number of pixels around and
 * between them.
 */
public class JTextLabel extends JComponent {
	private static final long serialVersionUID = 1L;

	protected String[] text;
	protected int gap;

	public JTextLabel(String[] text, int gap) {
		this.text = text;
		this.gap = gap;
	}

	public Dimension getPreferredSize() {
		FontMetrics m = getFontMetrics(getFont());
		Insets in = getInsets();
		int width = 0;
		for (int i = 0; i < text.length; i++)
			width = Math.max(width, m.stringWidth(text[i]));
		// For 2 lines with a font height of 15 and a gap of 4, the height is 2*(15+4)+4 = 42 plus
		// the insets.
		return new Dimension(width + 2 * gap + in.left + in.right,
				text.length * (m.getHeight() + gap) + gap + in.top + in.bottom);
	}

	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		g.setColor(getForeground());
		g.setFont(getFont());
		FontMetrics m = g.getFontMetrics();
		int y = getInsets().top + gap;
		for (int i = 0; i < text.length; i++) {
			// Centring uses the full width and ignores the left and right insets; each baseline is
			// the line's top plus the ascent.
			g.drawString(text[i], (getWidth() - m.stringWidth(text[i])) / 2, y + m.getAscent());
			y += m.getHeight() + gap;
		}
	}
}
