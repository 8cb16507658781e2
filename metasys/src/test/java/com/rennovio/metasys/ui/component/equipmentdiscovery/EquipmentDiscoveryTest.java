package com.rennovio.metasys.ui.component.equipmentdiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.domain.type.ObjRefDataType;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;

import stubs.site.SiteServer;

/**
 * Equipment discovery against the stand-in: the definition's attributes become columns, the
 * discovery message maps each field controller's points to them, a repeated equipment name is
 * refused and the save creates the equipment on the server.
 */
public class EquipmentDiscoveryTest
{
    private static SiteServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new SiteServer(0);
        server.start();
        String base = "http://localhost:" + server.getPort();
        FrameworkProperties.getFrameworkPropertiesInstance(new ServerAddress(base + ServiceMode.ONLINE.getRootLocation()));
        MetasysProperties.getMetasysPropertiesInstance(ServiceMode.ONLINE);
        LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    private static NavNode node(String reference, String name, int classId)
    {
        DefaultNavNodeModel n = new DefaultNavNodeModel(reference, name);
        n.setClassId(classId);
        return n;
    }

    @Test
    public void discoveredPointsFillTheColumnsARepeatedNameIsRefusedAndTheSaveCreatesTheEquipment() throws Exception
    {
        EquipmentDiscoveryController controller = new EquipmentDiscoveryController();
        EquipmentDiscoveryModel model = controller.getModel();
        controller.updateEquipmentDefinitionReference(node("site:ADS1/Equipment.AHU", "AHU", 807));
        assertEquals(EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS + 2, model.getColumnCount());

        controller.addRow(new NavNode[] {node("site:ADS1/Field Bus.FC-1", "FC-1", 197), node("site:ADS1/Field Bus.FC-2", "FC-2", 197)});
        // the save lock is free again once the discovery reply has filled the rows
        assertTrue(model.getSaveLock().tryAcquire(15, TimeUnit.SECONDS));
        model.getSaveLock().release();
        assertEquals(2, model.getRowCount());
        ObjRefDataType zoneTemp = (ObjRefDataType) model.getValueAt(1, EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS);
        assertEquals("site:ADS1/Field Bus.FC-2.ZN-T", zoneTemp.getDomainData().getObjref().getObjRef());
        assertTrue(controller.validate());

        DataType name = (DataType) model.getValueAt(1, EquipmentDiscoveryModel.EQUIPMENT_NAME_COLUMN);
        name.setData("FC-1");
        assertFalse(controller.validate());
        name.setData("AHU-2");
        assertTrue(controller.validate());

        Map<String, String> created = controller.saveEquipment(false);
        assertEquals("site:ADS1/Equipment.AHU-2", created.get("site:ADS1/Field Bus.FC-2"));
        assertEquals("AHU-2", server.getPropertyText("site:ADS1/Equipment.AHU-2", 2390));
        assertEquals("site:ADS1/Equipment.AHU", server.getPropertyText("site:ADS1/Equipment.AHU-2", 4563));
        assertEquals(EquipmentDiscoveryModel.State.EXISTING, model.getState((Integer) model.getValueAt(1, EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN)));
    }
}
