/*
 * Reads properties of the objects named by a ReadPropertiesDirectable source. The source's
 * ReadProperties request and reference go to a ReadPropertiesRmtCmd, set up from a classpath
 * properties file, and its result is handed back through the source's setReturnValue. Errors are
 * logged, never thrown.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ReadPropertiesMcrCmd extends AbstractCommand {
  private static final Logger cat = Logger.getLogger(ReadPropertiesMcrCmd.class);
  /**
   * Constructor
   */
  ReadPropertiesMcrCmd() {
  }

  /**
   * @exception CommandExecutionException.
   */
  public void execute() throws CommandExecutionException {
    try {
      ReadPropertiesDirectable source = (ReadPropertiesDirectable)getSource();

      ReadProperties objects = source.getObjects();
      String reference = source.getReference();

      //Invoke remote command
      Properties remoteProps = new Properties();
      InputStream propsIn = getClass().getResourceAsStream(
          "ReadPropertiesRmtCmd.properties");
      // Closing in finally releases the stream whether or not load succeeds.
      try {
        remoteProps.load(propsIn);
      }
      finally {
        if (propsIn != null) {
          propsIn.close();
        }
      }

      // Setup remote command and execute
      ReadPropertiesRmtCmd rmtCmd = new ReadPropertiesRmtCmd(remoteProps);
      rmtCmd.setReadProperties(objects);
      rmtCmd.setReference(reference);

      // Remote errors are caught on their own so the source still receives getReturnValue
      // afterwards, even when the call failed.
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
