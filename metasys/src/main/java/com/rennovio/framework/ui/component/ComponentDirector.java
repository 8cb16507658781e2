package com.rennovio.framework.ui.component;

import javax.swing.JRootPane;

/**
 * Builds the regions of the main window and takes the events of its components.
 */
public interface ComponentDirector extends ComponentChangedListener
{
    void createComponents(JRootPane rootPane);

    void initializeMap();

    boolean prepareForDelete();
}
