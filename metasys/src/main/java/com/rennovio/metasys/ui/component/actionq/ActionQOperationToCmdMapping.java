/*
 * Turns a load type, an OR of ActionQOperation bits, into one command number. It tests the primary
 * parts in a fixed order and, for uploads and downloads, refines the result by the certificate,
 * security or code parts.
 */
package com.rennovio.metasys.ui.component.actionq;

/**
 * The action-queue command number of a load type (the server's operation command ids).
 */
public final class ActionQOperationToCmdMapping
{
    public static final short UPLOAD = 1;
    public static final short DOWNLOAD = 2;
    public static final short UPGRADE = 3;
    public static final short SYNCHRONIZE = 4;
    public static final short DOWNLOAD_CODE = 5;
    public static final short DOWNLOAD_SECURITY = 6;
    public static final short DOWNLOAD_CERTIFICATES = 7;
    public static final short UPLOAD_CERTIFICATES = 8;
    public static final short FIELD_CONTROLLER_CAF = 9;

    private ActionQOperationToCmdMapping()
    {
    }

    /** @return the command of the load type, or 0 when it has none */
    public static short map(long loadType)
    {
        // The first matching part wins, so a load type holding several primary parts takes the
        // earlier one: Download with Synchronize (0x2 | 0x8 = 0xA) gives SYNCHRONIZE, 4.
        if (ActionQOperation.All(loadType, ActionQOperation.FieldControllerCaf))
        {
            return FIELD_CONTROLLER_CAF;
        }
        if (ActionQOperation.All(loadType, ActionQOperation.Synchronize))
        {
            return SYNCHRONIZE;
        }
        if (ActionQOperation.All(loadType, ActionQOperation.Upgrade))
        {
            return UPGRADE;
        }
        if (ActionQOperation.All(loadType, ActionQOperation.Upload))
        {
            // Upload with HTTPSCertificates (0x101) gives UPLOAD_CERTIFICATES, 8.
            return ActionQOperation.Any(loadType, ActionQOperation.HTTPSCertificates) ? UPLOAD_CERTIFICATES : UPLOAD;
        }
        if (ActionQOperation.All(loadType, ActionQOperation.Download))
        {
            // Certificates are tested before security: Download, Security and HTTPSCertificates
            // together (0x142) give 7, not 6.
            if (ActionQOperation.Any(loadType, ActionQOperation.HTTPSCertificates))
            {
                return DOWNLOAD_CERTIFICATES;
            }
            if (ActionQOperation.Any(loadType, ActionQOperation.Security))
            {
                return DOWNLOAD_SECURITY;
            }
            return ActionQOperation.Any(loadType, ActionQOperation.Code) ? DOWNLOAD_CODE : DOWNLOAD;
        }
        // A type with none of the primary parts, such as Code alone (0x10) or 0, has no command.
        return 0;
    }
}
