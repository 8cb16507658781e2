/*
 * Binds a combo box to an Integer property that holds the selected choice's index. Provider
 * refreshes move the selection, and every selection change is written back to the provider as a
 * new Integer.
 */
package lt.allerex.gmj.propertySheet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ChoiceEditor implements PropertyEditor
{
	public void refreshed()
	{
		int x = ((Integer)provider.get()).intValue();
		editor.setSelectedIndex(x);
	}

	public void fieldChanged()
	{
		try
		{
			int index = editor.getSelectedIndex();
			// A refused index is ignored, so the combo box keeps showing the selection that was
			// made.
			provider.set(new Integer(index));
		}
		catch(InvalidPropertyException notChanged) { }
	}

	public JComponent component() { return(editor); }

	public ChoiceEditor(PropertyProvider provider, String[] choices)
	{
		this.editor = new JComboBox(choices);
		editor.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{ fieldChanged(); }
				});
		this.provider = provider;
		this.provider.addObserver(this);
		// Called last, after the listener and observer are in place, so the box starts at the
		// provider's current index.
		refreshed();
	}

	private PropertyProvider provider = null;
	private JComboBox editor;
}
