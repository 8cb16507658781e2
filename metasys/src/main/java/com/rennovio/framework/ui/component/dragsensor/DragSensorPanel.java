package com.rennovio.framework.ui.component.dragsensor;

import javax.swing.JPanel;

import com.rennovio.framework.ui.component.NavFrame;

/**
 * A panel of the display area that knows the navigation frame items are dragged from.
 */
public class DragSensorPanel extends JPanel
{
    private final NavFrame navFrame;

    public DragSensorPanel(NavFrame navFrame)
    {
        this.navFrame = navFrame;
    }

    public NavFrame getNavFrame()
    {
        return navFrame;
    }
}
