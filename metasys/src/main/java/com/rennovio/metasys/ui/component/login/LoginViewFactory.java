package com.rennovio.metasys.ui.component.login;

import com.rennovio.metasys.MetasysProperties;

/**
 * Makes the login screen: with the site's banner in front of it when the site shows one.
 */
public class LoginViewFactory
{
    private LoginViewFactory()
    {
    }

    public static LoginViewComponent createLoginView()
    {
        LoginBannerModel banner = MetasysProperties.getLoginBannerModel();
        if (banner != null && banner.isDisplayBanner())
        {
            return new LoginView(banner);
        }
        return new LoginPanel();
    }
}
