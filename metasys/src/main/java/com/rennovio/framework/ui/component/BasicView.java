/*
 * A BorderLayout panel that is the base of the factory's views. It copies title and category from
 * its view definition once, at construction, and reads reference and class id from the definition
 * on each call. Every event it fires goes through its helper to the registered
 * ComponentChangedListeners, and prepareForDelete empties that list. Its show, hide, parent and
 * unselect hooks do nothing here, so subclasses override only the ones they need.
 */
package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.EventObject;

import javax.swing.JPanel;

import com.rennovio.framework.ui.component.event.SetSelectedItemEvent;

/**
 * The common part of the views the component factory makes: a panel for one view definition that
 * fires its events to the director.
 */
public class BasicView extends JPanel implements View, DirectableComponent
{
    /**
     * Holds the director listeners; prepareForDelete replaces its list, so a deleted view no
     * longer reaches the director.
     */
    protected final DirectableComponentHelper helper = new DirectableComponentHelper();
    protected ViewDefinition viewDefinition;
    private String title;
    private int category;
    private boolean viewEditable;
    private boolean editMode;
    private boolean viewPermitted = true;

    public BasicView(ViewDefinition viewDefinition)
    {
        super(new BorderLayout());
        this.viewDefinition = viewDefinition;
        // DefaultViewer and DisplayPanel pass null, which leaves the title null and the category
        // 0; DefaultViewer.addChild relies on that null title to adopt its child's title.
        if (viewDefinition != null)
        {
            // These are copies: setTitle and setCategory change only this view's fields, never the
            // definition.
            title = viewDefinition.getTitle();
            category = viewDefinition.getCategoryId();
        }
    }

    public ViewDefinition getViewDefinition() { return viewDefinition; }
    /**
     * With no definition the reference is null and the class id is 0.
     */
    public String getReference() { return viewDefinition == null ? null : viewDefinition.getReference(); }
    public int getClassId() { return viewDefinition == null ? 0 : viewDefinition.getClassId(); }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }
    public Container getContainer() { return this; }
    public Component getComponent() { return this; }
    public void prepareForShow() { }
    public void prepareForHide() { }
    public void parentActivated() { }
    public void parentDeactivated() { }
    public void setViewEditable(boolean editable) { viewEditable = editable; }
    public boolean isViewEditable() { return viewEditable; }
    public void setEditMode(boolean editMode) { this.editMode = editMode; }
    public boolean isInEditMode() { return editMode; }
    /**
     * Drops every listener and always agrees to the delete; DefaultViewer also needs its child
     * view's agreement before calling this.
     */
    public boolean prepareForDelete() { helper.cleanUp(); return true; }
    public void refresh() { revalidate(); repaint(); }
    public void setViewPermitted(boolean permitted) { viewPermitted = permitted; }
    public boolean getViewPermitted() { return viewPermitted; }
    public void unselect() { }
    /**
     * Each call builds a new selection event that wraps this view.
     */
    public EventObject getEvent() { return new SetSelectedItemEvent(ObjectInstanceWrapper.newSelectable(this)); }
    public Object getSelectedData(String key) { return null; }
    /**
     * The visitor gets this view itself, so it can pick the matching visit overload.
     */
    public void accept(Visitable visitor) { visitor.visit(this); }
    public void addComponentChangedListener(ComponentChangedListener l) { helper.addComponentChangedListener(l); }
    public void removeComponentChangedListener(ComponentChangedListener l) { helper.removeComponentChangedListener(l); }
    public void fireComponentChangedEvent(EventObject e) { helper.fireComponentChangedEvent(e); }
}
