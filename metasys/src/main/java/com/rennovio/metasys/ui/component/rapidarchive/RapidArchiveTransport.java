/*
 * Sends rapid archive read requests through the client OS services and routes each reply back to
 * the listener that asked for it, keyed by the invoke id the send returns. A single instance is
 * built and registered in the static initializer, and two static maps hold the pending listeners
 * and their timeout tasks. Replies and incoming requests cancel the timeout, check the header and
 * decode the payload. Errors and timeouts become a reply that carries an Error code. Listeners are
 * called on the event thread through ListenerNotifierThread, which removes the map entry, so a
 * listener is notified at most once per invoke id.
 */
package com.rennovio.metasys.ui.component.rapidarchive;

import com.rennovio.domain.osservices.DomainServicesFactory;
import com.rennovio.domain.osservices.Message;
import com.rennovio.domain.osservices.PayloadHeader;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsReply;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsRequestEncoder;
import com.rennovio.framework.ui.component.osservices.OSServicesFactory;
import com.rennovio.framework.ui.component.osservices.ReceiverTask;
import com.rennovio.metasys.MetasysProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class RapidArchiveTransport implements ReceiverTask {
	
	/**
	 * Both maps are read and changed only while the instance lock is held.
	 */
	private static Map<Integer, RapidArchiveReplyListener> idToInstanceMap = null;
	private static Map<Integer, TrackerTimeoutTimerTask> idToTimerMap = null;
	private static RapidArchiveTransport theInstance = null;
	private static final Logger logger = Logger.getLogger(RapidArchiveTransport.class);

	private Timer trackerTimeoutTimer = null;
	private long trackerTimeoutMillis = MetasysProperties.getPropsDataAccessTrackerTimeoutMillis();

	static {
		// The maps are created before registerTask, so a callback that arrives as soon as the
		// instance is registered already finds them.
		theInstance = new RapidArchiveTransport();
		idToInstanceMap = new HashMap<Integer, RapidArchiveReplyListener>();
		idToTimerMap = new HashMap<Integer, TrackerTimeoutTimerTask>();
		OSServicesFactory
				.getClientOSServices()
				.registerTask(
						73,
						theInstance);
	}

	private RapidArchiveTransport() {
		// A daemon timer thread, so pending timeouts do not keep the JVM running.
		trackerTimeoutTimer = new Timer("RapidArchiveTransport Timer", true);
	}

	public static RapidArchiveTransport getInstance() {
		return theInstance;
	}

	/**
	 * Returns the invoke id, which is the key that every later reply, error and timeout for this
	 * request uses.
	 */
	public synchronized Integer readFieldControllers(
			RapidArchiveMmsRequestEncoder aDataFilterRequest,
			RapidArchiveReplyListener aGuiToNotify) {
		Integer invokeID = null;

		invokeID = OSServicesFactory.getClientOSServices()
				.OSSendAsynchToDevice(
						100, 
						OSServicesFactory.getLoggedInDevice(),
						73,
						73,
						true, aDataFilterRequest);
		
		if(logger.isDebugEnabled()) {
			logger.debug("invokeId: " + invokeID);
		}
		
		// The listener and its timeout are keyed by the invoke id the send returned. A reply or error
		// that comes back before they are stored waits for this lock.
		idToInstanceMap.put(invokeID, aGuiToNotify);
		// Called while this method holds the lock; scheduleTrackerTimeoutTask depends on that,
		// since it is not synchronized itself.
		scheduleTrackerTimeoutTask(invokeID);
		
		return invokeID;
	}

	@Override
	public void receiveReply(Object aReplyId, Message aPayload) {
		Integer replyID = (Integer) aReplyId;
		
		// Cancelled before any checks, so the timeout task does not later report an error for a
		// request that has already been answered.
		cancelTrackerTimeoutTask(replyID);
		
		PayloadHeader thePayloadHeader = aPayload.getTheHeader();
		Object payloadBody = aPayload.getTheContents();

		if (thePayloadHeader == null) {
			logger.error("Bad Header");
			readError(replyID, 400);
			return;
		}
		// Only message type 100 is decoded; any other type is reported to the listener as error
		// 269.
		if (thePayloadHeader.getMsgType() == 100) {
			handlePayload(replyID, payloadBody);
		} else {
			logger.error("Unexpected Msg Type.");
			readError(replyID,
					269);
		}

	}

	@Override
	public void receiveRequest(Object aReplyId, Message aMessage) {
		Integer replyID = (Integer) aReplyId;
		
		cancelTrackerTimeoutTask(replyID);
		
		PayloadHeader thePayloadHeader = aMessage.getTheHeader();
		Object payloadBody = aMessage.getTheContents();

		if (thePayloadHeader == null) {
			logger.error("Bad Header");
			readError(replyID, 400);
			return;
		}
		if (thePayloadHeader.getMsgType() == 100) {
			handlePayload(replyID, payloadBody);
		} else {
			logger.error("Unexpected Msg Type.");
			readError(replyID, 269);
		}

		// The reply to the device is sent after the notification is queued, and only when the
		// header asks for one.
		if (thePayloadHeader.isReplyNeeded()) {
			OSServicesFactory.getClientOSServices().OSReplyToDevice(replyID, 0);
		}
	}

	private void handlePayload(Integer aReplyId, Object aPayload) {
		RapidArchiveMmsReply reply = DomainServicesFactory.getDomainServices().decodeRapidArchiveResponsePayload(aPayload);

		// An undecodable payload reports an error to the listener and then throws to the caller.
		if (reply == null) {
			readError(aReplyId, 400);
			throw new IllegalStateException("Unable to Decode Rapid Archive Msg.");
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("replyId: " + aReplyId);
		}
		
		notifyListeners(aReplyId, reply);
	}
	
	private void notifyListeners(Integer aReplyId, RapidArchiveMmsReply aPayload) {
		// invokeLater hands the result to the event thread, so listeners run there whatever thread
		// the reply came in on.
		SwingUtilities.invokeLater(new ListenerNotifierThread(aReplyId, aPayload));
	}
	
	private void scheduleTrackerTimeoutTask(Integer aId) {
		TrackerTimeoutTimerTask timerTask = new TrackerTimeoutTimerTask(aId);
		idToTimerMap.put(aId, timerTask);
		trackerTimeoutTimer.schedule(timerTask, trackerTimeoutMillis);
	}

	/**
	 * When no task is found, for example after a timeout has already fired or for an unknown id,
	 * the call only logs at debug level.
	 */
	private synchronized void cancelTrackerTimeoutTask(Object aId) {
		TrackerTimeoutTimerTask timerTask = idToTimerMap.get(aId);

		if (timerTask != null) {
			try {
				timerTask.cancel();
			} finally {
				timerTask = null;
				// In the finally block, so the map entry is removed even if cancel throws.
				idToTimerMap.remove(aId);
			}
		} else {
			logger.debug("no tracker timeout task reference found for reply id ["
					+ aId + "]");
		}
	}

	/**
	 * Removes the timeout entry without cancelling it, then queues a reply that wraps an Error
	 * with aErrType as its code. Listeners thus receive failures through the same updateData path
	 * as data.
	 */
	public synchronized void readError(Integer aReplyId, int aErrType) {
		idToTimerMap.remove(aReplyId);
		com.rennovio.domain.core.Error error = new com.rennovio.domain.core.Error();
		error.setCode(aErrType);
		RapidArchiveMmsReply payload = new RapidArchiveMmsReply(error);
		notifyListeners(aReplyId, payload);
	}
	
	private class TrackerTimeoutTimerTask extends TimerTask {
		
		private Integer replyId = 0;
		
		public TrackerTimeoutTimerTask(Integer aReplyId) {
			replyId = aReplyId;
		}

		@Override
		public void run() {
			logger.debug("tracker timeout on reply id [" + replyId + "]");
			// Runs on the timer thread after trackerTimeoutMillis. If the real reply arrives
			// later, its listener has already been removed, and that reply is only logged as
			// having no listener.
			readError(this.replyId, 33822);
		}
		
	}
	
	private class ListenerNotifierThread implements Runnable {

		private Integer replyId = null;
		private RapidArchiveMmsReply payload = null;
		
		public ListenerNotifierThread(Integer aReplyId, RapidArchiveMmsReply aPayload) {
			this.replyId = aReplyId;
			this.payload = aPayload;
		}
		
		@Override
		public void run() {
			RapidArchiveReplyListener listener;
			// The listener is taken out under the transport lock but called after the lock is
			// released, so updateData never runs while the lock is held.
			synchronized (RapidArchiveTransport.this) {
				listener = idToInstanceMap.remove(replyId);
			}
			
			if (listener != null) {
				listener.updateData(replyId, payload);
			} else {
				logger.error("Could not find listener to notify of new data for: " + replyId);
			}
		}
		
	}
}
