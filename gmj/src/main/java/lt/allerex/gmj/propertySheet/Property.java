package lt.allerex.gmj.propertySheet;

import javax.swing.JComponent;

/**
 * One row of a property sheet: its label and its editor.
 */
public interface Property
{
	JComponent label();

	PropertyEditor editor();
}
