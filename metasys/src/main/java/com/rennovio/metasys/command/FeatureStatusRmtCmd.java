/*
 * Remote command that asks the server which authentication features are available and keeps the
 * answer as two flags. execute dispatches the command, logs the XML reply, and passes the reply to
 * setResults, which reads the first child's text as a bit mask. Both flags keep their false
 * defaults when the call fails or when the mask matches none of the expected combinations. Callers
 * read the flags through the getters after execute returns.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.AbstractRemoteCommand;
import com.rennovio.framework.command.remote.Dispatcher;
import com.rennovio.framework.command.remote.DispatcherHome;
import com.rennovio.framework.util.XmlUtil;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class FeatureStatusRmtCmd extends AbstractRemoteCommand {

  private static final Logger logger = Logger.getLogger(FeatureStatusRmtCmd.class.getName());

  /**
   * Both flags are set only by setResults or by the setters; nothing here resets them, so a second
   * execute on the same object can only turn flags on.
   */
  private boolean radiusCabable = false;
  private boolean deviceADCabable = false;

  public FeatureStatusRmtCmd(Properties properties) {
    super(properties);
  }

  /**
   * @see com.rennovio.framework.command.remote.AbstractRemoteCommand#execute()
   */
  @Override
  public void execute() throws CommandExecutionException {
    logger.debug("Authenticating user: ");

    Dispatcher dispatcher = null;
    Element rootElement;

    try {
      // A CommandExecutionException from getting or using the dispatcher is logged and not
      // rethrown, so callers see both flags false.
      dispatcher = DispatcherHome.getInstance().getDispatcher();
      rootElement = dispatcher.dispatch(this);
      logger.debug("feature status response:  " + XmlUtil.getElementAsString(rootElement));
      setResults(rootElement);
    } catch (CommandExecutionException ce) {
      logger.error("Unable to contact FeatureStatus web service");
    } finally {
      // The dispatcher is closed on every path, including a failure inside setResults.
      if (null != dispatcher) {
        dispatcher.close();
      }
    }
  }
  
  /**
   * Sets the results base on the feature capability
   * 
   * @param rootElement
   */
  private void setResults(Element rootElement) {
    Element node = rootElement;

    // Long.parseLong throws NumberFormatException on non-numeric text, and execute does not catch
    // it.
    long bitValue = Long.parseLong(node.getFirstChild().getNodeValue());

    // Only needs an exact match of the whole mask. For example, 2 matches Radius only, 1 matches
    // Active Directory only, and 3 matches the third test and sets both flags. 0, or any value
    // with other bits, sets nothing.
    if (Features.Only(bitValue, Features.RadiusCapability)) {
      setRadiusCabable(true);
    } else if (Features.Only(bitValue, Features.ActiveDirectoryCapability)) {
      setDeviceADCabable(true);
    } else if (Features.Only(bitValue, Features.RadiusCapability, Features.ActiveDirectoryCapability)) {
      setRadiusCabable(true);
      setDeviceADCabable(true);
    }
  }

  /**
   * Returns true if both Radius and Device AD is enabled at SNC
   * @return boolean
   */
  public boolean isADandRadiusCabable() {
    return radiusCabable && deviceADCabable;
  }

  /**
   * @return the radiusCabable
   */
  public boolean isRadiusCabable() {
    return radiusCabable;
  }

  /**
   * @param radiusCabable the radiusCabable to set
   */
  public void setRadiusCabable(boolean radiusCabable) {
    this.radiusCabable = radiusCabable;
  }

  /**
   * @return the deviceADCabable
   */
  public boolean isDeviceADCabable() {
    return deviceADCabable;
  }

  /**
   * @param deviceADCabable the deviceADCabable to set
   */
  public void setDeviceADCabable(boolean deviceADCabable) {
    this.deviceADCabable = deviceADCabable;
  }

}
