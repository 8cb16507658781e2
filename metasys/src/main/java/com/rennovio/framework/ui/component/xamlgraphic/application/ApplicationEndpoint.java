/*
 * Reads one modified-UTF-8 address from an application request and asks java.awt.Desktop to browse
 * it. No reply is ever sent. Each failure ends in a log entry: an unreadable payload, a desktop
 * without browse support, a malformed URI or a launch error.
 */
package com.rennovio.framework.ui.component.xamlgraphic.application;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Opens an address a hyperlink of the graphic names (an application request carries it) with the
 * desktop's own browser or program for it.
 */
public class ApplicationEndpoint extends MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(ApplicationEndpoint.class);

    public ApplicationEndpoint(ITransport transport, ExecutorService executor)
    {
        super(DataServiceTaskID.APPLICATION_SERVICE_JAVA.getValue(), transport, executor);
    }

    protected void receive(Message message)
    {
        // Any other message type is thrown rather than logged.
        if (message.getType() != DataServiceMessageType.APPLICATION_REQUEST.getValue())
        {
            throw new UnsupportedOperationException("ApplicationEndpoint received an unexpected message type.");
        }
        // Declared outside the try so the catch can name the address; it stays null when the
        // payload itself can't be read.
        String address = null;
        try
        {
            address = PagePayload.read(message).readUTF();
            // isDesktopSupported is checked first because getDesktop throws on a platform with no
            // desktop; a missing BROWSE action is logged and the request dropped.
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                logger.error("This desktop opens no address: " + address);
                return;
            }
            // new URI throws URISyntaxException for a string that isn't a valid URI, for example
            // one with an unescaped space, and the catch below logs it.
            Desktop.getDesktop().browse(new URI(address));
        }
        catch (IOException | URISyntaxException e)
        {
            logger.error("Unable to open " + address, e);
        }
    }
}
