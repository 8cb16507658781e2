/*
 * A menu item that keeps its own helper, so a listener added through BaseComponentFactory.direct
 * receives what it fires. Nothing here links its clicks to fireComponentChangedEvent; the calling
 * code fires events itself.
 */
package com.rennovio.framework.ui.component;

import java.util.EventObject;

import javax.swing.JMenuItem;

/**
 * A menu item whose events go to the director.
 */
public class DirectableMenuItem extends JMenuItem implements DirectableComponent
{
    private final DirectableComponentHelper helper = new DirectableComponentHelper();

    public DirectableMenuItem()
    {
        super();
    }

    public DirectableMenuItem(String text)
    {
        super(text);
    }

    /**
     * 1 after direct registered a listener, 0 if no listener was set.
     */
    public int getListenerCount() { return helper.getListenerCount(); }
    public void addComponentChangedListener(ComponentChangedListener l) { helper.addComponentChangedListener(l); }
    public void removeComponentChangedListener(ComponentChangedListener l) { helper.removeComponentChangedListener(l); }
    public void fireComponentChangedEvent(EventObject e) { helper.fireComponentChangedEvent(e); }
}
