/*
 * Shows the given lines as white text on an opaque black label, returns those lines joined into
 * one string, and asks for four pixels more height than the superclass.
 */
package lt.allerex.gmj.ui;

import java.awt.Color;
import java.awt.Dimension;

import lt.selmera.swing.JTextLabel;

public class Logo extends JTextLabel {
	private static final long serialVersionUID = 1L;

	public String getInfo() {
		String s = "";
		// Every line, the last included, is followed by "\n\r"; an empty array gives "".
		for(int i = 0; i < text.length; i++)
			s = s + text[i] + "\n\r";
		return s;
	}

	public Dimension getPreferredSize() {
		Dimension dimension = super.getPreferredSize();
		// Adds 4 pixels to the preferred height and keeps the width.
		return new Dimension(dimension.width, dimension.height + 4);
	}

	public Logo(String lines[]) {
		super(lines, 3);
		// Without opacity Swing would not paint the black background.
		setOpaque(true);
		setBackground(Color.black);
		setForeground(Color.white);
	}
}
