/*
 * Command run against a NavFrame target: execute finds the frame's selected tree view, reads the
 * selected node's reference and class id, and stores them so callers can read them through the
 * getters afterwards.
 */
package com.rennovio.ugt;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;

import org.apache.log4j.Logger;

/**
 * Reads the reference and class id of the node selected in the target
 * frame's selected tree view.
 */
public class JCGetSelectedNodeCmd extends AbstractCommand {
    private static final Logger cat =  Logger.getLogger(JCGetSelectedNodeCmd.class);
    /**
     * Stays null until execute finds both a target frame and a selected view, so callers should
     * read the getters only after execute.
     */
    private String reference = null;
    private String classId = null;

    /**
     * Package-private, so only classes in com.rennovio.ugt can create this command.
     */
    JCGetSelectedNodeCmd() {
        super();
    }

    public void execute() throws CommandExecutionException {
        // The target is cast without a type check, so a target that is not a NavFrame throws
        // ClassCastException instead of reaching the null check.
        NavFrame navFrame = (NavFrame) getTarget();
        if (navFrame == null) {
            cat.error("null target navFrame.");
            // Returns without throwing, so both fields keep their earlier values, which is null on
            // a fresh command.
            return;
        }
        NavTreeView currentNavTreeView = (NavTreeView) navFrame.getSelectedView();
        if (currentNavTreeView == null) {
            cat.error("No Selected NavTreeView available.");
            return;
        }
        reference = currentNavTreeView.getSelectedNode().getReference();
        classId = currentNavTreeView.getSelectedNode().getClassId().toString();
    }

    public String getReference() {
        return reference;
    }
    
    public String getClassId() {
        return classId;
    }
}
