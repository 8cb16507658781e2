/*
 * Loads MatasysPriorityArrayModel from the site fixture's server and checks the rows it builds.
 * The first test writes 71.5 into AV-1 and reads that property back to obtain its data type. It
 * loads the model, then loads an unknown reference, recording every table model event. The second
 * test loads once while connected, then again with the client pointed at a stopped server. Its
 * finally block repoints the client at the class fixture's server and logs in again.
 */
package com.rennovio.metasys.ui.component.priorityarray;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.FloatPointer;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.objects.Objects;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.framework.type.DataType;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;

import stubs.site.SiteServer;

/**
 * The priority array of an item's present value, read through the table model from the
 * stand-in server: a written value shows in its slot, and an unknown item or a site that can't be
 * reached gives the error row; each load tells the table that shows the model.
 */
public class PriorityArrayModelTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, false);
    private static final String AV = "site:ADS1/Programming.AV-1";

    @Test
    public void aWrittenValueShowsInItsSlotAndAnUnknownItemGivesTheErrorRow() throws Exception
    {
        Data d = new Data();
        d.setFloatVal(new FloatPointer(71.5f));
        com.rennovio.domain.getview.Object o = new com.rennovio.domain.getview.Object();
        o.setRef(AV);
        // The object carries a single property, 85, holding the float value; the same property is
        // read back below.
        o.setProperty(Collections.singletonList(new Property(d, 85)));
        Objects objects = new Objects();
        objects.addObject(o);
        ItemMonitoringAndCommandingWS.writePropertyMultiple(objects, "site:ADS1", -1, null, null);

        Property pv = ItemMonitoringAndCommandingWS.getView(AV, 1, false).getObject().findProperty(85);
        DataType presentValue = DataTypeFactory.getDataType(pv, null);
        MatasysPriorityArrayModel model = new MatasysPriorityArrayModel();
        List<TableModelEvent> changes = new ArrayList<TableModelEvent>();
        // Records every event the model fires, so the count at the end equals the number of
        // notifications.
        model.addTableModelListener(changes::add);
        model.loadData(AV, presentValue);
        // One row, with the written value in column 1.
        assertEquals(1, model.getRowCount());
        assertEquals("71.5", ((DataType) model.getValueAt(0, 1)).getData());

        model.loadData("site:ADS1/Programming.NONE", presentValue);
        // The error replaces the earlier row rather than adding to it: still one row, with Error
        // in column 0.
        assertEquals(1, model.getRowCount());
        assertEquals("Error", model.getValueAt(0, 0));
        // One event per loadData call, the failed one included.
        assertEquals("a table showing the model hears each load", 2, changes.size());
    }

    @Test
    public void aLoadThatCannotReachTheSiteGivesTheErrorRow() throws Exception
    {
        Property pv = ItemMonitoringAndCommandingWS.getView(AV, 1, false).getObject().findProperty(85);
        DataType presentValue = DataTypeFactory.getDataType(pv, null);
        MatasysPriorityArrayModel model = new MatasysPriorityArrayModel();
        // This first load succeeds, so the error row checked below comes from the failed read and
        // not from an empty model.
        model.loadData(AV, presentValue);
        SiteServer gone = SiteFixture.start(ServiceMode.ONLINE);
        gone.stop();
        try
        {
            model.loadData(AV, presentValue);
        }
        finally
        {
            // Moves the client back to the class rule's server and logs in again, because the load
            // above left it on the stopped one.
            SiteFixture.point(site.server(), ServiceMode.ONLINE);
            LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
        }
        assertEquals(1, model.getRowCount());
        assertEquals("Error", model.getValueAt(0, 0));
    }
}
