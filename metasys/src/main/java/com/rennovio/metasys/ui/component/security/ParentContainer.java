package com.rennovio.metasys.ui.component.security;

/**
 * The dialog that holds a properties panel; a panel tells it when the user changed something.
 */
public interface ParentContainer
{
    void setChanged(boolean changed);
}
