package com.rennovio.metasys.ui.component.navigationtreeeditor.objectOrder;

import com.rennovio.bacnet.BACnetEncodableList;
import com.rennovio.bacnet.BACnetValue;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.ui.component.writeattributes.IWriteAttributesListener;
import com.rennovio.framework.ui.component.writeattributes.WriteAttributesTransport;
import com.rennovio.framework.ui.component.writeattributes.mms.AttributeValuePriorityTriple;
import com.rennovio.framework.ui.component.writeattributes.mms.FailedWriteAttributesObject;
import com.rennovio.framework.ui.component.writeattributes.mms.WriteAttributesObject;
import com.rennovio.framework.ui.component.writeattributes.mms.WriteAttributesReply;
import com.rennovio.framework.ui.component.writeattributes.mms.WriteAttributesRequest;
import com.rennovio.metasys.command.remote.AuditMessageFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The WriteObjectOrderManager class is used by the system to write
 * all of the object order in the "All Items" tree when the user
 * presses 'Save'.
 *
 */
public class WriteObjectOrderManager implements IWriteAttributesListener {
    private static final Logger logger = Logger.getLogger(WriteObjectOrderManager.class);
    protected Thread requestSenderThread = null;
    private ArrayList<IObjectOrderSaveListener> listeners = new ArrayList<IObjectOrderSaveListener>();
    // Map of the currently active requests waiting for replies from the communication bus.  The map key is
    // the request id returned by the communication bus and the map value is the List of
    // WriteAttributesObjects requested in that request.
    private HashMap<Integer, List<WriteAttributesObject>> requestsCurrentlyWaitingForReply = new HashMap<Integer, List<WriteAttributesObject>>();
    // Map of the requests that need to be sent.  The map key is the request for which we
    // are waiting for a reply and the map value is the List of WriteObjectOrderData
    // objects in the next Request (but not sent yet - waiting for the request id to return)
    private HashMap<Integer, List<WriteObjectOrderData>> remainingRequestsTobeSent = new HashMap<Integer, List<WriteObjectOrderData>>();
    // Map of the requests that failed. The map key is the item whose order failed to send and the value is
    // the status.
    private HashMap<String, Integer> failedRequests = new HashMap<String, Integer>();
    // Progress bar information.  There are 2 tasks that will be done for each item.  First it needs to be
    // sent to the communication bus and then it needs to be executed.
    protected int totalNumberToSend = 0;
    protected int totalNumberSent = 0;
    protected int totalNumberCompleted = 0;
    protected String userId;
    protected String archiveName = null;
    protected String customerId = null;
    protected boolean sendAuditMessage = false;
    protected MVEData mveData = null;

    // currentBatchSize == 100 for non-archive orders and 2000 for archived orders
    protected int currentBatchSize = 0;


	/**
     * public constructor for a WriteObjectOrderManager
     * @param userId cannot be null or empty
     * @param archiveName If this is a request for an archive then archiveName should be set
     * @param customerId If this is a request for an archive then the customerId should be set
	 * @param listener cannot be null
	 */
	public WriteObjectOrderManager(String userId, String archiveName, String customerId, IObjectOrderSaveListener listener) {
		super();
		if (userId == null || userId.isEmpty()) {
			throw new IllegalArgumentException("UserId is a required argument.  Value is null or empty");
		}
		this.userId = userId;
		this.archiveName = archiveName;
		this.customerId = customerId;
        // Archives are written in batches of up to 2000 objects, otherwise
        // batches are limited to 100 objects
        if (archiveName == null) {
            currentBatchSize = 100;
        } else {
            currentBatchSize = 2000;
        }
        listeners.add(listener);
	}

	/**
     * public constructor for a non-archive WriteObjectOrderManager
     * @param userId cannot be null or empty
	 * @param listener cannot be null
	 */
	public WriteObjectOrderManager(String userId, IObjectOrderSaveListener listener) {
		this(userId, null, null, listener);
	}

	/**
	 * external interface for sending request to reorder objects in the system database.
	 * @param objectOrderData HashMap of Lists of WriteObjectOrderData.  The key is
     *                        the user id that owns all of the objects in the list - potentially null.
	 * (if set to null or empty an IllegalArgumentException is thrown)
	 */
    public void send(HashMap<String, List<WriteObjectOrderData>> objectOrderData, MVEData mveData, boolean sendAuditMessage) {
		// An empty map is rejected, but a map holding only empty lists passes and sends nothing.
		if ( objectOrderData != null && objectOrderData.size() != 0 ) {
			// The mveData and audit flag are set under the lock because handleReply reads them on
			// the reply thread.
			synchronized (this) {
				this.mveData = mveData;
				int total = 0;
				List<WriteObjectOrderData> list = null;
				for (Iterator<List<WriteObjectOrderData>> iter = objectOrderData.values().iterator(); iter.hasNext();) {
					list = iter.next();
					total += list.size();
				}
				// Totals add up across send calls, so listeners get onSaveFinished only once all
				// items from every call are completed.
				totalNumberToSend += total;
				this.sendAuditMessage = sendAuditMessage;
			}
			// Now send the requests to the communication bus in a separate thread so we don't tie up the UI
			RequestSender sender = new RequestSender(objectOrderData);
			requestSenderThread = new Thread(sender);
			requestSenderThread.start();
		} else {
			throw new IllegalArgumentException("objectOrderData is a required argument.  It cannot be null and must contain at least 1 value");
		}
	}

	/**
	 * Sends the objects to the communication bus in a single request
	 * @param list the list of WriteAttributesObjects to be sent
	 * @return the int id of the request
	 */
	private int sendWriteAttrMultipleRequest(List<WriteAttributesObject> list) {
		int requestId = -1;
		synchronized (this) {
            // builds the write attributes request for the list of objects
            WriteAttributesRequest request = new WriteAttributesRequest(userId, 0L, false, null,
                    null, null, archiveName, customerId, list);

            // Now send the command
            requestId = WriteAttributesTransport.INSTANCE.send(request, this);
			totalNumberSent += list.size();
			// No reply will ever come for a failed send, so every object is marked failed and
			// counted as completed here, or checkForEnd could never reach the total.
			if (requestId == -1) {
				// send failed!!!  Add them to the failed requests
                for (int i = 0; i < list.size(); i++) {
          			addToFailedRequests(((WriteAttributesObject) request.getObjects().get(i)).getObjectFQR(), 441);
           			totalNumberCompleted++;
				}
				// now check to see if that was everything!
				checkForEnd();
			} else {
				// add the requests to the "waiting for reply" map
				requestsCurrentlyWaitingForReply.put(requestId, new ArrayList<WriteAttributesObject>(list));
			}
			updateProgress();
		}
		return requestId;
	}

	/**
	 * Checks to see if all of the requests have been completed
     *
	 */
	protected void checkForEnd() {
		synchronized (this) {
			if (totalNumberCompleted == totalNumberToSend) {
				Iterator<IObjectOrderSaveListener> iter = listeners.iterator();
				while (iter.hasNext()) {
					((IObjectOrderSaveListener)iter.next()).onSaveFinished(failedRequests, totalNumberToSend);
				}
			}
		}
	}

    /**
     * Utility method - builds and returns the write attributes object to write
     * the object order to the communication bus
     * @param objectOrderData contains the object data to be written
     * @return WriteAttributesObject
     */
    private WriteAttributesObject buildWriteAttrObj(WriteObjectOrderData objectOrderData) {
        String objFQR = objectOrderData.getObjFQR();
        // get the order value from the object order data
        long value = objectOrderData.getValue();
        // gets the WriteAttributesObject object for that particular object
        List<AttributeValuePriorityTriple> attrList = new ArrayList<AttributeValuePriorityTriple>(1);
        // build the AttributeValuePriorityTriple for the order attribute
        AttributeValuePriorityTriple attr = new AttributeValuePriorityTriple(796L, BACnetValue.fromUnsigned(value));
        attrList.add(attr);
       return new WriteAttributesObject(objFQR, 0L, attrList);
    }


	/**
	 * Handle the replies from the CommunicationBus for writing multiple write
     * attribute requests
     * @param reply contains the WriteAttributesReply data
     * @param requestId is an integer.
     *
	 */
	public void handleReply(WriteAttributesReply reply, Integer requestId) {
		synchronized (this) {
			// Get the requests associated with this requestId
			List<WriteAttributesObject> objectList = requestsCurrentlyWaitingForReply.remove(requestId);
			// check status
			if (reply.getFailedAttributeObjs().size() == 0) {
				if (reply.getStatus() != 0L) {
                    Iterator<WriteAttributesObject> iter = objectList.iterator();
                    while (iter.hasNext()) {
                        // get all the sent WriteAttributesObject and add them as failures
                        WriteAttributesObject writeAttrObject = iter.next();
                        addToFailedRequests(writeAttrObject.getObjectFQR(), (int) reply.getStatus());
                    }
                }
            } else {
                for (FailedWriteAttributesObject object : (BACnetEncodableList<FailedWriteAttributesObject>) (BACnetEncodableList) reply.getFailedAttributeObjs()) {
					addToFailedRequests(object.getObjectFQR(), (int) object.getStatus());
				}
			}
			// The whole batch is counted before failed objects are removed from objectList below;
			// moving this after the removal would undercount.
			totalNumberCompleted += objectList.size();
			// send the success messages next
			if (reply.getStatus() == 0L || reply.getFailedAttributeObjs().size() > 0) {
				Iterator<WriteAttributesObject> iter = objectList.iterator();
				for (FailedWriteAttributesObject object : (BACnetEncodableList<FailedWriteAttributesObject>) (BACnetEncodableList) reply.getFailedAttributeObjs()) {
					// Remove the failed objects from the list - the remaining objects in the loop are
					// all successes
					iter = objectList.iterator();
					while (iter.hasNext()) {
						WriteAttributesObject writeAttrObject = iter.next();
						if (writeAttrObject.getObjectFQR().equals(object.getObjectFQR())) {
							objectList.remove(writeAttrObject);
							break;
						}
					}
				}
                iter = objectList.iterator();
                while (iter.hasNext()) {
                    WriteAttributesObject object = (WriteAttributesObject)iter.next();
                    Iterator<IObjectOrderSaveListener> listenerIter = listeners.iterator();
                    while (listenerIter.hasNext()) {
                        ((IObjectOrderSaveListener)listenerIter.next()).onSaveSucceeded(object.getObjectFQR());
                    }
                }
            }
            // Now, We need to send the next request if there is one
            List<WriteObjectOrderData> remainingObjectList = null;
    		// The next batch is sent while the lock is held. Synchronized is reentrant, so the
    		// send can lock again from this thread.
    		remainingObjectList = remainingRequestsTobeSent.remove(requestId);
    		// now send the next batch if there is one...
    		if (remainingObjectList != null) {
            	sendNextBatch(remainingObjectList);
            }
			// increment the progress bar
			updateProgress();
			// check to see if that was everything!
			checkForEnd();
			// Send the audit message once, after the first reply
			if (this.sendAuditMessage) {
				AuditMessageFactory.sendAllItemsOrganizerAuditMessage(mveData);
				this.sendAuditMessage = false;
			}
		}
	}


    /**
     * Sends the next batch of objects to be ordered to the communication bus
     * @param newItemSet contains the list of WriteObjectOrderData objects
     * to be written
     */
    synchronized void sendNextBatch(List<WriteObjectOrderData> newItemSet) {
        List<WriteObjectOrderData> remainingObjectList = null;
        int requestId = -1;

         // Send up to 'currentBatchSize' items at a time
        List<WriteAttributesObject> list = new ArrayList<WriteAttributesObject>();
        Iterator<WriteObjectOrderData> iter = newItemSet.iterator();
        while (iter.hasNext()) {
            list.add(buildWriteAttrObj(iter.next()));
            // If a send fails (id -1), nothing is parked and the loop goes straight on to build
            // and send the next batch without waiting.
            if (list.size() == currentBatchSize) {
                // Send the request to the communication bus
                requestId = sendWriteAttrMultipleRequest(list);
                list.clear();
                // Now, if we have more items, put them in the waiting list
                if (requestId != -1 && newItemSet.size() > currentBatchSize) {
                    // This sub-list is a view backed by newItemSet, so the caller's list must not
                    // be structurally changed until the stored remainder has been sent.
                    remainingObjectList = newItemSet.subList(currentBatchSize, newItemSet.size());
                    remainingRequestsTobeSent.put(requestId, remainingObjectList);
                    // The batches are processed one at a time - so
                    // exit the loop
                    break;
                }
            }
        }
        // This sends the final short batch. It is skipped when the item count is an exact multiple
        // of the batch size, because the list was just cleared.
        if (list.size() > 0) {
            sendWriteAttrMultipleRequest(list);
        }
    }


	/**
	 * This class is used for sending the object ordering requests to
	 * the CommunicationBus in a separate thread so that the UI remains
	 * responsive
	 *
	 */
	protected class RequestSender implements Runnable {
		/**
		 * objectOrderData contains All of the data in the this treePanel - HashMap of
         * Lists of WriteObjectOrderData.  The key is the user id and the list
		 * is the set of objects for that user.  The user id may be null
         */
		private HashMap<String, List<WriteObjectOrderData>> objectOrderData = null;

		/**
		 * @param data contains all of the data in this treePanel - a Map of List of WriteObjectOrderData.  The
		 * key is the user id and the list is the set of objects for that user.  The user id may be null
         */
		public RequestSender(HashMap<String, List<WriteObjectOrderData>> data) {
			objectOrderData = data;
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
      // If we're writing to an archive we combine ALL objects into a single item set
      if (archiveName == null) {
        Iterator<Map.Entry<String, List<WriteObjectOrderData>>> iter = objectOrderData.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, List<WriteObjectOrderData>> entry = iter.next();
					List<WriteObjectOrderData> newItemSet = entry.getValue();
					sendNextBatch(newItemSet);
				}
			} else {
			    List<WriteObjectOrderData> newItemSet = new ArrayList<WriteObjectOrderData>();
                Iterator<Map.Entry<String, List<WriteObjectOrderData>>> iter = objectOrderData.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<WriteObjectOrderData>> entry = iter.next();
                    newItemSet.addAll(entry.getValue());
                }
                sendNextBatch(newItemSet);
            }
        }
    }


    /**
     * Adds a save failure to the failedRequests map
     * @param objectFQR the FQR of the object that returned a non-success status
     * from the communication bus
     * @param status the status returned
     */
    protected void addToFailedRequests(String objectFQR, int status) {
        logger.error("addToFailedRequests: FQR = " + objectFQR + ", status = " + status);
        synchronized (this) {
			// When the same FQR fails again, its earlier status is replaced, so only the last
			// status is kept.
			failedRequests.put(objectFQR, status);
		}
	}


	/**
	 * @return The HashMap of failed requests.
	 */
	public HashMap<String, Integer> getFailedSends() {
		// A copy is returned, so callers can't alter the map while replies are still arriving.
		HashMap<String, Integer> retMap = new HashMap<String, Integer>();
		synchronized (this) {
			retMap.putAll(failedRequests);
		}
		return retMap;
	}


	/**
     * Computes the current progress and passes it to the listeners
 	 */
	protected void updateProgress() {
		synchronized (this) {
			// Each item is counted twice, once when sent and once when completed, so the sum runs
			// from 0 to twice the total and times 50 gives a percentage. For example, 200 items
			// with 100 sent and none completed gives 25, and all sent and completed gives 100.
			int progress = ((totalNumberSent+totalNumberCompleted) * 50 ) / totalNumberToSend;
			Iterator<IObjectOrderSaveListener> iter = listeners.iterator();
			while (iter.hasNext()) {
				((IObjectOrderSaveListener)iter.next()).updateProgress(progress);
			}
		}
	}
}
