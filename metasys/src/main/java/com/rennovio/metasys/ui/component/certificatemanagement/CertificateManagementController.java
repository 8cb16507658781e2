package com.rennovio.metasys.ui.component.certificatemanagement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NodeList;

/**
 * Holds the certificates of the site's devices for the certificate tools and the load wizards'
 * expiry warnings; the certificate list the server sends (certificate elements) is taken in with
 * setCertificates.
 */
public class CertificateManagementController
{
    private List<SSLCertificate> certificates = new ArrayList<SSLCertificate>();

    public CertificateManagementController()
    {
    }

    /** Takes the server's certificate elements. */
    public void setCertificates(NodeList certificateNodes)
    {
        certificates = CertificateManagementUtil.parseCertificates(certificateNodes);
    }

    public List<SSLCertificate> getAllCertificates()
    {
        return certificates;
    }

    /** @return the device's server certificate and the chain above it */
    public SecureDevice getDevice(String deviceReference)
    {
        return new SecureDevice(deviceReference,
                CertificateManagementUtil.getAssociatedCertificates(certificates, deviceReference));
    }
}
