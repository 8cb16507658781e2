/*
 * Models a reference to a site, device or object as four immutable strings: an optional customer,
 * the site server host, the device host and a dot-separated item path. parse turns text such as
 * CUST:ADS1:NAE1/AHU.ZN-T into an instance. format, used by toString and the reference getters,
 * turns parts back into text. The instance getParent steps up one level at a time: from item
 * fragments to the device, from a device to the site director device, from there to the $site
 * object and finally to the empty reference. isAncestorOf walks that chain recursively, while the
 * static getParent works on the string alone.
 */
package com.rennovio.domain.reference;

/**
 * A reference of the form [customerID:]siteServerHostName:deviceHostName[/itemReference].
 */
public class FullyQualifiedReference {

    /**
     * ':' separates customer, site and device hosts. '/' separates the hosts from the item path.
     * '.' separates item path fragments.
     */
    private static final char SITE_DELIM   = ':';
    private static final char OBJ_DELIM    = '.';
    private static final char DEVICE_DELIM = '/';

    public static final String EMPTY_STRING = "";

    /**
     * The item reference for a site director object
     */
    public static final String SITE_ITEM_REFERENCE = "$site";

    //---------- STATIC

    private static String format(String customerID, String siteServerHostName, String deviceHostName, String itemReference) {

        // Only customerID and itemReference are null-tolerant here; the two host names must be
        // non-null. The site and device always appear joined by ':', while the customer prefix and
        // the /item suffix appear only when non-empty. For example, ("", "ADS1", "NAE1",
        // "AHU.ZN-T") becomes "ADS1:NAE1/AHU.ZN-T", and four empty parts become "".
        if (customerID == null) {
            customerID = EMPTY_STRING;
        }

        if (itemReference == null) {
            itemReference = EMPTY_STRING;
        }

        if (customerID.length() + siteServerHostName.length() + deviceHostName.length() + itemReference.length() == 0) {
            return EMPTY_STRING;
        } else {
            StringBuffer buffer = new StringBuffer();

            if (customerID.length() != 0) {
                buffer.append(customerID).append(SITE_DELIM);
            }

            buffer.append(siteServerHostName).append(SITE_DELIM);

            buffer.append(deviceHostName);

            if (itemReference.length() != 0) {
                buffer.append(DEVICE_DELIM).append(itemReference);
            }

            return buffer.toString();
        }
    }

    /**
     * creates a reference for a device
     * @param siteServerHostName
     * @param deviceHostName
     * @return FullyQualifiedReference
     */
    public static FullyQualifiedReference createDeviceReference(String siteServerHostName, String deviceHostName) {
    	// An empty item reference makes the result answer true to isDeviceReference.
    	return new FullyQualifiedReference(siteServerHostName, deviceHostName, "");
    }
    
    /**
     * Appends the child name as a new fragment and keeps the customer and both hosts. Item "AHU"
     * with child "ZN-T" gives "AHU.ZN-T"; on a device reference the child becomes the whole item
     * path.
     */
    public FullyQualifiedReference createChild(String childName) {
    	String newItemRef;
    	if (itemReference == null || itemReference.isEmpty()) {
    		newItemRef = childName;
    	} else {
    		newItemRef = itemReference + OBJ_DELIM + childName;
    	}
    	return new FullyQualifiedReference(this.customerID, this.siteServerHostName, this.deviceHostName, newItemRef);
    }

    public static FullyQualifiedReference createSiteDirectorReference(String siteServerHostName) {

        // A site director reference uses the site host as both site and device host, with the
        // $site item, which is exactly what isSite tests for.
        return new FullyQualifiedReference(siteServerHostName, siteServerHostName, SITE_ITEM_REFERENCE);
    }

    public static FullyQualifiedReference createSiteDirectorReference(String customerID, String siteServerHostName) {

        return new FullyQualifiedReference(customerID, siteServerHostName, siteServerHostName, SITE_ITEM_REFERENCE);
    }

    public static String getFunctionalName(String fullRef) throws FullyQualifiedReferenceFormatException {

        // Goes through parse, so malformed text raises FullyQualifiedReferenceFormatException
        // instead of returning a name.
        return parse(fullRef).getFunctionalName();
    }

    /**
     * String-only parent lookup. It returns null for null input and for text without '/'.
     * Otherwise it cuts at the last '.' in the item path, or at '/' when the path has a single
     * fragment. For example, "ADS1:NAE1/AHU.ZN-T" gives "ADS1:NAE1/AHU", and "ADS1:NAE1/AHU" gives
     * "ADS1:NAE1".
     */
    public static String getParent(String fullRef) {

        if (fullRef == null) {
            return null;
        } else {
            String deviceFullRef = null;

            // Get device's FQR
            int deviceIndex = fullRef.indexOf(DEVICE_DELIM);
            if (deviceIndex != -1) {

                // Assume that no DEVICE_DELIM means site's FQR
                deviceFullRef = fullRef.substring(0, deviceIndex);

                int objIndex = fullRef.lastIndexOf(OBJ_DELIM);
                // Requiring the '.' to lie after '/' ignores dots in the host names, so
                // "a.b:c/AHU" yields "a.b:c" rather than cutting inside the host.
                if (objIndex > deviceIndex) {
                    deviceFullRef = fullRef.substring(0, objIndex);
                }
            }

            return deviceFullRef;
        }
    }

    /**
     * Returns true if this reference is a direct or indirect parent of the reference passed in.
     *
     * @param child
     * @return boolean
     */
    public boolean isAncestorOf(FullyQualifiedReference child) {

        // An object can't be its own ancestor
        if (this.equals(child)) {
            return false;
        }

        // Short circuit top level
        if (this.equals(child.getParent())) {
            return true;
        }

        // It can't be a descendant of the site director, so obviously false
        if (child.getParent().isSite()) {
            // This is reached only when this reference is not the site, so once the walk arrives
            // at the site object no match is possible.
            return false;
        }

        // Each call moves the child one level up through getParent, so the chain of item
        // fragments, device, site director device and site is walked until a match or the site
        // stops it.
        return isAncestorOf(child.getParent());
    }

    public FullyQualifiedReference getParent() {
        // The branch order matters. A site director device also has an empty item, so testing
        // isDeviceReference first would map it to an equal reference, and isAncestorOf would then
        // recurse on the same value. The site's parent is the empty reference, which also drops
        // customerID.
        if (isSite()) {
            return new FullyQualifiedReference();
        } else if (isSiteDirectorDevice()) {
            return new FullyQualifiedReference(customerID, siteServerHostName, siteServerHostName, SITE_ITEM_REFERENCE);
        } else if (isDeviceReference()) {
            return new FullyQualifiedReference(customerID, siteServerHostName, siteServerHostName, EMPTY_STRING);
        } else {
            // Assume that there's still a parent that terminates at the site object
            String parentRef = EMPTY_STRING;
            // Item "AHU.ZN-T" gives parent item "AHU". A single-fragment item gives an empty item,
            // so its parent is the device reference.
            int lastFragment = itemReference.lastIndexOf(OBJ_DELIM);

            if (lastFragment != -1) {
                parentRef = itemReference.substring(0, lastFragment);
            }

            return new FullyQualifiedReference(customerID, siteServerHostName, deviceHostName, parentRef);
        }
    }

    public static boolean isFullyQualifiedReference(String fullRef) {

        // Empty text counts as valid because parse returns the empty reference for it. Null counts
        // as invalid because parse throws for it.
        try {
            parse(fullRef);
            return true;
        } catch (FullyQualifiedReferenceFormatException e) {
            return false;
        }
    }

    /**
     * Null throws and "" gives the empty reference. More than one '/' is rejected. The host part
     * must then split into two or three ':' parts, and when there are three the customer may be
     * empty. Because String.split drops trailing empty strings, "ADS1:NAE1/" yields a device
     * reference and "ADS1:" fails as a single host.
     */
    public static FullyQualifiedReference parse(String fullRef) throws FullyQualifiedReferenceFormatException {
        String customerID = EMPTY_STRING;
        String siteServerHostName = EMPTY_STRING;
        String deviceHostName = EMPTY_STRING;
        String itemReference = EMPTY_STRING;

        if (fullRef == null) {
            throw new FullyQualifiedReferenceFormatException("Attempting to create FQR with null reference");
        } else if (fullRef.equals(EMPTY_STRING)) {
            return new FullyQualifiedReference();
        }

        // split into full host : device host / local ref
        String[] refParts = fullRef.split(DEVICE_DELIM + "");

        if (refParts.length > 2) {
            throw new FullyQualifiedReferenceFormatException("Attempting to create FQR with invalid device - " + fullRef);
        }

        // split site server host - device host - customer host ORDER IS REVERSED BY USE OF ARRAY INDEX FROM RIGHT TO LEFT
        String[] siteDeviceHosts = refParts[0].split(String.valueOf(SITE_DELIM));
        // Reversed so index 0 is always the device and 1 the site, with 2 the customer when
        // present. For example, "CUST:ADS1:NAE1" becomes ["NAE1", "ADS1", "CUST"].
        String[] hosts = new String[siteDeviceHosts.length];

        /*
         * Order is reversed so that address parsing is consistent and truncation
         * is still determined by the length of the address array
         */
        for (int i = siteDeviceHosts.length - 1; i >= 0; i--) {
            hosts[siteDeviceHosts.length - 1 - i] = siteDeviceHosts[i];
        }

        switch (hosts.length) {
            case 3:
                customerID = hosts[2];
                siteServerHostName = hosts[1];
                deviceHostName = hosts[0];

                if (deviceHostName.equals(EMPTY_STRING) || siteServerHostName.equals(EMPTY_STRING)) {
                    throw new FullyQualifiedReferenceFormatException("Attempting to create FQR with invalid device or server host - " + fullRef);
                }

                break;
            case 2:

                siteServerHostName = hosts[1];
                deviceHostName = hosts[0];

                if (deviceHostName.equals(EMPTY_STRING) || siteServerHostName.equals(EMPTY_STRING)) {
                    throw new FullyQualifiedReferenceFormatException("Attempting to create FQR with invalid device - " + fullRef);
                }

                break;
            default:
                throw new FullyQualifiedReferenceFormatException("Attempting to create FQR with invalid reference - " + fullRef);
        }

        if (refParts.length == 2) {
            itemReference = refParts[1];
        }

        return new FullyQualifiedReference(customerID, siteServerHostName, deviceHostName, itemReference);
    }
    
    //---------- MEMBER

    public FullyQualifiedReference() {
        // All four parts are empty strings; isEmpty is true and toString gives "".
        this(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING);
    }

    public FullyQualifiedReference(String siteServerHostName, String deviceHostName, String itemReference) {
        this(EMPTY_STRING, siteServerHostName, deviceHostName, itemReference);
    }

    /**
     * Stores the parts as given without checks; parse is the path that validates text.
     */
    public FullyQualifiedReference(String customerID, String siteServerHostName, String deviceHostName, String itemReference) {

        this.customerID = customerID;
        this.siteServerHostName = siteServerHostName;
        this.deviceHostName = deviceHostName;
        this.itemReference = itemReference;
    }

    @Override
    public boolean equals(Object obj) {

        // Any subclass instance can be equal, since the check uses instanceof. All four parts must
        // match, so references differing only in customer are unequal.
        if (obj == null) {
            return false;
        } else if (!(obj instanceof FullyQualifiedReference)) {
            return false;
        } else {
            FullyQualifiedReference myfq = (FullyQualifiedReference) obj;
            if (!deviceHostName.equals(myfq.deviceHostName)) {
                return false;
            } else if (!siteServerHostName.equals(myfq.siteServerHostName)) {
                return false;
            } else if (!customerID.equals(myfq.customerID)) {
                return false;
            } else if (!itemReference.equals(myfq.itemReference)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public String getCustomerID() {
        return customerID;
    }

    public String getDeviceHostname() {
        return deviceHostName;
    }

    public String getDeviceReference() {
        // Drops customer and item, so CUST:ADS1:NAE1/AHU gives "ADS1:NAE1".
        return format(EMPTY_STRING, siteServerHostName, deviceHostName, EMPTY_STRING);
    }
    
    /**
     * gets the functional name of the object
     * @return the last item fragment, or the whole reference if there is no item reference
     */
    public String getFunctionalName() {
        // Unlike getLastItemFragment, a device reference yields the full toString text, customer
        // included, rather than just the device host.
        String functionalName;
        if (this.itemReference.equals(EMPTY_STRING)) {
        	//if it has no itemReference then it is a device reference, use entire FQR string as the functional name
            functionalName = this.toString();
        } else if (itemReference.indexOf(OBJ_DELIM) < 0) {
        	//if it has no "." delimiters then it is a top level object, use the complete reference for naming
            functionalName = itemReference;
        } else {
            int start = itemReference.lastIndexOf(OBJ_DELIM);
            functionalName = itemReference.substring(start + 1);
        }
        
        return functionalName;
    }

    public String getItemReference() {
        return itemReference;
    }

    /**
     * Returns the part after the last '.': "AHU.ZN-T" gives "ZN-T", "AHU" gives "AHU", and an
     * empty item gives the device host name.
     */
    public String getLastItemFragment() {

        if (itemReference.equals(EMPTY_STRING)) {
            return deviceHostName;
        } else {
            int lastFragment = itemReference.lastIndexOf(OBJ_DELIM);

            return lastFragment < 0 ? itemReference : itemReference.substring(lastFragment + 1);
        }
    }

    public String getSiteDeviceReference() {
        // Built from the site host alone, with customer dropped, so a site ADS1 gives "ADS1:ADS1".
        return format(EMPTY_STRING, siteServerHostName, siteServerHostName, EMPTY_STRING);
    }

    public String getSiteReference() {
        // Gives "ADS1:ADS1/$site" for site ADS1, the text form of
        // createSiteDirectorReference(ADS1).
        return format(EMPTY_STRING, siteServerHostName, siteServerHostName, SITE_ITEM_REFERENCE);
    }

    public String getSiteServerHostName() {
        return siteServerHostName;
    }

    @Override
    public int hashCode() {

        // Equal references concatenate to the same string, which keeps this consistent with
        // equals. Unequal ones may still collide, for example when characters shift between
        // adjacent parts.
        return (deviceHostName + siteServerHostName + customerID + itemReference).hashCode();
    }

    public boolean isDeviceReference() {
        return itemReference.equals(EMPTY_STRING);
    }

    public boolean isEmpty() {
        // True only for the no-argument constructor's state or the site's parent; any non-empty
        // part makes it false.
        return deviceHostName.length() + siteServerHostName.length() + customerID.length() + itemReference.length() == 0;
    }

    public boolean isSite() {
        // Requires the device host to equal the site host and the item to be $site.
        return siteServerHostName.equals(deviceHostName) && itemReference.equals(SITE_ITEM_REFERENCE);
    }

    public boolean isSiteDirectorDevice() {
        // The device whose host equals the site host, with no item; its parent is the site.
        return siteServerHostName.equals(deviceHostName) && itemReference.equals(EMPTY_STRING);
    }

    @Override
    public String toString() {
        // parse reads this text back into an equal reference for any value that parse itself
        // produced.
        return format(customerID, siteServerHostName, deviceHostName, itemReference);
    }

    // ---------- MEMBERS

    private final String customerID;
    /**
     * All parts are final, so every navigation method builds a new reference instead of changing
     * this one.
     */
    private final String siteServerHostName;
    private final String deviceHostName;
    private final String itemReference;
}
