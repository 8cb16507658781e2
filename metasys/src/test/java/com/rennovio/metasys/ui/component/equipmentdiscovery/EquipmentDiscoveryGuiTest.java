/*
 * Drives the equipment discovery wizard as a user would. open() selects the AHU definition in the
 * navigation tree and fires the menu command, and controller() reaches the wizard's controller by
 * reflection. Rows are added either through the Add chooser dialog or directly through addRow. The
 * model's save lock signals that discovery has finished, so tests wait until a permit is free
 * before reading rows. Messages are handled by clicking on the event thread with invokeLater, then
 * disposing the dialog that WizardGui.dialog finds.
 */
package com.rennovio.metasys.ui.component.equipmentdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsRequest;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsRequestEncoder;
import com.rennovio.domain.type.ObjRefDataType;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;
import com.rennovio.domain.getview.View;

/**
 * Facility > Equipment discovery against the stand-in, with the equipment definition AHU selected
 * in the tree: its attributes become columns, the discovery message maps the field controllers'
 * points to them, a repeated equipment name keeps Save from going, and Save creates the equipment
 * with its definition on the server; a discovery the server refuses leaves Save free (needs a display:
 * profile gui).
 */
public class EquipmentDiscoveryGuiTest
{
    /**
     * The class rule is set up once for all tests in this class, in online mode.
     */
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    /**
     * Builds the kind of node the Add chooser hands over: field("FC-2") gives reference
     * site:ADS1/Field Bus.FC-2, display name FC-2, and class id 197.
     */
    private static NavNode field(String name)
    {
        DefaultNavNodeModel n = new DefaultNavNodeModel("site:ADS1/Field Bus." + name, name);
        n.setClassId(197);
        return n;
    }

    /**
     * Depth-first search for the first button whose text is exactly this. A miss in one branch
     * falls through to the next sibling, and null comes back when nothing matches. Buttons are
     * containers too, so their children are searched as well.
     */
    private static AbstractButton button(Container c, String text)
    {
        for (Component k : c.getComponents())
        {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
            {
                return (AbstractButton) k;
            }
            if (k instanceof Container)
            {
                AbstractButton b = button((Container) k, text);
                if (b != null)
                {
                    return b;
                }
            }
        }
        return null;
    }

    private static MetasysComponentDirector director;
    private static NavTreeView tree;

    /** @return the wizard Facility > Equipment discovery opens with the definition AHU selected in the tree */
    private static EquipmentDiscoveryWizard open() throws Exception
    {
        // The director and tree are made on the first call and kept in static fields, so later
        // tests reuse the same navigation frame and the nodes it has already loaded.
        if (director == null)
        {
            director = SiteFixture.director();
            director.loadNavigationViews();
            tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        }
        TreePath path = WizardGui.pathOf(tree, "ADS1", "Equipment", "AHU");
        tree.setSelectionPath(path);
        // The tree is marked as the last selected component before the menu command, so the
        // command works on the AHU selection just set.
        MetasysComponentDirector.getSelectionManager().setLastSelectedComponent(tree);
        director.menuItemSelected(MetasysMenuItemSpecification.EQUIPMENT_DISCOVERY);
        DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
        // The wizard is whatever viewer the default display panel now holds; the cast fails if the
        // command opened anything else.
        return (EquipmentDiscoveryWizard) panel.getCurrentViewer();
    }

    private static IEquipmentDiscoveryController controller(EquipmentDiscoveryWizard wizard) throws Exception
    {
        // The controller is reached by its field name with access checks lifted, so renaming that
        // field breaks every test here.
        java.lang.reflect.Field f = EquipmentDiscoveryWizard.class.getDeclaredField("controller");
        f.setAccessible(true);
        return (IEquipmentDiscoveryController) f.get(wizard);
    }

    /** Clicks Save and closes the message it shows. */
    private static void save(EquipmentDiscoveryWizard wizard) throws Exception
    {
        final AbstractButton save = button(wizard, LangStringResources.getString("equipmentDiscovery.save"));
        // The click runs later on the event thread, which leaves this thread free to wait for the
        // message Save opens. The dialog is then disposed on the event thread too.
        SwingUtilities.invokeLater(() -> save.doClick());
        final Dialog message = WizardGui.dialog(null);
        assertNotNull("no message after Save", message);
        SwingUtilities.invokeAndWait(() -> message.dispose());
    }

    @Test
    public void theIntegrationChosenGivesItsControllersWhoseSavedEquipmentShowsItsPointsAndInTheTree() throws Exception
    {
        EquipmentDiscoveryWizard wizard = open();
        final IEquipmentDiscoveryController controller = controller(wizard);
        EquipmentDiscoveryModel model = controller.getModel();
        // the Add button's chooser, with the field bus integration chosen
        final AbstractButton add = (AbstractButton) WizardGui.all(wizard, new java.util.ArrayList<Component>()).stream()
                .filter(c -> c instanceof AbstractButton
                        && LangStringResources.getString("equipmentDiscovery.add.tooltip").equals(((AbstractButton) c).getToolTipText()))
                .findFirst().get();
        // Same pattern as save(): the chooser is opened asynchronously and then looked up as the
        // next dialog.
        SwingUtilities.invokeLater(() -> add.doClick());
        Dialog chooser = WizardGui.dialog(null);
        final NavTreeView choices = WizardGui.find(chooser, NavTreeView.class, null);
        SwingUtilities.invokeAndWait(() -> choices.getTree().setSelectionPath(WizardGui.pathOf(choices, "Field Bus")));
        WizardGui.click(chooser, LangStringResources.getString("common.optionpane.okButtonText"));
        // Two rows together with a free save-lock permit mean discovery has answered and its rows
        // are filled.
        WizardGui.waitFor(() -> model.getRowCount() == 2 && model.getSaveLock().availablePermits() > 0);
        // Row 0 is FC-1, and the first attribute-reference column holds the point discovery mapped
        // there, here FC-1's ZN-T.
        ObjRefDataType zoneTemp = (ObjRefDataType) model.getValueAt(0, EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS);
        assertEquals("site:ADS1/Field Bus.FC-1.ZN-T", zoneTemp.getDomainData().getObjref().getObjRef());

        for (int row = 0; row < 2; row++)
        {
            final DataType name = (DataType) model.getValueAt(row, EquipmentDiscoveryModel.EQUIPMENT_NAME_COLUMN);
            final String named = "VAV-" + row;
            // Names are set on the event thread: row 0 becomes VAV-0 and row 1 VAV-1, so no name
            // repeats and Save can go.
            SwingUtilities.invokeAndWait(() -> name.setData(named));
        }
        save(wizard);
        // findCachedNode sees only nodes already loaded, so a hit shows that saving added the
        // equipment to the tree.
        assertNotNull("the tree shows the new equipment", tree.findCachedNode("site:ADS1/Equipment.VAV-0"));
        // its Focus tab shows the point that fills the definition's first attribute
        MetasysGOVModel focus = new MetasysGOVModel();
        focus.setViewData((View) ItemMonitoringAndCommandingWS.getView("site:ADS1/Equipment.VAV-0", 1, false).getObject().getView().get(0));
        assertEquals("ZN-T", focus.getRow(focus.findRow(7000)).getValue().getData());
    }

    @Test
    public void discoveredPointsFillTheColumnsARepeatedNameIsRefusedAndSaveCreatesTheEquipment() throws Exception
    {
        EquipmentDiscoveryWizard wizard = open();
        final IEquipmentDiscoveryController controller = controller(wizard);
        EquipmentDiscoveryModel model = controller.getModel();
        // The AHU definition adds two attribute columns after the fixed ones, so the count is
        // BEGIN_ATTREF_COLUMNS + 2.
        assertEquals(EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS + 2, model.getColumnCount());

        // what the Add button's chooser hands over: two field controllers
        SwingUtilities.invokeAndWait(() -> controller.addRow(new NavNode[] { field("FC-1"), field("FC-2") }));
        // Getting a permit within 15 seconds shows discovery has finished. The permit is released
        // at once so Save can take it later.
        assertTrue(model.getSaveLock().tryAcquire(15, TimeUnit.SECONDS));
        model.getSaveLock().release();
        assertEquals(2, model.getRowCount());
        ObjRefDataType zoneTemp = (ObjRefDataType) model.getValueAt(1, EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS);
        assertEquals("site:ADS1/Field Bus.FC-2.ZN-T", zoneTemp.getDomainData().getObjref().getObjRef());

        final AbstractButton save = button(wizard, LangStringResources.getString("equipmentDiscovery.save"));
        assertNotNull(save);
        final DataType name = (DataType) model.getValueAt(1, EquipmentDiscoveryModel.EQUIPMENT_NAME_COLUMN);
        // Row 0 already carries the name FC-1 (it is saved under that name below), so giving row 1
        // the same name repeats it. The change is announced with fireTableDataChanged before
        // Save's state is checked.
        SwingUtilities.invokeAndWait(() -> {
            name.setData("FC-1");
            model.fireTableDataChanged();
        });
        assertFalse(save.isEnabled());
        SwingUtilities.invokeAndWait(() -> {
            name.setData("AHU-2");
            model.fireTableDataChanged();
        });
        assertTrue(save.isEnabled());

        save(wizard);
        // Both rows were created: for AHU-2, property 2390 reads AHU-2 and property 4563 the
        // definition's reference, and row 0 was saved as FC-1.
        assertEquals("AHU-2", site.server().getPropertyText("site:ADS1/Equipment.AHU-2", 2390));
        assertEquals("site:ADS1/Equipment.AHU", site.server().getPropertyText("site:ADS1/Equipment.AHU-2", 4563));
        assertEquals("FC-1", site.server().getPropertyText("site:ADS1/Equipment.FC-1", 2390));
    }

    @Test
    public void aDiscoveryTheServerRefusesLeavesSaveFree() throws Exception
    {
        EquipmentDiscoveryModel model = controller(open()).getModel();
        // a definition the server does not know: it answers with an error, which is shown
        model.discoverEquipment(new EquipmentDiscoveryMmsRequestEncoder(new EquipmentDiscoveryMmsRequest(MetasysProperties.getArchiveName(),
                "site:ADS1/Equipment.Gone", new ArrayList<>(), new ArrayList<>())), new ArrayList<>(), -1);
        // The error comes back as a dialog, which is disposed on the event thread before the lock
        // is checked.
        final Dialog message = WizardGui.dialog(null);
        assertNotNull("no message for the refusal", message);
        SwingUtilities.invokeAndWait(() -> message.dispose());
        // A permit within 15 seconds shows the refusal released the save lock; releasing it again
        // leaves the count as it was found.
        assertTrue(model.getSaveLock().tryAcquire(15, TimeUnit.SECONDS));
        model.getSaveLock().release();
    }
}
