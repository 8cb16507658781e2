/*
 * Decodes each incoming message into a TLM reply and passes it to every registered listener as a
 * dispatcher event. replyReceived decodes the message, wraps the result with the source and this
 * dispatcher, and fires it. If decoding throws BACnetException, the error is logged and an event
 * carrying a TLMException is fired instead.
 */
package com.rennovio.metasys.ui.component.tlm.dispatcher;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.Message;
import com.rennovio.framework.ui.component.osservices.ReceiverTask;
import com.rennovio.framework.ui.component.tlm.mms.TLMReplyObject;
import com.rennovio.metasys.ui.component.tlm.common.TLMDataHelper;
import com.rennovio.metasys.ui.component.tlm.exception.TLMException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractTLMDispatcher implements TLMDispatcher {

    Logger log = Logger.getLogger(AbstractTLMDispatcher.class);
    /**
     * Listeners are notified in registration order. A listener added twice is notified twice, and
     * remove drops only one occurrence.
     */
    protected List<TLMDispatcherListener> listeners = Collections.synchronizedList(new ArrayList<TLMDispatcherListener>());
    protected final ReceiverTask receiver = new TLMReceiverTask(this);

    @Override
    public void addDispatcherListener(TLMDispatcherListener listener) {
        listeners.add(listener);
    }

    private void fireReplyReceived(TLMDispatcherEvent evt) {

        List<TLMDispatcherListener> snapshot;
        // The copy is taken under the list's own lock, so a listener can add or remove listeners
        // during notification without a ConcurrentModificationException, and callbacks run outside
        // that lock.
        synchronized (listeners) {
            snapshot = new ArrayList<TLMDispatcherListener>(listeners);
        }
        for (TLMDispatcherListener listener : snapshot) {
            listener.replyReceived(evt);
        }

    }

    @Override
    public void removeDispatcherListener(TLMDispatcherListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void replyReceived(Object src, Message m) {
        try {
            TLMReplyObject reply = TLMDataHelper.decodeReplyObject(m);

            fireReplyReceived(new TLMDispatcherEvent(src, this, reply));
        } catch (BACnetException ex) {
            log.error(ex.getMessage(), ex);
            // Listeners still get an event when decoding fails, carrying the wrapped cause instead
            // of a reply.
            fireReplyReceived(new TLMDispatcherEvent(src, this, new TLMException(ex)));
        }
    }
}
