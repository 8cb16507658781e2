/*
 * Sends the graphic's alias to the page's alias service as a message of its own, with the alias as
 * the single string of the payload. The endpoint only sends: any message delivered to it raises
 * UnsupportedOperationException. Send failures are logged and swallowed, so a caller of sendAlias
 * can't tell that the page missed the alias.
 */
package com.rennovio.framework.ui.component.xamlgraphic.alias;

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
 * Tells the page the alias the graphic's relative references stand under (the parent device's alias
 * of an associated graphic, else the parent node's).
 */
public class AliasEndpoint extends MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(AliasEndpoint.class);

    public AliasEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.ALIAS_SERVICE_JAVA.getValue(), transport, executor);
    }

    public void sendAlias(String alias)
    {
        try
        {
            // A null alias goes out as an empty string, because PagePayload.write writes null as
            // "".
            PagePayload.send(transport, DataServiceTaskID.ALIAS_SERVICE_JAVA, DataServiceTaskID.ALIAS_SERVICE_CSHARP,
                    DataServiceMessageType.ALIAS, PagePayload.write(alias));
        }
        catch (MetasysMessagingException e)
        {
            logger.error("Unable to send the alias", e);
        }
    }

    protected void receive(Message message)
    {
        throw new UnsupportedOperationException("AliasEndpoint receives no messages.");
    }
}
