/*
 * Connects Java message endpoints to a graphics page through an embedded browser. The constructor
 * subscribes receiveFromPage to page messages. Each incoming Base64 string is decoded into a
 * Message and handed to the endpoint registered under its destination task id. send goes the other
 * way and encodes a Message to Base64 for the page. The endpoints map is the only state touched
 * from several threads, and every access to it is synchronized on the map. close detaches the page
 * listener and shuts the pool down; from then on send throws.
 */
package com.rennovio.framework.ui.component.messaging;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

import embedded.browser.EmbeddedBrowser;

/**
 * The transport over the page's script bridge: messages go to the page Base64-encoded, and each
 * message from the page goes to the endpoint registered under its destination task.
 */
public class JSTransport implements ITransport
{
    private static final Logger logger = Logger.getLogger(JSTransport.class);

    private final EmbeddedBrowser browser;
    private final Map<Integer, MessageEndpoint> endpoints = new HashMap<Integer, MessageEndpoint>();
    /**
     * The two daemon threads do not keep the JVM alive; getThreadPool exposes this pool for
     * endpoints to run their deliveries on.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "GRAPHIC MESSAGES");
        t.setDaemon(true);
        return t;
    });
    /**
     * Holding one listener instance lets close remove exactly the object that was added.
     */
    private final Consumer<String> pageListener = this::receiveFromPage;
    private String graphicReference;
    private ReferenceStatusType status = ReferenceStatusType.OK;

    public JSTransport(EmbeddedBrowser browser)
    {
        this.browser = browser;
        browser.addPageMessageListener(pageListener);
    }

    public ExecutorService getThreadPool() { return threadPool; }

    public void send(Message message) throws MetasysMessagingException
    {
        // The pool's shutdown state doubles as the closed flag, so any send after close fails
        // here.
        if (threadPool.isShutdown())
        {
            throw new MetasysMessagingException("The transport is closed");
        }
        browser.sendToPage(Base64.getEncoder().encodeToString(message.encode()));
    }

    /**
     * Hands a message from the page to its endpoint; messages for unknown tasks are dropped with a log.
     */
    public void receiveFromPage(String base64)
    {
        try
        {
            // A malformed Base64 string throws IllegalArgumentException, and a bad byte layout
            // throws MetasysMessagingException; both are logged below and the message is dropped.
            Message m = Message.decode(Base64.getDecoder().decode(base64.trim()));
            MessageEndpoint e;
            synchronized (endpoints)
            {
                // Only the lookup holds the lock; deliver runs outside it, so endpoint work never
                // blocks register or unregister.
                e = endpoints.get(Integer.valueOf(m.getDestination().getTaskId()));
            }
            if (e == null)
            {
                logger.warn("No endpoint for task " + m.getDestination().getTaskId());
                return;
            }
            e.deliver(m);
        }
        catch (MetasysMessagingException | IllegalArgumentException ex)
        {
            logger.error("Unreadable message from the page", ex);
        }
    }

    public void register(MessageEndpoint endpoint)
    {
        synchronized (endpoints)
        {
            // Registering a second endpoint under the same task id replaces the first.
            endpoints.put(Integer.valueOf(endpoint.getTaskId()), endpoint);
        }
    }

    public void unregister(MessageEndpoint endpoint)
    {
        synchronized (endpoints)
        {
            // The removal is by task id, so it also removes a different endpoint that replaced
            // this one under the same id.
            endpoints.remove(Integer.valueOf(endpoint.getTaskId()));
        }
    }

    public void setGraphicReference(String reference) { graphicReference = reference; }
    public String getGraphicReference() { return graphicReference; }
    public void setGraphicReferenceStatus(ReferenceStatusType s) { status = s; }
    public ReferenceStatusType getGraphicReferenceStatus() { return status; }

    public void close()
    {
        browser.removePageMessageListener(pageListener);
        // shutdownNow interrupts running deliveries. After it, MessageEndpoint.deliver sees the
        // pool shut down and runs later messages on the caller's thread.
        threadPool.shutdownNow();
    }
}
