package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Implementation of the link component. This component is a text label
 * constructed as a Canvas AWT component. So, can be used in any
 * Container as Canvas.
 */
public class LinkLabel extends LinkComponentBase {

	/**
	 * Text
	 */
	protected String text;

	/**
	 * Color of text
	 */
	protected Color textColor;

	// -------------- NSEW ---------------------

	public LinkLabel() {
		this( "", null );
	}

	public LinkLabel( String text ) {
		this( text, null );
	}

	public LinkLabel( String text, Color color ) {
		super();

		setText( text );
		setTextColor( color );
	}

	public void setText( String text ) {
		// A null current text is always replaced; equal text skips the repaint.
		if ( this.text == null || !this.text.equals( text ) ) {
			this.text = text;
			repaint();
		}
	}

	public String getText() {
		return text;
	}

	public void setTextColor( Color color ) {
		textColor = color;
		repaint();
	}

	public Color getTextColor() {
		return textColor;
	}

	/**
	 * Computes the size from the text metrics while the component is added.
	 */
	public Dimension getPreferredSize() {
		if ( isAdded ) {
			// Before a peer exists getGraphics returns null, and the bevel-only size is used.
			getSize();
			Graphics g = getGraphics();
			if ( g == null ) {
				return super.getPreferredSize();
			}
			FontMetrics fm = g.getFontMetrics();

			int width = 0;

			if ( text != null && !text.equals( "" ) ) {
				width = fm.stringWidth( text );
			}

			if ( null != g ) {
				g.dispose();
			}

			// Text size plus bevel and two pixels per side. A 40 pixel wide string with bevel 2
			// gives width 48.
			return new Dimension( (int) ( width + 2 * ( bevel + 2 ) ),
				(int) ( fm.getAscent() + fm.getDescent() + 2
						* ( bevel + 2 ) ) );
		}
		return super.getPreferredSize();
	}

	public synchronized void addNotify() {
		super.addNotify();
	}

	public synchronized void removeNotify() {
		super.removeNotify();
	}

	protected int modifyColorComponent( int value ) {
		// Shifts each channel by 127 modulo 255. White gives 127 gray; 128 gives 0.
		return ( value + 127 ) % 255;
	}

	/**
	 * Render of text appearance.
	 *
	 */
	protected void updateComponentImage() {
		super.updateComponentImage();

		if ( text == null ) {
			return;
		}

		Dimension size = this.getSize();
		Color color = super.getComponentColor();
		Color textColor;

		// A null component color is treated as white, giving gray text.
		if ( color == null ) {
			color = Color.white;
		}

		FontMetrics fm = compImageGraphics.getFontMetrics();

		fm.getHeight();
		int stringWidth = fm.stringWidth( text );

		// Centers the text horizontally: width 100 and string width 40 give x = 30.
		int x = ( size.width / 2 ) - ( stringWidth / 2 );
		// Baseline sits 4 pixels above the bottom, after descent and leading.
		int y = size.height - fm.getDescent() - fm.getLeading() - 4;

		// Will try to adjust text component color to make more contrast
		textColor = new Color( modifyColorComponent( color.getRed() ),
			modifyColorComponent( color.getGreen() ),
			modifyColorComponent( color.getBlue() ) );

		compImageGraphics.setColor( textColor );
		compImageGraphics.drawString( text, x, y );

		// Support mouse over flag
		if ( isMouseOver( ) ) {
			// Mouse-over underline, one pixel below the baseline and as wide as the text.
			compImageGraphics.drawLine( x, y + 1, x + stringWidth, y + 1 );
		}
	}
}
