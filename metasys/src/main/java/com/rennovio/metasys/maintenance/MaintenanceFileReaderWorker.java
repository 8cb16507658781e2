/*
 * Polls a server resource holding maintenance properties in an endless loop and reports changes to
 * observers. When the resource exists and holds properties that parse to an MData different from
 * the last one sent, observers get ObserverData with that data and true. When the resource is
 * missing, observers get null and false on every poll. It polls every 2 minutes while the resource
 * exists and every 10 minutes otherwise.
 */
package com.rennovio.metasys.maintenance;

import com.rennovio.framework.comm.ServerResourceConnection;

import java.util.Observable;
import java.util.Properties;

import org.apache.log4j.Logger;

public class MaintenanceFileReaderWorker extends Observable implements Runnable {
    private static final Logger log = Logger.getLogger(MaintenanceFileReaderWorker.class);
    private static final String PROPERTIES_LOCATION = "com/rennovio/framework/Maintenance.properties";
    private final ServerResourceConnection src = new ServerResourceConnection(PROPERTIES_LOCATION);
    private static final long SLEEP_INTERVAL = 10 * 60 * 1000;// 10 Minutes
    private static final long SLEEP_INTERVAL_FILE = 2 * 60 * 1000;// 2 minutes
    /**
     * Last data sent to observers; MData.equals decides whether a reload counts as a change.
     */
    private MData mData;

    public void run() {
        for (;;) {
            boolean fileExists = src.resourceExists();
            if (fileExists) {

                Properties props = new Properties();
                src.loadProperties(props);

                // An existing but empty resource keeps the previous data and sends nothing.
                if (props.size() != 0) {

                    MData mData = MUtil.parseProperties(props);
                    System.out.println("***************************");
                    mData.getSleepTimes();
                    System.out.println("***************************");
                    // notify observers only when the data changed
                    if (mData.equals(this.mData) == false) {

                        this.mData = mData;
                        setChanged();
                        notifyObservers(new ObserverData(this.mData, true));
                    }
                }

            }
            else
                // not found. Remove all the information that you have already
                // collected.
                if (fileExists == false) {
                    // Clearing the stored data means the next time the resource appears, its data
                    // always differs and is sent.
                    mData = null;
                    setChanged();
                    notifyObservers(new ObserverData(null, false));
                }

            // sleep
            try {
                // An interrupt is only logged; the loop goes on polling.
                Thread.sleep(fileExists ? SLEEP_INTERVAL_FILE : SLEEP_INTERVAL);
            }
            catch (InterruptedException e) {
                log.error(e.getMessage(), e);
            }

        }
    }


}
