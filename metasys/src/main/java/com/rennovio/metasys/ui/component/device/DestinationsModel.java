package com.rennovio.metasys.ui.component.device;

import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

/**
 * The model of a destinations view (printer, e-mail, pager): the destinations an item sends its
 * messages to, the configuration of the one selected, and the shared configuration of them all.
 */
public abstract class DestinationsModel extends MetasysGOVModel
{
    /** A destination the server already holds. */
    public static final int EXISTING_DESTINATION = 0;

    /** A destination added in the view, not yet written. */
    public static final int NEW_DESTINATION = 1;

    /** @return the destinations, one DestinationModel each */
    public abstract DestinationsListModel getDestinationsListModel();

    /** @return the configuration of the selected destination, or null when none is selected */
    public abstract DestinationGOVModel getDestinationConfigModel();

    /** @return the configuration all destinations share, or null when there is none */
    public abstract MetasysGOVModel getSharedConfigModel();

    /** Shows the configuration of a destination of the list (-1: none). */
    public abstract void selectDestination(int index);

    /** Adds a destination with the default values and selects it. */
    public abstract void addDestination();

    /** Removes the selected destination. */
    public abstract void removeSelectedDestination();

    /**
     * @return the label of an existing destination that the edited label repeats, or null when the
     *         edited label is allowed
     */
    public String checkIfNewDestLabelValid()
    {
        return null;
    }

    /**
     * The model reads the server only when its view asks (the view's refresh); it keeps no poll of
     * its own running, so there is nothing to stop.
     */
    public void stopPolling()
    {
    }
}
