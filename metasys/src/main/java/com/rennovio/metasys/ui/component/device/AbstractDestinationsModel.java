package com.rennovio.metasys.ui.component.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.type.ListOfDataType;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.StructInterface;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

/**
 * The destinations of an item (printers, e-mail or pager addresses) held in one list property of
 * structures. The subclasses name the property, the element that labels a destination, the
 * defaults of a new destination and the configuration model of one destination; this class keeps
 * the list, the selection and the edits, and writes the list back as one value.
 */
public abstract class AbstractDestinationsModel extends DestinationsModel implements DeviceConstants
{
    private final DestinationsListModel destinations = new DestinationsListModel();
    private ListOfDataType destinationsData;
    private DestinationGOVModel configModel;
    private int selected = -1;
    private boolean listChanged;

    /** @return the format bits a new destination starts with */
    protected abstract Vector<Integer> getDefaultFormatBits();

    /** @return the properties the configuration of one destination shows; the first labels it */
    protected abstract Vector<Integer> getDestinationConfigPropIds();

    /** @return the list property of the destinations */
    protected abstract Integer getDestinationsPropId();

    /** @return the structure element that labels a destination */
    protected abstract Integer getLabelStructElementId();

    /** @return the properties all destinations share */
    protected abstract Vector<Integer> getSharedConfigPropIds();

    /** @return the view of the item that shows these destinations */
    protected abstract int getViewId();

    /** @return the configuration model of one destination */
    protected abstract MetasysGOVModel makeNewDestinationModelInstance(int type, String label);

    /**
     * Sets the values every new destination starts with: the default message format.
     */
    protected void applyDefaultValuesToNewDestination(StructInterface destination)
    {
        DataType format = destination.getDataType(DictionaryUtil.getStructPropName(FORMAT_STRUCT_ELEMENT_ID));
        if (format != null)
        {
            int bits = 0;
            for (Integer bit : getDefaultFormatBits())
            {
                bits |= bit.intValue();
            }
            format.setData(String.valueOf(bits));
        }
    }

    private String labelElementName()
    {
        return DictionaryUtil.getStructPropName(getLabelStructElementId());
    }

    /** Reads the destinations out of the view the server returned. */
    @Override
    public void setViewData(View view)
    {
        super.setViewData(view);
        destinations.clear();
        listChanged = false;
        destinationsData = null;
        int row = findRow(getDestinationsPropId().intValue());
        if (row >= 0 && getRow(row).getValue() instanceof ListOfDataType)
        {
            destinationsData = (ListOfDataType) getRow(row).getValue();
            for (DataType d : destinationsData.getDataTypes())
            {
                if (d instanceof StructInterface)
                {
                    destinations.add(new DestinationModel((StructInterface) d, labelElementName(), EXISTING_DESTINATION));
                }
            }
        }
        selectDestination(destinations.getSize() > 0 ? 0 : -1);
    }

    @Override
    public DestinationsListModel getDestinationsListModel()
    {
        return destinations;
    }

    @Override
    public DestinationGOVModel getDestinationConfigModel()
    {
        return configModel;
    }

    /** @return the index of the destination shown, or -1 */
    public int getSelectedIndex()
    {
        return selected;
    }

    @Override
    public void selectDestination(int index)
    {
        selected = index < 0 || index >= destinations.getSize() ? -1 : index;
        configModel = null;
        if (selected >= 0)
        {
            DestinationModel d = destinations.getElementAt(selected);
            MetasysGOVModel m = makeNewDestinationModelInstance(d.getType(), d.getLabel());
            if (m instanceof DestinationGOVModel)
            {
                configModel = (DestinationGOVModel) m;
                configModel.setDestination(d.getDestination(), getDestinationConfigPropIds().get(0).intValue(), labelElementName());
                configModel.setEditMode(isEditMode());
                configModel.setConfigMode(isConfigMode());
                final int shown = selected;
                configModel.addTableModelListener(new TableModelListener()
                {
                    public void tableChanged(TableModelEvent e)
                    {
                        if (shown < destinations.getSize())
                        {
                            destinations.changed(shown);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void addDestination()
    {
        if (destinationsData == null)
        {
            return;
        }
        destinationsData.addElement();
        DataType[] items = destinationsData.getDataTypes();
        StructInterface added = (StructInterface) items[items.length - 1];
        applyDefaultValuesToNewDestination(added);
        destinations.add(new DestinationModel(added, labelElementName(), NEW_DESTINATION));
        listChanged = true;
        selectDestination(destinations.getSize() - 1);
    }

    @Override
    public void removeSelectedDestination()
    {
        if (selected < 0 || destinationsData == null)
        {
            return;
        }
        StructInterface gone = destinations.getElementAt(selected).getDestination();
        Struct struct = ((Data) gone.getDomainObject()).getStruct();
        ValueList list = ((Data) destinationsData.getDomainObject()).getListof();
        List<Struct> left = new ArrayList<Struct>(Arrays.asList(list.getStruct()));
        left.remove(struct);
        list.setStruct(left.toArray(new Struct[left.size()]));
        destinations.remove(selected);
        listChanged = true;
        selectDestination(Math.min(selected, destinations.getSize() - 1));
    }

    @Override
    public void setEditMode(boolean editMode)
    {
        super.setEditMode(editMode);
        if (configModel != null)
        {
            configModel.setEditMode(editMode);
        }
    }

    /** @return true when a destination was added, removed or changed */
    public boolean isDestinationsModified()
    {
        if (listChanged)
        {
            return true;
        }
        for (Object o : destinations.getElements())
        {
            if (((DestinationModel) o).getDestination().isModified())
            {
                return true;
            }
        }
        return false;
    }

    /** The destinations row counts as changed when any destination changed. */
    @Override
    public List<Row> getModifiedRows()
    {
        List<Row> l = new ArrayList<Row>();
        for (Row r : getRows())
        {
            boolean destinationsRow = r.getPropertyId() == getDestinationsPropId().intValue();
            if (destinationsRow ? isDestinationsModified()
                    : getSharedConfigPropIds().contains(Integer.valueOf(r.getPropertyId())) && r.getValue() != null && r.getValue().isModified())
            {
                l.add(r);
            }
        }
        return l;
    }

    /**
     * Writes the destinations list (and the shared configuration values changed) to the item.
     *
     * @return the number of values written
     */
    @Override
    public int writeChanges(int classId, Float classVersion) throws Exception
    {
        List<Integer> ids = new ArrayList<Integer>();
        List<Data> values = new ArrayList<Data>();
        for (Row r : getModifiedRows())
        {
            ids.add(Integer.valueOf(r.getPropertyId()));
            values.add((Data) r.getValue().getDomainObject());
        }
        if (ids.isEmpty())
        {
            return 0;
        }
        View view = DomainObjectUtilities.createView(ids.toArray(new Integer[ids.size()]), values.toArray(new Data[values.size()]));
        ItemMonitoringAndCommandingWS.writePropertyMultiple(view, getReference(), classId, classVersion);
        listChanged = false;
        return ids.size();
    }
}
