package com.rennovio.metasys.ui.component.tlm.dispatcher;

import com.rennovio.domain.osservices.Message;
import com.rennovio.domain.osservices.PayloadHeader;
import com.rennovio.framework.ui.component.osservices.ReceiverTask;

/**
 * The client task that receives the trend log replies and hands them to the dispatcher. A
 * failure reaches it as a message with no contents whose type is the error code.
 */
public class TLMReceiverTask implements ReceiverTask {

    private final TLMDispatcher dispatcher;

    public TLMReceiverTask(TLMDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void receiveReply(Object replyId, Message message) {
        dispatcher.replyReceived(replyId, message);
    }

    /** The device does not send requests to this task. */
    public void receiveRequest(Object replyId, Message message) {
    }

    public void readError(Integer replyId, int errorType) {
        PayloadHeader h = new PayloadHeader();
        h.setMsgType(errorType);
        dispatcher.replyReceived(replyId, new Message(h, null));
    }
}
