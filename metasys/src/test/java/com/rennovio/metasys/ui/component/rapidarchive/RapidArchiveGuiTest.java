/*
 * Runs one long scenario through the director's menu action and the wizard it places in the
 * display panel. It first writes FC-1's MAC address through a focus-view model, so the wizard's
 * read has a known value. It then selects the device in the tree and opens the rapid archive
 * wizard. The model fills in the background, so row counts and cell types are polled with sleeps.
 * The scenario checks duplicate MAC validation, switches to the parameter view, edits a
 * description, and types into a setpoint cell through the JTable editor. It saves with a callback
 * latch and finally reads the stored values from the server.
 */
package com.rennovio.metasys.ui.component.rapidarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.components.Callback;
import com.rennovio.domain.type.FloatDataType;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.gov.GOVModel;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysMenuItemSpecification;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;
import com.rennovio.metasys.ui.component.trunkutilities.ViewModeOption;
import com.rennovio.metasys.ui.wizard.WizardGui;

/**
 * Tools > Rapid archive field controller against the stand-in: the field controllers of the
 * supervisory device selected in the tree are read (rapid archive message) with their parameters
 * (parameter view) and the MAC address a controller's Focus tab wrote, a MAC address used twice on a
 * trunk makes the table invalid, and a changed description, MAC address and a parameter value typed
 * into its cell (a text that is no number refused) are saved and read back.
 */
public class RapidArchiveGuiTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);

    @Test
    public void theDevicesFieldControllersAndParametersShowARepeatedMacAddressIsInvalidAndEditsAreSaved() throws Exception
    {
        // FC-1's MAC address typed on its Focus tab and saved
        MetasysGOVModel focus = new MetasysGOVModel();
        focus.setReference("site:ADS1/Field Bus.FC-1");
        // The focus model needs the item's first view from a get-view read before rows such as
        // 2858 can be found.
        focus.setViewData(ItemMonitoringAndCommandingWS.getView(focus.getReference(), 1, false).getObject().getView().get(0));
        focus.setEditMode(true);
        // Sets the value column of the row for property 2858, which the end of the test reads back
        // as the MAC address.
        focus.setValueAt("7", focus.findRow(2858), GOVModel.VALUE_COLUMN);
        // Exactly one change is expected to be written.
        assertEquals(1, focus.writeChanges(197, null));

        MetasysComponentDirector director = SiteFixture.director();
        director.loadNavigationViews();
        // The nav frame's selected view is taken to be the tree; the cast fails otherwise.
        NavTreeView tree = (NavTreeView) MetasysComponentDirector.getNavFrame().getSelectedView();
        TreePath path = WizardGui.pathOf(tree, "ADS1");
        tree.setSelectionPath(path);
        // The menu action works on the tree selection made just above.
        director.menuItemSelected(MetasysMenuItemSpecification.RAPID_ARCHIVE_FIELD_CONTROLLER);

        DisplayPanel panel = MetasysComponentDirector.getDisplayFrame().getCurrentLayout().getDefaultDisplayPanel();
        RapidArchiveFieldControllerWizard wizard = (RapidArchiveFieldControllerWizard) ((DefaultViewer) panel.getCurrentViewer()).getChild();
        RapidArchiveFieldControllerModel model = wizard.controller.getModel();
        // Polls up to 100 times at 100 ms until both controllers are listed.
        for (int i = 0; i < 100 && model.getRowCount() < 2; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(2, model.getRowCount());
        assertEquals("site:ADS1/Field Bus.FC-1", model.getFQR(0).toString());
        assertTrue(model.isValid(false));
        assertEquals("7", ((DataType) model.getValueAt(0, RapidArchiveFieldControllerModel.MAC_ADDRESS_COLUMN)).getData());

        // The cell holds a DataType object, so setData changes the model's value in place without
        // going through setValueAt. The duplicate check therefore has to be run by hand after each
        // change.
        DataType mac = (DataType) model.getValueAt(1, RapidArchiveFieldControllerModel.MAC_ADDRESS_COLUMN);
        mac.setData(((DataType) model.getValueAt(0, RapidArchiveFieldControllerModel.MAC_ADDRESS_COLUMN)).getData());
        // Row 1 now carries row 0's address, 7, so both controllers share one MAC and the table
        // must be invalid.
        model.validateDuplicateMacAddressesPerIntegration();
        assertFalse(model.isValid(false));
        // A distinct value makes the table valid again. The save below stores this 9 for FC-2.
        mac.setData("9");
        model.validateDuplicateMacAddressesPerIntegration();
        assertTrue(model.isValid(false));

        // the Parameter view reads the controllers' parameters (zone setpoint, zone temperature) from the server
        SwingUtilities.invokeAndWait(() -> wizard.viewModeComboBox.setSelectedItem(ViewModeOption.PARAMETER));
        // The parameter columns follow the state column: the setpoint first, then the zone
        // temperature.
        int setpoint = RapidArchiveFieldControllerModel.STATE_COLUMN + 1;
        // Until the reply arrives, the cell holds something other than a FloatDataType, so its
        // type is the sign that the read is done.
        for (int i = 0; i < 100 && !(model.getValueAt(0, setpoint) instanceof FloatDataType); i++)
        {
            Thread.sleep(100);
        }
        assertEquals("72.0", ((DataType) model.getValueAt(0, setpoint)).getData());
        assertEquals("71.5", ((DataType) model.getValueAt(0, setpoint + 1)).getData());

        DataType description = (DataType) model.getValueAt(0, RapidArchiveFieldControllerModel.DESCRIPTION_COLUMN);
        description.setData("AHU 1 controller, north");
        // The description is flagged as changed by hand. The setpoint cell below gets its flag
        // through the table editor, as the isModified check shows.
        description.setModified(true);
        // the set point typed into its cell in edit mode: a text that is no number is refused there
        final DataType value = (DataType) model.getValueAt(0, setpoint);
        final JTable table = wizard.fieldControllerTable;
        // [0] and [1] hold the results of the two stopCellEditing calls.
        final boolean[] stopped = new boolean[2];
        SwingUtilities.invokeAndWait(() -> {
            wizard.updateEditing(e -> { }, true);
            table.editCellAt(0, table.convertColumnIndexToView(setpoint));
            ((JTextField) table.getEditorComponent()).setText("warm");
            // The non-number is refused: stopCellEditing returns false and the editor stays open.
            // The next setText therefore goes to the same editor component.
            stopped[0] = table.getCellEditor().stopCellEditing();
            ((JTextField) table.getEditorComponent()).setText("73.5");
            stopped[1] = table.getCellEditor().stopCellEditing();
        });
        assertFalse("a set point of warm taken", stopped[0]);
        assertTrue(stopped[1]);
        // The editor writes into the same DataType object instead of replacing it in the model.
        assertSame(value, model.getValueAt(0, setpoint));
        assertEquals("73.5", value.getData());
        assertTrue(value.isModified());
        final CountDownLatch saved = new CountDownLatch(1);
        final Object[] outcome = new Object[1];
        wizard.controller.save(new Callback()
        {
            public void execute(Object... parameters)
            {
                // Takes the first parameter as the outcome, or null when the callback receives
                // none.
                outcome[0] = parameters == null || parameters.length == 0 ? null : parameters[0];
                saved.countDown();
            }
        });
        assertTrue(saved.await(20, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, outcome[0]);
        // Property 28 of FC-1 holds the description set above.
        assertEquals("AHU 1 controller, north", site.server().getPropertyText("site:ADS1/Field Bus.FC-1", 28));
        assertEquals("73.5", site.server().getPropertyText("site:ADS1/Field Bus.FC-1.ZN-SP", 85));
        // FC-2's MAC address from the validation step is saved in the same save.
        assertEquals("9", site.server().getPropertyText("site:ADS1/Field Bus.FC-2", 2858));
    }
}
