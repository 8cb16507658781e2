package lt.selmera.chart.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.io.IOException;
import java.net.URL;

/**
 * This class provides a static method to send the default web browser to the
 * URL passed in.
 */

public class BrowserLauncher {

    // Used to identify the windows platform.
    private final static String windowsOsName = "Windows";
    // The default system browser under windows.
    private final static String rundllCommand = "rundll32";
    private final static String fileProtocolHandler = "url.dll,FileProtocolHandler";

    // The default browser under unix.
    private final static String netscapeCommand = "netscape";
    // The "remote" command-line flag for a running Netscape process.
    private final static String netscapeRemoteArgs = "-remote openURL";

    /**
     * This method attempts to send the default web browser to display the URL
     * passed to it. Errors are reported to the standard error stream.
     * <br>
     * We use Applet context.showDocument if we are running in applet context.
     * Otherwise, the system browser is launched through a command line.
     *
     * @param url - the url to display in the default browser.
     * @param component - the parent component to use.
     */
    public static void open(URL url, Component component) {
        // A null component, or one with no Applet among its ancestors, falls through to the
        // command-line launch below.
        AppletContext appletContext = findAppletContext(component);
        if (appletContext != null) {
            appletContext.showDocument(url);
            return;
        }

        // Kept outside the try so the error messages can print the command that was being run when
        // exec failed.
        String cmd = null;
        try {
            if (isWindows()) {
                // rundll32 calls url.dll's FileProtocolHandler, which hands the URL to the handler
                // registered for its protocol.
                cmd = rundllCommand + " " + fileProtocolHandler + " " + url;
                exec(cmd);
            } else {
                // Under Unix, Netscape has to be running for the "-remote"
                // command to work. If the exit value is not 0, Netscape
                // is launched with the url as the first parameter.
                cmd = netscapeCommand + " " + netscapeRemoteArgs + "(" + url + ")";
                Process process = exec(cmd);
                try {
                    // waitFor blocks until the remote command exits. A non-zero exit means no
                    // running browser took the URL, so a new one is started with it.
                    if (process.waitFor() != 0) {
                        cmd = netscapeCommand + " " + url;
                        exec(cmd);
                    }
                } catch (InterruptedException cause) {
                    System.err.println("Error bringing up browser, cmd='" + cmd + "'");
                    System.err.println("Caught: " + cause);
                }
            }
        } catch (IOException cause) {
            System.err.println("Could not invoke browser, command=" + cmd);
            System.err.println("Caught: " + cause);
        }
    }

    /**
     * Starts the command with its output discarded and its input closed, so no pipe is left open.
     */
    static Process exec(String cmd) throws IOException {
        Process process = new ProcessBuilder(cmd.split(" "))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        process.getOutputStream().close();
        return process;
    }

    /**
     * Walks up the parent chain of the passed component looking for an
     * applet.
     *
     * @return Found Applet context or null.
     */
    private static AppletContext findAppletContext(Component component) {
        // Climbs toward the root, so the nearest enclosing Applet wins.
        while (component != null) {
            if (component instanceof Applet) {
                return ((Applet)component).getAppletContext();
            }
            component = component.getParent();
        }
        return null;
    }

    /**
     * Try to determine whether this application is running under Windows
     * or some other platform by examing the "os.name" property.
     *
     * @return The result of the evaluation.
     */
    private static boolean isWindows() {
        String osName = System.getProperty("os.name");
        // A null os.name counts as not Windows. The match is case-sensitive on the prefix only.
        if (osName != null && osName.startsWith(windowsOsName)) {
            return true;
        }
        return false;
    }
}
