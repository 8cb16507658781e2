package com.rennovio.metasys.ui.component.login;

import java.util.EventListener;

/**
 * Told when a login has passed.
 */
public interface LoginListener extends EventListener
{
    void loginSuccessful();
}
