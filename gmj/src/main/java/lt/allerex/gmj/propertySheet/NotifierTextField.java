/*
 * Text field that reports to its owning editor whenever it gains or loses focus, so typed text is
 * committed when the user leaves the field.
 */
package lt.allerex.gmj.propertySheet;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

class NotifierTextField extends JTextField implements FocusListener
{
	/**
	 * Gaining focus also commits, which checks the current text again.
	 */
	public void focusGained(FocusEvent e) { owner.fieldChanged(); }

	public void focusLost(FocusEvent e) { owner.fieldChanged(); }

	public NotifierTextField(StringablePropertyEditor editor)
	{
		this.owner = editor;
		setEditable(true);
		setOpaque(true);
		addFocusListener(this);
	}

	private static final long serialVersionUID = 1L;

	private StringablePropertyEditor owner;
}
