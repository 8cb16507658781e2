/*
 * Fetches a property list for a PropertyListDirectable source. It reads the reference, class id,
 * class version and filter from the source, packs the last three into PropertyListInputs, and runs
 * a PropertyListRmtCmd set up from a classpath properties file. The result goes back through the
 * source's setReturnValue. Failures are logged rather than thrown, so callers see them only as the
 * value they get back.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getpropertylist.PropertyListInputs;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.PropertyListDirectable;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertyListMcrCmd extends AbstractCommand {
  private static final Logger cat = Logger.getLogger(PropertyListMcrCmd.class);
  /**
   * Constructor
   */
  PropertyListMcrCmd() {
  }

  /**
   * @exception CommandExecutionException.
   */
  public void execute() throws CommandExecutionException {
    try {
      PropertyListDirectable source = (PropertyListDirectable)getSource();

      String reference = source.getReference();
      String classID = source.getClassId();
      String classVersion = source.getClassVersion();
      String filter = source.getFilter();

      //Invoke remote command
      Properties remoteProps = new Properties();
      InputStream propsStream = getClass().getResourceAsStream(
          "PropertyListRmtCmd.properties");
      // If the resource is absent, load throws and the outer catch logs it, so the source never
      // receives a return value.
      try {
        remoteProps.load(propsStream);
      }
      finally {
        if (propsStream != null) {
          propsStream.close();
        }
      }

      // Setup property list remote command and execute
      PropertyListInputs propList = new PropertyListInputs();
      propList.setClassId(classID);
      propList.setClassVersion(classVersion);
      propList.setFilter(filter);

      PropertyListRmtCmd rmtCmd = new PropertyListRmtCmd(remoteProps);
      rmtCmd.setPropertyList(propList);
      rmtCmd.setReference(reference);

      // A remote failure is logged here instead of ending the method, so the result is still
      // passed to the source; it is null when no response was parsed.
      try {
        rmtCmd.processCommand();
      }
      catch (Exception e) {
        cat.error("remoteExecute Error:  " + e.getMessage());
      }

      source.setReturnValue(rmtCmd.getReturnValue());
    }
    catch (Exception e) {

      cat.error("Command Execution Error:  " + e.getMessage());
    }
  }

	/**
	 * String representation of this class.
	 * @return The String.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		sb.append(getClass().toString());
		return sb.toString();
	}
}
