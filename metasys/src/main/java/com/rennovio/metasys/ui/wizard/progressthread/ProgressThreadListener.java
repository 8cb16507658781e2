package com.rennovio.metasys.ui.wizard.progressthread;

/**
 * Told when the work a progress dialog stood for has ended.
 */
public interface ProgressThreadListener
{
    void progressThreadComplete();
}
