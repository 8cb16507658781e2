/*
 * A property row that acts as its own editor and shows a section heading. The label column holds
 * the heading text, and the editor column holds one or more column captions, all in white on gray.
 */
package lt.allerex.gmj.propertySheet;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Header implements Property, PropertyEditor
{
	public JComponent label()
	{
		JLabel label = new JLabel(this.label, JLabel.CENTER);
		label.setForeground(Color.white);
		label.setBackground(Color.gray);
		label.setOpaque(true);
		return(label);
	}

	public PropertyEditor editor() { return(this); }

	/**
	 * Headings hold no value, so refresh notifications are ignored.
	 */
	public void refreshed() { }

	public JComponent component()
	{
		// A new panel is built on each call.
		JPanel panel = new JPanel();
		// One row with a cell for each caption; three captions give three cells of equal width.
		panel.setLayout(new GridLayout(1, labels.length));
		for(int i = 0; i < labels.length; i++)
		{
			JLabel label = new JLabel(labels[i], JLabel.CENTER);
			label.setForeground(Color.white);
			label.setBackground(Color.gray);
			label.setOpaque(true);
			panel.add(label, i);
		}
		return(panel);
	}

	public Header(String label, String imageLabel)
	{
		this.label = label;
		labels = new String[1];
		labels[0] = imageLabel;
	}

	public Header(String label, String[] imageLabels)
	{ this.label = label; labels = imageLabels; }

	private String label;
	private String labels[];
}
