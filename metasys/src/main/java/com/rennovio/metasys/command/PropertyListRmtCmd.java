package com.rennovio.metasys.command;

import com.rennovio.domain.getpropertylist.PropertyList;
import com.rennovio.domain.getpropertylist.PropertyListInputs;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;

import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is the remote command for requesting a property list from the
 * server.
 */
public class PropertyListRmtCmd extends AbstractRemoteCommand
{
  /** logger */
	private static final Logger logger = 
		Logger.getLogger(PropertyListRmtCmd.class.getName());

  /**
   * Must be set through setPropertyList before execute runs, because execute reads it unguarded.
   */
  private PropertyListInputs requestList = null;
  /**
   * Stays null unless dispatch returns a response and the first child converts into a
   * PropertyList.
   */
  private PropertyList returnValue = null;


  /**
   * Constructor
   * @param props Properties
   */
  public PropertyListRmtCmd(Properties props)
  {
    super(props);
  }

  /**
   * Unit testing...
   *
   * @param args 1st command parameter
   */
  public static final void main(String[] args)
  {

    // initialize the logger
    BasicConfigurator.configure();

    Properties props = null;

    // Read properties
    try
    {
      Properties p = new Properties();
      p.load(PropertyListRmtCmd.class.getResourceAsStream("PropertyListRmtCmd.properties"));
      props = p;

      // create the remote command
      PropertyListRmtCmd rmtCmd = new PropertyListRmtCmd(props);

      rmtCmd.setReference("N50");

      /* Execute */
      rmtCmd.processCommand();

    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Sets the request list.
   *
   * @param requestList PropertyListInputs
   */
  public void setPropertyList(PropertyListInputs requestList)
  {
    this.requestList = requestList;
  }

  /**
   * Sets the object reference.
   * @param addr
   */
  public void setReference(String addr)
  {
    // Stored as the "reference" parameter that is sent when the command is dispatched.
    put("reference", addr);

  }

  /**
   * Executes the command in a try/finally block.
   *
   * @throws CommandExecutionException
   */
  public void execute() throws CommandExecutionException
  {
    // The dispatcher is obtained before the try block, so the finally block closes it on every
    // path, including the null-response return.
    Dispatcher dispatcher = DispatcherHome.getInstance().getDispatcher();
    /* REMOTE CODE */
    try
    {
      // Parameters are copied from requestList only at execute time. A null class version is sent
      // as an empty string; the class id and filter are passed through as they are.
      put("classID", requestList.getClassId());
      if(requestList.getClassVersion() == null)
        put("classVersion", "");
      else
        put("classVersion",requestList.getClassVersion());
      put("filter", requestList.getFilter());

      Element response = dispatcher.dispatch(this);

      // A null response means the command failed.
      if (response == null)
      {
        logger.warn("Command failed? Response is null");
        return;
      }
      // Only the response's first child is converted. A conversion failure is logged here and
      // leaves returnValue null.
      try
      {
        // take the first element
        Node firstChild = response.getFirstChild();
        //create the business object
         returnValue = (PropertyList)
          BusinessObjectFactory.createBusinessObject(PropertyList.class,
                                                     firstChild);

      }
      catch (Exception e)
      {
        logger.error(e.getClass().toString() + " : " + e.getMessage(), e);

      }
    }
    catch (Exception e)
    {
      // Dispatch errors are logged, not rethrown, so callers learn of failure only through a null
      // getReturnValue.
      logger.error(e.getMessage(), e);
    }
    finally
    {
      dispatcher.close();
    }
  }

  /**
   * Gets the property list returned by the server.
   *
   * @return The property list, or null if the command failed.
   */
  public PropertyList getReturnValue()
  {
    return returnValue;
  }

	/**
	 * Returns a string describing this class.
	 *
	 * @return The name of this class.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(100);
		sb.append(getClass().toString());
		return sb.toString();
	}
}
