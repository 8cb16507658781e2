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

/**
 * The Insert Object wizard, for a given class under a given folder: name, configuration read from
 * the server, summary, and finish creates the object on the site.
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
        assertEquals("AV", namePage.getObjectName());
        namePage.getNamePanel().SetValue("AV-7");
        wizard.moveTo(2);
        com.rennovio.metasys.ui.wizard.ConfigurePage configure = (com.rennovio.metasys.ui.wizard.ConfigurePage) panel.getPage(2);
        assertNotNull("the configuration view was read", configure.getObjectView());
        assertTrue(configure.getErrorText(), panel.validateItem());
        wizard.moveTo(3);
        assertTrue(wizard.finish());
        assertTrue(wizard.getRefreshTreeRequired());
        assertEquals("site:ADS1/Programming.AV-7", wizard.getNewItem().getReference());
        Node programming = ItemMonitoringAndCommandingWS.getNavView("site:ADS1/Programming", "", 0, 1, false, 0, null);
        boolean found = false;
        for (Object c : programming.getNode())
        {
            found |= "site:ADS1/Programming.AV-7".equals(((Node) c).getReference());
        }
        assertTrue(found);
        wizard.cleanUp();
    }
}
