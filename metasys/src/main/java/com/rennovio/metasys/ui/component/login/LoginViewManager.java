/*
 * Watches the login screen for inactivity with static state only. start registers a callback,
 * replaces any running timer and installs a global AWT listener that stamps the time of each mouse
 * or key event. A daemon timer compares that stamp with the timeout every two seconds and, once
 * the timeout is exceeded, runs the callbacks on the Swing event thread. stop cancels the timer
 * and removes the listener, and the private constructor keeps the class from being instantiated.
 */
package com.rennovio.metasys.ui.component.login;

import com.rennovio.metasys.ui.component.security.SessionManager;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class LoginViewManager
{
    private static final Logger                   logger                  = Logger.getLogger(SessionManager.class);
    /**
     * Callbacks are cleared after firing, so each registration gets at most one timeout call.
     */
    private static ArrayList<LoginTimeoutCallback> callbacks         = new ArrayList<LoginTimeoutCallback>();
    
    private static final long                     CHECK_INTERVAL          = 2000;
    private static final long                     SESSION_KEEP_ALIVE_EVENT_MASK = AWTEvent.MOUSE_MOTION_EVENT_MASK
                                                                                | AWTEvent.MOUSE_EVENT_MASK
                                                                                | AWTEvent.KEY_EVENT_MASK;
    private static final SessionListener          SESSION_KEEP_ALIVE_LISTENER = new SessionListener();
    
    private static long lastActivityTimeMillis = System.currentTimeMillis();
    
    private static Timer sessionTimer;
    private static long userTimeoutMillis;
    
    private static class LoginBannerTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
        	checkTimeOut();
        }
    }
    
    private static void checkTimeOut()
    {
        long now = System.currentTimeMillis();
        long lastActivity = lastActivityTimeMillis;
        
        // With a timeout of 60 seconds, userTimeoutMillis is 60000, so the callbacks run on the
        // first check more than 60 s after the last event, up to about 2 s later than that.
        boolean terminate = now - lastActivity > userTimeoutMillis;
        logger.debug("Checking session timeout. Current Time="+now+" Last Activity Time="+lastActivity+" User Timeout Interval="
                + userTimeoutMillis + " TERMINATE="+terminate);
        
        if( terminate )
        {    
            SwingUtilities.invokeLater(new Runnable()
            {
                
				@Override
                public void run()
                {
                    // Checks keep running until stop is called; once the list is cleared, later
                    // expirations run no callbacks.
                    for(LoginTimeoutCallback callback : callbacks)
                    {
                    	callback.timeout();
                    }
                    callbacks.clear();
                }
            });
        }
    }
    
    /**
     * Registers before stopping, so a callback already in the list is not added twice; the stop
     * keeps only one timer and one listener active.
     */
    public static synchronized void start(int timeout,LoginTimeoutCallback callback)
    {
    	addLoginTimeoutCallback(callback);
        stop();
        
        startSessionTimer(timeout);
    }

	public static synchronized void addLoginTimeoutCallback(LoginTimeoutCallback callback)
	{
		if(!callbacks.contains(callback))
		{
			callbacks.add(callback);
		}
	}

    /**
     * The first check runs 2000 ms after scheduling. Resetting the last activity time means an old
     * stamp from an earlier run cannot expire the new timer at once.
     */
    private static void startSessionTimer(int timeout)
    {
        sessionTimer = new Timer(true);
        sessionTimer.scheduleAtFixedRate(new LoginBannerTimerTask(), CHECK_INTERVAL, CHECK_INTERVAL);
        
        userTimeoutMillis = 1000 * timeout;
        
        Toolkit.getDefaultToolkit().addAWTEventListener(SESSION_KEEP_ALIVE_LISTENER, SESSION_KEEP_ALIVE_EVENT_MASK);
        lastActivityTimeMillis = System.currentTimeMillis();  
    }    
    
    public static synchronized void stop()
    {
        // The listener is installed only together with a timer, so a null timer means there is
        // nothing to remove, and a repeated stop does nothing.
        if( null != sessionTimer )
        {    
            sessionTimer.cancel();
            sessionTimer = null;
            
            Toolkit.getDefaultToolkit().removeAWTEventListener(SESSION_KEEP_ALIVE_LISTENER);
        }
    }
    
    /**
     * A matching event in any window of the application counts as activity, including mouse
     * movement without clicks.
     */
    private static class SessionListener implements AWTEventListener
    {
        @Override
        public void eventDispatched(AWTEvent event)
        {
            long now = System.currentTimeMillis();
            lastActivityTimeMillis = now;
            
            logger.debug("SessionManager received event of type " + event.getClass().getName() + " at time " + now);
        }
        
    }        

    private LoginViewManager()
    {
    }
}
