package com.rennovio.metasys.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.component.report.ReportView;
import com.rennovio.metasys.ui.component.trendviewer.TrendViewer;

import stubs.site.SiteServer;

/**
 * The mistakes the menu commands check for, against the stand-in (needs a display: profile gui):
 * Locate in tree of an item the server does not have says so and selects nothing; a Query report
 * with only a folder selected asks for a device first, and a cancelled choice opens no report; a
 * parameter sheet of a selection without field controllers says so and opens none; an annotation
 * the server refuses says so.
 */
public class CommandMistakesGuiTest
{
    private static SiteServer server;
    private static MetasysComponentDirector director;

    @BeforeClass
    public static void start() throws Exception
    {
        server = SiteFixture.login(ServiceMode.ONLINE);
        director = new MetasysComponentDirector();
        director.initializeMap();
        director.loadNavigationViews();
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    /** Runs the menu item on its own thread; @return the dialog it opened, closed again */
    private static JDialog dialogOf(MetasysMenuItemSpecification item) throws Exception
    {
        return dialogOf(() -> director.menuItemSelected(item));
    }

    /** Runs the job on its own thread; @return the dialog it opened, closed again */
    private static JDialog dialogOf(Runnable job) throws Exception
    {
        Thread t = new Thread(job);
        t.start();
        JDialog found = null;
        for (int i = 0; i < 100 && found == null; i++)
        {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
            {
                if (w instanceof JDialog && w.isShowing())
                {
                    found = (JDialog) w;
                }
            }
        }
        if (found != null)
        {
            final JDialog d = found;
            SwingUtilities.invokeAndWait(() -> d.dispose());
        }
        t.join(10000);
        assertFalse("the command ended", t.isAlive());
        return found;
    }

    @Test
    public void locateInTreeOfAnItemTheServerDoesNotHaveSaysSo() throws Exception
    {
        DefaultNavNodeModel gone = new DefaultNavNodeModel("site:ADS1/Programming.Gone", "Gone");
        gone.setClassId(Integer.valueOf(165));
        TrendViewer viewer = new TrendViewer(Arrays.asList((NavNode) gone));
        MetasysComponentDirector.getSelectionManager().setLastSelectedComponent(viewer);
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        tree.getTree().clearSelection();

        JDialog d = dialogOf(MetasysMenuItemSpecification.ACTION_LOCATE_IN_TREE);
        assertNotNull(d);
        assertEquals(LangStringResources.getString("locateInTree.error.title"), d.getTitle());
        assertNull(tree.getSelectedNode());
    }

    @Test
    public void anAnnotationTheServerRefusesSaysSo() throws Exception
    {
        MVEData mveData = new MVEData();
        mveData.setAnnotationText("checked the sensor");
        assertNotNull("the failure message",
                dialogOf(() -> AddAnnotationMenuCmd.sendAnnotations(mveData, "site:ADS1/Programming.Gone", new Date())));
    }

    /** Selects the first folder of the tree's first device; @return the navigation tree */
    private static NavTreeView selectFirstFolder()
    {
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        Object root = tree.getModel().getRoot();
        NavNode device = (NavNode) tree.getModel().getChild(root, 0);
        tree.handleTreeExpansion(new TreePath(new Object[] { root, device }));
        NavNode folder = (NavNode) device.getChildAt(0);
        tree.setSelectionPath(new TreePath(new Object[] { root, device, folder }));
        return tree;
    }

    @Test
    public void aReportWithOnlyAFolderSelectedAsksForADevice() throws Exception
    {
        selectFirstFolder();
        Object before = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel().getCurrentViewer();

        assertNotNull("the device choice", dialogOf(MetasysMenuItemSpecification.QUERY_ALARM_REPORT));
        Object after = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel().getCurrentViewer();
        assertFalse(after instanceof ReportView && after != before);
    }

    @Test
    public void aParameterSheetOfNoFieldControllerSaysSo() throws Exception
    {
        NavTreeView tree = selectFirstFolder();
        MetasysComponentDirector.getSelectionManager().setLastSelectedComponent(tree);

        JDialog d = dialogOf(MetasysMenuItemSpecification.VIEW_PARAMETER_SHEET_VIEWER);
        assertNotNull("the no-controllers message", d);
        assertFalse(MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel()
                .getCurrentViewer() instanceof com.rennovio.framework.ui.component.DefaultViewer
                && ((com.rennovio.framework.ui.component.DefaultViewer) MetasysComponentDirector.getDisplayFrame().getCurrentLayout()
                        .getDefaultDisplayPanel().getCurrentViewer()).getChild() instanceof com.rennovio.metasys.ui.component.rapidarchive.ParameterSheetView);
    }
}
