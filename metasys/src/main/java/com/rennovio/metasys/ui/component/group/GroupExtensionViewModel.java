package com.rennovio.metasys.ui.component.group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.type.ListOfDataType;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardViewerModel;

/**
 * The members of a group: one row per item of the group's member list (its name and
 * reference). Members are added and removed in edit mode, and the list is written back as one
 * value.
 */
public class GroupExtensionViewModel extends MetasysGOVModel implements WizardViewerModel
{
    /** The group's list of members (object references). */
    public static final int MEMBERS_PROP_ID = 53;

    private ListOfDataType members;
    private boolean membersChanged;

    public GroupExtensionViewModel(boolean editMode)
    {
        setEditMode(editMode);
    }

    /** Reads the members out of the view the server returned. */
    @Override
    public void setViewData(View view)
    {
        super.setViewData(view);
        members = null;
        membersChanged = false;
        int row = findRow(MEMBERS_PROP_ID);
        if (row >= 0 && getRow(row).getValue() instanceof ListOfDataType)
        {
            members = (ListOfDataType) getRow(row).getValue();
        }
        fillRows();
    }

    private void fillRows()
    {
        rows.clear();
        if (members != null)
        {
            for (DataType d : members.getDataTypes())
            {
                rows.add(new Row(MEMBERS_PROP_ID, name(objRef(d)), d));
            }
        }
        fireTableDataChanged();
    }

    private static ObjRef objRef(DataType d)
    {
        Object o = d.getDomainObject();
        return o instanceof Data ? ((Data) o).getObjref() : null;
    }

    private static String name(ObjRef r)
    {
        if (r == null || r.getObjRef() == null)
        {
            return "";
        }
        if (r.getItemName() != null && r.getItemName().length() > 0)
        {
            return r.getItemName();
        }
        String ref = r.getObjRef();
        int cut = Math.max(ref.lastIndexOf('.'), ref.lastIndexOf('/'));
        return ref.substring(cut + 1);
    }

    @Override
    public String getColumnName(int column)
    {
        return LangStringResources.getString(column == LABEL_COLUMN ? "group.column.name" : "group.column.item");
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    /** @return the reference of the member in the row */
    public String getMemberReference(int row)
    {
        ObjRef r = objRef(getRow(row).getValue());
        return r == null ? null : r.getObjRef();
    }

    /**
     * Adds an item to the group.
     *
     * @return null when added, else why not: the item is the group itself or already a member
     */
    public String addMember(String reference, String itemName)
    {
        if (members == null || reference == null)
        {
            return LangStringResources.getString("group.nomembers");
        }
        if (reference.equals(getReference()))
        {
            return LangStringResources.getString("group.self");
        }
        for (int i = 0; i < getRowCount(); i++)
        {
            if (reference.equals(getMemberReference(i)))
            {
                return LangStringResources.getString("group.already") + " " + getRow(i).getLabel();
            }
        }
        members.addElement();
        ObjRef[] refs = ((Data) members.getDomainObject()).getListof().getObjref();
        refs[refs.length - 1].setNil(false);
        refs[refs.length - 1].setObjRef(reference);
        refs[refs.length - 1].setItemName(itemName);
        membersChanged = true;
        fillRows();
        return null;
    }

    /** Removes the member in the row. */
    public void removeMember(int row)
    {
        String reference = getMemberReference(row);
        ValueList list = ((Data) members.getDomainObject()).getListof();
        List<ObjRef> left = new ArrayList<ObjRef>(Arrays.asList(list.getObjref()));
        for (ObjRef r : left)
        {
            if (reference != null && reference.equals(r.getObjRef()))
            {
                left.remove(r);
                break;
            }
        }
        list.setObjref(left.toArray(new ObjRef[left.size()]));
        membersChanged = true;
        fillRows();
    }

    @Override
    public List<Row> getModifiedRows()
    {
        List<Row> l = new ArrayList<Row>();
        if (membersChanged && members != null)
        {
            l.add(new Row(MEMBERS_PROP_ID, "", members));
        }
        return l;
    }

    /**
     * Writes the member list to the group.
     *
     * @return the number of values written
     */
    @Override
    public int writeChanges(int classId, Float classVersion) throws Exception
    {
        if (getModifiedRows().isEmpty())
        {
            return 0;
        }
        View view = DomainObjectUtilities.createView(new Integer[] { Integer.valueOf(MEMBERS_PROP_ID) },
                new Data[] { (Data) members.getDomainObject() });
        ItemMonitoringAndCommandingWS.writePropertyMultiple(view, getReference(), classId, classVersion);
        membersChanged = false;
        return 1;
    }
}
