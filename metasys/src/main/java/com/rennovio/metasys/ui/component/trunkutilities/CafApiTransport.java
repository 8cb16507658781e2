/*
 * Sends field controllers' parameter reads and writes to the logged-in device through one client
 * task, and routes each reply back to whoever asked. send records three entries under the instance
 * lock, keyed by the invoke id the send returns: the listener, the message type and a timeout
 * task. receiveReply decodes the body according to its message type, and readError stands in for a
 * reply on timeout or bad input. Both paths end in deliver, which removes all three entries
 * together, so each request is answered at most once. deliver then calls the listener on the event
 * thread.
 */
package com.rennovio.metasys.ui.component.trunkutilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.rennovio.domain.core.Error;
import com.rennovio.domain.osservices.DomainServicesFactory;
import com.rennovio.domain.osservices.Message;
import com.rennovio.domain.osservices.PayloadHeader;
import com.rennovio.domain.trunkutilities.CafModel;
import com.rennovio.domain.trunkutilities.TrunkUtilitiesMmsReply;
import com.rennovio.domain.trunkutilities.TrunkUtilitiesMmsRequest;
import com.rennovio.framework.ui.component.osservices.OSServicesFactory;
import com.rennovio.framework.ui.component.osservices.ReceiverTask;
import com.rennovio.metasys.MetasysProperties;

/**
 * Reads and writes field controllers' parameters (CAF data) through the data-refresh task
 * messages, as the rapid archive and equipment discovery transports send theirs: a read
 * (message type 101) carries a TrunkUtilitiesMmsRequest and is answered by a CafModel, a write
 * (102) carries a CafModel and is answered by a TrunkUtilitiesMmsReply. Each reply reaches the
 * listener that sent the request, on the event thread; a request not answered within the tracker
 * timeout reaches it as an empty read or a failed write.
 */
public class CafApiTransport implements ReceiverTask
{
    public static final int TASK_ID = 74;
    public static final int READ_MSG_TYPE = 101;
    public static final int WRITE_MSG_TYPE = 102;

    private static final Logger logger = Logger.getLogger(CafApiTransport.class);
    /**
     * The single instance is created when the class loads, and its constructor registers it as the
     * receiver for TASK_ID, so replies are routed here from then on.
     */
    private static final CafApiTransport theInstance = new CafApiTransport();

    private final Map<Integer, CafApiReplyListener> listeners = new HashMap<Integer, CafApiReplyListener>();
    private final Map<Integer, TimerTask> timeouts = new HashMap<Integer, TimerTask>();
    private final Map<Integer, Integer> requestTypes = new HashMap<Integer, Integer>();
    /**
     * A daemon timer, so pending timeouts do not keep the process alive.
     */
    private final Timer timer = new Timer("CafApiTransport Timer", true);

    private CafApiTransport()
    {
        OSServicesFactory.getClientOSServices().registerTask(TASK_ID, this);
    }

    public static CafApiTransport getInstance()
    {
        return theInstance;
    }

    /** Sends one read per request. */
    public void readCafData(List<TrunkUtilitiesMmsRequest> requests, CafApiReplyListener listener)
    {
        // Each request gets its own invoke id and timeout, so the listener gets one callback per
        // request, in reply order rather than list order.
        for (TrunkUtilitiesMmsRequest r : requests)
        {
            send(READ_MSG_TYPE, r.encode(), listener);
        }
    }

    /** Sends one write per model. */
    public void writeCafData(List<CafModel> models, CafApiReplyListener listener)
    {
        for (CafModel m : models)
        {
            send(WRITE_MSG_TYPE, m.encode(), listener);
        }
    }

    private void send(int msgType, byte[] body, CafApiReplyListener listener)
    {
        // The send and the map updates share one lock with deliver, so a reply that arrives on
        // another thread before the maps are filled waits instead of finding no listener.
        synchronized (this)
        {
            Integer id = OSServicesFactory.getClientOSServices().OSSendAsynchToDevice(msgType,
                    OSServicesFactory.getLoggedInDevice(), TASK_ID, TASK_ID, true, body);
            listeners.put(id, listener);
            requestTypes.put(id, Integer.valueOf(msgType));
            final Integer replyId = id;
            TimerTask t = new TimerTask()
            {
                public void run()
                {
                    logger.debug("tracker timeout on reply id [" + replyId + "]");
                    // A timeout goes through readError like any error, so a write that times out
                    // is answered with a reply carrying this error code, and a read with a null
                    // model.
                    readError(replyId, 33822);
                }
            };
            timeouts.put(id, t);
            // The delay is the data access tracker timeout property, in milliseconds.
            timer.schedule(t, MetasysProperties.getPropsDataAccessTrackerTimeoutMillis());
        }
    }

    public void receiveReply(Object replyId, Message message)
    {
        Integer id = (Integer) replyId;
        PayloadHeader header = message == null ? null : message.getTheHeader();
        if (header == null)
        {
            logger.error("Bad Header");
            // A missing message or header cannot be decoded; it is reported as an error for this
            // id, so the listener still gets a callback.
            readError(id, 400);
            return;
        }
        Object body = message.getTheContents();
        // The reply's own message type picks the decoder, not the type recorded when the request
        // was sent.
        if (header.getMsgType() == READ_MSG_TYPE)
        {
            deliver(id, DomainServicesFactory.getDomainServices().decodeCafModelResponsePayload(body), null);
        }
        else if (header.getMsgType() == WRITE_MSG_TYPE)
        {
            deliver(id, null, DomainServicesFactory.getDomainServices().decodeCafModelReplyPayload(body));
        }
        else
        {
            logger.error("Unexpected Msg Type.");
            // Any other message type is likewise turned into an error callback.
            readError(id, 269);
        }
    }

    public void receiveRequest(Object replyId, Message message)
    {
        // Requests that arrive on this task are handled exactly like replies.
        receiveReply(replyId, message);
    }

    public void readError(Integer replyId, int errorType)
    {
        Integer type;
        synchronized (this)
        {
            // The recorded type decides the callback: a write gets a reply holding the error code,
            // and anything else (a read, or an id that is not tracked) gets updateData with null.
            type = requestTypes.get(replyId);
        }
        if (type != null && type.intValue() == WRITE_MSG_TYPE)
        {
            TrunkUtilitiesMmsReply reply = new TrunkUtilitiesMmsReply(null, null);
            reply.setError(new Error(errorType, null));
            deliver(replyId, null, reply);
        }
        else
        {
            deliver(replyId, null, null);
        }
    }

    private void deliver(Integer id, final CafModel read, final TrunkUtilitiesMmsReply write)
    {
        final CafApiReplyListener listener;
        final Integer type;
        synchronized (this)
        {
            // Cancelling here keeps the timeout from firing after a real reply. If the timeout has
            // already fired, the later arrival finds no listener and is only logged.
            TimerTask t = timeouts.remove(id);
            if (t != null)
            {
                t.cancel();
            }
            listener = listeners.remove(id);
            type = requestTypes.remove(id);
        }
        if (listener == null)
        {
            logger.error("Could not find listener to notify of CAF data for: " + id);
            return;
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The type removed above picks saveReply or updateData; a null type falls to
                // updateData.
                if (type != null && type.intValue() == WRITE_MSG_TYPE)
                {
                    listener.saveReply(write);
                }
                else
                {
                    listener.updateData(read);
                }
            }
        });
    }
}
