/*
 * Basic property row that pairs a left-aligned text label with an editor. The protected
 * constructor leaves the editor null so a subclass can supply it later through setEditor.
 */
package lt.allerex.gmj.propertySheet;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SimpleProperty implements Property
{
	protected void setEditor(PropertyEditor editor) { this.editor = editor; }

	public JComponent label()
	{
		// A new label is built on each call.
		JLabel label = new JLabel(this.label, JLabel.LEFT);
		return(label);
	}

	public PropertyEditor editor() { return(editor); }

	public SimpleProperty(String label, PropertyEditor editor)
	{ this.label = label; this.editor = editor; }

	protected SimpleProperty(String label)
	{ this.label = label; this.editor = null; }

	protected PropertyEditor editor;
	protected String label;
}
