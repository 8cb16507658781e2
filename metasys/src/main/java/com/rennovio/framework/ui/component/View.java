/*
 * Declares what viewers and screens need from one view of an item: its reference, class and title,
 * the container shown, show, hide and activation hooks, edit and permission flags, delete
 * preparation and refresh.
 */
package com.rennovio.framework.ui.component;

import java.awt.Container;

/**
 * One view of an item (a tab of a viewer, a tree, a graphic).
 */
public interface View extends Selectable
{
    String getReference();

    int getClassId();

    String getTitle();

    void setTitle(String title);

    int getCategory();

    void setCategory(int category);

    Container getContainer();

    void prepareForShow();

    void prepareForHide();

    void parentActivated();

    void parentDeactivated();

    void setViewEditable(boolean editable);

    boolean isViewEditable();

    void setEditMode(boolean editMode);

    boolean isInEditMode();

    boolean prepareForDelete();

    void refresh();

    void setViewPermitted(boolean permitted);

    boolean getViewPermitted();
}
