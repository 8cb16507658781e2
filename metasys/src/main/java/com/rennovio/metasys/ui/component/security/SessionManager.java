/*
 * Watches mouse and key events through a global AWT listener that stamps the time of the latest
 * one. A daemon timer checks every five seconds whether that stamp is older than the idle limit
 * from the user's account policy. Once the limit is passed it stops watching, then on the event
 * dispatch thread shows the terminated-session message and exits the application. start and stop
 * share static state and are synchronized; start always stops any earlier watch first.
 */
package com.rennovio.metasys.ui.component.security;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.util.FrameworkUIUtilities;

/**
 * Ends the session of a logged-in user after the idle time of the user's account policy: any mouse or
 * key event counts as activity.
 */
public class SessionManager
{
    private static final Logger logger = Logger.getLogger(SessionManager.class);
    private static final long CHECK_INTERVAL = 5000;
    /**
     * Only mouse motion, mouse button and key events count, so events of other kinds leave the
     * idle time running.
     */
    private static final long MASK = AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK;

    /**
     * Volatile because the listener writes it on the event thread while the timer thread reads it.
     */
    private static volatile long lastActivity = System.currentTimeMillis();
    private static Timer timer;
    private static long timeoutMillis;
    private static final AWTEventListener ACTIVITY = new AWTEventListener()
    {
        public void eventDispatched(AWTEvent event)
        {
            lastActivity = System.currentTimeMillis();
        }
    };

    private SessionManager()
    {
    }

    public static synchronized void start(SecurityUserModel user)
    {
        // Stopping first means a second start replaces the old timer and listener, and a user
        // without a timeout still ends the previous watch.
        stop();
        SecurityUserAccountPolicyModel policy = user == null ? null : user.getUserAccountPolicy();
        if (policy == null || Boolean.TRUE.equals(policy.getNeverTerminateSession()) || policy.getTerminateMinutes() == null
                || policy.getTerminateMinutes().intValue() <= 0)
        {
            return;
        }
        // Multiplied as long: 30 minutes gives 1,800,000 ms.
        timeoutMillis = policy.getTerminateMinutes().intValue() * 60000L;
        lastActivity = System.currentTimeMillis();
        try
        {
            Toolkit.getDefaultToolkit().addAWTEventListener(ACTIVITY, MASK);
        }
        catch (SecurityException e)
        {
            logger.warn("Activity can't be watched: " + e.getMessage());
        }
        // Daemon thread, so the timer alone doesn't keep the JVM running.
        timer = new Timer("SESSION TIMER", true);
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                if (isTimedOut(System.currentTimeMillis()))
                {
                    stop();
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // The message dialog is modal, so the exit waits until the user closes
                            // it.
                            JOptionPane.showMessageDialog(null, LangStringResources.getString("systemTerminatedSession"));
                            FrameworkUIUtilities.gracefulExit();
                        }
                    });
                }
            }
        }, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    static boolean isTimedOut(long now)
    {
        // Strictly greater: with a check every 5 s, a 30-minute limit ends the session at 30:00 to
        // about 30:05 after the last event; a timeout of zero never expires.
        return timeoutMillis > 0 && now - lastActivity > timeoutMillis;
    }

    public static synchronized void stop()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        try
        {
            Toolkit.getDefaultToolkit().removeAWTEventListener(ACTIVITY);
        }
        catch (SecurityException e)
        {
            logger.debug(e);
        }
    }
}
