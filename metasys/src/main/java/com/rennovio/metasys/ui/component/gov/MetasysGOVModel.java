/*
 * Turns a server View into GOVModel rows. setViewData flattens groups, subgroups and properties
 * into rows, each holding the property id, a label and a DataType built from the property's data.
 * writeChanges collects the modified rows whose value wraps Data, packs their ids and data into
 * one View and sends it for the current reference. It clears the modified flags only after that
 * call returns. Validity listeners are kept apart from table listeners and are told only through
 * fireValidityChange.
 */
package com.rennovio.metasys.ui.component.gov;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.getview.Group;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.SubGroup;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.gov.GOVModel;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;

/**
 * The generic-view model of an item of the site: its rows come from a view the server returned
 * (groups, subgroups, properties), and the values changed in it are written back to the item.
 */
public class MetasysGOVModel extends GOVModel
{
    private static final Logger logger = Logger.getLogger(MetasysGOVModel.class);

    private String reference;
    private View viewData;
    /**
     * Receives only what fireValidityChange sends; table data changes do not reach these
     * listeners.
     */
    private final EventListenerList validityListeners = new EventListenerList();

    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }
    public View getViewData() { return viewData; }

    public void setConfiguring(boolean configuring)
    {
        setConfigMode(configuring);
    }

    /** Fills the rows from the view: every property of every group and subgroup, in order. */
    public void setViewData(View view)
    {
        viewData = view;
        // Rows are cleared even for a null view, so a null view leaves an empty table.
        rows.clear();
        if (view != null && view.getGroup() != null)
        {
            for (Group g : view.getGroup())
            {
                // A null subgroup or property list is skipped rather than treated as an error.
                if (g.getSubGroup() == null)
                {
                    continue;
                }
                for (SubGroup s : g.getSubGroup())
                {
                    if (s.getProperty() == null)
                    {
                        continue;
                    }
                    for (Property p : s.getProperty())
                    {
                        addProperty(p);
                    }
                }
            }
        }
        fireTableDataChanged();
    }

    private void addProperty(Property p)
    {
        DataType dt = null;
        try
        {
            // A property with no data gets a null type. A RuntimeException from the factory is
            // logged, and the row is still added with a null type.
            dt = p.getData() == null ? null : DataTypeFactory.getDataType(p, p.getData());
        }
        catch (RuntimeException e)
        {
            logger.warn("No data type for attribute " + p.getId() + ": " + e.getMessage());
        }
        // With no label, the id's text is used; a null id gives the label "null" and row id -1.
        String label = p.getLabel() != null ? p.getLabel() : String.valueOf(p.getId());
        rows.add(new Row(p.getId() == null ? -1 : p.getId().intValue(), label, dt));
    }

    public void addValidityChangeListener(ChangeListener l)
    {
        validityListeners.add(ChangeListener.class, l);
    }

    public void fireValidityChange(Object source)
    {
        // With a null source, the model itself is named as the event source.
        ChangeEvent e = new ChangeEvent(source == null ? this : source);
        for (ChangeListener l : validityListeners.getListeners(ChangeListener.class))
        {
            l.stateChanged(e);
        }
    }

    /**
     * Writes the changed values to the item.
     *
     * @return the number of values written
     */
    public int writeChanges(int classId, Float classVersion) throws Exception
    {
        List<Integer> ids = new ArrayList<Integer>();
        List<Data> datas = new ArrayList<Data>();
        for (Row r : getModifiedRows())
        {
            // Values whose domain object is not Data are left out of the write.
            Object d = r.getValue().getDomainObject();
            if (d instanceof Data)
            {
                ids.add(Integer.valueOf(r.getPropertyId()));
                datas.add((Data) d);
            }
        }
        // With nothing to send, the server is not called.
        if (ids.isEmpty())
        {
            return 0;
        }
        // ids and datas are built in step, so index i of each describes the same property.
        View view = DomainObjectUtilities.createView(ids.toArray(new Integer[ids.size()]), datas.toArray(new Data[datas.size()]));
        ItemMonitoringAndCommandingWS.writePropertyMultiple(view, reference, classId, classVersion);
        // Reached only when the write did not throw; on failure the flags stay set, so a later
        // call sends the same values again.
        for (Row r : getModifiedRows())
        {
            r.getValue().setModified(false);
        }
        return ids.size();
    }
}
