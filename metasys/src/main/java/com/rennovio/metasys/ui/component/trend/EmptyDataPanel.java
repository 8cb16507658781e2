/*
 * Panel showing a bold, localized message that there is no data.
 */
package com.rennovio.metasys.ui.component.trend;

import com.rennovio.framework.i18n.LangStringResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class EmptyDataPanel extends JPanel
{
	EmptyDataPanel()
	{
		setLayout(new BorderLayout());
		JPanel empty = new JPanel();
		// The inner panel, with its default FlowLayout, sits at WEST so the label keeps its
		// preferred size on the left instead of being stretched.
		add(empty, BorderLayout.WEST);
		empty.add(setBoldFont(new JLabel(LangStringResources.getString("trendstudy.data.display.none"))));

	}

	private Component setBoldFont(Component component)
	{
		Font f = component.getFont();
		f = f.deriveFont(Font.BOLD);

		component.setFont(f);

		return component;
	}
}
