package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.group.GroupExtensionViewModel;
import com.rennovio.metasys.ui.component.group.GroupView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Loads a GroupView's view data through GetViewRemoteCmd and installs it as the view's model. The
 * source must be a GroupView; its reference, view id and edit mode become the remote request. When
 * the reply has at least one view, the first one feeds a new GroupExtensionViewModel. Failures are
 * only logged, so execute and run never throw.
 */
public class GroupGetViewCmd extends AbstractCommand implements Runnable {

    private final static Logger logger = Logger.getLogger(GroupGetViewCmd.class);
   
    GroupGetViewCmd() {
    }

    public void execute() throws CommandExecutionException {
        // Runs synchronously on the caller's thread. As a Runnable the same work can also be
        // handed to a separate thread.
        run();
    }

    @Override
    public void run() {

        InputStream is = null;
        try {

            final GetViewRemoteCmd cmd;
            
            // load properties
            is = this.getClass().getResourceAsStream("getviewrmtcmd.properties");
            final Properties props = new Properties();
            props.load(is);

            cmd = new GetViewRemoteCmd(props);            
        	final GroupView groupView = (GroupView)this.getSource();
            cmd.setReference(groupView.getReference());
            cmd.setViewId(groupView.getViewId());
            cmd.setEditMode(groupView.isInEditMode());
            
            cmd.processCommand();

            // The model is replaced only when at least one view comes back, and the first view in
            // iteration order is used. Otherwise the group view keeps its current model.
            if(cmd.getViewData() != null && !cmd.getViewData().getObject().getView().isEmpty()) {
      			final GroupExtensionViewModel groupExtensionViewModel = new GroupExtensionViewModel(groupView.isInEditMode());
        	    groupExtensionViewModel.setReference(groupView.getReference());
        	    groupExtensionViewModel.setViewData((View)cmd.getViewData().getObject().getView().toArray()[0]);
        	    groupView.setModel(groupExtensionViewModel);
            } else {
                logger.info("No View Data returned from GetView");
            }

        } catch(CommandExecutionException e) {
            logger.error("Remote call Failed", e);
        } catch(Exception e) {
            // Catches any other exception from this block, including loading the properties or
            // casting the source. They are all logged with the same message.
            logger.error("Can not load properties", e);
        } finally {
            // The properties stream is closed here on both success and failure. A failure while
            // closing is only logged.
            if(is != null) {
                try {
                    is.close();
                } catch(IOException ioe) {
                    logger.error("Can not load properties", ioe);
                }
            }
        }
    }

    @Override
    public String toString() {

        StringBuffer result = new StringBuffer(100);
        result.append(this.getClass().toString());
        return result.toString();
    }

}
