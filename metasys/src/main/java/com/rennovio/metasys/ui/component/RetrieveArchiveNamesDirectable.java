package com.rennovio.metasys.ui.component;

import com.rennovio.domain.retrieveArchiveNames.ArchiveData;
import com.rennovio.metasys.ui.wizard.archive.ArchiveServiceCall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A request for the archive databases (or the backup dump files) the configuration tool holds.
 */
public class RetrieveArchiveNamesDirectable
{
    private boolean backupNames;
    private String errorString;
    private List<ArchiveData> archives = new ArrayList<ArchiveData>();

    /** @param backup true to list the backup files instead of the archives */
    public void setIsBackupNames(boolean backup)
    {
        backupNames = backup;
    }

    public void retrieveArchiveNames()
    {
        ArchiveServiceCall call = new ArchiveServiceCall("RetrieveArchiveNames");
        call.put("isBackupNames", String.valueOf(backupNames));
        Element result = call.run();
        errorString = call.getErrorString();
        archives = new ArrayList<ArchiveData>();
        NodeList l = result == null ? null : result.getElementsByTagName("archiveData");
        for (int i = 0; l != null && i < l.getLength(); i++)
        {
            Element e = (Element) l.item(i);
            ArchiveData a = new ArchiveData();
            a.setName(e.getAttribute("name"));
            // a user name only for an archive in use ("in use by")
            a.setUserName(e.getAttribute("userName").length() > 0 ? e.getAttribute("userName") : null);
            a.setInUse(Boolean.valueOf(e.getAttribute("inUse")));
            if (e.getAttribute("version").length() > 0)
            {
                a.setVersion(Float.valueOf(e.getAttribute("version")));
            }
            a.setActionNeeded(e.hasAttribute("actionNeeded") ? e.getAttribute("actionNeeded") : "NONE");
            archives.add(a);
        }
    }

    /** @return "" when listed, the server's reason when refused, null when the request failed */
    public String getErrorString()
    {
        return errorString;
    }

    /** @return the archives (or backup files) in the server's order */
    public Collection<ArchiveData> getReturnedArchiveData()
    {
        return archives;
    }
}
