package com.rennovio.framework.ui.component;

/**
 * The client property manager could not take a registration.
 */
public class CPMException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CPMException(String message)
    {
        super(message);
    }
}
