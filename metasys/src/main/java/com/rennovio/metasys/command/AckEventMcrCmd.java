/*
 * Acknowledges the alarm shown in an AlarmPane through the event repository web service and
 * updates the UI from the outcome. The source must wrap the pane and the target must be the
 * HeaderFrame. On success the header is refreshed through a nested UpdateHeaderMcrCmd and the beep
 * stops. On a cancelled request only the buttons are updated. On any other result, or on an
 * exception, a failure dialog is shown before the buttons are updated.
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

public class AckEventMcrCmd extends AbstractCommand
{
    private static final Logger logger = Logger.getLogger(AckEventMcrCmd.class);

	AckEventMcrCmd()
	{
	}

    public void execute() throws CommandExecutionException
	{
		AlarmPane alarmPane = null;
		
		try
		{
			ObjectInstanceWrapper wrapper = (ObjectInstanceWrapper)getSource();
			// Sources wrapping anything other than an AlarmPane are ignored without feedback.
			if(wrapper.getInstance() instanceof AlarmPane)
			{
				 alarmPane = (AlarmPane)wrapper.getInstance();
				
				String eventId = alarmPane.getAckReference();
				String eventRef = alarmPane.getItemReference();
				boolean isPriorityValid = MVEUtil.requiresValidationUsingAlarmPriority(eventRef,alarmPane.getCurrentAlarmEvent().getPriority() );
				// The priority check's result is passed negated as the third argument, so a pane
				// whose alarm priority requires validation sends false here.
				EventList eventList = EventRepositoryUserInterfaceWS.acknowledgeEvent(alarmPane.getUniqueAlarmIdentifier(), eventId,  !isPriorityValid, eventRef);
				
				boolean isDone = false;
				
				if(eventList != null)
				{
					// A CancelEventList return skips both the success path and the failure dialog.
					if(eventList instanceof CancelEventList)
					{
						alarmPane.updateButtonEnablement();
						return;
					}
					
					// Success needs a non-null inner list; a returned EventList whose list is null
					// counts as a failure.
					if(eventList.getEventList() != null)
					{
						isDone = true;
					}
				}
				
				if(isDone)
				{
					// refresh the header data
					
					HeaderFrame headerFrme = (HeaderFrame)getTarget();
					UpdateHeaderMcrCmd updateHdrCmd = new  UpdateHeaderMcrCmd();
					updateHdrCmd.setTarget(headerFrme);
					updateHdrCmd.setSource(headerFrme);
					updateHdrCmd.processCommand();
					
					// Stop the sound
					alarmPane.stopAlarmBeepTimer();
				}
				else
				{
					showAckFailedDialog(alarmPane);
					alarmPane.updateButtonEnablement();
				}
			} 
		}
		catch(Exception e)
		{
			// Any exception from the steps above is logged and reported with the same dialog used
			// for a rejected acknowledgement.
			logger.error(e.getClass() + ":" + e.getMessage());
			showAckFailedDialog(alarmPane);
			alarmPane.updateButtonEnablement();
		}		
	}

	private void showAckFailedDialog(AlarmPane alarmPane) {
		String ackFailed = LangStringResources.getString("alarm.acknowledge.failed");
		String errorTitle = "";
		JOptionPane.showMessageDialog(alarmPane.getParent(),
									  ackFailed,
									  errorTitle,
									  JOptionPane.ERROR_MESSAGE);
	}


	public String toString()
	{
		StringBuffer strBuf = new StringBuffer(100);

		strBuf.append(this.getClass().toString());

		return strBuf.toString();
	}

}
