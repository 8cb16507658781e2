/*
 * Checks certificate parsing and the status codes CertificateManagementUtil gives. The parse
 * helper turns XML text into a DOM and passes its certificate elements to parseCertificates, and
 * cert builds one such element. The tests chain a root, an intermediate and a server certificate,
 * then drop a link, make one self-signed or let one expire. The assertions show 2 for a trusted
 * chain on the right host, 1 for a valid self-signed one and 0 for a refusal.
 */
package com.rennovio.metasys.ui.component.certificatemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.rennovio.framework.comm.https.SSLTrustManager;

/**
 * The certificate status icons: certificates as the server lists them are parsed; a server
 * certificate whose chain reaches a root and whose name is the device's host is trusted, a
 * self-signed one is valid but marked, and a missing issuer, another host name or an expired one is
 * refused.
 */
public class CertificateStatusTest
{
    private static List<SSLCertificate> parse(String xml) throws Exception
    {
        // The text is encoded as UTF-8, which is what the parser assumes when the XML has no
        // declaration.
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return CertificateManagementUtil.parseCertificates(d.getElementsByTagName("certificate"));
    }

    private static String cert(String type, String id, String subject, String issuer, String end, String ref)
    {
        // Every certificate gets the same start date, and Reference appears only when ref is
        // given, so only server certificates name a device.
        return "<certificate CertificateType='" + type + "' CertificateId='" + id + "' Subject='" + subject + "' Issuer='"
                + issuer + "' StartDate='2020-01-01T00:00:00' EndDate='" + end + "'" + (ref == null ? "" : " Reference='" + ref + "'")
                + "/>";
    }

    @Test
    public void aChainToARootOnTheRightHostIsTrustedAndFaultsAreRefused() throws Exception
    {
        String root = cert("Root", "1", "CN=Site Root", "CN=Site Root", "2099-01-01T00:00:00", null);
        String inter = cert("Intermediate", "2", "CN=Site CA", "CN=Site Root", "2099-01-01T00:00:00", null);
        String server = cert("Server", "3", "CN=ads1.example, O=Plant", "CN=Site CA", "2099-01-01T00:00:00", "site:ADS1");
        List<SSLCertificate> all = parse("<l>" + root + inter + server + "</l>");
        SSLCertificate s = all.get(2);
        assertEquals("ads1.example", s.getIssuedTo());
        // The host is given in another case than the subject's name, so the match ignores case.
        assertEquals(2, CertificateManagementUtil.getCertificateStatus(all, s, "ADS1.example"));
        assertEquals("a certificate for another host", 0, CertificateManagementUtil.getCertificateStatus(all, s, "other"));
        // Only the server certificate carries site:ADS1, yet 3 come back: its issuer leads to the
        // intermediate and that one's issuer to the root.
        assertEquals(3, CertificateManagementUtil.getAssociatedCertificates(all, "site:ADS1").size());

        List<SSLCertificate> noIntermediate = parse("<l>" + root + server + "</l>");
        // Without the intermediate, nothing matches the issuer CN=Site CA, so the status is 0 and
        // that subject is reported as missing.
        assertEquals(0, CertificateManagementUtil.getCertificateStatus(noIntermediate, noIntermediate.get(1), "ads1.example"));
        assertEquals("CN=Site CA", CertificateManagementUtil.getMissingCertificate(
                new SecureDevice("site:ADS1", noIntermediate)).getSubject());

        List<SSLCertificate> self = parse("<l>" + cert("Server", "4", "CN=ads1.example", "CN=ads1.example",
                "2099-01-01T00:00:00", "site:ADS1") + cert("Server", "5", "CN=ads2", "CN=ads2", "2021-01-01T00:00:00", "site:ADS2") + "</l>");
        // Its issuer equals its subject and it ends in 2099, so it is valid but marked self-signed
        // (1).
        assertEquals(1, CertificateManagementUtil.getCertificateStatus(self, self.get(0), "ads1.example"));
        assertEquals("expired", 0, CertificateManagementUtil.getCertificateStatus(self, self.get(1), "ads2"));
    }

    @Test
    public void aWildcardNameMatchesOneLevelOfTheHost()
    {
        // The wildcard's case differs from the host's, and one label stands in for the star; the
        // bare domain below has no label for it and fails.
        assertTrue(SSLTrustManager.matchHostName("ads1.example.com", "*.Example.com"));
        assertFalse(SSLTrustManager.matchHostName("example.com", "*.example.com"));
    }
}
