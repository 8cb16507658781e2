/*
 * Wraps any Swing component as a property editor that shows it unchanged and ignores refresh
 * notifications.
 */
package lt.allerex.gmj.propertySheet;

import javax.swing.JComponent;

public class ComponentPresenter implements PropertyEditor
{
	public void refreshed() { }
	
	public JComponent component() { return(component); }

	public ComponentPresenter(JComponent component)	{ this.component = component; }
	
	private JComponent component;
}
