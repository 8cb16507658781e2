package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.ClientPropertyManager;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.valueupdates.ValueUpdateManagerImpl;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.CommandView;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.globalchange.resultlog.GCResultsLogImp;
import com.rennovio.metasys.ui.component.modify.ModifyDialog;
import com.rennovio.metasys.ui.component.preferences.PreferencesDialog;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.security.SessionManager;
import com.rennovio.metasys.util.DateTimeUtil;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Performs the logout function.
 */
class LogoutMcrCmd extends AbstractCommand {
	
    private static final long serialVersionUID = -853249835605524561L;

    private static final Logger logger = Logger.getLogger(LogoutMcrCmd.class);

    public LogoutMcrCmd() {
        super();
    }

    /**
     * Implementation of the logout move
     */
    public void execute() throws CommandExecutionException {

        // When preparation refuses, nothing below runs and the user stays logged in.
        if (okToProceed()) {
        	
            // The server logout goes first, before any client state is torn down.
            try {
    			SecurityAdminServiceWS.logout(getReasonCode());
            } catch (Exception e) {
            	// Don't fail logout processing if remote call fails, safe to proceed with UI logout
            	logger.error("Unable to logout of server. UI logout continuing: " + e.getMessage());
            }
            
            // SSO is switched off only when AD and SSO are both enabled.
            if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus().isAdAndSsoEnabled()) {
             	SystemPreferenceManager.getInstance().getActiveDirectoryStatus().setSsoEnabled(false);
            }
            
            DateTimeUtil.stopTimeUpdates();
            
            DirectableComponent clientProperty = MetasysComponentFactory.instance().createClientPropertyManager();
            // A manager of any other type gets no cleanup here.
            if (clientProperty instanceof ClientPropertyManager) {
                ((ClientPropertyManager)clientProperty).removeAllWorkers();
            } else if (clientProperty instanceof ValueUpdateManagerImpl) {
                ((ValueUpdateManagerImpl)clientProperty).deregisterAll();
            }

			// reset the main frame to its initial UI
            MetasysProperties.metasysFrame.getContentPane().removeAll();
            MetasysProperties.metasysFrame.setJMenuBar(null);
            MetasysProperties.metasysFrame.initUI();
            MetasysProperties.metasysFrameRootPane.validate();
            MetasysProperties.metasysFrameRootPane.repaint();
            
            // JOptionPane's root frame is kept, and only its owned windows are disposed below. The
            // name checks also spare Swing's shared owner frame (SwingUtilities$SharedOwnerFrame)
            // and classes named ConsoleWindow.
            Frame root = JOptionPane.getRootFrame();
            Frame[] list = Frame.getFrames();
            for (int i=0; i<list.length; i++) {
                if (list[i] != root) {
                    String name = list[i].getClass().getName();
                    if ((name.indexOf("SwingUtilities") < 0) && (name.indexOf("ConsoleWindow") < 0)) {
                    	list[i].dispose();
                    }
                }
            }
            
            Window windows[] = root.getOwnedWindows();
            for(int i=0; i<windows.length; i++) {
                windows[i].dispose();
            }

            GCResultsLogImp gcresultsLog = GCResultsLogImp.getInstance();
			if (gcresultsLog != null) {
				gcresultsLog.removeAll();
			}
			
			//Indicates command view that the command preference should not be saved
			//when logout.
			CommandView.setCheckLog(false);
			
			//Indicates command modify dialog that the command preference should not be saved
			//when logout.
			ModifyDialog.setCheckLog(false);
			
			if(PreferencesDialog.instance() != null) {
            	PreferencesDialog.instance().cleanUp();
            }
            
            // clean the DictionaryUtil static cache on logout
            DictionaryUtil.clearDictionaryCache();
            
            // clean session manager resources
            SessionManager.stop();
        }
    }

    /**
     * Determine whether or not to logout.  May be overridden by subclasses
     * which need additional checking.
     * 
     * @return true if ok to logout.
     */
    protected boolean okToProceed() {
        return ((MetasysComponentDirector)getTarget()).prepareForDeleteAndLogout();
    }

    /**
     * Returns the default logout text. The implementation being returned
     * does not display a logout message.
     */
    protected String getLogoutText() {
        // execute does not use this text.
        return "";
    }

    /**
     * Returns the reason code sent to the server when logging out.
     */
    protected int getReasonCode(){
        // Overridable so a subclass can send another code.
        return 43;
    }

    @Override
    public String toString() {
        // Gives only the class, e.g. "class com.rennovio.metasys.command.LogoutMcrCmd". The capacity of
        // 100 is just the starting size.
        StringBuffer buf = new StringBuffer(100);
        buf.append(getClass().toString());
        return buf.toString();
    }
}
