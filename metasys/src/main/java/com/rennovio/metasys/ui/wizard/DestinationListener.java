package com.rennovio.metasys.ui.wizard;

import java.util.EventListener;

import javax.swing.event.TreeSelectionEvent;

/**
 * Told when the destination chosen in a wizard's tree changes.
 */
public interface DestinationListener extends EventListener
{
    void destinationChanged(TreeSelectionEvent event);
}
