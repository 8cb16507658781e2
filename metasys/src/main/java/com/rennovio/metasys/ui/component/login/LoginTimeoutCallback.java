package com.rennovio.metasys.ui.component.login;

/**
 * Told when the login screen was left idle too long.
 */
public interface LoginTimeoutCallback
{
    void timeout();
}
