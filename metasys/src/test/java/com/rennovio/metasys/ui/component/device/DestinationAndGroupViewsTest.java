/*
 * Builds printer, e-mail and group views through MetasysComponentFactory and loads them with
 * prepareForShow. Each test then edits in edit mode, saves, and reads the server's property text
 * to see whether the save reached it. A refused save leaves the view in edit mode and the server
 * unchanged. The server lives for the whole class, so a saved edit stays in place for the tests
 * that run after it.
 */
package com.rennovio.metasys.ui.component.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.email.EmailView;
import com.rennovio.metasys.ui.component.group.GroupView;
import com.rennovio.metasys.ui.component.printer.PrinterView;

/**
 * The printer destinations and group members views read the stand-in's lists through the
 * director and the get-view commands, save an edit that reads back, and refuse a
 * repeated destination name, an e-mail address of the wrong form or a repeated group member.
 */
public class DestinationAndGroupViewsTest
{
    private static final String ADS = "site:ADS1";
    private static final String GROUP = "site:ADS1/Programming.Group-1";
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    @Test
    public void printerDestinationIsAddedAndARepeatedNameRefused()
    {
        PrinterView view = (PrinterView) MetasysComponentFactory.instance().createPrinterView(new ViewDefinition(ADS, 185, 49, null));
        view.prepareForShow();
        AbstractDestinationsModel model = (AbstractDestinationsModel) view.getModel();
        // The server starts with two printer destinations, LPT1 first.
        assertEquals(2, model.getDestinationsListModel().getSize());
        assertEquals("LPT1", model.getDestinationsListModel().getElementAt(0).getLabel());

        view.setEditMode(true);
        view.getModel().addDestination();
        // After addDestination, the config model belongs to the new destination; column 1 of row 0
        // holds its name.
        DestinationGOVModel added = view.getModel().getDestinationConfigModel();
        added.setValueAt("LPT1", 0, 1);
        // LPT1 is already taken, so the save is refused.
        view.save();
        assertTrue(view.isInEditMode());
        assertFalse(site.server().getPropertyText(ADS, 32621).contains("Lab Printer"));

        // The same config model is renamed, so the retry reuses the added destination rather than
        // adding another.
        added.setValueAt("Lab Printer", 0, 1);
        view.save();
        assertFalse(view.isInEditMode());
        assertTrue(site.server().getPropertyText(ADS, 32621).contains("Lab Printer"));
        // The model is read from the view again after the save instead of using the earlier
        // reference; the list grows from 2 to 3 and the new name is last.
        model = (AbstractDestinationsModel) view.getModel();
        assertEquals(3, model.getDestinationsListModel().getSize());
        assertEquals("Lab Printer", model.getDestinationsListModel().getElementAt(2).getLabel());
    }

    @Test
    public void anEmailAddressOfTheWrongFormIsRefused()
    {
        EmailView view = (EmailView) MetasysComponentFactory.instance().createEmailView(new ViewDefinition(ADS, 185, 47, null));
        view.prepareForShow();
        view.setEditMode(true);
        // This address has no @ sign, so the save is refused and nothing reaches the server.
        view.getModel().getDestinationConfigModel().setValueAt("operator at site", 0, 1);
        view.save();
        assertTrue(view.isInEditMode());
        assertFalse(site.server().getPropertyText(ADS, 32622).contains("operator at site"));
        view.getModel().getDestinationConfigModel().setValueAt("desk@site.local", 0, 1);
        view.save();
        assertTrue(site.server().getPropertyText(ADS, 32622).contains("desk@site.local"));
    }

    @Test
    public void groupMemberIsAddedAndARepeatedOneRefused()
    {
        GroupView view = (GroupView) MetasysComponentFactory.instance().createGroupView(new ViewDefinition(GROUP, 191, 43, null));
        view.prepareForShow();
        assertEquals(1, view.getTableModel().getRowCount());
        assertEquals("AV-1", view.getTableModel().getValueAt(0, 0));

        view.setEditMode(true);
        // Adding a reference already in the group, or the group itself, returns false and adds
        // nothing.
        assertFalse(view.addMember("site:ADS1/Programming.AV-1", "AV-1"));
        assertFalse(view.addMember(GROUP, "Group-1"));
        assertTrue(view.addMember("site:ADS1/Programming.BV-1", "BV-1"));
        view.save();
        assertTrue(site.server().getPropertyText(GROUP, 53).contains("BV-1"));
        // The one original row stays first, so the added member lands at row 1.
        assertEquals(2, view.getTableModel().getRowCount());
        assertEquals("site:ADS1/Programming.BV-1", view.getTableModel().getMemberReference(1));
    }
}
