package com.rennovio.metasys.ui.wizard;

import java.util.EventListener;

/**
 * Told when a panel's input turns valid or invalid.
 */
public interface ErrorStatusChangedListener extends EventListener
{
    void errorStatusChanged();
}
