package com.rennovio.framework.ui.component.messaging;

import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

/**
 * A Java service of the graphics exchange: it registers with the transport under its task id and
 * handles each message addressed to it on the exchange's thread pool.
 */
public abstract class MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(MessageEndpoint.class);

    protected final ITransport transport;
    private final int taskId;
    private final ExecutorService executor;

    public MessageEndpoint(int taskId, ITransport transport, ExecutorService executor)
    {
        this.taskId = taskId;
        this.transport = transport;
        this.executor = executor;
        transport.register(this);
    }

    public int getTaskId()
    {
        return taskId;
    }

    /**
     * Hands the message to receive on the thread pool (or at once when there is none).
     */
    public void deliver(final Message message)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    receive(message);
                }
                catch (RuntimeException e)
                {
                    logger.error("Endpoint " + taskId + " failed on message type " + message.getType(), e);
                }
            }
        };
        if (executor == null || executor.isShutdown())
        {
            r.run();
        }
        else
        {
            executor.submit(r);
        }
    }

    protected abstract void receive(Message message);
}
