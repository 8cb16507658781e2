package com.rennovio.metasys.ui.component.device;

import java.util.Vector;

import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

/**
 * A destinations model whose destinations are configured through the destinations property
 * itself, as plain destination rows, with the priority and message in the default format and no
 * shared configuration (the e-mail and pager destinations).
 */
public abstract class PlainDestinationsModel extends AbstractDestinationsModel
{
    private static final Vector<Integer> DEFAULT_FORMAT_BITS = new Vector<Integer>();
    static
    {
        DEFAULT_FORMAT_BITS.add(FORMAT_PRIORITY_BIT);
        DEFAULT_FORMAT_BITS.add(FORMAT_MESSAGE_BIT);
    }

    private final Integer destinationsPropId;
    private final Integer labelStructElementId;
    private final int viewId;
    private final Vector<Integer> destinationConfigPropIds = new Vector<Integer>();

    /**
     * @param destinationsPropId the destinations property
     * @param labelStructElementId the element of a destination that labels it
     * @param viewId the view of the destinations
     */
    protected PlainDestinationsModel(Integer destinationsPropId, Integer labelStructElementId, int viewId)
    {
        this.destinationsPropId = destinationsPropId;
        this.labelStructElementId = labelStructElementId;
        this.viewId = viewId;
        destinationConfigPropIds.add(destinationsPropId);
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
        return destinationConfigPropIds;
    }

    @Override
    protected Integer getDestinationsPropId()
    {
        return destinationsPropId;
    }

    @Override
    protected Integer getLabelStructElementId()
    {
        return labelStructElementId;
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
        return viewId;
    }
}
