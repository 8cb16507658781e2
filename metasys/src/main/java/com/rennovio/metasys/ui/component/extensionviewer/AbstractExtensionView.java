package com.rennovio.metasys.ui.component.extensionviewer;

import java.awt.Component;
import java.util.EventObject;

import com.rennovio.framework.ui.component.BasicView;

/**
 * A view of an item that is not the generic attribute table (a definition editor, a parameter sheet, a
 * wizard shown as a tab). The first time it shows it asks the director for its data with the event its
 * subclass makes (GetViewEvent); the command that answers reads the item's reference, view id and edit
 * mode from it and hands the model back.
 */
public abstract class AbstractExtensionView extends BasicView
{
    private static final long serialVersionUID = 1L;

    private String reference;
    private int viewId;
    private final boolean readOnly;
    private boolean requested;

    protected AbstractExtensionView(String title)
    {
        this(title, 0);
    }

    protected AbstractExtensionView(String title, int viewId)
    {
        this(title, viewId, false, null, 0);
    }

    /**
     * @param title the tab title
     * @param viewId the view of the item
     * @param readOnly true when the view is never edited
     * @param reference the item (set later with setReference when not known yet)
     * @param category the item's object category (permissions)
     */
    protected AbstractExtensionView(String title, int viewId, boolean readOnly, String reference, int category)
    {
        super(null);
        setTitle(title);
        this.viewId = viewId;
        this.readOnly = readOnly;
        this.reference = reference;
        setCategory(category);
        setViewEditable(!readOnly);
    }

    public String getReference()
    {
        return reference;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public int getViewId()
    {
        return viewId;
    }

    public void setViewId(int viewId)
    {
        this.viewId = viewId;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    /** @return what prints of the view (the whole view) */
    public Component getPrintableComponent()
    {
        return this;
    }

    /**
     * @return the event that asks the director for this view's data, or null when the view reads
     * nothing (the default)
     */
    protected EventObject GetViewEvent()
    {
        return null;
    }

    /** Asks for the data the first time the view shows. */
    public void prepareForShow()
    {
        if (!requested)
        {
            requested = true;
            refresh();
        }
    }

    /** Asks the director for the view's data again. */
    public void refresh()
    {
        EventObject e = GetViewEvent();
        if (e != null)
        {
            fireComponentChangedEvent(e);
        }
        revalidate();
        repaint();
    }
}
