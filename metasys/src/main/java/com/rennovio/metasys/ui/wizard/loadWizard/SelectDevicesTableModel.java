package com.rennovio.metasys.ui.wizard.loadWizard;

import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.DefaultTableModel;

/**
 * The devices chosen for an upgrade or patch: icon, name, class, current version, version to load,
 * and (hidden, last) the device's navigation node. Only the version to load may be edited.
 */
public class SelectDevicesTableModel extends DefaultTableModel
{
    private static final long serialVersionUID = 1L;

    private static final int ICON_COLUMN = 0;
    private static final int UPDATE_COLUMN = 4;
    private static final int NAV_NODE_COLUMN = 5;

    /** @return the navigation node of a row's device */
    public DefaultNavNodeModel getNavNodeModel(int row)
    {
        return (DefaultNavNodeModel) ((Vector<?>) getDataVector().get(row)).get(NAV_NODE_COLUMN);
    }

    /** @return true when a row holds the device */
    public boolean contains(NavNode device)
    {
        for (int i = 0; i < getRowCount(); i++)
        {
            if (getNavNodeModel(i).getReference().equals(device.getReference()))
            {
                return true;
            }
        }
        return false;
    }

    /** @return true when one of the devices is its site's director */
    public boolean containsSiteDirector()
    {
        for (int i = 0; i < getRowCount(); i++)
        {
            if (getNavNodeModel(i).isSiteDevice())
            {
                return true;
            }
        }
        return false;
    }

    public Class<?> getColumnClass(int column)
    {
        return column == ICON_COLUMN ? Icon.class : Object.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        return column == UPDATE_COLUMN;
    }
}
