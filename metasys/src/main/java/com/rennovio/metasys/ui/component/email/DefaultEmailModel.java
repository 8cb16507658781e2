package com.rennovio.metasys.ui.component.email;

import java.util.Vector;

import com.rennovio.metasys.ui.component.device.AbstractDestinationsModel;
import com.rennovio.metasys.ui.component.device.DestinationGOVModel;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

/**
 * E-mail variant of the destinations model: the E-mail destinations property, labelled by the
 * e-mail address element. It has no shared configuration.
 */
public class DefaultEmailModel extends AbstractDestinationsModel
{
    /** The E-mail destinations property. */
    public static final Integer EMAIL_DDA_PROP_ID = Integer.valueOf(32619);

    /** The element of a destination that holds its e-mail address. */
    public static final Integer EMAIL_STRUCT_ELEMENT_ID = Integer.valueOf(0xd4);

    private static final int VIEW_ID = 0x2f;

    private static final Vector<Integer> DEFAULT_FORMAT_BITS = new Vector<Integer>();
    private static final Vector<Integer> DESTINATION_CONFIG_PROP_IDS = new Vector<Integer>();
    static
    {
        DEFAULT_FORMAT_BITS.add(FORMAT_PRIORITY_BIT);
        DEFAULT_FORMAT_BITS.add(FORMAT_MESSAGE_BIT);
        DESTINATION_CONFIG_PROP_IDS.add(EMAIL_DDA_PROP_ID);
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
        return EMAIL_DDA_PROP_ID;
    }

    @Override
    protected Integer getLabelStructElementId()
    {
        return EMAIL_STRUCT_ELEMENT_ID;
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
