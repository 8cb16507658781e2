package com.rennovio.framework.ui.component.xamlgraphic;

import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;

/**
 * Handles the messages of one type that an endpoint receives.
 */
public interface MessageProcessor
{
    DataServiceMessageType getRequestMessageType();

    void process(Message message);
}
