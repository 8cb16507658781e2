package com.rennovio.framework.ui.component.messaging;

/**
 * Carries messages between the Java endpoints and the graphics page.
 */
public interface ITransport
{
    /** Why a graphic can't be shown. */
    enum ReferenceStatusType
    {
        OK, DEVICE_OFFLINE, EMPTY_GRAPH_REF, NOT_FOUND, NOT_AUTHORIZED
    }

    void send(Message message) throws MetasysMessagingException;

    void setGraphicReference(String reference);

    String getGraphicReference();

    void setGraphicReferenceStatus(ReferenceStatusType status);

    ReferenceStatusType getGraphicReferenceStatus();

    /** Lets an endpoint receive the messages addressed to its task. */
    void register(MessageEndpoint endpoint);

    void unregister(MessageEndpoint endpoint);
}
