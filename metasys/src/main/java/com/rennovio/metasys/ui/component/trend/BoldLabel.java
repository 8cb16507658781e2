package com.rennovio.metasys.ui.component.trend;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Label that uses the default label font in bold and reports its text from toString.
 */
class BoldLabel extends JLabel
{
	BoldLabel(String label)
	{
		super(label);
		// Derived from the current font so only the weight changes.
		setFont(getFont().deriveFont(Font.BOLD));
	}


	/**
	 * @return the text of the label
	 */
	public String toString()
	{
		return this.getText();
	}
}
