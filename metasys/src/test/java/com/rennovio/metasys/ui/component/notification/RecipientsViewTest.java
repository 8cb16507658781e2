/*
 * Builds the recipients view through the component factory, then checks its table model and the
 * rendered row text. It then edits: setEditMode and load come before addRecipient, whose boolean
 * result tells whether the recipient was taken. save writes to the server and ends edit mode.
 */
package com.rennovio.metasys.ui.component.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

/**
 * The recipients view of a notification object shows the stand-in's recipients
 * (RecipientsViewModel), saves an added one that reads back and refuses one already listed.
 */
public class RecipientsViewTest
{
    private static final String NOTIFICATION = "site:ADS1/Programming.Notification-1";
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    @Test
    public void recipientIsAddedAndARepeatedOneRefused()
    {
        RecipientsView view = (RecipientsView) MetasysComponentFactory.instance().createNotificationRecipientsView(
                new ViewDefinition(NOTIFICATION, 189, 54, null));
        view.prepareForShow();
        assertEquals(1, view.getTableModel().getRowCount());
        assertEquals("ADS1, 1", RecipientRenderer.text(view.getTableModel().getObjectRow(0)));

        view.setEditMode(true);
        view.load();
        // site:ADS1 is the recipient already shown in row 0, so adding it again returns false.
        assertFalse(view.addRecipient("site:ADS1", "ADS1"));
        assertTrue(view.addRecipient("site:ADS1/Programming.AV-1", "AV-1"));
        view.save();
        assertFalse(view.isInEditMode());
        // The saved list is read back from the server's property 102 as text.
        assertTrue(site.server().getPropertyText(NOTIFICATION, 102).contains("Programming.AV-1"));
        assertEquals(2, view.getTableModel().getRowCount());
        // The added recipient becomes row 1, after the existing one.
        assertEquals("AV-1, 0", RecipientRenderer.text(view.getTableModel().getObjectRow(1)));
    }
}
