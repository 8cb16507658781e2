/*
 * Builds ObjectWizard objects directly, without a dialog. Each test steps through the pages with
 * moveTo, fills in the name page and finishes. It then reads the parent's navigation view from the
 * server and looks among its children for the new item's reference. The first test makes an object
 * in the Programming folder of a site running online. The second starts at the Metasys server type
 * page, where the trend study class must be refused and a server class accepted. It then checks
 * that the created VMS1 has a server device class id. Both tests call cleanUp when done.
 */
package com.rennovio.metasys.ui.wizard.objectWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.domain.getnavview.Node;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.wizard.NamePage;
import com.rennovio.metasys.ui.wizard.trendStudyWizard.TrendStudyWizardDataPanel;
import com.rennovio.metasys.util.NodeUtil;

/**
 * The Insert Object wizard, for a given class under a given folder: name, configuration read from
 * the server, summary, and finish creates the object on the site; Insert > Metasys server offers the
 * site's server classes (no trend study) and makes a server.
 */
public class ObjectWizardTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    @Test
    public void anObjectIsNamedConfiguredAndCreated() throws Exception
    {
        DefaultNavNodeModel folder = new DefaultNavNodeModel("site:ADS1/Programming", "Programming");
        ObjectWizard wizard = new ObjectWizard(Boolean.FALSE, 0, Integer.valueOf(165), "AV", Boolean.FALSE, folder, "Programming");
        // steps: 0 welcome, 1 name, 2 configure, 3 summary
        assertEquals(3, wizard.getModel().getLastStep());
        wizard.moveTo(1);
        ObjectWizardDataPanel panel = (ObjectWizardDataPanel) wizard.getCenterPanel();
        com.rennovio.metasys.ui.wizard.NamePage namePage = (com.rennovio.metasys.ui.wizard.NamePage) panel.getPage(1);
        // The name page starts with the name "AV" given to the constructor, before the test types
        // its own.
        assertEquals("AV", namePage.getObjectName());
        namePage.getNamePanel().SetValue("AV-7");
        wizard.moveTo(2);
        com.rennovio.metasys.ui.wizard.ConfigurePage configure = (com.rennovio.metasys.ui.wizard.ConfigurePage) panel.getPage(2);
        assertNotNull("the configuration view was read", configure.getObjectView());
        // The configure page's error text is the failure message, so a rejected configuration
        // shows why.
        assertTrue(configure.getErrorText(), panel.validateItem());
        wizard.moveTo(3);
        // finish must report success and ask for a tree refresh. The new item's reference is then
        // the folder reference joined to the typed name.
        assertTrue(wizard.finish());
        assertTrue(wizard.getRefreshTreeRequired());
        assertEquals("site:ADS1/Programming.AV-7", wizard.getNewItem().getReference());
        // Reads the folder's children back from the server, so the test checks that the object
        // exists there, not only that the wizard reports it.
        Node programming = ItemMonitoringAndCommandingWS.getNavView("site:ADS1/Programming", "", 0, 1, false, 0, null);
        boolean found = false;
        for (Object c : programming.getNode())
        {
            found |= "site:ADS1/Programming.AV-7".equals(((Node) c).getReference());
        }
        assertTrue(found);
        wizard.cleanUp();
    }

    @Test
    public void aMetasysServerIsMadeOfAServerClassAndNoTrendStudyIsOffered() throws Exception
    {
        DefaultNavNodeModel ads = new DefaultNavNodeModel("site:ADS1", "ADS1");
        ObjectWizard wizard = new ObjectWizard(Boolean.TRUE, ObjectWizardSelectType.TYPE_METASYS_SERVER, null, null, Boolean.FALSE, ads, "ADS1");
        // steps: 0 welcome, 1 type, 2 name, 3 configure, 4 summary
        wizard.moveTo(1);
        ObjectWizardDataPanel panel = (ObjectWizardDataPanel) wizard.getCenterPanel();
        ObjectWizardSelectType types = (ObjectWizardSelectType) panel.getPage(1);
        // setClassSelection returns false for a class the type page does not offer, here the trend
        // study class.
        assertFalse("a trend study is offered as a server", types.setClassSelection(TrendStudyWizardDataPanel.TREND_STUDY_CLASS, null));
        assertTrue(types.setClassSelection(425, null));
        wizard.moveTo(2);
        ((NamePage) panel.getPage(2)).getNamePanel().SetValue("VMS1");
        // The configure and summary pages are passed with nothing entered on them.
        wizard.moveTo(3);
        wizard.moveTo(4);
        assertTrue(wizard.finish());
        Node server = null;
        for (Object c : ItemMonitoringAndCommandingWS.getNavView("site:ADS1", "", 0, 1, false, 0, null).getNode())
        {
            // Keeps the child whose reference matches the server path, and stays null if none
            // does.
            server = "site:ADS1/VMS1".equals(((Node) c).getReference()) ? (Node) c : server;
        }
        // NodeUtil decides from the class id alone whether the created item counts as a server
        // device.
        assertTrue(NodeUtil.isServerDevice(server.getClassId()));
        wizard.cleanUp();
    }
}
