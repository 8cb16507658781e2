package com.rennovio.metasys.ui.wizard.loadWizard;

import java.util.EventListener;

/**
 * Told when the load type a load wizard runs (its ActionQOperation bits) changes.
 */
public interface LoadTypeChangedListener extends EventListener
{
    void loadTypeChanged(long loadType);
}
