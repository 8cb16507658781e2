package com.rennovio.framework.ui.component.xamlgraphic;

/**
 * Makes the browsers of the graphics views, each on the viewer page.
 */
public class DisposableWebBrowserFactory
{
    private final String url;

    public DisposableWebBrowserFactory(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public DisposableWebBrowser createWebBrowser()
    {
        return new DisposableWebBrowser(url);
    }
}
