/*
 * Lays out two or three existing editors side by side in equal-width cells, in the order min, x,
 * max, as a single editor. It holds no value of its own, so it ignores refresh notifications; each
 * inner editor updates itself.
 */
package lt.allerex.gmj.propertySheet;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class RangeEditor implements PropertyEditor
{
	public void refreshed() { }
	
	public JComponent component() { return(panel); }

	public RangeEditor(PropertyEditor min, PropertyEditor x, PropertyEditor max)
	{
		this.min = min; this.x = x; this.max = max;
		panel = new JPanel();
		panel.setLayout(new GridLayout(1, 3));
		panel.add(this.min.component());
		panel.add(this.x.component());
		panel.add(this.max.component());
	}

	public RangeEditor(PropertyEditor min, PropertyEditor max)
	{
		// Two-bound form: x stays null and the grid has two columns.
		this.min = min; this.x = null ; this.max = max;
		panel = new JPanel();
		panel.setLayout(new GridLayout(1, 2));
		panel.add(this.min.component());
		panel.add(this.max.component());
	}

	private PropertyEditor min;
	private PropertyEditor x;
	private PropertyEditor max;
	private JPanel panel;
}
