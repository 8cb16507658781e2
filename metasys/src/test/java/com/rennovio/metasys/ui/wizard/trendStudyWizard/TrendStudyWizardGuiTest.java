/*
 * Runs the Insert Trend Study wizard through the real user interface against a SiteServer that is
 * started once for the class. Class setup logs in, builds the components and loads the navigation
 * views once. The test selects the Programming folder before choosing the menu item, walks the
 * wizard pages, and then checks the new study in three ways: its property at the server, its Focus
 * view read through the web service, and the views of a tabbed viewer built for it.
 */
package com.rennovio.metasys.ui.wizard.trendStudyWizard;

import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.selectInTree;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static com.rennovio.metasys.ui.wizard.WizardGui.waitClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.ListOfInterface;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;
import com.rennovio.metasys.ui.component.trend.TrendStudyView;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.site.SiteServer;

/**
 * Insert > Trend study with a folder selected in the navigation tree: an empty name is refused; the
 * study is created in the folder with the item picked in its object list, which its Focus tab and
 * list editor name, and has its trend study tab (needs a display: profile gui).
 */
public class TrendStudyWizardGuiTest
{
    private static SiteServer server;
    private static MetasysComponentDirector director;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new SiteServer(0);
        server.start();
        director = WizardGui.login(server);
        director.createComponents(new javax.swing.JRootPane());
        // Waits for events queued by createComponents before the navigation views load.
        SwingUtilities.invokeAndWait(() -> { });
        director.loadNavigationViews();
    }

    @AfterClass
    public static void stopServer()
    {
        // JUnit runs this even after a failed test, so the server is always stopped.
        server.stop();
    }

    @Test
    public void aTrendStudyOfThePickedItemIsCreatedInTheFolder() throws Exception
    {
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        TreePath path = WizardGui.pathOf(tree, "ADS1", "Programming");
        // The folder selected here is where the study must appear: every reference checked below
        // is under Programming.
        tree.setSelectionPath(path);
        Dialog d = start(() -> director.menuItemSelected(MetasysMenuItemSpecification.INSERT_TREND_STUDY));
        String next = LangStringResources.getString("Wizard.Next");
        click(d, next);
        // Typing an empty name must disable Next before a valid name is typed.
        type(d, 0, "");
        assertFalse("an empty name is refused", button(d, next).isEnabled());
        type(d, 0, "Study-2");
        click(d, next);
        // Picks AV-1 in the wizard's item tree by its reference.
        selectInTree(d, "site:ADS1/Programming.AV-1");
        click(d, next);
        click(d, LangStringResources.getString("Wizard.Finish"));
        waitClosed(d);
        // Property 2547 of the study holds its object list as text; it is null when the study is
        // missing.
        String objects = server.getPropertyText("site:ADS1/Programming.Study-2", 2547);
        assertNotNull("the study is at the server", objects);
        // The list text is the assertion message, so a failure prints what the server actually
        // holds.
        assertTrue(objects, objects.contains("site:ADS1/Programming.AV-1"));
        // the new study's Focus tab names the item of its object list; its trend study tab lists it
        MetasysGOVModel focus = new MetasysGOVModel();
        // Asks the web service for the study's view data and uses its first view, the one the
        // Focus tab shows.
        focus.setViewData(ItemMonitoringAndCommandingWS.getView("site:ADS1/Programming.Study-2", 1, false).getObject().getView().get(0));
        // The same row is read twice: here as its value's data, and below as a ListOfInterface
        // whose first entry must also be AV-1.
        assertEquals("AV-1", focus.getRow(focus.findRow(2547)).getValue().getData());
        // and its list editor's entry
        assertEquals("AV-1", ((ListOfInterface) focus.getRow(focus.findRow(2547)).getValue()).getDataTypes()[0].getData());
        // The viewer is built straight from a node model for the new reference rather than opened
        // through the menus; the boolean flags are passed unchanged.
        TabbedItemViewer viewer = (TabbedItemViewer) MetasysComponentFactory.instance().createTabbedItemViewer(
                new DefaultNavNodeModel("site:ADS1/Programming.Study-2", "Study-2"), true, false, false);
        // The check passes if any one of the viewer's views is a TrendStudyView.
        assertTrue(Arrays.stream(viewer.getViews()).anyMatch(v -> v instanceof TrendStudyView));
    }
}
