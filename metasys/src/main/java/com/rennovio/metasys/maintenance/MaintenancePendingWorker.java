/*
 * Observes the maintenance reader and, while the current data is valid and marks maintenance as
 * pending, wakes every 30 seconds and schedules the maintenance popup on the Swing thread when a
 * countdown entry has gone negative. Otherwise it blocks on its own monitor until update receives
 * data whose resource exists. The countdown is copied once from MData's sleep times and lowered by
 * 30 seconds each cycle. Entries that have gone negative produce one popup and are then dropped.
 */
package com.rennovio.metasys.maintenance;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class MaintenancePendingWorker implements Observer, Runnable {
	private static final Logger log = Logger.getLogger(MaintenancePendingWorker.class);
    private static final long SLEEP_INTERVAL = 30 * 1000;
    private MData mData;
    private ArrayList<Long> sleepTimes;

    public MaintenancePendingWorker() {

    }

    /**
     * Synchronized because notify() needs this monitor; if run is not waiting, the new data is
     * simply picked up on the next cycle.
     */
    public synchronized void update(Observable o, Object arg) {
        if (arg != null  && arg instanceof ObserverData) {
            ObserverData data = (ObserverData) arg;
            mData = data.getmData();
            // A missing resource stores null without waking run, which then waits at its next
            // cycle.
            if (data.resourceExist() == true) {
                notify();
            }
        }
    }

    private synchronized void waitForNotification() {
        try {
        	// Dropping the countdown here makes it restart from MData's sleep times once pending
        	// maintenance resumes.
        	sleepTimes = null;
            wait();
        }
        catch (InterruptedException e) {
            log.error(e.getMessage(),e);
        }

    }

    public void run() {
        for (;;) {
            try {
                // Sleeping outside the monitor lets update run during the 30 seconds.
                Thread.sleep(SLEEP_INTERVAL);

                // The check and all list work share update's monitor, so mData cannot change
                // mid-cycle; wait() releases it while blocked.
                synchronized (this) {
                    if (mData != null && mData.isMaintenanceFileValid() == true && mData.isPendingMaintenance() == true) {
                    	 // Example with a single 60000 ms entry: cycles see 60000, 30000, 0 and
                    	 // then -30000, so the popup is scheduled on the fourth cycle and the
                    	 // entry is removed.
                    	 createNewList();
                    	 showMessage();
                    	 cleanList();
                    }
                    else {
                        waitForNotification();
                    }
                }
            }
            catch (InterruptedException e) {
            	log.error(e.getMessage(),e);
            }
        }
    }

    private void cleanList() {
    	ArrayList<Long> leftOverSleepTimes = new ArrayList<Long>();
    	
		// Every negative entry is dropped here, even when several went negative together but only
		// one popup was shown.
		for (long time : sleepTimes) {
			if (time >= 0) {
				leftOverSleepTimes.add(time);
			}
		}
    	
    	sleepTimes = leftOverSleepTimes;
    	for (int i = 0; i < sleepTimes.size(); i++) {
    		sleepTimes.set(i,sleepTimes.get(i) - SLEEP_INTERVAL);
    	}
	}

	private void showMessage() {
		
		for (long time : sleepTimes) {
			if (time < 0) {
			    // The anonymous Runnable needs a final local, and it captures the data as it was
			    // when the popup was scheduled.
			    final MData data = mData;
			    SwingUtilities.invokeLater(new Runnable() {
                    
                    public void run() {
                        // show the dialogue
                        MUtil.showPopupDialog(data);
                        
                    }
                });
				// At most one popup per cycle.
				break;
			}
		}
		
    	
	}

	private void createNewList() {
    	// Built only when null, so the countdown survives later cycles and data updates until
    	// waitForNotification clears it.
    	if (sleepTimes == null) {
			sleepTimes = new ArrayList<Long>();
			for (long time : mData.getSleepTimes()) {
				sleepTimes.add(time);
			}
		}	
	}
}
