package com.rennovio.metasys.command;

import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.ui.component.WizardTree;
import com.rennovio.metasys.util.NodeUtil;

import java.io.InputStream;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

/**
 * Macro command class to get the hardware navigation view for a wizard
 * tree.
 *
 */
public class PopulateWizardTreeMcrCmd extends AbstractCommand {

  private static final Logger cat = Logger.getLogger(PopulateWizardTreeMcrCmd.class);
  
  /**
   * Constructor
   */
  PopulateWizardTreeMcrCmd() {
  }

  /**
   * Requests the hardware navigation view from the server and populates
   * the wizard tree with the result.
   *
   * @exception CommandExecutionException.
   */
  public void execute() throws CommandExecutionException {
    // Any failure here, including a missing properties resource or a remote error, is logged and
    // rethrown as a CommandExecutionException that carries only the message.
    try {
      WizardTree source = (WizardTree)getSource();
      String reference = source.getRootRef();
      DefaultNavNodeModel root = source.getRoot();
      String viewType = "Hardware";
      String viewId = "0";

      // if this is a top level request.  The node passed in is a server.
      if (root != null &&
          root.getClassId().intValue() == 2000) {
          // The empty reference holds only for a root with class id 2000. If a node to expand is
          // set and is still empty, its reference replaces this one below.
          reference = "";
      }

      // If this is a top level request for device a different view id needs to
      // be provided.
      if (root != null && root.getClassId().intValue() == 806) {
        // This check is independent of the one above. It changes only the view id; the reference
        // stays the root reference.
        viewId = "93";
      }

      String filter = source.getRecursiveDepth();
      Boolean ext_flag = source.getIncludeExtensions();
      // -1 is sent when the source supplies no request class id filter.
      Integer classIDFilter = new Integer(-1);
      /**
       * Allows a classIdFilter to be passed in for wizards.
       */
      Integer classIDFilterTemp = source.getRequestClassIdFilter();
      if (classIDFilterTemp != null) {
        classIDFilter = classIDFilterTemp;
      }

      // get the class version filter
      String classVersionFilter = source.getClassVersionFilter();

      if (source.getNodeToExpand() != null) {
          // The nodeToExpand is a tree path object.  So the user object is a DefaultMutableTreeNode.
          Object obj = source.getNodeToExpand().getLastPathComponent();

          if (obj instanceof DefaultMutableTreeNode) {
              DefaultMutableTreeNode s = (DefaultMutableTreeNode) obj;
              /*
               * handle requests for populating children of a node.
               */
              if (s != null) {
                  DefaultNavNodeModel node = (DefaultNavNodeModel) s.getUserObject();

                  // If this is an ADS then pass the classId filter.  ADS don't usually have children.
                  if (NodeUtil.isADS(node)) {
                    // For an ADS node this replaces any request filter chosen above, whatever
                    // value getClassIdFilter returns.
                    classIDFilter = source.getClassIdFilter();
                  }
                  // A node that already has children is left alone. The method returns without a
                  // remote call and without throwing, so the caller cannot tell this case from
                  // success.
                  if (s.getChildCount() != 0) {
                      cat.error("Requesting to populate a non empty node.");
                      return;
                  }
                  reference = node.getReference();
              }
          }
      }

      //Invoke remote command
      Properties remoteProps = new Properties();
      InputStream propsStream = getClass().getResourceAsStream(
                                            "getnavigationviewrmtcmd.properties");
      try {
        remoteProps.load(propsStream);
      } finally {
        if (propsStream != null) {
          propsStream.close();
        }
      }

      // Setup getnavigation remote command and execute
      GetNavigationViewRmtCmd rmtNavCmd = new GetNavigationViewRmtCmd(remoteProps);

      // Set up the getnavigation remote command.
      rmtNavCmd.setReference(reference);
      // The view type is always "Hardware". Only the view id and the reference vary with the
      // request.
      rmtNavCmd.setViewType(viewType);
      rmtNavCmd.setViewId(viewId);
      rmtNavCmd.setRecursiveDepth(filter);
      rmtNavCmd.setIncludeExtensions(ext_flag);
      rmtNavCmd.setClassId(classIDFilter);
      rmtNavCmd.setClassVersion(classVersionFilter);

      // execute the remote command.
      rmtNavCmd.processCommand();

      // Set up the populate local command.
      PopulateTreeLclCmd populateCmd = new PopulateTreeLclCmd();
      populateCmd.setTarget(source);

      // Convert the view data in the remote command back to domain objects.
      populateCmd.setReadResults(DomainObjectUtilities.createDefaultNavNodeModel(rmtNavCmd.getNavigationViewData()));

      // The tree is populated only after the remote call returns. A remote failure skips this step
      // and goes to the catch block.
      populateCmd.processCommand();

    } catch (Exception e) {
      cat.error("Error executing remote command: " + e.getMessage());
        throw new CommandExecutionException(e.getMessage());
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
