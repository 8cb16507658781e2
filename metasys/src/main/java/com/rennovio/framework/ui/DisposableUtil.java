package com.rennovio.framework.ui;

import java.awt.Component;
import java.awt.Container;

/**
 * Lets a component and everything inside it go: each IDisposable in the tree is cleaned up.
 */
public class DisposableUtil
{
    private DisposableUtil()
    {
    }

    public static void dispose(Object o)
    {
        if (o instanceof Container)
        {
            for (Component c : ((Container) o).getComponents())
            {
                dispose(c);
            }
        }
        if (o instanceof IDisposable)
        {
            ((IDisposable) o).cleanUp();
        }
    }
}
