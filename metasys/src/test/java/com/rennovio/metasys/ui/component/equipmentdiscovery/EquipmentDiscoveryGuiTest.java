package com.rennovio.metasys.ui.component.equipmentdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.domain.type.ObjRefDataType;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Facility > Equipment discovery against the stand-in, with the equipment definition AHU selected
 * in the tree: its attributes become columns, the discovery message maps the field controllers'
 * points to them, a repeated equipment name keeps Save from going, and Save creates the equipment
 * with its definition on the server (needs a display: profile gui).
 */
public class EquipmentDiscoveryGuiTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    private static NavNode field(String name)
    {
        DefaultNavNodeModel n = new DefaultNavNodeModel("site:ADS1/Field Bus." + name, name);
        n.setClassId(197);
        return n;
    }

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

    @Test
    public void discoveredPointsFillTheColumnsARepeatedNameIsRefusedAndSaveCreatesTheEquipment() throws Exception
    {
        MetasysComponentDirector director = SiteFixture.director();
        director.loadNavigationViews();
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        TreePath path = WizardGui.pathOf(tree, "ADS1", "Equipment", "AHU");
        tree.setSelectionPath(path);
        MetasysComponentDirector.getSelectionManager().setLastSelectedComponent(tree);
        director.menuItemSelected(MetasysMenuItemSpecification.EQUIPMENT_DISCOVERY);

        DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
        EquipmentDiscoveryWizard wizard = (EquipmentDiscoveryWizard) panel.getCurrentViewer();
        java.lang.reflect.Field f = EquipmentDiscoveryWizard.class.getDeclaredField("controller");
        f.setAccessible(true);
        final IEquipmentDiscoveryController controller = (IEquipmentDiscoveryController) f.get(wizard);
        EquipmentDiscoveryModel model = controller.getModel();
        assertEquals(EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS + 2, model.getColumnCount());

        // what the Add button's chooser hands over: two field controllers
        SwingUtilities.invokeAndWait(() -> controller.addRow(new NavNode[] { field("FC-1"), field("FC-2") }));
        assertTrue(model.getSaveLock().tryAcquire(15, TimeUnit.SECONDS));
        model.getSaveLock().release();
        assertEquals(2, model.getRowCount());
        ObjRefDataType zoneTemp = (ObjRefDataType) model.getValueAt(1, EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS);
        assertEquals("site:ADS1/Field Bus.FC-2.ZN-T", zoneTemp.getDomainData().getObjref().getObjRef());

        final AbstractButton save = button(wizard, LangStringResources.getString("equipmentDiscovery.save"));
        assertNotNull(save);
        final DataType name = (DataType) model.getValueAt(1, EquipmentDiscoveryModel.EQUIPMENT_NAME_COLUMN);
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

        SwingUtilities.invokeLater(() -> save.doClick());
        Dialog done = null;
        for (int i = 0; i < 100 && done == null; i++)
        {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
            {
                if (w instanceof Dialog && w.isShowing())
                {
                    done = (Dialog) w;
                }
            }
        }
        assertNotNull("no message after Save", done);
        final Dialog message = done;
        SwingUtilities.invokeAndWait(() -> message.dispose());
        assertEquals("AHU-2", site.server().getPropertyText("site:ADS1/Equipment.AHU-2", 2390));
        assertEquals("site:ADS1/Equipment.AHU", site.server().getPropertyText("site:ADS1/Equipment.AHU-2", 4563));
        assertEquals("FC-1", site.server().getPropertyText("site:ADS1/Equipment.FC-1", 2390));
    }
}
