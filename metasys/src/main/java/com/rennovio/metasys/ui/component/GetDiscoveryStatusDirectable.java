/*
 * Answers a discovery-status request for an item. execute clears both results and fires a plain
 * event to the listeners so that a director command can answer, and when no listener sets a result
 * it answers itself. For option 4 with a reference, it reads the item's Hardware navigation view
 * from the server and lists the distinct class ids of the item's direct children. Any other
 * option, or no reference, gives an empty list. A failed read gives an error object and an empty
 * list, so callers find a non-null array after execute.
 */
package com.rennovio.metasys.ui.component;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.AbstractDirectableMcrCmd;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;

/**
 * Asks what a discovery below an item (an integration) finds. Discovery option 4 lists the device
 * classes found there: the distinct classes of the devices the item's hardware view holds (read
 * from the server's navigation view). Other options find nothing here.
 */
public class GetDiscoveryStatusDirectable extends AbstractDirectableMcrCmd
{
    private static final Logger logger = Logger.getLogger(GetDiscoveryStatusDirectable.class);

    /** The option that lists the device classes found. */
    public static final int DISCOVER_DEVICE_CLASSES = 4;

    /**
     * Of the inputs, execute itself reads only the reference and the discovery option; the others
     * are only stored and returned.
     */
    private String reference;
    private String subReference;
    private int discoveryOption;
    private Long engParam1;
    private Long engParam2;
    private LongPointer[] deviceClassIds;
    private com.rennovio.domain.core.Error errorObject;

    public void execute()
    {
        // Cleared first so that results left from an earlier run are not taken for a listener's
        // answer.
        deviceClassIds = null;
        errorObject = null;
        fireComponentChangedEvent(new java.util.EventObject(this));
        // A listener set a result (possibly an empty array), so the local lookup is skipped.
        if (deviceClassIds != null || errorObject != null)
        {
            return;
        }
        // Returns an empty array rather than null, so callers can iterate without a check.
        if (discoveryOption != DISCOVER_DEVICE_CLASSES || reference == null)
        {
            deviceClassIds = new LongPointer[0];
            return;
        }
        try
        {
            Node item = ItemMonitoringAndCommandingWS.getNavView(reference, "Hardware", 2, 1, false, 0, "1.0");
            // A linked set drops repeats and keeps first-seen order: children of classes 7, 3 and
            // 7 give [7, 3].
            Set<Long> classes = new LinkedHashSet<Long>();
            if (item != null && item.getNode() != null)
            {
                for (Node child : item.getNode())
                {
                    classes.add(Long.valueOf(child.getClassId()));
                }
            }
            // The set's order carries over into the array, one pointer per distinct class.
            deviceClassIds = new LongPointer[classes.size()];
            int i = 0;
            for (Long c : classes)
            {
                deviceClassIds[i++] = new LongPointer(c);
            }
        }
        catch (CommandExecutionException e)
        {
            logger.error("Unable to read the devices below " + reference, e);
            // A failed read becomes error -1 with the exception's message.
            errorObject = new com.rennovio.domain.core.Error(-1, e.getMessage());
            deviceClassIds = new LongPointer[0];
        }
    }

    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }
    public String getSubReference() { return subReference; }
    public void setSubReference(String subReference) { this.subReference = subReference; }
    public int getDiscoveryOption() { return discoveryOption; }
    public void setDiscoveryOption(int discoveryOption) { this.discoveryOption = discoveryOption; }
    public Long getEngParam1() { return engParam1; }
    public void setEngParam1(Long engParam1) { this.engParam1 = engParam1; }
    public Long getEngParam2() { return engParam2; }
    public void setEngParam2(Long engParam2) { this.engParam2 = engParam2; }
    public LongPointer[] getDeviceClassIds() { return deviceClassIds; }
    public void setDeviceClassIds(LongPointer[] ids) { deviceClassIds = ids; }
    public com.rennovio.domain.core.Error getErrorObject() { return errorObject; }
    public void setErrorObject(com.rennovio.domain.core.Error error) { errorObject = error; }
}
