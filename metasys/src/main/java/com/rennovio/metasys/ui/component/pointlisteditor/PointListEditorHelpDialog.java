/*
 * Builds a fixed-size modal dialog that lists the point list editor's keyboard shortcuts in a
 * read-only two-column table under a bold heading. Each row pairs a localized command text with a
 * key string passed through formatShortcutForDisplay, which turns a space-separated keystroke spec
 * into an uppercase "KEY + KEY" form for display.
 */
package com.rennovio.metasys.ui.component.pointlisteditor;

import com.rennovio.framework.i18n.LangStringResources;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class PointListEditorHelpDialog extends JDialog {
	
	private static final int HELP_DIALOG_WIDTH = 425;
	private static final int HELP_DIALOG_HEIGHT = 300;
	
	private static final int HELP_DIALOG_SCROLL_WIDTH = 400;
	private static final int HELP_DIALOG_SCROLL_HEIGHT = 200;
	
	public PointListEditorHelpDialog() 
	{
		this.setTitle(LangStringResources.getString("PointListEditor.help.title"));
		this.setSize(new Dimension(HELP_DIALOG_WIDTH, HELP_DIALOG_HEIGHT));
		// Modal, so input to other windows is blocked until this is closed; DISPOSE_ON_CLOSE
		// releases the dialog's resources when it closes.
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setResizable(false);
		
		JPanel panel = new JPanel();
		
		// Shortcuts to display
		String columnNames[] = { 
				LangStringResources.getString("PointListEditor.help.shortcuts.command"),
				LangStringResources.getString("PointListEditor.help.shortcuts.keys")
		};
		 
		// command and shortcut key rows
		Object[][] data = { 
			new Object[] { 
					LangStringResources.getString("PointListEditor.add.tooltip"),
					formatShortcutForDisplay("alt P")
			},
			new Object[] { 
					LangStringResources.getString("PointListEditor.remove.tooltip"),
					formatShortcutForDisplay("DELETE")
			},
			new Object[] { 
					LangStringResources.getString("PointListEditor.add.folder.tooltip"),
					formatShortcutForDisplay("alt F")
			},
			new Object[] { 
					LangStringResources.getString("PointListEditor.add.trend.tooltip"),
					formatShortcutForDisplay("alt T")
			},
			new Object[] { 
					LangStringResources.getString("PointListEditor.add.alarm.tooltip"),
					formatShortcutForDisplay("alt A")
			},
			new Object[] { 
					LangStringResources.getString("PointListEditor.add.totalization.tooltip"),
					formatShortcutForDisplay("alt Z")
			},
			
		};
		
		JTable table = new JTable(data, columnNames);
		// Disabling the table blocks selection and editing, so it only displays the rows.
		table.setEnabled(false);
		
		JScrollPane scrollPane = new JScrollPane(table);
		// The scroll area is kept smaller than the fixed dialog size, so the table scrolls rather
		// than growing past the dialog.
		scrollPane.setPreferredSize(new Dimension(HELP_DIALOG_SCROLL_WIDTH, HELP_DIALOG_SCROLL_HEIGHT));
		
		JLabel label = new JLabel(LangStringResources.getString("PointListEditor.help.shortcuts"));
		// Derives a font with the label's own name and size, so only the weight changes to bold.
		label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
		panel.add(label);
		panel.add(scrollPane);
		
		this.add(panel);
	}
	
	/**
	 * Format our KeyStrokes for display in a human-readable fashion.
	 * The strokes are stored in the format that KeyStroke.getKeyStroke can parse (lowercase)
	 * 
	 * @param keyString The String to format
	 * @return Gives the caps-delimited keyString
	 */
	private String formatShortcutForDisplay(String keyString) {
		String[] keys = keyString.toUpperCase().split(" ");
		String formattedString = "";
		for (String key : keys) {
			// Every key, including the last, gets a trailing " + ".
			formattedString += key + " + ";
		}
		// Cuts off the trailing separator. For "alt P": "ALT P" splits to ALT and P, builds "ALT +
		// P + ", and is cut to "ALT + P"; "DELETE" becomes "DELETE".
		return formattedString.substring(0, formattedString.lastIndexOf(" + "));
	}
}
