/*
 * Sends a request for the "command" dialog of AV-1 the way the graphics page would. The request is
 * a Base64-encoded message posted from the page of a DisposableWebBrowser whose transport has a
 * ShowDialogEndpoint attached. The test thread then polls the open windows for a showing dialog
 * and finds the CommandView inside it. It checks that the dialog's title ends with the item
 * reference and that the command list is not empty. Finally it disposes the dialog on the event
 * thread and cleans up the browser.
 */
package com.rennovio.framework.ui.component.xamlgraphic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Base64;

import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;

import com.rennovio.framework.ui.component.messaging.Message;
import com.rennovio.framework.ui.component.messaging.MessageEndpointAddress;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceMessageType;
import com.rennovio.framework.ui.component.xamlgraphic.constants.DataServiceTaskID;
import com.rennovio.framework.ui.component.xamlgraphic.mms.showdialog.ShowDialogRequest;
import com.rennovio.framework.ui.component.xamlgraphic.showdialog.ShowDialogEndpoint;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.component.CommandView;

/**
 * The graphics page asks for the command dialog of an item: the dialog opens with the item's
 * commands read from the stand-in site (needs a display: profile gui).
 */
public class GraphicCommandDialogGuiTest
{
    @ClassRule
    public static final SiteFixture site = new SiteFixture(ServiceMode.ONLINE, true);

    /**
     * Searches the component tree depth first for the first CommandView. When a child container
     * holds one, the search of that child runs a second time to return it.
     */
    private static CommandView commandView(Container c)
    {
        for (Component k : c.getComponents())
        {
            if (k instanceof CommandView)
            {
                return (CommandView) k;
            }
            if (k instanceof Container && commandView((Container) k) != null)
            {
                return commandView((Container) k);
            }
        }
        return null;
    }

    @Test
    public void pageOpensTheCommandDialogOfAnItem() throws Exception
    {
        DisposableWebBrowser browser = new DisposableWebBrowser(null);
        // The endpoint is only constructed, with the transport and its thread pool, and is not
        // kept; this is enough for the request below to be answered.
        new ShowDialogEndpoint(browser.getTransport(), browser.getTransport().getThreadPool());
        Message request = new Message(new MessageEndpointAddress(DataServiceTaskID.SHOW_DIALOG_SERVICE_CSHARP.getValue(), 0, 0),
                new MessageEndpointAddress(DataServiceTaskID.SHOW_DIALOG_SERVICE_JAVA.getValue(), 0, 0),
                ShowDialogRequest.INSTANCE.encode(new ShowDialogRequest("command", new String[] { "site:ADS1/Programming.AV-1" })),
                DataServiceMessageType.SHOW_COMMAND_DIALOG_REQUEST.getValue(), false, false, false, 5L);
        // The message is encoded to bytes and then to Base64 text, the form in which the page
        // posts its messages.
        browser.getBrowser().postFromPage(Base64.getEncoder().encodeToString(request.encode()));

        Dialog shown = null;
        // Waits up to about ten seconds in 100 ms steps. Within a pass, the last showing dialog
        // found is kept, and the loop ends after the pass that found one.
        for (int i = 0; i < 100 && shown == null; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (w.isShowing() && w instanceof Dialog)
                {
                    shown = (Dialog) w;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull("no command dialog", shown);
        CommandView view = commandView(shown);
        assertNotNull(view);
        assertTrue(shown.getTitle(), shown.getTitle().endsWith("site:ADS1/Programming.AV-1"));
        assertTrue("the item's commands are listed", view.getCommandList().getModel().getSize() > 0);
        final Dialog d = shown;
        // The dialog is disposed on the event thread, and the test waits for that, so the dialog
        // is gone before the browser is cleaned up.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { d.dispose(); } });
        browser.cleanUp();
    }
}
