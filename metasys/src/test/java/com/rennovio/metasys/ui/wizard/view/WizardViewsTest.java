/*
 * Builds ObjectWizard instances directly, without showing them, and drives them with moveTo and
 * the panels' own methods against an online site fixture. The group test adds a member on the
 * configuration page, finishes the wizard and reads the member back from the server. The
 * enrollment tests share three helpers. enrollmentWizard opens an enrollment wizard on
 * Programming, eventFields names it and returns its event page's text fields, and focus reads the
 * new object's first view. The limits typed are then compared with one row of that view.
 */
package com.rennovio.metasys.ui.wizard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;
import com.rennovio.metasys.ui.wizard.ConfigurePage;
import com.rennovio.metasys.ui.wizard.WizardGui;
import com.rennovio.metasys.ui.wizard.objectWizard.ObjectWizard;
import com.rennovio.metasys.ui.wizard.objectWizard.ObjectWizardDataPanel;

/**
 * The Insert Object wizard of a group shows the group's members page (WizardGroupView,
 * through ViewFactory's wizard mapping); the member added there is in the group it creates, and
 * an item added twice is refused. An event enrollment's event page (WizardEEOView): the limits typed
 * there are in the enrollment it creates, as its Focus tab shows them, also a Double Out of Range
 * enrollment's; a low limit that is no number turns the wizard's Next off.
 */
public class WizardViewsTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    @Test
    public void aGroupIsCreatedWithTheMemberAddedOnItsPage()
    {
        DefaultNavNodeModel folder = new DefaultNavNodeModel("site:ADS1/Programming", "Programming");
        // Class id 191 and the name Group are passed as they stand; the folder node places the new
        // object under Programming.
        ObjectWizard wizard = new ObjectWizard(Boolean.FALSE, 0, Integer.valueOf(191), "Group", Boolean.FALSE, folder, "Programming");
        // Page 1 is the name page; the name is set on its panel before moving on.
        wizard.moveTo(1);
        ObjectWizardDataPanel panel = (ObjectWizardDataPanel) wizard.getCenterPanel();
        ((com.rennovio.metasys.ui.wizard.NamePage) panel.getPage(1)).getNamePanel().SetValue("Group-2");
        wizard.moveTo(2);
        ConfigurePage configure = (ConfigurePage) panel.getPage(2);
        // The configuration page must hold exactly one wizard view, the group's members view.
        assertEquals(1, configure.getWizardViews().size());
        WizardGroupView members = (WizardGroupView) configure.getWizardViews().get(0);
        // addMember returns true the first time and false when the same reference is added again.
        assertTrue(members.addMember("site:ADS1/Programming.AV-1", "AV-1"));
        assertFalse(members.addMember("site:ADS1/Programming.AV-1", "AV-1"));
        // The page's error text is the assertion message, so a failed validation says why it
        // failed.
        assertTrue(configure.getErrorText(), panel.validateItem());
        wizard.moveTo(3);
        // Page 3 is the last page, and finish returns true once the object is created.
        assertTrue(wizard.finish());
        // Property 53 of the new group must name the member added.
        assertTrue(site.server().getPropertyText("site:ADS1/Programming.Group-2", 53).contains("Programming.AV-1"));
    }

    /**
     * Names the new enrollment, moves to the configuration page and picks the event type (null: the
     * one offered).
     *
     * @return the event page's fields: delay, then the limits
     */
    private static List<JTextField> eventFields(ObjectWizard wizard, String name, String eventType)
    {
        wizard.moveTo(1);
        ObjectWizardDataPanel panel = (ObjectWizardDataPanel) wizard.getCenterPanel();
        ((com.rennovio.metasys.ui.wizard.NamePage) panel.getPage(1)).getNamePanel().SetValue(name);
        wizard.moveTo(2);
        WizardEEOView event = (WizardEEOView) ((ConfigurePage) panel.getPage(2)).getWizardViews().get(0);
        // With eventType null, equals(null) is false for every label, so no radio button is
        // clicked and the event type offered stays.
        for (Component c : WizardGui.all(event.getParamsPanel(), new ArrayList<Component>()))
        {
            if (c instanceof JRadioButton && ((JRadioButton) c).getText().equals(eventType))
            {
                ((JRadioButton) c).doClick();
            }
        }
        List<JTextField> f = new ArrayList<JTextField>();
        // The fields are collected after the click, so they belong to the event type now chosen.
        for (Component c : WizardGui.all(event.getParamsPanel(), new ArrayList<Component>()))
        {
            if (c instanceof JTextField)
            {
                f.add((JTextField) c);
            }
        }
        // The fields come back in component order: index 0 is the delay, and the limits follow.
        return f;
    }

    private static ObjectWizard enrollmentWizard()
    {
        DefaultNavNodeModel folder = new DefaultNavNodeModel("site:ADS1/Programming", "Programming");
        // Class id 190 and the name EEO are passed as they stand, again under Programming.
        return new ObjectWizard(Boolean.FALSE, 0, Integer.valueOf(190), "EEO", Boolean.FALSE, folder, "Programming");
    }

    /** @return the new enrollment's Focus tab */
    private static MetasysGOVModel focus(String reference) throws Exception
    {
        MetasysGOVModel focus = new MetasysGOVModel();
        // The first view of the reference is the one its Focus tab shows.
        focus.setViewData(ItemMonitoringAndCommandingWS.getView(reference, 1, false).getObject().getView().get(0));
        return focus;
    }

    @Test
    public void anEnrollmentIsCreatedWithTheLimitsTypedOnItsEventPage() throws Exception
    {
        ObjectWizard wizard = enrollmentWizard();
        List<JTextField> f = eventFields(wizard, "EEO-2", null);
        // Only the two limits are typed. In the row checked below, 55 shows as 55.0, and the third
        // value, 2.0, is what the wizard's next field already held.
        f.get(1).setText("55");
        f.get(2).setText("85.5");
        ObjectWizardDataPanel panel = (ObjectWizardDataPanel) wizard.getCenterPanel();
        assertTrue(((ConfigurePage) panel.getPage(2)).getErrorText(), panel.validateItem());
        wizard.moveTo(3);
        assertTrue(wizard.finish());
        // the new enrollment's Focus tab shows its event type and the limits typed
        MetasysGOVModel focus = focus("site:ADS1/Programming.EEO-2");
        assertEquals("55.0, 85.5, 2.0", focus.getRow(focus.findRow(83)).getValue().getData());
        // Row 37 shows Out of Range, the type offered when no radio button is clicked.
        assertEquals("Out of Range", focus.getRow(focus.findRow(37)).getValue().getData());
    }

    @Test
    public void aDoubleOutOfRangeEnrollmentShowsItsLimitsOnItsFocusTab() throws Exception
    {
        ObjectWizard wizard = enrollmentWizard();
        List<JTextField> f = eventFields(wizard, "EEO-3", "Double Out of Range");
        // This event type has three fields after the delay, and all three are typed; -5 shows as
        // -5.0 in the row.
        f.get(1).setText("-5");
        f.get(2).setText("12.25");
        f.get(3).setText("0.5");
        // Unlike the first enrollment test, this one does not call validateItem before moving to
        // the last page.
        wizard.moveTo(3);
        assertTrue(wizard.finish());
        MetasysGOVModel focus = focus("site:ADS1/Programming.EEO-3");
        assertEquals("-5.0, 12.25, 0.5", focus.getRow(focus.findRow(83)).getValue().getData());
    }

    @Test
    public void aLowLimitThatIsNoNumberTurnsNextOff()
    {
        ObjectWizard wizard = enrollmentWizard();
        List<JTextField> f = eventFields(wizard, "EEO-4", null);
        AbstractButton next = null;
        // The whole wizard is searched for the localized Next button, and the last match is kept.
        for (Component c : WizardGui.all(wizard, new ArrayList<Component>()))
        {
            if (c instanceof AbstractButton && LangStringResources.getString("Wizard.Next").equals(((AbstractButton) c).getText()))
            {
                next = (AbstractButton) c;
            }
        }
        // Next follows the low limit as it is typed: it is on for the default, off for "abc", and
        // on again for "40".
        assertTrue(next.isEnabled());
        f.get(1).setText("abc");
        assertFalse(next.isEnabled());
        f.get(1).setText("40");
        assertTrue(next.isEnabled());
    }
}
