/*
 * Runs the Trunk Utilities wizard twice, first to back up and then to download, against a
 * SiteServer and an MS/TP router stub that holds two controllers' configurations. The shared run
 * helper walks the pages in a fixed order: action, connection type, the two controllers chosen in
 * the tree, router address and port, then the summary. It also checks that the connection type's
 * description is showing and that the summary heading is the localized key formatted with 2. The
 * test then checks the archive queue and the stored backup, changes FC-1 at the router, and checks
 * that the download puts the archived text back.
 */
package com.rennovio.metasys.ui.wizard.trunkUtilities;

import static com.rennovio.metasys.ui.wizard.WizardGui.button;
import static com.rennovio.metasys.ui.wizard.WizardGui.click;
import static com.rennovio.metasys.ui.wizard.WizardGui.selectInTree;
import static com.rennovio.metasys.ui.wizard.WizardGui.start;
import static com.rennovio.metasys.ui.wizard.WizardGui.type;
import static com.rennovio.metasys.ui.wizard.WizardGui.waitClosed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.router.MstpRouter;
import stubs.site.SiteServer;

/**
 * Tools > Trunk utilities describes the connection type chosen, and backs up field controllers through
 * an MS/TP router (the router's address is the mapGatewayAddress setting, this machine) into the
 * site's archive, and restores them from it; the
 * router page refuses an address that is not an IP address; the summary's heading tells what is done
 * to how many controllers (needs a display: profile gui).
 */
public class TrunkUtilitiesWizardGuiTest
{
    private static SiteServer server;
    private static MstpRouter router;
    private static MetasysComponentDirector director;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // The property is set before the client logs in, so the router address it reads is this
        // machine.
        System.setProperty("mapGatewayAddress", "127.0.0.1");
        server = new SiteServer(0);
        server.start();
        // The router's actual port is read later through getPort and typed into the router page.
        router = new MstpRouter(0, 65001);
        // Each controller's configuration text is what the backup must archive; FC-1's text is
        // compared after each run.
        router.addController("FC-1", "FC-1 setpoints 72");
        router.addController("FC-2", "FC-2 setpoints 68");
        router.start();
        director = WizardGui.login(server);
    }

    @AfterClass
    public static void stopServer()
    {
        // The router is stopped before the server, the reverse of the order they were started in.
        router.stop();
        server.stop();
    }

    /**
     * The action is the resource key of the wizard action to click; summaryKey is the key of the
     * heading the summary page must show.
     */
    private static void run(String action, String summaryKey) throws Exception
    {
        Dialog d = start(new Runnable() { public void run()
        {
            director.menuItemSelected(MetasysMenuItemSpecification.TOOLS_TRUNK_UTILITIES);
        } });
        String next = LangStringResources.getString("Wizard.Next");
        click(d, next);
        click(d, LangStringResources.getString(action));
        click(d, LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.MstpRouter"));
        // the connection type's description shows
        boolean described = false;
        for (Component c : WizardGui.all(d, new ArrayList<Component>()))
        {
            described |= c instanceof JTextArea && c.isShowing()
                    && LangStringResources.getString("wizard.TrunkUtilities.Action.ConnectionTypeLabel.MstpRouter.Description").equals(((JTextArea) c).getText());
        }
        assertTrue("the connection type is described", described);
        click(d, next);
        // Both controllers are picked, which is why the summary heading is formatted with 2.
        selectInTree(d, "site:ADS1/MSTP1.FC-1", "site:ADS1/MSTP1.FC-2");
        click(d, next);
        // the router page: IP address, UDP port, network number
        type(d, 0, "300.1.2");
        assertFalse("a bad router address is refused", button(d, next).isEnabled());
        type(d, 0, "127.0.0.1");
        // Field 1 takes the router's UDP port; the network number field keeps its value.
        type(d, 1, String.valueOf(router.getPort()));
        click(d, next);
        // the summary's heading tells what is done to the 2 controllers
        String heading = LangStringResources.getString(summaryKey);
        // If the key is missing, the lookup returns the MISSING_RESOURCE marker, and the heading
        // comparison below would test nothing.
        assertFalse(summaryKey, heading.equals(LangStringResources.MISSING_RESOURCE));
        boolean shown = false;
        for (Component c : WizardGui.all(d, new ArrayList<Component>()))
        {
            // MessageFormat fills the heading's first argument with 2, the number of controllers
            // selected.
            shown |= c instanceof JTextArea && MessageFormat.format(heading, 2).equals(((JTextArea) c).getText());
        }
        assertTrue(shown);
        click(d, LangStringResources.getString("Wizard.Finish"));
        waitClosed(d);
    }

    @Test
    public void controllersAreBackedUpThroughTheRouterAndRestored() throws Exception
    {
        run("wizard.TrunkUtilities.Action.BackupLabel", "wizard.TrunkUtilities.Summary.Backup");
        // The first queue entry records the upload of both controllers and must end in done.
        String archive = server.getArchiveService().getDevices().getActionQ().get(0);
        assertTrue(archive, archive.startsWith("Upload site:ADS1 [site:ADS1/MSTP1.FC-1, site:ADS1/MSTP1.FC-2]: done"));
        // The archive must hold FC-1's text exactly as the router served it.
        assertEquals("FC-1 setpoints 72", server.getArchiveService().getDevices().getBackup("", "site:ADS1/MSTP1.FC-1"));

        // FC-1 is given new text at the router so the download has an effect to show; afterwards
        // the router must hold the archived text again.
        router.addController("FC-1", "FC-1 changed");
        run("wizard.TrunkUtilities.Action.DownloadLabel", "wizard.TrunkUtilities.Summary.Apply");
        assertEquals("FC-1 setpoints 72", router.getConfiguration("FC-1"));
        // The download adds a second queue entry after the upload.
        assertEquals(2, server.getArchiveService().getDevices().getActionQ().size());
    }
}
