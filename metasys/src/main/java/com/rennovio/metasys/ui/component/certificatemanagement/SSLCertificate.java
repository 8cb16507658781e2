package com.rennovio.metasys.ui.component.certificatemanagement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A certificate of a device's certificate store as the server lists it: type (Server, Intermediate,
 * Root), issuer and subject (distinguished names), key identifiers, validity dates, and the encoded
 * certificate and private key when they were fetched. A "missing" certificate stands for an issuer
 * the chain lacks.
 */
public class SSLCertificate
{
    /** days before the end date in which a certificate counts as about to expire, unless the device says otherwise */
    public static final int DEFAULT_RENEWAL_PERIOD_DAYS = 30;

    private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy", "yyyy-MM-dd" };

    private final String issuer;
    private final String type;
    private final String deviceReference;
    private final Date validFrom;
    private final Date validTo;
    private final String id;
    private final String subject;
    private final String akid;
    private final String skid;
    private final int usageCount;
    private final boolean missing;
    private final String certificateInfo;
    private final String key;
    private final String hostname;
    private int certRenewalPeriod = DEFAULT_RENEWAL_PERIOD_DAYS;

    public SSLCertificate(String issuer, String type, String deviceReference, String startDate, String endDate, String id,
            String subject, String akid, String skid, int usageCount, boolean missing, String certificateInfo, String key,
            String hostname)
    {
        this.issuer = issuer;
        this.type = type;
        this.deviceReference = deviceReference;
        this.validFrom = parseDate(startDate);
        this.validTo = parseDate(endDate);
        this.id = id;
        this.subject = subject;
        this.akid = akid;
        this.skid = skid;
        this.usageCount = usageCount;
        this.missing = missing;
        this.certificateInfo = certificateInfo;
        this.key = key;
        this.hostname = hostname == null || hostname.isEmpty() ? commonName(subject) : hostname;
    }

    /** A placeholder for a certificate the chain lacks (its subject is the missing issuer). */
    public SSLCertificate(String subject, boolean missing)
    {
        this(subject, "Missing", "None", null, null, "", subject, "N/A", "N/A", 0, missing, "", "", "");
    }

    static Date parseDate(String text)
    {
        if (text == null || text.isEmpty())
        {
            return null;
        }
        for (String f : DATE_FORMATS)
        {
            try
            {
                SimpleDateFormat format = new SimpleDateFormat(f, Locale.US);
                format.setLenient(false);
                return format.parse(text);
            }
            catch (ParseException e)
            {
                // next format
            }
        }
        return null;
    }

    /** @return the CN part of a distinguished name, or the whole name when it has none */
    static String commonName(String dn)
    {
        if (dn == null)
        {
            return "";
        }
        for (String part : dn.split(","))
        {
            String p = part.trim();
            if (p.regionMatches(true, 0, "CN=", 0, 3))
            {
                return p.substring(3).trim();
            }
        }
        return dn.trim();
    }

    public String getIssuer() { return issuer; }
    public String getType() { return type; }
    public String getDeviceReference() { return deviceReference; }
    public Date getValidFromDate() { return validFrom; }
    public Date getValidToDate() { return validTo; }
    public String getId() { return id; }
    public String getSubject() { return subject; }
    public String getAkid() { return akid; }
    public String getSkid() { return skid; }
    public int getUsageCount() { return usageCount; }
    public boolean isMissing() { return missing; }
    public String getCertificateInfo() { return certificateInfo; }
    public String getKey() { return key; }
    /** @return the host the certificate is issued for (the subject's common name) */
    public String getHostname() { return hostname; }
    /** @return the subject's common name */
    public String getIssuedTo() { return commonName(subject); }
    public String getIssuedBy() { return commonName(issuer); }

    public boolean isSelfSigned()
    {
        return subject != null && subject.equals(issuer);
    }

    public boolean isExpired()
    {
        Date now = new Date();
        return validTo != null && validTo.before(now) || validFrom != null && validFrom.after(now);
    }

    /** @return true when it is still valid but ends within the renewal period */
    public boolean isAboutToExpire()
    {
        if (validTo == null || isExpired())
        {
            return false;
        }
        long left = validTo.getTime() - System.currentTimeMillis();
        return left < certRenewalPeriod * 24L * 60 * 60 * 1000;
    }

    public int getCertRenewalPeriod() { return certRenewalPeriod; }
    public void setCertRenewalPeriod(int days) { certRenewalPeriod = days; }

    public String toString()
    {
        return getIssuedTo();
    }
}
