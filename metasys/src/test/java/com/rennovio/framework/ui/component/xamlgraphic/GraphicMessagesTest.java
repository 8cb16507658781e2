/*
 * Posts a trend request from the embedded page as Base64 text of an encoded Message and checks it
 * reaches the endpoint registered for the Java trend task. It also checks that the endpoint's
 * reply comes back to the page carrying the same tracker and addressed to the sender. A second
 * test round-trips a trend response through its encoder. The endpoint must be created on the
 * browser's transport before the page posts, because delivery happens while postFromPage runs; the
 * browser is cleaned up at the end.
 */
package com.rennovio.framework.ui.component.xamlgraphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpointAddress;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.framework.ui.component.xamlgraphic.mms.trend.TrendRequest;
import com.rennovio.framework.ui.component.xamlgraphic.mms.trend.TrendResponse;
import com.rennovio.framework.ui.component.xamlgraphic.mms.trend.TrendSample;

import embedded.browser.EmbeddedBrowser;

/**
 * Messages of the graphics page reach the endpoint of their task, and a reply goes back to the page
 * with the request's tracker.
 */
public class GraphicMessagesTest
{
    @Test
    public void pageMessageReachesItsEndpointAndTheReplyGoesBack() throws Exception
    {
        // The transport this browser exposes is what the endpoint below is registered on, and it
        // is also what carries the reply back to the page.
        DisposableWebBrowser browser = new DisposableWebBrowser(null);
        // One-slot array so the anonymous endpoint can hand the received message back to the test
        // method, since a local variable can't be assigned from inside the inner class.
        final Message[] got = new Message[1];
        // Registered under the Java trend task id, so a message whose destination carries that id
        // is delivered to receive.
        new com.rennovio.framework.ui.component.messaging.MessageEndpoint(DataServiceTaskID.TREND_DATA_SERVICE_JAVA.getValue(),
                browser.getTransport(), null)
        {
            protected void receive(Message m)
            {
                got[0] = m;
                try
                {
                    // Replies with a one-byte payload; the assertions below expect createReply to
                    // keep the tracker and address the reply to the request's source.
                    transport.send(m.createReply(new byte[] { 7 }));
                }
                catch (Exception e)
                {
                    // Wrapped because receive declares no checked exception.
                    throw new IllegalStateException(e);
                }
            }
        };
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        // End time one hour after the start, so the decoded end can be compared exactly by
        // milliseconds.
        to.add(Calendar.HOUR, 1);
        // The endpoint decodes this payload again with the same encoder and checks its reference
        // and end time.
        byte[] payload = TrendRequest.Encoder.INSTANCE.encode(new TrendRequest("site:nae1/AV-1", from, to));
        // Source is the C# trend task and destination the Java one, with tracker 42; the reply
        // must come back addressed to the C# task with that tracker.
        Message request = new Message(new MessageEndpointAddress(DataServiceTaskID.TREND_DATA_SERVICE_CSHARP.getValue(), 0, 0),
                new MessageEndpointAddress(DataServiceTaskID.TREND_DATA_SERVICE_JAVA.getValue(), 0, 0), payload,
                DataServiceMessageType.TREND_REQUEST.getValue(), false, false, false, 42L);
        EmbeddedBrowser page = browser.getBrowser();
        // The page channel carries Base64 text of the encoded message.
        page.postFromPage(Base64.getEncoder().encodeToString(request.encode()));
        // A malformed post must produce no reply and no exception, because the size check below
        // expects exactly one message sent to the page.
        page.postFromPage("not base64 !");

        // Read straight after posting, so the message must already have been delivered to receive
        // inside postFromPage, or got[0] would still be null.
        TrendRequest decoded = TrendRequest.Encoder.INSTANCE.decode(got[0].getPayload());
        assertEquals("site:nae1/AV-1", decoded.getReference());
        assertEquals(to.getTimeInMillis(), decoded.getEndDateTime().getTimeInMillis());
        List<String> sent = page.getMessagesSentToPage();
        assertEquals(1, sent.size());
        // The reply text is decoded with the same Base64-and-Message framing the request used.
        Message reply = Message.decode(Base64.getDecoder().decode(sent.get(0)));
        assertTrue(reply.isReply());
        assertEquals(42L, reply.getTracker());
        assertEquals(DataServiceTaskID.TREND_DATA_SERVICE_CSHARP.getValue(), reply.getDestination().getTaskId());
        browser.cleanUp();
    }

    @Test
    public void trendResponseKeepsSamplesInOrder() throws Exception
    {
        // Both samples share one timestamp, so order can only be checked by index and the sample's
        // own values.
        Calendar t = Calendar.getInstance();
        TrendResponse r = new TrendResponse("ref", java.util.Arrays.asList(new TrendSample("21.5 C", t, 21.5f, 0),
                new TrendSample("22.0 C", t, 22f, 1)), true, null);
        // Encode then decode; the sample order, formatted text, raw value and analog flag must all
        // survive the round trip.
        TrendResponse back = TrendResponse.Encoder.INSTANCE.decode(TrendResponse.Encoder.INSTANCE.encode(r));
        assertEquals(2, back.getSamples().size());
        assertEquals("22.0 C", back.getSamples().get(1).getFormattedValue());
        assertEquals(22f, back.getSamples().get(1).getRawValue(), 0f);
        assertTrue(back.isAnalog());
        // The error-only factory keeps the given text in the response's error message.
        assertEquals("no answer", TrendResponse.fromErrorMessage("no answer").getErrorMessage());
    }
}
