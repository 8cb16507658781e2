package com.rennovio.framework.ui.component.xamlgraphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.comm.ServerAddress;
import com.rennovio.framework.ui.component.DefaultViewDefinition;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpointAddress;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.framework.ui.component.xamlgraphic.mms.searchitems.SearchItemsRequest;
import com.rennovio.framework.ui.component.xamlgraphic.mms.searchitems.SearchItemsResponse;
import com.rennovio.framework.ui.component.xamlgraphic.mms.siteinfo.SiteVersionResponse;
import com.rennovio.framework.ui.component.xamlgraphic.searchitems.SearchItemsEndpoint;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.version.SiteVersionInfo;

import stubs.site.SiteServer;

/**
 * Requests the graphics page sends through the browser are answered by the endpoints with the
 * site's data (against the stand-in site server); the graphic view's factory starts the site info endpoint.
 */
public class GraphicEndpointsTest
{
    private static SiteServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new SiteServer(0);
        server.start();
        ServerAddress address = new ServerAddress("http://localhost:" + server.getPort() + ServiceMode.ONLINE.getRootLocation());
        FrameworkProperties.getFrameworkPropertiesInstance(address);
        FrameworkProperties.setServerAddress(address);
        MetasysProperties.getMetasysPropertiesInstance(ServiceMode.ONLINE);
        LoginServiceRemoteCommands.plainTextLogin("admin", "admin");
        SiteVersionInfo.loadSiteVersionInfo();
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    private static Message ask(DisposableWebBrowser browser, DataServiceTaskID from, DataServiceTaskID to,
            DataServiceMessageType type, byte[] payload) throws Exception
    {
        Message request = new Message(new MessageEndpointAddress(from.getValue(), 0, 0),
                new MessageEndpointAddress(to.getValue(), 0, 0), payload, type.getValue(), false, false, false, 9L);
        int before = browser.getBrowser().getMessagesSentToPage().size();
        browser.getBrowser().postFromPage(Base64.getEncoder().encodeToString(request.encode()));
        List<String> sent = browser.getBrowser().getMessagesSentToPage();
        for (int i = 0; i < 100 && sent.size() == before; i++)
        {
            Thread.sleep(50);
            sent = browser.getBrowser().getMessagesSentToPage();
        }
        assertEquals(before + 1, sent.size());
        Message reply = Message.decode(Base64.getDecoder().decode(sent.get(sent.size() - 1)));
        assertEquals(9L, reply.getTracker());
        assertEquals(from.getValue(), reply.getDestination().getTaskId());
        return reply;
    }

    @Test
    public void theGraphicViewsPageAsksTheSiteVersion() throws Exception
    {
        WebBrowserPanel.initialize();
        XAMLGraphicView view = (XAMLGraphicView) XAMLGraphicViewFactory.createXAMLGraphicView(
                new DefaultViewDefinition("site:ADS1/Programming.AV-1"), "ADS1");
        DisposableWebBrowser browser = (DisposableWebBrowser) view.getJavaScriptEngine();
        Message reply = ask(browser, DataServiceTaskID.SITE_INFO_SERVICE_CSHARP, DataServiceTaskID.SITE_INFO_SERVICE_JAVA,
                DataServiceMessageType.SITE_VERSION_REQUEST, new byte[0]);
        assertEquals(DataServiceMessageType.SITE_VERSION_RESPONSE.getValue(), reply.getType());
        assertEquals("1.0", SiteVersionResponse.Encoder.INSTANCE.decode(reply.getPayload()).getVersion());
        view.cleanUp();
    }

    @Test
    public void pageSearchesItemsAndAParent() throws Exception
    {
        DisposableWebBrowser browser = new DisposableWebBrowser(null);
        new SearchItemsEndpoint(browser.getTransport(), null);
        Message reply = ask(browser, DataServiceTaskID.SEARCH_ITEMS_SERVICE_CSHARP, DataServiceTaskID.SEARCH_ITEMS_SERVICE_JAVA,
                DataServiceMessageType.SEARCH_ITEMS_REQUEST,
                SearchItemsRequest.Encoder.INSTANCE.encode(new SearchItemsRequest("av-", "")));
        SearchItemsResponse found = SearchItemsResponse.Encoder.INSTANCE.decode(reply.getPayload());
        assertNull(found.getErrorMessage());
        assertTrue(found.getSearchResults().toString(), found.getSearchResults().contains("site:ADS1/Programming.AV-1"));
        assertTrue(found.getSearchResults().toString(), !found.getSearchResults().contains("site:ADS1/Programming.BV-1"));

        reply = ask(browser, DataServiceTaskID.SEARCH_ITEMS_SERVICE_CSHARP, DataServiceTaskID.SEARCH_ITEMS_SERVICE_JAVA,
                DataServiceMessageType.SEARCH_PARENT_REQUEST,
                SearchItemsRequest.Encoder.INSTANCE.encode(new SearchItemsRequest("", "site:ADS1/Programming.AV-1")));
        assertEquals("[site:ADS1/Programming]",
                SearchItemsResponse.Encoder.INSTANCE.decode(reply.getPayload()).getSearchResults().toString());
        browser.cleanUp();
    }
}
