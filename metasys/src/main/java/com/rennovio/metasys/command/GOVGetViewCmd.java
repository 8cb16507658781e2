/*
 * Loads the view data for a generic object view and installs it as that view's model. run reads
 * the remote command settings from a properties resource and copies the view's reference, view id
 * and edit mode onto a GetViewRemoteCmd. It then runs that command, and on a non-null reply builds
 * a MetasysGOVModel and sets it, with the class id and version, on the view. execute just calls
 * run on the caller's thread; failures are logged, not thrown.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class GOVGetViewCmd extends AbstractCommand implements Runnable {

	/**
   * the specified logging category
   */
  private static final Logger logger = Logger.getLogger(GOVGetViewCmd.class);
  
  /**
   * Constructor
   */
  GOVGetViewCmd() {
    super();
  }

  /**
   * Run method for thread.
   */
  @Override
  public void run() {
    // GetViewRemoteCmd incarnation
    GetViewRemoteCmd gvSnc = null;
    
    InputStream propStream = null;
    
    try {      
      // The resource is looked up next to this class. If it is missing, getResourceAsStream
      // returns null, load throws, and the general catch below logs the failure.
      propStream = this.getClass().getResourceAsStream("getviewrmtcmd.properties");
      Properties props = new Properties();
      props.load(propStream);
      gvSnc = new GetViewRemoteCmd(props);
    
      // get view source for the specific view
      final GenericObjectView gov = (GenericObjectView) this.getSource();
      // attach simple generic object view object to the remote command object
      gvSnc.setReference(gov.getReference());
      gvSnc.setViewId(gov.getViewId());
      gvSnc.setEditMode(gov.isInEditMode());
  
      // A failed remote call throws CommandExecutionException, which skips the model update, so
      // the view keeps its previous model.
      gvSnc.processCommand();
      
  
      if (gvSnc.getViewData() != null) {
        MetasysGOVModel mm = new MetasysGOVModel();
        mm.setEditMode(gov.isInEditMode());
        mm.setConfiguring(MetasysProperties.serviceModeIsConfig());
        mm.setReference(gov.getReference());
        // assign the view
        if (gvSnc.getViewData().getObject().getView() != null) {
          // Only the first view in the returned collection is used. When the view collection is
          // null, the model is still installed but carries no view data.
          mm.setViewData((com.rennovio.domain.getview.View) gvSnc.getViewData().getObject().getView().toArray()[0]);
        }
        // finally set the model in the generic object view
        gov.setModel(mm);
        // The class version is turned into a String with toString, so a null version here would
        // throw and be logged by the general catch.
        gov.setClassId(gvSnc.getViewData().getObject().getClassId());
        gov.setClassVersion(gvSnc.getViewData().getObject().getClassVersion().toString());   
      }
      
    } catch(CommandExecutionException ce) {
      logger.error("Remote call Failed",ce);
    } catch(Exception e) {
      logger.error("Can not load properties",e);      
    } finally {
      // The stream is closed in finally so it is released whether loading, the remote call or the
      // model update fails.
      if (propStream!=null) {
        try {
          propStream.close();
        } catch (IOException ioException) {
          logger.error("Can not load properties",ioException); 
        }
      }
    }
    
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
