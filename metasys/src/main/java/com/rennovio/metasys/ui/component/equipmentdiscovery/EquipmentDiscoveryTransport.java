/*
 * Sends equipment discovery requests asynchronously and routes each answer back to the listener
 * registered under the invoke id that the send returned. For each id, discoverEquipment stores the
 * listener and starts a timeout task. A reply or request that arrives for that id cancels the
 * task, decodes the payload and hands the decoded reply, or an error reply, to the listener on a
 * new thread. If nothing arrives in time, the timer task reports an error reply instead, so the
 * listener hears about every request.
 */
package com.rennovio.metasys.ui.component.equipmentdiscovery;

import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsReply;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsRequestEncoder;
import com.rennovio.domain.osservices.DomainServicesFactory;
import com.rennovio.domain.osservices.Message;
import com.rennovio.domain.osservices.PayloadHeader;
import com.rennovio.framework.ui.component.osservices.OSServicesFactory;
import com.rennovio.framework.ui.component.osservices.ReceiverTask;
import com.rennovio.metasys.MetasysProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class EquipmentDiscoveryTransport implements ReceiverTask {
	/**
	 * Holds pending listeners keyed by invoke id. It is synchronized because the receiver, the
	 * timer thread and the notifier threads all touch it.
	 */
	private static Map<Integer, EquipmentDiscoveryReplyListener> idToInstanceMap = null;
	/**
	 * Holds the timeout tasks keyed by the same ids. An entry exists only between scheduling and
	 * either cancellation or readError.
	 */
	private static Map<Integer, TrackerTimeoutTimerTask> idToTimerMap = null;
	private static EquipmentDiscoveryTransport theInstance = null;

	private Timer trackerTimeoutTimer = null;
	private long trackerTimeoutMillis = 0;

	private static final Logger logger = Logger.getLogger(EquipmentDiscoveryTransport.class);

	static {
		// The constructor does not use the maps, so creating the instance first is fine.
		// Registering for task 65 comes last, so the maps already exist when messages start
		// arriving.
		theInstance = new EquipmentDiscoveryTransport();
		idToInstanceMap = Collections.synchronizedMap(new HashMap<Integer, EquipmentDiscoveryReplyListener>());
		idToTimerMap = Collections.synchronizedMap(new HashMap<Integer, EquipmentDiscoveryTransport.TrackerTimeoutTimerTask>());
		OSServicesFactory.getClientOSServices().registerTask(65, theInstance);

	}

	private EquipmentDiscoveryTransport() {
		// Timer.schedule rejects a negative delay, so this property must not be negative.
		trackerTimeoutMillis = MetasysProperties.getPropsDataAccessTrackerTimeoutMillis();
		// The true flag makes the timer a daemon thread, so pending timeouts do not keep the JVM
		// alive.
		trackerTimeoutTimer = new Timer("EquipmentDiscoveryTransport Timer", true);

	}

	public static EquipmentDiscoveryTransport getInstance() {
		return theInstance;
	}

	public int discoverEquipment(EquipmentDiscoveryMmsRequestEncoder request, EquipmentDiscoveryReplyListener listener) {
		// The returned invoke id is the correlation key for both maps and comes back as corrId in
		// receiveReply and receiveRequest.
		int id = OSServicesFactory.getClientOSServices().OSSendAsynchToDevice(96,
				OSServicesFactory.getLoggedInDevice(), 65,
				65, true, request);

		logger.debug("invokeId: " + id);

		idToInstanceMap.put(id, listener);
		// start the tracker timeout timer on the reply id
		scheduleTrackerTimeoutTask(id);

		return id;
	}

	public void receiveReply(Object corrId, Message message) {
		Integer replyId = (Integer) corrId;
		// The task is cancelled before the message is handled, so a timeout cannot also deliver an
		// error for an id that has answered.
		cancelTrackerTimeoutTask(replyId);

		PayloadHeader header = message.getTheHeader();

		Object payload = message.getTheContents();

		if (header == null) {
			logger.error("Bad Header");
			readError(replyId, 400);
		} else if (header.getMsgType() == 96) {
			// Only message type 96 is decoded. Any other type becomes error 269, and a missing
			// header becomes error 400.
			handlePayload(replyId, payload);
		} else {
			logger.error("Unexpected Msg Type.");
			readError(replyId, 269);
		}
	}

	public void receiveRequest(Object corrId, Message message) {
		Integer replyId = (Integer) corrId;
		cancelTrackerTimeoutTask(replyId);

		PayloadHeader header = message.getTheHeader();

		Object payload = message.getTheContents();

		if (header == null) {
			logger.error("Bad Header");
			readError(replyId, 400);
			return;
		} else if (header.getMsgType() == 96) {
			handlePayload(replyId, payload);
		} else {
			logger.error("Unexpected Msg Type.");
			readError(replyId, 269);
		}

		// This is reached only when the header is non-null, because the null branch returns. A
		// success reply is still sent after an unexpected message type.
		if (header.isReplyNeeded()) {
			// Send Success Reply
			OSServicesFactory.getClientOSServices().OSReplyToDevice(replyId, 0);
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// PRIVATE INSTANCE METHODS
	// /////////////////////////////////////////////////////////////////////////

	private void handlePayload(Integer replyId, Object payload) {
		EquipmentDiscoveryMmsReply reply = DomainServicesFactory.getDomainServices().decodeEquipmentDiscoveryResponsePayload(
				payload);

		// A payload that cannot be decoded throws; the timeout is started again so the listener
		// still hears of the failure.
		if (reply == null) {
			scheduleTrackerTimeoutTask(replyId);
			throw new IllegalStateException("Unable to Decode Equipment Discovery Msg.");
		}

		// Notify Listener
		logger.debug("replyId: "+ replyId);
		notifyListeners(replyId, reply);
	}

	private void notifyListeners(Integer replyId, EquipmentDiscoveryMmsReply payload) {
		// Each notification gets its own thread, so a slow updateData never blocks the receiver or
		// the timer thread.
		new Thread(new ListenerNotifierThread(replyId, payload)).start();
	};

	// /////////////////////////////////////////////////////////////////////////
	// HELPER METHODS
	// /////////////////////////////////////////////////////////////////////////

	private void scheduleTrackerTimeoutTask(Integer replyId) {
		TrackerTimeoutTimerTask task = new TrackerTimeoutTimerTask(replyId);
		// The task is stored before scheduling, so a message that arrives right away can find and
		// cancel it.
		idToTimerMap.put(replyId, task);

		trackerTimeoutTimer.schedule(task, trackerTimeoutMillis);
	}

	private void cancelTrackerTimeoutTask(Integer replyId) {
		// No task is found when the timeout has already fired and readError removed the entry, or
		// when no timeout was scheduled for this id. That case is only logged.
		TrackerTimeoutTimerTask task = idToTimerMap.get(replyId);

		if (task != null) {
			try {
				task.cancel();
			} finally {
				task = null;
				// The entry is removed in finally, so it goes even if cancel throws.
				idToTimerMap.remove(replyId);
			}
		} else {
			logger.debug("no tracker timeout task reference found for reply id [" + replyId + "]");
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// ERROR HANDLING
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Notify listeners of Read Error
	 * 
	 * @param replyId
	 *            Reply Id for Failed Request
	 * @param errorCode
	 *            Reason For Failure
	 */
	public void readError(Integer replyId, int errorCode) {
		// need to remove the pending id map entry
		idToTimerMap.remove(replyId);

		// need to encode the error code into an error structure/container

		com.rennovio.domain.core.Error error = new com.rennovio.domain.core.Error();
		error.setCode(errorCode);

		// The error travels the same path as a decoded reply, so the listener receives an
		// EquipmentDiscoveryMmsReply either way.
		notifyListeners(replyId, new EquipmentDiscoveryMmsReply(error));
	}

	// /////////////////////////////////////////////////////////////////////////
	// INNER CLASS TIMERTASK
	// ////////////////////////////////////////////////////////////////////////
	private class TrackerTimeoutTimerTask extends TimerTask {
		private Integer replyId = 0;

		public TrackerTimeoutTimerTask(Integer replyId) {
			this.replyId = replyId;
		}

		public void run() {
			logger.debug("tracker timeout on reply id [" + replyId + "]");
			// This runs on the timer thread once trackerTimeoutMillis has passed without
			// cancellation.
			readError(replyId, 33822);
		}
	}

	private class ListenerNotifierThread implements Runnable {

		private Integer replyId = null;
		private EquipmentDiscoveryMmsReply payload = null;

		public ListenerNotifierThread(Integer replyId, EquipmentDiscoveryMmsReply payload) {
			this.replyId = replyId;
			this.payload = payload;
		}

		public void run() {
			// Removing the listener makes delivery happen once per id. A later notification for
			// the same id, such as a timeout after a reply, finds nothing and is logged.
			EquipmentDiscoveryReplyListener listener = idToInstanceMap.remove(replyId);
			if (listener != null) {
				// Remove Before Calling Update so that the listener can register immediately
				idToInstanceMap.remove(replyId);

				listener.updateData(replyId, payload);
			} else {
				logger.error("Could not find listener to notify of new data for: " + replyId);
			}
		}
	}
}
