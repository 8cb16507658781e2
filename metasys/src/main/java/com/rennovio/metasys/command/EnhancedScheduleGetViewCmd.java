/*
 * Fetches the view for the source EnhancedScheduleView through a GetViewRemoteCmd configured from
 * a properties resource. When at least one View is returned, it builds a DefaultScheduleModel from
 * the first and sets it on the view. execute runs run on the calling thread.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.scheduleenhanced.DefaultScheduleModel;
import com.rennovio.metasys.ui.component.scheduleenhanced.EnhancedScheduleView;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * EnhancedScheduleGetViewCmd class.
 */
public class EnhancedScheduleGetViewCmd extends AbstractCommand implements Runnable {

    private static final Logger cat = Logger.getLogger(EnhancedScheduleGetViewCmd.class);
    
    /**
     * @see com.rennovio.framework.command.Executable#execute()
     */
    public void execute() throws CommandExecutionException {
        
        run();
    }
    
    public void run() {
        
        EnhancedScheduleView scheduleView = (EnhancedScheduleView) getSource();
        
        Properties properties = new Properties();
        // A load failure is only logged; the remote command is still built, with empty properties.
        try {
            InputStream in = getClass().getResourceAsStream("getviewrmtcmd.properties");
            properties.load(in);
            in.close();
        } catch (Exception e) {
            cat.error("Unable to load properties", e);
        }
        
        GetViewRemoteCmd viewCmd = new GetViewRemoteCmd(properties);
        viewCmd.setReference(scheduleView.getReference());
        viewCmd.setViewId(scheduleView.getViewId());
        viewCmd.setEditMode(scheduleView.isInEditMode());

        try {
            // A failed remote call is logged and execution continues; the view is updated only if
            // getViewData still returns non-empty data.
            viewCmd.processCommand();
        } catch (CommandExecutionException cee) {
            cat.error("Remote call Failed", cee);
        }
            
        // Null data and an empty view collection both leave the view's current model in place.
        if (viewCmd.getViewData() != null && !viewCmd.getViewData().getObject().getView().isEmpty()) { 
            DefaultScheduleModel model =  new DefaultScheduleModel();
            
            model.setEditMode(scheduleView.isInEditMode());
            model.addViewData((View) viewCmd.getViewData().getObject().getView().toArray()[0]);
            
            scheduleView.setModel(model);
        }
    }
}
