/*
 * Discards the events of the alarm shown in an AlarmPane through the event repository web service.
 * On success it refreshes the header frame and stops the alarm beep; otherwise it re-enables the
 * pane's buttons and shows a localized error dialog. The source must be an ObjectInstanceWrapper,
 * and on success the target must be a HeaderFrame. A source wrapping anything other than an
 * AlarmPane does nothing. Any exception is logged and reported with the same dialog.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.event.CancelEventList;
import com.rennovio.domain.event.EventList;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.ui.component.HeaderFrame;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.metasys.command.remote.EventRepositoryUserInterfaceWS;
import com.rennovio.metasys.ui.component.AlarmPane;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Discards the events of the alarm shown in an AlarmPane.
 */

public class DiscardEventMcrCmd extends AbstractCommand {
    private static final Logger logger = Logger.getLogger(DiscardEventMcrCmd.class);

    /**
     * Constructor.
     */
    DiscardEventMcrCmd() {
    }

    /**
     * @see com.rennovio.framework.command.Executable#execute()
     */
    public void execute() throws CommandExecutionException {
        AlarmPane source = null;
        Object target = null;
        try {
            String discardReference = "";
            ObjectInstanceWrapper wrapper = (ObjectInstanceWrapper) getSource();
            if (wrapper.getInstance() instanceof AlarmPane) {
                source = (AlarmPane) wrapper.getInstance();

                discardReference = source.getDiscardReference();
                String sourceReference = source.getItemReference();

                boolean isPrivateCommunication = false;
                // Checks whether the alarm's priority needs validation for this item; the negated
                // value is passed to discardEvents as its third argument.
                isPrivateCommunication = MVEUtil.requiresValidationUsingAlarmPriority(sourceReference, source
                        .getCurrentAlarmEvent().getPriority());

                EventList results = EventRepositoryUserInterfaceWS.discardEvents(discardReference, source
                        .getUniqueAlarmIdentifier(), !isPrivateCommunication, sourceReference);

                // A result counts as success only when it is non-null, not a CancelEventList, and
                // carries a non-null inner event list; a null result falls through to the error
                // box.
                boolean succeeded = false;
                if (results != null) {
                    if (results instanceof CancelEventList) {
                        source.updateButtonEnablement();
                        // Discard was cancelled; no error box is shown
                        return;
                    } else if (results.getEventList() != null) {
                        succeeded = true;
                    }
                }

                HeaderFrame hFrame = null;
                if (succeeded == true) {
                    hFrame = (HeaderFrame) getTarget();
                    UpdateHeaderMcrCmd updateCmd = new UpdateHeaderMcrCmd();
                    updateCmd.setTarget(hFrame);
                    updateCmd.setSource(hFrame);
                    // UpdateHeaderMcrCmd runs with the header frame as both its source and its
                    // target, before the beep timer is stopped.
                    updateCmd.processCommand();
                    source.stopAlarmBeepTimer();
                } else {
                    source.updateButtonEnablement();
                    showErrorBox(source);
                }
            }

        } catch (Exception e) {
            logger.error(e.getClass() + ":" + e.getMessage());
            showErrorBox(source);
            source.updateButtonEnablement();
        }
    }

    private void showErrorBox(final AlarmPane source) {
        // The message text comes from the language resources; the dialog is parented to the pane's
        // container and has an empty title.
        final String message = LangStringResources.getString("alarm.discard.failed");
        JOptionPane.showMessageDialog(source.getParent(), message, "", JOptionPane.ERROR_MESSAGE);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(getClass().toString());
        return buffer.toString();
    }
}
