package com.rennovio.metasys.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.engineering.EngineeringTreeView;
import com.rennovio.metasys.ui.component.syslog.SyslogView;
import com.rennovio.metasys.ui.component.tailoredsummary.TSView;
import com.rennovio.metasys.ui.wizard.WizardGui;
import com.rennovio.ugt.UGTEditorView;

/**
 * The view factory maps the server's view ids to views (against the stand-in site): a graphic that
 * is not a XAML one opens the UGT editor, the tailored summary lists the items under an item with
 * their values, an unmapped view is the generic view, and one view is made per mapping key; a view
 * list the server refuses is a failure.
 */
public class ViewFactoryTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    @Test
    public void viewIdsMapToTheirViews()
    {
        List<ViewDefinition> defs = new ArrayList<ViewDefinition>(Arrays.asList(
                new ViewDefinition("site:ADS1/Programming.UGT-1", 599, ViewConstants.VIEW_GRAPHIC, null),
                new ViewDefinition("site:ADS1/Programming", 197, ViewConstants.VIEW_TAILORED_SUMMARY, null),
                new ViewDefinition("site:ADS1/Programming", 197, 1, null),
                new ViewDefinition("site:ADS1/Programming", 197, 1, null)));
        List<View> views = new ArrayList<View>(ViewFactory.createViews(defs, ViewConstants.FOCUS_VIEW_ID, null, ""));
        assertEquals("one view per mapping key", 3, views.size());
        assertTrue(views.get(0) instanceof UGTEditorView);
        assertTrue(views.get(2) instanceof GenericObjectView);

        JTable summary = ((TSView) views.get(1)).getTable();
        List<String> names = new ArrayList<String>();
        for (int r = 0; r < summary.getRowCount(); r++)
        {
            names.add(String.valueOf(summary.getValueAt(r, 0)));
        }
        assertTrue(names.toString(), names.contains("AV-1") && names.contains("BV-1"));
        assertTrue(String.valueOf(summary.getValueAt(names.indexOf("AV-1"), 1)).startsWith("72"));
    }

    @Test
    public void aViewListTheServerRefusesIsAFailure()
    {
        assertThrows(CommandExecutionException.class,
                () -> ItemMonitoringAndCommandingWS.getViewList("site:ADS1/Programming.AV-9", true, false, false));
    }

    /** @return the view of that type among the tabs of the item's viewer, as the navigation tree opens it */
    public static <T> T tab(String reference, Class<T> type)
    {
        TabbedItemViewer viewer = (TabbedItemViewer) MetasysComponentFactory.instance()
                .createTabbedItemViewer(new DefaultNavNodeModel(reference, reference), true, false, false);
        for (View v : viewer.getViews())
        {
            if (type.isInstance(v))
            {
                return type.cast(v);
            }
        }
        throw new AssertionError(reference + " offers no " + type.getSimpleName());
    }

    @Test
    public void theSiteOffersTheEngineeringSyslogAndGraphEditorViews()
    {
        EngineeringTreeView trunk = tab("site:ADS1/MSTP1", EngineeringTreeView.class);
        trunk.prepareForShow();
        assertEquals(2, trunk.getTree().getModel().getChildCount(trunk.getTree().getModel().getRoot()));
        SyslogView syslog = tab("site", SyslogView.class);
        syslog.prepareForShow();
        assertEquals("Site", WizardGui.find(syslog, JTable.class, null).getValueAt(0, 1));
        assertEquals("site:ADS1/Programming.UGT-1", tab("site:ADS1/Programming.UGT-1", UGTEditorView.class).getReference());
    }
}
