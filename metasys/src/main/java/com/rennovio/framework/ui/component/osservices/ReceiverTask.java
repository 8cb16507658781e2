package com.rennovio.framework.ui.component.osservices;

import com.rennovio.domain.osservices.Message;

/**
 * A task of the client that the messaging channel hands replies, requests and errors to, by its task id.
 */
public interface ReceiverTask
{
    void receiveReply(Object replyId, Message message);

    void receiveRequest(Object replyId, Message message);

    void readError(Integer replyId, int errorType);
}
