/*
 * An unchecked exception that carries the ReferenceStatusType which stopped a graphic fetch. Its
 * message is the status's String.valueOf form, so a null status gives "null".
 */
package com.rennovio.framework.ui.component.xamlgraphic.retrieval;

import com.rennovio.framework.ui.component.messaging.ITransport;

/**
 * The graphic of a view can't be fetched, and why.
 */
public class GraphicRetrievalException extends RuntimeException
{
    private final ITransport.ReferenceStatusType errorType;

    public GraphicRetrievalException(ITransport.ReferenceStatusType errorType)
    {
        super(String.valueOf(errorType));
        this.errorType = errorType;
    }

    public ITransport.ReferenceStatusType getErrorType()
    {
        return errorType;
    }
}
