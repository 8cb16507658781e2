package com.rennovio.metasys.command.remote;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.command.remote.SOAPFaultException;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <code>ReadFileXmlRmtCmd</code> command class.
 * <p>
 * This command is used to read the xml data from a file.
 * 
 * </p>
 */
public class ReadFileXmlRmtCmd extends AbstractRemoteCommand
{
    /**
     * Logger object
     */
    private static final Logger logger = Logger.getLogger(ReadFileXmlRmtCmd.class);

    /**
     * Store the result data.
     */
    private Element result = null;
    /**
     * Default constructor.
     */
    public ReadFileXmlRmtCmd(Properties properties)
    {
        super(properties);
    }

    /**
     * Adds additional information, then executes the command.
     * 
     * @throws CommandExecutionException
     *             when there is an error in the execution.
     */
    public void execute() throws CommandExecutionException
    {
        Element element = null;
        //Get the Dispatcher object.
        Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
        try
        {
        	element = dispatcher.dispatch(this);
        	// store the response value from the command execution.
        	if (element == null)
        	{
        		// With no response, result stays as it was, null on a new command; the finally
        		// block still closes the dispatcher.
        		return;
        	}
        	Node node = element.getFirstChild();
        	// The cast expects the first child to be an element; a text node throws
        	// ClassCastException, which the general catch logs, leaving result unchanged.
        	result = (Element) node;
        }
        catch (SOAPFaultException sfe)
        {
        	String detail = sfe.getDetail();
        	// A missing file is an expected outcome, so it is logged at info; any other fault is
        	// logged as an error. Either way execute returns normally and getResult stays null on
        	// a new command.
        	if (detail.contains("FileNotFoundException"))
        	{
        		logger.info("Could not find the file: ", sfe);
                return;
        	}
        	else
        	{
        		logger.error("An exception occurred while reading the file: ", sfe);
        		return;
        	}
        }
        catch (Exception ex)
        {
        	logger.error("An exception occurred while reading the file: ", ex);
        	return;
        }
        finally
        {
        	// Also runs after each return above.
        	dispatcher.close();
        }
    } // execute

    /**
     * Sets the file reference of this command.
     * 
     * @param reference the file reference.
     */
    public void setReference(String reference)
    {
        put("reference", reference);
    } // setReference

    /**
     * Sets the file property of this command.
     * 
     * @param property the file property.
     */
    public void setProperty(int property)
    {
        put("property", String.valueOf(property));
    } // setProperty
    
    /**
     * Null when the response was empty or the read failed.
     */
    public Element getResult() {
        return result;
    }   
} // class ReadFileXmlRmtCmd
