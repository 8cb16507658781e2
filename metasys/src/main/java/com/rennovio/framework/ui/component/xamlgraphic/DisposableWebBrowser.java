/*
 * Holds an embedded browser, the JS transport built on it, and the COV and retrieval endpoints,
 * which both use that transport and its thread pool. sendMessage hands encoded bytes to the page
 * as Base64 text. cleanUp closes the transport, cleans up the COV endpoint and disposes the
 * browser, in that order.
 */
package com.rennovio.framework.ui.component.xamlgraphic;

import java.awt.BorderLayout;
import java.util.Base64;

import javax.swing.JPanel;

import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.messaging.IJavaScriptEngine;
import com.rennovio.framework.ui.component.messaging.JSTransport;
import com.rennovio.framework.ui.component.xamlgraphic.cov.COVEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.retrieval.RetrievalEndpoint;

import embedded.browser.EmbeddedBrowser;

/**
 * The browser a graphic is shown in: the page of the graphics viewer, the transport of its messages
 * and the endpoints that live as long as the browser.
 */
public class DisposableWebBrowser extends JPanel implements IJavaScriptEngine, IDisposable
{
    private final EmbeddedBrowser browser = new EmbeddedBrowser();
    private final JSTransport transport;
    private final COVEndpoint covEndpoint;
    private final RetrievalEndpoint retrievalEndpoint;

    public DisposableWebBrowser(String url)
    {
        super(new BorderLayout());
        add(browser, BorderLayout.CENTER);
        transport = new JSTransport(browser);
        // Both endpoints are built only after the transport exists, since each takes the transport
        // and its thread pool.
        covEndpoint = new COVEndpoint(transport, transport.getThreadPool());
        retrievalEndpoint = new RetrievalEndpoint(transport, transport.getThreadPool());
        // Navigation starts last, once the transport and endpoints exist; a null url skips it.
        if (url != null)
        {
            browser.navigate(url);
        }
    }

    public EmbeddedBrowser getBrowser() { return browser; }
    public JSTransport getTransport() { return transport; }
    public COVEndpoint getCOVEndpoint() { return covEndpoint; }
    public RetrievalEndpoint getRetrievalEndpoint() { return retrievalEndpoint; }

    /** Sends an encoded message to the page. */
    public void sendMessage(byte[] encoded)
    {
        // sendToPage takes text, so the bytes are sent as standard Base64.
        browser.sendToPage(Base64.getEncoder().encodeToString(encoded));
    }

    public void reloadPage() { browser.reload(); }
    public void setBarsVisible(boolean visible) { browser.setBarsVisible(visible); }

    public Object executeJavaScript(String script)
    {
        return browser.executeJavaScript(script);
    }

    public void cleanUp()
    {
        // The transport closes before the endpoint and the browser are torn down.
        transport.close();
        covEndpoint.cleanUp();
        browser.dispose();
    }
}
