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
    }

    public synchronized boolean isMessaging()
    {
        return messaging;
    }

    /** Forgets the channel's state before a new login. */
    public synchronized void reInit()
    {
        messaging = false;
        tasks.clear();
    }
}
