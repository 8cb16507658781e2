package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.GetConfigViewDirectable;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Gets the config view data for the source object and returns it to the source.
 *
 */
public class GOVGetConfigViewCmd extends AbstractCommand implements Runnable {

	/**
   * the specified logging category
   */
  private static final Logger logger = Logger.getLogger(GOVGetConfigViewCmd.class);
  
  /**
   * Constructor
   */
  GOVGetConfigViewCmd() {
    super();
  }

  /**
   * Run method for thread.
   */
  @Override
  public void run() {
  	// The source must be a GetConfigViewDirectable.
  	GetConfigViewDirectable gcvDirectable = (GetConfigViewDirectable) getSource();
    
    // set up the remote command
  	GetConfigViewRemoteCmd gcvRemoteCmd = null;
    Properties props = new Properties();
    // A failed properties load is only logged. The remote command is still built, with empty
    // properties.
    try (InputStream in = getClass().getResourceAsStream("GetConfigViewRmtCmd.properties")) {
      props.load(in);
    } catch (Exception e) {
      logger.error("Can not load properties",e);
    }
    gcvRemoteCmd = new GetConfigViewRemoteCmd(props);
    gcvRemoteCmd.setReference(gcvDirectable.getReference());
    gcvRemoteCmd.setClassId(gcvDirectable.getClassId());
    gcvRemoteCmd.setClassVersion(gcvDirectable.getClassVersion());

    // EXECUTE REMOTE CALL
    try {
      gcvRemoteCmd.processCommand();
    } catch (CommandExecutionException e) {
      logger.error("Remote call Failed", e);
      return;
    }
    
    
    // Setting the return views back to the caller.
    gcvDirectable.setReturnValue(gcvRemoteCmd.getViewData());

  }
   /**
   * Executes the command.
   */
  public void execute() throws CommandExecutionException {
    run();
  }
  
  @Override
  public String toString() {
    StringBuffer outStr = new StringBuffer(100);
    outStr.append(this.getClass().toString());
    return outStr.toString();
  }    
}
