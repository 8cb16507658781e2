/*
 * Reads trend samples for one item synchronously through the remote command framework and reports
 * the outcome to an ITrendDataReceiver along with the caller's tag. fetchTrendData fills a
 * SamplesCall with the reference and the two times formatted in GMT, runs it through the
 * dispatcher, and turns the returned element into Samples via BusinessObjectFactory. Each call
 * ends in one receiver call: the four-argument form on success, or the two-argument error form
 * when an exception occurs or no samples come back.
 */
package com.rennovio.framework.ui.component.xamlgraphic.trend;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.w3c.dom.Element;

import com.rennovio.domain.trend.Samples;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

/**
 * Reads the trend samples of an item between two times from the site's item service (method
 * ReadSamples: reference, startTime, endTime in GMT) and hands them to the receiver.
 */
public class TrendApp
{
    private final ITrendDataReceiver receiver;

    public TrendApp(ITrendDataReceiver receiver)
    {
        this.receiver = receiver;
    }

    private static String gmt(Date d)
    {
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads. With the zone forced to GMT, a moment at 09:00 in a UTC+2 zone prints as
        // "…T07:00:00Z".
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d);
    }

    public void fetchTrendData(String reference, Date start, Date end, Object tag)
    {
        Samples samples;
        try
        {
            SamplesCall c = new SamplesCall();
            c.put("reference", reference);
            c.put("startTime", gmt(start));
            c.put("endTime", gmt(end));
            // A null element means the dispatcher returned nothing; samples is then null and the
            // check below reports it.
            Element e = c.run();
            samples = e == null ? null : (Samples) BusinessObjectFactory.createBusinessObject(Samples.class, e);
        }
        catch (Exception e)
        {
            // The message falls back to toString() when it is null, so the error text passed on is
            // never null; the return keeps the success path from also running.
            receiver.receiveTrendData(e.getMessage() == null ? e.toString() : e.getMessage(), tag);
            return;
        }
        // Null samples and samples with a null list both become "No samples for <reference>"; a
        // non-null empty list still goes to the success call.
        if (samples == null || samples.getSamples() == null)
        {
            receiver.receiveTrendData("No samples for " + reference, tag);
            return;
        }
        receiver.receiveTrendData(reference, samples, null, tag);
    }

    /** The item service's ReadSamples call. */
    private static final class SamplesCall extends AbstractRemoteCommand
    {
        private static final long serialVersionUID = 1L;
        private Element result;

        /**
         * If the settings can't be loaded, the constructor throws, and fetchTrendData's catch
         * reports it as an error.
         */
        SamplesCall() throws CommandExecutionException
        {
            super(properties());
        }

        private static Properties properties() throws CommandExecutionException
        {
            Properties p = new Properties();
            // getResourceAsStream gives null for a missing resource, so p.load then throws
            // NullPointerException; that case is caught with IOException and rethrown as
            // CommandExecutionException.
            try (InputStream in = TrendApp.class.getResourceAsStream("/com/rennovio/metasys/command/ReadPropertiesRmtCmd.properties"))
            {
                p.load(in);
            }
            catch (IOException | NullPointerException e)
            {
                throw new CommandExecutionException("No item service settings: " + e);
            }
            // METHOD is set to ReadSamples after loading, replacing whatever the properties file
            // gives.
            p.setProperty(METHOD, "ReadSamples");
            return p;
        }

        @Override
        public void execute() throws CommandExecutionException
        {
            // The dispatcher is closed in finally even when dispatch throws, in which case result
            // stays null.
            Dispatcher d = DispatcherHome.getInstance().getDispatcher();
            try
            {
                result = d.dispatch(this);
            }
            finally
            {
                d.close();
            }
        }

        Element run() throws CommandExecutionException
        {
            // result is read after processCommand returns and is null unless execute stored a
            // dispatcher reply.
            processCommand();
            return result;
        }
    }
}
