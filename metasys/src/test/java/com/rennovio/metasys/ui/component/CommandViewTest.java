/*
 * Checks the command view the component factory builds for two references on the class-wide online
 * site. For the AV-1 object the view loads one command, preselects it and sends it; a reply comes
 * back and the server's audit log records the send by admin. For the Programming folder no
 * commands load.
 */
package com.rennovio.metasys.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;

/**
 * The command view of an item lists the commands the server gives (through the director) and
 * sends the one picked; a folder takes none.
 */
public class CommandViewTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    @Test
    public void anObjectsCommandIsListedAndSent()
    {
        String av = "site:ADS1/Programming.AV-1";
        CommandView view = MetasysComponentFactory.instance().createCommandView(av);
        // The property id is cleared before loading, so the commands are loaded with no property
        // id set.
        view.setPropertyId(null);
        view.loadCommandData();
        assertFalse(view.isNoCommands());
        assertEquals(1, view.getCommandList().getModel().getSize());
        // The only command is already selected, so send() has something to send without a
        // selection step.
        assertEquals(0, view.getCommandList().getSelectedIndex());
        assertTrue(view.send());
        assertNotNull(view.getLastReply());
        boolean logged = false;
        for (String line : site.server().getAuditLog())
        {
            // Any command name may sit between the fixed prefix and the " to <reference>" suffix;
            // only the user and the target are checked.
            logged |= line.startsWith("admin sent command ") && line.endsWith(" to " + av);
        }
        // On failure the message prints the whole audit log.
        assertTrue(site.server().getAuditLog().toString(), logged);
    }

    @Test
    public void aFolderTakesNoCommand()
    {
        CommandView view = MetasysComponentFactory.instance().createCommandView("site:ADS1/Programming");
        view.loadCommandData();
        assertTrue(view.isNoCommands());
    }
}
