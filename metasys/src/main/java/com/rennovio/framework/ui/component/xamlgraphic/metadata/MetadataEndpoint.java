/*
 * Answers metadata requests. It reads one UTF reference, reads the item's name and description
 * together through a single PropertyReader, and replies with an int class id and then the two
 * formatted texts. A failed read still gets a reply with the defaults, -1 and empty strings; only
 * an unreadable request payload goes unanswered.
 */
package com.rennovio.framework.ui.component.xamlgraphic.metadata;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import com.rennovio.domain.getview.Property;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.messaging.MetasysMessagingException;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.PropertyReader;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Describes an item the graphic shows: a metadata request (reference) is answered with the item's
 * class id, name and description (empty when unknown).
 */
public class MetadataEndpoint extends MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(MetadataEndpoint.class);
    /**
     * The same attribute id that GraphicViewUtil reads to learn an item's class; here its
     * formatted text is sent as the name.
     */
    private static final int NAME = 2390;
    private static final int DESCRIPTION = 28;

    public MetadataEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.METADATA_SERVICE_JAVA.getValue(), transport, executor);
    }

    /**
     * A missing attribute becomes an empty string, so the reply always has all three fields.
     */
    private static String text(PropertyReader item, int attributeId)
    {
        Property p = item.get(attributeId);
        return p == null ? "" : DataTypeFactory.getDataType(p.getData()).getFormatedData();
    }

    protected void receive(Message message)
    {
        if (message.getType() != DataServiceMessageType.METADATA_REQUEST.getValue())
        {
            throw new UnsupportedOperationException("MetadataEndpoint received an unexpected message type.");
        }
        String reference;
        try
        {
            reference = PagePayload.read(message).readUTF();
        }
        catch (IOException e)
        {
            logger.error("Unreadable metadata request", e);
            return;
        }
        // These defaults go out if the read fails. A failure partway through, for example after
        // the name was read, sends the values read so far.
        int classId = -1;
        String name = "";
        String description = "";
        try
        {
            PropertyReader item = new PropertyReader(reference, NAME, DESCRIPTION);
            // getClassId gives -1 when the server returned no class, so -1 means unknown both on
            // failure and in that case.
            classId = item.getClassId();
            name = text(item, NAME);
            description = text(item, DESCRIPTION);
        }
        catch (RuntimeException e)
        {
            logger.error("Unable to read the item " + reference, e);
        }
        try
        {
            transport.send(PagePayload.reply(message, DataServiceMessageType.METADATA_RESPONSE,
                    PagePayload.write(Integer.valueOf(classId), name, description)));
        }
        catch (MetasysMessagingException e)
        {
            logger.error("Unable to answer the metadata request", e);
        }
    }
}
