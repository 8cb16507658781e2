package com.rennovio.framework.command;

import com.rennovio.framework.Profiler;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.event.UpdateStatusBarIconEvent;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * The AbstractCommand class provides a general implementation of the command
 * interface. It holds a source as an originator and a target object.
 */
public abstract class AbstractCommand extends AbstractAction implements Command {

	protected static Logger logger = Logger.getLogger(AbstractCommand.class.getName());
	public static final String SOURCE = "source";
	public static final String TARGET = "target";
	public static final String ACTION_EVENT = "action";
	private EventObject triggerEvent = null;
	static int communicatingCount = 0;

	public AbstractCommand() {
		super();

		if (Profiler.isEnabled(logger)) {
			Profiler.note(logger, "AbstractCommand", "Creation", this.toString());
		}
	}

	/**
	 * Method requested by Command interface to get property.
	 * 
	 * @param property Name for property
	 * @return property value
	 */
	@Override
	public String getProperty(String property) {
		return (String) getValue(property);
	}

	/**
	 * Set the property value.
	 * 
	 * @param key String indicating property to set
	 * @param value Value to set for key
	 * @return the value that was set
	 */
	@Override
	public Object setProperty(String key, String value) {
		putValue(key, value);
		return value;
	}

	/**
	 * Set the source object.
	 * 
	 * @param source Object interested in interacting with target.
	 */
	@Override
	public void setSource(Object source) {
		putValue(SOURCE, source);
	}

	/**
	 * Set the target object.
	 * 
	 * @param target Object interacting with source.
	 */
	@Override
	public void setTarget(Object target) {
		putValue(TARGET, target);
	}

	/**
	 * Set the trigger event.
	 * 
	 * @param event Trigger Event.
	 */
	@Override
	public void setTriggerEvent(EventObject event) {
		triggerEvent = event;
	}

	/**
	 * Return the source object.
	 *
	 * @return Object Source object reference.
	 */
	@Override
	public Object getSource() {
		return getValue(SOURCE);
	}

	/**
	 * Return the target object
	 * 
	 * @return Object Target object reference.
	 */
	@Override
	public Object getTarget() {
		return getValue(TARGET);
	}

	/**
	 * Retrieve the trigger event..
	 * 
	 * @return EventObject Trigger Event.
	 */
	@Override
	public EventObject getTriggerEvent() {
		return triggerEvent;
	}

	/**
	 * Clears the source and target references.
	 */
	@Override
	public void dispose() {
		setTarget(null);
		setSource(null);

	}

	/**
	 * Pass the command to the CommandService. Override if you want to deny all
	 * command requests from running at this time.
	 */
	@Override
	public void processCommand() throws CommandExecutionException {
		CommandService.getInstance().processCommand(this);
	}

	/**
	 * Updates status bar icon based for source.
	 * 
	 * @param dc component to send event to
	 * @param icon Status bar icon path
	 */
	private void updateStatusIcon(DirectableComponent dc, String icon) {
		dc.fireComponentChangedEvent(new UpdateStatusBarIconEvent(ObjectInstanceWrapper.newString(icon)));
	}

	/**
	 * Updates the status bar icon for Communicating
	 * 
	 * @param dc directable component
	 */
	protected synchronized void setStatusCommunicatingOn(DirectableComponent dc) {
		synchronized (AbstractCommand.class) {
			communicatingCount++;
			if (communicatingCount == 1)
				updateStatusIcon(dc, "/communicating.gif");
		}
	}

	/**
	 * Reset status bar icon back to spacer.
	 * 
	 * @param dc directable component
	 */
	protected synchronized void setStatusCommunicatingOff(DirectableComponent dc) {
		synchronized (AbstractCommand.class) {
			communicatingCount--;
			if (communicatingCount == 0)
				updateStatusIcon(dc, "/spacer.gif");
		}
	}

	/**
	 * Turns on the busy cursor.
	 */
	protected synchronized void turnOnBusyCursor() {
		JOptionPane.getRootFrame()
				.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
	}

	/**
	 * Turns off the busy cursor.
	 */
	protected synchronized void turnOffBusyCursor() {
		JOptionPane.getRootFrame()
				.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Generic command processing method. Stores the action event and executes
	 * the command, logging any execution failure.
	 * 
	 * @param action the action event
	 */
	@Override
	public void actionPerformed(ActionEvent action) {
		putValue(ACTION_EVENT, action);
		try {
			execute();
		} catch (CommandExecutionException e) {
			logger.error("Command actionPerformed Error", e);

		}

	}

}
