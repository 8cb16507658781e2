package com.rennovio.framework.ui.component.event;

import java.util.EventObject;

/**
 * Asks the director to open the viewer of a node, in the default panel or in a given one
 * (1-based; -1 = the active panel).
 */
public class OpenViewerEvent extends EventObject
{
    private Integer displayPanelNum;

    public OpenViewerEvent(Object source)
    {
        super(source);
    }

    public OpenViewerEvent(Object source, Integer displayPanelNum)
    {
        super(source);
        this.displayPanelNum = displayPanelNum;
    }

    public Integer getDisplayPanelNum()
    {
        return displayPanelNum;
    }
}
