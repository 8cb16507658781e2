/*
 * Implements the client's data-refresh channel over HTTP. send only queues the work, so callers
 * never wait on the network. The single sender thread posts the messages one at a time, in the
 * order they were queued. post encodes the payload, adds the routing and session headers and reads
 * the answer. A reply goes back to the sending task through ClientOSServices.deliverReply, and a
 * failure goes to the same task through readError, looked up in the services' task table.
 * installIfAbsent gives the shared ClientOSServices one channel, and a channel set earlier is left
 * in place.
 */
package com.rennovio.framework.ui.component.osservices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.rennovio.domain.osservices.Message;
import com.rennovio.domain.osservices.Payload;
import com.rennovio.domain.osservices.PayloadHeader;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.DispatcherHome;

/**
 * Carries the data-refresh task messages to the site server over HTTP: each message is a POST to
 * {web-service base}/mms whose body is the payload's encoded bytes and whose headers name the
 * message type, the sending and receiving tasks, the device and the session token. The answer's
 * body (status 200) is the reply payload, handed to the sending task with the answer's message
 * type; any other status reaches the task as an error (X-Error-Code, else the HTTP status).
 */
public class HttpMessageChannel implements ClientOSServices.Channel
{
    private static final Logger logger = Logger.getLogger(HttpMessageChannel.class);

    private final ClientOSServices services;
    /**
     * With a single thread, a slow or timing-out POST delays every message queued behind it.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "HttpMessageChannel");
        t.setDaemon(true);
        return t;
    });

    public HttpMessageChannel(ClientOSServices services)
    {
        this.services = services;
    }

    /** Installs a channel on the client's services unless one is there already. */
    public static synchronized void installIfAbsent()
    {
        // The method is static synchronized, so two concurrent calls cannot each install a
        // channel.
        ClientOSServices os = OSServicesFactory.getClientOSServices();
        if (os.getChannel() == null)
        {
            os.setChannel(new HttpMessageChannel(os));
        }
    }

    /** @return the address messages are posted to */
    static String getEndpoint()
    {
        String host = FrameworkProperties.getHostAddress();
        int i = host.indexOf("://");
        if (i >= 0)
        {
            host = host.substring(i + 3);
        }
        String base = AbstractRemoteCommand.getBaseWebServiceLocation();
        if (base == null)
        {
            base = "";
        }
        // With base "/api" the address is the protocol followed by "host/api/mms"; with a null
        // base it is the protocol followed by "host/mms". No separator is added after the
        // protocol.
        return FrameworkProperties.getProtocol() + host + (base.endsWith("/") ? base : base + "/") + "mms";
    }

    /** @return the session token the SOAP calls carry, or null before login */
    static String getSecurityToken()
    {
        // The first Element header wins: either the header is itself named securityToken, or its
        // first descendant element of that name is used. Non-Element headers are skipped.
        for (Map.Entry<String, Object> h : DispatcherHome.getInstance().getSoapHeaders().entrySet())
        {
            if (h.getValue() instanceof Element)
            {
                Element e = (Element) h.getValue();
                if ("securityToken".equals(e.getLocalName()) || "securityToken".equals(e.getTagName()))
                {
                    return e.getTextContent().trim();
                }
                NodeList n = e.getElementsByTagName("securityToken");
                if (n.getLength() > 0)
                {
                    return n.item(0).getTextContent().trim();
                }
            }
        }
        return null;
    }

    public void send(final int invokeId, final int msgType, final String device, final int senderTask, final int receiverTask,
            final boolean replyNeeded, final Object payload)
    {
        // Every parameter is final and captured by the lambda, so the values queued are the ones
        // used when the post runs.
        sender.execute(() -> post(invokeId, msgType, device, senderTask, receiverTask, replyNeeded, payload));
    }

    private void post(int invokeId, int msgType, String device, int senderTask, int receiverTask, boolean replyNeeded, Object payload)
    {
        Integer id = Integer.valueOf(invokeId);
        try
        {
            // A payload that is neither a Payload nor a byte[], including null, is sent as an
            // empty body.
            byte[] body = payload instanceof Payload ? ((Payload) payload).encode()
                    : payload instanceof byte[] ? (byte[]) payload : new byte[0];
            HttpURLConnection c = (HttpURLConnection) new URL(getEndpoint()).openConnection();
            // The same timeout bounds both the connect and each read, so an unreachable server
            // ends in the catch below, not in a hang.
            c.setConnectTimeout(FrameworkProperties.DRSocketTimeout);
            c.setReadTimeout(FrameworkProperties.DRSocketTimeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setRequestProperty("X-Msg-Type", String.valueOf(msgType));
            c.setRequestProperty("X-Invoke-Id", String.valueOf(invokeId));
            c.setRequestProperty("X-Sender-Task", String.valueOf(senderTask));
            c.setRequestProperty("X-Receiver-Task", String.valueOf(receiverTask));
            c.setRequestProperty("X-Device", device == null ? "" : device);
            String token = getSecurityToken();
            // Before login there is no token, and the request goes out without the header.
            if (token != null)
            {
                c.setRequestProperty("X-Security-Token", token);
            }
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
            int status = c.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
            {
                // The server's X-Error-Code, when present, replaces the HTTP status as the error
                // given to the task. An error body is only closed and not read.
                String code = c.getHeaderField("X-Error-Code");
                InputStream err = c.getErrorStream();
                if (err != null)
                {
                    err.close();
                }
                c.disconnect();
                logger.error("Message " + invokeId + " (type " + msgType + ") refused: HTTP " + status);
                // If X-Error-Code is not a number, parseInt throws before fail runs. The catch
                // below then reports NO_CHANNEL_ERROR, so the task still receives exactly one
                // error.
                fail(senderTask, id, code == null ? status : Integer.parseInt(code));
                return;
            }
            byte[] reply = readAll(c.getInputStream());
            PayloadHeader header = new PayloadHeader();
            header.setInvokeId(invokeId);
            // The reply is addressed as coming from the receiving task back to the sender, with
            // the original invoke id so the task can match it to its request.
            header.setSourceTaskId(receiverTask);
            header.setDestTaskId(senderTask);
            String type = c.getHeaderField("X-Msg-Type");
            // The answer may carry a different message type. A non-numeric value throws and ends
            // in NO_CHANNEL_ERROR.
            header.setMsgType(type == null ? msgType : Integer.parseInt(type));
            header.setReplyNeeded(false);
            services.deliverReply(senderTask, id, new Message(header, reply));
        }
        catch (IOException | RuntimeException e)
        {
            logger.error("Message " + invokeId + " (type " + msgType + ") not delivered: " + e.getMessage());
            // Encoding failures, connection failures and unexpected runtime errors all reach the
            // sending task as NO_CHANNEL_ERROR.
            fail(senderTask, id, ClientOSServices.NO_CHANNEL_ERROR);
        }
    }

    private void fail(int senderTask, Integer id, int code)
    {
        // A task that is no longer registered gets nothing, and the error is only logged.
        ReceiverTask t = services.getTask(senderTask);
        if (t != null)
        {
            t.readError(id, code);
        }
    }

    /** The server answers each message in its reply; no separate acknowledgement travels. */
    public void reply(Integer invokeId, int status)
    {
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, and a 4096-byte buffer never reads 0 bytes, so the
        // loop stops only at the end.
        for (int n = in.read(buf); n > 0; n = in.read(buf))
        {
            b.write(buf, 0, n);
        }
        in.close();
        return b.toByteArray();
    }
}
