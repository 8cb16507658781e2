/*
 * Holds one certificate signing request's fields as read-only strings: the date it was requested,
 * its id, and the requester's e-mail, organization and location.
 */
package com.rennovio.metasys.ui.component.certificatemanagement;

/**
 * A certificate signing request a device holds (as the server lists it).
 */
public class CSR
{
    private final String requestedDate;
    private final String id;
    private final String email;
    private final String organizationName;
    private final String organizationalUnit;
    private final String city;
    private final String state;
    private final String country;

    /**
     * Takes eight strings in a fixed order with no checks. Two swapped arguments still compile, so
     * callers must keep to this order.
     */
    public CSR(String requestedDate, String id, String email, String organizationName, String organizationalUnit,
            String city, String state, String country)
    {
        this.requestedDate = requestedDate;
        this.id = id;
        this.email = email;
        this.organizationName = organizationName;
        this.organizationalUnit = organizationalUnit;
        this.city = city;
        this.state = state;
        this.country = country;
    }

    /**
     * There are getters only, so a request cannot change after it is built.
     */
    public String getRequestedDate() { return requestedDate; }
    public String getId() { return id; }
    public String getEmail() { return email; }
    public String getOrganizationName() { return organizationName; }
    public String getOrganizationalUnit() { return organizationalUnit; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getCountry() { return country; }
}
