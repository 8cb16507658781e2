package com.rennovio.metasys.ui.component.equipmentDefinition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.security.AllAuthorizedAuthorizationRecord;
import com.rennovio.metasys.ui.wizard.WizardGui;

import stubs.site.SiteServer;

/**
 * The equipment definition editor (view 94 of a definition) as the item viewer makes it: it shows the
 * stand-in's points, a changed label is saved and reads back, and a short name with a character
 * names may not hold is refused (the editor says which value and stays in edit mode; nothing is
 * written). Needs a display (profile gui): the refusal opens a message.
 */
public class EquipmentDefinitionEditorGuiTest
{
    private static final String DEFINITION = "site:ADS1/Equipment.AHU";
    private static SiteServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = SiteFixture.login(ServiceMode.ONLINE);
        MetasysProperties.userAuthorizationRecord = AllAuthorizedAuthorizationRecord.getInstance();
        SiteFixture.director();
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    private static String label(EquipmentDefinitionTable table, int row)
    {
        return table.getModel().getValueAt(row, EquipmentDefinitionEditorTableModel.LABEL_COLUMN).toString();
    }

    @Test
    public void pointsShowAChangeSavesAndABadShortNameIsRefused() throws Exception
    {
        EquipmentDefinitionEditorView view = (EquipmentDefinitionEditorView) MetasysComponentFactory.instance()
                .createEquipmentDefinitionView(new ViewDefinition(DEFINITION, 807, 94, null));
        view.prepareForShow();
        EquipmentDefinitionTable table = WizardGui.find(view, EquipmentDefinitionTable.class, null);
        assertEquals(2, table.getRowCount());
        assertEquals("Zone Temperature", label(table, 0));

        WizardGui.find(view, JButton.class, "edit").doClick();
        assertTrue(view.isInEditMode());
        table.setValueAt("Zone Temp 1", 0, EquipmentDefinitionEditorTableModel.LABEL_COLUMN);
        WizardGui.find(view, JButton.class, "save").doClick();
        assertFalse(view.isInEditMode());
        assertTrue(server.getPropertyText(DEFINITION, 4560).contains("Zone Temp 1"));
        table = WizardGui.find(view, EquipmentDefinitionTable.class, null);
        assertEquals("Zone Temp 1", label(table, 0));

        WizardGui.find(view, JButton.class, "edit").doClick();
        table.setValueAt("SA*T", 1, EquipmentDefinitionEditorTableModel.SHORT_NAME_COLUMN);
        Thread closer = WizardGui.disposeNextDialog();
        WizardGui.find(view, JButton.class, "save").doClick();
        closer.join();
        assertTrue("refused: still editing", view.isInEditMode());
        assertTrue(server.getPropertyText(DEFINITION, 4560).contains("SA-T"));
        assertFalse(server.getPropertyText(DEFINITION, 4560).contains("SA*T"));
    }
}
