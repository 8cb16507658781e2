package com.rennovio.metasys.ui.component.tlm.dispatcher;

import java.util.EventObject;

import com.rennovio.framework.ui.component.tlm.mms.TLMReplyObject;
import com.rennovio.metasys.ui.component.tlm.exception.TLMException;

/**
 * A reply of a trend log request: the samples, or why there are none. The source is the request's
 * invoke id.
 */
public class TLMDispatcherEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final TLMDispatcher dispatcher;
    private final TLMReplyObject reply;
    private final TLMException exception;

    public TLMDispatcherEvent(Object src, TLMDispatcher dispatcher, TLMReplyObject reply) {
        super(src);
        this.dispatcher = dispatcher;
        this.reply = reply;
        this.exception = null;
    }

    public TLMDispatcherEvent(Object src, TLMDispatcher dispatcher, TLMException exception) {
        super(src);
        this.dispatcher = dispatcher;
        this.reply = null;
        this.exception = exception;
    }

    public TLMDispatcher getDispatcher() {
        return dispatcher;
    }

    /** @return the samples, or null when the request failed */
    public TLMReplyObject getReply() {
        return reply;
    }

    /** @return why the request failed, or null */
    public TLMException getException() {
        return exception;
    }
}
