package lt.selmera.chart.view;

import java.io.Serializable;

import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewListener;

/**
 * One may subclass this adapter class to create 
 * a ViewListener and override only one or few methods.
 * 
 */

public abstract class ViewListenerAdapter
    implements ViewListener, Serializable
{
    private static final long serialVersionUID = -7059622962537240708L;

    /**
     * Every callback is a no-op, so a subclass overrides only the events it needs.
     */
    public void viewInvalidated(View source)
    {
    }
    
    public void viewActivated(View source)
    {   
    }
    
    public void viewDeactivated(View source)
    {
    }
}
