package com.rennovio.metasys.command;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.util.FrameworkUIUtilities;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.security.SessionManager;

import org.apache.log4j.Logger;

/**
 * Initiates an exit of the Metasys UI. Delegates coordination of UI activities
 * that must occur on the way out to the UI director.
 */
class ExitMcrCmd extends AbstractMacroCommand {
    private static final Logger logger = Logger.getLogger(ExitMcrCmd.class);

    /**
     * ExitMcrCmd constructor.
     */
    public ExitMcrCmd() {
    }

    /**
     * @see com.rennovio.framework.command.Executable#execute()
     */
    public void execute() throws CommandExecutionException {
        // The director decides whether exit may proceed. When prepareForDelete returns false,
        // nothing happens.
        if (okToProceed()) {
            if (!MetasysProperties.serviceModeIsSimulation()) {
                // In simulation mode, logout and the session stop are skipped. Otherwise a failed
                // server logout does not block the exit, and the session manager is stopped either
                // way.
                try {
                    SecurityAdminServiceWS.logout(43);
                } catch (Exception e) {
                    logger.error("Unable to logout of server. UI logout continuing. " + e.getMessage());
                }
                SessionManager.stop();
            }
            // gracefulExit runs only while the native interface is open; otherwise execute returns
            // without it.
            if (NativeInterface.isOpen()) {
                FrameworkUIUtilities.gracefulExit();
            }
        }
    }

    /**
     * Method to determine whether the command should continue execution.
     * 
     * @return boolean indicating whether or not to proceed.
     */
    protected boolean okToProceed() {
        return ((MetasysComponentDirector) getTarget()).prepareForDelete();
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(getClass().toString());
        return buffer.toString();
    }
}
