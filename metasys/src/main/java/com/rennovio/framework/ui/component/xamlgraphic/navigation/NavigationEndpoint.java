/*
 * Handles a navigation request, whose payload is a single UTF reference. It wraps the reference in
 * a nav-node model and fires an OpenViewerEvent on the view it was built with, so opening the
 * viewer is left to whatever listens to that view's component events.
 */
package com.rennovio.framework.ui.component.xamlgraphic.navigation;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.event.OpenViewerEvent;
import com.rennovio.framework.ui.component.messaging.ITransport;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpoint;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.xamlgraphic.PagePayload;
import com.rennovio.framework.ui.component.xamlgraphic.XAMLGraphicView;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;

/**
 * Opens the item (or graphic) a link of the graphic names: a navigation request carries its
 * reference, and the view asks the director to open its viewer.
 */
public class NavigationEndpoint extends MessageEndpoint
{
    private static final Logger logger = Logger.getLogger(NavigationEndpoint.class);
    private final XAMLGraphicView view;

    public NavigationEndpoint(ITransport transport, XAMLGraphicView view, ExecutorService executor)
    {
        super(DataServiceTaskID.NAVIGATION_SERVICE_JAVA.getValue(), transport, executor);
        this.view = view;
    }

    protected void receive(Message message)
    {
        // Any other message type is refused by throwing.
        if (message.getType() != DataServiceMessageType.NAVIGATION_REQUEST.getValue())
        {
            throw new UnsupportedOperationException("NavigationEndpoint received an unexpected message type.");
        }
        try
        {
            // Only the reference is read; any further bytes are ignored.
            String reference = PagePayload.read(message).readUTF();
            // No reply is sent, whether the event fires or the payload can't be read; a read
            // failure is only logged.
            view.fireComponentChangedEvent(new OpenViewerEvent(ObjectInstanceWrapper.newNavNode(
                    new DefaultNavNodeModel(reference))));
        }
        catch (IOException e)
        {
            logger.error("Unreadable navigation request", e);
        }
    }
}
