/*
 * Opens a parameter sheet on two field controller nodes through the component factory. Before
 * that, the class logs in once, starts client messaging, and builds a director with its navigation
 * views loaded, registered as the factory's change listener. The sheet fills its table
 * asynchronously, so open polls the table model on the event thread until both rows are present
 * and FC-1's zone setpoint column shows 72.0. The save test edits FC-2's cell through the JTable
 * editor and waits on a latch for the controller's save callback. It then reads the stored value
 * from the server.
 */
package com.rennovio.metasys.ui.component.rapidarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.ui.component.osservices.OSServicesFactory;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;

import stubs.site.SiteServer;

/**
 * The parameter sheet of two field controllers against the stand-in, made as View > Parameter sheet
 * makes it from the tree's Field Bus controllers: the controllers are listed, then their parameters
 * are read from the devices (data-refresh message 101): FC-1's zone setpoint shows; a setpoint
 * changed in the sheet is saved.
 */
public class ParameterSheetTest
{
    /**
     * Kept so stop() can shut the server down once every test in the class has run.
     */
    private static SiteServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = SiteFixture.login(ServiceMode.CONFIG);
        OSServicesFactory.getClientOSServices().beginMessaging();
        MetasysComponentDirector director = new MetasysComponentDirector();
        director.initializeMap();
        director.loadNavigationViews();
        // The director is registered before any sheet is made, so sheets created in the tests
        // report their changes to it.
        MetasysComponentFactory.instance().setComponentChangedListener(director);
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    /** @return the sheet of FC-1 and FC-2 once FC-1's zone setpoint shows, and its column in [0] */
    private static ParameterSheetView open(final int[] column) throws Exception
    {
        List<NavNode> nodes = new ArrayList<NavNode>();
        for (String fc : new String[] { "FC-1", "FC-2" })
        {
            // Both nodes get class id 197 under the Field Bus reference.
            DefaultNavNodeModel n = new DefaultNavNodeModel("site:ADS1/Field Bus." + fc, fc);
            n.setClassId(Integer.valueOf(197));
            nodes.add(n);
        }
        final ParameterSheetView sheet = (ParameterSheetView) MetasysComponentFactory.instance().createParamterSheetView("site:ADS1/Field Bus", nodes);
        // One-element arrays let the event-thread lambda hand values back to this thread.
        final Object[] setpoint = new Object[1];
        // a cell reads "Waiting" until the device's reply fills it
        for (int i = 0; i < 100 && !"72.0".equals(String.valueOf(setpoint[0])); i++)
        {
            Thread.sleep(100);
            // The model is read on the event thread, where Swing updates it.
            SwingUtilities.invokeAndWait(() -> {
                TableModel m = sheet.fieldControllerTable.getModel();
                for (int c = 0; c < m.getColumnCount(); c++)
                {
                    // The column is found by its name prefix rather than a fixed index, and only
                    // once both controller rows exist.
                    if (m.getColumnName(c).startsWith("ZN-SP") && m.getRowCount() == 2)
                    {
                        // Row 0 is FC-1; its column index is kept in column[0] for the save test.
                        setpoint[0] = m.getValueAt(0, c);
                        column[0] = c;
                    }
                }
            });
        }
        // Up to 100 tries at 100 ms each, about 10 s. On failure, the sheet's status message
        // becomes the assertion text.
        assertEquals(sheet.getStatusMessage(), "72.0", String.valueOf(setpoint[0]));
        return sheet;
    }

    @Test
    public void theControllersAreListedWithTheirParameters() throws Exception
    {
        open(new int[1]);
    }

    @Test
    public void aSetpointChangedInTheSheetOfTwoControllersIsSaved() throws Exception
    {
        final int[] column = new int[1];
        final ParameterSheetView sheet = open(column);
        final JTable table = sheet.fieldControllerTable;
        // Edit mode, opening the editor, typing and committing all run on the event thread in one
        // task.
        SwingUtilities.invokeAndWait(() -> {
            sheet.updateEditing(e -> { }, true);
            // Row 1 is FC-2. The model column found in open is converted to a view index, since
            // the two differ once columns are moved.
            table.editCellAt(1, table.convertColumnIndexToView(column[0]));
            ((JTextField) table.getEditorComponent()).setText("68");
            // Committing the editor stores the typed text in the model, which is why isValid is
            // checked next.
            table.getCellEditor().stopCellEditing();
        });
        assertTrue("a cell counted invalid", sheet.controller.getModel().isValid(false));
        final CountDownLatch saved = new CountDownLatch(1);
        final Object[] outcome = new Object[1];
        // The callback's first parameter is the save outcome; countDown releases the await below.
        sheet.controller.save(parameters -> {
            outcome[0] = parameters[0];
            saved.countDown();
        });
        assertTrue(saved.await(20, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, outcome[0]);
        // The 68 typed into the cell is stored on FC-2's setpoint as 68.0.
        assertEquals("68.0", server.getPropertyText("site:ADS1/Field Bus.FC-2.ZN-SP", 85));
    }
}
