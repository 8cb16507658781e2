/*
 * Pairs a device reference with the certificates of its store, with getters only.
 */
package com.rennovio.metasys.ui.component.certificatemanagement;

import java.util.ArrayList;
import java.util.List;

/**
 * A device and the certificates of its store.
 */
public class SecureDevice
{
    private final String reference;
    private final List<SSLCertificate> certificates;

    public SecureDevice(String reference, List<SSLCertificate> certificates)
    {
        this.reference = reference;
        // A null list becomes an empty one, so getCertificates never returns null; a given list is
        // kept, not copied.
        this.certificates = certificates == null ? new ArrayList<SSLCertificate>() : certificates;
    }

    public String getReference() { return reference; }
    public List<SSLCertificate> getCertificates() { return certificates; }
}
