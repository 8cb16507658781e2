package com.rennovio.metasys.ui.wizard;

import com.rennovio.metasys.ui.component.certificatemanagement.CertificateManagementUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.command.remote.ArchiveWS;

/**
 * Checks a user name and password at devices (through the site server): the status is 0 when every
 * device took them.
 */
public class LoginPassThruCmd
{
    private static final Logger logger = Logger.getLogger(LoginPassThruCmd.class);

    private final Vector nodes;
    private final String userName;
    private final String password;
    private final String siteServerHost;
    private int errorStatus = -1;
    private final List<Integer> httpsStatus = new ArrayList<Integer>();

    public LoginPassThruCmd(Vector nodes, String userName, String password, String siteServerHost)
    {
        this.nodes = nodes;
        this.userName = userName;
        this.password = password;
        this.siteServerHost = siteServerHost;
    }

    public void sendCmd() throws Exception
    {
        String[] refs = new String[nodes.size()];
        for (int i = 0; i < refs.length; i++)
        {
            Object n = nodes.get(i);
            refs[i] = n instanceof NavNode ? ((NavNode) n).getReference() : String.valueOf(n);
        }
        Map<String, Boolean> result = ArchiveWS.AutheticateDeviceArchive(refs, userName, password);
        errorStatus = 0;
        httpsStatus.clear();
        for (String r : refs)
        {
            Boolean ok = result == null ? null : result.get(r);
            if (!Boolean.TRUE.equals(ok))
            {
                errorStatus = 1;
            }
            // the answer tells the login only: each device's certificate stays undetermined
            httpsStatus.add(Integer.valueOf(CertificateManagementUtil.MetasysCertVerificationStatus.UNDETERMINED.status));
        }
        logger.debug("Device login through " + siteServerHost + ": " + errorStatus);
    }

    /** @return 0 when every device accepted the login, else non-zero (-1: not sent) */
    public int getErrorStatus() { return errorStatus; }

    /** @return per device its certificate's verification status (CertificateManagementUtil.MetasysCertVerificationStatus) */
    public List getHttpsStatus() { return httpsStatus; }
}
