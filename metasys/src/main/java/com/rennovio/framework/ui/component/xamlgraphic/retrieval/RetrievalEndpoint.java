/*
 * Fetches the graphic for the transport's current reference over HTTP and answers the page's
 * retrieval request with it. fetchGraphic starts one fetch as a FutureTask, either on a new daemon
 * thread or inline when no executor runs, and records it as the latest fetch. receive waits on
 * that latest fetch, starting one if none exists. read records the reference status for the
 * outcomes it detects, receive marks other failures NOT_FOUND, and the reply sends the status name
 * followed by the graphic text, which is empty on failure.
 */
package com.rennovio.framework.ui.component.xamlgraphic.retrieval;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.XAMLGraphicView;
import com.rennovio.framework.ui.component.xamlgraphic.alias.AliasEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Fetches the graphic of the transport's graphic reference from the server
 * (GET &lt;server&gt;/GraphicService?reference=...) and hands it to the page: a retrieval request is
 * answered with the reference status's name, then the graphic's UTF-8 bytes (count first).
 */
public class RetrievalEndpoint extends MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(RetrievalEndpoint.class);
    private static final String GRAPHIC_PATH = "/GraphicService?reference=";
    /**
     * In milliseconds, applied to both connecting and reading; a timeout surfaces as an
     * IOException from the fetch.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Kept here as well as in the superclass so that fetchGraphic can check whether it is still
     * usable.
     */
    private final ExecutorService executor;
    private AliasEndpoint aliasEndpoint;
    private XAMLGraphicView view;
    /**
     * Volatile because receive reads it without the lock that fetchGraphic holds while setting it.
     */
    private volatile Future<XAMLGraphic> latest;
    /**
     * Counts calls to fetchGraphic and is changed only under that method's lock.
     */
    private int fetches;

    public RetrievalEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.RETRIEVAL_SERVICE_JAVA.getValue(), transport, executor);
        this.executor = executor;
    }

    public void setAliasEndpoint(AliasEndpoint aliasEndpoint)
    {
        this.aliasEndpoint = aliasEndpoint;
    }

    public void setXAMLGraphicView(XAMLGraphicView view)
    {
        this.view = view;
    }

    /**
     * Starts reading the graphic; after the first time (a refresh) the page also hears the view's
     * alias again, which may have changed with the graphic.
     */
    public synchronized Future<XAMLGraphic> fetchGraphic()
    {
        // The first call sees 0 and is not a refetch, while every later call is one: calls 1, 2
        // and 3 give false, true and true.
        final boolean refetch = fetches++ > 0;
        FutureTask<XAMLGraphic> task = new FutureTask<XAMLGraphic>(new Callable<XAMLGraphic>()
        {
            public XAMLGraphic call() throws IOException
            {
                // The reference is looked up when the task runs, not when it is created, so a
                // change made in between is what gets fetched.
                XAMLGraphic graphic = read(transport.getGraphicReference());
                if (refetch && aliasEndpoint != null && view != null)
                {
                    // Sent only after a successful read, because a failed read throws before
                    // reaching here.
                    aliasEndpoint.sendAlias(view.getAlias());
                }
                return graphic;
            }
        });
        // Set before the task starts, so a receive arriving meanwhile waits on this fetch rather
        // than on an older one.
        latest = task;
        if (executor == null || executor.isShutdown())
        {
            // With no running executor, the fetch happens on the caller's thread, and the returned
            // future is already done.
            task.run();
        }
        else
        {
            // Not on the message pool: the view's pre-fetch waits there for this graphic, and
            // the page's requests must still be answered meanwhile.
            Thread t = new Thread(task, "GRAPHIC RETRIEVAL");
            // A daemon thread does not keep the JVM alive while a fetch waits out its timeouts.
            t.setDaemon(true);
            t.start();
        }
        return task;
    }

    private XAMLGraphic read(String reference) throws IOException
    {
        // A null or blank reference never reaches the network.
        if (reference == null || reference.trim().isEmpty())
        {
            transport.setGraphicReferenceStatus(ITransport.ReferenceStatusType.EMPTY_GRAPH_REF);
            throw new GraphicRetrievalException(ITransport.ReferenceStatusType.EMPTY_GRAPH_REF);
        }
        URL url = new URL(FrameworkProperties.getServerAddressString() + GRAPHIC_PATH
                + URLEncoder.encode(reference, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        // getResponseCode sends the request. A network failure here throws an IOException, which
        // this method does not turn into a status.
        int code = c.getResponseCode();
        // 401 and 403 both map to NOT_AUTHORIZED, and every other code except 200 maps to
        // NOT_FOUND.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)
        {
            c.disconnect();
            transport.setGraphicReferenceStatus(ITransport.ReferenceStatusType.NOT_AUTHORIZED);
            throw new GraphicRetrievalException(ITransport.ReferenceStatusType.NOT_AUTHORIZED);
        }
        if (code != HttpURLConnection.HTTP_OK)
        {
            c.disconnect();
            transport.setGraphicReferenceStatus(ITransport.ReferenceStatusType.NOT_FOUND);
            throw new GraphicRetrievalException(ITransport.ReferenceStatusType.NOT_FOUND);
        }
        InputStream in = c.getInputStream();
        try
        {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // OK is set only after the whole body has been read and decoded.
            transport.setGraphicReferenceStatus(ITransport.ReferenceStatusType.OK);
            return new XAMLGraphic(reference, text);
        }
        finally
        {
            // The stream is closed even when reading or decoding fails.
            in.close();
        }
    }

    protected void receive(Message message)
    {
        if (message.getType() != DataServiceMessageType.RETRIEVAL_REQUEST.getValue())
        {
            throw new UnsupportedOperationException("RetrievalEndpoint received an unexpected message type.");
        }
        // If no fetch has started, this starts one; otherwise it reuses the latest, so repeated
        // requests share one download.
        Future<XAMLGraphic> f = latest == null ? fetchGraphic() : latest;
        String text = "";
        try
        {
            // Blocks this thread until the fetch ends, and text stays empty on any failure.
            text = f.get().getGraphicAsString();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so that the thread's owner can see it; the reply still
            // goes out with an empty graphic.
            Thread.currentThread().interrupt();
        }
        catch (ExecutionException e)
        {
            logger.error("Unable to fetch graphic " + transport.getGraphicReference(), e.getCause());
            // A GraphicRetrievalException has already set its status in read, so only other
            // causes, such as a timeout, are marked NOT_FOUND here.
            if (!(e.getCause() instanceof GraphicRetrievalException))
            {
                transport.setGraphicReferenceStatus(ITransport.ReferenceStatusType.NOT_FOUND);
            }
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The reply holds the status name as UTF, an int byte count, then the UTF-8 graphic
            // bytes; an empty text gives a count of 0.
            out.writeUTF(transport.getGraphicReferenceStatus().name());
            byte[] graphic = text.getBytes(StandardCharsets.UTF_8);
            // A count-prefixed raw write has no 65535-byte limit, unlike the writeUTF used for the
            // status.
            out.writeInt(graphic.length);
            out.write(graphic);
            out.flush();
            transport.send(PagePayload.reply(message, DataServiceMessageType.RETRIEVAL_RESPONSE, bytes.toByteArray()));
        }
        catch (IOException | MetasysMessagingException e)
        {
            // Either failure is only logged, and the page then receives no reply.
            logger.error("Unable to send the graphic", e);
        }
    }
}
