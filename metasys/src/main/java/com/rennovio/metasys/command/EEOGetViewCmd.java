/*
 * Loads the GetView remote command settings from a properties resource next to this class. It then
 * fetches the view described by the source EEOView's reference, view id and edit mode, and hands
 * the first returned View to the pane's prepareNewModel. execute simply calls run on the current
 * thread. Remote failures and all other exceptions are logged, not thrown, and the resource stream
 * is closed in finally.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.eeo.EEOView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * EEOGetViewCmd
 */
public class EEOGetViewCmd extends AbstractCommand implements Runnable {

    private static final Logger logger = Logger.getLogger(EEOGetViewCmd.class);
    
    EEOGetViewCmd() {
    }    

    /**
     * @see com.rennovio.framework.command.Executable#execute()
     */
    public void execute() throws CommandExecutionException {
        run();
    }

    /**
     * @see java.lang.Runnable#run()
     */
    public void run() {
        String pfName = "getviewrmtcmd.properties";
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(pfName);
            Properties properties = new Properties();
            properties.load(in);
            GetViewRemoteCmd viewCmd = new GetViewRemoteCmd(properties);
            EEOView viewPane = (EEOView) getSource();
            viewCmd.setReference(viewPane.getReference());
            viewCmd.setViewId(viewPane.getViewId());
            viewCmd.setEditMode(viewPane.isInEditMode());
            viewCmd.processCommand();
            if (viewCmd.getViewData() != null) {
                // Only the first element of the returned view collection is used.
                viewPane.prepareNewModel((View)viewCmd.getViewData().getObject().
                    getView().toArray()[0]);
            }else{
                logger.info("No View Data returned from GetView");
            }
        }catch (CommandExecutionException cee) {
            logger.error("Remote call Failed", cee);
        }catch (Exception e) {
            logger.error("Can not load properties", e);
        }finally {
            if (in != null) {
                try {
                    in.close();
                }catch (IOException ie) {
                    logger.error("Can not load properties", ie);
                }
            }
        } 
    }

    /**
     * toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(getClass().toString());
        return buffer.toString();
    }
}
