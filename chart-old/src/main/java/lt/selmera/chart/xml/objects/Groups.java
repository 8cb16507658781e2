package lt.selmera.chart.xml.objects;

import java.util.Vector;

/**
 * Chart groups.
 * <p/>
 * <p>Holds groups data.
 *
 */

public class Groups {

    private Vector groups = new Vector();

    /**
     * Adds a new group.
     *
     * @param groupName name of the group
     */
    public void addGroup(String groupName) {
        // Duplicates and null are kept, in insertion order.
        groups.add(groupName);
    }

    /**
     * Returns the list of groups.
     *
     * @return the list of groups
     */
    public Vector getGroups() {
        // Returns the live vector, so changes made by the caller alter this object.
        return groups;
    }
}
