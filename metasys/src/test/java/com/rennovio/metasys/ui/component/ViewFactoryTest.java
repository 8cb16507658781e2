package com.rennovio.metasys.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.tailoredsummary.TSView;
import com.rennovio.ugt.UGTEditorView;

/**
 * The view factory maps the server's view ids to views (against the stand-in site): a graphic that
 * is not a XAML one opens the UGT editor, the tailored summary lists the items under an item with
 * their values, an unmapped view is the generic view, and one view is made per mapping key.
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
}
