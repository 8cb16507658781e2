/*
 * Text-field editor that converts a value to and from text through a PropertyStringer. Refreshes
 * copy the stringer's text into the field. Focus changes send the text back to the stringer, and a
 * refused value turns the field red until a value is accepted or a refresh arrives.
 */
package lt.allerex.gmj.propertySheet;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class StringablePropertyEditor implements PropertyEditor
{
	public void setStringer(PropertyStringer stringer)
	{
		this.stringer = stringer;
		this.stringer.addObserver(this);
		// The value is read at once, so subclasses that pass themselves as the stringer set their
		// provider before calling this.
		refreshed();
	}

	public void refresh() { }
	
	public void addObserver(PropertyObserver observer) { }
	
	public void refreshed()
	{
		editor.setText(stringer.getAsString());
		editor.setBackground(normalBackground);
		editor.setForeground(normalForeground);
	}

	public void fieldChanged()
	{
		try
		{
			stringer.setAsString(editor.getText());
			editor.setBackground(normalBackground);
			editor.setForeground(normalForeground);
		}
		catch(InvalidPropertyException e)
		{ editor.setBackground(Color.red); editor.setForeground(Color.black); }
	}

	public JComponent component() { return(editor); }

	public StringablePropertyEditor(PropertyStringer stringer)
	{
		// this() runs the field initializers, so the text field exists before setStringer uses it.
		this();
		setStringer(stringer);
	}

	public StringablePropertyEditor() { }
	
	private PropertyStringer stringer = null;
	private JTextField editor = new NotifierTextField(this);
	/**
	 * Colors captured at construction, used to undo the red error marking.
	 */
	private Color normalBackground = editor.getBackground();
	private Color normalForeground = editor.getForeground();
}
