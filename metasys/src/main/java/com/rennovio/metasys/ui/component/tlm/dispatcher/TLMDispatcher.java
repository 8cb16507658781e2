package com.rennovio.metasys.ui.component.tlm.dispatcher;

import com.rennovio.bacnet.BACnetDate;
import com.rennovio.bacnet.BACnetTime;
import com.rennovio.bacnet.ObjectIdentifier;
import com.rennovio.domain.osservices.Message;
import com.rennovio.domain.reference.FullyQualifiedReference;

/**
 * Asks a device for the samples a trend log multiple object holds between two times, and hands
 * each reply (or failure) to its listeners.
 */
public interface TLMDispatcher {

    void addDispatcherListener(TLMDispatcherListener listener);

    void removeDispatcherListener(TLMDispatcherListener listener);

    /** Takes a reply that came in for a request (src: the request's invoke id). */
    void replyReceived(Object src, Message m);

    /** Starts receiving the replies. */
    void registerTask();

    /** Stops receiving the replies. */
    void deregisterTask();

    /**
     * Sends the request for the log's samples from one time to another.
     *
     * @return the invoke id the reply will carry
     */
    Object OSSendAsynchToDevice(ObjectIdentifier objectID, FullyQualifiedReference fullyQualifiedReference, BACnetDate fromDate,
            BACnetTime fromTime, BACnetDate toDate, BACnetTime toTime);
}
