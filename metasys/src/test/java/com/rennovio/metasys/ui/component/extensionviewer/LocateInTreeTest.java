package com.rennovio.metasys.ui.component.extensionviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JTable;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.component.tailoredsummary.TSView;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Action > Locate in tree against the stand-in: with a point selected in a folder's summary view,
 * the navigation tree reads the levels it has not loaded yet and selects the point; a row selected in
 * a tailored summary is selected in the tree likewise.
 */
public class LocateInTreeTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    private MetasysComponentDirector director;
    private NavTreeView tree;

    @Before
    public void startDirector()
    {
        director = new MetasysComponentDirector();
        director.initializeMap();
        director.loadNavigationViews();
        MetasysComponentFactory.instance().setComponentChangedListener(director);
        tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
    }

    /** Selects the row of that name, then Action > Locate in tree; @return the item the tree selects */
    private String locate(JTable rows, String name)
    {
        for (int r = 0; r < rows.getRowCount(); r++)
        {
            if (name.equals(rows.getValueAt(r, 0)))
            {
                rows.setRowSelectionInterval(r, r);
            }
        }
        director.menuItemSelected(MetasysMenuItemSpecification.ACTION_LOCATE_IN_TREE);
        return tree.getSelectedNode().getReference();
    }

    @Test
    public void thePointSelectedInASummaryIsSelectedInTheTree()
    {
        assertNull("not loaded yet", tree.findCachedNode("site:ADS1/Programming.AV-1"));
        ViewDefinition def = new ViewDefinition("site:ADS1/Programming", 176, 40, null);
        SummaryView summary = (SummaryView) MetasysComponentFactory.instance().createSummaryView(def);
        summary.prepareForShow();
        assertEquals("site:ADS1/Programming.AV-1", locate(WizardGui.find(summary, JTable.class, null), "AV-1"));
    }

    @Test
    public void theRowSelectedInATailoredSummaryIsSelectedInTheTree()
    {
        TSView summary = (TSView) MetasysComponentFactory.instance().createTailoredSummaryView(new ViewDefinition("site:ADS1", 0, 0, null));
        summary.refresh();
        assertEquals("site:ADS1/Field Bus", locate(summary.getTable(), "Field Bus"));
    }
}
