/*
 * Base Swing panel for editors: update refreshes the editor's own fields and then its sub-editors,
 * through hooks that subclasses override.
 */
package lt.selmera.chart.beans.editors;

import javax.swing.JPanel;

public class Editor extends JPanel
{
	protected boolean updatingForm = false;
	
	public void update()
	{
		updateFields();
		updateSubeditors();
	}
	
	protected void updateFields()
	{
	}
	
	protected void updateSubeditors()
	{
	}

	public static int editingMode;	//Applies to every editor.
}
