/*
 * Shows a horizontal row of zero, one or two icon labels for the modified and prioritized flags of
 * an IconDataType. setDataType stores the type and calls refresh, which rebuilds the row from
 * those flags, so refresh needs a data type to have been set first.
 */
package com.rennovio.framework.ui.component.type;

import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.IconDataType;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Displays the modified and prioritized icons of an IconDataType.
 *
 *
 */
public class IconDataTypeLabel extends JPanel implements DataTypeComponent {
	/** Used to perform logging for this class. */
	private static final Logger logger = Logger.getLogger( IconDataTypeLabel.class );

	/** The layout of this panel. */
	private BoxLayout boxLayout = new BoxLayout(this, BoxLayout.X_AXIS);
	/** Index indicating that no icon should be displayed. */
	public static final int NONE = -1;
	/** Index of the modified icon. */
	public static final int MODIFIED_ICON = 0;
	/**
	 * Indices for the prioritized and unreliable icons; only the modified and prioritized icons
	 * have labels in this panel.
	 */
	public static final int PRIORITIZED_ICON = 1;
	public static final int UNRELIABLE_ICON = 2;

	private static final Icon modifiedIcon  = IconResources.getIcon("gov.modified");
	private static final Icon prioritizedIcon  = IconResources.getIcon("gov.proritized");

	/**
	 * The labels are created once and re-added on each refresh rather than rebuilt, so the borders
	 * set in jbInit stay in place.
	 */
	protected final JLabel modifiedLabel = new JLabel(modifiedIcon);
	protected final JLabel prioritizedLabel = new JLabel(prioritizedIcon);

	private IconDataType iconDataType;

	/**
	 * The constructor.
	 */
	public IconDataTypeLabel() {
		try {
			jbInit();
		}
		catch ( Exception e ) {
			logger.error( e );
		}
	} //IconDataTypeLabel()

	/**
	 * @see com.rennovio.framework.ui.component.type.DataTypeComponent#getDataType().
	 */
	public DataType getDataType() {
		return iconDataType;
	} //getDataType()

	/**
	 * @see com.rennovio.framework.ui.component.type.DataTypeComponent#setDataType(com.rennovio.framework.type.DataType).
	 */
	public void setDataType(DataType dataType, boolean enabled, boolean enAttrTypePerm) {
		// Any type other than IconDataType makes this cast throw ClassCastException.
		iconDataType = (IconDataType)dataType;
		refresh();
	} //setDataType()

	public void refresh() {
		// Clearing first means a flag that turned off drops its icon; with both flags set, the
		// modified icon sits left of the prioritized one.
		removeAll();

		if (iconDataType.isModified())
		{
			add(modifiedLabel);
		}
		if (iconDataType.isPrioritized())
		{
			add(prioritizedLabel);
		}
		// The children changed after layout, so the panel must be laid out and painted again.
		revalidate();
		repaint();
	}


	/**
	 * Initialize this component for display.
	 */
	private void jbInit() throws Exception {
		setLayout(boxLayout);
		modifiedLabel.setBorder(BorderFactory.createEmptyBorder());
		prioritizedLabel.setBorder(BorderFactory.createEmptyBorder());
	} //jbInit()

	/**
	 * JPanel's constructor calls setBackground before the label fields are assigned, so the null
	 * checks keep that early call from failing.
	 */
	public void setBackground(Color color) {
		    super.setBackground(color);
		    if(modifiedLabel != null)
		    modifiedLabel.setBackground(color);
		    if(prioritizedLabel != null)
		    prioritizedLabel.setBackground(color);
	  }


	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}
} //class
