package com.rennovio.framework.ui.component;

/**
 * Thrown when the command behind a component event fails.
 */
public class ComponentException extends Exception
{
    public ComponentException(String message)
    {
        super(message);
    }
}
