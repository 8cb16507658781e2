/*
 * Sends the page a single timestamp string from the Java profiler task to the page's profiler
 * task. The text is passed through as given, so its format is set by the caller. This endpoint
 * only sends, and it refuses every incoming message.
 */
package com.rennovio.framework.ui.component.xamlgraphic.profiler;

import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Gives the page the time (UTC) the view was made, from which the page measures its loading.
 */
public class ProfilerEndpoint extends MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(ProfilerEndpoint.class);

    public ProfilerEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.PROFILER_SERVICE_JAVA.getValue(), transport, executor);
    }

    public void sendTimestamp(String timestamp)
    {
        try
        {
            // A send failure is only logged; the caller is not told.
            PagePayload.send(transport, DataServiceTaskID.PROFILER_SERVICE_JAVA,
                    DataServiceTaskID.PROFILER_SERVICE_CSHARP, DataServiceMessageType.PROFILER_TIMESTAMP,
                    PagePayload.write(timestamp));
        }
        catch (MetasysMessagingException e)
        {
            logger.error("Unable to send the timestamp", e);
        }
    }

    protected void receive(Message message)
    {
        // Any message addressed here throws, because no message type is handled.
        throw new UnsupportedOperationException("ProfilerEndpoint receives no messages.");
    }
}
