package com.rennovio.metasys.ui.application;

import org.apache.log4j.Logger;

/**
 * Logs what a thread of the client leaves uncaught, so a failure is recorded instead of only printed.
 */
public class MetasysEQUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private static final Logger logger = Logger.getLogger(MetasysEQUncaughtExceptionHandler.class);

    public void uncaughtException(Thread t, Throwable e)
    {
        logger.error("Uncaught exception in thread " + t.getName(), e);
    }

    /** Lets the handler take what event-dispatch code throws, as the old AWT property did. */
    public void handle(Throwable e)
    {
        uncaughtException(Thread.currentThread(), e);
    }
}
