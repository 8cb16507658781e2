package com.rennovio.framework.ui.component.messaging;

/**
 * A message could not be sent or read.
 */
public class MetasysMessagingException extends Exception
{
    public MetasysMessagingException(String message)
    {
        super(message);
    }

    public MetasysMessagingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
