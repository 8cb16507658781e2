package com.rennovio.metasys.ui.component.extensionviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JTable;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Action > Locate in tree against the stand-in: with a point selected in a folder's summary view,
 * the navigation tree reads the levels it has not loaded yet and selects the point.
 */
public class LocateInTreeTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    @Test
    public void thePointSelectedInASummaryIsSelectedInTheTree()
    {
        MetasysComponentDirector director = new MetasysComponentDirector();
        director.initializeMap();
        director.loadNavigationViews();
        MetasysComponentFactory.instance().setComponentChangedListener(director);
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        assertNull("not loaded yet", tree.findCachedNode("site:ADS1/Programming.AV-1"));

        ViewDefinition def = new ViewDefinition("site:ADS1/Programming", 176, 40, null);
        SummaryView summary = (SummaryView) MetasysComponentFactory.instance().createSummaryView(def);
        summary.prepareForShow();
        JTable rows = WizardGui.find(summary, JTable.class, null);
        for (int r = 0; r < rows.getRowCount(); r++)
        {
            if ("AV-1".equals(rows.getValueAt(r, 0)))
            {
                rows.setRowSelectionInterval(r, r);
            }
        }

        director.menuItemSelected(MetasysMenuItemSpecification.ACTION_LOCATE_IN_TREE);

        assertEquals("site:ADS1/Programming.AV-1", tree.getSelectedNode().getReference());
    }
}
