/*
 * Drives the trend viewer the way the menu does, with no direct construction. The class rule
 * starts an online site for the class; the test builds a director, loads its navigation views and
 * takes the selected navigation tree. `open` then selects a node, fires the View > Trend viewer
 * menu item and pulls the `TrendViewer` out of the default display panel's current viewer. It
 * polls the viewer's status label until the answer arrives, so the assertions see the finished
 * table and status text. The same director and tree are reused for the second node.
 */
package com.rennovio.metasys.ui.component.trendviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * View > Trend viewer against the stand-in server: for the point selected in the navigation tree
 * it shows the samples of the point's trend log; for an item that has no trend it says so.
 */
public class TrendViewerTest
{
    /**
     * JUnit applies the class rule once around all tests of the class, so the site stays up for
     * the whole test.
     */
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    /**
     * Depth-first walk that adds each match before descending into it, so an outer component
     * precedes the ones nested in it; `c` itself is never added, and the caller's list is both
     * filled and returned.
     */
    private static <T> List<T> find(Container c, Class<T> type, List<T> found)
    {
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }
            if (child instanceof Container)
            {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /** @return the viewer's status line (under the item list and the samples) */
    private static JLabel status(TrendViewer viewer)
    {
        // Only the viewer's direct children are scanned, and the first `JLabel` among them wins;
        // nested labels are not considered.
        for (Component c : viewer.getComponents())
        {
            if (c instanceof JLabel)
            {
                return (JLabel) c;
            }
        }
        return null;
    }

    /** @return the viewer the menu item opened for the node, once the server answered */
    private static TrendViewer open(MetasysComponentDirector director, NavTreeView tree, TreePath path) throws Exception
    {
        // The selection must be set first, because the menu item opens the viewer for whatever
        // node is selected at that moment.
        tree.setSelectionPath(path);
        director.menuItemSelected(MetasysMenuItemSpecification.VIEW_TREND_VIEWER);
        // The viewer appears in the default display panel of the current layout; the casts expect
        // a `DefaultViewer` whose child is the `TrendViewer`.
        DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
        TrendViewer viewer = (TrendViewer) ((DefaultViewer) panel.getCurrentViewer()).getChild();
        final JLabel status = status(viewer);
        final String[] text = new String[1];
        // Polls at most 100 times with 100 ms sleeps, about 10 s in all, reading the label on the
        // event thread. It stops once the text no longer starts with "Reading". After a timeout it
        // still returns the viewer, and the later assertions report the status text.
        for (int i = 0; i < 100; i++)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> text[0] = status.getText());
            if (!text[0].startsWith("Reading"))
            {
                break;
            }
        }
        return viewer;
    }

    @Test
    public void theSelectedPointsTrendSamplesShowAndAnItemWithoutTrendSaysSo() throws Exception
    {
        // The navigation frame's selected view is read only after the navigation views are loaded.
        MetasysComponentDirector director = new MetasysComponentDirector();
        director.initializeMap();
        director.loadNavigationViews();
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        // `pathOf` expands each level on the way down, so the AV-1 node exists in the model before
        // it is selected.
        TreePath path = WizardGui.pathOf(tree, "ADS1", "Programming", "AV-1");

        TrendViewer viewer = open(director, tree, path);
        assertEquals("site:ADS1/Programming.AV-1", viewer.getSelectedData("SELECTED_OBJ_REF"));
        // The first table in depth-first order is taken as the samples table.
        JTable samples = find(viewer, JTable.class, new ArrayList<JTable>()).get(0);
        assertTrue(status(viewer).getText(), samples.getRowCount() > 0);
        assertTrue(String.valueOf(samples.getValueAt(0, 1)), String.valueOf(samples.getValueAt(0, 1)).startsWith("72"));

        // The parent path is the Programming folder node, which has no trend; the viewer for it
        // must show an empty table and a "No trend" status.
        viewer = open(director, tree, path.getParentPath());
        assertEquals(0, find(viewer, JTable.class, new ArrayList<JTable>()).get(0).getRowCount());
        String status = status(viewer).getText();
        assertTrue(status, status.contains("No trend"));
    }
}
