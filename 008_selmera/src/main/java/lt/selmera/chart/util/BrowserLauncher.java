package lt.selmera.chart.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.io.IOException;
import java.net.URL;

/**
 * Utility to initiate browser loading of a given URL.
 */
public class BrowserLauncher {
    /**
     * The OS name windows.
     */
    private static final String windowsOsName = "Windows";
    
    /**
     * The Windows shell command.
     */
    private static final String rundll32Command = "rundll32";
    
    /**
     * The Windows shell protocol handler.
     */
    private static final String fileProtocolHandler = "url.dll,FileProtocolHandler";
    
    /**
     * The UNIX shell command.
     */
    private static final String netscapeCommand = "netscape";
    
    /**
     * The UNIX remote option.
     */
    private static final String netscapeRemoteOption = "-remote openURL";
    
    /**
     * Opens the given URL through the applet context of the given component,
     * or in an external browser if there is no such context.
     *
     * @param url       required
     * @param component required
     */
    public static void open(URL url, Component component) {
        // Inside an applet, the hosting browser shows the URL and no external process is started.
        AppletContext context = findAppletContext(component);
        if (context != null) {
            context.showDocument(url);
            return;
        }
        String cmd = null;
        try {
            if (isWindows()) {
                // Under Windows, the cmd syntax:
                //   "rundll32 url.dll,FileProtocolHandler http://..."
                cmd = rundll32Command + ' ' + fileProtocolHandler + ' ' + url;
                // exec splits this string on spaces, so the URL reaches the handler as
                // one argument only if it has no spaces.
                exec(cmd);
            } else {
                // Under UNIX, the cmd syntax:
                //   "netscape -remote openURL(http://...)"
                cmd = netscapeCommand + ' ' + netscapeRemoteOption + '(' + url + ')';
                Process p = exec(cmd);
                try {
                    // Wait for `netscape -remote' to complete before exiting
                    int exitCode = p.waitFor();
                    // If the return code is non-zero, try launching a new netscape process
                    if (exitCode != 0) {
                        cmd = netscapeCommand + ' ' + url;
                        exec(cmd);
                    }
                } catch (InterruptedException x) {
                    // Failures are only printed to standard error. The caller is never told that
                    // the browser did not open.
                    System.err.println("Error bringing up browser, cmd='" + cmd + "'");
                    System.err.println("Caught: " + x);
                }
            }
        } catch (IOException x) {
            // couldn't exec browser
            System.err.println("Could not invoke browser, command=" + cmd);
            System.err.println("Caught: " + x);
        }
    }
    
    /**
     * Starts the command with its output discarded and its input closed, so no pipe is left open.
     */
    private static Process exec(String cmd) throws IOException {
        Process process = new ProcessBuilder(cmd.split(" "))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().close();
        return process;
    }

    /**
     * Finds an applet context for the given component.
     *
     * @param component required
     * @return an applet context or <code>null</code>
     */
    private static AppletContext findAppletContext(Component component) {
        // This walks up the parent chain to the first enclosing Applet. If the component is not
        // inside one, null is returned.
        Component ancestor = component;
        for (boolean flag = Graphics2DFallback.fallbackFlag != 0; flag || ancestor != null; flag = false) {
            if (ancestor instanceof Applet)
                return ((Applet) ancestor).getAppletContext();
            ancestor = ancestor.getParent();
        }
        return null;
    }
    
    /**
     * Determines whether we run under Windows.
     *
     * @return true if so
     */
    private static boolean isWindows() {
        String osName = System.getProperty("os.name");
        // A prefix match covers every Windows version name. A missing os.name property is treated
        // as a UNIX-like system.
        if (osName != null && osName.startsWith(windowsOsName))
            return true;
        return false;
    }
}
