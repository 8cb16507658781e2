/*
 * Registers a do-nothing listener with the shared ClientPropertyManager for attribute 85 of AV-1,
 * then opens the CPM viewer through the director's menu. The first table row must show the
 * reference, "[85]" and "false" in column 3. After the listener is suspended and the viewer
 * refreshed, column 3 must read "true". The finally block removes the listener and all workers,
 * since the manager is a singleton that later tests share.
 */
package com.rennovio.framework.ui.component.valueupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;

import javax.swing.JTable;

import org.junit.Test;

import com.rennovio.framework.cpm.CPMListener;
import com.rennovio.framework.ui.component.ClientPropertyManager;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Item > CPM viewer lists what the client property manager watches; Refresh shows a suspended watch.
 */
public class CPMViewerTest
{
    @Test
    public void theWatchedAttributesAreListed() throws Exception
    {
        // A listener that ignores every event; only its registration matters for what the viewer
        // lists.
        CPMListener listener = new CPMListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
            }

            public void handleFault(String errorCode, int pollID, Object arg)
            {
            }
        };
        ClientPropertyManager cpm = ClientPropertyManager.getInstance();
        cpm.addPropertyChangeListener("site:ADS1/Programming.AV-1", 85, listener);
        try
        {
            MetasysComponentDirector director = new MetasysComponentDirector();
            director.initializeMap();
            // Selecting this menu item must place a QueryUI.CPMViewer as the current viewer of the
            // default display panel in the display frame's current layout, which is where the next
            // lines look for it.
            director.menuItemSelected(MetasysMenuItemSpecification.CPM_VIEWER);
            DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
            assertTrue(panel.getCurrentViewer() instanceof QueryUI.CPMViewer);
            QueryUI.CPMViewer viewer = (QueryUI.CPMViewer) panel.getCurrentViewer();
            JTable rows = WizardGui.find(viewer, JTable.class, null);
            assertEquals("site:ADS1/Programming.AV-1", rows.getValueAt(0, 0));
            assertEquals("[85]", rows.getValueAt(0, 1));
            assertEquals("false", rows.getValueAt(0, 3));

            cpm.suspendPropertyChangeListener("site:ADS1/Programming.AV-1", listener);
            // Refresh reloads the manager's state into the same table object, so the row already
            // found can be checked again.
            viewer.refresh();
            assertEquals("true", rows.getValueAt(0, 3));
        }
        finally
        {
            cpm.removePropertyChangeListener("site:ADS1/Programming.AV-1", listener);
            cpm.removeAllWorkers();
        }
    }
}
