package com.rennovio.metasys.ui.component;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.security.Permission;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.HeaderFrame;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ServiceMode;
import com.rennovio.metasys.SiteFixture;
import com.rennovio.metasys.ui.application.MetasysFrame;
import com.rennovio.metasys.ui.wizard.WizardGui;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import stubs.site.SiteServer;

/**
 * The simulation client (no login) against the stand-in (needs a display: profile gui): Log Off ends
 * the program with status 0, as closing its window does.
 */
public class SimulationClientGuiTest
{
    @Test
    @SuppressWarnings("removal")
    public void logOffEndsTheSimulationClient() throws Exception
    {
        SiteServer server = SiteFixture.start(ServiceMode.SIMULATION);
        // the keep-alive port the simulation client opens: a free one, not the port of a real simulation
        try (ServerSocket free = new ServerSocket(0))
        {
            MetasysProperties.simulationKeepAlivePort = free.getLocalPort();
        }
        SecurityManager before = System.getSecurityManager();
        try
        {
            NativeInterface.open();
            SwingUtilities.invokeAndWait(() -> new MetasysFrame());
            WizardGui.waitFor(() -> MainWindowGuiTest.find(HeaderFrame.class, null));
            // the program's System.exit becomes an exception carrying the status
            System.setSecurityManager(new SecurityManager()
            {
                @Override
                public void checkPermission(Permission perm)
                {
                }

                @Override
                public void checkExit(int status)
                {
                    throw new SecurityException("exit " + status);
                }
            });
            Throwable ended = null;
            try
            {
                SwingUtilities.invokeAndWait(() -> MainWindowGuiTest.find(AbstractButton.class, LangStringResources.getString("header.logout")).doClick());
            }
            catch (InvocationTargetException e)
            {
                ended = e.getCause();
            }
            assertEquals("java.lang.SecurityException: exit 0", String.valueOf(ended));
        }
        finally
        {
            System.setSecurityManager(before);
            NativeInterface.close();
            server.stop();
        }
    }
}
