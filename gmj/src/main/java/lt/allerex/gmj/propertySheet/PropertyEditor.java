package lt.allerex.gmj.propertySheet;

import javax.swing.JComponent;

/**
 * The component of a sheet row that shows and edits the value.
 */
public interface PropertyEditor extends PropertyObserver
{
	JComponent component();
}
