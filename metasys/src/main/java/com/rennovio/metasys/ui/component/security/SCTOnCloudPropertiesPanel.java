package com.rennovio.metasys.ui.component.security;

import javax.swing.JDialog;

/**
 * The properties dialog for a cloud deployment in configuration mode: the role's views tab is left
 * out (the configuration tool keeps no navigation views there).
 */
public class SCTOnCloudPropertiesPanel extends PropertiesPanel
{
    private static final long serialVersionUID = 1L;

    public SCTOnCloudPropertiesPanel(JDialog owner, boolean isRole)
    {
        super(owner, isRole);
        if (isRole && tabs.getTabCount() > 2)
        {
            tabs.setEnabledAt(2, false);
        }
    }
}
