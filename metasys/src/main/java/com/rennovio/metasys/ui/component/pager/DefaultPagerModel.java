package com.rennovio.metasys.ui.component.pager;

import java.util.Vector;

import com.rennovio.metasys.ui.component.device.AbstractDestinationsModel;
import com.rennovio.metasys.ui.component.device.DestinationGOVModel;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

/**
 * Pager variant of the destinations model: the Pager destinations property, labelled by the
 * pager number element. It has no shared configuration.
 */
public class DefaultPagerModel extends AbstractDestinationsModel
{
    /** The Pager destinations property. */
    public static final Integer PAGER_DDA_PROP_ID = Integer.valueOf(32620);

    /** The element of a destination that holds its pager number. */
    public static final Integer PAGER_STRUCT_ELEMENT_ID = Integer.valueOf(0xd5);

    private static final int VIEW_ID = 0x30;

    private static final Vector<Integer> DEFAULT_FORMAT_BITS = new Vector<Integer>();
    private static final Vector<Integer> DESTINATION_CONFIG_PROP_IDS = new Vector<Integer>();
    static
    {
        DEFAULT_FORMAT_BITS.add(FORMAT_PRIORITY_BIT);
        DEFAULT_FORMAT_BITS.add(FORMAT_MESSAGE_BIT);
        DESTINATION_CONFIG_PROP_IDS.add(PAGER_DDA_PROP_ID);
    }

    @Override
    protected MetasysGOVModel makeNewDestinationModelInstance(int type, String label)
    {
        DestinationGOVModel model = new DestinationGOVModel(type, label);
        model.setReference(getReference());
        return model;
    }

    @Override
    protected Vector<Integer> getDefaultFormatBits()
    {
        return DEFAULT_FORMAT_BITS;
    }

    @Override
    protected Vector<Integer> getDestinationConfigPropIds()
    {
        return DESTINATION_CONFIG_PROP_IDS;
    }

    @Override
    protected Integer getDestinationsPropId()
    {
        return PAGER_DDA_PROP_ID;
    }

    @Override
    protected Integer getLabelStructElementId()
    {
        return PAGER_STRUCT_ELEMENT_ID;
    }

    @Override
    public MetasysGOVModel getSharedConfigModel()
    {
        return null;
    }

    @Override
    protected Vector<Integer> getSharedConfigPropIds()
    {
        return new Vector<Integer>();
    }

    @Override
    protected int getViewId()
    {
        return VIEW_ID;
    }
}
