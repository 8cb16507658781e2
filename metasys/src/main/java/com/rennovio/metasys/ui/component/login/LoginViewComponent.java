/*
 * Lists what the main window calls on a login screen: registering a listener for a successful
 * login, setting the username and status, running single sign-on and turning an exception into a
 * failure message.
 */
package com.rennovio.metasys.ui.component.login;

import com.rennovio.metasys.ui.component.security.DelayedMaskingTextField;

/**
 * The login screen as the main window uses it.
 */
public interface LoginViewComponent
{
    void addLoginListener(LoginListener listener);

    String getFailureMessage(Exception e);

    DelayedMaskingTextField getUsernameField();

    void performSSOLogin();

    void setInitVisible();

    void setLoginStatus(LoginPanel.LoginStatus loginStatus);

    void setUsername(String username);
}
