package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * One call of the configuration tool's archive service (open, close, list, restore, recover, update,
 * upgrade). The service answers a status code as text, 0 when done, with the reason in the result's
 * "message" attribute otherwise.
 */
public class ArchiveServiceCall extends AbstractRemoteCommand
{
    private static final long serialVersionUID = 1L;
    private static final Logger cat = Logger.getLogger(ArchiveServiceCall.class);
    private Element result;
    private String errorString;

    public ArchiveServiceCall(String method)
    {
        super(properties(method));
    }

    private static Properties properties(String method)
    {
        Properties p = new Properties();
        try (InputStream in = ArchiveServiceCall.class.getResourceAsStream("/com/rennovio/metasys/command/remote/ArchiveWS.properties"))
        {
            if (in != null)
            {
                p.load(in);
            }
        }
        catch (IOException e)
        {
            cat.error("ArchiveWS.properties: " + e.getMessage());
        }
        p.setProperty(METHOD, method);
        return p;
    }

    public void execute() throws CommandExecutionException
    {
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

    /**
     * Runs the call.
     *
     * @return the result element, or null when the call failed (getErrorString then says why)
     */
    public Element run()
    {
        result = null;
        try
        {
            processCommand();
        }
        catch (Exception e)
        {
            cat.error(getMethodName() + ": " + e.getMessage());
            errorString = e.getMessage() == null ? "" + e : e.getMessage();
            return null;
        }
        if (result == null)
        {
            errorString = null;
            return null;
        }
        String code = result.getTextContent() == null ? "" : result.getTextContent().trim();
        boolean done = code.length() == 0 || code.equals("0") || result.getElementsByTagName("*").getLength() > 0;
        String message = result.getAttribute("message");
        errorString = done ? "" : (message.length() > 0 ? message : code);
        return result;
    }

    /** @return "" when the call was done, the reason when refused, null when no answer came */
    public String getErrorString()
    {
        return errorString;
    }
}
