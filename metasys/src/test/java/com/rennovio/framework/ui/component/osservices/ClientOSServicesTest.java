/*
 * Tests that asynchronous messages sent through ClientOSServices come back to the registered
 * receiver task. When no channel is set, or the HTTP channel's server never answers, the task gets
 * an error carrying NO_CHANNEL_ERROR and the invoke id. When a channel delivers a reply, the task
 * gets the reply, and the reply status goes back out as an acknowledgement. The results arrive on
 * another thread, so each callback is turned into a string in a bounded queue and polled with a
 * timeout. Each test registers the shared anonymous task under its own task number, and the After
 * method resets the services and drops the channel.
 */
package com.rennovio.framework.ui.component.osservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.rennovio.domain.osservices.Message;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.comm.ServerAddress;

/**
 * Messages of the data-refresh tasks: without a channel the task hears an error for its invoke id;
 * with one, the message goes out and the reply reaches the task that sent it.
 */
public class ClientOSServicesTest
{
    private final ClientOSServices os = new ClientOSServices();
    /**
     * Holds what the task heard, in arrival order. A capacity of 10 is ample because each test
     * expects at most two entries, and ArrayBlockingQueue.add would throw if the queue were full.
     */
    private final BlockingQueue<Object> heard = new ArrayBlockingQueue<Object>(10);

    /**
     * Turns each callback into one comparable string that includes the invoke id, such as "reply
     * 7" or "error 7 " followed by the error type.
     */
    private final ReceiverTask task = new ReceiverTask()
    {
        public void receiveReply(Object replyId, Message message) { heard.add("reply " + replyId); }
        public void receiveRequest(Object replyId, Message message) { heard.add("request " + replyId); }
        public void readError(Integer replyId, int errorType) { heard.add("error " + replyId + " " + errorType); }
    };

    @After
    public void reset()
    {
        os.reInit();
        os.setChannel(null);
    }

    @Test
    public void withoutAChannelTheTaskHearsAnError() throws Exception
    {
        os.registerTask(65, task);
        // The call passes message type 96, device "ADS1", task 65 as both sender and receiver,
        // reply needed and a payload. The returned invoke id is the one the error must carry, and
        // the error is only awaited, for up to two seconds.
        Integer id = os.OSSendAsynchToDevice(96, "ADS1", 65, 65, true, "payload");
        assertEquals("error " + id + " " + ClientOSServices.NO_CHANNEL_ERROR, heard.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void throughAChannelTheReplyReachesTheSender() throws Exception
    {
        os.registerTask(73, task);
        final Object[] sent = new Object[1];
        // This channel answers from inside send by handing the invoke id back to the sender task
        // through deliverReply, so the reply may be queued before OSSendAsynchToDevice returns.
        // The test still learns the id from that method's return value.
        os.setChannel(new ClientOSServices.Channel()
        {
            public void send(int invokeId, int msgType, String device, int senderTask, int receiverTask, boolean replyNeeded, Object payload)
            {
                // The payload is recorded so that assertSame can prove the very object given to
                // OSSendAsynchToDevice reached the channel.
                sent[0] = payload;
                os.deliverReply(senderTask, Integer.valueOf(invokeId), null);
            }

            public void reply(Integer invokeId, int status)
            {
                heard.add("ack " + invokeId + " " + status);
            }
        });
        Integer id = os.OSSendAsynchToDevice(100, "ADS1", 73, 73, true, "request");
        assertSame("request", sent[0]);
        assertEquals("reply " + id, heard.poll(2, TimeUnit.SECONDS));
        // Replying with status 0 must go out through the channel's reply method, which adds the
        // "ack" entry. The final isEmpty check shows that nothing else was heard.
        os.OSReplyToDevice(id, 0);
        assertEquals("ack " + id + " 0", heard.poll(2, TimeUnit.SECONDS));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aServerThatNeverAnswersGivesTheTaskAnErrorAndTheNextMessageGoesOut() throws Exception
    {
        // Saves the global server address, base location and socket timeout so that the finally
        // block can restore them for later tests.
        ServerAddress address = FrameworkProperties.getServerAddress();
        String base = AbstractRemoteCommand.getBaseWebServiceLocation();
        int timeout = FrameworkProperties.DRSocketTimeout;
        // A listening socket on a free local port (port 0, backlog 50) that never accepts or
        // reads. Connections wait in its backlog unanswered, so the HTTP channel runs into its
        // read timeout.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        try
        {
            FrameworkProperties.setServerAddress(new ServerAddress("http://127.0.0.1:" + silent.getLocalPort()));
            AbstractRemoteCommand.setBaseWebServiceLocation("/");
            // The timeout is lowered to 300 so that each of the two sends fails well within the
            // five-second polls.
            FrameworkProperties.DRSocketTimeout = 300;
            os.registerTask(81, task);
            os.setChannel(new HttpMessageChannel(os));
            // Two sends go out in a row, and each must fail on its own with NO_CHANNEL_ERROR, in
            // send order. This shows that an unanswered first message does not hold back the next
            // one.
            Integer first = os.OSSendAsynchToDevice(96, "ADS1", 81, 81, true, "payload");
            Integer second = os.OSSendAsynchToDevice(96, "ADS1", 81, 81, true, "payload");
            assertEquals("error " + first + " " + ClientOSServices.NO_CHANNEL_ERROR, heard.poll(5, TimeUnit.SECONDS));
            assertEquals("error " + second + " " + ClientOSServices.NO_CHANNEL_ERROR, heard.poll(5, TimeUnit.SECONDS));
        }
        finally
        {
            // The socket is closed first, then the global settings are restored, whatever the
            // test's outcome.
            silent.close();
            FrameworkProperties.DRSocketTimeout = timeout;
            AbstractRemoteCommand.setBaseWebServiceLocation(base);
            FrameworkProperties.setServerAddress(address);
        }
    }
}
