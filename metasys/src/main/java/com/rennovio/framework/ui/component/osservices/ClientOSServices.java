package com.rennovio.framework.ui.component.osservices;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

import com.rennovio.framework.FrameworkProperties;

/**
 * The client's end of the data-refresh channel to the site: tasks register under their task id and
 * receive what the site sends them.
 */
public class ClientOSServices
{
    private static final Logger logger = Logger.getLogger(ClientOSServices.class);

    private final Map<Integer, ReceiverTask> tasks = new HashMap<Integer, ReceiverTask>();
    private Hashtable headers = new Hashtable();
    private boolean messaging;

    public synchronized void registerTask(int taskId, ReceiverTask task)
    {
        tasks.put(Integer.valueOf(taskId), task);
    }

    public synchronized ReceiverTask getTask(int taskId)
    {
        return tasks.get(Integer.valueOf(taskId));
    }

    /** The SOAP headers (session) the channel sends with each message. */
    public synchronized void setHeaders(Hashtable headers)
    {
        this.headers = headers == null ? new Hashtable() : headers;
    }

    public synchronized Hashtable getHeaders()
    {
        return headers;
    }

    /** Starts the channel after the login (only when the site uses data refresh). */
    public synchronized void beginMessaging()
    {
        messaging = FrameworkProperties.useDataRefresh;
        logger.info("Data refresh messaging " + (messaging ? "started" : "not used"));
        // the task messages (discovery, rapid archive, parameters, trend logs) go to the server either way
        HttpMessageChannel.installIfAbsent();
    }

    public synchronized boolean isMessaging()
    {
        return messaging;
    }

    /** Error given to a task whose message could not go out: the site has no data-refresh channel. */
    public static final int NO_CHANNEL_ERROR = 503;

    /**
     * Where the client's data-refresh messages go. None is set while the site does not use data
     * refresh (the stand-in site does not): messages are then answered with NO_CHANNEL_ERROR.
     */
    public interface Channel
    {
        /** Sends a message to a task of a device; replies come back through deliverReply/deliverRequest. */
        void send(int invokeId, int msgType, String device, int senderTask, int receiverTask, boolean replyNeeded, Object payload);

        /** Acknowledges a request of the device. */
        void reply(Integer invokeId, int status);
    }

    private final java.util.concurrent.atomic.AtomicInteger nextInvokeId = new java.util.concurrent.atomic.AtomicInteger(1);
    private final java.util.concurrent.ScheduledExecutorService errors = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(
            new java.util.concurrent.ThreadFactory()
            {
                public Thread newThread(Runnable r)
                {
                    Thread t = new Thread(r, "ClientOSServices errors");
                    t.setDaemon(true);
                    return t;
                }
            });
    private Channel channel;

    public synchronized void setChannel(Channel channel)
    {
        this.channel = channel;
    }

    public synchronized Channel getChannel()
    {
        return channel;
    }

    /**
     * Sends a message to a task of a device without waiting.
     *
     * @return the invoke id the reply will carry
     */
    public Integer OSSendAsynchToDevice(int msgType, String device, int senderTask, int receiverTask, boolean replyNeeded, Object payload)
    {
        final Integer id = Integer.valueOf(nextInvokeId.getAndIncrement());
        Channel c = getChannel();
        if (c != null)
        {
            c.send(id.intValue(), msgType, device, senderTask, receiverTask, replyNeeded, payload);
        }
        else
        {
            failLater(senderTask, id);
        }
        return id;
    }

    /**
     * Sends a message routed through an attribute (property id, array index) of a device. The
     * device's task (senderTask) answers to the client's task (receiverTask), which gets the reply.
     *
     * @return the invoke id the reply will carry
     */
    public Integer OSSendRoutedMsg(String device, int propertyId, int arrayIndex, int senderTask, int receiverTask, boolean isLocal, Object payload)
    {
        return OSSendAsynchToDevice(propertyId, device, receiverTask, senderTask, true, payload);
    }

    /** Acknowledges a request of the device with a status (0: done). */
    public void OSReplyToDevice(Integer invokeId, int status)
    {
        Channel c = getChannel();
        if (c != null)
        {
            c.reply(invokeId, status);
        }
    }

    /** Hands a reply that came in to the task it is for. */
    public void deliverReply(int taskId, Integer invokeId, com.rennovio.domain.osservices.Message message)
    {
        ReceiverTask t = getTask(taskId);
        if (t != null)
        {
            t.receiveReply(invokeId, message);
        }
    }

    /** Hands a request that came in to the task it is for. */
    public void deliverRequest(int taskId, Integer invokeId, com.rennovio.domain.osservices.Message message)
    {
        ReceiverTask t = getTask(taskId);
        if (t != null)
        {
            t.receiveRequest(invokeId, message);
        }
    }

    /** Tells the task, once the sender had the id, that its message could not go out. */
    private void failLater(final int taskId, final Integer invokeId)
    {
        logger.info("No data-refresh channel: message " + invokeId + " of task " + taskId + " not sent");
        errors.schedule(new Runnable()
        {
            public void run()
            {
                ReceiverTask t = getTask(taskId);
                if (t != null)
                {
                    t.readError(invokeId, NO_CHANNEL_ERROR);
                }
            }
        }, 100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Forgets the channel's state before a new login. */
    public synchronized void reInit()
    {
        messaging = false;
        tasks.clear();
    }
}
