/*
 * Sends trend log request messages to a device through the client OS services, and registers the
 * inherited receiver under task 191. That is the same number OSSendAsynchToDevice passes as
 * receiver task on each outgoing message. An IllegalStateException during registration is only
 * logged.
 */
package com.rennovio.metasys.ui.component.tlm.dispatcher;

import com.rennovio.bacnet.BACnetDate;
import com.rennovio.bacnet.BACnetTime;
import com.rennovio.bacnet.ObjectIdentifier;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.ui.component.osservices.OSServicesFactory;
import com.rennovio.framework.ui.component.tlm.mms.TLMRequestObjectPayload;
import com.rennovio.metasys.ui.component.tlm.common.TLMDataHelper;

import org.apache.log4j.Logger;

public class DefaultTLMDispatcher extends AbstractTLMDispatcher {

    private static Logger log = Logger.getLogger(DefaultTLMDispatcher.class);

    /**
     * Left empty, so nothing registered in registerTask is undone here.
     */
    @Override
    public void deregisterTask() {
    }

    @Override
    public Object OSSendAsynchToDevice(ObjectIdentifier objectID, FullyQualifiedReference fullyQualifiedReference, BACnetDate fromDate, BACnetTime fromTime, BACnetDate toDate, BACnetTime toTime) {
        int propId = 3779;
        int arrayIndex = -1;
        int receiverTask = 191;
        int senderTask = 401;
        boolean isLocal = true;

        // The payload carries the object id, the reference as text and the from/to date-time
        // range. The message is routed to the reference's device hostname, and whatever
        // OSSendRoutedMsg returns is passed back unchanged.
        TLMRequestObjectPayload obj = TLMDataHelper.encodeRequestObject(objectID, fullyQualifiedReference.toString(), fromDate, fromTime, toDate, toTime);

        return OSServicesFactory.getClientOSServices().OSSendRoutedMsg(fullyQualifiedReference.getDeviceHostname(), propId, arrayIndex, senderTask, receiverTask, isLocal, obj);
    }

    @Override
    public void registerTask() {
        try {
            OSServicesFactory.getClientOSServices().registerTask(191, receiver);
        } catch (IllegalStateException ex) {
            log.error(ex.getMessage(), ex);
        }

    }
}
