package com.rennovio.framework.ui.component;

/**
 * The view definition of an item known only by its reference.
 */
public class DefaultViewDefinition extends ViewDefinition
{
    public DefaultViewDefinition(String reference)
    {
        super(reference, 0, 0, null);
    }
}
