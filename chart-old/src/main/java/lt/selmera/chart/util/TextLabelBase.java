/*
 * Holds a label's text and font, and leaves the painting to subclasses. They implement paint and
 * call a drawText helper, which sets the font and then either centres the text itself or hands the
 * layout to a TextPainter.
 */
package lt.selmera.chart.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.util.TextPainter;

/**
 * The base class for all text labels implementors.
 *
 */
public abstract class TextLabelBase {

	private String text;

	private Font font;

	// ----------- NSEW ----------------

	public TextLabelBase( String text, Font font ) {
		super();
		this.text = text;
		this.font = font;
	}

	// ------------ set/get methods -------------

	public void setFont( Font font ) {
		this.font = font;
	}

	public String getText() {
		return text;
	}

	// ----------- rendering methods ---------------

	public abstract void paint( Graphics g );

	protected void drawText( Graphics g, Rectangle bounds ) {
		g.setFont( font );

		FontMetrics fm = g.getFontMetrics();

		// Integer arithmetic centres the text in bounds; with width 100 and text width 40, xx is
		// 31, and with ascent 12, descent 4 and height 20, yy is 6 + 10 - 2 = 14.
		int xx = ( bounds.width - fm.stringWidth( text ) ) / 2 + 1;
		int yy = fm.getAscent() / 2 + bounds.height / 2 - fm.getDescent() / 2;

		g.drawString( text, bounds.x + xx, bounds.y + yy );
	}

	protected void drawText( Graphics g, Rectangle bounds, TextPainter painter ) {
        g.setFont( font );
        // The painter receives this label's text and then lays it out within bounds.
        painter.setText( text );
        painter.paint( g, bounds );
    }

	public String toString() {
		return "Label: " + text;
	}
}
