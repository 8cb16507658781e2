package com.rennovio.metasys.ui.component.login;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

/**
 * The banner the site shows before the login (a title and a text to acknowledge), and how long the
 * login screen may stay idle before the banner returns (minutes).
 */
public class LoginBannerModel extends AbstractBusinessObject
{
    private static final long serialVersionUID = 1L;

    private boolean displayBanner;
    private String bannerTitle = "";
    private String bannerText = "";
    private int displayTimeout = 5;

    public LoginBannerModel()
    {
    }

    public LoginBannerModel(boolean displayBanner)
    {
        this.displayBanner = displayBanner;
    }

    public boolean isDisplayBanner() { return displayBanner; }
    public boolean getDisplayBanner() { return displayBanner; }
    public void setDisplayBanner(boolean displayBanner) { this.displayBanner = displayBanner; }
    public String getBannerTitle() { return bannerTitle; }
    public void setBannerTitle(String bannerTitle) { this.bannerTitle = bannerTitle; }
    public String getBannerText() { return bannerText; }
    public void setBannerText(String bannerText) { this.bannerText = bannerText; }
    public int getDisplayTimeout() { return displayTimeout; }
    public void setDisplayTimeout(int displayTimeout) { this.displayTimeout = displayTimeout; }
}
