package com.rennovio.metasys.ui.wizard.trendStudyWizard;

import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.selectInTree;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static com.rennovio.metasys.ui.wizard.WizardGui.waitClosed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.site.SiteServer;

/**
 * Insert > Trend study with a folder selected in the navigation tree: an empty name is refused; the
 * study is created in the folder with the item picked in its object list (needs a display: profile gui).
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
        SwingUtilities.invokeAndWait(() -> { });
        director.loadNavigationViews();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Test
    public void aTrendStudyOfThePickedItemIsCreatedInTheFolder() throws Exception
    {
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        TreePath path = WizardGui.pathOf(tree, "ADS1", "Programming");
        tree.setSelectionPath(path);
        Dialog d = start(() -> director.menuItemSelected(MetasysMenuItemSpecification.INSERT_TREND_STUDY));
        String next = LangStringResources.getString("Wizard.Next");
        click(d, next);
        type(d, 0, "");
        assertFalse("an empty name is refused", button(d, next).isEnabled());
        type(d, 0, "Study-2");
        click(d, next);
        selectInTree(d, "site:ADS1/Programming.AV-1");
        click(d, next);
        click(d, LangStringResources.getString("Wizard.Finish"));
        waitClosed(d);
        String objects = server.getPropertyText("site:ADS1/Programming.Study-2", 2547);
        assertNotNull("the study is at the server", objects);
        assertTrue(objects, objects.contains("site:ADS1/Programming.AV-1"));
    }
}
