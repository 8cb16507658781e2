package com.rennovio.framework.ui.component;

import javax.swing.JLabel;

/**
 * An icon in the status bar of the main window (a state the user can click on).
 */
public class StatusIconItem extends JLabel
{
    private static final long serialVersionUID = 1L;

    public StatusIconItem()
    {
        super();
    }
}
