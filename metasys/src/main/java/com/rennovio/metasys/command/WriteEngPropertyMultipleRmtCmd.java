/*
 * Sends a remote request to write engineering properties and keeps the parsed result. The caller
 * stores the EngViewData under the key "data" with setEngViewData and then calls execute. execute
 * dispatches the command, takes the first engWritePropertyResult element of the response and turns
 * it into an EngWritePropertyResult, read back with getResult. The dispatcher is closed in the
 * finally block, whether dispatch succeeds or fails.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getengview.EngViewData;
import com.rennovio.domain.getengview.EngWritePropertyResult;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class WriteEngPropertyMultipleRmtCmd extends AbstractEngineeringRemoteCommand
{
    private static final Logger logger = Logger.getLogger(WriteEngPropertyMultipleRmtCmd.class.getName());
    /**
     * Null until execute completes.
     */
    private EngWritePropertyResult result;

    /**
     * Constructor.
     * 
     * @param props
     *            The command properties.
     */
    public WriteEngPropertyMultipleRmtCmd(Properties props)
    {
        super(props);
    }

    public void setEngViewData(EngViewData data)
    {
        this.put("data", data);
    }
    
    public EngWritePropertyResult getResult()
    {
        return result;
    }

    @Override
    public void execute() throws CommandExecutionException
    {
        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
        try
        {
            Element response = dispatcher.dispatch(this);

            // Only the first matching element is used. If there is none, item(0) returns null, and
            // that null is passed on to the factory.
            Element writePropertyResult = (Element) response
                    .getElementsByTagName("engWritePropertyResult").item(0);

            // Create business objects based on the response data.
            result = (EngWritePropertyResult) BusinessObjectFactory.createBusinessObject
                    (EngWritePropertyResult.class, writePropertyResult);

            if (logger.isDebugEnabled())
            {
                logger.debug("Response element: " + response);
                logger.debug("DATA = " + result);
            }
        }
        catch (CommandExecutionException e)
        {
            logger.error(e.getMessage(), e);
            // The error is logged and then rethrown unchanged.
            throw e;
        }
        finally
        {
            dispatcher.close();
        }
    }
}
