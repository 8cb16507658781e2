/*
 * Scrollable two-column form that lays out properties in a GridBagLayout, one row per property.
 * The label sits on the left at its natural width, and the editor fills the extra width on the
 * right. Properties are appended with add, and complete must follow a batch of adds so the panel
 * is laid out again. The inner panel follows the viewport's width, so the form resizes with the
 * sheet and scrolls only vertically.
 */
package lt.allerex.gmj.propertySheet;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class PropertySheet extends JScrollPane implements PropertyManager
{
	public void removeAll()
	{
		properties.removeAllElements();
		panel.removeAll();
	}

	public void add(Property property)
	{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(3, 3, 2, 2);
		// The row index is the count of properties added so far, so removeAll clears the list as
		// well as the panel, letting new rows start at the top.
		constraints.gridy = properties.size();

		JComponent label = property.label();
		constraints.weightx = 0.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		bag.setConstraints(label, constraints);
		panel.add(label);

		JComponent editor = property.editor().component();
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		bag.setConstraints(editor, constraints);
		panel.add(editor);

		properties.addElement(property);
	}

	public void complete()
	{
		// The panel and the scroll pane are both revalidated so the viewport picks up the new
		// preferred size.
		panel.revalidate();
		revalidate();
		repaint();
	}

	public PropertySheet()
	{
		// Created in the constructor body, after the field initializers have run, so bag is
		// already set when PropertyPanel hands it to JPanel.
		panel = new PropertyPanel();
		getViewport().setView(panel);
		setBackground(panel.getBackground());
		getViewport().setBackground(panel.getBackground());
	}

	private static final long serialVersionUID = 1L;
	protected Vector<Property>properties = new Vector<Property>();
	protected JPanel panel;

	class PropertyPanel extends JPanel implements Scrollable
	{
		public Dimension getPreferredScrollableViewportSize()
		{ return(getPreferredSize()); }

		public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation,
				final int direction)
		{
			final Font font = getFont();
			// One scroll step moves by the font size in pixels, or by one pixel when no font is
			// set.
			return(font == null ? 1 : font.getSize());
		}

		/**
		 * A block scroll moves by one full visible width or height.
		 */
		public int getScrollableBlockIncrement(final Rectangle visibleRect,
				final int orientation, final int direction)
		{ return(orientation != SwingConstants.VERTICAL ? visibleRect.width : visibleRect.height); }

		public boolean getScrollableTracksViewportWidth()
		{ return(true); }

		/**
		 * Height is not tracked, so a tall form scrolls instead of being squeezed.
		 */
		public boolean getScrollableTracksViewportHeight()
		{ return(false); }

		public PropertyPanel()
		{ super(bag); }

		private static final long serialVersionUID = 1L;
	}

	GridBagLayout bag = new GridBagLayout();
}
