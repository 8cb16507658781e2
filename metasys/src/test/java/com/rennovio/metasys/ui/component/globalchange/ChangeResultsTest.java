/*
 * Opens the change results through a freshly initialized director and checks the viewer in the
 * default display panel. The results log is a shared instance, filled before the menu command and
 * emptied at the end, so the entry added here is the list's first element.
 */
package com.rennovio.metasys.ui.component.globalchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JList;

import org.junit.Test;

import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.component.globalchange.resultlog.GCResultsLogImp;
import com.rennovio.metasys.ui.component.globalchange.resultsviewer.ResultsViewer;

/**
 * View > Change results opens the results of the session's global changes in the display panel,
 * once: asked again while shown, the same viewer stays.
 */
public class ChangeResultsTest
{
    /**
     * Depth-first search for the first JList below the container; the result is null when none is
     * found.
     */
    private static JList<?> list(Container c)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof JList)
            {
                return (JList<?>) child;
            }
            if (child instanceof Container && list((Container) child) != null)
            {
                return list((Container) child);
            }
        }
        return null;
    }

    @Test
    public void theSessionsResultsShowOnce()
    {
        GCResultsLogImp.getInstance().add("Present value of AV-1 written");
        MetasysComponentDirector director = new MetasysComponentDirector();
        director.initializeMap();
        // The director is initialized with initializeMap before any menu command is sent to it.
        director.menuItemSelected(MetasysMenuItemSpecification.VIEW_CHANGE_RESULTS);
        DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
        assertTrue(panel.getCurrentViewer() instanceof ResultsViewer);
        ResultsViewer viewer = (ResultsViewer) panel.getCurrentViewer();
        assertEquals("Present value of AV-1 written", list(viewer).getModel().getElementAt(0));

        director.menuItemSelected(MetasysMenuItemSpecification.VIEW_CHANGE_RESULTS);
        assertSame(viewer, panel.getCurrentViewer());
        // The log is shared, so it is emptied to keep this entry out of other tests; a failed
        // assertion above skips this step.
        GCResultsLogImp.getInstance().removeAll();
    }
}
