/*
 * Checks the graphics view and the message endpoints that answer its page, against a site server
 * that start logs into once for the class. Each request is built as a Message, Base64-encoded and
 * posted as if from the page of a DisposableWebBrowser. The helpers then poll the list of messages
 * sent to the page, decode them and pick out the reply that matters. Some tests open a graphics
 * view through a tabbed item viewer on the event thread; others attach a single endpoint to a bare
 * browser. The COV test also writes values as another client would and checks the
 * ClientPropertyManager's watch list, to see what reaches the page and when.
 */
package com.rennovio.framework.ui.component.xamlgraphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.ui.component.ClientPropertyManager;
import com.rennovio.framework.ui.component.TabbedItemViewer;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpointAddress;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.framework.ui.component.xamlgraphic.mms.searchitems.SearchItemsRequest;
import com.rennovio.framework.ui.component.xamlgraphic.mms.searchitems.SearchItemsResponse;
import com.rennovio.framework.ui.component.xamlgraphic.mms.siteinfo.SiteTimeResponse;
import com.rennovio.framework.ui.component.xamlgraphic.mms.siteinfo.SiteVersionResponse;
import com.rennovio.framework.ui.component.xamlgraphic.mms.trend.TrendRequest;
import com.rennovio.framework.ui.component.xamlgraphic.mms.trend.TrendResponse;
import com.rennovio.framework.ui.component.xamlgraphic.trend.TrendEndpoint;
import com.rennovio.framework.ui.component.xamlgraphic.searchitems.SearchItemsEndpoint;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.wizard.WizardGui;
import com.rennovio.metasys.version.SiteVersionInfo;

import stubs.site.SiteServer;

/**
 * A graphic item opens its graphics view, and the requests its page sends through the browser are
 * answered by the endpoints with the site's data (against the stand-in site server).
 */
public class GraphicEndpointsTest
{
    /**
     * Set once by start, shared by all tests and stopped by stop after the last one.
     */
    private static SiteServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // One login for the class; the site version info and the director are also prepared once
        // here rather than in each test.
        server = SiteFixture.login(ServiceMode.ONLINE);
        SiteVersionInfo.loadSiteVersionInfo();
        SiteFixture.director();
    }

    @AfterClass
    public static void stop()
    {
        server.stop();
    }

    /**
     * Posts one request and waits up to about five seconds (100 steps of 50 ms) for the page's
     * message count to grow. It then requires exactly one new message and decodes the last one.
     * That reply must carry tracker 9 and be addressed back to the sender's task; for example, a
     * search reply must go to SEARCH_ITEMS_SERVICE_CSHARP.
     */
    private static Message ask(DisposableWebBrowser browser, DataServiceTaskID from, DataServiceTaskID to,
            DataServiceMessageType type, byte[] payload) throws Exception
    {
        Message request = new Message(new MessageEndpointAddress(from.getValue(), 0, 0),
                new MessageEndpointAddress(to.getValue(), 0, 0), payload, type.getValue(), false, false, false, 9L);
        // The count is taken before posting so that the helper can tell the reply from messages
        // the page got earlier.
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

    /** @return the first message of the type the page got, waiting for it */
    private static Message got(DisposableWebBrowser browser, DataServiceMessageType type) throws Exception
    {
        // Rescans every message from the first one, up to 200 times, 50 ms apart. The earliest
        // message of the type wins, so an older one is returned again rather than a newer one
        // being awaited.
        for (int i = 0; i < 200; i++)
        {
            for (String m : browser.getBrowser().getMessagesSentToPage())
            {
                Message msg = Message.decode(Base64.getDecoder().decode(m));
                if (msg.getType() == type.getValue())
                {
                    return msg;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the page got no " + type);
    }

    /** @return the value of the item in the first COV update from the n-th message the page got, waiting for it */
    private static String covValue(DisposableWebBrowser browser, int n, String reference) throws Exception
    {
        // Scans the messages from index n on, up to 400 times, 50 ms apart. With n = 0, the
        // earliest update for the reference wins. Callers pass the message count taken before an
        // action so that only later updates are seen.
        for (int i = 0; i < 400; i++)
        {
            List<String> sent = browser.getBrowser().getMessagesSentToPage();
            for (String m : sent.subList(n, sent.size()))
            {
                Message msg = Message.decode(Base64.getDecoder().decode(m));
                DataInputStream in = PagePayload.read(msg);
                // Only a COV_UPDATE payload has its leading count read. It is followed, per entry,
                // by the reference, the attribute (asserted to be 85) and the value text. Any
                // other type gives a count of 0, so nothing is read from it.
                for (int k = msg.getType() == DataServiceMessageType.COV_UPDATE.getValue() ? in.readInt() : 0; k > 0; k--)
                {
                    String ref = in.readUTF();
                    assertEquals(85, in.readInt());
                    String value = in.readUTF();
                    if (ref.equals(reference))
                    {
                        return value;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the page got no value of " + reference);
    }

    /** @return whether the client property manager watches the item and last read the text among its values */
    private static boolean watches(String reference, String read)
    {
        // In each watched entry, element 0 is the reference and element 2 is the text of the
        // values read. An empty read text matches any entry for the reference, which is how a test
        // waits for AV-1 to be dropped.
        for (String[] w : ClientPropertyManager.getInstance().getWatched())
        {
            if (w[0].equals(reference) && w[2].contains(read))
            {
                return true;
            }
        }
        return false;
    }

    /** The page asks for (or no more for) the item's present value. */
    private static void covRequest(DisposableWebBrowser browser, DataServiceMessageType type, String reference)
    {
        // The payload holds a count of 1, the reference and attribute 85, and the tracker is 0.
        Message request = new Message(new MessageEndpointAddress(DataServiceTaskID.COV_SERVICE_CSHARP.getValue(), 0, 0),
                new MessageEndpointAddress(DataServiceTaskID.COV_SERVICE_JAVA.getValue(), 0, 0),
                PagePayload.write(Integer.valueOf(1), reference, Integer.valueOf(85)), type.getValue(), false, false, false, 0L);
        browser.getBrowser().postFromPage(Base64.getEncoder().encodeToString(request.encode()));
    }

    /** Writes AV-1's present value as another client would. */
    private static void write(float value) throws Exception
    {
        Data d = new Data();
        d.setFloatVal(value);
        // The float is wrapped in a Data value and written to AV-1's attribute 85 on the server
        // through the web service, not through the view.
        ItemMonitoringAndCommandingWS.writePropertyMultiple("site:ADS1/Programming.AV-1", 85, d, 165, -1);
    }

    /** @return the graphics view in the viewer of the item, opened as the client opens it (event thread) */
    private static XAMLGraphicView graphicsViewOf(String reference, String name, int classId) throws Exception
    {
        // The browser panel is initialized before the viewer is built. The viewer is created on
        // the event thread and handed out through a one-element array, then its model's views are
        // searched for the first XAMLGraphicView.
        WebBrowserPanel.initialize();
        final DefaultNavNodeModel node = new DefaultNavNodeModel(reference, name);
        node.setClassId(Integer.valueOf(classId));
        final Object[] viewer = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                viewer[0] = MetasysComponentFactory.instance().createTabbedItemViewer(node, true, false, false);
            }
        });
        for (View v : ((TabbedItemViewer) viewer[0]).getModel().getViews())
        {
            if (v instanceof XAMLGraphicView)
            {
                return (XAMLGraphicView) v;
            }
        }
        throw new AssertionError("the viewer of " + name + " has no graphics view");
    }

    /** @return the graphic's text the page got, after checking its status is OK */
    private static String graphicText(DisposableWebBrowser browser) throws Exception
    {
        // The RETRIEVAL_RESPONSE payload is a UTF status, then a byte count and that many UTF-8
        // bytes of graphic text. The status must be "OK" before the text is read.
        DataInputStream graphic = new DataInputStream(new ByteArrayInputStream(
                got(browser, DataServiceMessageType.RETRIEVAL_RESPONSE).getPayload()));
        assertEquals("OK", graphic.readUTF());
        byte[] text = new byte[graphic.readInt()];
        graphic.readFully(text);
        return new String(text, "UTF-8");
    }

    @Test
    public void graphicItemOpensItsGraphicsViewAndThePageIsAnswered() throws Exception
    {
        XAMLGraphicView view = graphicsViewOf("site:ADS1/Programming.Graphic-1", "Graphic-1", 717);
        // Graphic-1 is itself a graphic, so its view must not be an associated graphic. The view's
        // JavaScript engine is the browser whose page messages the test reads.
        assertFalse(view.isAssociatedGraphic());
        DisposableWebBrowser browser = (DisposableWebBrowser) view.getJavaScriptEngine();

        // the stand-in's page asks for the graphic, the site's version and its time when it loads
        assertTrue(graphicText(browser).contains("Reference=\"site:ADS1/Programming.AV-1\""));
        Message version = got(browser, DataServiceMessageType.SITE_VERSION_RESPONSE);
        assertEquals(2L, version.getTracker());
        assertEquals("1.0", SiteVersionResponse.Encoder.INSTANCE.decode(version.getPayload()).getVersion());
        Calendar time = SiteTimeResponse.Encoder.INSTANCE.decode(
                got(browser, DataServiceMessageType.SITE_TIME_RESPONSE).getPayload()).getSiteTime();
        // The site's time must lie within 60000 ms of this machine's clock, either way.
        assertTrue(Math.abs(time.getTimeInMillis() - System.currentTimeMillis()) < 60000L);
        view.cleanUp();
    }

    @Test
    public void pageGetsTheValuesItShowsAndTheirChanges() throws Exception
    {
        String av = "site:ADS1/Programming.AV-1";
        String bv = "site:ADS1/Programming.BV-1";
        XAMLGraphicView view = graphicsViewOf("site:ADS1/Programming.Graphic-1", "Graphic-1", 717);
        DisposableWebBrowser browser = (DisposableWebBrowser) view.getJavaScriptEngine();
        // the graphic's text names both present values: they come as the view opens
        assertEquals("72.0", covValue(browser, 0, av));
        assertEquals("Inactive", covValue(browser, 0, bv));

        // another client writes AV-1 as the view opens, before the client property manager first reads it
        int n = browser.getBrowser().getMessagesSentToPage().size();
        write(66.25f);
        // The start index moves forward one message at a time until the first AV-1 update from
        // that index on reads 66.25. An update carrying the old value is passed over this way. If
        // no AV-1 update follows an index, covValue fails after its own wait.
        for (int i = n; !"66.25".equals(covValue(browser, i, av)); i++)
        {
            // the first reading, if the client property manager read AV-1 before the write
        }

        // hidden, a change goes nowhere; shown again, the page gets the current value
        SwingUtilities.invokeAndWait(view::prepareForHide);
        n = browser.getBrowser().getMessagesSentToPage().size();
        write(70f);
        WizardGui.waitFor(() -> watches(av, "85=70.0"));
        assertEquals(n, browser.getBrowser().getMessagesSentToPage().size());
        SwingUtilities.invokeAndWait(view::prepareForShow);
        assertEquals("70.0", covValue(browser, n, av));

        // refreshed, the graphic registers its values again; the page's own request is answered, until it deregisters
        n = browser.getBrowser().getMessagesSentToPage().size();
        // Refresh registers the values again. Waiting for any BV-1 update after n shows that it
        // took effect before the page's own request is sent.
        SwingUtilities.invokeAndWait(view::refresh);
        covValue(browser, n, bv);
        n = browser.getBrowser().getMessagesSentToPage().size();
        // A register request from the page must be answered with the current 70.0. After
        // deregistering, the test waits until the manager watches AV-1 under no text at all.
        covRequest(browser, DataServiceMessageType.COV_REGISTER_REQUEST, av);
        assertEquals("70.0", covValue(browser, n, av));
        covRequest(browser, DataServiceMessageType.COV_DEREGISTER_REQUEST, av);
        WizardGui.waitFor(() -> !watches(av, ""));
        view.cleanUp();
    }

    @Test
    public void itemOpensItsAssociatedGraphic() throws Exception
    {
        // AV-1's graphic attribute names Graphic-1: its viewer shows that graphic under AV-1's alias
        XAMLGraphicView view = graphicsViewOf("site:ADS1/Programming.AV-1", "AV-1", 165);
        // The view keeps AV-1's alias ADS1, while the transport's graphic reference is Graphic-1,
        // whose text names BV-1.
        assertTrue(view.isAssociatedGraphic());
        assertEquals("ADS1", view.getAlias());
        DisposableWebBrowser browser = (DisposableWebBrowser) view.getJavaScriptEngine();
        assertEquals("site:ADS1/Programming.Graphic-1", browser.getTransport().getGraphicReference());
        assertTrue(graphicText(browser).contains("Reference=\"site:ADS1/Programming.BV-1\""));
        view.cleanUp();
    }

    @Test
    public void pageReadsTheTrendOfAnItem() throws Exception
    {
        // A bare browser with only the trend endpoint attached; the requested range runs from one
        // hour before now to one hour after.
        DisposableWebBrowser browser = new DisposableWebBrowser(null);
        new TrendEndpoint(browser.getTransport(), browser.getTransport().getThreadPool());
        Calendar from = Calendar.getInstance();
        from.add(Calendar.HOUR, -1);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.HOUR, 1);
        Message reply = ask(browser, DataServiceTaskID.TREND_DATA_SERVICE_CSHARP, DataServiceTaskID.TREND_DATA_SERVICE_JAVA,
                DataServiceMessageType.TREND_REQUEST,
                TrendRequest.Encoder.INSTANCE.encode(new TrendRequest("site:ADS1/Programming.AV-1", from, to)));
        TrendResponse trend = TrendResponse.Encoder.INSTANCE.decode(reply.getPayload());
        assertNull(trend.getErrorMessage());
        assertTrue(trend.isAnalog());
        // The first sample's raw value must equal 72.0 within 0.001.
        assertEquals(72.0f, trend.getSamples().get(0).getRawValue(), 0.001f);

        // A second request, on the same browser, for an item with no trend must still get a reply,
        // decoded as a response with an error message.
        reply = ask(browser, DataServiceTaskID.TREND_DATA_SERVICE_CSHARP, DataServiceTaskID.TREND_DATA_SERVICE_JAVA,
                DataServiceMessageType.TREND_REQUEST,
                TrendRequest.Encoder.INSTANCE.encode(new TrendRequest("site:ADS1/Programming.Graphic-1", from, to)));
        assertNotNull("an item without a trend gets the site's message",
                TrendResponse.Encoder.INSTANCE.decode(reply.getPayload()).getErrorMessage());
        browser.cleanUp();
    }

    @Test
    public void pageSearchesItemsAndAParent() throws Exception
    {
        DisposableWebBrowser browser = new DisposableWebBrowser(null);
        // The search endpoint gets null instead of a thread pool, and ask still requires each
        // reply within its wait.
        new SearchItemsEndpoint(browser.getTransport(), null);
        // Searching "av-" must find AV-1 but not BV-1, so this lower-case text matches the
        // upper-case name.
        Message reply = ask(browser, DataServiceTaskID.SEARCH_ITEMS_SERVICE_CSHARP, DataServiceTaskID.SEARCH_ITEMS_SERVICE_JAVA,
                DataServiceMessageType.SEARCH_ITEMS_REQUEST,
                SearchItemsRequest.Encoder.INSTANCE.encode(new SearchItemsRequest("av-", "")));
        SearchItemsResponse found = SearchItemsResponse.Encoder.INSTANCE.decode(reply.getPayload());
        assertNull(found.getErrorMessage());
        assertTrue(found.getSearchResults().toString(), found.getSearchResults().contains("site:ADS1/Programming.AV-1"));
        assertTrue(found.getSearchResults().toString(), !found.getSearchResults().contains("site:ADS1/Programming.BV-1"));

        // A parent search passes an empty text and the item's reference, and the single result
        // must be the reference site:ADS1/Programming.
        reply = ask(browser, DataServiceTaskID.SEARCH_ITEMS_SERVICE_CSHARP, DataServiceTaskID.SEARCH_ITEMS_SERVICE_JAVA,
                DataServiceMessageType.SEARCH_PARENT_REQUEST,
                SearchItemsRequest.Encoder.INSTANCE.encode(new SearchItemsRequest("", "site:ADS1/Programming.AV-1")));
        assertEquals("[site:ADS1/Programming]",
                SearchItemsResponse.Encoder.INSTANCE.decode(reply.getPayload()).getSearchResults().toString());
        browser.cleanUp();
    }

    @Test
    public void anUnreadableSearchIsAnsweredWithAnError() throws Exception
    {
        DisposableWebBrowser browser = new DisposableWebBrowser(null);
        new SearchItemsEndpoint(browser.getTransport(), null);
        // An empty payload cannot be read as a search request, yet the endpoint must still reply,
        // and the reply must decode to a response with an error message.
        Message reply = ask(browser, DataServiceTaskID.SEARCH_ITEMS_SERVICE_CSHARP, DataServiceTaskID.SEARCH_ITEMS_SERVICE_JAVA,
                DataServiceMessageType.SEARCH_ITEMS_REQUEST, new byte[0]);
        assertNotNull(SearchItemsResponse.Encoder.INSTANCE.decode(reply.getPayload()).getErrorMessage());
        browser.cleanUp();
    }
}
